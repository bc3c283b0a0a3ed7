/*
 * A mutable record of an id, a name, an address and double-precision latitude and longitude, with
 * plain getters and setters.
 */
package app.model;

public class ShopMapPoint {
    /**
     * Stays -1 until setId is called, while the strings start empty and the coordinates at 0.0.
     */
    private int id = -1;
    private String name = "";
    private String address = "";
    private double latitude = 0.0;
    private double longitude = 0.0;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}

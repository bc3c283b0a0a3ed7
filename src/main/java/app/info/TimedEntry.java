/*
 * A mutable record of a tag, name, value and count, stamped with the time of its construction;
 * each field can be read or replaced afterwards through its getter and setter.
 */
package app.info;

import java.util.Calendar;
import java.util.Date;

public class TimedEntry {

    private Date time;
    private String name;
    private String value;
    private int count;
    private String tag;

    public TimedEntry(String tag, String name, String value, int count) {

        //現在時刻を取得
        Calendar cl = Calendar.getInstance();
        // The Calendar is set to the current instant and converted straight back to a Date, so
        // time holds the moment the constructor ran.
        cl.setTimeInMillis(System.currentTimeMillis());
        setTime(cl.getTime());

        setTag(tag);

        setName(name);
        setValue(value);
        setCount(count);
    }

    public Date getTime() { return time; }
    public String getName() { return name; }
    public String getValue() { return value; }
    public int getCount() { return count; }
    public String getTag() { return tag; }

    public void setTime(Date time) { this.time = time; }
    public void setName(String name) { this.name = name; }
    public void setValue(String value) { this.value = value; }
    public void setCount(int count) { this.count = count; }
    public void setTag(String tag) { this.tag = tag; }
}

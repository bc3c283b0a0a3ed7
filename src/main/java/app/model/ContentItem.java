/*
 * A mutable record for one list entry, holding a type that marks it as a category or a content
 * row, a title, a summary and an integer order, with plain getters and setters.
 */
package app.model;

public class ContentItem {
    private ItemType type;
    private String title = "";
    private String summary = "";
    /**
     * Stays -1 until setOrder is called; the constructor sets type to CONTENT, and title and
     * summary start as empty strings.
     */
    private int order = -1;

    public ContentItem() {
        this.type = ItemType.CONTENT;
    }

    public int getOrder() {
        return order;
    }
    public ItemType getType() {
        return type;
    }
    public String getTitle() {
        return title;
    }
    public String getSummary() {
        return summary;
    }

    public void setOrder(int order) {
        this.order = order;
    }
    public void setType(ItemType type) {
        this.type = type;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setSummary(String summary) {
        this.summary = summary;
    }

    public enum ItemType {
        CATEGORY,
        CONTENT
    }
}

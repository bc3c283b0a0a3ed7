/*
 * Holds one popup ad's fields as plain strings, each read and written through its own getter and
 * setter with no checks or conversion.
 */
package app.model;

/**
 * One popup ad as DialogAdParser reads it.
 */
public class DialogAd {
    /**
     * Every field starts as "", so a getter returns a non-null string until a setter is handed
     * null; the setters store whatever they get, null included.
     */
    private String id = "";
    private String adName = "";
    private String title = "";
    private String content = "";
    private String linkTitle = "";
    private String linkUrl = "";
    private String imageFilesId = "";
    /**
     * Both flags are kept as the text the parser sets, not as booleans, so any test of them is a
     * string comparison made by the caller.
     */
    private String alwaysDisplayFlag = "";
    private String messageFlag = "";
    private String message = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getImageFilesId() {
        return imageFilesId;
    }

    /**
     * The image id is held as a string as well; nothing here parses or checks it.
     */
    public void setImageFilesId(String imageFilesId) {
        this.imageFilesId = imageFilesId;
    }

    public String getAlwaysDisplayFlag() {
        return alwaysDisplayFlag;
    }

    public void setAlwaysDisplayFlag(String alwaysDisplayFlag) {
        this.alwaysDisplayFlag = alwaysDisplayFlag;
    }

    public String getMessageFlag() {
        return messageFlag;
    }

    public void setMessageFlag(String messageFlag) {
        this.messageFlag = messageFlag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

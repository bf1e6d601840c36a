package com.torlador.app.bean;

/**
 * One message of a category (MESSAGE_DETAILS "data.rows" items). tag is the URL of a small icon;
 * linkUrl is opened with Common.Link when the message is tapped.
 */
public class MessageDetailBean {
    private int id;
    private String imageUrl;
    private String tag;
    private boolean hasRead;
    private String title;
    private String content;
    private String dateCreated;
    private String linkUrl;

    public int getId() {
        return id;
    }

    /** Never null: "" when the message has no picture. */
    public String getImageUrl() {
        return imageUrl == null ? "" : imageUrl;
    }

    /** Never null: "" when the message has no icon. */
    public String getTag() {
        return tag == null ? "" : tag;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}

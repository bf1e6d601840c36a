package com.torlador.app.bean;

/**
 * One message category of the message centre (GET_MSG_LIST "data" items): its icon, name, latest
 * content and number of unread messages.
 */
public class MessageCenterBean {
    private int id;
    private String imageUrl;
    private String name;
    private String content;
    private int messageCount;

    public int getId() {
        return id;
    }

    /** Never null: "" when the category has no icon. */
    public String getImageUrl() {
        return imageUrl == null ? "" : imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public int getMessageCount() {
        return messageCount;
    }
}

/*
 * Holds one feedback entry as five text fields with plain getters and setters and no checks; every
 * field is null until set, and dateCreated is kept as text, with no parsing or format check here.
 */
package com.torlador.app.view.user.bean;

/** One feedback entry of the feedback list. */
public class OpinionListModel {
    private String id;
    private String nickname;
    private String avatarUrl;
    /**
     * Note the capital B in feedBackContent: the field name and its accessors must change
     * together.
     */
    private String feedBackContent;
    private String dateCreated;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getFeedBackContent() {
        return feedBackContent;
    }

    public void setFeedBackContent(String feedBackContent) {
        this.feedBackContent = feedBackContent;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }
}

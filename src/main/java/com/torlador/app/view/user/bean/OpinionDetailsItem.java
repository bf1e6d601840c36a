/*
 * Holds one feedback record's id, creation date as a String, and list of replies through plain
 * getters and setters; getReplyList hands back the stored list itself, so edits made through it
 * change this object.
 */
package com.torlador.app.view.user.bean;

import java.util.List;

public class OpinionDetailsItem {
    private String FeedBackId;
    private String DateCreated;
    private List<OpinionDetailsItemDialog> ReplyList;

    public String getFeedBackId() {
        return FeedBackId;
    }

    public void setFeedBackId(String feedBackId) {
        FeedBackId = feedBackId;
    }

    public String getDateCreated() {
        return DateCreated;
    }

    public void setDateCreated(String dateCreated) {
        DateCreated = dateCreated;
    }

    public List<OpinionDetailsItemDialog> getReplyList() {
        return ReplyList;
    }

    public void setReplyList(List<OpinionDetailsItemDialog> replyList) {
        ReplyList = replyList;
    }
}

/*
 * Holds one conversation message as a type, optional reply text, reply image and avatar.
 */
package com.torlador.app.view.user.bean;

/**
 * One message of a feedback conversation (Type 2 = our side). The feedback API keys are PascalCase.
 */
public class OpinionDetailsItemDialog {
    /**
     * Field names keep the PascalCase keys, so setter parameters shadow them and each setter needs
     * the explicit this.
     */
    private int Type;
    /**
     * May be null or empty when a message has no image.
     */
    private String ReplyImage;
    private String ReplyContent;
    private String AvatarUrl;

    public int getType() {
        return Type;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public String getReplyImage() {
        return ReplyImage;
    }

    public void setReplyImage(String ReplyImage) {
        this.ReplyImage = ReplyImage;
    }

    public String getReplyContent() {
        return ReplyContent;
    }

    public void setReplyContent(String ReplyContent) {
        this.ReplyContent = ReplyContent;
    }

    public String getAvatarUrl() {
        return AvatarUrl;
    }

    public void setAvatarUrl(String AvatarUrl) {
        this.AvatarUrl = AvatarUrl;
    }
}

// Stand-in for the Easemob chat SDK 2.x (no registry serves it): a text message.
package com.easemob.chat;

public class EMMessage {

    public enum ChatType { Chat, GroupChat }

    String from;
    String to;
    String text;
    long time;
    ChatType chatType = ChatType.Chat;

    /** A text message to a user (or, after setChatType(GroupChat), to a group id). */
    public static EMMessage createTxtSendMessage(String content, String to) {
        EMMessage msg = new EMMessage();
        msg.text = content;
        msg.to = to;
        return msg;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getFrom() {
        return from;
    }

    public String getText() {
        return text;
    }

    public long getMsgTime() {
        return time;
    }
}

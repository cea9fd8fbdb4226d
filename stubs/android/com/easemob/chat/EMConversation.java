// Stand-in for the Easemob chat SDK 2.x (no registry serves it): one user's view of a chat with a
// peer or a group. The message list is shared by every side of the chat; the read mark is this user's.
package com.easemob.chat;

import java.util.List;

public class EMConversation {
    private final String userName;
    private final boolean group;
    private final List<EMMessage> messages;
    private int readCount;

    EMConversation(String userName, boolean group, List<EMMessage> messages) {
        this.userName = userName;
        this.group = group;
        this.messages = messages;
    }

    /** The peer's chat id, or the group id. */
    public String getUserName() {
        return userName;
    }

    public boolean isGroup() {
        return group;
    }

    public List<EMMessage> getAllMessages() {
        return messages;
    }

    public int getUnreadMsgCount() {
        return messages.size() - readCount;
    }

    public void markAllMessagesAsRead() {
        readCount = messages.size();
    }

    public EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}

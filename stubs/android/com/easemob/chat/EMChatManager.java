// Stand-in for the Easemob chat SDK 2.x (no registry serves it). It keeps, in memory and for every
// chat user of the process (as the chat server would), the conversations and their messages.
// Any user logs in; the calls below act for the user logged in last. Like the chat server it knows
// its groups' members (those of the stub server's seed groups): a member has the group's conversation.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private static EMChatManager instance;
    /** group id, then its members' chat ids */
    private static final String[][] GROUPS = {{"g1", "u1", "u2"}, {"g2", "u1"}};

    /** user -> (peer or group id -> that user's conversation) */
    private final Map<String, Map<String, EMConversation>> users = new HashMap<>();
    /** chat key -> messages (a user pair for single chats, "group:" + id for groups) */
    private final Map<String, List<EMMessage>> chats = new HashMap<>();
    private String currentUser;

    public static synchronized EMChatManager getInstance() {
        if (instance == null) {
            instance = new EMChatManager();
        }
        return instance;
    }

    public synchronized void login(String user, String pwd, EMCallBack callback) {
        currentUser = user;
        callback.onSuccess();
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /** The current user's conversations (empty when nobody is logged in). */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return currentUser == null ? new LinkedHashMap<String, EMConversation>() : conversations(currentUser);
    }

    /** The current user's conversation with a peer or a group; made when absent. */
    public synchronized EMConversation getConversation(String id, boolean isGroup) {
        return conversation(currentUser, id, isGroup);
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation c : getAllConversations().values()) {
            count += c.getUnreadMsgCount();
        }
        return count;
    }

    /** Sends as the current user: the message joins the chat of the sender (read) and of the receiver (unread). */
    public synchronized void sendMessage(EMMessage msg) {
        msg.from = currentUser;
        msg.time = System.currentTimeMillis();
        boolean group = msg.chatType == EMMessage.ChatType.GroupChat;
        EMConversation mine = conversation(currentUser, msg.to, group);
        if (!group) {
            conversation(msg.to, currentUser, false);
        }
        mine.getAllMessages().add(msg);
        mine.markAllMessagesAsRead();
    }

    private Map<String, EMConversation> conversations(String user) {
        Map<String, EMConversation> map = users.get(user);
        if (map == null) {
            map = new LinkedHashMap<>();
            users.put(user, map);
            for (String[] g : GROUPS) {
                if (Arrays.asList(g).indexOf(user) > 0) {
                    conversation(user, g[0], true);
                }
            }
        }
        return map;
    }

    private EMConversation conversation(String user, String id, boolean group) {
        Map<String, EMConversation> map = conversations(user);
        EMConversation c = map.get(id);
        if (c == null) {
            String key = group ? "group:" + id : (user.compareTo(id) < 0 ? user + "|" + id : id + "|" + user);
            List<EMMessage> messages = chats.get(key);
            if (messages == null) {
                messages = new ArrayList<>();
                chats.put(key, messages);
            }
            c = new EMConversation(id, group, messages);
            map.put(id, c);
        }
        return c;
    }
}

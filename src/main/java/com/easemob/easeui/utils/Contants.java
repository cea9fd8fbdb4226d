/*
 * Extends EaseConstant with fixed string constants for list item names, action names, account
 * states and a message attribute key, so code that shares these values compares the same text.
 */
package com.easemob.easeui.utils;

import com.easemob.easeui.EaseConstant;

public class Contants extends EaseConstant {


    /**
     * 好友请求
     */
    public final static String NEW_FRIENDS_USERNAME = "item_new_friends";
    /**
     * 群
     */
    public final static String GROUP_USERNAME = "item_groups";
    /**
     * 聊天室
     */
    public static final String CHAT_ROOM = "item_chatroom";
    /**
     * 服务器号
     */
    public static final String CHAT_ROBOT = "item_robots";

    /**
     * Unlike its neighbours this key is not final, so any code can reassign it.
     */
    public static String EXTRA_USER = "EXTRA_USER";

    //删除群，好友刷新信息
    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";

    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String ACCOUNT_CONFLICT = "conflict";

    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

}

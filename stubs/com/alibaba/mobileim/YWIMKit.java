package com.alibaba.mobileim;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Alibaba mobileim's IM kit of one signed-in user: an in-memory store of
 * conversations, kept for the life of the process. A message that arrives
 * ({@link #receiveMessage}) is stored as unread and the push listeners hear of it on the main thread.
 */
public class YWIMKit {

    private static final Map<String, YWIMKit> KITS = new HashMap<String, YWIMKit>();

    private final String userId;
    private final Map<String, YWConversation> conversations = new LinkedHashMap<String, YWConversation>();
    private final List<IYWPushListener> listeners = new ArrayList<IYWPushListener>();

    private YWIMKit(String userId) {
        this.userId = userId;
    }

    /** The kit of a user; the same kit, and its conversations, on every call. */
    public static synchronized YWIMKit getIMKitInstance(String userId, String appKey) {
        YWIMKit kit = KITS.get(userId);
        if (kit == null) {
            kit = new YWIMKit(userId);
            KITS.put(userId, kit);
        }
        return kit;
    }

    public String getUserId() {
        return userId;
    }

    /** The conversation with a contact (e.g. the shop guide's id), opened on first use. */
    public synchronized YWConversation openConversation(String contactId) {
        YWConversation conversation = conversations.get(contactId);
        if (conversation == null) {
            conversation = new YWConversation(this, contactId);
            conversations.put(contactId, conversation);
        }
        return conversation;
    }

    /** The intent of the chatting screen with a contact. */
    public Intent getChattingActivityIntent(Context context, String contactId) {
        return new Intent(context, ChattingActivity.class)
                .putExtra(ChattingActivity.EXTRA_USER_ID, userId)
                .putExtra(ChattingActivity.EXTRA_CONTACT_ID, contactId);
    }

    public synchronized List<YWConversation> getConversations() {
        return new ArrayList<YWConversation>(conversations.values());
    }

    public synchronized int getAllUnreadCount() {
        int count = 0;
        for (YWConversation conversation : conversations.values()) {
            count += conversation.getUnreadCount();
        }
        return count;
    }

    public synchronized void addPushListener(IYWPushListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removePushListener(IYWPushListener listener) {
        listeners.remove(listener);
    }

    /** A message from a contact arrives. */
    public void receiveMessage(String fromId, String content) {
        final YWConversation conversation = openConversation(fromId);
        final List<YWMessage> pushed = Collections.singletonList(conversation.receive(content));
        final List<IYWPushListener> targets;
        synchronized (this) {
            targets = new ArrayList<IYWPushListener>(listeners);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (IYWPushListener listener : targets) {
                    listener.onPushMessage(conversation, pushed);
                }
            }
        });
    }
}

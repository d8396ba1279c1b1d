package com.alibaba.mobileim;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Alibaba mobileim's conversation with one contact: its messages and unread count. */
public class YWConversation {

    private final YWIMKit kit;
    private final String contactId;
    private final List<YWMessage> messages = new ArrayList<YWMessage>();
    private int unreadCount;

    YWConversation(YWIMKit kit, String contactId) {
        this.kit = kit;
        this.contactId = contactId;
    }

    public String getConversationId() {
        return contactId;
    }

    public synchronized List<YWMessage> getMessages() {
        return new ArrayList<YWMessage>(messages);
    }

    /** The newest message, or null when there is none. */
    public synchronized YWMessage getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnreadCount() {
        return unreadCount;
    }

    public synchronized void markRead() {
        unreadCount = 0;
    }

    /** A message from the signed-in user; it is kept and counts as read. */
    public YWMessage sendMessage(String content) {
        YWMessage message = new YWMessage(kit.getUserId(), content, System.currentTimeMillis());
        synchronized (this) {
            messages.add(message);
        }
        return message;
    }

    synchronized YWMessage receive(String content) {
        YWMessage message = new YWMessage(contactId, content, System.currentTimeMillis());
        messages.add(message);
        unreadCount++;
        return message;
    }
}

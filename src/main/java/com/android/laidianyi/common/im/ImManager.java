/*
 * Singleton that owns the IM kit of the logged-in customer and the ImChatCallback badges. Every
 * public query goes through kit() and guideId(), which read AppSession on each call. kit() signs
 * in again when the customer changes, so results follow the current session. Push listeners are
 * attached to whichever kit is current and re-attached after a switch, while unread listeners are
 * called only by openChat. reset() drops the kit but keeps both lists.
 */
package com.android.laidianyi.common.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.IYWPushListener;
import com.alibaba.mobileim.YWConversation;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWMessage;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.model.CustomerModel;
import com.android.laidianyi.model.GuideModel;
import com.u1city.module.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The chat between the logged-in customer and the customer's shop guide, over Alibaba mobileim:
 * the customer's IM kit, the conversation with the guide, its unread count and last message.
 * Unread badges (ImChatCallback) hear of new messages and of the chat being read.
 */
public class ImManager {
    /** Broadcast when the customer has opened the chat, so the badges go. */
    public static final String ACTION_IM_HAS_READ = "action_im_has_read";
    private static final String APP_KEY = "laidianyi";

    private static ImManager instance;
    /**
     * Kept apart from the kit, so they survive reset() and are added to each new kit in kit().
     */
    private final List<ImChatCallback> pushListeners = new ArrayList<ImChatCallback>();
    /**
     * Never attached to the kit; these only hear the zero count when openChat marks the chat read.
     */
    private final List<ImChatCallback> unreadListeners = new ArrayList<ImChatCallback>();
    private YWIMKit kit;
    private String kitUserId;

    public static synchronized ImManager getInstance() {
        if (instance == null) {
            instance = new ImManager();
        }
        return instance;
    }

    /** Signs the logged-in customer in to IM; nobody logged in leaves IM off. */
    public void init(Context context) {
        // Triggers kit()'s first-use sign-in early; the customer comes from AppSession.
        kit();
    }

    /** Signs out of IM (another customer may log in next); the listeners are kept. */
    public void reset() {
        // Push listeners are detached from the old kit so that it stops updating badges after a
        // customer switch.
        if (kit != null) {
            for (ImChatCallback listener : pushListeners) {
                kit.removePushListener(listener);
            }
        }
        kit = null;
        kitUserId = null;
    }

    /** True when the customer is signed in to IM and has a guide to chat with. */
    public boolean isImReady() {
        return kit() != null && guideId() != null;
    }

    /** The callback hears of messages that arrive. */
    public void addListener(ImChatCallback callback) {
        // Duplicates are ignored. When nobody is logged in, the callback is only stored and is
        // attached once kit() creates a kit.
        if (callback != null && !pushListeners.contains(callback)) {
            pushListeners.add(callback);
            if (kit() != null) {
                kit.addPushListener(callback);
            }
        }
    }

    /** The callback hears of the unread count when the chat is read. */
    public void addUnreadListener(ImChatCallback callback) {
        if (callback != null && !unreadListeners.contains(callback)) {
            unreadListeners.add(callback);
        }
    }

    /** Shows the current unread count on the callback's badge. */
    public void refreshListener(ImChatCallback callback) {
        if (callback != null) {
            callback.showUnread(getUnreadCount());
        }
    }

    public void removeListener(IYWPushListener listener) {
        // Removed from both lists and from the current kit; a listener found in neither is
        // ignored.
        pushListeners.remove(listener);
        unreadListeners.remove(listener);
        if (kit != null) {
            kit.removePushListener(listener);
        }
    }

    /** Unread messages from the guide. */
    public int getUnreadCount() {
        YWConversation conversation = conversation();
        // Zero when there is no kit or no guide, which hides the badges.
        return conversation == null ? 0 : conversation.getUnreadCount();
    }

    /** The newest message of the chat with the guide, "" when there is none. */
    public String getLastMessage() {
        YWMessage message = lastMessage();
        return message == null ? "" : message.getContent();
    }

    /** The time of that message as yyyy-MM-dd HH:mm:ss, "" when there is none. */
    public String getLastMessageTime() {
        YWMessage message = lastMessage();
        return message == null ? ""
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(message.getTime()));
    }

    /**
     * Opens the chat with the customer's guide: the conversation is marked read, the badges are
     * told (callback too) and the chat screen starts.
     */
    public void openChat(Activity activity, ImChatCallback callback) {
        YWConversation conversation = conversation();
        if (conversation == null) {
            ToastUtil.showToast(activity, "暂无导购可联系");
            return;
        }
        // Marked read before the badges are told, so the zero they show matches getUnreadCount
        // afterwards.
        conversation.markRead();
        // Iterates over a copy so that a listener removing itself during showUnread does not break
        // the loop.
        for (ImChatCallback listener : new ArrayList<ImChatCallback>(unreadListeners)) {
            listener.showUnread(0);
        }
        if (callback != null) {
            callback.showUnread(0);
        }
        activity.sendBroadcast(new Intent(ACTION_IM_HAS_READ));
        // kit is not null here, because conversation() returns non-null only after kit() has
        // succeeded.
        activity.startActivity(kit.getChattingActivityIntent(activity, conversation.getConversationId()));
    }

    private YWMessage lastMessage() {
        YWConversation conversation = conversation();
        return conversation == null ? null : conversation.getLatestMessage();
    }

    private YWConversation conversation() {
        String guideId = guideId();
        // The conversation is opened again with the guide's id on each call; nothing is cached
        // here.
        return kit() == null || guideId == null ? null : kit.openConversation(guideId);
    }

    /** The IM kit of the logged-in customer (signed in on first use, again after another login), or null. */
    private YWIMKit kit() {
        CustomerModel customer = AppSession.customerManager;
        // No customer, or an id of zero or less, counts as logged out: the kit is dropped and
        // every query returns empty values.
        if (customer == null || customer.getCustomerId() <= 0) {
            reset();
            return null;
        }
        String userId = String.valueOf(customer.getCustomerId());
        // A customer id different from the one the kit was built for triggers a new sign-in.
        // Example: customer 12 replaces a kit for 7, and pushes for 7 stop.
        if (kit == null || !userId.equals(kitUserId)) {
            reset();
            kit = YWIMKit.getIMKitInstance(userId, APP_KEY);
            kitUserId = userId;
            for (ImChatCallback listener : pushListeners) {
                kit.addPushListener(listener);
            }
        }
        return kit;
    }

    /** The IM id of the logged-in customer's guide, null when there is none. */
    private static String guideId() {
        CustomerModel customer = AppSession.customerManager;
        GuideModel guide = customer == null ? null : customer.getGuideModel();
        // The guide's numeric id, as a string, is its IM id; zero or less means there is no guide.
        return guide == null || guide.getGuiderId() <= 0 ? null : String.valueOf(guide.getGuiderId());
    }
}

/*
 * Updates a badge TextView with the unread count of the guide chat; ImManager registers it for
 * pushed messages and calls showUnread directly on reads and refreshes.
 */
package com.android.laidianyi.common.im;

import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.IYWPushListener;
import com.alibaba.mobileim.YWConversation;
import com.alibaba.mobileim.YWMessage;

import java.util.List;

/** The unread badge of the chat with the guide: shows the count, hidden at 0. */
public class ImChatCallback implements IYWPushListener {
    private final TextView unreadBadge;

    public ImChatCallback(TextView unreadBadge) {
        this.unreadBadge = unreadBadge;
    }

    @Override
    public void onPushMessage(YWConversation conversation, List<YWMessage> messages) {
        // The pushed messages themselves are ignored; the count is read again from ImManager, so
        // the badge shows the conversation's total.
        showUnread(ImManager.getInstance().getUnreadCount());
    }

    void showUnread(int count) {
        // With a null badge the callback does nothing.
        if (unreadBadge != null) {
            unreadBadge.setText(String.valueOf(count));
            unreadBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }
}

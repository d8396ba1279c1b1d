package com.alibaba.mobileim;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for Alibaba mobileim's chatting screen: the messages of one conversation, a text box
 * and a send button. Opening it marks the conversation read.
 */
public class ChattingActivity extends Activity {
    static final String EXTRA_USER_ID = "ywUserId";
    static final String EXTRA_CONTACT_ID = "ywContactId";

    private YWConversation conversation;
    private TextView messagesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YWIMKit kit = YWIMKit.getIMKitInstance(getIntent().getStringExtra(EXTRA_USER_ID), null);
        conversation = kit.openConversation(getIntent().getStringExtra(EXTRA_CONTACT_ID));
        conversation.markRead();
        setTitle(conversation.getConversationId());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        messagesView = new TextView(this);
        final EditText input = new EditText(this);
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    conversation.sendMessage(text);
                    input.setText("");
                    showMessages();
                }
            }
        });
        root.addView(messagesView);
        root.addView(input);
        root.addView(send);
        setContentView(root);
        showMessages();
    }

    private void showMessages() {
        StringBuilder text = new StringBuilder();
        for (YWMessage message : conversation.getMessages()) {
            text.append(message.getAuthorId()).append(": ").append(message.getContent()).append('\n');
        }
        messagesView.setText(text);
    }
}

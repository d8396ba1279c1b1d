package com.alibaba.mobileim;

import java.util.List;

/** Stand-in for Alibaba mobileim's push listener: told of messages that arrive in a conversation. */
public interface IYWPushListener {
    void onPushMessage(YWConversation conversation, List<YWMessage> messages);
}

package com.alibaba.mobileim;

/** Stand-in for Alibaba mobileim's message: who wrote what, and when (ms). */
public class YWMessage {

    private final String authorId;
    private final String content;
    private final long time;

    public YWMessage(String authorId, String content, long time) {
        this.authorId = authorId;
        this.content = content;
        this.time = time;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}

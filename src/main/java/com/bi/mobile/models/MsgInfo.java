/*
 * Holds one message's id, title and content in plain fields, with getters and setters and no
 * logic. id is a boxed Long, so it can be null, unlike a primitive.
 */
package com.bi.mobile.models;

/**
 * 推送消息
 */
public class MsgInfo {
    private Long id;
    private String title;
    private String content;

    public MsgInfo() {
    }

    /**
     * Sets all three fields as given, with no checks for null.
     */
    public MsgInfo(Long id, String title, String content) {
        this.id = id;
        this.title = title;
        this.content = content;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

/*
 * Base of the server's reply envelope: HttpBaseManager.enqueue reads success to choose between
 * success and fail, and reads state and message to build the error. Each subclass stores its own
 * data field and implements getData and setData.
 */
package com.bi.mobile.dream_http.entity;

/**
 * 服务端统一返回格式 {success, state, message, data}。data 字段由子类声明（Gson 不允许父子类同名字段）
 */
public abstract class HttpEntity<T> {
    private boolean success;
    private int state;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public abstract T getData();

    /**
     * Declared to return Object, so subclasses can narrow it to their own type for chaining, as
     * UploadBackEntity and UploadRecordEntity do.
     */
    public abstract Object setData(T data);
}

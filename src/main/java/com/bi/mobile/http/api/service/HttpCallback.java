/*
 * Typed callback used by HttpBaseManager.enqueue, where the type argument on the implementing
 * class decides what Gson parses the reply into. HttpError carries the message and a code.
 */
package com.bi.mobile.http.api.service;

/**
 * 网络请求回调，success 与 fail 都在主线程回调
 */
public interface HttpCallback<T> {

    void success(T t);

    void fail(HttpError httpError);

    class HttpError {
        private final String errorMsg;
        /**
         * In HttpBaseManager the code is the HTTP status for non-2xx replies and parse errors, the
         * server's state when success is false, and -1 for transport failures.
         */
        private final int code;

        public HttpError(String errorMsg, int code) {
            this.errorMsg = errorMsg;
            this.code = code;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public int getCode() {
            return code;
        }
    }
}

/*
 * The four outcomes of a connectivity check, one for each branch of Network.check.
 */
package com.bi.mobile.plugins.offLine;

/**
 * Network.check 的结果，只回调其中一个
 */
public interface NetworkCallback {

    void unconnected();

    void wifi();

    void mobile();

    void unknown();
}

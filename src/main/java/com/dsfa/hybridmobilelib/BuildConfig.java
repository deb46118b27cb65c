package com.dsfa.hybridmobilelib;

/**
 * 构建配置（Gradle 的 buildConfigField 在此手写）
 */
public final class BuildConfig {
    /**
     * true: 同步更新时按版本类型 2 选择 apk/zip，并使用 zip 密码解压
     */
    public static final boolean NEW_DOWN_TYPE = true;
}

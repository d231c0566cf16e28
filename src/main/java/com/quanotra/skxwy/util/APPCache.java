package com.quanotra.skxwy.util;

import com.quanotra.skxwy.entity.User;

/**
 * 内存中的全局缓存。
 */
public class APPCache {

    /**
     * 当前登录的用户。BaseActivity 与 WelcomeActivity 从数据库最后一条 User 记录恢复它；
     * 未登录或已退出时为 null。
     */
    public static User user;
}

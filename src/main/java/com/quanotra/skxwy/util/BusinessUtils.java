/*
 * Keeps the stored login user and the in-memory APPCache.user in step: saving deletes every User
 * row before inserting the new one, and logging out deletes the rows and clears the cache.
 */
package com.quanotra.skxwy.util;

import com.quanotra.skxwy.entity.User;

import org.litepal.crud.DataSupport;

/**
 * 登录用户的保存与退出。用户存于数据库（只留一条 User 记录），并缓存在 APPCache.user。
 */
public class BusinessUtils {

    /**
     * 登录成功后保存用户：替换数据库中的 User 记录并更新 APPCache.user。
     */
    public static void saveUserInfo(User user) {
        if (user == null) {
            return;
        }
        DataSupport.deleteAll(User.class);
        user.save();
        APPCache.user = user;
    }

    /**
     * 退出登录：删除保存的用户并清空 APPCache.user。
     */
    public static void userOut() {
        DataSupport.deleteAll(User.class);
        APPCache.user = null;
    }
}

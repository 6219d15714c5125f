package com.Fenriza.Wuyin;

import android.content.Context;

/**
 * SharedPreferences 工具类 (私有化)
 * 用于简单数据的持久化存储
 */
public class SPUtils {

    // SharedPreferences 文件名
    private static final String SP_NAME = "AppPrivacyConfig";
    // 存储的 Key
    private static final String KEY_PRIVACY_AGREED = "is_privacy_agreed";

    /**
     * 私有构造函数，禁止实例化
     */
    private SPUtils() {
    }

    /**
     * 存储隐私政策同意状态
     *
     * @param context 上下文
     * @param agreed  是否同意
     */
    public static void savePrivacyAgreed(Context context, boolean agreed) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so
        // getPrivacyAgreed in the same process sees it right away.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_PRIVACY_AGREED, agreed)
                .apply(); // 使用 apply 异步提交，避免阻塞主线程
    }

    /**
     * 获取隐私政策同意状态
     *
     * @param context 上下文
     * @return true: 已同意, false: 未同意或未设置
     */
    public static boolean getPrivacyAgreed(Context context) {
        // A missing key reads as false, so a never-saved or cleared state counts as not agreed.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_PRIVACY_AGREED, false); // 默认值为 false
    }

    /**
     * 清除隐私政策同意状态
     *
     * @param context 上下文
     */
    public static void clearPrivacyAgreed(Context context) {
        // Removing the key reads back the same as saving false.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .remove(KEY_PRIVACY_AGREED)
                .apply();
    }
}

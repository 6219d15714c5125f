package com.Fenriza.Wuyin;

/**
 * 权限申请结果回调
 */
public interface PermissionCallBack {
    void Granted(int code);   // 授权
    void Denied(int code);    // 拒绝
}

/*
 * Starts the system package installer for an APK file and reports the outcome as toasts.
 * installAPK starts it with request code 1004, which handleInstallResult matches when
 * CameraGalleryPlugin.onActivityResult forwards every result to it.
 */
package com.Fenriza.Wuyin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;

/**
 * 安装APK工具类
 */
public class InstallUtils {
    private static final String FILE_PROVIDER_AUTHORITY = "com.Fenriza.Wuyin.fileprovider";
    public static void installAPK(Activity activity, String apkPath) {
        File file = new File(apkPath);
        // Rejects missing files and files under 1048576 bytes before any intent is built.
        if (!file.exists() || file.length() < 1048576L) { //1MB
            Toast.makeText(activity, "APK 文件无效或不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file);
            // 授予临时权限
            activity.grantUriPermission(activity.getPackageName(), apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(file);
        }

        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // A failed start, such as no installer activity or a SecurityException, is caught and
        // shown as a toast.
        try {
           activity.startActivityForResult(intent, 1004);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "安装失败，请检查权限或文件", Toast.LENGTH_SHORT).show();
        }
    }
    public static void handleInstallResult(int requestCode, int resultCode) {
        // Only code 1004 is handled; RESULT_OK stays silent, RESULT_CANCELED shows the cancel
        // toast, and any other result code shows the failure toast.
        if (requestCode == 1004 && resultCode != Activity.RESULT_OK) {
            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(UnityPlayer.currentActivity, "已取消安装", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(UnityPlayer.currentActivity, "安装失败", Toast.LENGTH_SHORT).show();
            }
        }
    }


}

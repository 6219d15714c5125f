package com.Fenriza.Wuyin;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 视频工具类
 * 用于处理视频相关操作，特别是缩略图提取
 */
public class VideoUtils {
    
    private static final String TAG = "VideoUtils";
    
    /**
     * 从视频中获取缩略图并发送给Unity
     * @param videoPath 视频路径
     */
    public static void getVideoInfo(String videoPath,int width,int height)
    {
        File file = new File(videoPath);
        if (file.exists() && file.isFile()) {
            Log.i(TAG,"文件大小:"+file.length());
           if(file.length() > 50*1024*1024){
               Toast.makeText(UnityPlayer.currentContext, "视频文件限制50M", Toast.LENGTH_SHORT).show();
               return;
           }
        }
        // 创建MediaMetadataRetriever对象用于获取视频帧
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        
        try {
            // 判断是否为URI格式（以content://开头）
            if (videoPath.startsWith("content://")) {
                // A content URI has to be resolved through a Context, so Unity's current context
                // is passed along with the parsed Uri.
                retriever.setDataSource(UnityPlayer.currentContext, Uri.parse(videoPath));
            } else {
                retriever.setDataSource(videoPath);
            }
            
            // 获取指定时间点的帧（0微秒表示第一帧）
            Bitmap bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            
            // 使用时间戳生成文件名
            String fileName = "Thumb" + new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(new Date()) + ".jpg";
            
            // 获取Android/data/包名/files/Pictures目录
            File thumbFile = new File(UnityPlayer.currentActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
            
            // 保存缩略图到本地文件
            // If no frame can be read, bitmap is null, the catch block handles the error, and
            // nothing is sent to Unity. Names have one-second resolution, so two calls in the same
            // second write the same file.
            try (FileOutputStream fos = new FileOutputStream(thumbFile)) {
                // JPEG quality 80 on a 0 to 100 scale.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
            }

            // 提取视频信息
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Each extractMetadata value is text or null, with duration in milliseconds; a null is
            // written as the word null in the message string below.
            String videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            
            // 组装返回参数：原视频路径,图片地址,时长,宽度,高度
            String result = videoPath + "," +
                    thumbFile.getAbsolutePath() + "," +
                    duration + "," +
                    videoWidth + "," +
                    videoHeight;
            
            // 通过UnitySendMessage发送结果
            UnityPlayer.UnitySendMessage("Boot", "OnVideoInfo", result);
            
        } catch (Exception e) {
            Log.e(TAG, "获取视频缩略图失败: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // 释放资源
            try {
                // Runs after success or failure alike; the size-limit return exits before the
                // retriever is created, so that path needs no release.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Connects a Unity game to Android's camera, gallery and media store. Static entry points called
 * from Unity store the request settings in static fields and install a one-shot
 * PermissionCallBack. If the permission is already held, the callback runs at once; otherwise the
 * permission is requested and onRequestPermissionsResult runs the callback. The callback launches
 * the camera or picker with startActivityForResult, and onActivityResult shrinks each returned
 * image with ResizeImage, or hands videos to VideoUtils, then reports paths to Unity through
 * sendCallback. Because the callback, tempImagePath and the size and quality settings are shared
 * statics, a new request replaces any pending one.
 */
package com.Fenriza.Wuyin;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

/**
 * Extending the Unity player activity lets its onRequestPermissionsResult and onActivityResult
 * overrides route results back to the static request methods below.
 */
public class CameraGalleryPlugin extends UnityPlayerActivity {

    private static final String TAG = "CameraGalleryPlugin";
    /**
     * Activity request codes matched in onActivityResult; they must stay distinct from the 1004
     * that InstallUtils uses on the same activity.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 100;
    public static final int REQUEST_PICK_IMAGE = 101;
    /**
     * Permission request codes; onRequestPermissionsResult forwards the code unchanged, so each
     * request method must pass the code its own callback compares against.
     */
    public  static  final  int REQUEST_PERMISSION_READSTORAGE = 1;   // 读取权限
    public  static  final  int REQUEST_PERMISSION_READMEDIA = 2;   // 读取媒体权限
    public  static  final  int REQUEST_PERMISSION_CAMERA = 3;      // 相机权限
    public  static  final  int REQUEST_PERMISSION_WRITESTORAGE = 4;   // 写入权限
    /**
     * Set by TakePhoto just before the camera launches and read in onActivityResult, where it is
     * the only link to the file the camera wrote.
     */
    public static String tempImagePath;

    /**
     * Holds at most one pending callback; each request method overwrites it, and the callbacks
     * reset it to null so later permission results are ignored.
     */
    public static PermissionCallBack permissionCallBack;
    /**
     * MAX_PIXEL, PICK_MAX and JPEG_QUALITY are overwritten by each TakePhoto or PickFromGallery
     * call and read later in onActivityResult and ResizeImage, so they always reflect the most
     * recent request.
     */
    public static int MAX_PIXEL = 1024;  // 压缩后宽高最大尺寸
    public static int PICK_MAX = 9;   //可选择多张图片
    public static int JPEG_QUALITY = 80;  // 压缩后 JPEG 质量
    public static String MediaType = ""; // 文件类型
    /**
     * Writes the given bytes unchanged as a new image in the shared media store once access is
     * confirmed. Both API branches use REQUEST_PERMISSION_WRITESTORAGE, so the Granted and Denied
     * checks match whichever permission was asked for.
     */
    public static  void  SaveFile(byte[] bytes,int flag,String filename){
        permissionCallBack = new PermissionCallBack() {
            @Override
            public void Granted(int code) { // 授权
                if(code == REQUEST_PERMISSION_WRITESTORAGE){
                    Log.e(TAG, "保存到相册" );
                    ContentResolver contentResolver = UnityPlayer.currentActivity.getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Images.Media.TITLE, filename);
                    contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                    contentValues.put(MediaStore.Images.Media.DESCRIPTION, "From Wuyin");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10 以下没有 RELATIVE_PATH 列
                        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    }

                    try {
                        // 将新生成的图片插入到媒体数据库中
                        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        // insert gives null when no row could be created; Granted then returns
                        // with no toast.
                        if (uri == null) {
                            return;
                        }
                        // try-with-resources closes the stream even when the write fails; a null
                        // stream ends with no toast.
                        try (OutputStream outputStream = contentResolver.openOutputStream(uri)) {
                            if (outputStream != null) {
                                outputStream.write(bytes);
                                outputStream.flush();
                                Toast.makeText(UnityPlayer.currentContext, "保存成功", Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException e) {
                            // Error handling (could not open output stream)
                            Toast.makeText(UnityPlayer.currentContext, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Error handling (could not insert into MediaStore)
                        Toast.makeText(UnityPlayer.currentContext, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                }
                // Reset after handling so a later permission result is not delivered to this stale
                // callback.
                permissionCallBack = null;
            }
            @Override
            public void Denied(int code) {
                if (code == REQUEST_PERMISSION_WRITESTORAGE) {
                    Toast.makeText(UnityPlayer.currentContext, "您拒绝了图库读写，无法使用该功能", Toast.LENGTH_LONG).show();
                }
                permissionCallBack = null;
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(UnityPlayer.currentContext, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                // The request is issued from a new thread; its outcome still arrives through
                // onRequestPermissionsResult with the WRITESTORAGE code.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission.READ_MEDIA_IMAGES},REQUEST_PERMISSION_WRITESTORAGE);
                    }
                }).start();
            } else {
                // Permission already held: Granted runs synchronously on the caller's thread.
                permissionCallBack.Granted(REQUEST_PERMISSION_WRITESTORAGE);
            }
        } else {

            if (ActivityCompat.checkSelfPermission(UnityPlayer.currentContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_PERMISSION_WRITESTORAGE);
                    }
                }).start();
            } else {
                permissionCallBack.Granted(REQUEST_PERMISSION_WRITESTORAGE);
            }
        }
    }

//    确认权限
    public static  int CheckPermission(String content){
        // Starts as denied, so any content other than "Camera", "Photo" or "SaveImage" returns
        // PERMISSION_DENIED without a check; the result is PERMISSION_GRANTED or
        // PERMISSION_DENIED.
        int code = PackageManager.PERMISSION_DENIED;
        if (content.equals("Camera")){
            code = ActivityCompat.checkSelfPermission(UnityPlayer.currentContext, Manifest.permission.CAMERA);
        }else if (content.equals("Photo")) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Log.e(TAG, "走这里" );
                code = ActivityCompat.checkSelfPermission(UnityPlayer.currentContext, Manifest.permission.READ_MEDIA_IMAGES);
            }else{
                Log.e(TAG, "走这里====" );
                code =  ActivityCompat.checkSelfPermission(UnityPlayer.currentContext, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }else if(content.equals("SaveImage")){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                code = ActivityCompat.checkSelfPermission(UnityPlayer.currentContext, Manifest.permission.READ_MEDIA_IMAGES);
            }else{
                code = ActivityCompat.checkSelfPermission(UnityPlayer.currentContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        return  code;
    }

//    拍照
    public static   void  TakePhoto(String  mediatype,int requestpixel,int jpegquality,int minimumquality) {
        // A "video" request returns here with a toast, before any shared setting is changed.
        if(mediatype.equals("video")){
            Toast.makeText(UnityPlayer.currentContext, "暂不支持", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored for ResizeImage, which only runs later, when the camera result arrives.
        MAX_PIXEL = requestpixel;
        JPEG_QUALITY = jpegquality;
        MediaType = mediatype;
        // 设置权限回调
        permissionCallBack = new PermissionCallBack() {
            @Override
            public void Granted(int code) { // 授权
                if (code == REQUEST_PERMISSION_CAMERA) {
                        Activity activity = UnityPlayer.currentActivity;
                        String action = mediatype.equals("video") ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE;  // 拍摄视频
                        String fileSuffix = mediatype.equals("video") ? ".mp4" : ".jpg";
                        Log.e(TAG, "媒体类型 " + mediatype + action);
                        Intent takePictureIntent = new Intent(action);
                        if(mediatype.equals("video")){
                            takePictureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
                            takePictureIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            takePictureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 50 * 1024 * 1024L);  // 50MB
                        }

                        // resolveActivity returns null when no installed app handles the capture
                        // intent, and Unity then receives an ERROR string.
                        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                            File imageFile = null;
                            try {
                                imageFile = createImageFile(fileSuffix);
                            } catch (IOException ex) {
                                Log.e(TAG, "Error creating image file: " + ex.getMessage());
                                sendCallback("ERROR: " + ex.getMessage());
                                return;
                            }

                            // The camera writes the full-size photo into this file through the
                            // FileProvider URI, and getUriForFile throws IllegalArgumentException
                            // if the authority or the file's directory is not configured for the
                            // provider.
                            tempImagePath = imageFile.getAbsolutePath();
                            Uri imageUri = FileProvider.getUriForFile(UnityPlayer.currentContext, "com.Fenriza.Wuyin.fileprovider", imageFile);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            Log.e(TAG, "成功启动相机" );
                            activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                        } else {
                            sendCallback("ERROR: Camera app not found");
                        }
                        permissionCallBack = null;
                }
            }
            @Override
            public void Denied(int code) {  // 拒绝
                // Shown for any code, unlike the other callbacks, which check the code first.
                Toast.makeText(UnityPlayer.currentContext, "您拒绝了相机权限，无法使用该功能", Toast.LENGTH_LONG).show();
                permissionCallBack = null;
            }
        };
        if (ActivityCompat.checkSelfPermission(UnityPlayer.currentContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission.CAMERA},REQUEST_PERMISSION_CAMERA);
        }else{
            permissionCallBack.Granted(REQUEST_PERMISSION_CAMERA);
        }
    }

// 打开相册
    public static   void  PickFromGallery(String  mediatype,int requestpixel,int requestmax,int jpegquality,int minimumquality) {
        MediaType = mediatype;
        MAX_PIXEL = requestpixel;
        JPEG_QUALITY = jpegquality;
        PICK_MAX = requestmax;
        // 设置权限回调
        permissionCallBack = new PermissionCallBack() {
            @Override
            public void Granted(int code) { // 授权
                if (code == REQUEST_PERMISSION_READMEDIA) {
                    Log.e(TAG, "打开相册" );
                    Activity activity = UnityPlayer.currentActivity;
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    if(Objects.equals(mediatype, "video")){
                        pickIntent.setType("video/*");
                    }else if(Objects.equals(mediatype, "image,video")){
                        pickIntent.setType("image/*,video/*");
                    }else{
                        pickIntent.setType("image/*");
                    }

                    Log.e(TAG, "媒体类型 " + mediatype);
                    // For example, requestmax 9 enables multi-select, while 1 keeps the picker to
                    // a single item.
                    boolean allowPickMultiple = PICK_MAX > 1;   // 多选
                    if (allowPickMultiple) {
                        pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    }
                    pickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (pickIntent.resolveActivity(activity.getPackageManager()) != null) {
                        Log.e(TAG, "成功打开" );
                        activity.startActivityForResult(pickIntent, REQUEST_PICK_IMAGE);
                    } else {
                        Log.e(TAG, "打开失败" );
                        sendCallback("ERROR: Gallery app not found");
                    }
                }
                permissionCallBack = null;
            }
            @Override
            public void Denied(int code) {
                if (code == REQUEST_PERMISSION_READMEDIA) {
                    Toast.makeText(UnityPlayer.currentContext, "您拒绝了图库读取，无法使用该功能", Toast.LENGTH_LONG).show();
                }
                permissionCallBack = null;
            }
        };
        //判断Android版本是否大于等于 33
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Both image and video read access must be held; if either is missing, both are
            // requested, and onRequestPermissionsResult treats the pair as granted only if every
            // result is granted.
            if (ActivityCompat.checkSelfPermission(UnityPlayer.currentContext, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(UnityPlayer.currentContext, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "sdk大于等于33" );
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO}, REQUEST_PERMISSION_READMEDIA);
                    }
                }).start();
            } else {
                permissionCallBack.Granted(REQUEST_PERMISSION_READMEDIA);
            }
        } else {
            Log.e(TAG, "sdk小于33" );
            if (ActivityCompat.checkSelfPermission(UnityPlayer.currentContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_READMEDIA);
            } else {
                permissionCallBack.Granted(REQUEST_PERMISSION_READMEDIA);
            }
        }

    }

//   创建一个临时文件保存图片
    private static File createImageFile(String fileSuffix) throws IOException {
        // The name is "JPEG_" plus a second-resolution timestamp, and createTempFile appends
        // random digits and the suffix. If getExternalFilesDir returns null, createTempFile falls
        // back to the default temporary directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = UnityPlayer.currentActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile( imageFileName,fileSuffix,  storageDir);
    }

//   获取路径
    private String getRealPathFromURI(Uri contentUri) {
        // Reads the DATA column of the first row for the picked URI, so ResizeImage can decode the
        // file directly by filesystem path.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

//  权限申请结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With no pending callback, for example after one has already handled its result, the
        // result is dropped.
        if (permissionCallBack == null) {
            return;
        }
        // An empty grantResults counts as denied. For example, [GRANTED, DENIED] also ends false,
        // because every entry must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            permissionCallBack.Granted(requestCode);
        } else {
            permissionCallBack.Denied(requestCode);
        }
    }

//  拍照、相册、安装的返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs before the RESULT_OK check, so a cancelled or failed install still gets its toast.
        InstallUtils.handleInstallResult(requestCode, resultCode);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            sendCallback(ResizeImage(tempImagePath, 0));
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            ClipData clipData = data.getClipData();
            // Multi-select results arrive in ClipData and a single pick in getData. For example,
            // 12 picked items with PICK_MAX 9 process only the first 9.
            int count = clipData != null ? Math.min(clipData.getItemCount(), PICK_MAX) : 1;
            for (int i = 0; i < count; i++) {
                Uri uri = clipData != null ? clipData.getItemAt(i).getUri() : data.getData();
                String path = getRealPathFromURI(uri);
                String type = getContentResolver().getType(uri);
                // A null MIME type is treated as an image. Videos go to ResizeVideo, whose
                // returned path is not sent to Unity, so only images produce callbacks here.
                if (type != null && type.startsWith("video/")) {
                    ResizeVideo(path);
                } else {
                    // Each image sends its own callback; the index i keeps the resized file names
                    // apart when several are written in the same second.
                    sendCallback(ResizeImage(path, i));
                }
            }
        }
    }

//  回调
    private static void sendCallback(String url) {
        // Delivers a path or an "ERROR: ..." string to the OnImageReceived method of the Unity
        // object named "Boot".
        UnityPlayer.UnitySendMessage("Boot", "OnImageReceived", url);
    }

    public static void GetVideoInfo(String filepath) {
        // 调用getVideoInfo函数处理视频信息
        VideoUtils.getVideoInfo(filepath, 200, 200);
    }


    public static  String  ResizeVideo( String filepath){
        //        filepath 为外部读取的文件

        GetVideoInfo(filepath);  // 获取视频信息
        // The path is returned unchanged; no video is re-encoded here.
        return  filepath;

    }

//    等比例压缩
    public static String  ResizeImage(String filepath,int index){
//        filepath 为外部读取的文件
        try {
             Activity activity = UnityPlayer.currentActivity;
             int maxPixel = MAX_PIXEL;
             BitmapFactory.Options options = new BitmapFactory.Options();
             // A bounds-only decode fills outWidth and outHeight without allocating pixels.
             options.inJustDecodeBounds = true;
             BitmapFactory.decodeFile(filepath, options);
             int originalWidth = options.outWidth;
             int originalHeight = options.outHeight;
             // For example, a 4000x3000 photo with MAX_PIXEL 1024 gives min(0.256, 0.341) = 0.256,
             // so the target is 1024x768.
             float scaleFactor = Math.min((float) maxPixel / originalWidth, (float) maxPixel / originalHeight);
             Log.e(TAG, maxPixel + "===" + maxPixel + "计算缩放比例" + scaleFactor);
             Log.e(TAG, "分辨率" + originalWidth);
             Log.e(TAG, "分辨率" + originalHeight);
            // Images already within the limit are returned as they are, without re-encoding, so
            // JPEG_QUALITY is not applied to them.
            if (scaleFactor >= 1) {

                return   filepath ;
            }
                Log.e(TAG, "是否需要压缩" + originalWidth);
                int targetWidth = Math.round(scaleFactor * originalWidth);
                int targetHeight = Math.round(scaleFactor * originalHeight);
                options.inJustDecodeBounds = false;
                // The power-of-two sample size makes the decode coarse but keeps it at or above
                // the target size; createScaledBitmap then scales it to the exact size.
                options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight);
                Bitmap originalBitmap = BitmapFactory.decodeFile(filepath, options);
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, targetWidth, targetHeight, true);
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                // Two calls with the same index within the same second produce the same name, and
                // the second overwrites the first.
                String imageFileName = "RESIZED_" + timeStamp + index + ".jpg";
                File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File imageFile = new File(storageDir, imageFileName);
                try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
                    fos.flush();
                }
                // The pixel memory of both bitmaps is released; only the written file is handed
                // back.
                originalBitmap.recycle();
                resizedBitmap.recycle();
                return imageFile.getAbsolutePath();

        } catch (Exception e) {
            Log.e(TAG, "Error resizing image: " + e.getMessage());
            return filepath;
        }
    }

    // 计算图片采样率
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Doubles the sample size while half of each dimension, divided by it, still reaches the
        // request. For 4000x3000 with a 1024x768 request, halves are 2000 and 1500; at 2, 1500/2 =
        // 750 < 768 stops the loop, returning 2 for a 2000x1500 decode.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

}

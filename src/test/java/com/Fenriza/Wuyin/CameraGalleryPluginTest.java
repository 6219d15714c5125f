/*
 * Drives CameraGalleryPlugin's static entry points inside a Robolectric activity and checks what
 * reaches the game and the user. Each UnitySendMessage call is logged under tag "Unity", so the
 * unity helper reads the game's messages back from the log, and toasts carry the user-facing
 * errors. start rebuilds the activity and mounts MediaStoreProvider before every test, so each
 * test begins with an empty media store. Flows that need a permission run in order: the plugin
 * call, then a grant or a scripted onRequestPermissionsResult, then the camera, gallery or
 * installer answer delivered through receiveResult.
 */
package com.Fenriza.Wuyin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CameraGalleryPluginTest {
    private CameraGalleryPlugin activity;
    /**
     * The provider mounted for the current test; tests read its inserted and files maps to see
     * what the plugin wrote.
     */
    private MediaStoreProvider mediaStore;

    @Before
    public void start() throws ReflectiveOperationException {
        // FileProvider keeps its roots across tests; each Robolectric test has its own storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        activity = Robolectric.buildActivity(CameraGalleryPlugin.class).setup().get();
        // Registers the provider under MediaStore.AUTHORITY, so the plugin's content resolver
        // queries, inserts and file opens on media URIs land in it.
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Grants at application level, so later checks pass without a request; nothing is revoked
     * within a test.
     */
    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Registers an app that answers the intent, as a camera or gallery app would. */
    private void installAppFor(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.media";
        info.activityInfo.name = "com.example.media.MainActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Keeps the text of every message sent to game object Boot with this method, in send order;
     * the prefix is the method plus 7 characters for "Boot." and ": ". For example
     * "Boot.OnImageReceived: /a.jpg" has a 15-letter method, so substring(22) yields "/a.jpg".
     */
    private static List<String> unity(String method) {
        List<String> texts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("Boot." + method + ": ")) {
                texts.add(item.msg.substring(method.length() + 7));
            }
        }
        return texts;
    }

    private File jpeg(String name, int width, int height) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Makes a file of exactly the given length for size limits, and registers a 320x240 frame at
     * time 0 plus duration 5000 and size metadata with the shadow retriever, keyed by this exact
     * absolute path.
     */
    private File video(String name, long bytes) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(bytes);
        }
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        return file;
    }

    @Test
    public void startMakesTheActivityUnitysCurrentOne() {
        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity, UnityPlayer.currentContext);
        assertEquals(CameraGalleryPlugin.class.getName(), activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName()).getComponent().getClassName());
    }

    @Test
    public void checkPermissionReportsTheState() {
        // Permission names are the plugin's own words; an unrecognised name such as Microphone
        // yields -1.
        assertEquals(PackageManager.PERMISSION_DENIED, CameraGalleryPlugin.CheckPermission("Camera"));
        grant(Manifest.permission.CAMERA);
        assertEquals(PackageManager.PERMISSION_GRANTED, CameraGalleryPlugin.CheckPermission("Camera"));
        assertEquals(-1, CameraGalleryPlugin.CheckPermission("Microphone"));
    }

    @Test
    public void takePhotoAsksForTheCameraThenSendsTheResizedPhoto() throws IOException {
        installAppFor(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        // Without the camera grant the call only requests it with REQUEST_PERMISSION_CAMERA; the
        // test grants and replays the result to continue the flow.
        CameraGalleryPlugin.TakePhoto("image", 1024, 80, 50);
        assertEquals(CameraGalleryPlugin.REQUEST_PERMISSION_CAMERA, shadowOf(activity).getLastRequestedPermission().requestCode);
        grant(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(CameraGalleryPlugin.REQUEST_PERMISSION_CAMERA,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        // The camera intent carries a FileProvider content URI as EXTRA_OUTPUT, while
        // tempImagePath holds the matching file under the app's external Pictures folder, where
        // the result is read from.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.Fenriza.Wuyin.fileprovider", output.getScheme() + "://" + output.getAuthority());
        assertTrue(CameraGalleryPlugin.tempImagePath.startsWith(
                activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()));

        // Plays the camera app: writes a 2000x1500 photo to the promised path, then answers
        // RESULT_OK.
        File taken = jpeg("taken.jpg", 2000, 1500);
        Files.copy(taken.toPath(), new File(CameraGalleryPlugin.tempImagePath).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        // The width is scaled to the 1024 limit keeping the shape: 1500 × 1024 / 2000 = 768, saved
        // as a RESIZED_ copy.
        String sent = unity("OnImageReceived").get(0);
        assertTrue(sent, new File(sent).getName().startsWith("RESIZED_"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sent, options);
        assertEquals(1024, options.outWidth);
        assertEquals(768, options.outHeight);
    }

    @Test
    public void takePhotoErrorPaths() {
        // Three early exits: an unsupported type only toasts, a denied camera request toasts the
        // refusal, and with the grant but no app for ACTION_IMAGE_CAPTURE the error goes to the
        // game as OnImageReceived text.
        CameraGalleryPlugin.TakePhoto("video", 1024, 80, 50);
        assertEquals("暂不支持", ShadowToast.getTextOfLatestToast());

        CameraGalleryPlugin.TakePhoto("image", 1024, 80, 50);
        activity.onRequestPermissionsResult(CameraGalleryPlugin.REQUEST_PERMISSION_CAMERA,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您拒绝了相机权限，无法使用该功能", ShadowToast.getTextOfLatestToast());

        grant(Manifest.permission.CAMERA);
        CameraGalleryPlugin.TakePhoto("image", 1024, 80, 50);
        assertEquals("ERROR: Camera app not found", unity("OnImageReceived").get(0));
    }

    @Test
    public void pickFromGallerySendsEachPickedItemUpToTheMaximum() throws IOException {
        // No gallery app is registered yet, so this pick ends in the error before any intent
        // starts; the log is then cleared so later lookups see only the next flow.
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        CameraGalleryPlugin.PickFromGallery("image", 1024, 1, 80, 50);
        assertEquals(List.of("ERROR: Gallery app not found"), unity("OnImageReceived"));
        ShadowLog.clear();
        installAppFor(new Intent(Intent.ACTION_PICK).setType("image/*,video/*"));
        CameraGalleryPlugin.PickFromGallery("image,video", 1024, 2, 80, 50);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertTrue(gallery.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // Three items return for a maximum of 2: the photo is sent by file path through
        // OnImageReceived, the clip through OnVideoInfo, and the third is dropped; paths come from
        // the provider's _data column.
        File photo = jpeg("photo.jpg", 200, 100);
        File clip = video("clip.mp4", 1024);
        Uri photoUri = mediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        ClipData picked = ClipData.newRawUri("picked", photoUri);
        picked.addItem(new ClipData.Item(mediaStore.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip)));
        picked.addItem(new ClipData.Item(mediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, jpeg("over.jpg", 200, 100))));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, result);

        assertEquals(List.of(photo.getAbsolutePath()), unity("OnImageReceived"));
        assertTrue(unity("OnVideoInfo").get(0).startsWith(clip.getAbsolutePath() + ","));

        ShadowLog.clear();
        // With a maximum of 1 the multiple flag is absent and the single pick arrives through
        // getData rather than ClipData, ending in the same message.
        installAppFor(new Intent(Intent.ACTION_PICK).setType("image/*"));
        CameraGalleryPlugin.PickFromGallery("image", 1024, 1, 80, 50);
        gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertFalse(gallery.hasExtra(Intent.EXTRA_ALLOW_MULTIPLE));
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photoUri));
        assertEquals(List.of(photo.getAbsolutePath()), unity("OnImageReceived"));
    }

    @Test
    public void saveFileWritesTheBytesIntoTheMediaStore() throws IOException {
        // Lacking READ_MEDIA_IMAGES, the first save requests it with
        // REQUEST_PERMISSION_WRITESTORAGE; a denial toasts and inserts nothing.
        CameraGalleryPlugin.SaveFile(new byte[]{1, 2, 3}, 0, "shot.png");
        activity.onRequestPermissionsResult(CameraGalleryPlugin.REQUEST_PERMISSION_WRITESTORAGE,
                new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您拒绝了图库读写，无法使用该功能", ShadowToast.getTextOfLatestToast());
        assertTrue(mediaStore.inserted.isEmpty());

        grant(Manifest.permission.READ_MEDIA_IMAGES);
        // With the grant the save runs at once: one row in the external images table named
        // shot.png under Pictures, its bytes written through the file the provider opens for that
        // row.
        CameraGalleryPlugin.SaveFile(new byte[]{1, 2, 3}, 0, "shot.png");
        Uri saved = mediaStore.inserted.keySet().iterator().next();
        assertTrue(saved.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        assertEquals("shot.png", mediaStore.inserted.get(saved).getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals(Environment.DIRECTORY_PICTURES, mediaStore.inserted.get(saved).getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(mediaStore.files.get(saved).toPath()));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // Below Android 10 the media store has no relative_path column.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to Android 9 and restored in finally so later tests keep the real
        // version; earlier rows are cleared so the row read next is this save's.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            mediaStore.inserted.clear();
            CameraGalleryPlugin.SaveFile(new byte[]{4}, 0, "old.png");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertFalse(mediaStore.inserted.values().iterator().next().containsKey(MediaStore.Images.Media.RELATIVE_PATH));
    }

    @Test
    public void resizeImageKeepsSmallOrUnreadableFiles() throws IOException {
        String small = jpeg("small.jpg", 800, 600).getAbsolutePath();
        // An 800x600 image needs no scaling and a missing file cannot be decoded; both return the
        // input path unchanged.
        assertEquals(small, CameraGalleryPlugin.ResizeImage(small, 0));
        String missing = new File(activity.getCacheDir(), "missing.jpg").getAbsolutePath();
        assertEquals(missing, CameraGalleryPlugin.ResizeImage(missing, 0));
    }

    @Test
    public void videoInfoIsSentUnlessTheFileIsOver50MB() throws IOException {
        // 50 × 1024 × 1024 + 1 = 52,428,801 bytes, one over the limit: a toast, and the game
        // receives nothing.
        String path = video("big.mp4", 50 * 1024 * 1024 + 1).getAbsolutePath();
        CameraGalleryPlugin.GetVideoInfo(path);
        assertEquals("视频文件限制50M", ShadowToast.getTextOfLatestToast());
        assertTrue(unity("OnVideoInfo").isEmpty());

        path = video("small.mp4", 1024).getAbsolutePath();
        // A small video comes back unchanged; its OnVideoInfo text is path, thumbnail file,
        // duration, width and height joined by commas.
        assertEquals(path, CameraGalleryPlugin.ResizeVideo(path));
        String[] info = unity("OnVideoInfo").get(0).split(",");
        assertEquals(path, info[0]);
        assertTrue(new File(info[1]).length() > 0);
        assertArrayEquals(new String[]{"5000", "320", "240"}, new String[]{info[2], info[3], info[4]});
    }

    @Test
    public void installApkChecksTheFileStartsTheInstallerAndReportsItsResult() throws IOException {
        File apk = new File(activity.getExternalFilesDir(null), "update.apk");
        Files.write(apk.toPath(), new byte[1024]);
        InstallUtils.installAPK(activity, apk.getAbsolutePath());
        assertEquals("APK 文件无效或不存在", ShadowToast.getTextOfLatestToast());

        try (RandomAccessFile raf = new RandomAccessFile(apk, "rw")) {
            raf.setLength(1048576L);
        }
        InstallUtils.installAPK(activity, apk.getAbsolutePath());
        // A 1024-byte file was rejected, a 1 MiB one starts the installer with request code 1004;
        // cancel and RESULT_FIRST_USER each map to their own toast.
        ShadowActivity.IntentForResult installer = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer.intent.getAction());
        assertEquals(1004, installer.requestCode);
        assertEquals("com.Fenriza.Wuyin.fileprovider", installer.intent.getData().getAuthority());

        shadowOf(activity).receiveResult(installer.intent, Activity.RESULT_CANCELED, null);
        assertEquals("已取消安装", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(installer.intent, Activity.RESULT_FIRST_USER, null);
        assertEquals("安装失败", ShadowToast.getTextOfLatestToast());
    }
}

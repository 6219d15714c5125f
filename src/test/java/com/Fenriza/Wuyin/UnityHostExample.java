package com.Fenriza.Wuyin;

import static org.junit.Assert.assertNotNull;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric launches CameraGalleryPlugin as the game's main activity, then this does
 * what Unity's C# scripts do and prints each return and every UnitySendMessage.
 * Run: mvn -q test -Dtest=UnityHostExample -Dimage=/path/to/photo.jpg
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        String image = System.getProperty("image");
        assertNotNull("pass -Dimage=<a JPEG>", image);
        Robolectric.buildActivity(CameraGalleryPlugin.class).setup();
        System.out.println("CheckPermission(\"Photo\") = " + CameraGalleryPlugin.CheckPermission("Photo"));
        System.out.println("ResizeImage(\"" + image + "\", 0) = " + CameraGalleryPlugin.ResizeImage(image, 0));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("UnitySendMessage " + item.msg);
        }
    }
}

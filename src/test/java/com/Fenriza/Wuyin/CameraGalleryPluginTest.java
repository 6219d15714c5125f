package com.Fenriza.Wuyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraGalleryPluginTest {
    private CameraGalleryPlugin activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(CameraGalleryPlugin.class).setup().get();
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
        assertEquals(PackageManager.PERMISSION_DENIED, CameraGalleryPlugin.CheckPermission("Camera"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(PackageManager.PERMISSION_GRANTED, CameraGalleryPlugin.CheckPermission("Camera"));
        assertEquals(-1, CameraGalleryPlugin.CheckPermission("Microphone"));
    }
}

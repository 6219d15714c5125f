/*
 * Checks three small pieces in a Robolectric runtime: the scan screen's scanner view and back
 * button, the generated WxLayoutBinding, and the privacy-consent flag kept by SPUtils.
 */
package com.Fenriza.Wuyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;

import com.Fenriza.Wuyin.databinding.WxLayoutBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void scanActivityShowsTheScannerAndABackButtonThatClosesIt() {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        assertNotNull(activity.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The back button is expected as the content view's last child; sizes are dp times density
        // cut to int, so at density 1.5 the width is 66 and both margins 36.
        Button back = (Button) content.getChildAt(content.getChildCount() - 1);
        float density = activity.getResources().getDisplayMetrics().density;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) back.getLayoutParams();
        assertEquals((int) (44 * density), lp.width);
        assertEquals((int) (24 * density), lp.leftMargin);
        assertEquals((int) (24 * density), lp.topMargin);
        assertFalse(activity.isFinishing());
        // A click only starts finishing the activity, which isFinishing then reports.
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wxLayoutBindingInflatesTheLinearLayout() {
        WxLayoutBinding binding = WxLayoutBinding.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()));
        // The binding's root is the layout's top view and the same object as its wxLinearLayout
        // field.
        assertEquals(R.id.wx_linear_layout, binding.getRoot().getId());
        assertSame(binding.getRoot(), binding.wxLinearLayout);
    }

    @Test
    public void privacyConsentIsSavedReadAndCleared() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // A fresh application has no stored consent, so the read defaults to false; clearing
        // returns it to that default.
        assertFalse(SPUtils.getPrivacyAgreed(context));
        SPUtils.savePrivacyAgreed(context, true);
        assertTrue(SPUtils.getPrivacyAgreed(context));
        SPUtils.clearPrivacyAgreed(context);
        assertFalse(SPUtils.getPrivacyAgreed(context));
    }
}

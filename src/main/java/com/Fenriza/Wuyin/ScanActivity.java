/*
 * Shows the barcode capture screen of the scanning library without a title bar and lays a square
 * back button over its top-left corner that closes the screen.
 */
package com.Fenriza.Wuyin;

import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.journeyapps.barcodescanner.CaptureActivity;

public class ScanActivity extends CaptureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 在 super.onCreate() 之前调用一次
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);


        final float density = getResources().getDisplayMetrics().density;

        Button btnBack = new Button(getApplicationContext());
        btnBack.setText("");
        btnBack.setBackgroundResource(R.drawable.btn_back);
        // Sizes are in dp scaled to pixels, e.g. at density 3.0 the button is 132 px square with a
        // 72 px margin.
        int size = (int) (44.0F * density);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        int m = (int) (density * 24.0F);
        lp.setMargins(m, m, 0, 0);
        addContentView(btnBack, lp);
        btnBack.setOnClickListener(v -> finish());


    }
}

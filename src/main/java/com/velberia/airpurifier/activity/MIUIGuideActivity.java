/*
 * Shows one picture and hands its touches to MiuiGuideTouchListener. ActivityDeviceList opens this
 * screen only on MIUI and only the first time, going by the miui_guide_shown preference.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;
import android.os.Bundle;

import com.galbemex.mmm.R;

/**
 * Shown once to MIUI users: the guide picture for letting the app start on its own, so that its
 * push notifications arrive. Touches on the picture do nothing; back closes it.
 */
public class MIUIGuideActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_miui_guide);
        findViewById(R.id.miui_guide_image).setOnTouchListener(new MiuiGuideTouchListener(this));
    }
}

/*
 * Copies the opening intent's entrance_type, ctype and did extras into static fields each time it
 * is created, so its step fragments read them without the intent. Being static, these fields hold
 * the most recently opened change for the whole process. The first step fragment receives all the
 * extras as its arguments and is added under the tag one only on a fresh start.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;
import android.os.Bundle;

import com.galbemex.mmm.R;

/**
 * The two-step filter change the device screens open from their filter menu: pictures of the
 * change, then the filter reset. Its steps read how it was opened from the statics here.
 */
public class ColatoriumChangeActivity extends Activity {
    /** entrance_type of the device screens' filter menu */
    static final int ENTRY_MENU = 1;
    static boolean backPressed;
    static boolean fromPrompt;
    static int entrySource;
    /** the filter type the change is for (the "ctype" extra) */
    static int reportTag;
    /** the device the change is for (the "did" extra) */
    static String reportExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_change);
        entrySource = getIntent().getIntExtra("entrance_type", 0);
        reportTag = getIntent().getIntExtra("ctype", 0);
        reportExtra = getIntent().getStringExtra("did");
        // Skipped on recreation, since the fragment manager restores step one itself and adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            ColatoriumChangeStep1Fragment first = new ColatoriumChangeStep1Fragment();
            first.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.container, first, "one").commit();
        }
    }

    /**
     * Back at step one: the change is no longer the one a prompt opened.
     */
    static void resetStep() {
        fromPrompt = false;
    }
}

/*
 * Plain holder that ShareDialog reads; imageUri is used before bitmap.
 */
package com.velberia.airpurifier.view;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * What a share sends: a title, a text and a picture, as a bitmap or a stored image.
 */
public class ShareContent {
    public String title;
    public String text;
    public Bitmap bitmap;
    public Uri imageUri;
}

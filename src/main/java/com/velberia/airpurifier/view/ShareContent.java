package com.velberia.airpurifier.view;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * What a share sends: a title and a picture, as a bitmap or a stored image.
 */
public class ShareContent {
    public String title;
    public Bitmap bitmap;
    public Uri imageUri;
}

/*
 * Fills an ACTION_SEND intent from rankingStat or content and starts the system chooser with it.
 * showReading sets the content, builds the picker once from its layout and shows it; after that,
 * each share target's touch listener is this object. Any target, on lifting the finger, runs the
 * same share and dismisses the picker, so the target tapped does not change what is sent.
 */
package com.velberia.airpurifier.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cm.base.log.Logger;
import com.galbemex.mmm.R;
import com.velberia.airpurifier.data.RankingStat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The share picker: each target, tapped, hands the content to the system's share sheet and closes
 * the picker.
 */
public class ShareDialog implements View.OnTouchListener {
    public final Activity activity;
    public AlertDialog dialog;
    public ShareContent content;
    public RankingStat rankingStat;
    public TextView wechatTimelineView;
    public TextView wechatFriendView;
    public TextView qqFriendView;
    public TextView qqZoneView;
    public TextView weiboView;
    public TextView moreView;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            share();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        // Returning true consumes every touch event of the targets, down and move included.
        return true;
    }

    private void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        String title = content == null ? null : content.title;
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        // A set rankingStat takes the text's place, even after showReading set a reading text; its
        // three fields fill R.string.share_ranking_text in that order.
        if (rankingStat != null) {
            send.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_ranking_text,
                    rankingStat.statTimeLength, rankingStat.indoorAvgPm25, rankingStat.rank));
        } else if (content != null && content.text != null) {
            send.putExtra(Intent.EXTRA_TEXT, content.text);
        }
        Uri image = content == null ? null : content.imageUri;
        // A bitmap is written to a file only when no imageUri is given.
        if (image == null && content != null && content.bitmap != null) {
            image = store(content.bitmap);
        }
        // With an image the type becomes image/png, replacing text/plain.
        if (image != null) {
            send.setType("image/png");
            send.putExtra(Intent.EXTRA_STREAM, image);
        }
        activity.startActivity(Intent.createChooser(send, title));
    }

    /**
     * Shares a purifier's indoor PM2.5: the content tells it, and the picker shows, built the first
     * time with each share target of its layout.
     */
    public void showReading(int pm25) {
        content = new ShareContent();
        content.title = activity.getString(R.string.app_name);
        content.text = activity.getString(R.string.share_reading_text, pm25);
        // The picker and its listeners are built on the first call only; later calls change the
        // content and show the same dialog.
        if (dialog == null) {
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_share_list2, null);
            dialog = new AlertDialog.Builder(activity).setView(view).create();
            for (int id : new int[] {R.id.shareToWechatTimeline, R.id.shareToWechatFriend, R.id.shareToQQFriend,
                    R.id.shareToQQZone, R.id.shareToWeibo, R.id.shareToMore}) {
                view.findViewById(id).setOnTouchListener(this);
            }
        }
        dialog.show();
    }

    private Uri store(Bitmap bitmap) {
        // One fixed file name in the external cache, or the internal cache when that is
        // unavailable, so each share overwrites the previous picture.
        File file = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return Uri.fromFile(file);
        } catch (IOException e) {
            // On failure the share goes on without a picture.
            Logger.info("ShareDialog", "picture not stored: %s", e);
            return null;
        }
    }
}

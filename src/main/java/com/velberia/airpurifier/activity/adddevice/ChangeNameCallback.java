/*
 * Request callback for the rename step. On success it stores the name on the fragment's session,
 * closes the progress and moves the host on; on failure it closes the progress and shows a long
 * toast with the reason.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.widget.Toast;

import com.galbemex.mmm.R;
import com.xxx.framework.http.RequestCallback;
import com.xxx.framework.ui.ToastMaker;

/** The rename's answer: the new name is kept and the flow goes on, or the user is told. */
final class ChangeNameCallback implements RequestCallback {
    final DeviceChangeNameFragment fragment;
    final String name;

    ChangeNameCallback(DeviceChangeNameFragment fragment, String name) {
        this.fragment = fragment;
        this.name = name;
    }

    @Override
    public void onSuccess(String response) {
        // The name is stored only after the server accepts it, so a failed rename leaves the old
        // one in place.
        fragment.session.setNameAndSync(name);
        fragment.dismissProgress();
        if (fragment.listener != null) {
            fragment.listener.onNext(null);
        }
    }

    @Override
    public void onFailure(String reason) {
        fragment.dismissProgress();
        // Skipped once the fragment has detached, since the toast needs its activity.
        if (fragment.activity != null) {
            ToastMaker.instance.makeText(fragment.activity, fragment.activity.getString(R.string.msg_rename_failed, reason),
                    Toast.LENGTH_LONG).show();
        }
    }
}

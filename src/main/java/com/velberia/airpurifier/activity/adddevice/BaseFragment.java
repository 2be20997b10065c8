/*
 * Base fragment that keeps its host activity and fragment manager in fields, so subclasses and
 * listeners in this package reach them directly.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Base of the add-device and timer screens: the host activity while attached (null after), and
 * the fragment manager that shows the screen.
 */
public abstract class BaseFragment extends Fragment {
    protected Activity activity;
    protected FragmentManager fragmentManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The fragment manager is captured at attach and, unlike activity, is kept after detach.
        this.fragmentManager = getFragmentManager();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks that outlive the screen can test activity for null, as several
        // listeners in this package do.
        activity = null;
    }
}

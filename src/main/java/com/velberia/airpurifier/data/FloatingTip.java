/*
 * Contract for a tappable overlay message: set its action and texts first, then show it.
 */
package com.velberia.airpurifier.data;

/**
 * A small message shown over other apps, which runs an action when it is tapped.
 */
public interface FloatingTip {
    void setOnClickAction(Runnable action);

    void setText(int viewId, CharSequence text);

    void show();
}

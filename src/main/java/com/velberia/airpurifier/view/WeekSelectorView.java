/*
 * Toggles a text label between selected and cleared on each tap. The state lives in its own field
 * rather than in View's selected flag, and the label starts cleared.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A day of the week that a tap selects or clears: blue on white when selected, grey otherwise.
 */
public class WeekSelectorView extends TextView implements View.OnClickListener {
    private boolean selectedDay;

    public WeekSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setIsSelected(false);
    }

    /**
     * Sets the state and its colours together. Calling it directly does not go through onClick.
     */
    public void setIsSelected(boolean selected) {
        selectedDay = selected;
        setTextColor(selected ? Color.WHITE : Color.rgb(0x97, 0x97, 0x97));
        setBackgroundColor(selected ? Color.rgb(0x3D, 0x8B, 0xFF) : Color.TRANSPARENT);
    }

    public boolean getIsSelected() {
        return selectedDay;
    }

    @Override
    public void onClick(View v) {
        setIsSelected(!selectedDay);
    }
}

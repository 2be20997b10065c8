/*
 * Callbacks that ViewFlow makes when it shows a page and on each touch move.
 */
package com.velberia.airpurifier.view.viewflow;

public interface OnPageChangedListener {
    void onPageSelected(int position);

    /** The page is being dragged or settles. */
    void onPageStateChanged();
}

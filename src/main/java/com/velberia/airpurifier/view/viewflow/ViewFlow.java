/*
 * Keeps one child at a time: setSelection replaces the child with the adapter's view for a
 * position, then updates the indicator and tells the listener. Touches go to a gesture detector,
 * and its horizontal flings call setSelection one page over. Every move event also tells the
 * listener. setAdapter opens the first page, and setFlowIndicator may be called before or after
 * it.
 */
package com.velberia.airpurifier.view.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows an adapter's views one page at a time; a sideways fling turns to the next or previous page.
 */
public class ViewFlow extends FrameLayout {
    private Adapter adapter;
    private CircleFlowIndicator indicator;
    private OnPageChangedListener listener;
    /**
     * Index of the page shown. It stays 0 until an adapter with items is set.
     */
    private int page;
    private final GestureDetector gestures;

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture coming to this detector,
                // which the fling depends on.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only flings that are more sideways than vertical turn pages, and a leftward
                // fling (negative velocity) moves forward. At the first or last page, setSelection
                // ignores the step.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    setSelection(page + (velocityX < 0 ? 1 : -1));
                    return true;
                }
                return false;
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        setSelection(0);
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
        if (adapter != null) {
            indicator.setPages(adapter.getCount(), page);
        }
    }

    public void setOnPageChangedListenr(OnPageChangedListener listener) {
        this.listener = listener;
    }

    public int getSelectedItemPosition() {
        return page;
    }

    /** Shows the page at position; positions outside the adapter change nothing. */
    public void setSelection(int position) {
        // An empty adapter, or a position outside it, leaves the current child, page, indicator
        // and listener untouched.
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        page = position;
        removeAllViews();
        // Asks for a fresh view every time, with no view passed in for reuse.
        addView(adapter.getView(position, null, this));
        if (indicator != null) {
            indicator.setPages(adapter.getCount(), page);
        }
        if (listener != null) {
            listener.onPageSelected(page);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null && event.getAction() == MotionEvent.ACTION_MOVE) {
            listener.onPageStateChanged();
        }
        return gestures.onTouchEvent(event);
    }
}

/*
 * EditText that shows a clear icon in the right compound-drawable slot only while focused and
 * non-empty, and empties the field when a touch is released over that icon. Focus and text changes
 * both recompute visibility through setClearIconVisible.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galbemex.mmm.R;

public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
    private Drawable clearIcon;
    private boolean focused;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        // Uses a right drawable given in XML, falling back to btn_cancel.
        this.clearIcon = this.getCompoundDrawables()[2];
        if(this.clearIcon == null) {
            this.clearIcon = this.getResources().getDrawable(R.drawable.btn_cancel);
        }

        // Bounds are needed because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
        // draws with the drawable's own bounds.
        this.clearIcon.setBounds(0, 0, this.clearIcon.getIntrinsicWidth(), this.clearIcon.getIntrinsicHeight());
        this.setClearIconVisible(false);
        this.setOnFocusChangeListener(this);
        this.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 抬起时落在右侧清除图标区域内则清空文本
        if(event.getAction() == MotionEvent.ACTION_UP && this.getCompoundDrawables()[2] != null) {
            // The hit area is the drawable column between the total right padding and the plain
            // right padding: with width 300, total right padding 60 and padding 10, x must lie
            // between 240 and 290.
            boolean onClearIcon = event.getX() > (this.getWidth() - this.getTotalPaddingRight())
                    && event.getX() < (this.getWidth() - this.getPaddingRight());
            if(onClearIcon) {
                // Clearing fires onTextChanged, which hides the icon while focused; the event
                // still goes on to super.
                this.setText("");
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Stored so onTextChanged can show the icon only while focused.
        this.focused = hasFocus;
        if(hasFocus) {
            this.setClearIconVisible(this.getText().length() > 0);
        }
        else {
            this.setClearIconVisible(false);
        }
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? this.clearIcon: null;
        // The other three compound drawables are kept as they are.
        this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], right, this.getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        if(this.focused) {
            this.setClearIconVisible(text.length() > 0);
        }
    }
}

/*
 * Keeps the clear mark in the right slot of the compound drawables. A text watcher adds it or
 * takes it away as the text becomes non-empty or empty, and a finger lifted over that slot empties
 * the field. The left, top and bottom drawables are passed through unchanged.
 */
package com.pellarix.ysbei.wedget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that shows a clear mark at its right end while it holds text; tapping the mark
 * empties it.
 */
public class EditTextWithClear extends EditText {
    private final Drawable mClear;

    public EditTextWithClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClear = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables needs a drawable with bounds already set; the mark's width also
        // sizes the touch area.
        mClear.setBounds(0, 0, mClear.getIntrinsicWidth(), mClear.getIntrinsicHeight());
        // Text from the layout is set in the super constructor before the watcher exists, so the
        // mark must be matched to it here.
        showClear(length() > 0);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showClear(s.length() > 0);
            }
        });
    }

    private void showClear(boolean show) {
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], show ? mClear : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The strip runs from the mark's width inside the right padding. With width 600, padding
        // 16 and mark 48, a lift at x 536 or more clears the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - mClear.getBounds().width()) {
            setText("");
        }
        // The event still reaches EditText, so its own focus and cursor handling go on.
        return super.onTouchEvent(event);
    }
}

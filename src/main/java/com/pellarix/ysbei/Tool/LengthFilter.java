package com.pellarix.ysbei.Tool;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a number take at most the given count of digits after its decimal point.
 */
public class LengthFilter implements InputFilter {
    private final int decimals;

    public LengthFilter(int decimals) {
        this.decimals = decimals;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
        int dot = result.indexOf('.');
        if (dot >= 0 && result.length() - dot - 1 > decimals) {
            return "";
        }
        return null;
    }
}

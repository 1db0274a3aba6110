/*
 * Shows the privacy policy page by inflating its layout, setting the action bar title and enabling
 * the back arrow.
 */
package com.pellarix.ysbei.activity;

import android.os.Bundle;

import com.pellarix.ysbei.R;

/**
 * 隐私政策
 */
public class PrivacyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        actionBarsetTitle("隐私政策");
        actionBarShowLeftArrow(true);
    }
}

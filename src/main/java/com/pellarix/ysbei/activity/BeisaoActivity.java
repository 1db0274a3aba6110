package com.pellarix.ysbei.activity;

import android.os.Bundle;

import com.pellarix.ysbei.R;

/**
 * 被扫: collects by the customer's payment code.
 */
public class BeisaoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beisao);
        actionBarsetTitle("被扫");
        actionBarShowLeftArrow(true);
    }
}

/*
 * Shows the static wealth-centre layout under a titled action bar with a back arrow; it loads no
 * data.
 */
package com.pellarix.ysbei.activity;

import android.os.Bundle;

import com.pellarix.ysbei.R;

public class FutureActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_future);
        //对NavigationBar(标题栏)进行设置-栏目
        actionBarsetTitle("财富中心");
        actionBarShowLeftArrow(true);
    }
}

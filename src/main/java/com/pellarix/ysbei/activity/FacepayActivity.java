/*
 * Shows the activity_facepay layout and nothing else; it holds no state and registers no
 * listeners.
 */
package com.pellarix.ysbei.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pellarix.ysbei.R;

public class FacepayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facepay);
    }
}

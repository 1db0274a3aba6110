/*
 * Shows the agent-upgrade layout and sets its action-bar title; unlike the sibling screens it
 * extends AppCompatActivity directly, so the theme must supply an action bar for
 * getSupportActionBar().
 */
package com.pellarix.ysbei.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pellarix.ysbei.R;

public class MembUpgradActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memb_upgrad);
        //对NavigationBar(标题栏)进行设置
        getSupportActionBar().setTitle("代理商升级");
    }
}

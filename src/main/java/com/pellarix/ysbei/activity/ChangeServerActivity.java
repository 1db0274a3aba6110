/*
 * Lets the user pick a login server from two radio buttons and shows a hint matching the choice.
 * The action bar gets an up arrow that closes the screen. No selection is stored or applied in
 * this class.
 */
package com.pellarix.ysbei.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pellarix.ysbei.R;

public class ChangeServerActivity extends AppCompatActivity{
	private ChangeServerActivity mContext;
	private ActionBar actionbar;
	private RadioButton cbs0,cbdemo;
	private RadioGroup radioGroup;
	private TextView tips;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_server);
        actionbar = getSupportActionBar();
        actionbar.setTitle("选择登录服务器");
        actionbar.setDisplayHomeAsUpEnabled(true);
        mContext=this;
        cbs0 = (RadioButton)findViewById(R.id.cb_server_product);
        cbdemo = (RadioButton)findViewById(R.id.cb_server_demo);
        tips = (TextView)findViewById(R.id.tv_setserver_tips);
        radioGroup = (RadioGroup)findViewById(R.id.radioGroup_servermode);
        // The hint follows whichever button is checked. The demo test runs second, so its text
        // would win if both were checked. If neither is checked, the text stays as it was.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(cbs0.isChecked())
					tips.setText(R.string.server_tips);
				if(cbdemo.isChecked())
					tips.setText("请选择或者输入服务器地址并包含端口号");
			}
		});
	}
	
	/**
	 * Only the up arrow is handled, by finishing; any other item returns false so default handling
	 * applies.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
        	finish();
            return true;
        }
        return false;
	}
}

/*
 * Lets the user choose between the D0 and D1 settlement modes for the current store and submits
 * the choice to the server. The radio buttons are preset from User.settleMode in onCreate and
 * again in onResume, and a check-change listener swaps the tip text to match the checked button.
 * Submitting calls setSettMode, which posts the mode with the store and customer identifiers. Only
 * a "0000" result code updates User.settleMode, after the stored store info and server login are
 * cleared.
 */
package com.pellarix.ysbei.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.globle.Urls;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SettleModeActivity extends BaseActivity {

	private Context mContext;
	private TextView tips;
	private RadioButton cbd0;
	private RadioButton cbt1;
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_settle_mode);
		actionBarsetTitle("结算模式");
		actionBarShowLeftArrow(true);
		mContext = this;
		cbd0 = (RadioButton) findViewById(R.id.cb_sett_d0);
		cbt1 = (RadioButton) findViewById(R.id.cb_sett_t1);
		tips = (TextView) findViewById(R.id.tv_set_tips);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup_setmode);
		// Registered before the initial setChecked calls below, so those calls already set the
		// matching tip; if both buttons end up checked, cbt1's tip is written last and wins.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(cbd0.isChecked()){
						tips.setText(R.string.d0_tips);
				}
				if(cbt1.isChecked()){
						tips.setText(R.string.d1_tips);
				}
			}
		});
		// Any value other than "D0" or "D1", null included, leaves both buttons unchecked.
		String mode = User.settleMode;
		if("D0".equals(mode)){
			cbd0.setChecked(true);
			cbt1.setChecked(false);
		}else if ("D1".equals(mode)) {
			cbd0.setChecked(false);
			cbt1.setChecked(true);
		}else{
			cbd0.setChecked(false);
			cbt1.setChecked(false);
		}
		TextView cancel = (TextView) findViewById(R.id.tv_sett_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView modify = (TextView) findViewById(R.id.tv_sett_submodify);
		modify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cbd0.isChecked()&&cbt1.isChecked()){
					T.showInCenterShort(mContext, "请选择其中一种结算模式");
				}
				// D0 is tested first, so it is sent whenever its button is checked; with neither
				// checked, nothing is sent and the user is asked to choose.
				if(cbd0.isChecked()){
					setSettMode("D0", User.storeId);
				}else if (cbt1.isChecked()) {
					setSettMode("D1", User.storeId);
				}else{
					T.showInCenterShort(mContext, "请选择结算模式");
				}
			}
		});

	}

	/**
	 * 修改结算模式
	 * @param setmode
	 * @param storeId
	 */
	private void setSettMode(final String setmode, final String storeId) {
		HashMap<String, String> entry = new HashMap<String, String>();
		entry.put("storeId", storeId);
		entry.put("custId", User.uCustId);
		entry.put("custMobile", User.uAccount);
		entry.put("settMode", setmode);
		// The mode travels as settMode, with a fixed operType plus the store and customer
		// identifiers.
		entry.put("operType", "2");
		MyHttpClient.post(mContext, Urls.STORE_SETTMODE, entry,
				new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								T.showInCenterShort(mContext, "设置结算方式");
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] object) {
								Logger.json(object);
								BasicResponse br;
								try {
									br = new BasicResponse(object, mContext)
											.getResult();
									if (br == null)
										return;
									if (br.isSuccess()) {
										JSONObject responJsonObject = br
												.getJsonBody()
												.getJSONObject("result");
										if (responJsonObject == null
												|| "".equals(responJsonObject)) {
											T.showInCenterShort(mContext,
													"设置结算模式失败");
											return;
										}
										String resultCode = responJsonObject.get(
												"resultCode").toString();
										String message = responJsonObject.get(
												"message").toString();
										// On "0000" the store info and server login cached by User
										// are removed before settleMode is updated, so later
										// screens see the new mode; other codes show the server's
										// message.
										if ("0000".equals(resultCode)) {
											T.showInCenterShort(mContext, message+"设置成功");
											User.RemoveStoreInfo(
													getApplicationContext());
											User.RemoveServerLogin(getApplicationContext());
											User.settleMode = setmode;
										} else {
											T.showInCenterShort(mContext,
													message);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									T.showInCenterShort(mContext,
											"设置结算模式失败");
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] errorResponse,
									Throwable e) {
								T.showInCenterShort(mContext,
										"网络错误 请检查网络连接是否正常");
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-syncs buttons and tips from User.settleMode on every resume; with no known mode, the
		// dx_tips text is shown.
		String mode = User.settleMode;
		if("D0".equals(mode)){
			cbd0.setChecked(true);
			cbt1.setChecked(false);
			tips.setText(R.string.d0_tips);
			
		}else if ("D1".equals(mode)) {
			cbd0.setChecked(false);
			cbt1.setChecked(true);
			tips.setText(R.string.d1_tips);
		}else{
			cbd0.setChecked(false);
			cbt1.setChecked(false);
			tips.setText(R.string.dx_tips);
		}
	}
}

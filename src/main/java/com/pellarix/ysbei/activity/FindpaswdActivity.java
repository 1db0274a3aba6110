/*
 * Resets a forgotten password in two requests: the first sends an SMS code to the entered mobile,
 * and the second posts that code with the new password. The get-code and confirm buttons both run
 * the same phone and password checks first. So a code can only be requested once both password
 * fields match and have at least six characters. A successful code request disables the button for
 * a 60-second SmsCodeCount countdown held in sms, which onDestroy cancels. A successful reset
 * opens LoginActivity with the mobile and new password and closes this screen.
 */
package com.pellarix.ysbei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.globle.Urls;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pellarix.ysbei.utils.ExpresssoinValidateUtil;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码页面
 *
 */
public class FindpaswdActivity extends BaseActivity {

	private EditText mEtphone,mEtverCode,newPwdEdit,rePwdEdit;
	private Button mBtngetver;
	private SmsCodeCount sms;

	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpaswd);
		mContext=this;
		// An optional "title" extra overrides the default heading.
		String title=getIntent().getStringExtra("title");
		if(title!=null){
			actionBarsetTitle(title);
		}else{
			actionBarsetTitle("密码重置");

		}			
		actionBarShowLeftArrow(true);
		
		mEtphone=(EditText)findViewById(R.id.et_resetpwd_verify_phone);
		
		mBtngetver=(Button)findViewById(R.id.btn_resetpwd_getverify);
		mBtngetver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard, then validates the form and requests a code.
				hideKeyboard();
				getVerifycode();
			}
		});
		mEtverCode=(EditText)findViewById(R.id.et_resetpwd_verifyCode);
		newPwdEdit = (EditText) findViewById(R.id.et_resetpwd_pwd);
		rePwdEdit = (EditText) findViewById(R.id.et_resetpwd_pwd_again);		
		((Button) findViewById(R.id.btn_resetpwd_confirm)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				revisePwd();
			}
		});
	}

	/**
	 * 获取验证码
	 */
	private void getVerifycode() {
		// Checks run in order and stop at the first failure with a toast: empty phone, phone
		// format, empty new password, empty repeat, length under six, mismatch.
		String custMobile = mEtphone.getText().toString().trim();

		if (custMobile == null || custMobile != null && custMobile.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!ExpresssoinValidateUtil.isMobilePhone(custMobile)) {
			Toast.makeText(getApplicationContext(), "手机号码有误", Toast.LENGTH_SHORT).show();
			return;
		}
		String newPwd = newPwdEdit.getText().toString().trim();
		String rePwd = rePwdEdit.getText().toString().trim();
		if (newPwd.length() == 0) { // 新密码
			Toast.makeText(getApplicationContext(), "请输入新密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (rePwd.length() == 0) { // 确认密码
			Toast.makeText(getApplicationContext(), "请重输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (newPwd.length() < 6 || rePwd.length() < 6) {
			Toast.makeText(getApplicationContext(), "密码长度最少为6位", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!newPwd.equals(rePwd)) {
			Toast.makeText(getApplicationContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("custMobile", mEtphone.getText().toString().trim());
		// The same codeType "02" is sent again with the reset in revisePwd.
		map.put("codeType", "02");// 密码重置
		map.put("appId", "01");
		MyHttpClient.post(this, Urls.GET_VERIFY, map, new AsyncHttpResponseHandler() {
			// The button is disabled from the moment the request starts; only a failure or the
			// countdown's end enables it again.
			public void onStart() {
				super.onStart();
				mBtngetver.setText("发送中");
				mBtngetver.setEnabled(false);
			}
			public void onSuccess(int statusCode, Header[] headers, byte[] b) {
				String data = new String(b);
				Logger.json(data);

				try {
					// The reply is read directly from REP_BODY rather than through BasicResponse,
					// and RSPCOD "000000" counts as sent.
					JSONObject jsonObject = new JSONObject(data);
					JSONObject body = jsonObject.getJSONObject("REP_BODY");
					String rspCode = body.getString("RSPCOD");
					if (rspCode.equals("000000")) {
						mBtngetver.setText("已发送");
						// Runs 60 000 ms in 1 000 ms ticks, and the button stays disabled until
						// onFinish.
						sms = new SmsCodeCount(60 * 1000, 1000);// 启动定时器
						sms.start();
						Toast.makeText(getApplicationContext(), body.getString("RSPMSG"), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), body.optString("RSPMSG"), Toast.LENGTH_SHORT).show();
						mBtngetver.setText("发送失败");
						mBtngetver.setEnabled(true);
					}

				} catch (JSONException e) {
					// Malformed JSON is handled like a failed send, so the user can retry at once.
					mBtngetver.setText("发送失败");
					mBtngetver.setEnabled(true);
					e.printStackTrace();
				}
			}

			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				mBtngetver.setText("发送失败");
				mBtngetver.setEnabled(true);
			}
		});
	}
	/**
	 * 重置密码
	 */
	private void revisePwd(){
		// Repeats the checks from getVerifycode, then requires a code of at least six characters
		// before posting.
		String custMobile = mEtphone.getText().toString().trim();

		if (custMobile == null || custMobile != null && custMobile.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!ExpresssoinValidateUtil.isMobilePhone(custMobile)) {
			Toast.makeText(getApplicationContext(), "手机号码有误", Toast.LENGTH_SHORT).show();
			return;
		}
		final String newPwd = newPwdEdit.getText().toString().trim();
		String rePwd = rePwdEdit.getText().toString().trim();
		if (newPwd.length() == 0) { // 新密码
			Toast.makeText(getApplicationContext(), "请输入新密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (rePwd.length() == 0) { // 确认密码
			Toast.makeText(getApplicationContext(), "请重输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (newPwd.length() < 6 || rePwd.length() < 6) {
			Toast.makeText(getApplicationContext(), "密码长度最少为6位", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!newPwd.equals(rePwd)) {
			Toast.makeText(getApplicationContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		String verifyCode = mEtverCode.getText().toString().trim();
		// A code shorter than six characters gets the same prompt as an empty one.
		if (verifyCode == null || verifyCode != null && verifyCode.length() < 6) {
			Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		// 重置密码
		HashMap<String, String> map = new HashMap<String, String>();
		// pwdType "1" and codeType "02" are fixed for this reset request.
		map.put("pwdType", "1");
		map.put("codeType", "02");
		map.put("msgCode", verifyCode);
		// 新密码
		map.put("newPwd", newPwd);
		final String mobile = mEtphone.getText().toString().trim();
		map.put("custMobile",mobile);
		MyHttpClient.post(this, Urls.RESET_PWD,map,
				new AsyncHttpResponseHandler() {
					public void onStart() {
						super.onStart();
					};
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// An empty body is ignored with no message.
						if (arg2 != null) {
							String data = new String(arg2);
							Logger.json(data);
							try {

								BasicResponse mInfor = new BasicResponse(
										arg2, FindpaswdActivity.this);
								BasicResponse mResult = mInfor.getResult();

								if (mResult.isSuccess()) {
									Toast.makeText(getApplicationContext(), "修改密码成功", Toast.LENGTH_SHORT).show();
									// LoginActivity receives the mobile, the new password and a
									// "get" extra of "01"; this screen then finishes.
									Intent i = new Intent(mContext,LoginActivity.class);
									i.putExtra("user", mobile);
									i.putExtra("userPwd",newPwd);
									i.putExtra("get","01");
									startActivity(i);
									finish();
								} else {
									Toast.makeText(getApplicationContext(), mResult.getMsg(), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
										  Throwable arg3) {
						// Every transport failure shows the same network error message.
						Toast.makeText(getApplicationContext(), "网络错误 请检查网络连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
	}
	@Override
	protected void onDestroy() {
		// the resend countdown ends with the screen
		if (sms != null) sms.cancel();
		super.onDestroy();
	}
	/**
	 * Drives the get-code button text until a new code may be requested.
	 */
	class SmsCodeCount extends CountDownTimer {
		public SmsCodeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the get-again label and enables the button for another request.
			mBtngetver.setText(getString(R.string.get_again));
			mBtngetver.setEnabled(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows the whole seconds left, e.g. 59500 ms as 59秒, and keeps the button disabled.
			mBtngetver.setText(millisUntilFinished / 1000 + "秒");
			mBtngetver.setEnabled(false);
		}
	}
}

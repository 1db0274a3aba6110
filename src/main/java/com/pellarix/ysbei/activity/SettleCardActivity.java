/*
 * Lists the customer's settlement bank cards fetched from the server, and lets the user add a
 * card, delete one, or pick one as the default. getSettCardlist posts the customer identity,
 * caches the returned bankCardList array in templistArray and turns each row into a BankCardItem
 * shown through SettleCardListAdapter. refreshListview rebuilds the same rows from that cache when
 * the edit or refresh menu item changes edit mode, without another request. The adapter's delete
 * and select callbacks call deleteCard and setSettDefaultCard, and a "0000" result code from
 * either triggers a reload. The list also reloads on every resume while the user is logged in.
 */
package com.pellarix.ysbei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.adapter.SettleCardListAdapter;
import com.pellarix.ysbei.beans.BankCardItem;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.globle.Urls;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself both as the adapter's row listener and as the expand listener of every menu
 * item.
 */
public class SettleCardActivity extends BaseActivity implements
		SettleCardListAdapter.onItemClickListener, MenuItem.OnActionExpandListener {

	/**
	 * Rows currently shown; the adapter is built over this same list, and both the network load
	 * and refreshListview clear and refill it in place.
	 */
	private ArrayList<BankCardItem> cardlist;
	private SettleCardListAdapter adapter;
	private ListView listView;
	/**
	 * Edit mode last chosen from the menu; refreshListview passes it to every rebuilt row through
	 * setEdit.
	 */
	private boolean edit_flg = false;
	private Context mContext;
	private ImageView mRefresh_right;
	private LinearLayout mLlnodata;
	/**
	 * Last bankCardList array received from the server, kept so refreshListview can rebuild rows
	 * in another mode; null until the first successful load.
	 */
	private JSONArray templistArray;
	private String defaultCardno;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cardlist_menu, menu);
		// Each inflated item gets this activity as its expand listener, and the callbacks at the
		// end of the class return false.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem menuItem = menu.getItem(i);
			menuItem.setOnActionExpandListener(this);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		// Both menu items rebuild from the cached array, so they change only the rows' edit flag
		// and never contact the server.
		if (item.getItemId() == R.id.menu_item_editcard) {
			edit_flg = true;
			refreshListview(edit_flg);
			return true;
		}
		if (item.getItemId() == R.id.menu_item_refreshcard) {
			edit_flg = false;
			refreshListview(edit_flg);
			return true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settle_card);
		mContext = this;
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle("结算卡管理");
		bar.show();
		//刷新列表
		TextView tv_sett_refreshlist = (TextView) findViewById(R.id.tv_sett_refreshlist);
		tv_sett_refreshlist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getSettCardlist();
			}
		});
		//添加银行卡
		TextView btn_sett_addcard = (TextView) findViewById(R.id.btn_sett_addcard);
		btn_sett_addcard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkUserStatus gates the add screen; the extras give BankCardBundActivity its
				// operation type and title.
				if(checkUserStatus()){
					Intent in = new Intent(SettleCardActivity.this,
							BankCardBundActivity.class);
					in.putExtra("orpertype", "01");
					in.putExtra("tittle", "添加结算银行卡");
					startActivity(in);
				}
			}
		});
		
		mLlnodata = (LinearLayout) findViewById(R.id.ll_sett_nodata);
		// The empty-state panel is shown and the list hidden until a load returns at least one
		// card; tapping the panel retries the load.
		mLlnodata.setVisibility(View.VISIBLE);
		mLlnodata.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getSettCardlist();
			}
		});
		
		// listView数据源配置
		cardlist = new ArrayList<BankCardItem>();
		adapter = new SettleCardListAdapter(mContext,cardlist,false);
		// The cast works because mContext is this activity, which implements the adapter's
		// onItemClickListener.
		adapter.setOnItemClickListener((SettleCardListAdapter.onItemClickListener) mContext);
		listView = (ListView) findViewById(R.id.lv_sett_cardlist);
		listView.setVisibility(View.GONE);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume means a card added in BankCardBundActivity appears when the
		// user comes back.
		if(checkUserLogin())
			getSettCardlist();
	}
	
	/**
	 * Rebuilds every row from templistArray with the given edit flag; if nothing is cached, the
	 * current rows and visibility stay as they are.
	 */
	private void refreshListview(boolean edit) {
		JSONArray tempListarray = templistArray;
		// the card list may not have been loaded yet
		if(tempListarray != null && tempListarray.length()>0){
			cardlist.clear();
			for (int i = 0; i < tempListarray.length(); i++) {
				BankCardItem item = new BankCardItem();
				try {
					item.setBankName(tempListarray.getJSONObject(i).getString(
							"issnam"));
					item.setSubBranch(tempListarray.getJSONObject(i)
							.getString("subBranch"));
					item.setCardNo(tempListarray.getJSONObject(i).getString(
							"cardNo"));
					item.setSettleDefault(tempListarray.getJSONObject(i)
							.getString("settleDefault"));
					item.setMobileNo(tempListarray.getJSONObject(i).getString(
							"mobileNo"));
					item.setCity(tempListarray.getJSONObject(i).getString(
							"cityName"));
					item.setProvince(tempListarray.getJSONObject(i).getString(
							"provinceName"));
					item.setCardType(tempListarray.getJSONObject(i).getString(
							"cardType"));
				item.setEdit(edit);
					cardlist.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			// For example, a cached array of three rows where one lacks cardNo yields two rows and
			// shows the list; if every row fails, the empty panel comes back.
			if (cardlist.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				mLlnodata.setVisibility(View.GONE);
				if(adapter==null){
					adapter = new SettleCardListAdapter(mContext,cardlist,true);
					listView.setAdapter(adapter);
				}else{
					adapter.refresh(cardlist);
					adapter.notifyDataSetChanged();
				}
			} else {
				listView.setVisibility(View.GONE);
				mLlnodata.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 获取结算卡数据源
	 */
	private void getSettCardlist() {
		// Customer identity comes from the global User fields, which must already be filled by
		// login.
		String custId = User.uCustId;
		String custMobile = User.uAccount;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("custId", custId);
		params.put("custMobile", custMobile);
		MyHttpClient.post(mContext, Urls.GET_BANKCARD_LIST, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] object) {
						Logger.json(object);
						BasicResponse br = null;
						try {
							br = new BasicResponse(object, mContext)
									.getResult();
						}  catch (JSONException e) {
							e.printStackTrace();
						}
						// An unparseable body leaves br null, and the method returns without
						// touching the list or showing a message.
						if (br == null)
							return;
						if (br.isSuccess()) {
							// The cache is reset to an empty array before the body is read, so if
							// bankCardList is missing, the later menu actions find nothing to
							// rebuild.
							JSONArray tempListarray = new JSONArray();
							templistArray = tempListarray;
							JSONObject tempJsonObject;
							try {
								tempJsonObject = br.getJsonBody();
								tempListarray = tempJsonObject
										.getJSONArray("bankCardList");
								templistArray = tempListarray;
								if (cardlist.size() > 0) {
									cardlist.clear();
								}
								// A row missing any key throws, and the outer catch ends parsing
								// for all remaining rows, tells the adapter and shows an error.
								for (int i = 0; i < tempListarray.length(); i++) {
									BankCardItem item = new BankCardItem();
									item.setBankName(tempListarray
											.getJSONObject(i).getString(
													"issnam"));
									item.setSubBranch(tempListarray
											.getJSONObject(i).getString(
													"subBranch"));
									item.setCardNo(tempListarray
											.getJSONObject(i).getString(
													"cardNo"));
									item.setSettleDefault(tempListarray
											.getJSONObject(i).getString(
													"settleDefault"));
									item.setMobileNo(tempListarray
											.getJSONObject(i).getString(
													"mobileNo"));
									item.setCity(tempListarray.getJSONObject(i)
											.getString("cityName"));
									item.setProvince(tempListarray
											.getJSONObject(i).getString(
													"provinceName"));
									item.setCardType(tempListarray
											.getJSONObject(i).getString(
													"cardType"));
									// Freshly loaded rows always start out of edit mode, whatever
									// edit_flg holds.
									item.setEdit(false);
									cardlist.add(item);
								}

								if (cardlist.size() > 0) {
									listView.setVisibility(View.VISIBLE);
									mLlnodata.setVisibility(View.GONE);
									if(adapter==null){
										adapter = new SettleCardListAdapter(mContext,cardlist,true);
										listView.setAdapter(adapter);
									}else{
										adapter.refresh(cardlist);
										adapter.notifyDataSetChanged();
									}
								} else {
									listView.setVisibility(View.GONE);
									mLlnodata.setVisibility(View.VISIBLE);
								}
							} catch (Exception e) {
								adapter.notifyDataSetChanged();
								T.showCustomeFail(mContext, "读取结算卡信息错误");
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						// A network failure keeps whatever rows are already shown.
						T.showCustomeFail(mContext, "网络错误 请检查网络连接是否正常");
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	/**
	 * 设置默认结算卡
	 */
	private void setSettDefaultCard(final String cardno) {
		String custId = User.uCustId;
		String custMobile = User.uAccount;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("custId", custId);
		params.put("custMobile", custMobile);
		params.put("cardNo", cardno);
		// Besides the card number and customer identity, the request always carries settleDefault
		// "00".
		params.put("settleDefault", "00");
		MyHttpClient.post(mContext, Urls.SET_DEFAULTCARD, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] object) {
						Logger.json(object);
						BasicResponse br = null;
						try {
							br = new BasicResponse(object, mContext)
									.getResult();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (br == null)
							return;
						if (br.isSuccess()) {
							JSONObject responJsonObject = new JSONObject();
							String resultCode = null;
							// If the body has no result object, the empty object created above
							// remains, getString then throws, resultCode stays null and nothing
							// further happens.
							try {
								responJsonObject = br.getJsonBody()
										.getJSONObject("result");
							} catch (Exception e) {
							}
							if (responJsonObject != null) {
								try {
									resultCode = responJsonObject
											.getString("resultCode");
									responJsonObject.getString("message");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Only on result code "0000" is the chosen card stored as
								// User.settcardNo and the list reloaded so its default marker
								// updates.
								if ("0000".equals(resultCode)) {
									User.settcardNo = cardno;
									getSettCardlist();
								}
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						T.showCustomeFail(mContext, "网络错误 请检查网络连接是否正常");
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	/**
	 * 银行卡 删除
	 * 
	 */
	private void deleteCard(final String cardNo) {
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("cardNo", cardNo);
		// The delete request carries fixed operType and cardType values alongside the card number
		// and customer identity.
		item.put("operType", "4");
		item.put("cardType", "01");
		item.put("custId", User.uCustId);
		item.put("custMobile", User.uAccount);
		MyHttpClient.post(mContext, Urls.DELETE_BANKCARD, item,
				new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								T.showInCenterShort(mContext,
										"删除银行卡");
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
										JSONObject responJsonObject = br.getJsonBody()
												.getJSONObject("result");
										if (responJsonObject == null
												|| "".equals(responJsonObject)) {
											T.showCustomeFail(mContext,
													"删除失败");
											return;
										}
										String resultCode = responJsonObject
												.get("resultCode").toString();
										String message = responJsonObject.get(
												"message").toString();
										// On "0000" the stored server login is removed, the
										// remembered settlement card is cleared and the list is
										// reloaded; any other code shows the server's message.
										if ("0000".equals(resultCode)) {
											User.RemoveServerLogin(getApplicationContext());
											User.settcardNo = "";
											getSettCardlist();

										} else {
											T.showCustomeFail(mContext,
													message);
										}
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] errorResponse,
									Throwable e) {
								T.showCustomeFail(mContext,
										"网络错误 请检查网络连接是否正常");
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						});
	}

	@Override
	public void onDeleteClick(String cardNo) {
		deleteCard(cardNo);
	}

	@Override
	public void onSelectClick(String settcardNo, String bankName) {
		setSettDefaultCard(settcardNo);
		User.settcardNo = settcardNo;
		Intent in = new Intent();
		in.putExtra("cardNo", settcardNo);
		in.putExtra("bankName", bankName);
		setResult(RESULT_OK, in);
		finish();
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		return false;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		return false;
	}
}

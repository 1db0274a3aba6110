/*
 * Drives a three-step merchant sign-up form: identity photos and details, then the settlement bank
 * card, then the store's details, with `step` choosing which of three layouts is visible. Each
 * photo slot opens a bottom chooser that launches either IDCardCamera or the system gallery, and
 * onActivityResult uses the request code, 1 to 8, to load the returned image into the matching
 * view. Bank names, branches and province/city lists are posted through MyHttpClient and shown in
 * dialogs that call back into getBankInfo and getProvinceIdAndCityId, where selectBank and
 * addrType say which form field the pick belongs to. Each field that passes a check, and each
 * photo path, is written through saveopenCache, and readStoreCache reads them back in onCreate so
 * a later launch can refill the form. On step three, once all three checks pass, submitApply posts
 * the collected fields and, on success, clears the user cache and finishes.
 */
package com.pellarix.ysbei.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.adapter.BankAdapter;
import com.pellarix.ysbei.adapter.ProvinceAdapter;
import com.pellarix.ysbei.beans.BankItem;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.camera.IDCardCamera;
import com.pellarix.ysbei.globle.Urls;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pellarix.ysbei.utils.BitmapUtil;
import com.pellarix.ysbei.wedget.BankListDialog;
import com.pellarix.ysbei.wedget.BankListDialog.IGetBank;
import com.pellarix.ysbei.wedget.ProvCityListDialog;
import com.pellarix.ysbei.wedget.ProvCityListDialog.IGetProvinceIdAndCityId;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建商户
 */
public class StoreOpenActivity extends BaseActivity implements
		OnClickListener, IGetBank, IGetProvinceIdAndCityId {
	private Context mContext;
	/**
	 * mBankName is the bank-name text that the bank dialog fills. onCreate declares local
	 * LinearLayouts with some of these same names, but those locals do not replace these fields.
	 */
	private EditText mUserName, mUserIdno, mStarttime, mEndtime, mBankName,
			mBankCardNo, mBankMobile;
	private TextView mBankbranch,mBankProv,mBankCity;
	/**
	 * Trimmed identity values, captured by checkAuthInput (or restored from cache) and later sent
	 * as-is by submitApply.
	 */
	private String userName, userIdno, starttime, endtime;
	/**
	 * bankcityId and bankProvId start as "" and must be six characters long before getBankbranch
	 * will query. branchCnaps is set only by a branch pick or by the cache, and checkBankCard
	 * requires it.
	 */
	private String mobileNo, bankCardNo, bankNameStr,bankCityNameStr,bankprovNameStr,bankcityId,bankProvId,branchCnaps,branchName;
	/**
	 * One list is shared by the bank-name request and the branch request. Each response clears and
	 * refills it, so the dialog always shows the items of the latest request only.
	 */
	private ArrayList<BankItem> banklist;
	private BankAdapter bankadapter;
	/**
	 * Province maps built by getProvcity, each carrying its own city list. The list object is
	 * replaced on every request.
	 */
	private ArrayList<HashMap<String, Object>> firstArrayList;
	private ProvinceAdapter provCityadapter;
	private Button mStepback, mStepnext;
	private ImageView mIVidfront, mIVidrear, mIVhold, mIVbankcard,
			mIVbankRear, mIVhead, mIVcashin, mIVScence;
	private LinearLayout mStepone, mSteptwo, mStepthree, midbox, mcardllicbox,
			mLLic, mStoreaddr, mSettlecard;
	private TextView mStoreType, mLocate, mCatalog, mOpen, mStoreCity,
			mStoreProv, mStoreDistric;
	private EditText mStoreDetailaddr, mStoreName;
	private String storeDetailaddr, storeProvName, storerProvId,
			storeCityId,  storeDistrictName, storeDistrictId;
	private String storeName;

	/**
	 * Bitmaps copied back from the eight photo views after each load. They follow request-code
	 * order: 1 is the ID front and 8 is the business scene.
	 */
	private Bitmap b1, b2, b3, b4, b5, b6, b7, b8;
	private BankListDialog bankListDialog;
	private ProvCityListDialog provCityDialog;
	/**
	 * selectBank ("0" for bank, "1" for branch) routes getBankInfo, and addrType routes
	 * getProvinceIdAndCityId. take_type is "0" after choosing the camera and "1" after choosing
	 * the gallery. slectClass is sent as storeClass.
	 */
	private String selectBank, slectClass, addrType = "2", take_type;
	/**
	 * Visible page, from 1 to 3. Only gotoNextstep and gotoBackstep change it, and each keeps the
	 * three layouts' visibility in line with it.
	 */
	private int step = 1;
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	/**
	 * checkStroe rejects a catalogNo of "00", so this default forces a selection. A storeType of
	 * "00" is rejected the same way.
	 */
	private String catalogNo = "00", storeType, storeCityName, storeTypeName,catalogName;
	/**
	 * Set once a photo has been shown in its view or restored from cache. The check methods refuse
	 * to advance while the matching flag is false. Like all unset boolean fields, each starts
	 * false.
	 */
	private boolean select_front, select_rear, select_hold, select_bankcard,
			select_bankrear = false;
	private String select_iv;
	/**
	 * addrType is compared against these two values in the province/city callback. The values only
	 * matter in that they differ.
	 */
	private String STORE_ADDR = "3", BANK_ADDR = "2";
	private String USER_ADDR = "3";
	private boolean select_head = false;
	private boolean select_cachin = false;
	private boolean select_scence = false;
	/**
	 * Kept apart from the photo request codes 1 to 8, so onActivityResult can tell a map result
	 * from a photo result.
	 */
	private int REQUEST_MAPCODE = 200;
	/**
	 * Becomes true only when the map screen returns a result, and checkStroe blocks submission
	 * until then.
	 */
	private boolean select_tradfield = false;
	private AlertDialog.Builder builder;
	/**
	 * Strings taken from the map result and sent unchanged by submitApply. They stay null if the
	 * map screen never returned.
	 */
	private String latitude, longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_open);
		mContext = this;
		// Sets the bar title and shows the back arrow. Both are methods inherited from
		// BaseActivity.
		actionBarsetTitle("商户入驻");
		actionBarShowLeftArrow(true);
		// Fixed store class, sent as storeClass in the submit request.
		slectClass = "01";
		// Empty ids fail getBankbranch's six-character test, so a branch cannot be fetched before
		// a bank city is picked.
		bankcityId="";
		bankProvId="";
		mStepback = (Button) findViewById(R.id.btn_store_open_back);
		mStepnext = (Button) findViewById(R.id.btn_store_open_next);
		mStepback.setOnClickListener(this);
		mStepnext.setOnClickListener(this);

		mStepone = (LinearLayout) findViewById(R.id.ll_open_step_one);
		// Only page one starts visible, matching the initial step of 1.
		mStepone.setVisibility(View.VISIBLE);
		mSteptwo = (LinearLayout) findViewById(R.id.ll_open_step_two);
		mStepthree = (LinearLayout) findViewById(R.id.ll_store_open_step_three);
		mSteptwo.setVisibility(View.GONE);
		mStepthree.setVisibility(View.GONE);
		// group one
		midbox = (LinearLayout) findViewById(R.id.ll_idcard_box);
		mUserName = (EditText) findViewById(R.id.et_open_ucert_name);
		mUserIdno = (EditText) findViewById(R.id.et_open_ucert_idno);
		mBankName = (EditText) findViewById(R.id.et_open_bankname);
		mBankCardNo = (EditText) findViewById(R.id.et_open_cardno);
		mBankProv=(TextView) findViewById(R.id.tv_open_bankprovin);
		mBankCity=(TextView) findViewById(R.id.tv_open_bankcity);
		mBankbranch=(TextView) findViewById(R.id.tv_open_subbranch);
		mBankMobile = (EditText) findViewById(R.id.et_open_bankmobile);
		mIVidfront = (ImageView) findViewById(R.id.iv_open_upload_idfront);
		mIVidfront.setDrawingCacheEnabled(true);
		mIVidrear = (ImageView) findViewById(R.id.iv_open_upload_idrear);
		mIVhold = (ImageView) findViewById(R.id.iv_open_upload_idhold);
		mIVbankcard = (ImageView) findViewById(R.id.iv_open_upload_bankcard);
		mIVbankRear = (ImageView) findViewById(R.id.iv_open_upload_bankrear);
		mIVhead = (ImageView) findViewById(R.id.iv_store_upload_mentou);
		mIVcashin = (ImageView) findViewById(R.id.iv_store_upload_cashin);
		mIVScence = (ImageView) findViewById(R.id.iv_store_upload_neijing);
		mStarttime = (EditText) findViewById(R.id.et_open_start_time);
		mEndtime = (EditText) findViewById(R.id.et_store_endtime);

		// group two
		mStoreName = (EditText) findViewById(R.id.et_open_store_simplename);
		mStoreType = (TextView) findViewById(R.id.txt_open_store_type);
		mCatalog = (TextView) findViewById(R.id.text_open_store_catalog);
		mStoreaddr = (LinearLayout) findViewById(R.id.ll_open_store_address);
		mLocate = (TextView) findViewById(R.id.tv_open_mylocate);
		mLocate.setOnClickListener(this);
		mStoreDetailaddr = (EditText) findViewById(R.id.et_open_store_addrdetail);
		// Empty store ids make checkStroe stop at "请选择经营区域" until the address picker or the cache
		// supplies a city id.
		storeDetailaddr = "";
		mStoreProv = (TextView) findViewById(R.id.txt_open_province);
		mStoreCity = (TextView) findViewById(R.id.txt_open_city);
		mStoreDistric = (TextView) findViewById(R.id.txt_open_district);
		storerProvId = "";
		storeCityId = "";
		storeDistrictId = "";

		mStoreType.setOnClickListener(this);
		mCatalog.setOnClickListener(this);
		mStoreaddr.setOnClickListener(this);
		// Reset to the unselected value. readStoreCache, run at the end of onCreate, may overwrite
		// it along with storeType.
		catalogNo = "00";
		// 默认门店场所
		storeType = "01";
		mStoreType.setText("门店场所");
		// Each photo view records its code in select_iv and opens the chooser with a number from 1
		// to 8. The gallery path starts the picker with that number as the request code, and the
		// camera path hands the same number to IDCardCamera.openCamera.
		mIVidfront.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select_iv = "01";
				showBottomDialog(1);
			}
		});
		mIVidrear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select_iv = "02";
				showBottomDialog(2);
			}
		});
		mIVhold.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select_iv = "03";
				showBottomDialog(3);
			}
		});
		mIVbankcard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select_iv = "04";
				showBottomDialog(4);
			}
		});
		mIVbankRear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select_iv = "05";
				showBottomDialog(5);
			}
		});
		mIVhead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select_iv = "06";
				showBottomDialog(6);
			}
		});
		mIVcashin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select_iv = "07";
				showBottomDialog(7);
			}
		});
		mIVScence.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select_iv = "08";
				showBottomDialog(8);
			}
		});
		// This local LinearLayout is the clickable row; the mBankName field is still the EditText.
		// Picking a new bank clears the branch choice, because a branch belongs to one bank.
		// checkBankCard then fails until a branch is picked again.
		LinearLayout mBankName=(LinearLayout) findViewById(R.id.ll_open_bankname);
		mBankName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectBank="0";//银行录入
				branchName="";
				branchCnaps="";
				mBankbranch.setText("请选择支行");
				getBankNamelist();
				
			}
		});
		LinearLayout mBankCity=(LinearLayout) findViewById(R.id.ll_open_bankprocity);
		mBankCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// addrType is set before the request is sent, so the later dialog pick is written
				// into the bank province and city rather than the store address.
				addrType=BANK_ADDR;
				getProvcity(addrType);
			}
		});
		LinearLayout mBankbranch=(LinearLayout) findViewById(R.id.ll_open_branch);
		mBankbranch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the next getBankInfo callback as a branch pick, so it fills branchName and
				// branchCnaps.
				selectBank="1";
				getBankbranch();
				
			}
		});
		// Each adapter and dialog is created once and reused on every request. The dialogs get
		// this activity as their listener through a cast, which works because the class implements
		// IGetBank and IGetProvinceIdAndCityId.
		banklist = new ArrayList<BankItem>();
		bankadapter = new BankAdapter(mContext, banklist);
		bankListDialog = new BankListDialog((IGetBank) mContext);

		firstArrayList = new ArrayList<HashMap<String, Object>>();
		provCityadapter = new ProvinceAdapter(mContext, firstArrayList);
		// readStoreCache runs right after this, as the last step of onCreate. Cached values
		// therefore win over the defaults set above, such as storeType "01" and the store type
		// label.
		provCityDialog = new ProvCityListDialog((IGetProvinceIdAndCityId) mContext);
		//读取缓存
		readStoreCache();
	}
	//支行列表
	private void getBankbranch() {
		// Queries the branches of the chosen bank in the chosen bank city. It stops early, with a
		// message, when the bank name is empty or either region id is not exactly six characters;
		// for example, the initial "" ids stop it.
		bankNameStr=mBankName.getText().toString().trim();
		if (null==bankNameStr||bankNameStr.equals("")) {
			T.showInCenterLong(mContext, "请选择开户银行");
			return ;
		}
		if (bankcityId.length()!=6||bankProvId.length()!=6) {
			T.showInCenterLong(mContext, "请选择开户行所属地市");
			return ;
		}
		
		T.showInCenterShort(mContext,"获取银行支行列表..");
		// The server receives the city id, the province id and the bank name. Each returned
		// entry's subBranch and cnapsCode become a BankItem's name and CNAPS code.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("bankCityId", bankcityId);
		params.put("bankProId", bankProvId);
		params.put("bankName", bankNameStr);
		MyHttpClient.post(mContext, Urls.BRANCHLIST, params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Logger.json(responseBody);
				BasicResponse mBasicResponse;
		       try {
			    mBasicResponse = new BasicResponse(
			    responseBody, mContext).getResult();
									// A null result from BasicResponse.getResult ends the callback
									// with no message and leaves banklist as it was.
									if (mBasicResponse == null) {
										return;
									}
									if (mBasicResponse.isSuccess()) {
										JSONObject body = mBasicResponse.getJsonBody();
										JSONArray bankList=body.getJSONArray("bankCardList");
										// The old entries are cleared before the loop, so a
										// response that then throws JSONException partway through
										// leaves only the entries parsed so far.
										if (banklist.size() > 0) {
											banklist.clear();
										}
										for (int i = 0; i < bankList.length(); i++) {
											BankItem bankItem = new BankItem();
											bankItem.setBankName(bankList
													.getJSONObject(i).getString(
															"subBranch"));
											bankItem.setBankCnaps(bankList
													.getJSONObject(i).getString(
															"cnapsCode"));
											banklist.add(bankItem);
										}
										// The search box is turned on only for branches; the
										// bank-name list is shown without it. The dialog is shown
										// under the tag "selectbranch" in both adapter cases.
										if (banklist.size() > 0) {
											//搜索框显示
											bankListDialog.showSearchBox();
											
											if (bankadapter == null) {
												bankadapter = new BankAdapter(
														mContext, banklist);
												bankListDialog.setContent(
														"选择银行支行",
														banklist,true);
												bankListDialog.show(
														getFragmentManager(),
														"selectbranch");
											} else {
												bankadapter
														.setArrayList(banklist);
												bankadapter
														.notifyDataSetChanged();
												bankListDialog.setContent(
														"选择银行支行",
														banklist,true);
												bankListDialog.show(
														getFragmentManager(),
														"selectbranch");
											}
										} else {
											// An empty list, a non-success response and a JSON
											// error all lead to the same "支行信息不存在" message.
											T.showCustomeFail(mContext, "支行信息不存在");
										}
									} else {
										T.showCustomeFail(mContext, "支行信息不存在");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									T.showCustomeFail(mContext, "支行信息不存在");
								}
							}
							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								T.showInCenterShort(mContext, "获取失败");
							}
						});
	}
	//银行省份城市选择
	private void getProvcity(final String addrtype) {
		// The request has no parameters; the same full province list serves both the bank and
		// store pickers. The addrtype argument is only copied into each province map.
		HashMap<String, String> params = new HashMap<String, String>();
		T.showInCenterShort(mContext,"获取地址列表..");
		MyHttpClient.post(mContext, Urls.PROVINCE, params,
				new AsyncHttpResponseHandler() {
					BasicResponse mBasicResponse=null;
					JSONArray  cityArray=null;
					//使用Map，对json反序列化，与原实体对应
					HashMap<String, Object> m = null;
					ArrayList<HashMap<String, Object>> city=null;
					private JSONArray p;
							@Override
					public void onStart() {
						// onStart clears the list. A failed or empty response then reaches
						// onFinish with a null list and shows the read-error message.
						firstArrayList = null;
					}
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								Logger.json(responseBody);
								// 解析返回结果
								
								try {
									mBasicResponse = new BasicResponse(
											responseBody, mContext)
											.getResult();
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (mBasicResponse == null) {
									return;
								}
								if (mBasicResponse.isSuccess()) {
									// A fresh list is built for each successful response. Each
									// province becomes a map with keys cityList, provName, provId
									// and addrType, and each city map holds cityId, cityName and
									// provId.
									firstArrayList = new ArrayList<HashMap<String, Object>>();
									JSONObject body=mBasicResponse.getJsonBody();
									try {
										p=body.getJSONArray("province");
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									//处理对应省份里面嵌套的cityList,循环处理
									for(int j=0;j<p.length();j++){
										m=new HashMap<String,Object>();
										JSONObject temp=null;
										try {
											 temp=p.getJSONObject(j);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										try {
											// A province without a "cityList" array sets cityArray
											// to null, and the city loop is then skipped for that
											// province.
											cityArray=temp.getJSONArray("cityList");
										} catch (JSONException e) {
											e.printStackTrace();
											cityArray=null;
										}
										//处理集合
										if (cityArray!=null) {
											city=new ArrayList<HashMap<String,Object>>();
											HashMap<String, Object> tmpmap;
											for(int i=0;i<cityArray.length();i++){
												tmpmap=new HashMap<String, Object>();
												try {
													tmpmap.put("cityId", cityArray.getJSONObject(i).get("cityId"));
													tmpmap.put("cityName", cityArray.getJSONObject(i).get("cityName"));
													tmpmap.put("provId", cityArray.getJSONObject(i).get("provId"));
													city.add(tmpmap);
												} catch (JSONException e) {
													// A city entry missing one of its three keys is
													// dropped from the list. It may still have had some
													// keys put into its map before the exception.
													e.printStackTrace();
												}
												tmpmap=null;
											}
										}
										//将集合放入省份对象
										m.put("cityList", city);
										//复制省份其他属性
										try {
											m.put("provName", temp.get("provName"));
											m.put("provId", temp.get("provId"));
											// Stores the requester's addrType in every province
											// map, alongside the values copied from the JSON.
											m.put("addrType", addrtype);
											firstArrayList.add(m);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										temp=null;
										m=null;
									}
								} else {
									T.showCustomeFail(mContext,
											mBasicResponse.getMsg());
								}
							}
							@Override
							public void onFinish() {
								// onFinish runs after both onSuccess and onFailure. It opens the
								// dialog only when at least one province was parsed. After a
								// network failure the user sees both the network message and
								// "读取省市信息错误".
								if (firstArrayList != null && firstArrayList.size() > 0) {
									if (provCityadapter == null) {
										provCityadapter = new ProvinceAdapter(
												mContext, firstArrayList);
									} else {
										provCityadapter
												.setArrayList(firstArrayList);
										provCityadapter.notifyDataSetChanged();
									}
									try {
										// 自定义dialog
										provCityDialog.setContent("选择省市",
												firstArrayList);
										provCityDialog
												.show(getFragmentManager(),
														"ProvCity");
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									T.showCustomeFail(mContext, "读取省市信息错误");
								}
							}
							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								T.showCustomeFail(mContext,
										"网络错误 请检查您的网络连接");
							}
						});
	}

	// 获取银行列表
	private void getBankNamelist() {
		// Asks for the supported bank names with bankType "1". Each entry must carry bankName,
		// cvnFlg (read as an int), bankCode, bankCnaps and bankType; a missing or wrongly typed
		// field throws and ends parsing.
		T.showInCenterShort(mContext, "获取支持银行列表..");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("bankType", "1");
		MyHttpClient.post(mContext, Urls.BANKNAME, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Logger.json(responseBody);
						BasicResponse mBasicResponse;
						try {
							mBasicResponse = new BasicResponse(
									responseBody, mContext).getResult();
							if (mBasicResponse == null) {
								return;
							}
							if (mBasicResponse.isSuccess()) {
								JSONObject body = mBasicResponse.getJsonBody();
								JSONArray bankList = body
										.getJSONArray("bankCardList");
								if (banklist.size() > 0) {
									banklist.clear();
								}
								for (int i = 0; i < bankList.length(); i++) {
									BankItem bankItem = new BankItem();
									bankItem.setBankName(bankList
											.getJSONObject(i).getString(
													"bankName"));
									bankItem.setCvnFlg(bankList
											.getJSONObject(i).getInt("cvnFlg"));
									bankItem.setBankCode(bankList
											.getJSONObject(i).getString("bankCode"));
									bankItem.setBankCnaps(bankList
											.getJSONObject(i).getString("bankCnaps"));
									bankItem.setBankType(bankList
											.getJSONObject(i).getString("bankType"));
									banklist.add(bankItem);
								}
								// Re-asserted after parsing, so the pick is written to the bank
								// name even if a branch request ran in between.
								selectBank = "0";
								// An empty list shows no dialog, but the success message below
								// still appears.
								if (banklist.size() > 0) {
									if (bankadapter == null) {
										bankadapter = new BankAdapter(
												mContext, banklist);
										bankListDialog.setContent("选择银行",
												banklist,false);
										bankListDialog.show(
												getFragmentManager(),
												"selectbank");
									} else {
										bankadapter.setArrayList(banklist);
										bankadapter.notifyDataSetChanged();
										bankListDialog.setContent("选择银行",
												banklist,false);
										bankListDialog.show(
												getFragmentManager(),
												"selectbank");
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Shown after any parse that returned normally or hit a JSONException. It
						// is skipped only when getResult gives null and the method returns early.
						T.showInCenterShort(mContext, "获取成功");
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}
	/**
	 * 检测认证信息填写
	 * 
	 * @return
	 */
	private boolean checkAuthInput() {
		// Checks run in a fixed order: three ID photos, name, ID number, start date, end date.
		// Each text value is cached as soon as it passes. For example, a valid name with a
		// 17-character ID number saves userName, then stops at the 18-digit message.
		userName = mUserName.getText().toString().trim();
		userIdno = mUserIdno.getText().toString().trim();
		starttime = mStarttime.getText().toString().trim();
		endtime = mEndtime.getText().toString().trim();
		if (!select_front) {
			T.showInCenterShort(mContext, "请上传身份证头像面照片");
			return false;
		}
		if (!select_rear) {
			T.showInCenterShort(mContext, "请上传身份证国徽面照片");
			return false;
		}
		if (!select_hold) {
			T.showInCenterShort(mContext, "请上传手持身份证照片");
			return false;
		}
		if (userName == null || "".equals(userName)) {
			T.showInCenterShort(mContext, "请输入姓名");
			return false;
		}
		// trim() has already removed spaces at the ends, so this catches spaces inside the name,
		// such as "张 三".
		if (userName.contains(" ")) {
			T.showInCenterShort(mContext, "名字不可以包含空格");
			return false;
		}
		saveopenCache("userName", userName);
		if (userIdno == null || "".equals(userIdno)) {
			T.showInCenterShort(mContext, "请输入身份证号码");
			return false;
		}
		// Checks only the length of 18. Letters or other characters inside the ID number are not
		// tested here.
		if (userIdno.length() != 18) {
			T.showInCenterShort(mContext, "请输入18位身份证号码");
			return false;
		}
		saveopenCache("userIdno", userIdno);
		if (starttime == null || "".equals(starttime)) {
			T.showInCenterShort(mContext, "请输入起始有效期");
			return false;
		}
		saveopenCache("starttime", starttime);
		// Neither date has its format checked; any non-empty text passes.
		if (endtime == null || "".equals(endtime)) {
			T.showInCenterShort(mContext, "请输入结束有效期");
			return false;
		}
		saveopenCache("endtime", endtime);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results, and results with no Intent, skip every branch and go straight to the
		// super call.
		if (resultCode == RESULT_OK && data != null) {
			// Codes 1 to 8 match the TYPE_DIRECTION given to showBottomDialog. Each branch fills
			// one view, sets one select flag and caches the image path under the key b1 to b8.
			if (requestCode == 1) {
				// take_type still holds whatever was chosen in the most recent chooser. "0" means
				// the camera, which returns a file path, and anything else means the gallery,
				// which returns a content Uri.
				if ("0".equals(take_type)) {
					String imagePath = IDCardCamera.getImagePath(data);
					if (!TextUtils.isEmpty(imagePath)) {
						BitmapFactory.Options option = new BitmapFactory.Options();
						// 先只解码图片尺寸
						option.inJustDecodeBounds = true;
						Bitmap bitmap = BitmapFactory.decodeFile(imagePath,
								option);
						// Sample factor = width / 640, with a minimum of 1. For example, a
						// 1920-pixel-wide photo gives 3, which the decoder rounds down to the
						// power of two 2, giving a width of about 960. A 600-pixel photo gives 0,
						// which is raised to 1 so the photo is decoded at full size.
						int imageWidth = option.outWidth;
						// 计算缩放比例
						int be = imageWidth / 640;
						if (be <= 0)
							be = 1;
						option.inSampleSize = be;
						// 重新读入图片，读到内存中
						option.inJustDecodeBounds = false;
						option.inDither = false;
						// A null config lets BitmapFactory pick the pixel format from the source
						// image.
						option.inPreferredConfig = null;
						option.inPurgeable = true;
						option.inInputShareable = true;
						try {
							bitmap = BitmapFactory.decodeFile(imagePath, option);
							mIVidfront.setImageBitmap(bitmap);
							select_front = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The path is cached whenever it is non-empty, even if decoding above
						// threw. readStoreCache will try to load it again on the next launch.
						saveopenCache("b1", imagePath);
					}
				} else {
					// The gallery Uri is decoded by BitmapUtil. The cached value is the MediaStore
					// file path from getImagePath, which is null when the query finds no row.
					Uri uri = data.getData();
					Bitmap bm;
					try {
						bm = BitmapUtil.getBitmapFormUri(this, uri);
						mIVidfront.setImageBitmap(bm);
						select_front = true;
					} catch (IOException e) {
						e.printStackTrace();
					}
					saveopenCache("b1", getImagePath(uri, null));
				}
				// b1 is read back from the view, so it holds whatever bitmap the view now shows,
				// whether new or earlier.
				BitmapDrawable d = (BitmapDrawable) mIVidfront.getDrawable();
				b1 = d.getBitmap();
			} else if (requestCode == 2) {
				if ("0".equals(take_type)) {
					String imagePath = IDCardCamera.getImagePath(data);
					if (!TextUtils.isEmpty(imagePath)) {
						BitmapFactory.Options option = new BitmapFactory.Options();
						// 先只解码图片尺寸
						option.inJustDecodeBounds = true;
						Bitmap bitmap = BitmapFactory.decodeFile(imagePath,
								option);
						int imageWidth = option.outWidth;
						int be = imageWidth / 640;
						if (be <= 0)
							be = 1;
						option.inSampleSize = be;
						// 重新读入图片，读到内存中
						option.inJustDecodeBounds = false;
						option.inDither = false;
						option.inPreferredConfig = null;
						option.inPurgeable = true;
						option.inInputShareable = true;
						try {
							bitmap = BitmapFactory.decodeFile(imagePath, option);
							mIVidrear.setImageBitmap(bitmap);
							select_rear = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
						saveopenCache("b2", imagePath);
					}
				} else {
					Uri uri = data.getData();
					Bitmap bm;
					try {
						bm = BitmapUtil.getBitmapFormUri(this, uri);
						mIVidrear.setImageBitmap(bm);
						select_rear = true;
					} catch (IOException e) {
						e.printStackTrace();
					}
					saveopenCache("b2", getImagePath(uri, null));
				}
				BitmapDrawable d = (BitmapDrawable) mIVidrear.getDrawable();
				b2 = d.getBitmap();
			} else if (requestCode == 3) {
				if ("0".equals(take_type)) {
					String imagePath = IDCardCamera.getImagePath(data);
					if (!TextUtils.isEmpty(imagePath)) {
						BitmapFactory.Options option = new BitmapFactory.Options();
						// 先只解码图片尺寸
						option.inJustDecodeBounds = true;
						Bitmap bitmap = BitmapFactory.decodeFile(imagePath,
								option);
						int imageWidth = option.outWidth;
						int be = imageWidth / 640;
						if (be <= 0)
							be = 1;
						option.inSampleSize = be;
						// 重新读入图片，读到内存中
						option.inJustDecodeBounds = false;
						option.inDither = false;
						option.inPreferredConfig = null;
						option.inPurgeable = true;
						option.inInputShareable = true;
						try {
							bitmap = BitmapFactory.decodeFile(imagePath, option);
							mIVhold.setImageBitmap(bitmap);
							select_hold = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
						saveopenCache("b3", imagePath);
					}
				} else {
					Uri uri = data.getData();
					Bitmap bm;
					try {
						bm = BitmapUtil.getBitmapFormUri(this, uri);
						mIVhold.setImageBitmap(bm);
						select_hold = true;
					} catch (IOException e) {
						e.printStackTrace();
					}
					saveopenCache("b3", getImagePath(uri, null));
				}
				BitmapDrawable d = (BitmapDrawable) mIVhold.getDrawable();
				b3 = d.getBitmap();
			} else if (requestCode == 4) {
				if ("0".equals(take_type)) {
					String imagePath = IDCardCamera.getImagePath(data);
					if (!TextUtils.isEmpty(imagePath)) {
						BitmapFactory.Options option = new BitmapFactory.Options();
						// 先只解码图片尺寸
						option.inJustDecodeBounds = true;
						Bitmap bitmap = BitmapFactory.decodeFile(imagePath,
								option);
						int imageWidth = option.outWidth;
						int be = imageWidth / 640;
						if (be <= 0)
							be = 1;
						option.inSampleSize = be;
						// 重新读入图片，读到内存中
						option.inJustDecodeBounds = false;
						option.inDither = false;
						option.inPreferredConfig = null;
						option.inPurgeable = true;
						option.inInputShareable = true;
						try {
							bitmap = BitmapFactory.decodeFile(imagePath, option);
							mIVbankcard.setImageBitmap(bitmap);
							select_bankcard = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
						saveopenCache("b4", imagePath);
					}
				} else {
					Uri uri = data.getData();
					Bitmap bm;
					try {
						bm = BitmapUtil.getBitmapFormUri(this, uri);
						mIVbankcard.setImageBitmap(bm);
						select_bankcard = true;
					} catch (IOException e) {
						e.printStackTrace();
					}
					saveopenCache("b4", getImagePath(uri, null));

				}
				BitmapDrawable d = (BitmapDrawable) mIVbankcard.getDrawable();
				b4 = d.getBitmap();
			} else if (requestCode == 5) {
				if ("0".equals(take_type)) {
					String imagePath = IDCardCamera.getImagePath(data);
					if (!TextUtils.isEmpty(imagePath)) {
						BitmapFactory.Options option = new BitmapFactory.Options();
						// 先只解码图片尺寸
						option.inJustDecodeBounds = true;
						Bitmap bitmap = BitmapFactory.decodeFile(imagePath,
								option);
						int imageWidth = option.outWidth;
						int be = imageWidth / 640;
						if (be <= 0)
							be = 1;
						option.inSampleSize = be;
						// 重新读入图片，读到内存中
						option.inJustDecodeBounds = false;
						option.inDither = false;
						option.inPreferredConfig = null;
						option.inPurgeable = true;
						option.inInputShareable = true;
						try {
							bitmap = BitmapFactory.decodeFile(imagePath, option);
							mIVbankRear.setImageBitmap(bitmap);
							select_bankrear = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
						saveopenCache("b5", imagePath);
					}
				} else {
					Uri uri = data.getData();
					Bitmap bm;
					try {
						bm = BitmapUtil.getBitmapFormUri(this, uri);
						mIVbankRear.setImageBitmap(bm);
						select_bankrear = true;
					} catch (IOException e) {
						e.printStackTrace();
					}
					saveopenCache("b5", getImagePath(uri, null));
				}
				BitmapDrawable d = (BitmapDrawable) mIVbankRear.getDrawable();
				b5 = d.getBitmap();
			} else if (requestCode == 6) {
				if ("0".equals(take_type)) {
					String imagePath = IDCardCamera.getImagePath(data);
					if (!TextUtils.isEmpty(imagePath)) {
						BitmapFactory.Options option = new BitmapFactory.Options();
						// 先只解码图片尺寸
						option.inJustDecodeBounds = true;
						Bitmap bitmap = BitmapFactory.decodeFile(imagePath,
								option);
						int imageWidth = option.outWidth;
						int be = imageWidth / 640;
						if (be <= 0)
							be = 1;
						option.inSampleSize = be;
						// 重新读入图片，读到内存中
						option.inJustDecodeBounds = false;
						option.inDither = false;
						option.inPreferredConfig = null;
						option.inPurgeable = true;
						option.inInputShareable = true;
						try {
							bitmap = BitmapFactory.decodeFile(imagePath, option);
							mIVhead.setImageBitmap(bitmap);
							select_head = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
						saveopenCache("b6", imagePath);
					}
				} else {
					Uri uri = data.getData();
					Bitmap bm;
					try {
						bm = BitmapUtil.getBitmapFormUri(this, uri);
						mIVhead.setImageBitmap(bm);
						select_head = true;
					} catch (IOException e) {
						e.printStackTrace();
					}
					saveopenCache("b6", getImagePath(uri, null));
				}
				BitmapDrawable d = (BitmapDrawable) mIVhead.getDrawable();
				b6 = d.getBitmap();
			} else if (requestCode == 7) {
				if ("0".equals(take_type)) {
					String imagePath = IDCardCamera.getImagePath(data);
					if (!TextUtils.isEmpty(imagePath)) {
						BitmapFactory.Options option = new BitmapFactory.Options();
						// 先只解码图片尺寸
						option.inJustDecodeBounds = true;
						Bitmap bitmap = BitmapFactory.decodeFile(imagePath,
								option);
						int imageWidth = option.outWidth;
						int be = imageWidth / 640;
						if (be <= 0)
							be = 1;
						option.inSampleSize = be;
						// 重新读入图片，读到内存中
						option.inJustDecodeBounds = false;
						option.inDither = false;
						option.inPreferredConfig = null;
						option.inPurgeable = true;
						option.inInputShareable = true;
						try {
							bitmap = BitmapFactory.decodeFile(imagePath, option);
							mIVcashin.setImageBitmap(bitmap);
							select_cachin = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
						saveopenCache("b7", imagePath);
					}
				} else {

					Uri uri = data.getData();
					Bitmap bm;
					try {
						bm = BitmapUtil.getBitmapFormUri(this, uri);
						mIVcashin.setImageBitmap(bm);
						select_cachin = true;
					} catch (IOException e) {
						e.printStackTrace();
					}
					saveopenCache("b7", getImagePath(uri, null));
				}
				BitmapDrawable d = (BitmapDrawable) mIVcashin.getDrawable();
				b7 = d.getBitmap();
			} else if (requestCode == 8) {
				if ("0".equals(take_type)) {
					String imagePath = IDCardCamera.getImagePath(data);
					if (!TextUtils.isEmpty(imagePath)) {
						BitmapFactory.Options option = new BitmapFactory.Options();
						// 先只解码图片尺寸
						option.inJustDecodeBounds = true;
						Bitmap bitmap = BitmapFactory.decodeFile(imagePath,
								option);
						int imageWidth = option.outWidth;
						int be = imageWidth / 640;
						if (be <= 0)
							be = 1;
						option.inSampleSize = be;
						// 重新读入图片，读到内存中
						option.inJustDecodeBounds = false;
						option.inDither = false;
						option.inPreferredConfig = null;
						option.inPurgeable = true;
						option.inInputShareable = true;
						try {
							bitmap = BitmapFactory.decodeFile(imagePath, option);
							mIVScence.setImageBitmap(bitmap);
							select_scence = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
						saveopenCache("b8", imagePath);
					}
				} else {
					Uri uri = data.getData();
					Bitmap bm;
					try {
						bm = BitmapUtil.getBitmapFormUri(this, uri);
						mIVScence.setImageBitmap(bm);
						select_scence = true;
					} catch (IOException e) {
						e.printStackTrace();
					}
					saveopenCache("b8", getImagePath(uri, null));
				}
				BitmapDrawable d = (BitmapDrawable) mIVScence.getDrawable();
				b8 = d.getBitmap();
			} else if (requestCode == REQUEST_MAPCODE) {
				storeDetailaddr = data.getStringExtra("address");
				saveopenCache("storeDetailaddr", storeDetailaddr);
				String  city= data.getStringExtra("city");
				mLocate.setText(city);
				select_tradfield = true;
				latitude = data.getStringExtra("latitude");
				longitude = data.getStringExtra("longitude");
				mStoreDetailaddr.setText(storeDetailaddr);
				if (storeDetailaddr!=null&&latitude!=null&&longitude!=null) {
					saveopenCache("storeDetailaddr", storeDetailaddr);
					saveopenCache("latitude", latitude);
					saveopenCache("longitude", longitude);
				}
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Queries the content resolver and reads the first row's MediaStore DATA column. It returns
	 * null when the query gives no cursor or an empty one, and closes the cursor in every other
	 * case.
	 */
	private String getImagePath(Uri uri, String selection) {
		String path = null;
		// 通过Uri和selection来获取真实的图片路径
		Cursor cursor = getContentResolver().query(uri, null, selection, null,
				null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	@Override
	public void onClick(View v) {
		// Dispatches the views that were registered with this activity as their click listener.
		// The photo and bank rows use their own anonymous listeners instead.
		switch (v.getId()) {
		case R.id.btn_store_open_back:
			gotoBackstep();
			break;
		case R.id.btn_store_open_next:
			gotoNextstep();
			break;
		case R.id.tv_open_mylocate:
			getMaplocation();//地图获取位置
			break;
		case R.id.txt_open_store_type:
			selectStoreType();
			break;
		case R.id.ll_open_store_address:
			// Routes the province/city pick to the store address fields, as opposed to the bank
			// fields set from the bank city row.
			addrType=STORE_ADDR;
			getProvcity(addrType);
			break;
		case R.id.text_open_store_catalog:
			selectcatalog();
			break;
		default:
			break;
		}
	}
	//地图获取位置
	private void getMaplocation(){
		// The result returns to onActivityResult under REQUEST_MAPCODE with address, city,
		// latitude and longitude extras.
		Intent inten=new Intent(mContext,MapLocateActivity.class);
		startActivityForResult(inten, REQUEST_MAPCODE);
	}
	
	
	private void selectStoreType() {
		showTypeDialog();
	}

	private void selectcatalog() {
		// Does nothing unless step three is showing. Otherwise it sets catalog number "01" and its
		// name, which gets past checkStroe's "00" test, then shows a short prompt.
		if (step != 3) {
			return;
		}
		catalogNo = "01";
		catalogName="经营类目1";
		mCatalog.setText("经营类目1");
		showCatalistview();
	}

	private void showCatalistview() {
		T.showInCenterShort(mContext, "选择经营类目");
	}

	/**
	 * 下一步
	 */
	private void gotoNextstep() {
		// Each forward move validates the current page first, and a failed check leaves step
		// unchanged. On step three, the first two checks run again so edits made after going back
		// are validated before submitApply.
		if (step == 1) {
			if (!checkAuthInput()) {
				return;
			}
			step = 2;
			mStepnext.setText("下一步");
			mSteptwo.setVisibility(View.VISIBLE);
			mStepone.setVisibility(View.GONE);
			mStepthree.setVisibility(View.GONE);
		} else if (step == 2) {
			if (!checkBankCard()) {
				return;
			}
			step = 3;
			// The button label changes to the submit text only on page three; gotoBackstep
			// restores "下一步".
			mStepnext.setText("提交审核");
			mSteptwo.setVisibility(View.GONE);
			mStepone.setVisibility(View.GONE);
			mStepthree.setVisibility(View.VISIBLE);
		} else if (step == 3) {
			if (!checkAuthInput()) {
				return;
			}
			if (!checkBankCard()) {
				return;
			}
			//提交审核	
			if (checkStroe()) {
				submitApply();
			}
		}
	}

	/**
	 * Passes every value to User.SaveOpenStoreCache and always returns true. Callers ignore the
	 * result.
	 */
	private boolean saveopenCache(String key,Object  value) {
		User.SaveOpenStoreCache(getApplicationContext(), key, value);
		return true;
	}

	private boolean checkStroe() {
		// Store checks run in this order: name, type, catalog, map location, store city, detail
		// address, then three photos. Each value that passes is cached before the next check.
		storeName = mStoreName.getText().toString().trim();
		branchName = mBankbranch.getText().toString().trim();
		bankprovNameStr=mBankProv.getText().toString().trim();
		bankCityNameStr=mBankCity.getText().toString().trim();
		if (storeName == null || "".equals(storeName)) {
			T.showInCenterShort(mContext, "请输入商户简称");
			return false;
		}
		// String length counts UTF-16 units, so each Chinese character counts as one. For example,
		// "小明便利店" has 5 and passes, while "小明店" has 3 and fails.
		if (storeName.length() < 4 || storeName.length() > 12) {
			T.showInCenterShort(mContext, "简称字数4到12个字");
			return false;
		}
		if (storeName.contains(" ")) {
			T.showInCenterShort(mContext, "简称不可以包含空格");
			return false;
		}
		saveopenCache("storeName", storeName);
		if ("00".equals(storeType)) {
			T.showInCenterShort(mContext, "请选择商户类型");
			return false;
		}
		saveopenCache("storeType", storeType);
		saveopenCache("storeTypeName", storeTypeName);
		if ("00".equals(catalogNo)) {
			T.showInCenterShort(mContext, "请选择经营类目");
			return false;
		}
		saveopenCache("catalogNo", catalogNo);
		saveopenCache("catalogName", catalogName);
		// Requires that the map screen returned in this session. The flag is not restored from
		// cache.
		if (!select_tradfield) {
			T.showInCenterShort(mContext, "请选择付款区域");
			return false;
		}
		// Only the city id is tested. The province and district ids are cached and sent whatever
		// their value.
		if (storeCityId == null || "".equals(storeCityId)) {
			T.showInCenterShort(mContext, "请选择经营区域");
			return false;
		}
		storeCityName = mStoreCity.getText().toString().trim();
		storeProvName=mStoreProv.getText().toString().trim();
		storeDistrictName=mStoreDistric.getText().toString().trim();
		saveopenCache("storeProvName", storeProvName);
		saveopenCache("storerProvId", storerProvId);
		saveopenCache("storeCityName", storeCityName);
		saveopenCache("storeCityId",storeCityId);
		saveopenCache("storeDistrictName", storeDistrictName);
		saveopenCache("storeDistrictId",storeDistrictId);
		// Tests the storeDetailaddr field, which the map result sets. Text typed into
		// mStoreDetailaddr is not read here.
		if (storeDetailaddr == null || "".equals(storeDetailaddr)) {
			T.showInCenterShort(mContext, "请输入详细经营地址");
			return false;
		}
		saveopenCache("storeDetailaddr",storeDetailaddr);
		if (!select_head) {
			T.showInCenterShort(mContext, "请上传门店门头照片");
			return false;
		}
		if (!select_cachin) {
			T.showInCenterShort(mContext, "请上传收银台照片");
			return false;
		}
		if (!select_scence) {
			T.showInCenterShort(mContext, "请上传经营场景照片");
			return false;
		}
		return true;
	}

	private boolean checkBankCard() {
		// Reads every bank field from the views first, then checks photo, card number, bank,
		// province, city, branch and mobile in that order, caching each as it passes.
		bankCardNo = mBankCardNo.getText().toString().trim();
		bankNameStr = mBankName.getText().toString().trim();
		mobileNo = mBankMobile.getText().toString().trim();
		branchName = mBankbranch.getText().toString().trim();
		bankprovNameStr=mBankProv.getText().toString().trim();
		bankCityNameStr=mBankCity.getText().toString().trim();
		if (!select_bankcard) {
			T.showInCenterShort(mContext, "请上传结算卡正面照片");
			return false;
		}
		if (bankCardNo == null || "".equals(bankCardNo)) {
			T.showInCenterShort(mContext, "请输入正确的银行卡号");
			return false;
		}
		// Only lengths 16 and 19 pass. The space test comes after the length test, so "6222 0212
		// 3456 78" (17 characters) fails on length first.
		if (bankCardNo.length() != 16 && bankCardNo.length() != 19) {
			T.showInCenterShort(mContext, "输入银行卡号位数不正确");
			return false;
		}
		if (bankCardNo.contains(" ")) {
			T.showInCenterShort(mContext, "银行卡号不可以包含空格");
			return false;
		}
		saveopenCache("bankCardNo", bankCardNo);
		if (bankNameStr == null || "".equals(bankNameStr)) {
			T.showInCenterShort(mContext, "请选择所属银行名称");
			return false;
		}
		saveopenCache("bankNameStr", bankNameStr);
		// Tests the labels shown in the views, not the id fields. A cached label with no matching
		// id still passes here.
		if (null==bankprovNameStr|| "".equals(bankprovNameStr)) {
			T.showInCenterShort(mContext, "请选择归属省市");
			return false;
		}
		saveopenCache("bankprovNameStr", bankprovNameStr);
		saveopenCache("bankProvId", bankProvId);
		if (null==bankCityNameStr|| "".equals(bankCityNameStr)) {
			T.showInCenterShort(mContext, "请选择归属地市");
			return false;
		}
		saveopenCache("bankCityNameStr", bankCityNameStr);
		saveopenCache("bankcityId", bankcityId);
		//选择银行支行名称
		if (null==branchCnaps||"".equals(branchCnaps)) {
			T.showInCenterShort(mContext, "请选择银行支行名称");
			return false;
		}
		saveopenCache("branchCnaps", branchCnaps);
		//支行名称
		saveopenCache("branchName", branchName);
		if (mobileNo == null || "".equals(mobileNo)) {
			T.showInCenterShort(mContext, "请输入预留手机号");
			return false;
		}
		// Checks only the length of 11; the digits themselves are not tested.
		if (mobileNo.length() != 11) {
			T.showInCenterShort(mContext, "输入正确的手机号");
			return false;
		}
		saveopenCache("mobileNo", mobileNo);
		return true;
	}

	/**
	 * 上一步
	 */
	private void gotoBackstep() {
		// Back on page one finishes the activity. On the other pages it steps back one page
		// without clearing any input.
		if (step == 1) {
			finish();
		} else if (step == 2) {
			step = 1;
			mStepnext.setText("下一步");
			mStepone.setVisibility(View.VISIBLE);
			mSteptwo.setVisibility(View.GONE);
			mStepthree.setVisibility(View.GONE);
		} else if (step == 3) {
			step = 2;
			mStepnext.setText("下一步");
			mStepone.setVisibility(View.GONE);
			mSteptwo.setVisibility(View.VISIBLE);
			mStepthree.setVisibility(View.GONE);
		}
	}
	/**
	本地缓存key/values：:
			userName:""
			userIdno:""
			starttime:""
			endtime:""
			bankCardNo:""
			bankNameStr:""
			bankprovNameStr:""
			bankcityId:""
			mobileNo:""
			storeName:""
			storeType:""
			storeTypeName:""
			catalogNo:""
			catalogName:""
			branchName:""
			storeCityId:""
			storeDistrictId:""
			storeProvName:""
			storeCityName:""
			storeDetailaddr:""
			b1:""
			b2:""
			b3:""
			b4:""
			b5:""
			b6://门头照片
			b7://收银台照片
			b8://场地照片
	 */
	/**
	 * 提交审核
	 */
	private void submitApply() {
		// Every value comes from fields filled by the three check methods, the cache, or the map
		// result. The customer id and account come from static fields on User.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("custId", User.uCustId);
		params.put("custMobile", User.uAccount);
		params.put("storeClass", slectClass);
		params.put("bankMobile", mobileNo);
		params.put("bankCardNo", bankCardNo);
		params.put("branchCnaps", branchCnaps);
		params.put("bankName",bankNameStr);
		params.put("storeName", storeName);
		params.put("storeType", storeType);
		params.put("storeCatalog", catalogNo);
		params.put("storeCityId", storeCityId);
		params.put("storeDistrictId", storeDistrictId);
		params.put("storerProvId", storerProvId);
		params.put("storeDetailaddr", storeDetailaddr);
		params.put("userName", userName);
		params.put("userIdno", userIdno);
		params.put("starttime", starttime);
		params.put("endtime", endtime);
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		T.showInCenterShort(mContext, "提交审核..");
		MyHttpClient.post(mContext, Urls.ADD_STORE, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The body is decoded with the platform default charset, logged, and
						// parsed straight into org.json, without BasicResponse.
						String responseAsString = new String(responseBody);
						Logger.json(responseAsString);
						System.out.println("[成功返回响应..]");
						System.out.println(responseAsString);
						try {
							JSONObject object = new JSONObject(responseAsString)
									.getJSONObject("REP_BODY");
							// Success needs two codes: RSPCOD "000000" in REP_BODY and resultCode
							// "0000" in its result object. Any other resultCode shows the server
							// message, and any other RSPCOD shows RSPMSG.
							String RSPCOD = object.getString("RSPCOD");
							if (RSPCOD.equals("000000")) {
								JSONObject listobj = object
										.getJSONObject("result");
								if (listobj != null) {
									// get() throws JSONException when resultCode or message is
									// missing, which leads to the "提交错误" message.
									String code = listobj.get("resultCode").toString();
									String message = listobj.get("message").toString();
									if ("0000".equals(code)) {
										// 商户入驻提交成功
										builder = new AlertDialog.Builder(
												mContext);
										builder.setTitle("提交成功");
										builder.setMessage(message);
										// The confirm and cancel buttons do the same thing:
										// dismiss, clear the user cache and server login through
										// User, and finish. Either choice leaves the screen after
										// a successful submit.
										builder.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														User.RemoveUserCache(getApplicationContext());
														User.RemoveServerLogin(getApplicationContext());
														finish();
													}
												});
										builder.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														User.RemoveUserCache(getApplicationContext());
														User.RemoveServerLogin(getApplicationContext());
														finish();
													}
												});
										builder.create();
										builder.show();
									}else {
										T.showInCenterShort(mContext, message);
									}
								}
							} else {
								// A top-level failure shows the server's RSPMSG. A missing RSPMSG
								// throws and also ends at "提交错误".
								T.showInCenterShort(mContext, object.getString("RSPMSG"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "提交错误",
									Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						T.showCustomeFail(mContext, "网络错误 请检查您的网络连接");
					}
				});
	}

	/**
	 * 选择商户类型Dialog
	 */
	private void showTypeDialog() {
		// Bottom-aligned, full-width dialog built from typedialog. Each option sets both the code
		// and the name that checkStroe later caches.
		final Dialog dialog = new Dialog(this, R.style.DialogTheme);
		dialog.setContentView(View.inflate(this, R.layout.typedialog, null));
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.main_menu_animStyle);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
		dialog.findViewById(R.id.tv_take_mendian).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The code "01" pairs with the label "门店场所", the same pair onCreate sets
						// as the default.
						storeType = "01";
						storeTypeName="门店场所";
						mStoreType.setText(storeTypeName);
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.tv_take_service).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						storeType = "02";
						storeTypeName="流动经营/便民服务";
						mStoreType.setText(storeTypeName);
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.tv_typecancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * 选择照片Dialog 1：照 2：从图库中选择
	 * 
	 * @param TYPE_DIRECTION
	 *            上传的照片：1身份证正面 2身份证反面 3手持身份证 4银行卡正面 5银行卡反面 6门头 7收银台 8经营场景
	 */
	private void showBottomDialog(final int TYPE_DIRECTION) {
		// Bottom chooser for photo slot TYPE_DIRECTION. The camera path and the gallery path both
		// deliver their result to onActivityResult under that same number.
		final Dialog dialog = new Dialog(this, R.style.DialogTheme);
		dialog.setContentView(View.inflate(this, R.layout.dialog, null));
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.main_menu_animStyle);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
		dialog.findViewById(R.id.tv_take_photo).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// take_type must be set before launching, because onActivityResult reads
						// it to choose between file-path decoding and Uri decoding.
						take_type = "0";
						IDCardCamera.create(StoreOpenActivity.this)
								.openCamera(TYPE_DIRECTION);
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.tv_take_pic).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						take_type = "1";
						Intent openAlbumIntent = null;
						// Below KitKat, the generic content picker filtered to images is used.
						// From KitKat on, ACTION_PICK opens MediaStore's external images, whose
						// Uris getImagePath can resolve through the DATA column.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
							openAlbumIntent = new Intent(
									Intent.ACTION_GET_CONTENT);
							openAlbumIntent.setType("image/*");
						} else {
							openAlbumIntent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						}
						startActivityForResult(openAlbumIntent, TYPE_DIRECTION);
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.tv_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	@Override
	public void getBankInfo(String bankName, String bankCnaps, int bankCvnflag,
			String bankType) {
		// The same callback serves both dialogs. selectBank decides whether the pick is a bank
		// name or a branch, and for a branch the CNAPS code is kept as well.
		if (selectBank.equals("0")) {
			bankNameStr=bankName;
			mBankName.setText(bankName);
		}else if (selectBank.equals("1")) {
			branchName=bankName;
			branchCnaps=bankCnaps;
			mBankbranch.setText(bankName);
		}
		
		// Any other selectBank value changes nothing but still closes the dialog.
		bankListDialog.dismiss();
	}

	@Override
	public void getProvinceIdAndCityId(String provinceName, String provinceId,
			String cityName, String cityId,String DistrictName,String DistrictId) {
		// addrType was set by whichever row opened the picker. The store branch keeps province,
		// city and district, while the bank branch keeps only province and city.
		if (addrType.equals(STORE_ADDR)) {
			storeProvName=provinceName;
			storerProvId=provinceId;
			storeCityName=cityName;
			storeCityId=cityId;
			storeDistrictId=DistrictId;
			storeDistrictName=DistrictName;
			mStoreProv.setText(provinceName);
			mStoreCity.setText(cityName);
			mStoreDistric.setText(DistrictName);
		}else if (addrType.equals(BANK_ADDR)) {
			bankprovNameStr=provinceName;
			bankCityNameStr=cityName;
			bankProvId=provinceId;
			bankcityId=cityId;
			mBankProv.setText(provinceName);
			mBankCity.setText(bankCityNameStr);
		}
		provCityDialog.dismiss();
	}
	/**
	 * 读取缓存
	 */
	private void readStoreCache() {
		// Cached values arrive as an org.json object and are parsed again through fastjson by way
		// of their text form. A null cache leaves the form at its onCreate defaults.
		JSONObject cacheJsonobj = User.getStoreCache(getApplicationContext());
		System.out.println("缓存:"+cacheJsonobj);
		if (cacheJsonobj != null) {
			try {
				// The whole restore runs in one try block. If one entry throws, for example a
				// photo file that cannot be read, every later photo and text entry is skipped.
				com.alibaba.fastjson.JSONObject cacheobj = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject.parse(cacheJsonobj.toString());
				// 身份证正面照
				if (cacheobj.containsKey("b1")) {
					// Sampled as the gallery pictures are, so several cached photos fit in memory.
					mIVidfront.setImageBitmap(BitmapUtil.getBitmapFormUri(this, Uri.fromFile(new File(cacheobj.get("b1").toString()))));
					// A restored photo counts as selected, just like a freshly taken one, so the
					// check methods accept it without a new upload.
					select_front=true;
					b1 = ((BitmapDrawable) mIVidfront.getDrawable()).getBitmap();
				}
				// 身份证反面照
				if (cacheobj.containsKey("b2")) {
					mIVidrear.setImageBitmap(BitmapUtil.getBitmapFormUri(this, Uri.fromFile(new File(cacheobj.get("b2").toString()))));
					select_rear=true;
					b2 = ((BitmapDrawable) mIVidrear.getDrawable()).getBitmap();
				}
				// 手持照
				if (cacheobj.containsKey("b3")) {
					mIVhold.setImageBitmap(BitmapUtil.getBitmapFormUri(this, Uri.fromFile(new File(cacheobj.get("b3").toString()))));
					select_hold=true;
					b3 = ((BitmapDrawable) mIVhold.getDrawable()).getBitmap();
				}
				// 开户行正面
				if (cacheobj.containsKey("b4")) {
					mIVbankcard.setImageBitmap(BitmapUtil.getBitmapFormUri(this, Uri.fromFile(new File(cacheobj.get("b4").toString()))));
					select_bankcard=true;
					b4 = ((BitmapDrawable) mIVbankcard.getDrawable()).getBitmap();
				}
				//开户行反面照
				if (cacheobj.containsKey("b5")) {
					mIVbankRear.setImageBitmap(BitmapUtil.getBitmapFormUri(this, Uri.fromFile(new File(cacheobj.get("b5").toString()))));
					select_bankrear=true;
					b5 = ((BitmapDrawable) mIVbankRear.getDrawable()).getBitmap();
				}
				// 门头照
				if (cacheobj.containsKey("b6")) {
					mIVhead.setImageBitmap(BitmapUtil.getBitmapFormUri(this, Uri.fromFile(new File(cacheobj.get("b6").toString()))));
					select_head=true;
					b6 = ((BitmapDrawable) mIVhead.getDrawable()).getBitmap();
				}
				// 收银台照
				if (cacheobj.containsKey("b7")) {
					mIVcashin.setImageBitmap(BitmapUtil.getBitmapFormUri(this, Uri.fromFile(new File(cacheobj.get("b7").toString()))));
					select_cachin=true;
					b7 = ((BitmapDrawable) mIVcashin.getDrawable()).getBitmap();
				}
				// 经营场地
				if (cacheobj.containsKey("b8")) {
					mIVScence.setImageBitmap(BitmapUtil.getBitmapFormUri(this, Uri.fromFile(new File(cacheobj.get("b8").toString()))));
					select_scence=true;
					b8 = ((BitmapDrawable) mIVScence.getDrawable()).getBitmap();
				}
			// 设置文本
			if (cacheobj.containsKey("userName")) {
				//认证信息
				mUserName.setText(cacheobj.get("userName").toString());
				// Each text entry sets both the view and its field, so submitApply has values even
				// if the matching check has not rerun.
				userName=cacheobj.get("userName").toString();
			}
			if (cacheobj.containsKey("userIdno")) {
				mUserIdno.setText(cacheobj.get("userIdno").toString());
				userIdno=cacheobj.get("userIdno").toString();
			}
			if (cacheobj.containsKey("starttime")) {
				mStarttime.setText(cacheobj.get("starttime").toString());
				starttime=cacheobj.get("starttime").toString();
			}
			if (cacheobj.containsKey("endtime")){
				mEndtime.setText(cacheobj.get("endtime").toString());
				endtime=cacheobj.get("endtime").toString();
			}
			//银行卡
			if (cacheobj.containsKey("bankCardNo")){
				bankCardNo=cacheobj.get("bankCardNo").toString();
				mBankCardNo.setText(cacheobj.get("bankCardNo").toString());
			}
			if (cacheobj.containsKey("bankNameStr")) {
				bankNameStr=cacheobj.get("bankNameStr").toString();
				mBankName.setText(cacheobj.get("bankNameStr").toString());
			}
			//银行开户行归属
			if (cacheobj.containsKey("bankcityId")) {
				// Keyed on bankcityId, but this block also reads bankCityNameStr, bankprovNameStr
				// and bankProvId. checkBankCard saves all four in sequence.
				mBankCity.setText(cacheobj.get("bankCityNameStr").toString());
				bankcityId=cacheobj.get("bankcityId").toString();
				mBankProv.setText(cacheobj.get("bankprovNameStr").toString());
				bankProvId=cacheobj.get("bankProvId").toString();
			}
			// The branch label and code are restored together; the label comes from the branchName
			// entry.
			if (cacheobj.containsKey("branchCnaps")) {
				mBankbranch.setText(cacheobj.get("branchName").toString());
				branchCnaps=cacheobj.get("branchCnaps").toString();
			}
			if (cacheobj.containsKey("mobileNo")) {
				mBankMobile.setText(cacheobj.get("mobileNo").toString());
				mobileNo=cacheobj.get("mobileNo").toString();
			}
			// 简称
			if (cacheobj.containsKey("storeName")) {
				storeName=cacheobj.get("storeName").toString();
				mStoreName.setText(cacheobj.get("storeName").toString());
			}
			// storeType and its label are restored separately, so the code that is sent and the
			// label that is shown come from two cache entries.
			if (cacheobj.containsKey("storeType")) {
				storeType=cacheobj.get("storeType").toString();
			}
			if (cacheobj.containsKey("storeTypeName")) {
				mStoreType.setText(cacheobj.get("storeTypeName").toString());
			}
			if (cacheobj.containsKey("catalogNo")) {
				catalogNo=cacheobj.get("catalogNo").toString();
			}
			if (cacheobj.containsKey("catalogName")) {
				mCatalog.setText(cacheobj.get("catalogName").toString());
			}
			// Keyed on storeDistrictId, but it restores all six store region entries that
			// checkStroe saves together.
			if (cacheobj.containsKey("storeDistrictId")) {
				mStoreDistric.setText(cacheobj.get("storeDistrictName").toString());
				storeDistrictId=cacheobj.get("storeDistrictId").toString();
				mStoreCity.setText(cacheobj.get("storeCityName").toString());
				storeCityId=cacheobj.get("storeCityId").toString();
				mStoreProv.setText(cacheobj.get("storeProvName").toString());
				storerProvId=cacheobj.get("storerProvId").toString();
			}
			// Only the detail text view is filled. The storeDetailaddr field keeps the "" set in
			// onCreate, and latitude and longitude are not read back here.
			if (cacheobj.containsKey("storeDetailaddr")) {
				mStoreDetailaddr.setText(cacheobj.get("storeDetailaddr").toString());
			}
			} catch (Exception e) {
				// Errors are only printed, so a partly restored form is shown without any message.
				e.printStackTrace();
			}
		}
	}
}

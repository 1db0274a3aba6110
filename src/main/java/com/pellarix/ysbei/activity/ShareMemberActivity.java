/*
 * Shows the share tree of referred customers one level at a time, paging each level from the
 * QUERY_SHARELIST endpoint into itemlist, which ShareMembAdapter renders. Every list load goes
 * through getSharememberData. When switchflg is set, its response handler also completes a level
 * change in the direction held in DORECT. Going down pushes the current parentId and parentName
 * onto mStack as a pair and bumps stackIndex, and uplist pops that pair back, so pushes and pops
 * stay matched two at a time. The inloading flag is shared with the bonus check in checkQuality
 * and gates both the retry panel and the load-more footer.
 */
package com.pellarix.ysbei.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.adapter.ShareMembAdapter;
import com.pellarix.ysbei.beans.shareMembItem;
import com.pellarix.ysbei.globle.Urls;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareMemberActivity extends BaseActivity implements  ShareMembAdapter.onItemClickListener{
	private Context mContext;// 上下文
	private ActionBar actbar;
	private TextView mactBarTitle;
	private ShareMembAdapter adapter;
	// listiew
	private ListView listView;
	private ArrayList<shareMembItem> itemlist;
	private View loadMoreView;
	private TextView mloadMore;
    /**
     * Page index rather than a row offset: it is sent as the start parameter and goes up by one
     * per page received, and start * pageSize is compared with total to decide whether more rows
     * remain.
     */
    private int start = 0;
    private int pageSize = 10;
    /**
     * True from each request until the handler's onFinish; the list request and checkQuality both
     * set it.
     */
    private boolean inloading;
    private int visibleLastIndex;
    /**
     * Row count the server reports for the level being shown, refreshed on every successful list
     * response.
     */
    private int total = 0;
    String parentId = "";
    private String parentName ;
    /**
     * Holds (id, name) pairs for the levels above the shown one, with the id pushed first, so each
     * pop takes the name and then the id.
     */
    private Stack<String> mStack;
    
    private String tittlename;

    /**
     * Set before a level-change request and cleared only when a 000000 response arrives, whether
     * it has rows or not; a failed or non-000000 reply leaves it set.
     */
    private boolean switchflg = false;
    int index = 0;
    /**
     * Direction of the pending level change, compared case-sensitively with "down" and "up";
     * onCreate replaces this initial value with lowercase "up".
     */
    String DORECT="UP";
	private LinearLayout mLlnodata;
	/**
	 * Depth below the user's own level: 0 is the top, and onNextClick refuses to go deeper from 3.
	 */
	private int stackIndex;
    private String referId;
	private ImageView mGochild;

    private AlertDialog.Builder builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_member);
		
		actionBarShowLeftArrow(true);
		
		actbar = getSupportActionBar();
		//设置让turnUp键显示
		actbar.setDisplayShowCustomEnabled(true);
		setActionbarRight(actbar);
		// mactBarTitle only exists once setActionbarRight has inflated the custom bar, so this
		// call must come after it.
		mactBarTitle.setText("我的分享");
		mContext = this;
		
        itemlist = new ArrayList<shareMembItem>();
        
        mLlnodata = (LinearLayout) findViewById(R.id.ll_sharemem_nodata);
        mLlnodata.setVisibility(View.VISIBLE);
        // The empty panel doubles as a retry button that reloads page 0 of the current level,
        // unless a page is still loading.
        mLlnodata.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (inloading) return;
				itemlist.clear();
				start = 0;
				getSharememberData(parentId,parentName,start, pageSize);
			}
		});
        
        
        adapter = new ShareMembAdapter(mContext, itemlist);
        adapter.setOnItemClickListener(this);
        
        // listview 构造
        LayoutInflater inflater = getLayoutInflater();
        loadMoreView = inflater.inflate(R.layout.load_more, null);
        mloadMore = (TextView) loadMoreView.findViewById(R.id.tv_item_loadmore);
        
        mloadMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pages run out once start pages of pageSize cover total, e.g. start 3, pageSize
				// 10, total 25 gives 30 >= 25; the same finished message also appears while a
				// request is in flight.
				if (start* pageSize >= total || inloading) {
					T.showInCenterShort(mContext, "已加载完成");	
					mloadMore.setText("没有更多了");
				} else {
					T.showInCenterShort(mContext, "加载中..");		
					getSharememberData(parentId,parentName,start,pageSize);

				}
			}
		});
        
		listView = (ListView) findViewById(R.id.lv_sharemem_listview);
		listView.setVisibility(View.GONE);

		listView.setAdapter(adapter);
		listView.addFooterView(loadMoreView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public int visibleItemCount;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 判断滚动到底部
				int itemsLastIndex = adapter.getCount();
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == itemsLastIndex) {

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 计算最后可见条目的索引
				this.visibleItemCount = visibleItemCount;
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}

		});
		
		// The bottom pair is the empty parentId and the user's name, pushed before parentId gets
		// the user's id; uplist never pops it, because stackIndex is 0 at the top.
		mStack = new Stack<String>();
		mStack.push(parentId);
		mStack.push(User.uName);
		
		DORECT = "up";
		start = 0;
		itemlist.clear();
		// The top level is requested with the user's own customer id as the parent.
		parentId = User.uCustId;
		parentName = User.uName;
		stackIndex=0;
		getSharememberData(parentId, User.uName, start, pageSize);	
	}

	private void setActionbarRight(final ActionBar bar) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.share_member_actbar,new LinearLayout(this),false);
		mactBarTitle = (TextView) v.findViewById(R.id.tv_actbar_share_title);
		
		TextView turnUp = (TextView) v.findViewById(R.id.tv_actbar_turnup);
		turnUp.setText("返回上级");
		turnUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uplist();
			}
			
		});
		
		bar.setCustomView(v);
			
	}
	
	/**
	 * Going up changes parentId, parentName and stackIndex before the request is sent, unlike
	 * going down; the response only picks the title and replaces the list.
	 */
	void uplist(){
		//重新请求上级列表
		if(stackIndex==0){
			T.showInCenterShort(mContext, "已经到顶层");
		}else{
			stackIndex--;
			DORECT="up";
			start = 0;
			switchflg=true;
			// Pairs come off in reverse push order: name first, then id.
			String name = mStack.pop();
			String id = mStack.pop();
			parentName = name;
			parentId = id;
			tittlename=name+"的分享";
			getSharememberData(parentId,name,start,pageSize);
		}
		
	}
	
	
	/**
	 * The parentId parameter shadows the field. The handler compares the two, and it adopts the
	 * parameter and name as the current level only on a successful "down" switch; other loads
	 * append their rows to itemlist.
	 */
	private void getSharememberData(final String parentId,final String name, int start, int pageSize) {
        HashMap<String, String> params = new HashMap<String, String>();
		params.put("custId", User.uCustId);// 用户ID
		params.put("parentId", parentId);// 父节点
		params.put("userFlg", User.userFlg);// 客户端标识
		params.put("start", String.valueOf(start));// 起始
		params.put("pageSize", String.valueOf(pageSize));// 每页显示条数

		// Set before the post and cleared in onFinish, which the library calls after either
		// success or failure.
		inloading = true;
		MyHttpClient.post(mContext, Urls.QUERY_SHARELIST, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFinish() {
						super.onFinish();
						inloading = false;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {

						Logger.json(response);
						
						String result = new String(response);
						System.out.println("[成功返回响应..]");
						System.out.println(result);
						try {
							// 拿到json解析
							JSONObject json = new JSONObject(result);
							JSONObject repBody = json.getJSONObject("REP_BODY");
							String rspcode = repBody.getString("RSPCOD");
							if (rspcode.equals("000000")) {
								JSONArray array = new JSONArray();
								
									try {
										// An empty level drilled into leaves the shown list and its paging as they were.
										if (switchflg && repBody.getJSONArray("tranList").length() == 0) { switchflg = false; return; }
										total = repBody.getInt("total");
										array = repBody.getJSONArray("tranList");
										
										int length = array.length();
										//若切换了列表
										if(switchflg&& length>0){
											// Only here is the old level's list dropped and paging
											// restarted, so a level change replaces the rows
											// instead of appending to them; the paging block below
											// then moves start from 0 to 1.
											itemlist.clear();
											ShareMemberActivity.this.start = 0;
											switchflg=false;
											if ("down".equals(DORECT)) {
												mactBarTitle.setText(tittlename);
												// The field still holds the level being left, so it
												// is pushed before the parameter overwrites it just
												// below.
												mStack.push(ShareMemberActivity.this.parentId);
												mStack.push(parentName);
												ShareMemberActivity.this.parentId = parentId;
												ShareMemberActivity.this.parentName = name;
												stackIndex++;
											} else if ("up".equals(DORECT)) {
												// On the way up, uplist has already decremented
												// stackIndex, so 0 here means the top level and
												// brings back the default title.
												if(stackIndex==0){
													mactBarTitle.setText("我的分享");
												}else{
													mactBarTitle.setText(tittlename);
												}
											}
											
										}
										
										// Worked example with pageSize 10. For total 25, start
										// goes 1, 2, 3, and at 3 (30 >= 25) the footer reads "no
										// more". For total 20, start stops at 2 (20 >= 20), so the
										// footer reads "no more" too.
										if (ShareMemberActivity.this.start* ShareMemberActivity.this.pageSize < total && length > 0) {
											ShareMemberActivity.this.start++;
											
											if (ShareMemberActivity.this.start*ShareMemberActivity.this.pageSize >= total) {
												mloadMore.setText("没有更多了!");
											}
											else {
												mloadMore.setText("点击加载更多!");
											}
										} 
										
										
										// Each row needs all fourteen keys. A missing key throws,
										// the catch below swallows it, and rows already added stay
										// in itemlist without the adapter being notified for this
										// response.
										for (int i = 0; i < length; i++) {

											shareMembItem mShareMembItem = new shareMembItem();
											mShareMembItem.setCustId(array.getJSONObject(i).getString("custId"));
											mShareMembItem.setCustName(array.getJSONObject(i).getString("custName"));		
											mShareMembItem.setCustMobile(array.getJSONObject(i).getString("custMobile"));
											mShareMembItem.setReferId(array.getJSONObject(i).getString("referId"));
											mShareMembItem.setRegtime(array.getJSONObject(i).getString("createTime"));
											mShareMembItem.setUserFlg(array.getJSONObject(i).getString("userFlg"));
											mShareMembItem.setActStatus(array.getJSONObject(i).getString("actStatus"));
											mShareMembItem.setCustLevel(array.getJSONObject(i).getString("custLevel"));
											mShareMembItem.setCashLevel(array.getJSONObject(i).getString("cashLevel"));
											mShareMembItem.setTradAmount(array.getJSONObject(i).getString("tradAmount"));
											mShareMembItem.setFundAmt(array.getJSONObject(i).getString("fundAmt"));
											mShareMembItem.setFundsmAmt(array.getJSONObject(i).getString("fundsmAmt"));
											mShareMembItem.setMembeNumber(array.getJSONObject(i).getString("inviteNum"));
											mShareMembItem.setBonuDone(array.getJSONObject(i).getString("bonuDone"));
											itemlist.add(mShareMembItem);
										}
										
										
										// Visibility follows the whole accumulated list, not this
										// page, so an empty later page keeps the existing rows
										// shown.
										if (itemlist.size() > 0) {
											listView.setVisibility(View.VISIBLE);
											mLlnodata.setVisibility(View.GONE);
											
											if (adapter == null) {
												adapter = new ShareMembAdapter(mContext, itemlist);
												listView.setAdapter(adapter);
											} else {
												adapter.notifyDataSetChanged();
											}
								        }else{
											
											listView.setVisibility(View.GONE);
											mLlnodata.setVisibility(View.VISIBLE);
											
											
								        }
										
									} catch (Exception e) {
										e.printStackTrace();
									}
								
							} else {
								// Any code other than 000000 shows the server's RSPMSG and leaves
								// the list, paging and switch state as they were.
								String rspmsg = repBody.getString("RSPMSG");
								T.showInCenterShort(mContext, rspmsg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int i, Header[] headers,
							byte[] bytes, Throwable throwable) {
						inloading = false;
					}
				});
	}

	@Override
	public void onNextClick(String custId, String custName, String mRefer) {
		// Depth is capped: from stackIndex 3 no further level is opened.
		if(stackIndex>=3){
			T.showInCenterShort(mContext, "您无权限查看更多");
		}else{
			// tittlename is applied, the stack pushed and start reset only once the child level returns rows.
			switchflg=true;
			DORECT="down";
			tittlename=custName+"的分享";
			// Sends start 0 directly; the start field keeps the old level's page count until a
			// non-empty reply resets it.
			getSharememberData(custId, custName, 0, pageSize);	
		}

	}

	@Override
	public void onAgentClick(String custId, String custName) {
		// Opens MyAgentActivity for the tapped customer, passing their id as targetId.
		Intent i = new Intent(mContext, MyAgentActivity.class);
		i.putExtra("targetId", custId);
		startActivity(i);
		
		
	}

	//检验合格性
	@Override
	public void checkbonus(String custId,String refer) {
		T.showInCenterShort(mContext, "正在检验奖励");
		checkQuality(custId);
	}

	/**
	 * Asks the server whether the tapped child earns the user a bonus. It also sets inloading, so
	 * list retries and load-more wait until it finishes.
	 */
	private void checkQuality(final String custId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("custId", User.uCustId);
		params.put("childId", custId);
		params.put("userFlg", User.userFlg);

		inloading = true;
		MyHttpClient.post(mContext, "CK0015.json", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFinish() {
						super.onFinish();
						inloading = false;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {

						Logger.json(response);
						
						String result = new String(response);
						System.out.println("[成功返回响应..]");

						try {
							// 拿到json解析
							JSONObject json = new JSONObject(result);
							JSONObject repBody = json.getJSONObject("REP_BODY");
							String rspcode = repBody.getString("RSPCOD");
							if (rspcode.equals("000000")) {
								JSONObject resultJSON = repBody.getJSONObject("result");
								String resultCode = resultJSON.getString("resultCode");
								// RSPCOD 000000 only means the request went through. A resultCode
								// of 0000 is the success case, which opens the reward dialog with
								// the server message as its title; any other code just toasts that
								// message.
								if("0000".equals(resultCode)){
									String message = resultJSON.getString("message");
									
									builder = new AlertDialog.Builder(
											mContext);
									builder.setTitle(message);
									builder.setMessage("恭喜成功领取奖励!您可点下面查看我的奖励了解更多明细");
									builder.setPositiveButton("关闭",
											new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
									// 设置“查看我的奖励”按钮
									builder.setNegativeButton("查看我的奖励",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													dialog.dismiss();
													Intent i = new Intent(mContext, ShareActivity.class);
													startActivity(i);
												}
											});
									builder.create();
									builder.show();
								}else{
									T.showInCenterShort(mContext, resultJSON.getString("message"));
								}
								
							} else {
								String rspmsg = repBody.getString("RSPMSG");
								T.showInCenterShort(mContext, rspmsg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					// Nothing is shown on failure; onFinish still clears inloading.
					@Override
					public void onFailure(int i, Header[] headers,
                                          byte[] bytes, Throwable throwable) {

					}
				});
	}
	
	
}

/*
 * Shows the invite-friends screen: referral earning totals plus a paged list of invited users,
 * split into a pending tab (status "01") and a credited tab (status "02"). loadcachelist first
 * paints a tab from its own JSON cache through showCachedate. It calls getNewUserlist only when
 * there is no cache or the cache is old, and that reply is cached again and parsed the same way.
 * Both paths share the page counter start, total, itemlist and the adapter, so a reply is applied
 * only if its page and tab still match the current ones. Several tiles and buttons open other
 * screens once checkUserStatus passes.
 */
package com.pellarix.ysbei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.adapter.UserPgsListAdapter;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.beans.NewUserItem;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pellarix.ysbei.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友界面
 * */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private LinearLayout mNodata;
    private LinearLayout mLLInvAmt;
    private LinearLayout mLLInvDep;
    private LinearLayout mLLInvite;
    private TextView mInvNumber;
    private ImageView mInvite;
    private TextView mTVInvit;
    private ArrayList<NewUserItem> itemlist;
    private TextView mloadMore;
    private View loadMoreView;
    private UserPgsListAdapter adapter;
    /**
     * The starting "00" is replaced by "01" in onCreate before any request is sent, so every
     * request from this screen carries queryType "01".
     */
    private String queryType = "00";
    private ListView listView;
    /**
     * Counts pages already shown, not records. Each applied reply that has rows adds one, and the
     * value is sent as the "start" parameter of the next request.
     */
    private int start = 0;//请求的开始，从0开始
    private int pageSize = 5;//每次请求加载的条数
    private int visibleLastIndex;//最后可见的索引
    /**
     * The record count reported by the server. It is compared with start*pageSize to decide
     * whether another page remains.
     */
    private int total = 0;//结果的条数
    /**
     * Set true when a request is posted and false again when it finishes or fails.
     */
    private boolean inloading = false;
    private TextView mInvAmount;
    private TextView mInvDeposite;
    private TextView bonusamt;
    private TextView accAmount;
    private TextView accprdamt;
    private DelayDownTimer delaytime;
    private TextView mSortwaite;
    private TextView mSortdone;
    /**
     * Also picks the cache key and is compared with each reply's own "status" parameter, so
     * replies for the other tab are dropped.
     */
    private String queryStatus = "01";//01 未到账；02 已入账

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        actionBarsetTitle("邀请好友");
        actionBarShowLeftArrow(true);

        mContext = this;

        bonusamt = (TextView) findViewById(R.id.tv_share_bonusamt);//获取推荐总收益
        accAmount = (TextView) findViewById(R.id.tv_share_accAmount);
        accprdamt = (TextView) findViewById(R.id.tv_share_accprdamt);
        mInvAmount = (TextView) findViewById(R.id.tv_share_invitbonus);
        mInvDeposite = (TextView) findViewById(R.id.tv_share_invitdeposite);
        mLLInvAmt = (LinearLayout) findViewById(R.id.ll_share_mybonus);
        mLLInvAmt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkUserStatus()){
                    startActivity(new Intent(ShareActivity.this,MyBonuActivity.class));
                }
            }
        });
        mLLInvDep = (LinearLayout) findViewById(R.id.ll_share_myaccamt);
        mLLInvDep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkUserStatus()){
                    startActivity(new Intent(ShareActivity.this,ApplyBonusActivity.class));
                }
            }
        });
        mInvNumber = (TextView) findViewById(R.id.tv_share_invitnumber);
        // The invite count comes from global User fields and is shown as "certnum(num)人". It is
        // read once at creation and not refreshed in onResume.
        mInvNumber.setText(User.invitcertnum+"("+User.invitNum+")人");
        mLLInvite = (LinearLayout) findViewById(R.id.ll_share_invitenum);
        mLLInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkUserStatus()){
                    startActivity(new Intent(ShareActivity.this,ShareMemberActivity.class));
                }
            }
        });
        // The image, the ll_share_invite layout and the tv_share_invite text all open
        // ShareQRcodeActivity, each only after checkUserStatus passes.
        mInvite = (ImageView) findViewById(R.id.iv_share_invite);
        mInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkUserStatus()){
                    startActivity(new Intent(ShareActivity.this, ShareQRcodeActivity.class));
                }
            }
        });
        ((LinearLayout)findViewById(R.id.ll_share_invite)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkUserStatus()){
                    startActivity(new Intent(ShareActivity.this, ShareQRcodeActivity.class));
                }
            }
        });
        mTVInvit = (TextView) findViewById(R.id.tv_share_invite);
        mTVInvit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkUserStatus()){
                    startActivity(new Intent(ShareActivity.this, ShareQRcodeActivity.class));
                }
            }
        });
        ((TextView)findViewById(R.id.tv_share_gotx)).setOnClickListener(this);
        mSortwaite = (TextView) findViewById(R.id.tv_invit_sort_depos);
        mSortdone = (TextView) findViewById(R.id.tv_invit_sort_done);
        mSortwaite.setOnClickListener(this);
        mSortdone.setOnClickListener(this);
        //加载ListView列表的尾部
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more,null);
        mloadMore = (TextView) loadMoreView.findViewById(R.id.tv_item_loadmore);
        // Tapping the list footer opens MyBonuActivity; no extra page is requested from here. The
        // footer text only reports whether more pages exist.
        mloadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, MyBonuActivity.class));
            }
        });

        mNodata = (LinearLayout) findViewById(R.id.ll_noshare_nodata);
        // The empty-state view starts visible and the list hidden. showCachedate or a server reply
        // swaps them once at least one row exists.
        mNodata.setVisibility(View.VISIBLE);
        mNodata.setOnClickListener(new View.OnClickListener() {//重新加载数据
            @Override
            public void onClick(View view) {
                // Retries from page zero of the current tab.
                if(checkUserStatus()){ start = 0; getNewUserlist(start, pageSize); }
            }
        });

        itemlist = new ArrayList<NewUserItem>();
        adapter = new UserPgsListAdapter(mContext,itemlist,false);
        listView = (ListView) findViewById(R.id.lv_ushare_list);
        listView.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        // The footer sits at list position adapter.getCount(), one past the last data row.
        listView.addFooterView(loadMoreView);//设置列表底部视图
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public int visibleItemCount;
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // itemsLastIndex works out to adapter.getCount(), the footer's position. The check
                // therefore matches when the footer is the last visible row: with 5 rows the
                // footer is at 5, and onScroll with first 2 and count 4 gives visibleLastIndex 5.
                // A match only logs.
                int itemsLastIndex = adapter.getCount()-1+1 ;//数据集最后一项的索引
                    if(i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && visibleLastIndex == itemsLastIndex){//判断滚动到底部
                        Logger.i("LOADMORE","loading...");
                    }

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                this.visibleItemCount = i1;
                // Last visible position is first visible plus visible count minus one, and it
                // includes the footer.
                visibleLastIndex = i+i1-1;//可见条目最后索引
            }
        });
        // Fixes the query type and page before the first load, then shows the pending tab from
        // cache or server.
        queryType = "01";
        start = 0;
        mloadMore.setText("点击加载更多!");
        try {
            loadcachelist(queryStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the tab, then reads the cache under "shareInit" plus status, e.g. "shareInit01".
     * Cached data is shown at once. Page 0 is then refetched only if TimeUtils.calDateDifferent
     * between the cached "time" and now is 900 or more; otherwise the cache stands. With no cache,
     * page 0 is fetched directly.
     */
    private void loadcachelist(String status) throws JSONException {
        queryStatus = status;
        JSONObject jobj = User.getDatacacheWithtime(getApplicationContext(),"shareInit"+queryStatus);
        String cachetime = null;
        if(jobj != null){//有缓存
            // Resetting start and clearing the list makes showCachedate treat the cached body as
            // the first page, and it then advances start to 1.
            start = 0;
            itemlist.clear();
            showCachedate(jobj);
            String currenttime = TimeUtils.getCurTimeStr();
            cachetime = jobj.optString("time");
            if(cachetime != null){
                if(Long.valueOf(TimeUtils.calDateDifferent(cachetime,currenttime)) >= 900){//缓存过期，重新加载
                    // start must go back to 0 because showCachedate just advanced it. Otherwise
                    // the page-0 reply would fail the ipage == start check in onSuccess and be
                    // discarded.
                    start = 0;
                    getNewUserlist(0,pageSize);
                }
            }
            else{
                start = 0;
                getNewUserlist(0,pageSize);
            }
        }
        else{//无缓存
            start = 0;
            getNewUserlist(0,pageSize);
        }
    }


    /**
     * Parses a cached server body with the same fields and paging rules as onSuccess, so cached
     * and live data look identical on screen.
     */
    private void showCachedate(JSONObject jobj) {
        try {
            JSONObject result = jobj.getJSONObject("result");
            if(result != null){
                // Amounts are divided by 100 and truncated to whole units: "12345" gives 123.45,
                // then 123, shown as "123元". accPrdamt is shown unchanged.
                double bonus = Double.valueOf(result.getString("bonusAmt"))/100.00;
                int bonusamt1 = (int)bonus;
                double acc = Double.valueOf(result.getString("accAmount"))/100.00;
                int accAmount1 = (int)acc;
                String accprdamt1 = result.getString("accPrdamt");
                bonusamt.setText(String.valueOf(bonusamt1)+"元");
                accAmount.setText(String.valueOf(accAmount1)+"元");
                accprdamt.setText(">"+accprdamt1+"/笔\n交易入账");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = jobj.getJSONArray("tranList");
            total = jobj.getInt("total");
            int length = jsonArray.length();
            // A page is counted only if rows came back and some remain unshown. With total 12 and
            // pageSize 5: start 0→1 (5<12, "more"), 1→2 (10<12, "more"), 2→3 (15>=12, "没有更多了!").
            if(start*pageSize < total && length >0){
                if(start == 0){
                    itemlist.clear();
                }
                start++;
                if(start*pageSize >= total){
                    mloadMore.setText("没有更多了!");
                }
                else{
                    mloadMore.setText("点击加载更多!");
                }
            }
            // Rows are appended even when the paging guard above was false. Any missing field
            // throws and is swallowed below, leaving only the rows added so far.
            for(int i=0;i<length;i++) {
                NewUserItem oneitem = new NewUserItem();
                oneitem.setUserRegTime(jsonArray.getJSONObject(i).getString("createTime"));
                oneitem.setCustId(jsonArray.getJSONObject(i).getString("childId"));
                oneitem.setUserName(jsonArray.getJSONObject(i).getString("custName"));
                oneitem.setUserType(jsonArray.getJSONObject(i).getString("type"));
                oneitem.setShouyiAmount(jsonArray.getJSONObject(i).getString("amount"));
                oneitem.setRuzhangAmount(jsonArray.getJSONObject(i).getString("deposite"));
                oneitem.setUseruStatus(jsonArray.getJSONObject(i).getString("custStatus"));
                oneitem.setRewardStatus(jsonArray.getJSONObject(i).getString("status"));
                itemlist.add(oneitem);
            }
            // Visibility follows the accumulated list, not just this page, so an empty later page
            // keeps earlier rows on screen.
            if(itemlist.size() >0){
                listView.setVisibility(View.VISIBLE);
                mNodata.setVisibility(View.GONE);
                if(adapter == null){
                    adapter = new UserPgsListAdapter(mContext,itemlist,true);
                    listView.setAdapter(adapter);
                }
                else{
                    adapter.refresh(itemlist);
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                listView.setVisibility(View.GONE);
                mNodata.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
        }
    }

    /**
     * 获取邀请注册的用户明细
     * status	状态
     * queryType 查询用户类型
     * start	起始记录，从0开始
     * pageSize	每页大小
     *
     * **/
    private void getNewUserlist(final int ipage, final int pageSize){
        // The request carries the customer id and mobile from the global User, the fixed
        // queryType, the page counter, the page size and the current tab status.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("custId",User.uCustId);
        params.put("custMobile",User.uAccount);
        params.put("queryType",queryType);
        params.put("start", String.valueOf(ipage));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("status",queryStatus);
        inloading = true;
        // The reply handler below captures ipage and params, so each reply can be checked against
        // the state at the moment it was sent.
        MyHttpClient.post(mContext,"CK0004.json", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                inloading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.json(responseBody);
                BasicResponse response = null;
                try {
                    // If the body cannot be parsed, response stays null and the reply is dropped
                    // by the check that follows.
                    response = new BasicResponse(responseBody, mContext).getResult();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A reply for a tab or page the list has since left (a tab switch) is dropped.
                if (response == null || ipage != start || !queryStatus.equals(params.get("status")))
                    return;

                if (response.isSuccess()) {
                    JSONObject result = null;
                    try {
                        result = response.getJsonBody().getJSONObject("result");
                        if(result != null){
                            // The whole body is cached under the tab's key before its fields are
                            // read. This lets showCachedate read the same "result", "tranList" and
                            // "total" later.
                            User.SaveDatacache(getApplicationContext(), "shareInit" + queryStatus, response.getJsonBody());
                            // Same conversion as showCachedate: divide by 100 and truncate, e.g.
                            // "999" gives 9.99, shown as "9元".
                            double bonus = Double.valueOf(result.getString("bonusAmt"))/100.0;
                            int bonusamt1 = (int)bonus;

                            double acc = Double.valueOf(result.getString("accAmount"))/100.0;
                            int accAmount1 = (int)acc;

                            String accprdamt1 = result.getString("accPrdamt");
                            bonusamt.setText(String.valueOf(bonusamt1)+"元");
                            accAmount.setText(String.valueOf(accAmount1)+"元");
                            accprdamt.setText(">"+accprdamt1+"/笔\n交易入账");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONArray jsonArray = new JSONArray();
                    try {
                        jsonArray = response.getJsonBody().getJSONArray("tranList");
                        total = response.getJsonBody().getInt("total");
                        int length = jsonArray.length();
                        // Same paging rule as showCachedate: start advances only when rows arrived
                        // and start*pageSize is still below total.
                        if(start*pageSize < total && length >0){
                            if(start == 0){
                                itemlist.clear();
                            }
                            start++;
                            if(start*pageSize >= total){
                                mloadMore.setText("没有更多了!");
                            }
                            else{
                                mloadMore.setText("点击加载更多!");
                            }
                        }
                        // Each entry needs all eight string fields. The first one missing throws,
                        // and the rest of the page is skipped by the empty catch below.
                        for(int i=0;i<length;i++) {
                            NewUserItem oneitem = new NewUserItem();
                            oneitem.setUserRegTime(jsonArray.getJSONObject(i).getString("createTime"));
                            oneitem.setCustId(jsonArray.getJSONObject(i).getString("childId"));
                            oneitem.setUserName(jsonArray.getJSONObject(i).getString("custName"));
                            oneitem.setUserType(jsonArray.getJSONObject(i).getString("type"));
                            oneitem.setShouyiAmount(jsonArray.getJSONObject(i).getString("amount"));
                            oneitem.setRuzhangAmount(jsonArray.getJSONObject(i).getString("deposite"));
                            oneitem.setUseruStatus(jsonArray.getJSONObject(i).getString("custStatus"));
                            oneitem.setRewardStatus(jsonArray.getJSONObject(i).getString("status"));
                            itemlist.add(oneitem);
                        }
                        if(itemlist.size() >0){
                            listView.setVisibility(View.VISIBLE);
                            mNodata.setVisibility(View.GONE);
                            if(adapter == null){
                                adapter = new UserPgsListAdapter(mContext,itemlist,true);
                                listView.setAdapter(adapter);
                            }
                            else{
                                adapter.refresh(itemlist);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else {
                            listView.setVisibility(View.GONE);
                            mNodata.setVisibility(View.VISIBLE);
                        }
                    }catch (Exception e){
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request leaves totals, list and footer text as they were.
                inloading = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles the two tab buttons and the withdraw button. Every other tap handler in this
        // screen is a separate anonymous listener.
        switch(v.getId()){
            case R.id.tv_invit_sort_depos://待入账
                sortby("waite");
                break;
            case R.id.tv_invit_sort_done://已入账
                sortby("done");
                break;
            case R.id.tv_share_gotx://申请提现
                // Withdraw requires both a logged-in user and a passing status check, unlike the
                // tiles, which check status only.
                if(checkUserLogin() && checkUserStatus()) {
                    startActivity(new Intent(mContext, ApplyBonusActivity.class));
                }
                break;
        }
    }

    /**
     * 按钮排序，
     * */
    private void sortby(String type) {
        // Sets the tab status and swaps the red fill between the two tab buttons, then clears the
        // list and reloads through loadcachelist. Any other type keeps the current status but
        // still reloads.
        if("waite".equals(type)){
            queryStatus = "01";
            mSortwaite.setBackground(getResources().getDrawable(R.drawable.button_left_fillred));
            mSortdone.setBackground(getResources().getDrawable(R.drawable.button_right));
            mSortwaite.setTextColor(getResources().getColor(R.color.text_color_white));
            mSortdone.setTextColor(getResources().getColor(R.color.text_default));
        }
        else if("done".equals(type)){
            queryStatus = "02";
            mSortwaite.setBackground(getResources().getDrawable(R.drawable.button_left));
            mSortdone.setBackground(getResources().getDrawable(R.drawable.button_right_fillred));
            mSortwaite.setTextColor(getResources().getColor(R.color.text_default));
            mSortdone.setTextColor(getResources().getColor(R.color.text_color_white));
        }
        // Clearing here keeps rows of the previous tab out of view when the new tab has no cache
        // and must wait for the server.
        itemlist.clear();
        try {
            loadcachelist(queryStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Newcomer amounts from User are divided by 100 and printed with Double's own format,
            // so "150" shows "1.5元", not "1.50元". Any parse failure falls back to "0.00元" for
            // both.
            Double invamt = Double.valueOf(User.amountNewer)/100.00;
            mInvAmount.setText(invamt + "元");
            Double invdepo = Double.valueOf(User.depositeNewer)/100.00;
            mInvDeposite.setText(invdepo + "元");
        } catch (Exception e) {
            mInvAmount.setText("0.00元");
            mInvDeposite.setText("0.00元");
        }
    }

    /**
     * While running, it disables both tab buttons on every tick and enables them again when the
     * countdown ends.
     */
    class DelayDownTimer extends CountDownTimer {

        public DelayDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            mSortwaite.setEnabled(false);
            mSortdone.setEnabled(false);
        }

        @Override
        public void onFinish() {
            mSortwaite.setEnabled(true);
            mSortdone.setEnabled(true);
        }
    }

}

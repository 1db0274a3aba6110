/*
 * Shows the signed-in user's reward rows in two tabs, status "01" and "02", and pages them in when
 * the list footer is tapped. Each tab first draws its cached first page through loadcachelist and
 * showCachedate. It then asks getNewUserlist for a fresh first page when there is no cache, or
 * when TimeUtils.calDateDifferent reports an age of 600 or more. Both paths parse a page the same
 * way: they append rows to itemlist and advance start, a page counter that is sent as the
 * request's start value and compared with total. A reply is dropped when start or queryStatus has
 * moved on since it was sent.
 */
package com.pellarix.ysbei.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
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
 * 我的奖励
 */
public class MyBonuActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate and passed as the context to toasts, the adapter and
     * MyHttpClient.
     */
    private MyBonuActivity mContext;
    private TextView mSortwaite;
    private TextView mSortdone;
    /**
     * Rows shown by the adapter; emptied whenever paging restarts at page 0 and appended to by
     * each accepted page, whether cached or fetched.
     */
    private ArrayList<NewUserItem> itemlist;
    private ListView listView;
    private UserPgsListAdapter adapter;
    /**
     * Footer added below the list; its text view mloadMore acts as the load-more button and tells
     * whether pages remain.
     */
    private View loadMoreView;
    private TextView mloadMore;
    private LinearLayout mNodata;
    /**
     * Counts pages, not rows: it rises by one per accepted non-empty page, so start * pageSize is
     * the number of rows requested so far.
     */
    private int start = 0; // 请求数据的起始位置
    private int pageSize = 5; // 每页记录的数量
    /**
     * Taken from each parsed page's "total" field; paging stops once start * pageSize reaches it.
     */
    private int total = 0;// 数据总的数量
    private int visibleLastIndex = 0; // 当前可见的最后一条列表项的序列号
    /**
     * True from the moment getNewUserlist posts until onFinish or onFailure; only the footer tap
     * checks it, so tab switches and the empty-view tap can still send requests meanwhile.
     */
    private boolean inloading = false;
    /**
     * Stays "01" throughout the shown code and is sent unchanged as the queryType parameter.
     */
    private String queryType = "01";

    private String queryStatus="01"; //查询状态：01-待体现，02-已体现

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate reports android.R.id.home; other items return false so
        // the framework handles them.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else {
            return false;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bonu);
        ActionBar actbar = getSupportActionBar();
        actbar.setTitle("我的奖励");
        actbar.setDisplayHomeAsUpEnabled(true);
        this.mContext = this;
        mSortwaite = (TextView) findViewById(R.id.tv_mybonu_sort_depos);
        mSortdone = (TextView) findViewById(R.id.tv_mybonu_sort_done);
        mSortwaite.setOnClickListener(this);
        mSortdone.setOnClickListener(this);
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        mloadMore = (TextView) loadMoreView.findViewById(R.id.tv_item_loadmore);
        mloadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // More pages remain while the rows requested so far are fewer than total. With
                // total 12 and pageSize 5, the first page leaves start at 1, and taps then request
                // pages 1 and 2. At start 3, 15 >= 12, so the tap only shows "已加载完成".
                if ((start * pageSize) < total && !inloading) {
                    T.showInCenterShort(mContext, "加载中..");
                    getNewUserlist(start, pageSize);

                } else {
                    T.showInCenterShort(mContext, "已加载完成");
                    mloadMore.setText("没有更多了");
                }
            }
        });


        // Empty-state view, visible until a page with rows arrives; tapping it requests the
        // current tab's first page from the network, bypassing the cache.
        mNodata = ((LinearLayout) findViewById(R.id.ll_mybonus_nodata));
        mNodata.setVisibility(View.VISIBLE);
        mNodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start = 0;
                // itemlist is assigned further down in onCreate, but this listener only runs on a
                // tap after onCreate returns, so the list exists by then.
                itemlist.clear();
                getNewUserlist(start, pageSize);
            }
        });
        itemlist = new ArrayList<NewUserItem>();
        adapter = new UserPgsListAdapter(mContext, itemlist, false);
        listView = (ListView) findViewById(R.id.lv_mybonu_list);
        // The list stays hidden, with mNodata showing, until a parsed page leaves at least one row
        // in itemlist.
        listView.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        listView.addFooterView(loadMoreView); // 设置列表底部视图
        // onScroll records the last visible position; once scrolling stops, onScrollStateChanged
        // compares it with the footer's position and only logs when they match.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public int visibleItemCount;// 一屏可视有几项

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当停止滚动时，判断可视界面位置是否到最后一项
                int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
                // The footer sits right after the data rows, at position adapter.getCount(). With
                // 5 rows it is position 5; first visible 2 and 4 visible items give
                // visibleLastIndex 5, a match.
                int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && visibleLastIndex == lastIndex) {
                    Logger.i("LOADMORE", "loading...");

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
        // Starts on the "01" tab, matching queryStatus's initial value, at page 0.
        queryType = "01";
        start = 0;
        mloadMore.setText("点击加载更多!");
        try {
            // Shows the cached first page if there is one and fetches when needed; a JSONException
            // here is only printed.
            loadcachelist(queryStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View v) {
        // Both tab labels route here, each passing its own key to sortby.
        switch (v.getId()) {

            case R.id.tv_mybonu_sort_depos:
                sortby("waite");
                break;
            case R.id.tv_mybonu_sort_done:
                sortby("done");
                break;
            default:
                break;
        }
    }

    /**
     * Sets queryStatus and swaps the filled and outline backgrounds and text colours so the chosen
     * tab looks selected, then restarts paging for that tab through loadcachelist. Any other key
     * keeps the current status but still reloads it.
     */
    private void sortby(String str){
        if ("waite".equals(str)) { // 待体现
            queryStatus="01";
            mSortwaite.setBackground(getResources().getDrawable(R.drawable.button_left_fillred));
            mSortdone.setBackground(getResources().getDrawable(R.drawable.button_right));
            mSortwaite.setTextColor(getResources().getColor(R.color.text_color_white));
            mSortdone.setTextColor(getResources().getColor(R.color.text_default));

        } else if ("done".equals(str)) { // 已体现
            queryStatus="02";
            mSortwaite.setBackground(getResources().getDrawable(R.drawable.button_left));
            mSortdone.setBackground(getResources().getDrawable(R.drawable.button_right_fillred));
            mSortwaite.setTextColor(getResources().getColor(R.color.text_default));
            mSortdone.setTextColor(getResources().getColor(R.color.text_color_white));
        }
        try {
            // Resetting start and itemlist before loading means a reply still in flight for the
            // old tab fails the status check in getNewUserlist and is dropped.
            start = 0;
            itemlist.clear();
            loadcachelist(queryStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 加载本地缓存列表
     */
    private void loadcachelist(String status) throws JSONException {
        // The cache key is "mybonu" plus the status, so each tab keeps its own cached first page.
        this.queryStatus=status;
        JSONObject jsonObject = User.getDatacacheWithtime(getApplicationContext(),"mybonu"+this.queryStatus);
        if (jsonObject != null) {
            // Cached rows are parsed as page 0, which leaves start at 1 when the cache holds rows
            // and pages remain.
            start = 0;
            itemlist.clear();
            showCachedate(jsonObject);
            String curtime = TimeUtils.getCurTimeStr();
            String cacheTime = jsonObject.optString("time");
            if (cacheTime != null) {
                long delay = Long.valueOf(TimeUtils.calDateDifferent(cacheTime, curtime));
                // At 600 or more, the first page is fetched again with start back at 0, so the
                // reply passes the start check and, being page 0, clears the cached rows before
                // adding fresh ones. Below 600, the cached page stands and the next footer tap
                // asks for page 1.
                if (delay >= 600) {// 缓存过旧，重新从网络获取数据
                    start = 0;
                    getNewUserlist(0, pageSize);

                }
            } else {
                start = 0;
                getNewUserlist(0, pageSize);
            }
        } else {// 本地没有缓存
            // With no cache, the list is emptied and page 0 is requested; the list and empty view
            // keep their state until a reply arrives.
            start = 0;
            itemlist.clear();
            getNewUserlist(start, pageSize);
        }
    }


    /**
     * 展示缓存列表
     */
    private void showCachedate(JSONObject jsonBody) {
        // Parses the cached body exactly as getNewUserlist parses a fetched page. start and the
        // footer text change only when the page has rows and pages remain, but rows are appended
        // either way.
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = jsonBody.getJSONArray("tranList");
            total = jsonBody.getInt("total");
            int j = jsonArray.length();
            if ((start * pageSize) < total && j > 0) {
                if (start == 0) {
                    itemlist.clear();
                }
                // Moves the page counter past the page just parsed.
                start++;
                // Uses ">=" so an exact fit ends the "more" label. With total 10 and pageSize 5,
                // after two pages the label reads "没有更多了!".
                if (start * pageSize >= total) {
                    mloadMore.setText("没有更多了!");
                } else {
                    mloadMore.setText("点击加载更多!");
                }

            }

            // Each tranList entry becomes one NewUserItem. getString throws on a missing key,
            // which ends parsing at that entry and keeps the rows added before it.
            for (int i = 0; i < j; i++) {
                NewUserItem item = new NewUserItem();
                item.setUserRegTime(jsonArray.getJSONObject(i).getString("createTime"));
                item.setCustId(jsonArray.getJSONObject(i).getString("childId"));
                item.setUserName(jsonArray.getJSONObject(i).getString("custName"));
                item.setUserType(jsonArray.getJSONObject(i).getString("type"));
                item.setShouyiAmount(jsonArray.getJSONObject(i).getString("amount"));
                item.setRuzhangAmount(jsonArray.getJSONObject(i).getString("deposite"));
                item.setUseruStatus(jsonArray.getJSONObject(i).getString("custStatus"));
                item.setRewardStatus(jsonArray.getJSONObject(i).getString("status"));
                itemlist.add(item);
            }

            // The choice between list and empty view depends on all rows held so far, not on this
            // page alone.
            if (itemlist.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                mNodata.setVisibility(View.GONE);
                if (adapter == null) {
                    adapter = new UserPgsListAdapter(mContext, itemlist, true);
                    listView.setAdapter(adapter);
                } else {
                    adapter.refresh(itemlist);
                    adapter.notifyDataSetChanged();
                }

            } else {
                listView.setVisibility(View.GONE);
                mNodata.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {

        }
    }

    /**
     * 获取奖励列表
     */
    private void getNewUserlist(int startNum, int pageSize) {

        // Sends the user's id and account from User, the fixed queryType, the page counter as
        // start and the current tab's status. The handler keeps params, so its "status" records
        // which tab the request was for.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("custId", User.uCustId);
        params.put("custMobile", User.uAccount);
        params.put("queryType", queryType);
        params.put("start", String.valueOf(startNum));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("status",queryStatus);
        // Set before posting and cleared in onFinish or onFailure.
        inloading = true; // 异步请求 网络状态为加载中
        MyHttpClient.post(mContext, "CK0016.json", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.json(responseBody);
                BasicResponse response = null;
                try {
                    // A body that BasicResponse cannot parse leaves response null, and the check
                    // below drops it.
                    response = new BasicResponse(responseBody, mContext).getResult();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An unparsable body, or a reply for a tab or page the list has since left (a tab
                // switch or a repeated first-page request), leaves the current list and paging untouched.
                if (response == null || startNum != start || !queryStatus.equals(params.get("status"))) {
                    return;
                }
                // A reply that does not report success changes nothing on screen and is not
                // cached.
                if (response.isSuccess()) {
                    // Only the first page is cached, so a reopened screen pages on from it.
                    if (startNum == 0) User.SaveDatacache(getApplicationContext(),"mybonu"+queryStatus, response.getJsonBody());
                    JSONArray jsonArray = new JSONArray();

                    try {
                        jsonArray = response.getJsonBody().getJSONArray("tranList");
                        total = response.getJsonBody().getInt("total");
                        int j = jsonArray.length();
                        // Same paging step as in showCachedate: clear the list on page 0, then
                        // count the page and update the footer text.
                        if ((start * pageSize) < total && j > 0) {
                            if (start == 0) {
                                itemlist.clear();
                            }
                            start++;
                            if (start * pageSize >= total) {
                                mloadMore.setText("没有更多了!");
                            } else {
                                mloadMore.setText("点击加载更多!");
                            }

                        }

                        for (int i = 0; i < j; i++) {
                            NewUserItem item = new NewUserItem();
                            item.setUserRegTime(jsonArray.getJSONObject(i).getString("createTime"));
                            item.setCustId(jsonArray.getJSONObject(i).getString("childId"));
                            item.setUserName(jsonArray.getJSONObject(i).getString("custName"));
                            item.setUserType(jsonArray.getJSONObject(i).getString("type"));
                            item.setShouyiAmount(jsonArray.getJSONObject(i).getString("amount"));
                            item.setRuzhangAmount(jsonArray.getJSONObject(i).getString("deposite"));
                            item.setUseruStatus(jsonArray.getJSONObject(i).getString("custStatus"));
                            item.setRewardStatus(jsonArray.getJSONObject(i).getString("status"));
                            itemlist.add(item);
                        }

                        // As with cached data, the view shown depends on the total rows held, so
                        // an empty later page keeps earlier rows visible.
                        if (itemlist.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            mNodata.setVisibility(View.GONE);
                            if (adapter == null) {
                                adapter = new UserPgsListAdapter(mContext, itemlist, true);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.refresh(itemlist);
                                adapter.notifyDataSetChanged();
                            }

                        } else {
                            listView.setVisibility(View.GONE);
                            mNodata.setVisibility(View.VISIBLE);

                        }
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or failure, so the footer accepts another request
                // once this one is done.
                inloading = false; // 异步请求 网络状态为加载完毕

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Also cleared here, before onFinish runs.
                inloading = false; // 异步请求 网络状态为加载完毕
            }
        });
    }

}

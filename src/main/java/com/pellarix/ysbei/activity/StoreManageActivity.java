/*
 * Shows the user's stores as a paged list fetched from Urls.LOADSTORELIST, with a footer that
 * loads the next page and an empty-state panel that retries. loadData posts the user's ids along
 * with start and pageSize. Its callback appends the parsed StoreItems to itemlist, which the
 * adapter shares, and advances start. It also copies the store marked ischeck "1" into User's
 * static fields and saves it. The fields start, total and inloading are shared by the click
 * handlers, the callback and onCheckedClick, which resets the paging and reloads from the first
 * page.
 */
package com.pellarix.ysbei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.adapter.StoreAdapter;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.beans.StoreItem;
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
 * 门店管理页面
 */
public class StoreManageActivity extends BaseActivity implements StoreAdapter.onItemClickListener {
    private Context mContext;
    private StoreAdapter adapter;
    /**
     * The adapter is built over this same list, so adding or clearing items and then calling
     * notifyDataSetChanged is how the rows change.
     */
    private ArrayList<StoreItem> itemlist;
    private ListView listView;
    private View loadMoreView;
    private TextView mloadMore;
    private LinearLayout mLlnodata,openStore;
    /**
     * A page index, not an item offset: it is sent as "start" and goes up by one for each
     * non-empty page.
     */
    private int start = 0;
    private int pageSize = 5;
    /**
     * Comes from the last successful response and stays 0 before that. A footer tap before any
     * load therefore gives 0 < 0, which is false, and shows "没有更多了".
     */
    private int total = 0;
    /**
     * Set before each post and cleared in onFinish, so the footer and the empty panel cannot start
     * a second request while one is out.
     */
    private boolean inloading = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mystore_manage);
        mContext = this;
        actionBarsetTitle("门店管理");
        actionBarShowLeftArrow(true);
        actionBarShow();
        openStore = findViewById(R.id.ll_store_addzone);
        openStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, StoreGuideActivity.class));
            }
        });
        itemlist = new ArrayList<>();
        adapter = new StoreAdapter(mContext, itemlist);
        adapter.setOnItemClickListener(this);
        listView = findViewById(R.id.lv_user_store_list);
        listView.setAdapter(adapter);
        // The list stays hidden and the empty panel shown until a response brings at least one
        // item.
        listView.setVisibility(View.GONE);
        mLlnodata = findViewById(R.id.ll_store_nodata);
        mLlnodata.setVisibility(View.VISIBLE);
        mLlnodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with whatever value start currently holds, once the request out has
                // answered.
                if (!inloading) {
                    loadData();
                }
            }
        });
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        listView.addFooterView(loadMoreView);
        mloadMore = loadMoreView.findViewById(R.id.tv_item_loadmore);
        mloadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // More pages remain while start * pageSize < total. For example, with pageSize 5,
                // start 2 and total 12, 10 < 12 loads another page.
                if (start * pageSize < total && !inloading) {
                    T.showInCenterShort(mContext, "加载中..");
                    loadData();
                } else {
                    T.showInCenterShort(mContext, "已加载完成");
                    mloadMore.setText("没有更多了");
                }
            }
        });
        // Loads the first page, with start 0.
        loadData();

    }

    /***** 加载后台存储数据*/
    private void loadData() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("custId", User.uCustId);
        parameters.put("custMobile", User.uAccount);
        parameters.put("start", String.valueOf(start));
        parameters.put("pageSize", String.valueOf(pageSize));
        inloading = true;
        // Captures the page index at send time. If onCheckedClick resets start to 0 while the
        // request for page 2 is out, the check 2 != 0 drops that answer instead of appending stale
        // rows.
        final int page = start;
        MyHttpClient.post(mContext, Urls.LOADSTORELIST, parameters, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so inloading is cleared either
                // way.
                inloading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Logger.json(response);
                BasicResponse bs = null;
                try {
                    bs = new BasicResponse(response, mContext).getResult();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A parse failure or a null result ends here silently with no UI change, as does a
                // response whose isSuccess is false, or one for a page asked before onCheckedClick
                // started the list again.
                if (bs == null || page != start) {
                    return;
                }
                if (bs.isSuccess()) {
                    JSONArray array = new JSONArray();
                    try {
                        // The body must hold a "result" array and an int "total". A missing key
                        // throws, and the catch below hides the list and shows the empty panel.
                        array = bs.getJsonBody().getJSONArray("result");
                        total = bs.getJsonBody().getInt("total");
                        int len = array.length();
                        // An empty page leaves start unchanged. With pageSize 5 and total 12,
                        // start goes 1, 2, 3, and only at 3 (15 >= 12) does "没有更多了!" appear. With
                        // total 10, start 2 gives 10 >= 10, so it appears after the second page.
                        // start is advanced before the items are parsed.
                        if (start * pageSize < total && len > 0) {
                            start++;
                            if (start * pageSize >= total) {
                                mloadMore.setText("没有更多了!");
                            } else {
                                mloadMore.setText("点击加载更多!");
                            }
                        }
                        for (int x = 0; x < len; x++) {
                            StoreItem item = new StoreItem();
                            //门店id
                            String storeId = array.getJSONObject(x).getString("storeId");
                            item.setStoreId(storeId);
                            //用户id
                            item.setCustId(array.getJSONObject(x).getString("custId"));
                            //商户号
                            String merCode = array.getJSONObject(x).getString("merCode");
                            item.setMerCode(merCode);
                            //门店状态
                            item.setStatus(array.getJSONObject(x).getString("status"));
                            //认证状态
                            item.setAuthStatus(array.getJSONObject(x).getString("authStatus"));
                            //门店简称
                            String simpleName = array.getJSONObject(x).getString("simpleName");
                            item.setSimpleName(simpleName);
                            //门店全称
                            item.setFullName(array.getJSONObject(x).getString("fullName"));
                            //结算人
                            item.setSettAccName(array.getJSONObject(x).getString("accName"));
                            //结算银行
                            item.setSettBank(array.getJSONObject(x).getString("accBank"));
                            //结算卡号
                            String accCardno = array.getJSONObject(x).getString("accCardno");
                            item.setSettCardNo(accCardno);
                            //接收通知的手机号
                            String accMobile = array.getJSONObject(x).getString("accmobile");
                            item.setSettMobile(accMobile);
                            String settMode = array.getJSONObject(x).getString("settMode");
                            item.setSettlMode(settMode);
                            //是否选中
                            String ischeck = array.getJSONObject(x).getString("ischeck");
                            item.setChecked(ischeck);
                            // Only the item with ischeck "1" is copied into User. If several are
                            // marked, the loop leaves the last one in place.
                            if ("1".equals(ischeck)) {
                                //商户信息存储
                                User.simpleName = simpleName;
                                User.accCardno = accCardno;
                                User.accMobile = accMobile;
                                User.storeId = storeId;
                                User.storeMerCode = merCode;
                                User.settleMode = settMode;
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("simpleName", simpleName);
                                    json.put("storeId", storeId);
                                    json.put("storeCode", merCode);
                                    json.put("settMode", User.settleMode);
                                    // storeNumber comes from User and not from this response, so
                                    // it keeps whatever value User already held.
                                    json.put("storeNumber", User.storeNumber);
                                    json.put("accCardno", User.accCardno);
                                    json.put("accmobile", User.accMobile);
                                    // Failures while building or saving the JSON are ignored,
                                    // after the User fields have already been updated.
                                    User.SaveStoreInfo(getApplicationContext(), json);

                                } catch (Exception e) {
                                }
                            }
                            itemlist.add(item);
                        }
                        // The check uses the whole accumulated list, so an empty later page still
                        // leaves the earlier rows showing.
                        if (itemlist.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            mLlnodata.setVisibility(View.GONE);
                            if (adapter == null) {
                                adapter = new StoreAdapter(mContext, itemlist);
                                listView.setAdapter(adapter);
                            } else {
                                // adapter is created in onCreate, so this redraws the rows from
                                // the shared itemlist.
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            listView.setVisibility(View.GONE);
                            mLlnodata.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        listView.setVisibility(View.GONE);
                        mLlnodata.setVisibility(View.VISIBLE);
                    }

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failure only shows a toast. start is unchanged, so the next footer or
                // empty-panel tap asks for the same page again.
                T.showInCenterShort(mContext, "网络错误,请检查网络");
            }
        });
    }

    @Override
    public void onCheckedClick() {
        // Going back to the first page and clearing the list makes the reload replace the rows
        // instead of appending to them. The page check in the callback drops answers to requests
        // sent before this reset.
        start = 0;
        itemlist.clear();
        loadData();

    }

    @Override
    public void onDeleteClick(String id) {

    }
}

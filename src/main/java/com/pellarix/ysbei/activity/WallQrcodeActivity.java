/*
 * Shows the current user's payment code plates as a paged list, five per page. getWallcodeData
 * posts the customer id, mobile, page counter, page size and termType to SY0028.json and appends
 * each returned terminal to itemlist, which WallCodeAdapter displays. The fields start, total and
 * inloading are shared between that callback and the footer and retry click handlers: the callback
 * advances start and records total, the footer tap loads the next page only while start*pageSize
 * is below total, and the no-data view restarts from page zero. The add button only shows a toast
 * telling the user to contact their provider.
 */
package com.pellarix.ysbei.activity;

import android.content.Context;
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
import com.pellarix.ysbei.adapter.WallCodeAdapter;
import com.pellarix.ysbei.beans.WallCodeItem;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallQrcodeActivity extends AppCompatActivity implements WallCodeAdapter.onItemClickListener {
    private ListView listView;
    private Context mContext;
    /**
     * start counts pages already loaded, not items; it is sent as the start parameter and only the
     * success callback advances it.
     */
    private int start = 0;
    private int pageSize = 5;
    private int visibleLastIndex = 0;   //最后的可视项索引
    /**
     * total comes from each success response and is compared with start*pageSize to decide whether
     * more pages remain.
     */
    private int total = 0;//总记录数
    /**
     * Set when a request starts and cleared in onFinish or onFailure. The footer click and the
     * retry tap check it; onCreate does not.
     */
    private boolean inloading = false;//避免多次点击
    private ActionBar actBar;
    private LinearLayout mLlnodata;//无数据
    private TextView mAdd;//申请
    //加载更多
    private View loadMoreView;
    private TextView mloadMore;
    private ArrayList<WallCodeItem> itemlist;
    private WallCodeAdapter adapter;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_qrcode);
        actBar=getSupportActionBar();
        actBar.setTitle("收款码牌管理");
        actBar.setDisplayHomeAsUpEnabled(true);
        mContext=this;
        mAdd=(TextView)findViewById(R.id.tv_wallcode_add);
        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                T.showInCenterLong(mContext,"请联系您的服务商申请安装");
            }
        });
        itemlist=new ArrayList<>();
        mLlnodata=(LinearLayout)findViewById(R.id.ll_wallcode_nodata);
        mLlnodata.setVisibility(View.VISIBLE);
        mLlnodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry restarts from the first page and empties the list first, because responses
                // append to itemlist. A tap while a request is out waits for its answer.
                if (inloading) {
                    return;
                }
                start = 0;
                itemlist.clear();
                getWallcodeData(start,pageSize);
            }
        });
        // The adapter wraps itemlist itself, so appending to itemlist and calling
        // notifyDataSetChanged is how new rows appear.
        adapter=new WallCodeAdapter(mContext,itemlist);
        adapter.setOnItemClickListener(this);
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        mloadMore=(TextView)loadMoreView.findViewById(R.id.tv_item_loadmore);
        mloadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with total 12 and pageSize 5: after two pages start is 2 and 10 < 12, so
                // a tap requests the next page; after that start is 3 and the tap falls to the
                // else branch. A tap while a request is pending also takes the else branch.
                if((start*pageSize)<total&&!inloading) {
                    T.showInCenterShort(mContext, "加载中..");
                    getWallcodeData(start, pageSize);

                }else{
                    T.showInCenterShort(mContext, "已加载完成");
                    mloadMore.setText("没有更多了");
                }
            }
        });
        listView=(ListView)findViewById(R.id.lv_wallcode_listview);
        // The list stays hidden until a response carries at least one item, leaving the no-data
        // view as the visible state.
        listView.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        // Pages after the first are requested only by tapping this footer.
        listView.addFooterView(loadMoreView);    //设置列表底部视图
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public int visibleItemCount;        // 当前窗口可见项总数
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动到底部
                int itemsLastIndex = adapter.getCount() - 1;    //数据集最后一项的索引
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && visibleLastIndex == itemsLastIndex){
                    //如果是自动加载,可以在这里放置异步加载数据的代码
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.visibleItemCount = visibleItemCount;
                // Example: firstVisibleItem 3 with 4 visible rows gives visibleLastIndex 6.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
        // First page, requested as soon as the views are wired.
        start=0;
        itemlist.clear();
        getWallcodeData(start,pageSize);
    }

    private void getWallcodeData(int _start,int pagesize){
        HashMap<String,String>params=new HashMap<>();
        params.put("custId", User.uCustId);
        params.put("custMobile",User.uAccount);
        params.put("start",String.valueOf(_start));
        params.put("pageSize",String.valueOf(pagesize));
        params.put("termType","00");//00-收款码牌
        inloading=true;
        MyHttpClient.post(mContext, "SY0028.json", params,  new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Logger.json(response);
                // new String decodes the body with the platform default charset.
                String responseString = new String(response);
                JSONObject object;
                System.out.println("[成功返回响应..]");
                System.out.println(responseString);
                try{
                    JSONObject result = new JSONObject(responseString);
                    object = result.getJSONObject("REP_BODY");
                    // Only an RSPCOD of 000000 is handled as success; any other code shows the
                    // server's RSPMSG as a toast and leaves the list unchanged.
                    if (object.getString("RSPCOD").equals("000000")) {
                        JSONArray jsonArray=new JSONArray();
                        try{
                            // total is refreshed from every successful page, so the remaining-page
                            // check uses the latest count.
                            total=object.getInt("total");//总记录数
                            jsonArray=object.getJSONArray("termList");
                            int size=jsonArray.length();
                            // start advances only when the request was within total and returned
                            // rows; an empty page leaves it unchanged, so the next tap asks for
                            // the same page again.
                            if ((start * pageSize) < total && size > 0) {
                                start++;
                                // Example: total 12, pageSize 5. Pages 0, 1 and 2 load; after the
                                // third, start is 3 and 15 >= 12, so the footer reads no more.
                                if ((start * pageSize) >= total) {
                                    mloadMore.setText("没有更多了!");
                                } else {
                                    mloadMore.setText("点击加载更多!");
                                }
                            }
                            // Rows are appended, not replaced, which is why the retry handler
                            // clears itemlist before page zero. Each entry must have all five
                            // string keys or the inner catch runs, keeping rows already appended.
                            for(int i=0;i<size;i++) {
                                WallCodeItem item = new WallCodeItem();
                                item.setCustId(jsonArray.getJSONObject(i).getString("custId"));
                                item.setStoreId(jsonArray.getJSONObject(i).getString("storeId"));
                                item.setStoreName(jsonArray.getJSONObject(i).getString("storeName"));
                                item.setDeviceId(jsonArray.getJSONObject(i).getString("terminalNo"));
                                item.setTermType(jsonArray.getJSONObject(i).getString("terminalType"));
                                itemlist.add(item);
                            }
                            // itemlist holds every page so far, so earlier rows keep the list
                            // visible even when this page is empty.
                            if(itemlist.size()>0){
                                listView.setVisibility(View.VISIBLE);
                                mLlnodata.setVisibility(View.GONE);
                                if (adapter == null) {
                                    adapter = new WallCodeAdapter(mContext, itemlist);
                                    listView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }else{
                                listView.setVisibility(View.GONE);
                                mLlnodata.setVisibility(View.VISIBLE);
                            }
                        }catch (Exception e){
                            // A missing total or termList, or an incomplete entry, ends here;
                            // start may already have advanced past this page.
                            adapter.notifyDataSetChanged();
                            T.showInCenterShort(mContext, "获取失败");
                        }
                    }else {
                        String rspmsg=object.getString("RSPMSG");
                        T.showInCenterShort(mContext,rspmsg);
                    }
                }catch (JSONException e){
                    // A body that is not JSON or lacks REP_BODY or RSPCOD is only printed; no
                    // toast appears.
                    e.printStackTrace();
                }
            }
            @Override
            public void onFinish(){
                super.onFinish();
                inloading=false;
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                inloading=false;
            }
        });
    }

    @Override
    public void onSelectClick(String value) {

    }
}

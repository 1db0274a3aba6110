/*
 * Builds the home screen: tiles that open other activities once gate checks pass, a header with
 * the current store name, a short paged list of orders, and a version check that decides which
 * tile zone is shown. onCreateView wires every view and starts the version check. onResume fills
 * the list from a cached first page when one exists, and asks the server for page 0 when there is
 * no cache or the cached "time" is 600 or more behind now by TimeUtils.calDateDifferent.
 * getOrderlist and showCachedate share the fields start, total, orderlist and the adapter: start
 * counts accepted pages, so a load at start 0 clears the list and later pages append to it. The
 * gate helpers read static User state and either return true or open a login screen or dialog and
 * return false, so each click handler stops at the first failing check.
 */
package com.pellarix.ysbei.fragment.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.Navigation;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.AppUpdateUtil;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.activity.BeisaoActivity;
import com.pellarix.ysbei.activity.EquipActivity;
import com.pellarix.ysbei.activity.FastPayActivity;
import com.pellarix.ysbei.activity.FutureActivity;
import com.pellarix.ysbei.activity.LoginActivity;
import com.pellarix.ysbei.activity.OrderDetailActivity;
import com.pellarix.ysbei.activity.SettleModeActivity;
import com.pellarix.ysbei.activity.StoreGuideActivity;
import com.pellarix.ysbei.activity.StorelistActivity;
import com.pellarix.ysbei.activity.UserCertifyActivity;
import com.pellarix.ysbei.activity.WallQrcodeActivity;
import com.pellarix.ysbei.activity.ZhusaoActivity;
import com.pellarix.ysbei.adapter.OrderHomeAdapter;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.beans.OrderItem;
import com.pellarix.ysbei.globle.Urls;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pellarix.ysbei.utils.TimeUtils;
import com.pellarix.ysbei.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements OrderHomeAdapter.onClickListener {

    private LinearLayout mMapai, mBaobiao, mDevice;

    private TextView mSwitchstore, mStoreName;
    private LinearLayout mZhusao, mBeisao, mFacepay, mMobpay ,mPayzone;      //支付频道

    private LinearLayout mAddstore, mFuture, mSettmode, mBroad, mEquip;
    private TextView mMoreord;
    private FragmentManager manager;

    /**
     * Shown in place of mPayzone when checkUpdate sees the same version and app status "0";
     * whenever checkUpdate sets these two zones, it gives them opposite visibility.
     */
    private LinearLayout mOptiomzone;       //更多选项-升级


    //当前订单列表
    private ListView listView;
    private OrderHomeAdapter adapter;
    private ArrayList<OrderItem> orderlist;
    /**
     * Written by the list's scroll listener as the position of the last row on screen, counted
     * from the top of the adapter.
     */
    private int visibleLastIndex; // 最后的可视项索引
    /**
     * start is advanced by one for each page accepted into orderlist and is also the page number
     * sent on the next load; pageSize is the number of rows asked for per request.
     */
    private int start = 0, pageSize = 4;
    /**
     * Set by getOrderlist just before posting and cleared when the response handler finishes or
     * fails; while it is true, further list loads are refused.
     */
    private boolean inloading = false;
    /**
     * Row count from the "total" field of the latest list body; compared with start * pageSize to
     * decide whether more pages remain.
     */
    private int total = 0;
    private TextView mloadMore;
    private View loadMoreView;
    private LinearLayout mLlnodata;     //无数据提示

    //提示
    private AlertDialog.Builder builder;
    //app当前版本
    private String appVersion;
    //APP版本信息
    private PackageInfo pkg;
    //app更新下载
    private String downloadLink;
    //app当前状态
    private String appstatus;
    //延时按钮重复点击
    private DelayDownTimer delaytime;

    /**
     * Inflates the layout and attaches every click handler, leaving the list hidden behind the
     * no-data panel until a load fills orderlist. It ends by reading this app's package info and
     * starting the asynchronous version check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        //获取APP状态
        appstatus = User.appStatus;
        //初始化判断权限
        mOptiomzone = root.findViewById(R.id.ll_top_optionzone);
        mPayzone = root.findViewById(R.id.ll_top_payzone);

        //汇聚码牌
        mMapai = root.findViewById(R.id.ll_home_mapai);
        // Login is checked before certification, so a signed-out user is sent to the login screen
        // instead of seeing a certification dialog; each helper shows its own prompt before
        // returning false.
        mMapai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check login
                if (!checkUserLogin()) return;
                //check certify
                if (!checkUserStatus()) return;
                startActivity(new Intent(getActivity(), WallQrcodeActivity.class));
            }
        });
        //报表
        mBaobiao = root.findViewById(R.id.ll_home_baobiao);
        mBaobiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves to another destination of the navigation graph that hosts this fragment,
                // with no login or certification check.
                Navigation.findNavController(root).navigate(R.id.navigation_report);
            }
        });
        //设备
        mDevice = root.findViewById(R.id.ll_home_shebei);
        mDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the same activity as the mEquip tile below, but without the login and
                // certification checks that tile applies.
                startActivity(new Intent(getActivity(), EquipActivity.class));
            }
        });


        //商户选择
        mStoreName = root.findViewById(R.id.tv_home_simpname);
        mSwitchstore = root.findViewById(R.id.tv_home_switch);
        mSwitchstore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check certify
                if (!checkUserStatus()) return;
                Intent intent = new Intent(getActivity(), StorelistActivity.class);
                // Only certification is checked here; the extra "switch" is set to "1" before the
                // store list opens.
                intent.putExtra("switch", "1");
                startActivity(intent);
            }
        });

        //支付频道
        mZhusao = root.findViewById(R.id.ll_home_zhusao);
        mBeisao = root.findViewById(R.id.ll_home_beisao);
        mFacepay = root.findViewById(R.id.ll_home_shualian);
        mMobpay = root.findViewById(R.id.ll_home_mobpay);

        // The two scan tiles skip the login check and need certification plus at least one store;
        // checkStoreNumber runs second, so an uncertified user sees the certification dialog
        // rather than the store prompt.
        mZhusao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check certify
                if (!checkUserStatus()) return;
                //check store num
                if (!checkStoreNumber()) return;

                startActivity(new Intent(getActivity(), ZhusaoActivity.class));
            }
        });
        mBeisao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check certify
                if (!checkUserStatus()) return;
                //check store num
                if (!checkStoreNumber()) return;
                startActivity(new Intent(getActivity(), BeisaoActivity.class));
            }
        });
        mFacepay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check login
                if (!checkUserLogin()) return;
                //check certify
                if (!checkUserStatus()) return;

                Intent intent = new Intent(getActivity(), FastPayActivity.class);
                // Face pay and mobile pay start the same activity; only the "paychan" extra tells
                // them apart.
                intent.putExtra("paychan", "01");
                startActivity(intent);
            }
        });
        mMobpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check login
                if (!checkUserLogin()) return;
                //check certify
                if (!checkUserStatus()) return;

                Intent intent = new Intent(getActivity(), FastPayActivity.class);
                intent.putExtra("paychan", "00");
                startActivity(intent);
            }
        });

        //更多选项
        mAddstore = root.findViewById(R.id.ll_home_addstore);
        mFuture = root.findViewById(R.id.ll_home_future);
        mSettmode = root.findViewById(R.id.ll_home_settmode);
        mBroad = root.findViewById(R.id.ll_home_borad);
        mEquip = root.findViewById(R.id.ll_home_equip);
        mAddstore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check login
                if (!checkUserLogin()) return;
                //check certify
                if (!checkUserStatus()) return;
                startActivity(new Intent(getActivity(), StoreGuideActivity.class));
            }
        });
        mFuture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check user login
                if (!checkUserLogin()) return;
                //check certify
                if (!checkUserStatus()) return;
                startActivity(new Intent(getActivity(), FutureActivity.class));
            }

        });

        // Settle mode is the only tile that applies all three gates: login, certification and
        // store count.
        mSettmode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check login
                if (!checkUserLogin()) return;
                //check certify
                if (!checkUserStatus()) return;
                //check store num
                if (!checkStoreNumber()) return;
                startActivity(new Intent(getActivity(), SettleModeActivity.class));
            }
        });

        mBroad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the voice prompt dialog with no gate checks.
                setSoundbox();
            }
        });
        mEquip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check login
                if (!checkUserLogin()) return;
                //check certify
                if (!checkUserStatus()) return;
                startActivity(new Intent(getActivity(), EquipActivity.class));
            }
        });

        //获取更多订单
        mMoreord = root.findViewById(R.id.tv_home_refresh);
        mMoreord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets start to 0 so the response clears orderlist and rebuilds it from page 0;
                // if a load is already running, getOrderlist returns at once although the toast
                // still shows.
                T.showInCenterShort(getActivity(), "加载中..");
                start = 0;
                getOrderlist(start, pageSize);
            }
        });


        //无数据提示
        mLlnodata = root.findViewById(R.id.ll_home_nodata);
        // The no-data panel starts visible and the list hidden; a load with rows swaps them.
        mLlnodata.setVisibility(View.VISIBLE);
        mLlnodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //刷新
                getOrderlist(start, pageSize);
            }
        });

        //订单列表
        orderlist = new ArrayList<OrderItem>();
        // The adapter holds the same orderlist instance that the load methods clear and append to;
        // row taps come back to this fragment through onSelectClick.
        adapter = new OrderHomeAdapter(getActivity(), orderlist, false);
        adapter.setOnItemClickListener(this);
        // The footer row carries the "load more" text, which the load methods rewrite to say
        // whether more pages remain.
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        mloadMore = (TextView) loadMoreView.findViewById(R.id.tv_item_loadmore);
        mloadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With pageSize 4 and total 10, start 3 gives 12 >= 10, so the footer only reports
                // the end; start 2 gives 8 < 10, so page 2 is requested. A load already in flight
                // also takes the end branch.
                if (start * pageSize >= total || inloading) {
                    T.showInCenterShort(getActivity(), "已加载完成");
                    mloadMore.setText("没有更多了");
                } else {
                    T.showInCenterShort(getActivity(), "加载中..");
                    getOrderlist(start, pageSize);
                }
            }
        });
        listView = root.findViewById(R.id.lv_home_ordlistview);
        // The footer is added after setAdapter; the list stays hidden until a load brings rows.
        listView.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        listView.addFooterView(loadMoreView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public int visibleItemCount;

            /**
             * 滚动状态发生改变时调用
             * */
            @Override
            public void onScrollStateChanged(
                    AbsListView view, int scrollState
            ) {
                int itemsLastIndex = adapter.getCount();
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex) {
                    //如果是自动加载,可以在这里放置异步加载数据的代码
                }

            }

            /**
             * 滚动过程中调用
             * */
            @Override
            public void onScroll(
                    AbsListView view,
                    int firstVisibleItem,
                    int visibleItemCount,
                    int totalItemCount
            ) {
                this.visibleItemCount = visibleItemCount;
                // Example: first visible position 2 with 5 rows on screen gives a last visible
                // index of 2 + 5 - 1 = 6.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });


        // 获取包管理者
        try {
            // Reads this app's own package entry with no extra flags, to get its version name and
            // label.
            pkg = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 获取版本号
        appVersion = pkg.versionName;
        /*
         *检查更新
         */
        try {
            // Exceptions thrown while starting the update request are printed, and the view is
            // still returned.
            checkUpdate(pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return root;
    }

    //check store state
    private boolean checkStoreNumber() {
        // One store or more passes; otherwise a dialog offers StoreGuideActivity and false is
        // returned at once, since the dialog does not wait for the user's choice.
        if (User.storeNumber >= 1) return true;

        builder = new AlertDialog.Builder(getActivity());
        //设置对话框标题
        builder.setTitle("尚未开通交易商户");
        //设置对话框内容
        builder.setMessage("点确定前往开通交易商户！");

        //设置按钮
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(getActivity(), StoreGuideActivity.class));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();

        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Nothing is shown or loaded when User.login is false, so the views stay as onCreateView
        // left them.
        if (User.login) {
            // An empty name and the literal text "null" both get the "no store opened" label.
            if (TextUtils.isEmpty(User.simpleName)) {
                mStoreName.setText("未开通商户");
            } else {
                if ("null".equals(User.simpleName)) mStoreName.setText("未开通商户");
                else mStoreName.setText(User.simpleName);
            }
            //显示数据信息
            JSONObject jsonObject = User.getDatacacheWithtime(getContext().getApplicationContext(), "home");
            if (jsonObject != null) {
                //显示缓存信息
                try {
                    // start is reset first, so showCachedate treats the cached body as page 0: it
                    // clears orderlist and, when the body has rows, leaves start at 1.
                    start = 0;
                    showCachedate(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //定时更新信息
                String currminute = TimeUtils.getCurTimeStr();
                String lastminute = jsonObject.optString("time");
                if (lastminute != null) {
                    // With the cache on screen, a new page-0 request is made only when the
                    // difference between the saved "time" and now is 600 or more; a fresher cache
                    // is shown without contacting the server.
                    long secondes = Long.valueOf(TimeUtils.calDateDifferent(lastminute, currminute));
                    if (secondes >= 600) {
                        start = 0;
                        getOrderlist(start, pageSize);
                    }
                } else {
                    start = 0;
                    getOrderlist(start, pageSize);
                }
            } else {
                //请求信息
                start = 0;
                // With no cache at all, the first page is requested straight away.
                getOrderlist(start, pageSize);
            }
        }
    }

    /*
    显示缓存信息
     */
    private void showCachedate(JSONObject result) throws JSONException {
        // Applies the same paging and row mapping as the success branch of getOrderlist, but to a
        // body taken from the cache instead of the network.
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = result.getJSONArray("tranList");
            total = result.getInt("total");
            int count = jsonArray.length();
            // For a cached body with total 10 and 4 rows at start 0: 0 < 10, so the list is
            // cleared and start becomes 1; then 4 < 10, so the footer offers more.
            if (start * pageSize < total && count > 0) {
                if (start == 0) orderlist.clear();
                start = start + 1;
                if (start * pageSize >= total) {
                    mloadMore.setText("没有更多了!");
                } else {
                    mloadMore.setText("点击加载更多!");
                }
            }

            // Each entry must carry all the keys read below; getString throws on a missing key,
            // which lands in the catch and keeps the rows added before it.
            for (int i = 0; i < count; i++) {
                OrderItem orderItem = new OrderItem();
                orderItem.setPrdOrdNo(jsonArray.getJSONObject(i).getString("prdordNo"));
                orderItem.setCreateTime(jsonArray.getJSONObject(i).getString("ordtime"));
                orderItem.setPrductName(jsonArray.getJSONObject(i).getString("goodsName"));
                orderItem.setCustId(jsonArray.getJSONObject(i).getString("storeId"));
                orderItem.setOrdAmt(jsonArray.getJSONObject(i).getString("ordamt"));
                orderItem.setPayType(jsonArray.getJSONObject(i).getString("payType"));
                orderItem.setModifyTime(jsonArray.getJSONObject(i).getString("modifyTime"));
                orderItem.setCreateTime(jsonArray.getJSONObject(i).getString("ordtime"));
                orderlist.add(orderItem);
            }
            // The list and the no-data panel always take opposite visibility here, depending on
            // whether orderlist holds any rows.
            if (orderlist.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                mLlnodata.setVisibility(View.GONE);
                if (adapter == null) {
                    adapter = new OrderHomeAdapter(getActivity(), orderlist, true);
                    listView.setAdapter(adapter);
                } else {
                    // refresh receives the same list instance the adapter already holds, and the
                    // notify call redraws the rows.
                    adapter.refresh(orderlist);
                    adapter.notifyDataSetChanged();
                }

            } else {
                listView.setVisibility(View.GONE);
                mLlnodata.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // On any parse error the adapter only redraws what orderlist now holds; the visibility
            // of the list and the panel is left as it was.
            adapter.notifyDataSetChanged();
        }
    }


    /*
     *语音开关
     */
    private void setSoundbox() {
        // Both buttons only dismiss the dialog and show a short centred toast naming the choice.
        builder = new AlertDialog.Builder(getActivity());
        //设置对话框标题
        builder.setTitle("提示");
        //设置对话框内容
        builder.setMessage("请选择是否开启语音提醒？");

        //设置按钮
        builder.setPositiveButton("开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //开启音箱提醒
                T.showInCenterShort(getActivity(), "开启音箱提醒");
            }
        });
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //关闭音箱提醒
                T.showInCenterShort(getActivity(), "关闭音箱提醒");
            }
        });
        builder.create();
        builder.show();
    }


    /*
     *获取订单列表
     */
    private void getOrderlist(final int page, int pageSize) {
        // Returns with no request while an earlier one is outstanding, so at most one list request
        // runs at a time.
        if (inloading) return;
        HashMap<String, String> map = new HashMap<String, String>();
        // The customer id and account come from the static User state, and the order status filter
        // is always "01".
        map.put("custId", User.uCustId);
        map.put("custMobile", User.uAccount);
        map.put("ordstatus", "01");
        // The page index is posted under "start", next to the page size.
        map.put("start", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));

        // The guard is set before posting, so a second tap that arrives before the response is
        // refused.
        inloading = true;
        MyHttpClient.post(getActivity(), Urls.TRADE_ORDLIST, map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                //打印请求结果
                Logger.json(response);
                String result = new String(response);
                System.out.println("[成功返回响应..]");
                System.out.println(result);
                // An empty body ends the handler without touching the list; the guard is still
                // released in onFinish.
                if (TextUtils.isEmpty(result)) return;

                //解析数据
                try {
                    BasicResponse basicResponse = new BasicResponse(response, getActivity());
                    BasicResponse res = basicResponse.getResult();
                    // A null result ends the handler and leaves the list unchanged.
                    if (res == null) return;
                    // Only a successful body for page 0 is cached under "home", which is what
                    // onResume later passes to showCachedate; page is the value that was sent,
                    // captured as final for this callback.
                    if (res.isSuccess()) {
                        //缓存数据
                        if (page == 0) User.SaveDatacache(getContext().getApplicationContext(), "home", res.getJsonBody());
                        //显示数据信息
                        JSONArray jsonArray = new JSONArray();
                        try {
                            jsonArray = res.getJsonBody().getJSONArray("tranList");
                            total = res.getJsonBody().getInt("total");
                            int count = jsonArray.length();
                            // The method parameter pageSize shadows the field, so the field is
                            // named explicitly here. start is the field as it stands when the
                            // response arrives, not the value that was sent as page.
                            if (start * HomeFragment.this.pageSize < total && count > 0) {
                                // A start of 0 marks a fresh load, so the old rows are dropped
                                // before the new page is appended.
                                if (start == 0) orderlist.clear();
                                start = start + 1;
                                // With pageSize 4 and total 10, start is 1 after the first page (4
                                // >= 10 is false, so more can load). After the third page start is
                                // 3 (12 >= 10), so the footer says there is nothing more.
                                if (start * HomeFragment.this.pageSize >= total) {
                                    mloadMore.setText("没有更多了!");
                                } else {
                                    mloadMore.setText("点击加载更多!");
                                }
                            }

                            // Rows are mapped the same way as in showCachedate, so the cached and
                            // live lists look alike.
                            for (int i = 0; i < count; i++) {
                                OrderItem orderItem = new OrderItem();
                                orderItem.setPrdOrdNo(jsonArray.getJSONObject(i).getString("prdordNo"));
                                orderItem.setCreateTime(jsonArray.getJSONObject(i).getString("ordtime"));
                                orderItem.setPrductName(jsonArray.getJSONObject(i).getString("goodsName"));
                                orderItem.setCustId(jsonArray.getJSONObject(i).getString("storeId"));
                                orderItem.setOrdAmt(jsonArray.getJSONObject(i).getString("ordamt"));
                                orderItem.setPayType(jsonArray.getJSONObject(i).getString("payType"));
                                orderItem.setModifyTime(jsonArray.getJSONObject(i).getString("modifyTime"));
                                orderItem.setCreateTime(jsonArray.getJSONObject(i).getString("ordtime"));
                                orderlist.add(orderItem);
                            }

                            // As in showCachedate, the list and the no-data panel swap visibility
                            // depending on whether any rows remain.
                            if (orderlist.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                mLlnodata.setVisibility(View.GONE);
                                if (adapter == null) {
                                    adapter = new OrderHomeAdapter(getActivity(), orderlist, true);
                                    listView.setAdapter(adapter);
                                } else {
                                    adapter.refresh(orderlist);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                listView.setVisibility(View.GONE);
                                mLlnodata.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            // A parse error keeps the rows already appended and only asks the
                            // adapter to redraw them.
                            adapter.notifyDataSetChanged();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs once the request has ended, so the guard is released after success as well
                // as after failure.
                inloading = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request shows nothing to the user and leaves the list and start
                // unchanged.
                inloading = false;
            }
        });
    }

    /*
    检查用户是否登录
     */
    private boolean checkUserLogin() {
        // A signed-out user is sent to the login screen, and the caller stops because false is
        // returned.
        if (User.login) return true;

        startActivity(new Intent(getActivity(), LoginActivity.class));
        return false;
    }

    /*
    检查用户是否实名认证
     */
    private boolean checkUserStatus() {
        // Only uStatus 2 returns true and skips the dialog. Statuses 0, 1 and 3 each get their own
        // message, and any other value keeps the default message and also returns false.
        boolean result = true;
        String msg = "认证状态";
        if (User.uStatus == 0) {
            result = false;
            msg = "用户未认证，请点确定完成实名认证";
        } else if (User.uStatus == 1) {
            result = false;
            msg = "认证审核中";
        } else if (User.uStatus == 2) {
            msg = "已完成认证";
        } else if (User.uStatus == 3) {
            result = false;
            msg = "认证审核不通过";
        } else {
            result = false;
        }

        //没弹认证，通过处理
        if (User.uStatus != 2) {
            builder = new AlertDialog.Builder(getActivity());
            //设置对话框标题
            builder.setTitle("提示");
            //设置对话框内容
            builder.setMessage(msg);

            //设置按钮
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Only the not-yet-certified case goes on to UserCertifyActivity; for pending,
                    // rejected or unknown status the button just closes the dialog.
                    if (User.uStatus == 0) {
                        startActivity(new Intent(getActivity(), UserCertifyActivity.class));
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create();
            builder.show();
        }

        return result;
    }

    @Override
    public void onSelectClick(String ordno) {
        // Row-tap callback from the adapter registered in onCreateView; passes the order number to
        // the detail screen as the "ordno" extra.
        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
        intent.putExtra("ordno", ordno);
        startActivity(intent);
    }


    /**
     * Each tick keeps the refresh text disabled and onFinish enables it again, so a timer started
     * with N ms blocks repeat taps on it for about N ms.
     */
    class DelayDownTimer extends CountDownTimer {

        public DelayDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mMoreord.setEnabled(false);
        }

        @Override
        public void onFinish() {
            mMoreord.setEnabled(true);
        }
    }

    /*
   app版本更新
    */
    private void checkUpdate(PackageInfo pkg) {
        // Sends the app's display label, not its package name, as "appName", with "check" set to
        // "1".
        String appname = pkg.applicationInfo.loadLabel(getActivity().getPackageManager()).toString();
        System.out.println("========check version====>>>>" + appname);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("appName", appname);
        map.put("check", "1");
        MyHttpClient.post(getActivity(), Urls.CHECK_UPDATE, map, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                //打印请求结果
                Logger.json(new String(response));
                try {
                    BasicResponse basicResponse = new BasicResponse(response, getActivity());
                    BasicResponse res = basicResponse.getResult();
                    // Only a successful body is read; otherwise the server's message is shown as a
                    // long centred toast.
                    if (res.isSuccess()) {
                        String checkState = res.getJsonBody().optString("checkState");
                        String selfVersion = Utils.getVersion(getActivity());
                        String netVersion = res.getJsonBody().optString("appVersion").trim();
                        // An empty server version becomes "0", so the part-by-part comparison
                        // below always has a number to parse.
                        if ("".equals(netVersion)) {
                            netVersion = "0";
                        }
                        String netfilesize = res.getJsonBody().optString("appFileSzie").trim();
                        final String netMessage = res.getJsonBody().optString("fileDesc");
                        String appsts = res.getJsonBody().optString("appStatus");

                        Logger.d("appstatus:" + appsts);

                        // Equal version strings: status "0" stores "0" in User.appStatus and shows
                        // the option zone instead of the pay zone; any other status stores "1" and
                        // shows the pay zone.
                        if (selfVersion.equals(netVersion)) {//没有版本更新
                            if ("0".equals(appsts)) {
                                User.appStatus = "0";
                                mPayzone.setVisibility(View.GONE);
                                mOptiomzone.setVisibility(View.VISIBLE);
                            } else {
                                User.appStatus = "1";
                                mPayzone.setVisibility(View.VISIBLE);
                                mOptiomzone.setVisibility(View.GONE);
                            }
                        } else {//有版本更新
                            // Differing version strings: only status "1" can lead to the update
                            // dialog, and the pay zone is shown whatever the status is.
                            if ("1".equals(appsts)) {
                                User.appStatus = "1";
                                downloadLink = res.getJsonBody().optString("fileUrl");
                                // Both version names are compared part by part as whole numbers,
                                // a missing part counting as 0, so 1.0.1 is newer than 1.0.
                                String[] newversion = netVersion.split("\\."), oldversion = appVersion.split("\\.");
                                int newer = 0;
                                // Each part is read with Integer.parseInt, so numeric parts are
                                // expected. For server 1.2.0 against installed 1.10, the first
                                // parts tie at 1, then 2 against 10 gives a negative result, so no
                                // dialog appears even though the strings differ.
                                for (int i = 0; newer == 0 && i < Math.max(newversion.length, oldversion.length); i++)
                                    newer = Integer.compare(i < newversion.length ? Integer.parseInt(newversion[i]) : 0, i < oldversion.length ? Integer.parseInt(oldversion[i]) : 0);
                                //升级提醒
                                if (newer > 0) {
                                    // The dialog receives the server's description, its checkState
                                    // and the new version name, and uses the saved file link for
                                    // the download.
                                    new AppUpdateUtil(getActivity(), downloadLink).showUpdateNoticeDialog(netMessage, checkState, netVersion);
                                }
                            }
                            mPayzone.setVisibility(View.VISIBLE);
                            mOptiomzone.setVisibility(View.GONE);
                        }
                    } else {
                        T.showInCenterLong(getActivity(), res.getMsg());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
}

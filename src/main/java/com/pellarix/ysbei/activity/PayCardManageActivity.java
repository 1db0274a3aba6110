/*
 * Lists the user's saved bank cards, lets them switch the list into an edit mode for unbinding
 * cards, and returns a chosen card to the caller. getPayCardlist posts the customer id, refills
 * cardlist from the server's bankCardList array and keeps that array in templistArray.
 * refreshListview either redraws from that kept array with edit flags set, or fetches again.
 * deleteCard unbinds a card and reloads the list on success, while selecting a card ends the
 * activity with the card's number and type as its result. The list and the no-data panel are
 * switched so that only one of them shows at a time.
 */
package com.pellarix.ysbei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.adapter.PayCardListAdapter;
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
 * Registers itself as the adapter's item listener, so the adapter's delete and select clicks
 * arrive in onDeleteClick and onSelectClick below.
 */
public class PayCardManageActivity extends BaseActivity implements PayCardListAdapter.onItemClickListener, MenuItem.OnActionExpandListener {

    private Context mContext;
    /**
     * True while rows are shown in edit mode; set only by the two menu items and passed straight
     * to refreshListview.
     */
    private boolean edit_flg;
    /**
     * Card type from the launching intent, set to "00" when the extra is absent.
     */
    private String cardType;
    private ArrayList<BankCardItem> cardlist;
    private PayCardListAdapter adapter;
    private ListView listView;
    private LinearLayout mLlnodata;
    /**
     * Last bankCardList array received from the server, which lets edit mode rebuild rows without
     * a new request; stays null until the first successful fetch.
     */
    private JSONArray templistArray;
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cardlist_menu, menu);

        // Every menu item gets this activity as its expand listener; see onMenuItemActionExpand
        // for what that does.
        for (int i = 0; i < menu.size(); i++) {        //Set the Action Expand Listener
            MenuItem item = menu.getItem(i);
            item.setOnActionExpandListener(this);
        }
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, the edit item redraws the kept cards with edit controls,
        // and the refresh item leaves edit mode by fetching again.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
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
        // Returning false lets other handlers process items not matched here.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_card_manage);
        actionBarsetTitle("常用银行卡");
        actionBarShowLeftArrow(true);
        mContext = this;

        cardType = getIntent().getStringExtra("cardType");
        if (cardType == null) {
            cardType = "00";
        }

        mLlnodata = (LinearLayout) findViewById(R.id.ll_paycard_nodata);
        // The no-data panel starts visible and doubles as a retry button: tapping it sends the
        // list request again.
        mLlnodata.setVisibility(View.VISIBLE);
        mLlnodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPayCardlist();
            }
        });

        cardlist = new ArrayList<BankCardItem>();
        // Starts in non-edit mode over the same cardlist instance that the fetch code later clears
        // and refills.
        adapter = new PayCardListAdapter(mContext, cardlist, false);    //非编辑状态
        listView = (ListView) findViewById(R.id.lv_paycard_cardlist);
        listView.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        // The cast works because this activity implements the adapter's onItemClickListener.
        adapter.setOnItemClickListener((PayCardListAdapter.onItemClickListener) mContext);

        /**
         * 添加银行卡
         */
        TextView addBtn = (TextView) findViewById(R.id.btn_paycard_addcard);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a card stops here unless checkUserStatus passes; the bind screen opens
                // with operation type "00".
                if (!checkUserStatus())
                    return;
                Intent intent = new Intent(PayCardManageActivity.this, BankCardBundActivity.class);
                intent.putExtra("orpertype", "00");
                intent.putExtra("tittle", "添加银行卡");
                startActivity(intent);
            }
        });

        // This first fetch runs without a login check; onResume then fetches again when
        // checkUserLogin passes, so a fresh launch can send two requests.
        getPayCardlist();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on each resume means a card bound in the screen started above shows once the
        // user comes back.
        if (checkUserLogin()) {
            getPayCardlist();
        }
    }

    /**
     * 获取银行卡
     */
    private void getPayCardlist() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Only the customer id from User is sent; the reply body must hold a bankCardList array.
        params.put("custId", User.uCustId);
        MyHttpClient.post(mContext, Urls.GET_PAYCARD_LIST, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.json(responseBody);
                BasicResponse bodyBean;
                try {
                    bodyBean = new BasicResponse(responseBody, mContext).getResult();
                } catch (JSONException e) {
                    e.printStackTrace();
                    bodyBean = null;
                }
                // A null result from BasicResponse or a JSON parse failure ends the callback
                // without touching the list; a response that is not a success is also dropped
                // without a message.
                if (bodyBean == null)
                    return;
                if (bodyBean.isSuccess()) {
                    JSONArray listArray = new JSONArray();

                    // A missing field in any entry ends the loop. Rows added so far stay in
                    // cardlist and the adapter is told, but the visibility update below does not
                    // run; an error toast is shown.
                    try {
                        listArray = bodyBean.getJsonBody().getJSONArray("bankCardList");
                        BankCardItem bankCard;

                        // The list is emptied before refilling so repeated fetches don't stack
                        // duplicate rows; the adapter keeps pointing at this same list object.
                        if (cardlist.size() > 0) {
                            cardlist.clear();
                        }
                        templistArray = new JSONArray();
                        // The raw array is kept so refreshListview can rebuild rows in edit mode
                        // later without another request.
                        templistArray = listArray;
                        for (int i = 0; i < listArray.length(); i++) {
                            bankCard = new BankCardItem();
                            bankCard.setBankName(listArray.getJSONObject(i).getString("bankName"));
                            bankCard.setCardNo(listArray.getJSONObject(i).getString("cardNo"));
                            bankCard.setMobileNo(listArray.getJSONObject(i).getString("mobileNo"));
                            bankCard.setCardType(listArray.getJSONObject(i).getString("cardType"));
                            // Fetched rows always start out of edit mode, whatever edit_flg holds.
                            bankCard.setEdit(false);
                            cardlist.add(bankCard);
                        }
                        if (cardlist.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            mLlnodata.setVisibility(View.GONE);

                            if (adapter == null) {
                                adapter = new PayCardListAdapter(mContext, cardlist, true);
                                listView.setAdapter(adapter);
                            } else {
                                // refresh hands the refilled list to the adapter and
                                // notifyDataSetChanged redraws the rows.
                                adapter.refresh(cardlist);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty array swaps back to the tappable no-data panel.
                            listView.setVisibility(View.GONE);
                            mLlnodata.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        adapter.notifyDataSetChanged();
                        T.showCustomeFail(mContext, "读取银行卡信息错误");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // An HTTP or network failure only shows a toast; the current list and which panel
                // is visible stay as they were.
                T.showCustomeFail(mContext, "网络错误");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Redraws the list in or out of edit mode. In edit mode with no kept array yet, it returns at
     * once. With a non-empty kept array and edit true, rows are rebuilt from templistArray with
     * their edit flag on. Every other case, including leaving edit mode or edit with an empty
     * array, clears the list and fetches again, but only when checkUserLogin passes.
     */
    private void refreshListview(boolean edit) {
        if (templistArray == null) {
            if (edit) {
                return;
            }
        }
        if (templistArray != null && templistArray.length() > 0 && edit) {
            cardlist.clear();
            for (int i = 0; i < templistArray.length(); i++) {
                BankCardItem bankCard = new BankCardItem();
                try {
                    bankCard.setBankName(templistArray.getJSONObject(i).getString("bankName"));
                    bankCard.setCardNo(templistArray.getJSONObject(i).getString("cardNo"));
                    bankCard.setMobileNo(templistArray.getJSONObject(i).getString("mobileNo"));
                    bankCard.setCardType(templistArray.getJSONObject(i).getString("cardType"));
                    bankCard.setEdit(edit);
                    cardlist.add(bankCard);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (cardlist.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                mLlnodata.setVisibility(View.GONE);

                if (adapter == null) {
                    adapter = new PayCardListAdapter(mContext, cardlist, true);
                    listView.setAdapter(adapter);
                } else {
                    adapter.refresh(cardlist);
                    adapter.notifyDataSetChanged();
                }
            } else {
                listView.setVisibility(View.GONE);
                mLlnodata.setVisibility(View.VISIBLE);
            }
        } else {
            // When the login check fails the list is left unchanged and nothing is reloaded.
            if (checkUserLogin()) {
                cardlist.clear();
                getPayCardlist();
            }
        }
    }

    //解绑银行卡
    private void deleteCard(String cardNo) {
        // Unbinds one card; the request carries the customer id, the account mobile, the card
        // number, operation type "4" and a fixed card type "00".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("custId", User.uCustId);
        params.put("custMobile", User.uAccount);
        params.put("cardNo", cardNo);
        params.put("operType", "4");//解绑
        params.put("cardType", "00");
        MyHttpClient.post(mContext, Urls.DELETE_BANKCARD, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // A toast appears as soon as the request starts, before any reply.
                T.showInCenterShort(mContext, "删除银行卡");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Logger.json(bytes);
                try {
                    BasicResponse bodyBean = new BasicResponse(bytes, mContext).getResult();
                    if (bodyBean == null)
                        return;
                    if (bodyBean.isSuccess()) {
                        JSONObject result = new JSONObject();
                        result = bodyBean.getJsonBody().getJSONObject("result");
                        // The nested result object decides the outcome, not only the outer success
                        // flag.
                        if (result != null && !"".equals(result)) {
                            String resultCode = result.get("resultCode").toString();
                            String msg = result.get("message").toString();
                            // Only resultCode "0000" counts as success, drops the card's CVN and
                            // reloads the list. Any other code shows the server's message.
                            if ("0000".equals(resultCode)) {
                                User.removeCvnCache(getApplicationContext(), cardNo);       //解绑后，删除cvn
                                getPayCardlist();
                            } else {
                                T.showCustomeFail(mContext, msg);
                            }
                        } else {
                            T.showCustomeFail(mContext, "删除失败");
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed, so no message reaches the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                T.showCustomeFail(mContext, "网络错误 请检查网络连接是否正常");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public void onDeleteClick(String cardNo) {
        // 删除银行卡
        deleteCard(cardNo);
    }

    @Override
    public void onSelectClick(String cardNo, String cardType) {
        Intent intent = new Intent();
        intent.putExtra("cardNo", cardNo);
        intent.putExtra("cardType", cardType);
        setResult(RESULT_OK, intent);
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

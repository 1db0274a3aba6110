/*
 * Binds a list of StoreItem records into expandable rows showing the store's short name, merchant
 * code, settlement account, account-opening and authorization status, and a settlement-mode label.
 * A tap on a row's title zone shows or hides its detail section. A tap on the check icon posts a
 * current-store request to Urls.EDIT_STORE, and a tap on the mode label opens a D0/D1 dialog that
 * posts to Urls.STORE_SETTMODE. Both requests call the registered listener's onCheckedClick only
 * when the server's result object carries resultCode "0000", so setOnItemClickListener must run
 * before any tap. Binding a row whose checked flag is 1 also writes that store into the static
 * User fields.
 */
package com.pellarix.ysbei.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.beans.StoreItem;
import com.pellarix.ysbei.globle.Urls;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreAdapter extends BaseAdapter {

    private Context context;
    private List<StoreItem> list;
    private LayoutInflater inflater;
    /**
     * Rebuilt on every checkSettMode call, so it holds the builder of the most recent dialog.
     */
    private AlertDialog.Builder builder;
    /**
     * Set to true inside the EDIT_STORE success callback when the reply's resultCode is "0000";
     * setdefaultStore returns this field.
     */
    boolean isSucees = false;


    public StoreAdapter(Context context, List<StoreItem> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it names a row slot rather than a store and changes
        // when the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final StoreItem detail = list.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null root, the layout_* attributes on the root of item_store_list are
            // ignored, so the row gets the list's default layout params.
            convertView = inflater.inflate(R.layout.item_store_list, null);
            viewHolder.llContBox = (LinearLayout) convertView.findViewById(R.id.item_store_containner);

            viewHolder.itemSimplenameView = (TextView) convertView.findViewById(R.id.tv_item_store_simplename);
            viewHolder.lltitlezone = (LinearLayout) convertView.findViewById(R.id.ll_item_store_titlezone);
            viewHolder.itemContentView = (LinearLayout) convertView.findViewById(R.id.ll_item_store_content);
            viewHolder.checkView = (ImageView) convertView.findViewById(R.id.item_iv_store_check);
            viewHolder.sotreCodeView= (TextView) convertView.findViewById(R.id.tv_item_store_code);
            viewHolder.itemAccnameView = (TextView) convertView.findViewById(R.id.item_tv_accName);
            viewHolder.itembankView = (TextView) convertView.findViewById(R.id.item_tv_bankname);
            viewHolder.itemAccCardnoView = (TextView) convertView.findViewById(R.id.item_tv_accCardno);
            viewHolder.itemStatusiew = (TextView) convertView.findViewById(R.id.item_tv_store_status);
            viewHolder.itemAuthStatusView = (TextView) convertView.findViewById(R.id.item_tv_store_authstatus);
            viewHolder.settlModeTextView = (TextView) convertView.findViewById(R.id.item_tv_store_settlMode);

            // The holder rides on the view as its tag, so a recycled view skips the findViewById
            // lookups and only rebinds the data below.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Anonymous listeners can only capture final locals; the listeners are replaced on every
        // bind, so a recycled view's taps act on the store now shown, not the one it held before.
        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.lltitlezone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because every bind below sets the detail section back to GONE, an expanded row
                // collapses again when it is scrolled off and rebound.
                if (finalViewHolder.itemContentView.getVisibility() == View.VISIBLE) {
                    finalViewHolder.itemContentView.setVisibility(View.GONE);
                } else {
                    finalViewHolder.itemContentView.setVisibility(View.VISIBLE);
                }
            }
        });

        // 结算方式设置
        viewHolder.settlModeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The storeId comes from the item bound at this moment, so a tap opens the mode
                // dialog for this row's store.
                checkSettMode(detail.getStoreId());

            }
        });

        // item checkbox
        viewHolder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean returned by setdefaultStore is ignored here; the outcome reaches the
                // screen only through the listener's onCheckedClick.
                setdefaultStore(detail.getStoreId());// 编辑当前门店
            }
        });

        // Set the original state
        viewHolder.ischecked = detail.getChecked();
        // getChecked must hold a numeric string, since Integer.valueOf throws
        // NumberFormatException otherwise; "1" shows the checked icon and any other number the
        // unchecked one, and both branches collapse the detail section.
        if (Integer.valueOf(detail.getChecked()) == 1) {
            viewHolder.checkView.setImageResource(R.mipmap.checked);
            viewHolder.itemContentView.setVisibility(View.GONE);// set default storeinfo
            // Binding has a side effect: each time a checked row is drawn, User.simpleName and
            // User.storeId take that store's values, so with several checked rows the one bound
            // last wins.
            User.simpleName = detail.getSimpleName();
            User.storeId = detail.getStoreId();
        } else {
            viewHolder.checkView.setImageResource(R.mipmap.uncheck);
            viewHolder.itemContentView.setVisibility(View.GONE);
        }

        // 根据settlemode设置对应状态的文字显示
        String settlMode = detail.getSettlMode();
        // D0 and D1 are labelled as not
        // refundable; any other value, including null, asks the user to choose a mode.
        if ("D0".equals(settlMode)) {
            viewHolder.settlModeTextView.setText("D0结算（不支持退款）");
        } else if ("D1".equals(settlMode)) {
            viewHolder.settlModeTextView.setText("D1结算(不支持退款)");
        } else if ("T1".equals(settlMode)) {
            // T1 gets a plain label, without the no-refund note that D0 and D1 carry.
            viewHolder.settlModeTextView.setText("T1结算");

        } else {
            viewHolder.settlModeTextView.setText("请设置结算方式");
        }

        viewHolder.itemSimplenameView.setText(detail.getSimpleName());// 门店简称

        // StoreItem data
        viewHolder.storeId = detail.getStoreId();
        viewHolder.itemSimplenameView.setText(detail.getSimpleName());

        String storeCode = detail.getMerCode();
        // The literal text "null" counts as missing alongside null and empty, e.g. a merCode of
        // "null" yields a blank field rather than the word.
        if (!TextUtils.isEmpty(storeCode) && !("null".equals(storeCode))) {
            viewHolder.sotreCodeView.setText(detail.getMerCode());
        } else {
            // Clearing the text keeps a recycled view from showing the previous store's code.
            viewHolder.sotreCodeView.setText("");
        }
        viewHolder.itemAccnameView.setText(detail.getSettAccName());
        viewHolder.itembankView.setText(detail.getSettBank());
        viewHolder.itemAccCardnoView.setText(detail.getSettCardNo());
        // Only status 0 (pending account opening) and 1 (account opened) set text; any other
        // number leaves whatever the view last showed. Like getChecked, the status must parse as
        // an integer.
        if (Integer.valueOf(detail.getStatus()) == 0) {
            viewHolder.itemStatusiew.setText("待开户");
        } else if (Integer.valueOf(detail.getStatus()) == 1) {
            viewHolder.itemStatusiew.setText("开户完成");
        }

        // authStatus 0 means unauthorized, 1 Alipay authorization done and 2 WeChat authorization
        // done; other values leave the text unchanged.
        if (Integer.valueOf(detail.getAuthStatus()) == 0) {
            viewHolder.itemAuthStatusView.setText("未授权");
        } else if (Integer.valueOf(detail.getAuthStatus()) == 1) {
            viewHolder.itemAuthStatusView.setText("支付宝授权完成");
        } else if (Integer.valueOf(detail.getAuthStatus()) == 2) {
            viewHolder.itemAuthStatusView.setText("微信授权完成");

        }

        return convertView;
    }

    /**
     * Caches the row's child views; storeId and ischecked copy the bound item's values as strings
     * on each bind.
     */
    public class ViewHolder {
        public TextView itemFullNameView;
        public TextView itemSimplenameView;
        public TextView itembankView;
        public TextView itemAccnameView;
        public TextView itemAccCardnoView;
        public TextView itemStatusiew;
        public ImageView checkView;
        public TextView itemAuthStatusView;
        public LinearLayout llContBox;/** item 整体外框*/

        public LinearLayout itemContentView;
        public LinearLayout lltitlezone;
        public TextView settlModeTextView;
        public String storeId;
        public String ischecked;

        public TextView sotreCodeView;

    }


    //    设置结算方式
    private void checkSettMode(final String storeId) {

        // Offers only D0 (positive button) and D1 (negative button); each button dismisses the
        // dialog before sending the choice with the storeId captured when the row was tapped.
        builder = new AlertDialog.Builder(context);
        builder.setTitle("请选择结算方式");
        builder.setMessage("D0结算 每笔交易实时到账，不支持客户取消交易退款\n\nD1结算 每天的交易合并次日到账，支持客户取消交易退款\n\n");
        builder.setPositiveButton("D0结算", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setSettMode("D0", storeId);
            }
        });

        builder.setNegativeButton("D1结算", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setSettMode("D1", storeId);

            }
        });

        builder.create();
        builder.show();

    }

    /**
     * Posts storeId, the customer id from User, the chosen mode and operType "2". A null
     * BasicResponse result ends silently, and when isSuccess holds, the "result" object's
     * resultCode decides the outcome. For example, {"resultCode":"0000","message":...} toasts the
     * message, stores setmode in User.settleMode and calls onCheckedClick; any other code only
     * toasts the message.
     */
    private void setSettMode(final String setmode, String storeId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("storeId", storeId);
        params.put("custId", User.uCustId);
        params.put("settMode", setmode);
        params.put("operType", "2");

        MyHttpClient.post(context, Urls.STORE_SETTMODE, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                T.showInCenterShort(context, "设置结算方式");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {

                Logger.json(responseBytes);
                try {
                    BasicResponse result = new BasicResponse(responseBytes, context).getResult();
                    if(result == null){
                        return;
                    }
                    if (result.isSuccess()) {
                        new JSONObject();
                        // getJSONObject throws JSONException when "result" is absent or not an
                        // object; the catch below only prints the trace, so the user then sees no
                        // toast.
                        JSONObject responseBody = result.getJsonBody().getJSONObject("result");

                        String usermsg = null;
                        String resultCode = null;

                        if (responseBody != null && !"".equals(responseBody)) {
                            // get also throws JSONException if resultCode or message is missing,
                            // which lands in the same catch.
                            resultCode = responseBody.get("resultCode").toString();
                            usermsg = responseBody.get("message").toString();

                            if ("0000".equals(resultCode)) {
                                T.showInCenterShort(context, usermsg);
                                // User.settleMode changes only after the server confirms, so a
                                // rejected request leaves the previous mode in place.
                                User.settleMode=setmode;//设置结算方式回调
                                mOnItemClickListener.onCheckedClick();

                            } else {
                                T.showInCenterShort(context, usermsg);
                            }
                        } else {
                            T.showInCenterShort(context, "设置结算模式失败");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBytes, Throwable throwable) {
                // Any transport failure or error status ends here with a generic network-error
                // toast; the response body is not read.
                T.showInCenterShort(context, "网络错误 请检查网络连接是否正常");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * Implemented by the hosting screen; onCheckedClick runs after either the store or the mode
     * request succeeds with "0000".
     */
    public interface onItemClickListener {
        void onCheckedClick();

        void onDeleteClick(String storeId);
    }
    private onItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(onItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    //    设置默认门店方法
    private boolean setdefaultStore(final String storeId) {

        // Posts storeId, the customer id and operType "1" to EDIT_STORE. On "0000" it calls
        // onCheckedClick and sets isSucees, but writes nothing to User itself; User.storeId and
        // simpleName change only when getView binds a row whose checked flag is 1. Any other
        // resultCode toasts the server's message.
        HashMap<String, String> params = new HashMap<>();
        params.put("storeId", storeId);
        params.put("custId", User.uCustId);
        params.put("operType", "1");

        MyHttpClient.post(context, Urls.EDIT_STORE, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                T.showInCenterShort(context, "设置当前门店");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {

                Logger.json(responseBytes);
                try {
                    BasicResponse result = new BasicResponse(responseBytes, context).getResult();
                    if(result == null){
                        return;
                    }
                    if (result.isSuccess()) {
                        new JSONObject();
                        JSONObject responseBody = result.getJsonBody().getJSONObject("result");

                        String usermsg = null;
                        String resultCode = null;

                        if (responseBody != null && !"".equals(responseBody)) {
                            resultCode = responseBody.get("resultCode").toString();
                            usermsg = responseBody.get("message").toString();

                            if ("0000".equals(resultCode)) {
                                mOnItemClickListener.onCheckedClick();
                                isSucees = true;

                            } else {
                                T.showInCenterShort(context, usermsg);
                            }
                        } else {
                            T.showInCenterShort(context, "门店设置失败");

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBytes, Throwable throwable) {
                T.showInCenterShort(context, "网络错误 请检查网络连接是否正常");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

        return isSucees;
    }

}

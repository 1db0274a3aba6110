/*
 * Binds StoreItem records into compact picker rows with a checkbox, short name, merchant code and
 * account status, alternating two background drawables by position. Checking a row's box posts a
 * current-store request to Urls.EDIT_STORE. On resultCode "0000" it writes the store's id, name
 * and merchant code into User before reporting the store through onSelectClick; clearing the box
 * reports the store at once without a request. The listener from setOnItemClickListener is called
 * on both paths, so it must be set before any tap.
 */
package com.pellarix.ysbei.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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

//只有一个单选按钮的 adapter

public class StoreSilimAdapter extends BaseAdapter {

    private Context context;
    private List<StoreItem> list;
    private LayoutInflater inflater;
    private AlertDialog.Builder builder;


    public StoreSilimAdapter(Context context, List<StoreItem> list) {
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
        // Row position doubles as the id, so the id does not follow a store when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final StoreItem detail = list.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null root, the layout_* attributes on the root of item_store_slim are
            // ignored.
            convertView = inflater.inflate(R.layout.item_store_slim, null);
            viewHolder.llContBox = (LinearLayout) convertView.findViewById(R.id.item_slimstore_containner);
            viewHolder.itemCheckView=(CheckBox)convertView.findViewById(R.id.item_storeslim_check);
            viewHolder.itemSimplenameView = (TextView) convertView.findViewById(R.id.tv_item_storeslim_simplename);
            viewHolder.lltitlezone = (LinearLayout) convertView.findViewById(R.id.ll_item_slimstore_titlezone);
            viewHolder.storeCodeView = (TextView) convertView.findViewById(R.id.tv_item_store_code);
            viewHolder.itemStatusiew = (TextView) convertView.findViewById(R.id.item_tv_slimstore_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //顺序控制背景颜色
        if (position % 2 == 0) {
            // Even positions get the blue drawable and odd ones the red, e.g. positions 0, 1, 2
            // give blue, red, blue; it is set on every bind so a recycled view takes the color of
            // its new position.
            viewHolder.llContBox.setBackground(context.getResources().getDrawable(R.drawable.rounded_storebg_blue));

        } else {
            viewHolder.llContBox.setBackground(context.getResources().getDrawable(R.drawable.rounded_storebg_red));

        }

        // Set the original state
        String ischeck = detail.getChecked();
        // Only the exact string "1" checks the box; null, "0" or any other value leaves it
        // unchecked, so no parsing error can arise here.
        if ("1".equals(ischeck)) {
           viewHolder.itemCheckView.setChecked(true);
        } else {
            viewHolder.itemCheckView.setChecked(false);
        }

        // Copied into finals so the click listener below reports the values of the row bound now,
        // even after the view is recycled.
        final String storeid = detail.getStoreId();
        final String mercode = detail.getMerCode();
        final String storename = detail.getSimpleName();

        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.itemCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CompoundButton toggles its state before running the click listener, so isChecked
                // is the state after this tap: false means the user just cleared the box.
                boolean isChecked = finalViewHolder.itemCheckView.isChecked();

                // A tap that clears the box (the current store) only reports the store, with no
                // server call and no change to User. A tap that checks another store sends the
                // switch request, and the listener hears of it only after a "0000" reply.
                if (isChecked == false) {
                    mOnItemClickListener.onSelectClick(storeid, storename, mercode);//回调
                } else {
                    setdefaultStore(detail.getStoreId(), detail.getSimpleName(), detail.getMerCode());// 编辑当前门店
                }
            }
        });

        viewHolder.itemSimplenameView.setText(detail.getSimpleName());// 门店简称

        // StoreItem data
        viewHolder.storeId = detail.getStoreId();
        viewHolder.itemSimplenameView.setText(detail.getSimpleName());

        String storeCode = detail.getMerCode();
        // The literal text "null" is treated as missing, like null and empty; the else branch also
        // clears text left by a recycled row.
        if (!TextUtils.isEmpty(storeCode) && !("null".equals(storeCode))) {
            viewHolder.storeCodeView.setText(detail.getMerCode());
        } else {
            viewHolder.storeCodeView.setText("");
        }
        // Status 0 shows pending account opening and 1 shows account opened; any other value must
        // still parse as an integer and leaves the previous text in place.
        if (Integer.valueOf(detail.getStatus()) == 0) {
            viewHolder.itemStatusiew.setText("待开户");
        } else if (Integer.valueOf(detail.getStatus()) == 1) {
            viewHolder.itemStatusiew.setText("开户完成");
        }
        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row skips the lookups; storeId copies the bound
     * store's id on each bind.
     */
    public class ViewHolder {
        public TextView itemSimplenameView;
        public CheckBox itemCheckView;

        public LinearLayout llContBox;

        public LinearLayout lltitlezone;
        public String storeId;

        public  String storeCode;
        public  TextView storeCodeView;
        public TextView itemStatusiew;

    }

    /**
     * Implemented by the hosting screen; receives the store's id, short name and merchant code
     * whenever a row is cleared or a switch succeeds.
     */
    public interface onClickListener {
        void onSelectClick(String storeId,String storeName,String merchantCode);
    }

    private onClickListener mOnItemClickListener;

    public void setOnItemClickListener(onClickListener listener) {
        mOnItemClickListener = listener;
    }

    //    设置默认门店方法
    private void setdefaultStore(final String storeId,final String storeName,final String merchantCode) {

        // Posts storeId, the customer id, the customer mobile (User.uAccount) and operType "1". A
        // null BasicResponse result ends silently; with isSuccess true, the "result" object's
        // resultCode decides: "0000" switches the store, and any other code toasts the server's
        // message.
        HashMap<String, String> params = new HashMap<>();
        params.put("storeId", storeId);
        params.put("custId",User.uCustId);
        params.put("custMobile", User.uAccount);
        params.put("operType", "1");
        MyHttpClient.post(context, Urls.EDIT_STORE, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                Logger.json(responseBytes);
                try {
                    BasicResponse result=new BasicResponse(responseBytes,context).getResult();
                    if(result==null){
                        return;
                    }
                    if (result.isSuccess()) {
                        new JSONObject();
                        // getJSONObject and get throw JSONException when "result", resultCode or
                        // message is missing; the catch only prints the trace, so no toast or
                        // callback follows.
                        JSONObject responseBody = result.getJsonBody().getJSONObject("result");

                        String usermsg = null;
                        String resultCode = null;

                        if (responseBody != null && !"".equals(responseBody)) {
                            resultCode = responseBody.get("resultCode").toString();
                            usermsg = responseBody.get("message").toString();

                            if ("0000".equals(resultCode)) {
                                // User is updated before the toast and the callback, so a listener
                                // that reads User.storeId, simpleName or storeMerCode already sees
                                // the new store.
                                User.storeId = storeId;//设置当前门店
                                User.simpleName = storeName;
                                User.storeMerCode = merchantCode;
                                T.showInCenterShort(context, "切换成功");
                                mOnItemClickListener.onSelectClick(storeId, storeName, merchantCode);//回调
                            } else {
                                T.showInCenterShort(context, usermsg);
                            }
                        } else {
                            T.showInCenterShort(context, "切换失败");

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBytes, Throwable throwable) {
                // Any transport failure or error status ends with a generic network-error toast
                // and no callback, so User keeps the old store.
                T.showInCenterShort(context, "网络错误 请检查网络连接是否正常");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    public static final String BUNDLE_KEY = "key";
    public static final int CLICK_INDEX_ITEM = 0;
    public static final int CLICK_INDEX_NAME = 2;
    private Handler mHandle;


}

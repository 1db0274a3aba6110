/*
 * Lists payment channels as rows with a running number, title, description and trade time,
 * striping alternate rows white and a list-item color. Views are looked up once per inflated row
 * and kept in a ViewHolder tag. The fixed select and detail labels are set only then, while
 * per-item text and the stripe color are set on every bind.
 */
package com.pellarix.ysbei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.beans.PaychanItem;

import java.util.ArrayList;
import java.util.List;

public class PayChanAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Can be null, which getCount reports as zero rows.
     */
    private List<PaychanItem> arrayList;

    public PayChanAdapter(Context context, ArrayList<PaychanItem> list) {
        this.mContext = context;
        this.arrayList = list;
        this.inflater = LayoutInflater.from(context);
    }

    // 设置列表信息
    public void setArrayList(List<PaychanItem> arrayList) {
        // Replaces the list only; call notifyDataSetChanged afterwards so the rows redraw.
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return arrayList.get(arg0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_payment_layout, null);
            viewHolder.boxView = (LinearLayout)(convertView.findViewById(R.id.item_payment_content));
            viewHolder.titleView = (TextView) (convertView.findViewById(R.id.item_tv_paymnt_title));
            viewHolder.chanNoView = (TextView) (convertView.findViewById(R.id.item_tv_paymnt_no));
            viewHolder.descripView = (TextView) (convertView.findViewById(R.id.item_tv_paymnt_desc));

            viewHolder.selectView= (TextView) (convertView.findViewById(R.id.item_tv_paymnt_select));
            viewHolder.detailView= (TextView) (convertView.findViewById(R.id.item_tv_paymnt_detail));
            viewHolder.timeView= (TextView) (convertView.findViewById(R.id.item_tv_paymnt_time));
            // Fixed labels are set once at inflation, since they never depend on the item.
            viewHolder.selectView.setText("选择");
            viewHolder.detailView.setText("详情");
            
            viewHolder.detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The background is set on every bind, not at inflation, because a recycled row may have
        // had the other parity: even positions are white, odd ones the list-item color.
        if (position % 2 == 0) {
            viewHolder.boxView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            viewHolder.boxView.setBackgroundColor(mContext.getResources().getColor(R.color.sbc_list_item));
        }
        PaychanItem item = arrayList.get(position);
        viewHolder.titleView.setText(item.getTitle());
        // The row number is position plus one, so the first row shows 1; it follows list order,
        // not any field of the item.
        String chna=String.valueOf(position+1);
        viewHolder.chanNoView.setText(chna);
        viewHolder.descripView.setText(item.getDescription());
        viewHolder.timeView.setText(item.getTradTime());
        return convertView;
    }

    class ViewHolder {
        public LinearLayout boxView;
        TextView titleView;
        TextView chanNoView;
        TextView descripView;
        public TextView selectView;
        public TextView detailView;
        public TextView timeView;
    }

    /**
     * Does the same as setArrayList; the two differ only in name.
     */
    public void refresh(List<PaychanItem> list) {
        this.arrayList = list;
    }
}

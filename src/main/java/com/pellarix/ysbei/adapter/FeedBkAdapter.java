/*
 * Lists items as one row each, showing the type name of each FeedTypeItem. Rows are built like a
 * plain label list: the shared item layout is inflated, a 20-sp centered TextView is added in code
 * and held in a ViewHolder tag, and recycled rows only get fresh text from the item at their
 * position. Both setArrayList and refresh swap the backing list by reference without notifying the
 * view.
 */
package com.pellarix.ysbei.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.beans.FeedTypeItem;

import java.util.ArrayList;
import java.util.List;

public class FeedBkAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<FeedTypeItem> arrayList;

    public FeedBkAdapter(Context mContext, ArrayList<FeedTypeItem> arrayList) {
        this.mContext = mContext;
        this.arrayList = arrayList;
        inflater = LayoutInflater.from(mContext);
    }

    public void setArrayList(List<FeedTypeItem> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows; getItem and getView still expect a list whenever the count
        // is above zero.
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row gets the TextView added, so a recycled row keeps exactly one label and
        // just reuses the cached holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_auto_layout, null);
            LinearLayout linearLayout = (LinearLayout)convertView.findViewById(R.id.auto_adapter_layout);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(lp);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            holder.typeName = new TextView(mContext);
            holder.typeName.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.typeName.setGravity(Gravity.CENTER);
            holder.typeName.setTextSize(20);
            holder.typeName.setPadding(15, 10, 0, 10);
            linearLayout.addView(holder.typeName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        final FeedTypeItem item = arrayList.get(position);
        // The label is read from the item at this position on every bind, so a recycled row never
        // keeps the name of the row it showed before.
        holder.typeName.setText(arrayList.get(position).getTypeName());
        return convertView;
    }

    /**
     * Same effect as setArrayList: the caller must still call notifyDataSetChanged for the rows to
     * be redrawn.
     */
    public void refresh(List<FeedTypeItem> arrayList) {
        this.arrayList = arrayList;

    }

    class ViewHolder {
        TextView typeName;
        TextView typeCode;
        TextView typeTempcontent;
    }
}

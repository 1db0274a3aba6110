/*
 * Lists help entries as collapsible rows, each showing a sequence number, a title and a body.
 * getView caches the three TextViews and the container in a ViewHolder, fills them from the
 * HelpItem at the position, then hides the body and attaches a fresh title click handler that
 * toggles it. refresh swaps the list reference, and the view redraws after notifyDataSetChanged.
 */
package com.pellarix.ysbei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.beans.HelpItem;

import java.util.List;

public class HelpAdapter extends BaseAdapter {
    private Context context;

    private LayoutInflater inflater;

    private List<HelpItem> list;

    public HelpAdapter(Context context, List<HelpItem> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Swaps the reference only; call notifyDataSetChanged afterwards to rebuild the visible rows.
     */
    public void refresh(List<HelpItem> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list passed to the constructor or refresh must not be null, since its size is read
        // directly.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HelpItem item = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_help_list, null);
            holder.llContBox = (LinearLayout) convertView.findViewById(R.id.item_help_containner);
            holder.itemTittleView = (TextView)convertView.findViewById(R.id.tv_item_help_title);
            holder.itemContentView = (TextView)convertView.findViewById(R.id.tv_item_help_content);
            holder.segNoView = (TextView)convertView.findViewById(R.id.tv_item_help_segno);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // The sequence number comes from the item itself, not from the position, so the shown
        // numbering follows the data.
        holder.segNoView.setText(item.getSegNo());
        holder.itemTittleView.setText(item.getTitle());
        holder.itemContentView.setText(item.getItemConten());
        // 折叠
        final ViewHolder finalViewHolder = holder;
        // Tapping the title toggles the content. The state is kept in the view, so each bind
        // starts collapsed.
        holder.itemContentView.setVisibility(View.GONE);
        // A new handler is set on each bind, replacing the one from the view's previous row. It
        // toggles only this row's body between VISIBLE and GONE.
        holder.itemTittleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalViewHolder.itemContentView.getVisibility() == View.VISIBLE) {
                    finalViewHolder.itemContentView.setVisibility(View.GONE);
                } else {
                    finalViewHolder.itemContentView.setVisibility(View.VISIBLE);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        public TextView itemTittleView;

        public TextView itemContentView;

        public TextView segNoView;

        public LinearLayout llContBox;
    }

}

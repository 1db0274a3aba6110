/*
 * Shows feedback messages as numbered rows with a shortened title, a formatted creation time, a
 * status label, and a hidden full text that the detail view toggles. getView caches the row's
 * views in a ViewHolder, then on every bind attaches new click handlers that capture the current
 * FeedBackBean, so a recycled row reports the item now bound to it. Tapping the right-hand view
 * passes the item's id, type code and content to the listener registered through
 * setOnItemClickListener. That listener has to be set before any row is tapped.
 */
package com.pellarix.ysbei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.beans.FeedBackBean;

import java.util.ArrayList;

/*
 * 用户反馈信息列表适配器
 */
public class FeedbkListAdapter extends BaseAdapter {
    private Context mContext;

    private LayoutInflater inflater;

    private ArrayList<FeedBackBean> arrayList;

    /**
     * Set only through setOnItemClickListener; the row click handler below calls it directly.
     */
    private onItemClickListener mOnItemClickListener; // 定义监听器

    public FeedbkListAdapter(Context mContext, ArrayList<FeedBackBean> arrayList) {
        this.mContext = mContext;
        this.arrayList = arrayList;
        inflater = LayoutInflater.from(mContext);
    }

    public void setArrayList(ArrayList<FeedBackBean> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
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
        // Captured by the detail click handler. That handler is replaced on each bind, so it
        // reports the item this view currently shows.
        final FeedBackBean item = arrayList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_feedbk_list, null);
            holder.segnoView = (TextView)convertView.findViewById(R.id.tv_item_fdbklist_no);
            holder.titleView = (TextView)convertView.findViewById(R.id.tv_item_fdbklist_title);
            holder.createTimeView = (TextView)convertView.findViewById(R.id.tv_item_fdbklist_time);
            holder.rightTextView = (TextView)convertView.findViewById(R.id.tv_item_fdbklist_right);
            holder.contentTextView = (TextView)convertView.findViewById(R.id.tv_item_fdbklist_content);
            holder.detailTextView = (TextView)convertView.findViewById(R.id.tv_item_fdbklist_detail);
            holder.statusTextView = (TextView)convertView.findViewById(R.id.tv_item_fdbklist_status);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        arrayList.get(position).getFeedBackId();
        // 更多详情
        holder.rightTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onDetailClick(item.getFeedBackId(), item.getTypeCode(), item.getContent());
            }
        });
        // 展开或收起留言内容
        final ViewHolder finalViewHolder = holder;
        // Expanded or collapsed state lives only in the view, so each bind starts collapsed.
        holder.contentTextView.setVisibility(View.GONE);
        // Flips only this row's content view between VISIBLE and GONE, through the holder captured
        // just above.
        holder.detailTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalViewHolder.contentTextView.getVisibility() == View.VISIBLE) {
                    finalViewHolder.contentTextView.setVisibility(View.GONE);
                } else {
                    finalViewHolder.contentTextView.setVisibility(View.VISIBLE);
                }
            }
        });
        // 序号
        String segno = String.valueOf(position + 1);
        // Numbering is 1-based: position 0 shows "1", position 9 shows "10".
        holder.segnoView.setText(segno);
        // 标题
        String content = arrayList.get(position).getContent();
        // Titles are capped at 17 characters: a 20-character message shows its first 17, and a
        // 10-character one shows in full. The content must not be null here.
        if (content.length() <= 17) {
            holder.titleView.setText(content);
        } else {
            holder.titleView.setText(content.substring(0, 17));
        }
        // 留言时间
        String createTime = arrayList.get(position).getCreateTime();
        String createTimeStr = "";
        // createTime must hold at least 14 characters laid out as year (0–3), month (4–5), day
        // (6–7), hour (8–9), minute (10–11) and second (12–13). Each part keeps its leading zeros.
        // A shorter string throws here, and nothing in this method catches it.
        createTimeStr = createTime.substring(0, 4) + "年" + createTime.substring(4, 6) + "月" + createTime.substring(6, 8) + "日" + createTime.substring(8, 10)
                + ":" + createTime.substring(10, 12) + ":" + createTime.substring(12, 14);
        holder.createTimeView.setText(createTimeStr);
        // 留言内容
        String content1 = arrayList.get(position).getContent();
        // The full message goes into the view that was hidden above; the detail toggle reveals it.
        holder.contentTextView.setText(content1);
        // 留言状态
        String status = arrayList.get(position).getStatus();
        // Status codes map to fixed labels, with 01 and 02 sharing the same one. Any other code
        // leaves the label untouched.
        if ("00".equals(status)) {
            holder.statusTextView.setText("待处理");
        } else if ("01".equals(status)) {
            holder.statusTextView.setText("处理中");
        } else if ("02".equals(status)) {
            holder.statusTextView.setText("处理中");
        } else if ("03".equals(status)) {
            holder.statusTextView.setText("待评价");
        } else if ("04".equals(status)) {
            holder.statusTextView.setText("已关闭");
        }

        return convertView;
    }

    class ViewHolder {
        TextView segnoView;

        TextView titleView;

        TextView createTimeView;

        public TextView statusTextView;

        TextView rightTextView;

        TextView contentTextView;

        public TextView detailTextView;

    }

    // 自定义的接口
    public interface onItemClickListener {
        void onDetailClick(String feedBackId, String typeCode, String content);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}

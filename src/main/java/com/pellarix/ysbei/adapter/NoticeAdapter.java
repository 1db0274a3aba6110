/*
 * Lists notices in rows with alternating backgrounds, a title, a short formatted time, and HTML
 * content whose links are made tappable. getView caches the row views in a ViewHolder, fills them
 * from the NoticeItem at the position, and sets fresh click handlers on the title and the content.
 * Each handler copies the item's url, order id and feedback number into shared fields and hands
 * them to the listener set through setOnItemClickListener, which must be set before any tap.
 */
package com.pellarix.ysbei.adapter;

import android.content.Context;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.beans.NoticeItem;

import java.util.ArrayList;
import java.util.List;

public class NoticeAdapter extends BaseAdapter {
    private Context mContext;

    private LayoutInflater inflater;

    private List<NoticeItem> arrayList;

    private onItemClickListener mOnItemClickListener; // 定义监听器

    /**
     * url, orderId and feedbkNo are shared by all rows and overwritten on each tap, so they hold
     * the values of the most recently tapped notice.
     */
    private String url;

    private String orderId;

    private String feedbkNo;

    public NoticeAdapter(Context mContext, List<NoticeItem> arrayList) {
        this.mContext = mContext;
        this.arrayList = arrayList;
        inflater = LayoutInflater.from(mContext);
    }

    public void setArrayList(List<NoticeItem> arrayList) {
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
        final NoticeItem detail = arrayList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_notice_layout, null);
            holder.llContBox = (LinearLayout)convertView.findViewById(R.id.ll_item_notice_layout);
            holder.itemTittleView = (TextView)convertView.findViewById(R.id.tv_item_notice_title);
            holder.itemContentView = (TextView)convertView.findViewById(R.id.tv_item_notice_content);
            // Set once on a new view and kept when the view is recycled. The mask is applied
            // whenever setText runs, so link detection covers every later bind.
            holder.itemContentView.setAutoLinkMask(Linkify.ALL);
            holder.timeView = (TextView)convertView.findViewById(R.id.tv_item_notice_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Even positions get white and odd ones the default image background, so rows 0, 2, 4
        // alternate with rows 1, 3, 5. One of the two branches runs on every bind, so a recycled
        // row is recolored for its new position.
        if (position % 2 == 0)
            holder.llContBox.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        else
            holder.llContBox.setBackgroundColor(mContext.getResources().getColor(R.color.default_img_bg));

        holder.itemTittleView.setText(detail.getTitle());
        // Any failure to read or cut the time, such as a null or too-short string, is swallowed,
        // and the time view keeps its previous text.
        try {
            String time = detail.getTime();
            // 日期
            String createTimeStr = Integer.valueOf(time.substring(4, 6)) + "月" + time.substring(6, 8) + "日" + time.substring(8, 10)
                    + ":" + time.substring(10, 12) + ":" + time.substring(12);
            holder.timeView.setText(createTimeStr);
        } catch (Exception e) {
        }

        holder.itemContentView.setText(Html.fromHtml(detail.getConten()));
        holder.itemTittleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                url = detail.getUrl();
                orderId = detail.getOrderId();
                feedbkNo = detail.getFeedbkordNo();
                // Both handlers pass the same three values; only the callback method tells the
                // listener whether the title or the content was tapped.
                mOnItemClickListener.onTitleClick(orderId, url, feedbkNo);
            }
        });
        holder.itemContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                url = detail.getUrl();
                orderId = detail.getOrderId();
                feedbkNo = detail.getFeedbkordNo();
                mOnItemClickListener.onContentClick(orderId, url, feedbkNo);
            }
        });

        return convertView;
    }

    public void refresh(ArrayList<NoticeItem> list) {
        this.arrayList = list;
    }

    class ViewHolder {
        TextView itemTittleView;

        TextView itemContentView;

        TextView timeView;

        public LinearLayout llContBox;
    }

    // 自定义的接口
    public interface onItemClickListener {
        void onTitleClick(String orderId, String url, String feedbkNo);

        void onContentClick(String orderId, String url, String feedbkNo);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}

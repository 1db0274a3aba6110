/*
 * Shows TermItem terminals as numbered rows with terminal number, status label and checkbox. A tap
 * anywhere on a row's content box checks it, records its terminal number in checkedTerms and
 * passes that number to onCheckClick, so the listener must be set first. Checked state lives in
 * the set keyed by terminal number, not in the views, so it survives view recycling and refresh.
 */
package com.pellarix.ysbei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.beans.TermItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TermListAdapter extends BaseAdapter {

    private Context mContext; // 渲染上下文件
    private List<TermItem> list; // 数据存储器引用
    /**
     * Only gains entries in this adapter, and rows with the same terminal number share one checked
     * state.
     */
    private Set<String> checkedTerms = new HashSet<>(); // 已勾选的终端号


    public TermListAdapter(Context context, ArrayList<TermItem> paramlist) {
        this.mContext = context;
        list = paramlist;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Swaps the backing list reference only; checkedTerms is kept, so a terminal checked earlier
     * shows as checked again if it appears in the new list.
     */
    public void refresh(List<TermItem> termlists) {
        list = termlists;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final TermItem detail = list.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            convertView = mInflater.inflate(R.layout.item_term_list, null);
            viewHolder.llContBox = (LinearLayout) convertView.findViewById(R.id.item_term_content);
            viewHolder.positiontView = (TextView) convertView.findViewById(R.id.item_tv_position);
            viewHolder.termTextView = (TextView) convertView.findViewById(R.id.item_tv_termno);
            viewHolder.statusTextView = (TextView) convertView.findViewById(R.id.item_tv_termstatus);
            viewHolder.checkBoxview = (CheckBox) convertView.findViewById(R.id.item_tv_checkbox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.llContBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap never clears a box; adding to the set is a no-op for an already checked
                // terminal, but the listener is still called on every tap.
                if (finalViewHolder.checkBoxview.isChecked() == false) {
                    finalViewHolder.checkBoxview.setChecked(true);
                }
                checkedTerms.add(detail.getTermNo());
                mOnItemClickListener.onCheckClick(detail.getTermNo());
            }
        });

        // The box shows this terminal's own state, not that of the row the view was recycled from.
        viewHolder.checkBoxview.setChecked(checkedTerms.contains(detail.getTermNo()));
        // Row numbers are 1-based, e.g. position 0 shows "1".
        viewHolder.positiontView.setText(String.valueOf(position + 1));
        viewHolder.termTextView.setText(detail.getTermNo());

        String status = detail.getStatus();
        String statusString = "";
        // Status "1" is unallocated, "2" unbound and "3" bound; any other value, including null,
        // shows an empty label.
        if ("1".equals(status)) {
            statusString = "未划拨";
        } else if ("2".equals(status)) {
            statusString = "未绑定";
        } else if ("3".equals(status)) {
            statusString = "已绑定";
        }
        viewHolder.statusTextView.setText(statusString);

        return convertView;
    }

    public interface onItemClickListener {
        void onCheckClick(String termNo);
    }

    private onItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(onItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    class ViewHolder {
        LinearLayout llContBox;
        TextView paycardTextView;
        TextView orderNoTextView;
        TextView termTextView;
        TextView settleCardTextView;
        TextView statusrTextView;
        TextView statusTextView;
        TextView positiontView;
        CheckBox checkBoxview;
    }

}

/*
 * Feeds a list view with cashOrdItem rows. It inflates item_tx only when no row is recycled, and
 * caches the row's TextViews in a ViewHolder stored as the view's tag. getView turns each item's
 * raw strings into display text: the compact creation timestamp becomes "yyyy-MM-dd HH:mm:ss", the
 * card number is cut to its last four characters, the amount is divided by 100, and a
 * two-character status code picks a label. The list reference is shared with the caller, so after
 * changing it or calling setArrayList the caller must notify the adapter before the view redraws.
 */
package com.pellarix.ysbei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.beans.cashOrdItem;

import java.util.ArrayList;
import java.util.List;

public class TxordAdapter extends BaseAdapter {
	private onItemClickListener mOnItemClickListener;
	
	/**
	 * Read on every getCount and getView call rather than copied, so edits made through the
	 * caller's reference take effect once the adapter is notified.
	 */
	List<cashOrdItem> arrayList;
	private final Context mContext;	
	private LayoutInflater inflater;
	public interface onItemClickListener{
		void onSelectClick(String s);
	}
	 public TxordAdapter(Context context, List<cashOrdItem> arrayList) {
        this.mContext = context;  
        this.arrayList = arrayList;  
        // Built once here and reused by every getView inflation.
        inflater = LayoutInflater.from(mContext);  
    }
	 /**
	  * Only swaps the reference and does not call notifyDataSetChanged, so the list keeps showing
	  * old rows until the caller does.
	  */
	 public void setArrayList(ArrayList<cashOrdItem> arrayList) {  
	        this.arrayList = arrayList;  
	    } 
	@Override
	public int getCount() {
			return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
			return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever it moves in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final cashOrdItem cotitem = arrayList.get(position);
		ViewHolder myViewHolder = null;
        // A null convertView means the list has no recycled row to offer, so the layout is
        // inflated and its views are looked up once.
        if (convertView == null) {  
            // Inflating with a null parent means layout params declared on the item's root element
            // are not applied.
            convertView = inflater.inflate(R.layout.item_tx, null);  
            myViewHolder = new ViewHolder();  
            myViewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_tx_title);
            myViewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_tx_time);
            myViewHolder.amountView = (TextView) convertView.findViewById(R.id.tv_tx_amount);
            myViewHolder.noticeView = (TextView) convertView.findViewById(R.id.tv_tx_notice);
            myViewHolder.statusView = (TextView) convertView.findViewById(R.id.tv_tx_status);
            myViewHolder.cardNoView = (TextView) convertView.findViewById(R.id.tv_item_txcardno);
            
            // The tag carries the holder so a recycled row skips the findViewById calls on later
            // binds.
            convertView.setTag(myViewHolder);  
        } else {  
            myViewHolder = (ViewHolder) convertView.getTag();  
        }
        
        // creation time is "yyyyMMddHHmmss"
        String cTimeString = cotitem.getCreatTime();
        // Needs at least 14 characters: indices 0-7 become yyyy-MM-dd and 8-13 become HH:mm:ss,
        // and anything after index 13 is ignored. A shorter or null creation time throws from
        // substring here.
        String date = cTimeString.substring(0, 8);
        StringBuilder sb = new StringBuilder();  
        sb.append(date.substring(0, 4));  
        sb.append("-");  
        sb.append(date.substring(4, 6));
        sb.append("-");
        sb.append(date.substring(6));
        date = sb.toString();
        
        String time = cTimeString.substring(8);
        sb = new StringBuilder();
        sb.append(time.substring(0, 2));
        sb.append(":");
        sb.append(time.substring(2, 4));
        sb.append(":");
        sb.append(time.substring(4, 6));
        time = sb.toString();
       
        myViewHolder.timeView.setText(date + " " + time);
        
        String cardString = cotitem.getCardNo();
        // Keeps the last four characters: a card number ending in 1234 shows as "[1234]". A value
        // shorter than four characters throws.
        cardString = cardString.substring(cardString.length()-4, cardString.length());
        myViewHolder.cardNoView.setText("["+cardString+"]");
       
        // The amount string is an integer count of hundredths: "1050" becomes 10.5 and shows as
        // "+10.5". A non-numeric value throws NumberFormatException, and the "+" is added whatever
        // the sign.
        Double amout = Double.valueOf(cotitem.getTxAmount()) / 100;
        myViewHolder.amountView.setText("+"+String.valueOf(amout));
        
        myViewHolder.noticeView.setText(cotitem.getCasDesc());
        
        String statusString = cotitem.getCasStatus();
        // The two-character status codes 00, 01, 02, 04, 07 and 08 each map to a label. Any other
        // code clears the text.
        if("00".equals(statusString)) {
        	myViewHolder.statusView.setText("未处理");
        }else if("01".equals(statusString)) {
        	myViewHolder.statusView.setText("成功");        	
        }else if("02".equals(statusString)) {
        	myViewHolder.statusView.setText("失败");
        }else if("04".equals(statusString)) {
        	myViewHolder.statusView.setText("处理中");
        }else if("07".equals(statusString)) {
        	myViewHolder.statusView.setText("已清算");
        }else if("08".equals(statusString)) {
        	myViewHolder.statusView.setText("已取消");
        }else {
        	myViewHolder.statusView.setText("");
        }        
      
		return convertView;
	}
	 /**
	  * Filled once when a row is inflated and reused every time that row is recycled.
	  */
	 public class ViewHolder {  
	        public TextView titleView;
	        public TextView timeView;
	        public TextView noticeView;
	        public TextView amountView;
	        public TextView statusView;
	        public TextView cardNoView;
	    }
	public void setOnItemClickListener(onItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}
}

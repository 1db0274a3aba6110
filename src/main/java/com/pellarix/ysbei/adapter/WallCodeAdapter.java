/*
 * Lists WallCodeItem entries in item_wallcode rows, showing each item's device id, store name and
 * speaker id exactly as given, without formatting. Row views are recycled through a ViewHolder
 * kept in each view's tag. The list reference is shared with the caller, who must notify the
 * adapter after changing it.
 */
package com.pellarix.ysbei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.beans.WallCodeItem;

import java.util.ArrayList;
import java.util.List;

public class WallCodeAdapter extends BaseAdapter {
	private onItemClickListener mOnItemClickListener;
	
	List<WallCodeItem> arrayList;
	private final Context mContext;	
	private LayoutInflater inflater;
	public interface onItemClickListener{
		void onSelectClick(String s);
	}
	 public WallCodeAdapter(Context context, List<WallCodeItem> arrayList) {
        this.mContext = context;  
        this.arrayList = arrayList;  
        inflater = LayoutInflater.from(mContext);  
    }
	 /**
	  * Swaps the list reference only; nothing redraws until the caller calls notifyDataSetChanged.
	  */
	 public void setArrayList(ArrayList<WallCodeItem> arrayList) {  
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final WallCodeItem wcitem = arrayList.get(position);
		ViewHolder myViewHolder = null;
        // Inflation and view lookup happen only when no recycled row is available.
        if (convertView == null) {  
            convertView = inflater.inflate(R.layout.item_wallcode, null);  
            myViewHolder = new ViewHolder();  
            myViewHolder.deviceIdView = (TextView) convertView.findViewById(R.id.tv_item_wallcode_deviceid);
            myViewHolder.speakerIdView = (TextView) convertView.findViewById(R.id.tv_item_wallcode_speakerid);
            
            myViewHolder.storeNameView = (TextView) convertView.findViewById(R.id.tv_item_wallcode_storename);
            convertView.setTag(myViewHolder);  
        } else {  
            myViewHolder = (ViewHolder) convertView.getTag();  
        }
        // All three views are set on every bind, so text left over from a recycled row's previous
        // item is always overwritten.
        myViewHolder.deviceIdView.setText(wcitem.getDeviceId());
        myViewHolder.storeNameView.setText(wcitem.getStoreName());
        myViewHolder.speakerIdView.setText(wcitem.getSpeakerId());
      
		return convertView;
	}
	 /**
	  * Filled once per inflated row and read back from the tag when the row is recycled.
	  */
	 public class ViewHolder {  
	        public TextView storeNameView;
	        public TextView deviceIdView;
	        public TextView noticeView;
	        public TextView statusView;
	        public TextView speakerIdView;
	       
	    }
	public void setOnItemClickListener(onItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}
}

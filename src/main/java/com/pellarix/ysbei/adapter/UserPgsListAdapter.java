/*
 * Binds NewUserItem rows to item_newuser_progress views, caching the looked-up views in a
 * ViewHolder kept as each row's tag. getView turns two amounts given in hundredths into "元"
 * strings and shows the second as a percentage of the first. It also reformats the registration
 * timestamp and falls back to a masked customer id when the name is missing. Type, verification
 * and reward status codes are mapped to labels, and any unmatched code leaves its view blank.
 * refresh only swaps the list reference, so the caller triggers the redraw.
 */
package com.pellarix.ysbei.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.beans.NewUserItem;

import java.math.BigDecimal;
import java.util.List;

public class UserPgsListAdapter extends BaseAdapter {
	private List<NewUserItem> list;

	private boolean flag;
	private int draid;
	private Context context;
	private int colorId;

	public UserPgsListAdapter(Context context, List<NewUserItem> list,
			boolean flag) {
		this.context = context;
		this.list = list;
		this.flag = flag;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the backing list without notifying observers, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void refresh(List<NewUserItem> list) {
		this.list = list;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		NewUserItem newUserItem = list.get(position);
        ViewHolder myViewHolder = null;  
        // Views are looked up only when no recycled row exists, and later binds read them back
        // from the tag.
        if (convertView == null) {  
            myViewHolder = new ViewHolder(); 
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_newuser_progress, null);  
            myViewHolder.llContBox = (LinearLayout) convertView.findViewById(R.id.item_newuser_content);
            myViewHolder.typeNameView = (TextView) convertView.findViewById(R.id.tv_item_type_name);
            myViewHolder.userNameView = (TextView) convertView.findViewById(R.id.tv_item_user_name);
            myViewHolder.useruStatusView = (TextView) convertView.findViewById(R.id.tv_item_user_ustatus);
            myViewHolder.userRegTimeView = (TextView) convertView.findViewById(R.id.tv_item_user_regtime);
            myViewHolder.rewardStatusView = (TextView) convertView.findViewById(R.id.tv_item_reward_status);
            
            myViewHolder.shouyiAmountView = (TextView) convertView.findViewById(R.id.tv_item_user_shouyi_amount);
            myViewHolder.ruzhangAmountView = (TextView) convertView.findViewById(R.id.tv_item_user_ruzhang_amount);
            myViewHolder.userPercentView = (TextView) convertView.findViewById(R.id.tv_item_user_percent);
            convertView.setTag(myViewHolder);  
        } else {  
            myViewHolder = (ViewHolder) convertView.getTag();  
        }
        
        int div =position % 2;
        
        // Amounts arrive as hundredths: "2500" becomes 25.0 and shows as "25.0元", because
        // Double.toString keeps at least one decimal.
        Double shouyiD = Double.valueOf(newUserItem.getShouyiAmount())/100;
        myViewHolder.shouyiAmountView.setText(shouyiD.toString()+"元");
        
        Double ruzhangD = Double.valueOf(newUserItem.getRuzhangAmount())/100;
        myViewHolder.ruzhangAmountView.setText(ruzhangD.toString()+"元");
        
        // The percentage is ruzhang over shouyi times 100, rounded half-up to two places. For
        // example, 10.0 of 30.0 gives 33.333… and shows "33.33%". A zero or negative shouyi shows
        // "0%" and skips the division.
        if (shouyiD > 0) {
			Double percent1 = (ruzhangD / shouyiD) * 100;
			percent1 = (new BigDecimal(percent1)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			myViewHolder.userPercentView.setText(percent1.toString() + "%");
		} else {
			myViewHolder.userPercentView.setText("0%");
		}
        
        String regtime = null;
        // Expects a yyyyMMddHHmmss-style string. The month is parsed as an int to drop its leading
        // zero ("03" gives "3月"), while the day and time keep theirs. A null or too-short value
        // throws, is caught and logged, and the recycled row keeps its previous time text.
        try {
        	regtime = newUserItem.getUserRegTime();
			regtime = Integer.valueOf(regtime.substring(4, 6)) + "月" + regtime.substring(6, 8) + "日"
					+ regtime.substring(8, 10) + ":" + regtime.substring(10, 12) + ":" + regtime.substring(12);
			myViewHolder.userRegTimeView.setText(regtime);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        String name1 = newUserItem.getUserName();
        String custId = newUserItem.getCustId();
		// The literal text "null" also counts as missing. The fallback shows 未实名 with the last
		// four characters of custId, and a custId that is null or shorter than four characters
		// throws.
		if(TextUtils.isEmpty(name1) || "null".equals(name1)){
			name1 = "未实名"+"（**"+custId.substring(custId.length() - 4)+")";
			myViewHolder.userNameView.setText(name1);
		}else{
			myViewHolder.userNameView.setText(name1);
		}

		String typeString = null;
		String uTyString = newUserItem.getUserType();
		// Codes other than "00" and "01" leave typeString null, and setText(null) blanks the view,
		// so stale text from a recycled row does not linger.
		if("00".equals(uTyString)){
			typeString = "邀新奖励";
		}else if("01".equals(uTyString)) {
			typeString = "领导成就奖";
		}
        myViewHolder.typeNameView.setText(typeString);
		
        String uSString = null;
        String uStatusString = newUserItem.getUseruStatus();
        // Unlike the other status fields, these codes are single characters.
        if("0".equals(uStatusString)) {
        	uSString = "未认证";
        }else if("1".equals(uStatusString)) {
        	uSString = "审核中";
        }else if("2".equals(uStatusString)){
        	uSString = "已认证";
        }else if("3".equals(uStatusString)){
        	uSString = "审核不通过";
        }
        myViewHolder.useruStatusView.setText(uSString);
		
        String rSString = null;
        String rStatusString = newUserItem.getRewardStatus();
        // An unknown reward code leaves rSString null, which also clears the view.
        if("00".equals(rStatusString)) {
        	rSString = "待发放奖励";
        }else if("01".equals(rStatusString)) {
        	rSString = "已发放奖励";
        }else if("02".equals(rStatusString)){
        	rSString = "已完成";
        }else if("03".equals(rStatusString)){
        	rSString = "已过期";
        }
        myViewHolder.rewardStatusView.setText(rSString);
		return convertView;
	}

	/**
	 * Holds the row's views, looked up once at inflation and reused whenever the row is recycled.
	 */
	class ViewHolder {
		LinearLayout llContBox;
		TextView typeNameView;
		TextView userNameView;
		TextView useruStatusView;
		TextView userRegTimeView;
		TextView rewardStatusView;
		TextView userTypeView;
		TextView userNoteView;
		TextView userPercentView;
		TextView shouyiAmountView;
		TextView ruzhangAmountView;
	}
}

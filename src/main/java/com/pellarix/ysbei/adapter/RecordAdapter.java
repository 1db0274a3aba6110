/*
 * Binds income records to rows of title, time, amount and note, laid out by the record's sort:
 * "bill" for single entries, "day" and "month" for totals. Amounts arrive as strings in cents and
 * are shown divided by 100, signed + for income and deposits and - for withdrawals. getView clears
 * the four texts, then fills them inside one try block, so any failure is printed and leaves the
 * row partly filled.
 */
package com.pellarix.ysbei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.beans.RecordItem;

import java.util.ArrayList;

public class RecordAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Must be non-null whenever the list view asks for the count.
     */
    private ArrayList<RecordItem> arrayList;
    //定义监听接口
    private onItemClickListener mOnItemClickListener;
    public RecordAdapter(Context context, ArrayList<RecordItem> list) {
        this.mContext = context;
        this.arrayList = list;
        this.inflater = LayoutInflater.from(context);
    }

    // 设置列表信息
    public void setArrayList(ArrayList<RecordItem> arrayList) {
        this.arrayList = arrayList;
    }
    // 设置列表信息
    public void refresh(ArrayList<RecordItem> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size() ;
    }

    @Override
    public Object getItem(int arg0) {
        return arrayList.get(arg0) ;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecordItem orderItem =  arrayList.get(position);
        ViewHolder viewHolder;
        if(convertView==null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_record,null);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_record_title);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_record_time);
            viewHolder.amountView = (TextView)convertView.findViewById(R.id.tv_record_amount);
            viewHolder.noticeView = (TextView)convertView.findViewById(R.id.tv_record_notice);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String logDate;
        String month;
        String monthStr;
        double  amt = 0;
        double  deposite = 0;
        double  apply = 0;
        // Any parse or substring failure is only logged. The texts are cleared first, so the row
        // then shows none of what the recycled view had.
        viewHolder.titleView.setText("");
        viewHolder.timeView.setText("");
        viewHolder.amountView.setText("");
        viewHolder.noticeView.setText("");
        try{
          // Set on every bind, since a recycled view may still have the previous row's visibility.
          if(orderItem.isShowtitle()==true)
              viewHolder.titleView.setVisibility(View.VISIBLE);
          else
              viewHolder.titleView.setVisibility(View.GONE);

          if("bill".equals(orderItem.getSort())) {

            logDate = orderItem.getLogDate();
            // The log date is eight characters such as "12345678", shown as "1234-56-78"; a
            // shorter string throws before the title is set.
            logDate=logDate.substring(0,4)+"-"+logDate.substring(4,6)+"-"+logDate.substring(6);

            viewHolder.titleView.setText(logDate);

            logDate = orderItem.getCreateTime();
            // Drops the first eight characters of the creation time, then formats the next six as
            // hh:mm:ss, so "12345678102030" gives "10:20:30".
            logDate = logDate.substring(8);
            logDate = logDate.substring(0, 2) + ":" + logDate.substring(2, 4) + ":" + logDate.substring(4, 6);

            viewHolder.timeView.setText(logDate);

            String notice = orderItem.getNotice();

            // Type 00 is income not yet credited, shown gray with (待入账) added to the note; 01 is a
            // deposit in red; 02 is a withdrawal in blue-green with a minus sign. Any other type
            // leaves the amount blank and the note unchanged. Example: amount "1250" shows
            // "+12.5".
            if ("00".equals(orderItem.getType())) {
                // A null or non-numeric amount throws here, and the catch leaves the amount and
                // note blank.
                amt = Double.valueOf(orderItem.getAmount()) / 100;
                viewHolder.amountView.setText("+" + String.valueOf(amt));
                viewHolder.amountView.setTextColor(mContext.getResources().getColor(R.color.text_gray_color));
                notice = notice + "\n(待入账)";
            } else if ("01".equals(orderItem.getType())) {
                deposite = Double.valueOf(orderItem.getDeposite()) / 100;
                viewHolder.amountView.setText("+" + String.valueOf(deposite));
                viewHolder.amountView.setTextColor(mContext.getResources().getColor(R.color.text_color_red));
            } else if ("02".equals(orderItem.getType())) {
                apply = Double.valueOf(orderItem.getApplyamt()) / 100;
                viewHolder.amountView.setText("-" + String.valueOf(apply));
                viewHolder.amountView.setTextColor(mContext.getResources().getColor(R.color.blue_green));
            }
                viewHolder.noticeView.setText(notice);
          }else{
              if("day".equals(orderItem.getSort())) {
                  // The month is six characters shown as "1234-56"; the time shows the log date's
                  // last four, so "12345678" gives "56-78".
                  month = orderItem.getMonth();
                  monthStr = month.substring(0, 4) + "-" + month.substring(4);
                  viewHolder.titleView.setText(monthStr);
                  logDate = orderItem.getLogDate();
                  logDate = logDate.substring(4, 6) + "-" + logDate.substring(6);
                  viewHolder.timeView.setText(logDate);

                  // All three values must be numeric strings here; a null throws, and the catch
                  // leaves the amount and note blank.
                  amt = Double.valueOf(orderItem.getAmount()) / 100;
                  String amountStr="";
                  String noticestr="";
                  // Each positive value adds one line to both texts, in the order income, deposit,
                  // withdrawal, so the amount and note lines match up. Example: amount "500",
                  // deposit "0" and applied "200" give "+5.0\n-2.0" and "收益\n已提现".
                  if (amt > 0) {
                      amountStr = "+" + String.valueOf(amt);
                      noticestr = "收益";
                  }
                  deposite = Double.valueOf(orderItem.getDeposite()) / 100;
                  if (deposite > 0) {
                      if(!"".equals(amountStr))
                          amountStr = amountStr + "\n";
                      if(!"".equals(noticestr))
                          noticestr = noticestr + "\n";
                      amountStr = amountStr + "+" + String.valueOf(deposite);
                      noticestr = noticestr + "收益入账";
                  }

                  apply = Double.valueOf(orderItem.getApplyamt()) / 100;
                  if (apply > 0) {
                      if(!"".equals(amountStr))
                          amountStr = amountStr + "\n";
                      amountStr = amountStr + "-" + String.valueOf(apply);

                      if(!"".equals(noticestr))
                          noticestr = noticestr + "\n";
                      noticestr = noticestr + "已提现";
                  }

                  viewHolder.amountView.setText(amountStr);
                  viewHolder.noticeView.setText(noticestr);

                  // Totals all use one light color, whatever their sign.
                  viewHolder.amountView.setTextColor(mContext.getResources().getColor(R.color.text_light_color));
              }else if("month".equals(orderItem.getSort())) {
                  month = orderItem.getMonth();
                  // The title shows only the year and the time shows year and month, so "123456"
                  // gives "1234" and "1234-56".
                  monthStr = month.substring(0, 4);
                  viewHolder.titleView.setText(monthStr);
                  monthStr = month.substring(0, 4) + "-" + month.substring(4,6);
                  viewHolder.timeView.setText(monthStr);
                  String tempamt=orderItem.getAmount();
                  // Null values count as 0 here, so a month missing a field still shows the
                  // others.
                  if(tempamt==null)
                      tempamt="0";

                  amt = Double.valueOf(tempamt) / 100;
                  tempamt=orderItem.getDeposite();
                  if(tempamt==null)
                      tempamt="0";
                  deposite = Double.valueOf(tempamt) / 100;

                  tempamt=orderItem.getApplyamt();
                  if(tempamt==null)
                      tempamt="0";
                  apply = Double.valueOf(tempamt) / 100;
                  String amountStr="";
                  String noticestr="";
                  if (amt > 0) {
                      amountStr = "+" + String.valueOf(amt);
                      noticestr = "收益";
                  }
                  if (deposite > 0) {
                      if(!"".equals(amountStr))
                          amountStr = amountStr + "\n";
                      if(!"".equals(noticestr))
                          noticestr = noticestr + "\n";

                      amountStr = amountStr + "+" + String.valueOf(deposite);
                      noticestr = noticestr + "收益入账";
                  }

                  if (apply > 0) {
                      if(!"".equals(amountStr))
                          amountStr = amountStr + "\n";
                      if(!"".equals(noticestr))
                          noticestr = noticestr + "\n";
                      amountStr = amountStr + "-" + String.valueOf(apply);
                      // The withdrawal note here is 提现, where the day branch uses 已提现.
                      noticestr=noticestr+"提现";
                  }

                  viewHolder.amountView.setText(amountStr);
                  viewHolder.noticeView.setText(noticestr);
                  viewHolder.amountView.setTextColor(mContext.getResources().getColor(R.color.text_light_color));
              }
          }
        }catch (Exception e){
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Public, so code holding a row view can cast its tag to this type and reach the four texts.
     */
    public class ViewHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView amountView;
        public TextView noticeView;
    }
    //自定义接口，用于回调按钮点击事件到Activity
    public interface onItemClickListener {
        void onSelectClick(String position);
    }
    public void setOnItemClickListener(onItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}

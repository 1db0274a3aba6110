/*
 * Lists transaction records for a report, one row per OrderItem with the product name, the signed
 * amount, a status or refund note, a short time, and a payment icon and method label. getView
 * builds or reuses a ViewHolder, then fills these fields in order. The amount view gets a click
 * handler that passes the item's product order number to the listener from setOnItemClickListener.
 * The time and payment steps share one try block, so a failure in the time parse also skips the
 * payment icon and label, and the exception is only printed.
 */
package com.pellarix.ysbei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.beans.OrderItem;

import java.util.List;

/*
 * 报表交易信息列表
 */
public class OrdReportAdapter extends BaseAdapter {

    private Context context;

    private List<OrderItem> list;

    private int draid;

    private int colorId;

    private boolean flag;

    private onClickListener mOnItemClickListener; // 定义监听器

    /**
     * No inflater is stored; getView obtains one from this context on every bind.
     */
    public OrdReportAdapter(Context context, List<OrderItem> list, boolean flag) {
        this.context = context;
        this.list = list;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        // The list must not be null, since its size is read directly.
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

    /**
     * Swaps the list reference only; rows update after notifyDataSetChanged.
     */
    public void refresh(List<OrderItem> list) {
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final OrderItem detail = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_report_order, null);
            holder.llContBox = (LinearLayout)convertView.findViewById(R.id.item_reportord_content);
            holder.paytypeImgView = (ImageView)convertView.findViewById(R.id.item_v_report_paytype);
            holder.orderAmoutTextView = (TextView)convertView.findViewById(R.id.item_tv_report_ordamt);
            holder.ordRefundAmtView = (TextView)convertView.findViewById(R.id.item_tv_report_refundamt);
            holder.orderMethodTextView = (TextView)convertView.findViewById(R.id.item_tv_report_paymethod);
            holder.prdNameTextView = (TextView)convertView.findViewById(R.id.item_tv_report_prdName);
            holder.createTimeTextView = (TextView)convertView.findViewById(R.id.item_tv_report_createTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // 商品名称
        holder.prdNameTextView.setText(detail.getPrductName());
        // 交易金额
        Double amoutDou = Double.valueOf(detail.getOrdAmt()) / 100;
        // The amount is divided by 100 and printed with Double.toString, so 1250 shows as +12.5
        // and 1200 as +12.0.
        holder.orderAmoutTextView.setText("+" + amoutDou.toString());
        // Rebound on each bind, so the click reports the product order number of the item this
        // view currently shows.
        holder.orderAmoutTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mOnItemClickListener.onSelectClick(detail.getPrdOrdNo());
            }
        });
        // 退款金额
        String ordStatust = detail.getOrdStatust();
        // The refund view starts hidden on each bind; only the statuses below, or a 01 row with a
        // positive refund, show it.
        holder.ordRefundAmtView.setVisibility(View.GONE);
        // Only status 01 reads the refund amount, scaled by 100 like the order amount. A refund of
        // 300 prints "-3.0(退)", a refund of 0 shows nothing, and a value that cannot be parsed is
        // ignored.
        if ("01".equals(ordStatust)) {
            try {
                Double refundAmt = Double.valueOf(detail.getRefundAmt()) / 100;
                if (refundAmt > 0) {
                    holder.ordRefundAmtView.setText("-" + refundAmt + "(退)");
                    holder.ordRefundAmtView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {

            }
        } else if ("00".equals(ordStatust)) {// 付款待处理
            // Statuses 00, 02 and 04 show a fixed label in the refund view instead of an amount.
            holder.ordRefundAmtView.setText("未处理");
            holder.ordRefundAmtView.setVisibility(View.VISIBLE);

        } else if ("02".equals(ordStatust)) {// 付款失败
            holder.ordRefundAmtView.setText("支付失败");
            holder.ordRefundAmtView.setVisibility(View.VISIBLE);

        } else if ("04".equals(ordStatust)) {// 退款处理中
            holder.ordRefundAmtView.setText("处理中");
            holder.ordRefundAmtView.setVisibility(View.VISIBLE);

        }
        // 交易时间
        try {
            String dateTime = detail.getCreateTime();
            // The time string needs at least 12 characters: the month from indices 4–5 with its
            // leading zero dropped by Integer.valueOf, the day from 6–7, the hour from 8–9, the
            // minute from 10–11, and the rest as seconds. A shorter string throws and skips the
            // payment display below.
            String createTimeStr = Integer.valueOf(dateTime.substring(4, 6)) + "月" + dateTime.substring(6, 8) + "日" + dateTime.substring(8, 10)
                    + ":" + dateTime.substring(10, 12) + ":" + dateTime.substring(12);
            holder.createTimeTextView.setText(createTimeStr);

            // 支付方式
            String payType = detail.getPayType().trim();
            // payType and chanCode are trimmed before comparing; a null in either throws a
            // NullPointerException that the outer catch prints.
            String chanCode = detail.getChanCode().trim();
            // Channels 03 and 02 choose the icon from payType the same way (04, 05, 06) and differ
            // only in the method label. Any other payType leaves the icon as it was.
            if (chanCode.equals("03")) {
                if (("04").equals(payType)) {
                    holder.paytypeImgView.setImageResource(R.mipmap.wechpay);
                } else if (("05").equals(payType)) {
                    holder.paytypeImgView.setImageResource(R.mipmap.alipa);
                } else if (("06").equals(payType)) {
                    holder.paytypeImgView.setImageResource(R.mipmap.ysfpay);
                }
                holder.orderMethodTextView.setText("被码");
            } else if (chanCode.equals("02")) {
                if (("04").equals(payType)) {
                    holder.paytypeImgView.setImageResource(R.mipmap.wechpay);
                } else if (("05").equals(payType)) {
                    holder.paytypeImgView.setImageResource(R.mipmap.alipa);
                } else if (("06").equals(payType)) {
                    holder.paytypeImgView.setImageResource(R.mipmap.ysfpay);
                }
                holder.orderMethodTextView.setText("主扫");
            } else if (chanCode.equals("01")) {
                // Channels 01 and 00 show the last four characters of the card number after "**",
                // so a card ending in 1234 gives "**1234" plus the label. A card number shorter
                // than four characters throws, and the catch prints it.
                holder.paytypeImgView.setImageResource(R.mipmap.yinlian);
                String cardNo = detail.getPayCardno();
                holder.orderMethodTextView.setText("**" + cardNo.substring(cardNo.length() - 4, cardNo.length()) + "刷脸收款");
            } else if (chanCode.equals("00")) {
                holder.paytypeImgView.setImageResource(R.mipmap.yinlian);
                String cardNo = detail.getPayCardno();
                holder.orderMethodTextView.setText("**" + cardNo.substring(cardNo.length() - 4, cardNo.length()) + "移动收款");
            } else {
                // Any other channel code, including an empty one, gets the same icon and a fixed
                // label.
                holder.paytypeImgView.setImageResource(R.mipmap.yinlian);
                holder.orderMethodTextView.setText("银联支付");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        public TextView createTimeTextView;

        public TextView ordRefundAmtView;

        public TextView orderMethodTextView;

        public TextView orderAmoutTextView;

        public TextView prdNameTextView;

        public LinearLayout llContBox;

        public ImageView paytypeImgView;
    }

    // 自定义的接口
    public interface onClickListener {
        void onSelectClick(String prdOrdNo);
    }

    public void setOnItemClickListener(onClickListener listener) {
        this.mOnItemClickListener = listener;
    }

}

/*
 * Binds text-and-image items to rows with a content text, a large image and a copy control. Each
 * bind sets the content text and tags the image view with a number taken from the item's attach
 * id. It also installs click listeners that pass the content, and for share the image's bitmap, to
 * the listener registered with setOnItemClickListener. The share control is hidden when a row is
 * inflated, so only copy shows.
 */
package com.pellarix.ysbei.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.beans.WenanItem;

import java.util.ArrayList;
import java.util.List;

public class PictureAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<WenanItem> arrayList;
    /**
     * Shared by all rows and overwritten on each getView call, so the click handlers capture a
     * local copy of the current holder instead of reading this field.
     */
    private ViewHolder viewHolder;
    private onItemClickListener mOnItemClickListener;
    public PictureAdapter(Context context, ArrayList<WenanItem> list) {
        this.mContext = context;
        this.arrayList = list;
        this.inflater = LayoutInflater.from(context);
    }

    // 设置列表信息
    public void setArrayList(List<WenanItem> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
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
        WenanItem mode =  arrayList.get(position);
        if(convertView==null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_pyqimg_layout,null);
            viewHolder.contentView= (TextView)convertView.findViewById(R.id.tv_mode_content);
            viewHolder.imurlView = (ImageView) convertView.findViewById(R.id.iv_mode_big);
            viewHolder.sharezoneView=  (LinearLayout) convertView.findViewById(R.id.ll_item_mode_share);
            viewHolder.sharezoneView.setVisibility(View.VISIBLE);
            viewHolder.copyView = (TextView) convertView.findViewById(R.id.tv_item_mode_copy);
            viewHolder.shareView = (TextView) convertView.findViewById(R.id.tv_item_mode_sharepyq);
            // Hidden at inflation and not made visible again in this adapter, though its listener
            // is still installed on each bind.
            viewHolder.shareView.setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final String content=mode.getContent();
        final  ViewHolder finalViewHolder = viewHolder;
        // Listeners are reinstalled on every bind so a recycled row passes the content of the item
        // it now shows.
        viewHolder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the bitmap from whatever the image view holds at tap time; it must hold a
                // BitmapDrawable by then, or the cast fails.
                Bitmap bmp =((BitmapDrawable)finalViewHolder.imurlView.getDrawable()).getBitmap();
                //与调用层交互 传递参数给
                mOnItemClickListener.onShareClick(content,bmp);
            }
            });
        viewHolder.copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //与调用层交互 传递参数给
                mOnItemClickListener.onCopyClick(content);
            }
        });
        viewHolder.contentView.setText(mode.getContent());
        String imgUrlId=mode.getAttachId();
        // attachId needs at least 9 characters. The tag is its last nine read as a number, as the
        // loader's msg.what: "A000012345" gives "12345".
        String mixId=imgUrlId.substring(imgUrlId.length()-9,imgUrlId.length());
        // Nine digits always fit in an int, the largest being 999,999,999, and Integer.valueOf
        // drops leading zeros; any non-digit among those nine throws NumberFormatException.
        viewHolder.imurlView.setTag(String.valueOf(Integer.valueOf(mixId)));
        return convertView;
    }

    class ViewHolder {
        TextView contentView;
        ImageView imurlView;
        public LinearLayout sharezoneView;
        public TextView shareView;
        public TextView sendView;
        public TextView copyView;
        TextView idView;
    }
    //自定义接口，用于回调按钮点击事件到Activity
    public interface onItemClickListener {
        /**
         * content is the item's text; bmp is the bitmap the row's image view shows when tapped.
         */
        void onShareClick(String content, Bitmap bmp);
        void onCopyClick(String content);
    }
    public void setOnItemClickListener(onItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}

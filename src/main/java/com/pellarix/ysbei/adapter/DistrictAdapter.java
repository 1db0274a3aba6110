/*
 * Feeds a list view with one row per map in the backing list, showing the string stored under the
 * key "distName". The first time a row is built, getView inflates the shared item layout, adds a
 * single 20-sp centered TextView to it in code, and caches that view in a ViewHolder tag. Recycled
 * rows reuse the tag and only get new text. The list is held by reference and can be swapped
 * through setArrayList.
 */
package com.pellarix.ysbei.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellarix.ysbei.R;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 区县适配器
 */
public class DistrictAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater inflater;

    private ArrayList<HashMap<String, Object>> arrayList;

    public DistrictAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
        mContext = context;
        arrayList = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only replaces the reference; the rows on screen change once notifyDataSetChanged is called
     * on this adapter.
     */
    public void setArrayList(ArrayList<HashMap<String, Object>> list) {
        this.arrayList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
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
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        // The TextView is created and added only when no recycled view is passed in. Reusing the
        // cached holder keeps a recycled row from collecting extra TextViews.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_auto_layout, null);
            LinearLayout linearLayout = (LinearLayout)convertView.findViewById(R.id.auto_adapter_layout);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(lp);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            holder.txtView = new TextView(mContext);
            holder.txtView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.txtView.setGravity(Gravity.CENTER);
            holder.txtView.setTextSize(20);
            holder.txtView.setPadding(15, 10, 0, 10);
            linearLayout.addView(holder.txtView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        HashMap<String, Object> map = arrayList.get(position);
        // The value under "distName" is cast to String, so each map must hold a String (or null)
        // under that key.
        String distName = (String)map.get("distName");
        holder.txtView.setText(distName);

        return convertView;
    }

    class ViewHolder {
        TextView txtView;
    }
}

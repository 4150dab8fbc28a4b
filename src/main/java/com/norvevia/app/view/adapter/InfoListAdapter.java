/*
 * Feeds a ListView with label/value rows. Each row's title is taken from the title array at its
 * position, and its value is looked up in the map at the same position under that title. getView
 * reuses a recycled row or inflates one through newView, which stores the two TextViews and the
 * value's original colors in a ViewHolder tag; bindView then fills and colors the row. Both the
 * list and the title array are fixed at construction, so the title array needs at least getCount()
 * entries.
 */
package com.norvevia.app.view.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.govideo.govideo.R;

import java.util.ArrayList;
import java.util.Map;

public class InfoListAdapter extends BaseAdapter {

    public static final String APP_VERSION_TAG            = "App Version";
    public static final String C2C_MODULE_VERSION_TAG     = "C2C Module Version";
    public static final String REGISTRATION_SERVER_TAG    = "Registration Server";
    public static final String REGISTRATION_STATE_TAG     = "Registration State";
    public static final String EULA                       = "EULA";

    private Activity mContext = null;
    private LayoutInflater mInflater = null;
    private String[] mInfoTitleArray = null;
    /**
     * Filled once in the constructor with the caller's maps; later additions to the caller's list
     * do not reach the adapter.
     */
    private ArrayList<Map<String, String>> mInfoList = new ArrayList<>();

    public InfoListAdapter(Activity context, String[] infoTitleArray, ArrayList<Map<String, String>> infos) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mInfoTitleArray = infoTitleArray;

        mInfoList.clear();
        mInfoList.addAll(infos);
    }

    @Override
    public int getCount() {
        return mInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they name a slot, not a particular entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = newView();
        }
        bindView(convertView, position);
        return convertView;
    }

    private void bindView(View convertView, int position) {
        ViewHolder holder = (ViewHolder)convertView.getTag();
        holder.title.setText(mInfoTitleArray[position]);
        holder.content.setText(mInfoList.get(position).get(mInfoTitleArray[position]));
        // Only row 3 is colored by status: "Online" gives blue, "Offline" red, and any other value
        // falls back to the saved default colors, which undoes a blue or red left on a recycled
        // row.
        if(position == 3 && mInfoList.get(position).get(mInfoTitleArray[position]).equals("Online"))
            holder.content.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
        else if(position == 3 && mInfoList.get(position).get(mInfoTitleArray[position]).equals("Offline"))
            holder.content.setTextColor(mContext.getResources().getColor(R.color.colorRed));
        else
            holder.content.setTextColor(holder.defaultContentColors);
        // Runs after the status coloring, so a row titled with the EULA tag ends up in this color
        // even at position 3.
        if(mInfoTitleArray[position].equals(EULA)) {
            holder.content.setTextColor(mContext.getResources().getColor(R.color.colorOvBlue));
        }
    }

    private View newView() {
        View convertView = mInflater.inflate(R.layout.list_info_items, null, false);
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView)convertView.findViewById(R.id.list_info_titleTv);
        holder.content = (TextView)convertView.findViewById(R.id.list_info_contentTv);
        // Captured once per inflated row, before any color change, so the reset branch in bindView
        // has the layout's own colors to return to.
        holder.defaultContentColors = holder.content.getTextColors();
        convertView.setTag(holder);
        return convertView;
    }

    private class ViewHolder {
        private TextView title, content;
        private ColorStateList defaultContentColors;
    }

}

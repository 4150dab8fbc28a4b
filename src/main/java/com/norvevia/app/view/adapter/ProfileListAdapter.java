/*
 * Shows profile fields as title/value rows in a ListView. Titles come from the profile_array
 * string resource, and each row's value is read from the map at its position, using that title as
 * the key. getView recycles or inflates a row, and bindView fills the two TextViews stored in the
 * ViewHolder tag. The resource array must have at least as many entries as the profile list,
 * because bindView indexes it by row position.
 */
package com.norvevia.app.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.govideo.govideo.R;

import java.util.ArrayList;
import java.util.Map;

public class ProfileListAdapter extends BaseAdapter {

    public static final String FIRST_NAME_TAG   = "First Name";
    public static final String LAST_NAME_TAG    = "Last Name";
    public static final String EMAIL_TAG        = "Email";
    public static final String AR_NUMBER_TAG    = "AR Number";
    public static final String PHONE_NUMBER_TAG = "Phone Number";
    public static final String PLAN_TYPE_TAG    = "Plan Type";
    public static final String CAMERAS_TAG      = "Cameras";

    private Activity mContext = null;
    private LayoutInflater mInflater = null;
    private String[] mInfoTitleArray = null;
    private ArrayList<Map<String, String>> mProfileList = new ArrayList<>();

    public ProfileListAdapter(Activity context, ArrayList<Map<String, String>> profiles) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // Titles double as map keys, so each map in the profile list needs its value stored under
        // the resource string at the same index.
        this.mInfoTitleArray = context.getResources().getStringArray(R.array.profile_array);

        mProfileList.clear();
        // A copy of the caller's list is taken once; there is no later update path, so the row
        // count stays fixed for this adapter.
        mProfileList.addAll(profiles);
    }

    @Override
    public int getCount() {
        return mProfileList.size();
    }

    @Override
    public Object getItem(int position) {
        return mProfileList.get(position);
    }

    @Override
    public long getItemId(int position) {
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
        holder.content.setText(mProfileList.get(position).get(mInfoTitleArray[position]));
    }

    private View newView() {
        // A null root with attachToRoot false returns the inflated row unattached; the ListView
        // attaches it after getView returns.
        View convertView = mInflater.inflate(R.layout.list_info_items, null, false);
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView)convertView.findViewById(R.id.list_info_titleTv);
        holder.content = (TextView)convertView.findViewById(R.id.list_info_contentTv);
        convertView.setTag(holder);
        return convertView;
    }

    private class ViewHolder {
        private TextView title, content;
    }

}

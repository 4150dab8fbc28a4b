/*
 * List adapter showing one title and value per row. Titles come from a string array chosen by the
 * info type, camera info or firmware, and each row's value is looked up in that row's map using
 * the title at the same position as key. The row count follows the data list, not the title array.
 */
package com.norvevia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.govideo.govideo.R;

import java.util.ArrayList;
import java.util.Map;

public class CameraInfoListAdapter extends BaseAdapter {
    //========================================================
    //
    //  Members
    //
    //========================================================
    Context ctx;
    LayoutInflater lInflater;
    ArrayList<Map<String, String>> data;

    String[] mInfoTitleArray;
    int mInfoType;
    //========================================================
    //
    //  Constructor
    //
    //========================================================
    public CameraInfoListAdapter(Context context, ArrayList<Map<String, String>> data, int infoType) {
        this.ctx = context;
        this.data = data;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInfoType = infoType;
        // Any type other than CAMERA_INFO_TYPE, including unknown values, selects the firmware
        // array.
        if(mInfoType == InfoType.CAMERA_INFO_TYPE)
            mInfoTitleArray = ctx.getResources().getStringArray(R.array.camera_info_array);
        else
            mInfoTitleArray = ctx.getResources().getStringArray(R.array.camera_firmware_array);
    }
    //========================================================
    //
    //  Common Methods
    //
    //========================================================
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the data list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates only when there is no recycled row to reuse.
        if (view == null) {
            view = lInflater.inflate(R.layout.list_camera_info_items, parent, false);
        }

        checkPosition(position, view);

        return view;
    }

    private void checkPosition(int position, View view){

        // Skips filling when the list passes INVALID_POSITION.
        if(position != ListView.INVALID_POSITION){
            TextView tv_title = (TextView) view.findViewById(R.id.list_camera_info_titleTv);
            TextView tv_content = (TextView) view.findViewById(R.id.list_camera_info_contentTv);

            // Rows past the end of the title array get no text; for example 5 maps and 4 titles
            // leaves position 4 unfilled.
            if(position < mInfoTitleArray.length){
                tv_title.setText(mInfoTitleArray[position]);
                // The key is the title string itself, so the map for row 2 must hold its value
                // under the third title in the array.
                tv_content.setText(data.get(position).get(mInfoTitleArray[position]));
            }
        }
    }

    public interface InfoType{
        int CAMERA_INFO_TYPE = 0;
        int CAMERA_FIRMWARE_TYPE = 1;
    }

}

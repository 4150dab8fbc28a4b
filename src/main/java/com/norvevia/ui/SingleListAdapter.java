package com.norvevia.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One text row per string, with the check mark of a single-choice list. The list is read, not
 * copied: add to it, then call notifyDataSetChanged.
 */
public class SingleListAdapter extends ArrayAdapter<String> {
    public SingleListAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_list_item_single_choice, items);
    }
}

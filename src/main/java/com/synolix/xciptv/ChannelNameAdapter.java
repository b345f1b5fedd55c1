/*
 * Binds each map's "name" value into the platform's one-line list row and sets the text to white.
 */
package com.synolix.xciptv;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

// The side list's rows: the channel names, light on the list's dark panel.
class ChannelNameAdapter extends SimpleAdapter {

    ChannelNameAdapter(PlayStreamActivity activity, ArrayList<HashMap<String, String>> channelNames) {
        super(activity, channelNames, android.R.layout.simple_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1});
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The simple_list_item_1 row is a single TextView, so the cast holds; the colour is set on
        // every bind because recycled rows arrive through convertView.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setTextColor(Color.WHITE);
        return row;
    }
}

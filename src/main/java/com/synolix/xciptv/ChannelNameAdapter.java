package com.synolix.xciptv;

import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

// The side list's rows: the channel names.
class ChannelNameAdapter extends SimpleAdapter {

    ChannelNameAdapter(PlayStreamActivity activity, ArrayList<HashMap<String, String>> channelNames) {
        super(activity, channelNames, android.R.layout.simple_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1});
    }
}

package com.video.love;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item clicks on this list have no effect; the handler body is empty.
 */
class ThemeActivity$1 implements AdapterView.OnItemClickListener {

    final ThemeActivity activity;

    ThemeActivity$1(final ThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, final int pos, long id) {
    }

}

package com.video.love;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.video.love.lib.Item;

class SelectImageActivity$1 implements AdapterView.OnItemClickListener {

    final SelectImageActivity activity;

    SelectImageActivity$1(final SelectImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        Item item = this.activity.gridArray.get(position);
        // Id 1 marks the add tile: it opens the image picker with request code 1, and only while
        // the grid holds 15 items or fewer.
        if (item.getId() == 1) {
            if (this.activity.gridArray.size() > 15) {
                Toast.makeText(this.activity, "Limit pictures", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent photoPickerIntent = new Intent("android.intent.action.PICK");
            photoPickerIntent.setType("image/*");
            this.activity.startActivityForResult(photoPickerIntent, 1);
            return;
        }
        // Any other item opens the dialog for that position.
        this.activity.showDialogS(position);
    }

}

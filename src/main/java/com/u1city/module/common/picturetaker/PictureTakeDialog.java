/*
 * Wraps an AlertDialog list whose three rows map by position onto the given PictureTaker. Row 0
 * starts the camera, row 1 the gallery, and row 2 only closes the dialog.
 */
package com.u1city.module.common.picturetaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The "take photo / choose from album / cancel" chooser of a {@link PictureTaker}.
 */
public class PictureTakeDialog {

    private final AlertDialog dialog;

    public PictureTakeDialog(Activity activity, final PictureTaker pictureTaker) {
        dialog = new AlertDialog.Builder(activity)
                .setItems(new String[] {"拍照", "从相册选择", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // which is the tapped row's index. The third row matches neither branch,
                        // and the list dialog closes itself after any tap.
                        if (which == 0) {
                            pictureTaker.takePhoto();
                        } else if (which == 1) {
                            pictureTaker.pickPhoto();
                        }
                    }
                }).create();
    }

    public void show() {
        dialog.show();
    }
}

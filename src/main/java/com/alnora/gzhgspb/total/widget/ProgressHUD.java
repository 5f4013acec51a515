/*
 * Modal progress dialog using the progress_hud style and layout; touching outside does not cancel
 * it, and the back key is handed to the owning Activity.
 */
package com.alnora.gzhgspb.total.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.alnora.gzhgspb.R;

public class ProgressHUD extends Dialog {

    private Activity activity;

    public ProgressHUD(Activity context) {
        super(context, R.style.progress_hud);
        activity = context;
        init();
    }

    private void init() {
        setContentView(R.layout.view_progress_hud);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the key, so the dialog's own back handling never runs
                // and the activity's onBackPressed decides what happens.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    activity.onBackPressed();
                    return true;
                }
                return false;
            }
        });
    }
}

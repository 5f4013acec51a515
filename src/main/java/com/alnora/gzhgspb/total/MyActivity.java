package com.alnora.gzhgspb.total;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;

import java.io.File;

/**
 * Base of the toolbar screens: screen size, a ready-made progress dialog and the object cache.
 */
public class MyActivity extends AppCompatActivity {

    public int screenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public int screenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    private DisplayMetrics getDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * A modal progress dialog with the given message; the caller shows and dismisses it.
     */
    public ProgressDialog getProgressBar(String message) {
        ProgressDialog progressDialog = new ProgressDialog(this, R.style.total_material_design_alert_dialog);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(message);
        return progressDialog;
    }

    /**
     * Writes o (Serializable) to dir/fileName, through the app's object cache.
     */
    public static void saveObject(Object o, String dir, String fileName) {
        MyApp.getInstance().saveObject(dir, fileName, o);
    }

    /**
     * Reads the object saved by saveObject, or null when there is none.
     */
    public static Object getObject(String dir, String fileName) {
        return MyApp.getInstance().readObject(dir, fileName);
    }

    /**
     * Deletes the object saved by saveObject, if there is one.
     */
    public static void deleteFile(String dir, String fileName) {
        File file = new File(dir, fileName);
        if (file.isFile()) {
            file.delete();
        }
    }
}

package com.alnora.gzhgspb.downloadPack;

import android.support.v7.app.AppCompatActivity;

import com.alnora.gzhgspb.total.model.DownloadDataPackageObject;

/**
 * Download list screen of the old download package; DownloadAdapter shows the running download's
 * progress from these fields.
 */
public class DownloadActivity extends AppCompatActivity {
    /** progress of the running download, 0..100 */
    public int percent;
    /** bytes of the running download received so far */
    public long nowLength;

    public interface OnDownloadItemOnLongClickListener {
        void onDownloadItemLongClick(int position, DownloadDataPackageObject downloadDataPackageObject);
    }
}

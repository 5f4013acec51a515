package com.alnora.gzhgspb.downloadPack;

import android.support.v7.app.AppCompatActivity;

import com.alnora.gzhgspb.total.model.DownloadDataPackageObject;

/**
 * 旧下载包的下载列表界面；DownloadAdapter 用这些字段显示正在下载的进度
 */
public class DownloadActivity extends AppCompatActivity {
    /** 正在下载的进度，0..100 */
    public int percent;
    /** 正在下载已收到的字节数 */
    public long nowLength;

    public interface OnDownloadItemOnLongClickListener {
        void onDownloadItemLongClick(int position, DownloadDataPackageObject downloadDataPackageObject);
    }
}

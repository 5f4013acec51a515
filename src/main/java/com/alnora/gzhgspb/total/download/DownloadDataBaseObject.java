/*
 * Holds one download entry's identity and the state of its two separately requested parts, data
 * and audio, and reports whether the entry is finished or paused. Each query and setter first
 * checks which of isDownloadData and isDownloadAudio are set, and only the requested parts take
 * part; with neither set, isPause and isDownload return false and the setters change nothing.
 */
package com.alnora.gzhgspb.total.download;

import android.util.Log;

public class DownloadDataBaseObject {
    public int tour_id;
    public String tour_name;
    public int sort_id;
    public int tour_type;
    public long download_time;

    //download data status
    // 0 下载完成
    // 1 开始下载
    // 2 停止下载
    public boolean isDownloadData = false;
    public boolean isDownloadAudio = false;
    /**
     * Status of the data part, using the codes listed above; audioDownloadStatus uses the same
     * codes for the audio part.
     */
    public int dataDownloadStatus;
    public int audioDownloadStatus;
    public long dataDownloadLength;
    public long audioDownloadLength;


    public boolean isPause() {
        boolean isPause = false;
        // With both parts requested, either part being stopped makes the whole entry count as
        // paused.
        if (isDownloadData && isDownloadAudio) {
            if (dataDownloadStatus == 2 || audioDownloadStatus == 2) {
                isPause = true;
            }
        } else if (isDownloadData) {
            if (dataDownloadStatus == 2) {
                isPause = true;
            }
        } else if (isDownloadAudio) {
            if (audioDownloadStatus == 2) {
                isPause = true;
            }
        }
        return isPause;
    }

    public void setPause() {
        if (isDownloadData && isDownloadAudio) {
            // With both parts requested, both statuses are set to 2 unless both already are.
            if (dataDownloadStatus != 2 || audioDownloadStatus != 2) {
                dataDownloadStatus = 2;
                audioDownloadStatus = 2;
            }
        } else if (isDownloadData) {
            dataDownloadStatus = 2;
        } else if (isDownloadAudio) {
            audioDownloadStatus = 2;
        }
        Log.e("dl_trace","query" + isDownloadData + "," + isDownloadAudio + "," + audioDownloadStatus + "," + dataDownloadStatus);
    }

    public void setRusume() {
        if (isDownloadData && isDownloadAudio) {
            // Resumes only when at least one part is stopped, and then sets both to 1; for example
            // data 0 and audio 2 becomes 1 and 1, so the finished data part is marked as started
            // again too.
            if (dataDownloadStatus == 2 || audioDownloadStatus == 2) {
                dataDownloadStatus = 1;
                audioDownloadStatus = 1;
            }
        } else if (isDownloadData) {
            dataDownloadStatus = 1;
        } else if (isDownloadAudio) {
            audioDownloadStatus = 1;
        }
    }

    public boolean isDownload() {
        boolean isDownload = false;
        Log.e("dl_trace", "isDownloadAudio:" + isDownloadAudio + audioDownloadStatus + ",isDownloadData:" + isDownloadData + dataDownloadStatus);
        // Both parts must be 0; for example data 0 and audio 1 returns false, and DownloadActivity
        // keeps the entry in the in-progress list.
        if (isDownloadAudio && isDownloadData) {
            if (dataDownloadStatus == 0 && audioDownloadStatus == 0) {
                isDownload = true;
            }
        } else if (isDownloadAudio) {
            if (audioDownloadStatus == 0) {
                isDownload = true;
            }
        } else if (isDownloadData) {
            if (dataDownloadStatus == 0) {
                isDownload = true;
            }
        }
        Log.e("dl_trace", "query:" + isDownload);
        return isDownload;
    }

}

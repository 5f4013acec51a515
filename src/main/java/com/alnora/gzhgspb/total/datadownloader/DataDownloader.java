/*
 * Lazily created singleton that starts background data downloads through
 * DataDownloadRunnable.startDownTask, passing an item id, an item type and a data-kind code.
 */
package com.alnora.gzhgspb.total.datadownloader;

import android.util.Log;

import com.alnora.gzhgspb.data.DataDownTool;
import com.alnora.gzhgspb.runnable.DataDownloadRunnable;

public class DataDownloader {
    private static DataDownloader dataDownloader=null;
    private  DataDownloader(){

    }
    /**
     * synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized DataDownloader getInstance(){
        if(dataDownloader==null){
            dataDownloader=new DataDownloader();
        }
        return dataDownloader;
    }



    public void downloadIndex(int id,int type){
        DataDownloadRunnable.startDownTask(id, type, DataDownTool.data_type_all_zip);
    }

    public void downloadGuide(int id ,int type){
        Log.e("FenceTool","startDownTask  downloadGuide ");
        // Passes the literal kind 2 instead of the all-zip constant that downloadIndex uses.
        DataDownloadRunnable.startDownTask(id, type, 2);
    }

}

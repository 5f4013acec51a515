/*
 * Runs in the background to unpack embedded content. If the app's audio data is incomplete, it
 * extracts the embedded audio pack. If the installed marker file is absent, it extracts the main
 * data pack and the speaker pack, stores play mode 2, and writes the marker only when both
 * extractions succeeded. A failed first run is therefore retried on the next execution, while a
 * run where the marker exists skips those two packs.
 */
package com.alnora.gzhgspb.total;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alnora.gzhgspb.ApkXFInstaller;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.PreferencesUtils;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.DebugTool;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.ZipUtil_data_custom;

public class AsyncTaskReleaseZip extends AsyncTask<Object, Object, Object> {

    @Override
    protected Object doInBackground(Object[] arrParams) {
        MyApp.saveLog("ReleaseContentTask started ","ReleaseContentTask.log");
        //语音数据不完整时，解压内置语音包
        if (!TourDataTool.isThisAppAudioDataComplete()){
            String strSrcFile = DefinitionAdv.DATA_EMBED_PACK_AUDIO;
            String strDestFolder = DefinitionAdv.AUDIOTOUR_PATH;
            String strZipFolderMatching = "";
            try {
                ZipUtil_data_custom.unZipFilesOnly(strDestFolder, strSrcFile,strZipFolderMatching);
                DebugTool.getElapseTime("doInBackground end");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!FileUtil.fileExist(DefinitionAdv.INSTALLED_FILE)) {
            Log.e("ReleaseContentTask"," 处理  data.zip start");
            String strSrcFile = DefinitionAdv.DATA_EMBED_PACK;
            String strDestFolder = DefinitionAdv.AUDIOTOUR_PATH;
            // Unlike the other two calls, this one passes "data" as the folder-matching argument
            // rather than an empty string.
            String strZipFolderMatching = "data";
            boolean bExtracted = true;
            try {
                ZipUtil_data_custom.unZipFilesOnly(strDestFolder, strSrcFile,strZipFolderMatching);
            } catch (Exception e) {
                // Any extraction failure clears this flag, so the marker is not written and the
                // step repeats next time.
                bExtracted = false;
                e.printStackTrace();
            }

            //复制点讲包
            strSrcFile = DefinitionAdv.DATA_EMBED_PACK_SPEAKER;
            strDestFolder = DefinitionAdv.getAudioPath();
            strZipFolderMatching = "";
            try {
                ZipUtil_data_custom.unZipFilesOnly(strDestFolder, strSrcFile,strZipFolderMatching);
            } catch (Exception e) {
                bExtracted = false;
                e.printStackTrace();
            }
            Context context = MyApp.getInstance().getApplicationContext();
            // The play mode is stored whether or not extraction succeeded.
            PreferencesUtils.putInt(context,ApkXFInstaller.PlayModeKey,2);
            if (bExtracted) {
                try {
                    FileUtil.createFile(DefinitionAdv.INSTALLED_FILE, "installation done");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The task always returns true; extraction errors are only printed.
        return true;
    }

}

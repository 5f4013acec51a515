/*
 * Unpacks a list of asset archives, one after another, into their save paths and reports a shared
 * progress to a Handler. It first opens every asset to total their available byte counts. It then
 * builds one UnZipMainThread per stream, passing the previous archive's running offset as the next
 * start, so the percent keeps climbing across the whole set. All of the work runs on the calling
 * thread.
 */
package com.alnora.gzhgspb.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class UnZipManager {

    /**
     * 把数据包中的数据取出到save路径下，滤镜的意义为压缩包中的数据会有一级字样信息，不需要全部保存，用ripper将其过滤掉
     *
     * @param zipPathList  asset中的压缩包地址
     * @param savePathList 保存到sdcard中的地址
     * @param filterList   过滤镜
     * @param handler      接收进度消息的Handler
     * @param formatInfo   进度动态显示信息
     */
    public static void unZipFileList(final List<String> zipPathList, final List<String> savePathList, final List<String> filterList, final Handler handler, final String formatInfo) {

        int allZipSize = 0;
        List<Integer> sizeList = new ArrayList<Integer>();//各压缩包的预估大小
        List<Integer> sizePercentList = new ArrayList<Integer>();
        List<InputStream> streamList = new ArrayList<InputStream>();
        // An asset that fails to open is skipped without notice and adds nothing to the total.
        for (int i = 0; i < zipPathList.size(); i++) {
            try {
                String s = "file:///android_asset/" + zipPathList.get(i);
                InputStream inputStream = MyApp.getInstance().getAssets().open(zipPathList.get(i));
                // This total of available counts is the progress denominator for every archive.
                allZipSize += inputStream.available();
                sizeList.add((int) (inputStream.available() * 1.5f));
                streamList.add(inputStream);
            } catch (Exception e) {
            }
        }
        long start = 0;
        for (int i = 0; i < streamList.size(); i++) {
            // The constructor extracts the whole archive before returning, so offset can be read
            // on the next line.
            UnZipMainThread zipThread = new UnZipMainThread(streamList.get(i), savePathList.get(i), filterList.get(i), start, allZipSize,
                    new UnZipMainThread.ZipListener() {
                        @Override
                        public void zipSuccess() {
                            // Start, success and failure are only logged; the handler receives
                            // progress messages alone.
                            Log.e("UnZipManager", "zipSuccess ");
                        }

                        @Override
                        public void zipStart() {
                            Log.e("UnZipManager", "zipStart ");
                        }

                        @Override
                        public void zipProgress(int currentProgress) {
                            if (handler != null) {
                                // Capped at 99, so this listener never sends 100; for example, 120
                                // is sent as 99.
                                if (currentProgress >= 100) {
                                    currentProgress = 99;
                                }
                                // what carries the percent, and obj carries formatInfo with its
                                // {0} filled by MessageFormat, for example with 37.
                                Message msgMessage = handler.obtainMessage();
                                msgMessage.what = currentProgress;
                                String strMsg = MessageFormat.format(formatInfo, currentProgress);
                                msgMessage.obj = strMsg;
                                handler.sendMessage(msgMessage);
                            }
                        }

                        @Override
                        public void zipFail() {
                            Log.e("UnZipManager", "zipFail ");
                        }
                    });
            start = zipThread.offset;
            Log.e("UnZipManager", "1111 ");
        }
    }
}

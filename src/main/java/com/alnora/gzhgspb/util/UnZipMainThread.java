/*
 * Extracts one ZIP stream into a folder and reports start, progress, success or failure to a
 * listener. The constructor stores its arguments and runs the whole extraction before returning,
 * so offset is already set once the object exists. Progress is the number of uncompressed bytes
 * read, counted on from the start value passed in, as a percent of allSize or of the stream's
 * available count. This lets several archives share one progress scale. Folders whose version
 * check fails mark their files to be written only where they are missing.
 */
package com.alnora.gzhgspb.util;

import android.util.Log;

import com.alnora.gzhgspb.ApkXFInstaller;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.ZipUtil_data_custom;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnZipMainThread {
    InputStream zipFileInputStream;
    String saveFilepath;
    ZipListener listener;
    String dirFilter;
    int allSize = 0;
    /**
     * Bytes already counted by earlier archives; this archive's count continues from here.
     */
    long start = 0;
    /**
     * Running byte count at the end of a successful extraction, used as the next archive's start.
     */
    public long offset = 0;
    int lastProgress = 0;//上一次生成的进度数值

    public UnZipMainThread(InputStream zipFileInputStream, String outPathString, String dirFilter, long start, int allSize, ZipListener listener) {
        this.zipFileInputStream = zipFileInputStream;
        this.saveFilepath = outPathString;
        this.listener = listener;
        this.dirFilter = dirFilter;
        this.allSize = allSize;
        this.start = start;
        ZipInputStreamUnzip();
    }

    public interface ZipListener {
        void zipSuccess();

        void zipStart();

        void zipProgress(int currentProgress);

        void zipFail();
    }

    /**
     * Drops everything up to and including the filter, plus one more character, normally the
     * separator. Example: "tour/img/a.png" with filter "tour" cuts at 0 + 4 + 1 = 5 and gives
     * "img/a.png". An empty filter returns the name unchanged.
     */
    public static String ripper(String absFileName, String strFilter) {
        String strTmp = "";
        if (!strFilter.equals("")) {
            strTmp = absFileName;
            strTmp = strTmp.substring(strTmp.indexOf(strFilter) + strFilter.length() + 1);
            return strTmp;
        }
        return absFileName;
    }

    public void ZipInputStreamUnzip() {
        try {
            listener.zipStart();//开始解压
            long sumLength = start;        //已经读取的数据长度         分子
            long ziplength = zipFileInputStream.available();  //zip总文件长度    分母
            // When allSize is positive, it replaces the stream's available count as the
            // denominator.
            if (allSize > 0) {
                ziplength = allSize;
            }
            Log.e("UnZipManager", "sumLength= " + sumLength + " ziplength= " + ziplength);
            ZipInputStream zis = new ZipInputStream(zipFileInputStream);
            ZipEntry ze = null;
            int BUFFER = 8192;
            byte data[] = new byte[BUFFER];
            String folderName = null;                    //从Zip中取出该文件后放置的文件夹名称
            FileOutputStream outputStream = null;            //用于写入读取数据的数据流
            // Folders whose version check failed; files inside them are written only where
            // missing.
            ArrayList<String> skipList = new ArrayList<String>();//需要跳过的名单
            //解压 从zip文件中读取所有文件
            while ((ze = zis.getNextEntry()) != null) {
                if (ze.isDirectory()) {//如果是文件夹,则创建文件夹,注意Unix下的文件分隔符为“/”
                    try {
                        String tmpFolderPath = FileUtil.createFolders(saveFilepath + ripper(ze.getName(), dirFilter));
                        // An error while creating or checking a folder is printed and the
                        // extraction continues.
                        if (ZipUtil_data_custom.checkFolderViersion(tmpFolderPath) == false)//不是当前最新版本
                        {
                            skipList.add(tmpFolderPath);//添加需要检查的版本
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {                                                        //如果非文件夹，直接读取

                    // The parent path plus "/" is the form compared against skipList below.
                    folderName = new File(saveFilepath + ripper(ze.getName(), dirFilter)).getParent() + "/";
                    new File(folderName).mkdirs();//生成该文件目录路径，用于下一步写入数据

                    if (skipList.contains(folderName)) {
                        byte dataleast[] = new byte[BUFFER];
                        File fileDestLeast = ApkXFInstaller.getRealFileName(saveFilepath, ripper(ze.getName(), dirFilter));
                        // Existing files and names containing "t_" are left as they are; their
                        // bytes are never read, so they add nothing to the progress count.
                        if (!fileDestLeast.exists() && !fileDestLeast.getName().contains("t_")) {        //只写入尚不存在且不是 t_ 开头的文件
                            BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(fileDestLeast));//用于写入数据
                            int countleast;
                            while ((countleast = zis.read(dataleast, 0, BUFFER)) != -1) {
                                sumLength += countleast;
                                // Example: start 0 and a denominator of 1000 give 25 after 250
                                // bytes. A zero denominator with data to read throws
                                // ArithmeticException, which ends in zipFail.
                                int currentProgress = (int) (sumLength * 100 / ziplength);
                                updateProgress(currentProgress, listener);

                                dest.write(dataleast, 0, countleast);
                            }
                            dest.flush();
                            dest.close();

                        }
                        continue;
                    }

                    // Files outside skipped folders are always written and replace any existing
                    // file.
                    outputStream = new FileOutputStream(ApkXFInstaller.getRealFileName(saveFilepath, ripper(ze.getName(), dirFilter)));//生成文件名相符的文件
                    BufferedOutputStream dest = new BufferedOutputStream(outputStream);//用于写入数据
                    int count;
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {//解压并写入所有数据

                        sumLength += count;
                        int currentProgress = (int) (sumLength * 100 / ziplength);

                        updateProgress(currentProgress, listener);

                        dest.write(data, 0, count);
                    }

                    dest.flush();
                    dest.close();
                }
            }
            // offset is set only after every entry has been read.
            offset = sumLength;
            listener.zipSuccess();
            zis.close();
            zipFileInputStream.close();
        } catch (Exception e) {
            // Any error that reaches here stops the rest of the archive and reports zipFail.
            listener.zipFail();
        }

    }

    /**
     * 控制进度条,每隔1%更新一次进度条
     */
    private void updateProgress(int currentProgress, ZipListener progressListener) {
        // Only a rise is reported, so each whole percent reaches the listener at most once per
        // instance, and a value that does not rise is ignored.
        if (currentProgress > lastProgress) {
            lastProgress = currentProgress;
            progressListener.zipProgress(currentProgress);
        }
    }


    /**
     * 这个方法返回的是压缩包原始大小的总和
     */
    public static long getZipTrueSize(String filePath) {
        // Sums the uncompressed sizes listed for the archive's entries; an entry of unknown size
        // adds -1, and an open or read error returns whatever was summed so far.
        long size = 0;
        ZipFile f;
        try {
            f = new ZipFile(filePath);
            Enumeration<? extends ZipEntry> en = f.entries();
            while (en.hasMoreElements()) {
                size += en.nextElement().getSize();

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }
}

/*
 * Extracts ZIP archives into a folder on disk, reading them either from a file path or from the
 * app's assets. Entries stream through ZipInputStream one at a time: ripper trims a leading folder
 * from each entry name, isInsideFolder rejects names that resolve outside the save folder, and
 * getRealFileName creates parent folders before the bytes are copied. The progress variants first
 * count the entries, or take a total from the caller, and post a percentage message to a Handler
 * as they go. unZipFilesOnly and unZipFiles2 also compare version marker files against the app
 * version, so that marked folders keep their existing files.
 */
package com.alnora.gzhgspb.happytour.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.service.GlobalParam;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip文件処理ユーティリティクラス
 *
 *
 */
public class ZipUtil_data_custom {

    private static final String TAG = "ZipUtil_data";

    /**
     * Size in bytes of the chunk copied from an entry per read call; each extracting loop
     * allocates a fresh array of this size for every entry.
     */
    public static final int BUFFER = 1048;

    /**
     * ZIPエントリー数カウンター
     *
     *            ZIPファイルの名前
     * @return ZIPファイルのエントリー数
     * @throws Exception
     */
    public static int zipCounter(String zipFilepath) throws Exception {
        // Counts every entry, directories included. Any failure is printed and the count reached
        // so far is returned, so a missing file gives 0.
        int iZipCounter = 0;

        try {
            FileInputStream  fis = new FileInputStream(zipFilepath);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));

            while (zis.getNextEntry() != null) {
                iZipCounter++;
            }

            zis.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return iZipCounter;
    }

    /**
     * Same count as zipCounter, but for a path inside the app's assets, opened through the
     * AssetManager. The result is the total that unZipFiles divides by.
     */
    public static int zipCounters(String path) throws Exception {
        MyApp.saveLog("ReleaseContentTask unzipping path=" + path, "ReleaseContentTask.log");
        int iZipCounter = 0;

        try {

            InputStream inputStream= MyApp.getInstance().getAssets().open(path);

            // skip as far as possible, then rewind to the start
            Long lTmp = (long) 1000000000000L;
            Long lOutLong = inputStream.skip(lTmp);
            Log.v(TAG, "lOutLong = " + lOutLong);

            inputStream.reset();

            BufferedInputStream bInputStream = new BufferedInputStream(inputStream);
            ZipInputStream zis = new ZipInputStream(bInputStream);

            while ((zis.getNextEntry()) != null) {
                iZipCounter++;
            }

            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return iZipCounter;
    }


    /**
     * Returns the part of the first entry's name before the first File.separator, e.g.
     * "tour/img/a.png" gives "tour". An empty or unreadable archive gives "". If the first name
     * holds no separator, substring throws and the exception is caught, so the full entry name,
     * already assigned, is returned.
     */
    public static String zipRoot(String path) throws Exception {

        String strZipRoot = "";
        try {

            InputStream inputStream= MyApp.getInstance().getAssets().open(path);

            // skip as far as possible, then rewind to the start
            Long lTmp = (long) 1000000000000L;
            Long lOutLong = inputStream.skip(lTmp);
            Log.v(TAG, "lOutLong = " + lOutLong);

            inputStream.reset();
            BufferedInputStream bInputStream = new BufferedInputStream(inputStream);
            ZipInputStream zis = new ZipInputStream(bInputStream);

            ZipEntry entry;
            if ((entry = zis.getNextEntry()) != null) {
                Log.v("ReleaseContentTask", " entry.getName() = " + entry.getName());
                strZipRoot = entry.getName();
                strZipRoot = strZipRoot.substring(0, strZipRoot.indexOf(File.separator));
            }

            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("ReleaseContentTask", " strZipRoot = " + strZipRoot);
        return strZipRoot;
    }

    /**
     * Extracts a ZIP file from disk under saveFilepath plus DefinitionAdv.strRootName and posts
     * progress as it goes. The archive is read twice: once by zipCounter for the total and once
     * here for the contents. Failures while reading or writing are printed and rethrown to the
     * caller.
     */
    public static void unZipFile(String saveFilepath, String zipFilepath, String dirFilter, Handler handler, String strFormater) throws Exception {
        Log.i(TAG, "unZipFile saveFilepath = " + saveFilepath);
        Log.i(TAG, "unZipFile zipFilepath = " + zipFilepath);
        Log.i(TAG, "unZipFile dirFilter = " + dirFilter);

        int iCounterAll = zipCounter(zipFilepath);
        Log.i(TAG, "unZipFile iCounterAll = " + iCounterAll);

        try {
            FileInputStream  fis = new FileInputStream(zipFilepath);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));


            ZipEntry zipEntry;
            int iCounter = 0;
            while ((zipEntry = zis.getNextEntry()) != null) {
                int iCounter1 = iCounter + 1;

                // The percentage is taken before the entry is handled, so with 4 entries the
                // messages carry 0, 25, 50 and 75, and 100 is never posted here. Float division
                // keeps the fraction before scaling.
                int iPct = (int) (((float) (iCounter * 100)) / ((float) iCounterAll));
                Log.i(TAG, "unZipFile iPct = " + iPct);

                if (handler != null) {
                    Message msgMessage = new Message();
                    msgMessage.what = iPct;
                    // strFormater is a MessageFormat pattern whose {0} receives the percentage.
                    // The formatted text travels in msg.obj and the raw number in msg.what.
                    String strMsg = MessageFormat.format(strFormater, iPct);
                    Log.i(TAG, "unZipFile strMsg = " + strMsg);
                    msgMessage.obj = strMsg;

                    handler.sendMessage(msgMessage);
                }

                int count;
                byte data[] = new byte[BUFFER];

                if (zipEntry.isDirectory()) {
                    try {
                        // The directory path is built the same way as file paths, so the inside
                        // check sees the final location. Folder creation errors are printed and
                        // extraction continues with the next entry.
                        String tmp = saveFilepath + DefinitionAdv.strRootName + "/" + ripper(zipEntry.getName(), dirFilter);
                        Log.i(TAG, "unZipFile dir = " + tmp);
                        if (isInsideFolder(saveFilepath, tmp)) {
                            FileUtil.createFolders(tmp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The counter is advanced on every exit from the loop body, skipped entries
                    // included, so the percentage keeps tracking entry position.
                    iCounter = iCounter1;
                    continue;
                }

                String entryName = DefinitionAdv.strRootName + "/" + ripper(zipEntry.getName(), dirFilter);
                // Entries whose name resolves outside saveFilepath, for example through "../", are
                // skipped without reading their data. ZipInputStream discards the unread bytes
                // when getNextEntry moves on.
                if (!isInsideFolder(saveFilepath, saveFilepath + entryName)) {
                    iCounter = iCounter1;
                    continue;
                }
                File file = getRealFileName(saveFilepath, entryName);
                Log.i(TAG, "unZipFile file = " + file.getAbsolutePath());

                BufferedOutputStream dest =
                        new BufferedOutputStream(new FileOutputStream(file));
                // read returns -1 at the end of the current entry, not of the archive, so this
                // loop copies exactly one entry's bytes.
                while ((count = zis.read(data, 0, BUFFER)) != -1) {
                    dest.write(data, 0, count);
                }

                dest.flush();
                dest.close();

                iCounter = iCounter1;
            }

            zis.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Asset-based counterpart of unZipFile that maps progress into iRangeStart..iRangeEnd, letting
     * the caller place this archive inside a larger progress range. Returns at once when
     * AssetsUtil.isAssetFileExist reports the asset absent.
     */
    public static void unZipFiles(String saveFilepath, String zipFileName, String dirFilter, Handler handler, String strFormater, int iRangeStart, int iRangeEnd) throws Exception {

        if(!AssetsUtil.isAssetFileExist(zipFileName))
            return;

        int iCounterAll = zipCounters(zipFileName);

        try {

            InputStream inputStream= MyApp.getInstance().getAssets().open(zipFileName);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream));

            ZipEntry zipEntry;
            int iCounter = 0;
            while ((zipEntry = zis.getNextEntry()) != null) {
                int iCounter1 = iCounter + 1;

                int iPct = 0;

                // Linear mapping of the entry position. For example, range 20..60 with 10 entries
                // gives 20 + 5*40/10 = 40 for the sixth entry (iCounter 5).
                iPct = iRangeStart + (int) ((((float) iCounter) * (iRangeEnd - iRangeStart)) / (((float) iCounterAll)));

                if (handler != null) {
                    Message msgMessage = new Message();
                    msgMessage.what = iPct;
                    String strMsg = MessageFormat.format(strFormater, iPct);
                    msgMessage.obj = strMsg;

                    handler.sendMessage(msgMessage);
                }

                int count;
                byte data[] = new byte[BUFFER];

                if (zipEntry.isDirectory()) {
                    try {
                        String dirPath = saveFilepath + DefinitionAdv.strRootName + "/" + ripper(zipEntry.getName(), dirFilter);
                        if (isInsideFolder(saveFilepath, dirPath)) {
                            FileUtil.createFolders(dirPath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    iCounter = iCounter1;

                    continue;
                }

                String entryName = DefinitionAdv.strRootName + "/" + ripper(zipEntry.getName(), dirFilter);
                if (!isInsideFolder(saveFilepath, saveFilepath + entryName)) {
                    iCounter = iCounter1;
                    continue;
                }
                BufferedOutputStream dest =
                        new BufferedOutputStream(new FileOutputStream(getRealFileName(saveFilepath, entryName)));
                while ((count = zis.read(data, 0, BUFFER)) != -1) {
                    dest.write(data, 0, count);
                }

                dest.flush();
                dest.close();

                iCounter = iCounter1;
            }

            zis.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Returns true when the app's main version code is greater than the highest N found in file
     * names like "t__N" directly inside path. Files "t__3" and "t__5" with app version 7 give
     * true; with version 5 they give false. Subfolders, names that split into other than two parts
     * and non-numeric N are ignored. If the folder is missing or has no marker, the highest
     * version stays -1.
     */
    public static boolean checkFolderViersion(String path){
        boolean result = false;
        int folderVersion = -1;
        if(new File(path).exists()) {
            File[] files = new File(path).listFiles();

            for(File file : files){
                if(file.isDirectory()){
                    continue;
                }else if(file.getName().indexOf("t__") != -1){
                    String[] list = file.getName().split("__");
                    if(list.length == 2) {
                        int val = -1;
                        try {
                            val = Integer.valueOf(list[1]);
                        }catch (Exception e){

                        }
                        if(val > folderVersion) {
                            folderVersion = val;
                        }
                    }
                }
            }
        }

        if(GlobalParam.getInstance().getAppMainVersionCode() > folderVersion){
            result = true;
        }

        return result;
    }

    /**
     * Extracts an asset archive directly under saveFilepath, without DefinitionAdv.strRootName and
     * without progress. Directory entries are checked with checkFolderViersion as they appear;
     * folders that fail go into skipList, and later files in them are written only if missing and
     * not named with "t_". This depends on a folder's directory entry coming before its files,
     * since skipList only grows when such an entry is read.
     */
    public static void unZipFilesOnly(String saveFilepath, String zipFileName, String dirFilter) throws Exception {

        if(!AssetsUtil.isAssetFileExist(zipFileName))
            return;
        MyApp.saveLog(" unZipFiles2 saveFilepath=" + saveFilepath, "ReleaseContentTask.log");
        MyApp.saveLog(" unZipFiles2 zipFileName=" + zipFileName, "ReleaseContentTask.log");


        ArrayList<String> skipList = new ArrayList<String>();
        try {

            InputStream inputStream = MyApp.getInstance().getAssets().open(zipFileName);


            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream));

            ZipEntry zipEntry;
            while ((zipEntry = zis.getNextEntry()) != null) {
                int count;
                byte data[] = new byte[BUFFER];

                if (zipEntry.isDirectory()) {
                    try {
                        String dirPath = saveFilepath + ripper(zipEntry.getName(), dirFilter);
                        if (!isInsideFolder(saveFilepath, dirPath)) {
                            continue;
                        }
                        String tmpFolderPath = FileUtil.createFolders(dirPath);
                        MyApp.saveLog("创建目录：" + tmpFolderPath, "ReleaseContentTask.log");
                        //判断文件版本
                        if(!checkFolderViersion(tmpFolderPath)){
                            skipList.add(tmpFolderPath);
                        }
                        // mkdirs on the path returned by createFolders returns false without error
                        // when the folder already exists.
                        new File(tmpFolderPath).mkdirs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                if (!isInsideFolder(saveFilepath, saveFilepath + ripper(zipEntry.getName(), dirFilter))) {
                    continue;
                }
                // The parent path gets a trailing "/" and is compared against skipList entries as
                // plain strings. The match holds only when FileUtil.createFolders returned the
                // path written exactly this way.
                String folderName = new File(saveFilepath + ripper(zipEntry.getName(), dirFilter)).getParent() + "/";
                MyApp.saveLog(" folderName=" + folderName, "ReleaseContentTask.log");

                new File(folderName).mkdirs();

                // In folders not in skipList, every file entry is written, replacing any existing
                // file.
                if (!skipList.contains(folderName)) {
                    File fileDest = getRealFileName(saveFilepath, ripper(zipEntry.getName(), dirFilter));

                    BufferedOutputStream dest =
                            new BufferedOutputStream(new FileOutputStream(fileDest));
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }

                    dest.flush();
                    dest.close();
                } else {
                    File fileDest = getRealFileName(saveFilepath, ripper(zipEntry.getName(), dirFilter));
                    // In a skipped folder, existing files are kept and names containing "t_" are
                    // never written, so a "t__N" marker is not replaced. When nothing is written,
                    // the entry's data stays unread and is skipped by the next getNextEntry.
                    if(!fileDest.exists() && !fileDest.getName().contains("t_")){
                        BufferedOutputStream dest =
                                new BufferedOutputStream(new FileOutputStream(fileDest));
                        while ((count = zis.read(data, 0, BUFFER)) != -1) {
                            dest.write(data, 0, count);
                        }

                        dest.flush();
                        dest.close();
                    }

                }

            }

            zis.close();
            inputStream.close();
        } catch (Exception e) {
            MyApp.saveLog("data 解压错误："+e.getMessage(), "ReleaseContentTask.log");
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * 查找file
     *
     * @param saveFilepath
     *            保存路径
     * @param absFileName
     *            文件名
     * @return 文件
     */
    private static File getRealFileName(String saveFilepath, String absFileName) {
        final String TAG = "ReleaseContentTask";
        Log.e(TAG, "getRealFileName " + saveFilepath + "　" +absFileName);

       // Joins the two strings without adding a separator, so saveFilepath must end with one.
       // Parent folders are created before returning; a failure there is only printed, and
       // FileOutputStream then fails if the folder is absent. The file itself is not created here.
       String strRetPath = saveFilepath + absFileName;
       File ret = new File(strRetPath);

        String strParent = ret.getParent();

        try {
            FileUtil.createFolders(strParent);
        }catch (Exception e){
            e.printStackTrace();
        }

        Log.e(TAG, "strRetPath " + strRetPath+"　"+strParent);
        return ret;
    }

    /**
     * Resolves both paths with getCanonicalPath, which removes "." and ".." parts and follows
     * symbolic links, then requires target to equal base or start with base plus a separator. The
     * separator stops "/sd/app2" from passing for base "/sd/app". Target "/sd/app/../x" resolves
     * to "/sd/x" and returns false. Any IOException counts as outside.
     */
    private static boolean isInsideFolder(String baseDir, String target) {
        try {
            File base = new File(baseDir);
            String basePath = base.getCanonicalPath();
            String targetPath = new File(target).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Drops everything up to and including the first occurrence of strFilter plus one following
     * character, so "data/img/a.png" with filter "data" gives "img/a.png". An empty filter returns
     * the name unchanged. If the filter is not found, indexOf gives -1 and the first
     * strFilter.length() characters are dropped instead.
     */
    public static String ripper(String absFileName, String strFilter) {
        if (!strFilter.equals("")) {
            String strTmp = absFileName;
            strTmp = strTmp.substring(strTmp.indexOf(strFilter) + strFilter.length() + 1);
            absFileName = strTmp;
        }
        return absFileName;
    }


    /**
     * Like unZipFilesOnly, but posts progress within iRangeStart..iRangeEnd. It uses the caller's
     * iTotal as the denominator instead of counting entries first, and posts a 0 message before
     * the asset is opened.
     */
    public static void unZipFiles2(String saveFilepath, String zipFileName, String dirFilter, Handler handler, String strFormater, int iRangeStart, int iRangeEnd, int iTotal) throws Exception {

        if(!AssetsUtil.isAssetFileExist(zipFileName))
            return;
        MyApp.saveLog(" unZipFiles2 saveFilepath=" + saveFilepath, "ReleaseContentTask.log");
        MyApp.saveLog(" unZipFiles2 zipFileName=" + zipFileName, "ReleaseContentTask.log");
        MyApp.saveLog(" unZipFiles2 iRangeStart=" + iRangeStart, "ReleaseContentTask.log");
        MyApp.saveLog(" unZipFiles2 iRangeEnd=" + iRangeEnd, "ReleaseContentTask.log");
        MyApp.saveLog(" unZipFiles2 iTotal=" + iTotal, "ReleaseContentTask.log");
        int iCounterAll = iTotal;
        ArrayList<String> skipList = new ArrayList<String>();
        try {

            Message msgMessage = new Message();
            msgMessage.what = 0;
            String strMsg = MessageFormat.format(strFormater, 0);
            msgMessage.obj = strMsg;
            if (handler != null) {
                handler.sendMessage(msgMessage);
            }
            int lastIpct = 0;
            InputStream inputStream = MyApp.getInstance().getAssets().open(zipFileName);

            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream));

            ZipEntry zipEntry;
            int iCounter = 0;
            while ((zipEntry = zis.getNextEntry()) != null) {

                if (handler != null) {


                    // Only file entries advance the counter, and only while a handler is present,
                    // so iTotal should be the number of file entries. The percentage is taken
                    // after counting, so the last file reaches iRangeEnd when iTotal matches.
                    // Range 10..90 with iTotal 200 gives 30 after 50 files.
                    if (!zipEntry.isDirectory()) {
                        iCounter++;
                    }
                    int iPct = iRangeStart + (int) ((((float) iCounter) * (iRangeEnd - iRangeStart)) / (((float) iCounterAll)));
                    // A message is sent only when the integer percentage changes, so steady
                    // progress posts at most one message per value. lastIpct starts at 0 to match
                    // the initial 0 message.
                    if (iPct != lastIpct) {
                        MyApp.saveLog(" unZipFiles2 iPct=" + iPct + " iCounter=" + iCounter, "ReleaseContentTask.log");
                        lastIpct = iPct;
                        // obtainMessage takes a pooled Message already targeted at this handler;
                        // the Message built with new is used only for the initial post.
                        msgMessage = handler.obtainMessage();
                        msgMessage.what = iPct;
                        strMsg = MessageFormat.format(strFormater, iPct);
                        msgMessage.obj = strMsg;

                        handler.sendMessage(msgMessage);
                    }


                }

                int count;
                byte data[] = new byte[BUFFER];

                if (zipEntry.isDirectory()) {
                    try {
                        String dirPath = saveFilepath + ripper(zipEntry.getName(), dirFilter);
                        if (!isInsideFolder(saveFilepath, dirPath)) {
                            continue;
                        }
                        String tmpFolderPath = FileUtil.createFolders(dirPath);
                        //判断文件版本
                        if(!checkFolderViersion(tmpFolderPath)){
                            skipList.add(tmpFolderPath);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                if (!isInsideFolder(saveFilepath, saveFilepath + ripper(zipEntry.getName(), dirFilter))) {
                    continue;
                }
                String folderName = new File(saveFilepath + ripper(zipEntry.getName(), dirFilter)).getParent() + "/";

                new File(folderName).mkdirs();

                if (!skipList.contains(folderName)) {
                    File fileDest = getRealFileName(saveFilepath, ripper(zipEntry.getName(), dirFilter));

                    BufferedOutputStream dest =
                            new BufferedOutputStream(new FileOutputStream(fileDest));
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }

                    dest.flush();
                    dest.close();
                } else {
                    File fileDest = getRealFileName(saveFilepath, ripper(zipEntry.getName(), dirFilter));

                    if(!fileDest.exists() && !fileDest.getName().contains("t_")) {
                        BufferedOutputStream dest =
                                new BufferedOutputStream(new FileOutputStream(fileDest));
                        while ((count = zis.read(data, 0, BUFFER)) != -1) {
                            dest.write(data, 0, count);
                        }

                        dest.flush();
                        dest.close();
                    }

                }

            }
            MyApp.saveLog("跳出来了", "ReleaseContentTask.log");
            zis.close();
            inputStream.close();
        } catch (Exception e) {
            MyApp.saveLog("data 解压错误："+e.getMessage(), "ReleaseContentTask.log");
            e.printStackTrace();
            throw e;
        }

    }

}

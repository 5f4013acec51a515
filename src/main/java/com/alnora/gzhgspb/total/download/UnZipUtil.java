/*
 * Extracts each entry of a zip archive into the app's audio tour folder, rewriting each entry path
 * first and skipping any entry whose canonical path falls outside that folder. unZipAudioFiles
 * runs the loop and calls isInsideDirectory for each entry. Any IOException ends extraction and
 * makes the result false.
 */
package com.alnora.gzhgspb.total.download;

import android.util.Log;

import com.alnora.gzhgspb.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZipUtil {
    public static boolean unZipAudioFiles(File zipfile, int type){
        Log.e("zhouxi", zipfile.toString());
        Log.e("zhouxi", "" + type);
        boolean isUnZipOK = true;
        File filePath = new File(MyApp.getInstance().getStorageAudioTourPathString());
        if(filePath.exists() == false) {
            // mkdir creates only the last folder level, so the parent of the storage path must
            // already exist.
            filePath.mkdir();
        }

        try {
            ZipFile zipFile = new ZipFile(zipfile);
            Enumeration<?> enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) enumeration.nextElement();
                String zipEntryName = entry.getName();
                InputStream in = zipFile.getInputStream(entry);
                // 规范化解压路径
                String outPath = (filePath.toString() + "/" + zipEntryName)
                        .replace(filePath.toString() + "/data", filePath.toString())
                        .replace(filePath.toString() + "audio", filePath.toString() + "/audio")
                        .replaceAll("\\*", "/");
                // The path built above drops a leading "data" folder and turns each '*' into '/'.
                // For example, with storage folder B, entry "dataaudio/x.mp3" becomes
                // B/dataaudio/x.mp3, then Baudio/x.mp3, then B/audio/x.mp3.
                if (!isInsideDirectory(filePath, new File(outPath))) {
                    in.close();
                    continue;
                }
                // 判断路径是否存在,不存在则创建文件路径
                File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
                if (!file.exists()) {
                    file.mkdirs();
                }
                // 判断文件全路径是否为文件夹,是则不需要解压
                if (new File(outPath).isDirectory()) {
                    continue;
                }
                OutputStream outputStream = new FileOutputStream(outPath);
                byte[] buffer = new byte[1024 *4];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, len);
                }
                in.close();
                outputStream.close();

                outPath = outPath.replace(filePath.toString(), "");
            }
            // Reached only when no entry threw, so a failed extraction keeps the archive file.
            zipfile.delete();
        } catch (IOException e) {
            isUnZipOK = false;
            e.printStackTrace();
        }

        return isUnZipOK;
    }

    /**
     * Compares canonical paths, so ".." segments are resolved first. The separator suffix stops a
     * sibling folder such as "audio2" from matching a base named "audio".
     */
    private static boolean isInsideDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }
}

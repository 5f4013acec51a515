/*
 * Downloads images synchronously on the calling thread and stores them under FileBasePath, in one
 * folder per size code, returning an ImageDownloadStatus. Each public Download*Picture method
 * ensures the folders exist, then passes DownloadImage a naming key (md5, link or file_id) and the
 * request url. DownloadImage returns an existing file as is, or fetches the body with an HTTP GET
 * in downloadImage and writes it to disk. The instance flags isUseUrl and isOnlyLoadLocal are read
 * on every call and change the file name and whether the network is used.
 */
package com.alnora.gzhgspb.total.imagedownloader;

import android.util.Log;

import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.MD5Util;
import com.alnora.gzhgspb.service.NetWorkTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class ImageDownloaderClass {
    /**
     * Size codes pick both the storage folder and the type query parameter sent to the server.
     */
    public static int big = 1;//大尺寸
    public static int mid = 2;//中尺寸
    public static int small = 3;//小尺寸
    /**
     * Folder names are appended directly to this base, so the separator must be part of
     * FileBasePath itself.
     */
    public static String FileBasePath = DefinitionAdv.AUDIOTOUR_PATH;
    public static String BigPicturePathName = "image";
    public static String MidPicturePathName = "thumb";
    public static String SMALLPicturePathName = "sm";
    /**
     * When true, the value in the md5 slot is hashed with MD5Util.getStringMd5 to form the file
     * name. The Link methods pass the whole link there, so only with this flag is it turned into a
     * hash rather than used as is.
     */
    public boolean isUseUrl = false;
    /**
     * When true, a file missing from disk yields STATUS_ERROR without any network request.
     */
    public boolean isOnlyLoadLocal = false;
    /**
     * Milliseconds, applied separately to connect and to each read.
     */
    private int TIMEOUT = 5000;

    /**
     * The placeholders are filled by getTrueUrl, e.g. file_id 42 and type 2 give
     * "…tourUpload/image?file_id=42&type=2".
     */
    private String BaseUrl = NetWorkTools.getBaseUrl() + "tourUpload/image?file_id=##file_id##&type=##type##";
    private String BaseUrl2 = NetWorkTools.getBaseUrl() + "tourUpload/image?type=##type##&md5=##md5##";
    private String getTrueUrl(int file_id, int type) {
        String temp = BaseUrl.replace("##file_id##", "" + file_id).replace("##type##", "" + type);
        return temp;
    }

    /**
     * Same template approach keyed by md5, e.g. md5 "abc" and type 3 give "…type=3&md5=abc".
     */
    private String getTrueUrl(String md5, int type) {
        String temp = BaseUrl2.replace("##md5##", md5).replace("##type##", "" + type);
        return temp;
    }

    /**
     * mkdir creates only the last path level, so the parent of FileBasePath must already exist. A
     * .nomedia marker, which keeps the Android media scanner out, is added only when the size
     * folder is newly created. An unknown type makes no size folder.
     */
    private void checkFileBasePathExist(int type) {
        File fb = new File(FileBasePath);
        if (fb.exists() == false) {
            fb.mkdir();
        }
        String name = null;
        if (type == big) {
            name = BigPicturePathName;
        } else if (type == mid) {
            name = MidPicturePathName;
        } else if (type == small) {
            name = SMALLPicturePathName;
        }
        if (name != null) {
            File bi = new File(FileBasePath.toString() + name);
            if (bi.exists() == false) {
                bi.mkdir();
                File file = new File(bi.toString() + "/.nomedia");
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
						e.printStackTrace();
					}
                }
            }
        }
    }

    /**
     * Returns the lowercase hex MD5 of the bytes, or null if the digest cannot be created.
     */
    private String bytesToMD5(byte[] buff) {
        String md5str = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] temp = md.digest(buff);
            md5str = bytesToHex(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5str;
    }

    /**
     * 字节数组转16进制字符串
     */
    private String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString();
    }

    /**
     * 根据服务器file_id下载大图
     *
     * @param file_id 服务器的file_id
     * @return 下载状态
     */
    public ImageDownloadStatus DownloadBigPicture(int file_id) {
        // md5 is null here, so the file is named after file_id.
        checkFileBasePathExist(big);
        return DownloadImage(null, file_id, getTrueUrl(file_id, big), big);
    }

    /**
     * 根据文件的MD5下载大图
     *
     * @param md5 文件的MD5
     * @return 下载状态
     */
    public ImageDownloadStatus DownloadBigPicture(String md5) {
        // The md5 is non-null, so it names the file and the -1 file_id is ignored.
        checkFileBasePathExist(big);
        return DownloadImage(md5, -1, getTrueUrl(md5, big), big);
    }

    /**
     * 根据指定连接下载大图
     *
     * @param link 指定连接
     * @return 下载状态
     */
    public ImageDownloadStatus DownloadBigPictureLink(String link) {
        // The link is both the naming key and the url to fetch.
        checkFileBasePathExist(big);
        return DownloadImage(link, -1, link, big);
    }

    /**
     * 根据服务器file_id下载中图
     *
     * @param file_id 服务器的file_id
     * @return 下载状态
     */
    public ImageDownloadStatus DownloadMidPicture(int file_id) {
        // Same pattern as the big-picture methods, with the mid code and the thumb folder.
        checkFileBasePathExist(mid);
        return DownloadImage(null, file_id, getTrueUrl(file_id, mid), mid);
    }

    /**
     * 根据文件的MD5下载中图
     *
     * @param md5 文件的MD5
     * @return 下载状态
     */
    public ImageDownloadStatus DownloadMidPicture(String md5) {
        checkFileBasePathExist(mid);
        return DownloadImage(md5, -1, getTrueUrl(md5, mid), mid);
    }

    /**
     * 根据指定连接下载中图
     *
     * @param link 指定连接
     * @return 下载状态
     */
    public ImageDownloadStatus DownloadMidPictureLink(String link) {
        checkFileBasePathExist(mid);
        return DownloadImage(link, -1, link, mid);
    }

    /**
     * 根据服务器file_id下载小图
     *
     * @param file_id 服务器的file_id
     * @return 下载状态
     */
    public ImageDownloadStatus DownloadSmallPicture(int file_id) {
        // Same pattern again, with the small code and the sm folder.
        checkFileBasePathExist(small);
        return DownloadImage(null, file_id, getTrueUrl(file_id, small), small);
    }

    /**
     * 根据文件的MD5下载小图
     *
     * @param md5 文件的MD5
     * @return 下载状态
     */
    public ImageDownloadStatus DownloadSmallPicture(String md5) {
        checkFileBasePathExist(small);
        return DownloadImage(md5, -1, getTrueUrl(md5, small), small);
    }

    /**
     * 根据指定连接下小图
     *
     * @param link 指定连接
     * @return 下载状态
     */
    public ImageDownloadStatus DownloadSmallPictureLink(String link) {
        checkFileBasePathExist(small);
        return DownloadImage(link, -1, link, small);
    }

    /**
     * 下载图片（默认）
     *
     * @param md5       文件的MD5
     * @param file_id   文件在服务器中的file_id
     * @param url       文件的链接
     * @param size_type 类型
     * @return 图片下载状态
     */
    private ImageDownloadStatus DownloadImage(String md5, int file_id, String url, int size_type) {
        // Every public method comes through here with NoUseCacheUri false, so an existing file is
        // always returned without a refetch.
        return DownloadImage(md5, file_id, url, size_type, false);
    }

    /**
     * 下载图片
     *
     * @param md5           文件的MD5
     * @param file_id       文件在服务器中的file_id
     * @param url           文件的链接
     * @param size_type     类型
     * @param NoUseCacheUri 缓存存在时是否重新下载
     * @return 图片下载状态
     */
    private ImageDownloadStatus DownloadImage(String md5, int file_id, String url, int size_type, boolean NoUseCacheUri) {
        ImageDownloadStatus imageDownloadStatus = new ImageDownloadStatus();
        // For a size_type outside the three codes, name stays null and the concatenation places
        // "null" in the path.
        String name = null;
        if (size_type == big) {
            name = BigPicturePathName;
        } else if (size_type == mid) {
            name = MidPicturePathName;
        } else if (size_type == small) {
            name = SMALLPicturePathName;
        }
        String realPathName;
        // Naming rule: a non-null md5 gives md5 (or its hash when isUseUrl is set); otherwise the
        // file_id is used, e.g. 42 becomes "42".
        if (md5 != null) {
            realPathName = md5;
            if (isUseUrl) {
                realPathName = MD5Util.getStringMd5(md5);
            }
        } else {
            realPathName = "" + file_id;
        }
        File file = new File(FileBasePath.toString() + name + "/" + realPathName);

        byte[] bytes;
        try {
            // Only a regular file counts as cached; a directory at that path is treated as
            // missing.
            if ((file.exists() && file.isFile())) {//缓存存在
                if (NoUseCacheUri) {//需要重新下载
                    bytes = downloadImage(url);
                    // An empty or null body is an error, and the existing file is left untouched.
                    if (bytes != null && bytes.length > 0) {
                        // The whole body is written in one go, replacing any previous content.
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(bytes);
                        fos.flush();
                        fos.close();
                        imageDownloadStatus.setStatus(ImageDownloadStatus.STATUS_OK);
                        imageDownloadStatus.setFile(file);
                    } else {
                        imageDownloadStatus.setStatus(ImageDownloadStatus.STATUS_ERROR);
                    }
                } else {//不需要重新下载
                    imageDownloadStatus.setStatus(ImageDownloadStatus.STATUS_OK);
                    imageDownloadStatus.setFile(file);
                }
            } else {//缓存不存在
                if (isOnlyLoadLocal) {
                    imageDownloadStatus.setStatus(ImageDownloadStatus.STATUS_ERROR);
                } else {
                    bytes = downloadImage(url);
                    if (bytes != null && bytes.length > 0) {
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(bytes);
                        fos.flush();
                        fos.close();
                        imageDownloadStatus.setStatus(ImageDownloadStatus.STATUS_OK);
                        imageDownloadStatus.setFile(file);
                    } else {
                        imageDownloadStatus.setStatus(ImageDownloadStatus.STATUS_ERROR);
                    }
                }
            }
        } catch (IOException ie) {
            // IOException covers bad urls, connection and HTTP failures, and write errors. The
            // status then falls back to whatever file is on disk at this moment, so a failed
            // refetch still reports OK with the old file.
            Log.e("ImageDownloaderClass.DownloadImage", "IOException");
            if (file.exists() && file.isFile()) {
                imageDownloadStatus.setStatus(ImageDownloadStatus.STATUS_OK);
                imageDownloadStatus.setFile(file);
            } else {
                imageDownloadStatus.setStatus(ImageDownloadStatus.STATUS_ERROR);
            }
        }
        return imageDownloadStatus;
    }

    /**
     * 下载文件(根据指定URL)
     *
     * @param imageUrl 文件URL
     * @return byte[] 文件字节流
     * @throws IOException
     */
    private byte[] downloadImage(String imageUrl) throws IOException {
        URL url = new URL(imageUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.connect();
        InputStream is = conn.getInputStream();
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int count = 0;

        // Copies in chunks of up to 4096 bytes until read returns -1 at end of stream.
        while ((count = is.read(buffer)) != -1) {
            baos.write(buffer, 0, count);
            baos.flush();
        }
        baos.close();
        conn.disconnect();
        return baos.toByteArray();
    }
}

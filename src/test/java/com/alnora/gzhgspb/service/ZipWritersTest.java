package com.alnora.gzhgspb.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.ZipUtil_data;
import com.alnora.gzhgspb.total.util.ZipCompressor;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZipWritersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipControlZipsAFolderTreeThatUnzipsBack() throws Exception {
        String onsite = FileUtil.createFolders(tmp.getRoot() + "/yhy_onsite/3001/");
        FileUtil.createFile(onsite + "location.txt", "39.9,116.4");
        FileUtil.createFile(tmp.getRoot() + "/yhy_onsite/note.txt", "新景点");

        String zip = tmp.getRoot() + "/device.zip";
        ZipControl.antzip(tmp.getRoot() + "/yhy_onsite", zip);

        String out = tmp.newFolder("out").getPath();
        ZipUtil_data.unZipFile(out + "/", zip, "");
        assertEquals("39.9,116.4", FileUtil.readTxt(out + "/3001/location.txt", "UTF-8"));
        assertEquals("新景点", FileUtil.readTxt(out + "/note.txt", "UTF-8"));
    }

    @Test
    public void zipCompressorZipsTheListedFilesThatExist() throws Exception {
        String folder = tmp.getRoot().getPath();
        FileUtil.createFile(folder + "/index.txt", "md5");
        FileUtil.createFile(folder + "/point.txt", "1,39.9,116.4");

        String zip = folder + "/t.zip";
        new ZipCompressor(zip).compressFileList(
                Arrays.asList(folder + "//index.txt", folder + "//point.txt", folder + "//action.txt"));

        String out = tmp.newFolder("out").getPath();
        ZipUtil_data.unZipFile(out + "/", zip, "");
        assertEquals("md5", FileUtil.readTxt(out + "/index.txt", "UTF-8"));
        assertEquals("1,39.9,116.4", FileUtil.readTxt(out + "/point.txt", "UTF-8"));
        assertFalse(new File(out + "/action.txt").exists());
    }
}

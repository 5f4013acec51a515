package com.alnora.gzhgspb.happytour.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesAppendsAndReadsTextInTheGivenEncoding() throws Exception {
        String path = tmp.getRoot() + "/info.txt";
        FileUtil.createFile(path, "游客|||13800000000\n", "utf8");
        FileUtil.AppendToFile(path, "第二行", "utf-8");

        assertEquals("游客|||13800000000\n第二行", FileUtil.readTxt(path, "UTF-8"));
        assertEquals("游客|||13800000000", FileUtil.readTxt(path, "utf8", 1));
        assertEquals(Arrays.asList("游客|||13800000000", "第二行"), FileUtil.readTxtArray(path, "utf-8"));
        assertEquals("UTF-8", FileUtil.getFileEncodeType(path));

        String gbk = tmp.getRoot() + "/gbk.txt";
        FileUtil.createFile(gbk, "景区", "GBK");
        assertEquals("GBK", FileUtil.getFileEncodeType(gbk));
        assertEquals("景区", FileUtil.readTxt(gbk, FileUtil.getFileEncodeType(gbk)));
    }

    @Test
    public void copiesAFolderTreeThenEmptiesIt() throws Exception {
        String src = FileUtil.createFolders(tmp.getRoot() + "/trace/sub/");
        FileUtil.createFile(src + "point.txt", "1,39.9,116.4");
        FileOutputStream out = new FileOutputStream(tmp.getRoot() + "/trace/a.jpg");
        out.write(new byte[]{1, 2, 3});
        out.close();

        String back = tmp.getRoot() + "/back/";
        FileUtil.copyFolder(tmp.getRoot() + "/trace", back);
        assertEquals("1,39.9,116.4", FileUtil.readTxt(back + "sub/point.txt", ""));
        assertEquals(3, new File(back + "a.jpg").length());

        FileUtil.delAllFile(back);
        assertTrue(FileUtil.fileExist(back));
        assertArrayEquals(new String[0], new File(back).list());
        assertTrue(FileUtil.fileExist(src + "point.txt"));
    }

    @Test
    public void movesRenamesAndDeletesFiles() throws Exception {
        String a = tmp.getRoot() + "/a.jpg";
        String b = tmp.getRoot() + "/b.jpg";
        String c = tmp.getRoot() + "/c.jpg";
        FileUtil.createFile(a, "photo");

        FileUtil.moveFile(a, b);
        assertFalse(FileUtil.fileExist(a));
        assertTrue(FileUtil.fileRename(b, c));
        assertEquals("photo", FileUtil.readFileContext(new File(c)));

        FileUtil.delFile(c);
        assertFalse(FileUtil.fileExist(c));
        assertEquals("", FileUtil.readFileContext(new File(c)));
    }
}

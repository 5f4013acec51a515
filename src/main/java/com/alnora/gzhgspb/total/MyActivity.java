package com.alnora.gzhgspb.total;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;

import java.io.File;

/**
 * 带工具栏界面的基类：屏幕大小、现成的进度对话框和对象缓存
 */
public class MyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 应用文件夹以包名为根，同其他界面基类
        DefinitionAdv.setRoot(MyApp.getInstance().getPackageName());
    }

    public int screenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public int screenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    private DisplayMetrics getDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * 显示给定消息的模态进度对话框，由调用者显示和关闭
     */
    public ProgressDialog getProgressBar(String message) {
        ProgressDialog progressDialog = new ProgressDialog(this, R.style.total_material_design_alert_dialog);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(message);
        return progressDialog;
    }

    /**
     * 通过应用的对象缓存把 o（Serializable）写到 dir/fileName
     */
    public static void saveObject(Object o, String dir, String fileName) {
        MyApp.getInstance().saveObject(dir, fileName, o);
    }

    /**
     * 读取 saveObject 保存的对象，没有时返回 null
     */
    public static Object getObject(String dir, String fileName) {
        return MyApp.getInstance().readObject(dir, fileName);
    }

    /**
     * 删除 saveObject 保存的对象（如果有）
     */
    public static void deleteFile(String dir, String fileName) {
        File file = new File(dir, fileName);
        if (file.isFile()) {
            file.delete();
        }
    }
}

/*
 * Lets the signed-in user change their alias and head image, and log out. Creation loads the
 * stored user object, finishing at once if there is none, then shows the downloaded head image and
 * fills the name field. A new picture comes from the camera, the gallery or the picture picker, is
 * cropped into tmp_File, and is decoded into prepareToUploadHeadImage. Confirming runs in order:
 * the alias request if the name changed, then the image upload if a cropped bitmap is pending,
 * then one toast summing up both. A successful image upload finishes with RESULT_MODIFY_IMAGE_OK;
 * logging out fires a background request and clears local user data.
 */
package com.alnora.gzhgspb.total.user;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.CameraUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.pictureselector.PictureSelectActivity;
import com.alnora.gzhgspb.total.MyActivity;
import com.alnora.gzhgspb.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.gzhgspb.total.model.UserObject;
import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles two kinds of clicks: view clicks from the head image and the logout row, and button
 * clicks from the logout dialog.
 */
public class ModifyInfomationActivity extends MyActivity implements View.OnClickListener, DialogInterface.OnClickListener {

    String TAG = ModifyInfomationActivity.class.getSimpleName();

    private EditText et_user_name;

    private AlertDialog logoutAlertDialog;

    private ImageView iv_head_image;

    /**
     * Source image most recently chosen, handed to the crop step; it is overwritten by each new
     * pick.
     */
    private Uri uriImageData;

    private ProgressDialog uploadProgressDialog;

    private UserObject userObject;

    private Dialog selectPictureAlertDialog;

    /**
     * Request codes run on from one another: OPEN_GALLERY is 11111, OPEN_CAMERA is 11112 and
     * CROP_PICTURE is 11113. The picker (10001) and the 10022 branch use literal codes instead.
     */
    public static final int OPEN_GALLERY = 11111;
    public static final int OPEN_CAMERA = OPEN_GALLERY + 1;
    public static final int CROP_PICTURE = OPEN_CAMERA + 1;
    public static final String pic_name = "tmp_pic";

    /**
     * A non-null value means a cropped image is waiting to be uploaded; confirm2 tests it, and it
     * is cleared only after an upload that returns status 1000.
     */
    private Bitmap prepareToUploadHeadImage;

    /**
     * Crop output file, and also the file that is uploaded; the bitmap above only marks that this
     * file is ready.
     */
    private File tmp_File;

    private ProgressDialog modifyAliasProgressDialog;

    /**
     * Result code set only after a successful head image upload, just before finishing.
     */
    public static final int RESULT_MODIFY_IMAGE_OK = 2321;

    private String orgName;

    private Drawable defaultDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initData writes into iv_head_image, et_user_name and
        // defaultDrawable.
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_modifyinfomation);

        //================================find view
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.user_info));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        iv_head_image = (ImageView) findViewById(R.id.iv_head_image);
        iv_head_image.setOnClickListener(this);

        // Placeholder shown before the download finishes and again when it fails.
        defaultDrawable = getResources().getDrawable(R.drawable.btn_user_userdefault);

        et_user_name = (EditText) findViewById(R.id.et_user_name);

        LinearLayout ll_logout = (LinearLayout) findViewById(R.id.ll_logout);
        ll_logout.setOnClickListener(this);

        //================================other

        logoutAlertDialog = new AlertDialog.Builder(this, R.style.total_material_design_alert_dialog)
                .setTitle(getString(R.string.hint))
                .setMessage(getString(R.string.logout_hint))
                .setPositiveButton(getString(R.string.cancel), this)
                .setNegativeButton(getString(R.string.exit), this)
                .create();

        // Fixed path under the app's external cache directory, so each new crop overwrites the
        // previous one.
        tmp_File = new File(MyApp.getInstance().getExternalCacheDir() + "/" + pic_name);

        uploadProgressDialog = getProgressBar(getString(R.string.upload_image_wait));
        modifyAliasProgressDialog = getProgressBar(getString(R.string.modify_alias_wait));

        // Dialogs are built once here and reused on every click.
        selectPictureAlertDialog = initSelectPictureDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only one item is added, so the equality check in the listener always matches it.
        final MenuItem menuItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, getString(R.string.ok));
        menuItem.setIcon(R.drawable.btn_confirm);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean result = false;
                if (item.equals(menuItem)) {
                    confirm();//点击勾勾，弹出加载框，开始上传相关东西
                    result = true;
                }
                return result;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    private void confirm() {
        // Surrounding spaces are dropped, so "  Bob " is compared as "Bob".
        final String newAlias = et_user_name.getText().toString().trim();//要修改的名字
        // A blank name is treated as unchanged, so only the image step runs.
        if (!newAlias.isEmpty() && !newAlias.equals(userObject.getUser_name())) {// 和原来不一样才修改名字，否则不上传数据
            // When there is no network, only the toast is shown, and neither the alias nor the
            // image is sent.
            if (MyApp.getInstance().checkNetWorkConnected()) {

                ModifyAliasAsyncTask modifyAliasAsyncTask = new ModifyAliasAsyncTask(
                        1,
                        userObject.getUser_phone(),
                        userObject.getPw(),
                        newAlias,
                        modifyAliasProgressDialog,
                        new ServerConnectionReturn() {
                            @Override
                            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                                boolean isModifyOK = false;
                                // Only outer status 111 leads to the reply body being read; any
                                // other value gives the connection-error toast.
                                if (ioStatusObject.getStatus() == 111) {
                                    String raw = ioStatusObject.getRaw();
                                    JSONObject jsonObject;
                                    // Stays -1 if the JSON cannot be parsed, which then falls into
                                    // the failure toast.
                                    int status = -1;
                                    try {
                                        jsonObject = new JSONObject(raw);
                                        status = jsonObject.getInt("status");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The code treats 160 as success: the alias is applied to the
                                    // in-memory user and persisted through saveUserObject.
                                    if (status == 160) {
                                        isModifyOK = true;
                                        userObject.setUser_name(newAlias);
                                        MyApp.getInstance().saveUserObject(userObject);
                                    } else {
                                        Toast.makeText(ModifyInfomationActivity.this, getString(R.string.modify_failed), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(ModifyInfomationActivity.this, getString(R.string.server_connect_error), Toast.LENGTH_SHORT).show();
                                }
                                // Runs whatever the outcome, so the image step still takes place
                                // and passes the alias result on to the final toast.
                                confirm2(true, isModifyOK);
                            }
                        }
                );
                modifyAliasAsyncTask.execute();

            } else {//网络未连接
                Toast.makeText(this, getString(R.string.modify_network_disconnected), Toast.LENGTH_SHORT).show();
            }
        } else {//名字保持不变,上传图片
            confirm2(false, false);
        }
    }

    /**
     *
     * @param isModifyAlias   是否修改了名字
     * @param isModifySuccess 是否修改名字成功
     */
    private void confirm2(final boolean isModifyAlias, final boolean isModifySuccess) {
        // The pending bitmap alone decides whether an upload happens; the file actually sent is
        // tmp_File.
        if (prepareToUploadHeadImage != null) {

            Log.e("test", "\u9700\u8981\u4e0a\u4f20\u56fe\u7247");
            Log.e("test", "" + userObject.getUser_id());

            UploadImageAsyncTask uploadImageAsyncTask = new UploadImageAsyncTask(
                    1,
                    userObject.getUser_phone(),
                    userObject.getPw(),
                    tmp_File,
                    new ServerConnectionReturn() {
                        @Override
                        public void ServerConnectionReturn(IOStatusObject ioStatusObject) {

                            boolean isModifyImageOk = false;

                            if (ioStatusObject.getStatus() == 111) {
                                String raw = ioStatusObject.getRaw();
                                JSONObject jsonObject;
                                int status = -1;
                                try {
                                    jsonObject = new JSONObject(raw);
                                    status = jsonObject.getInt("status");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // 105 only logs, 1000 counts as success, and every other status
                                // shows the connection-error toast; any non-1000 status is
                                // reported as a head image failure in the summary.
                                if (status == 105) {
                                    Log.e("test", "\u53c2\u6570\u9519\u8bef");
                                } else if (status == 1000) {
                                    isModifyImageOk = true;
                                    // Cleared so that a later confirm does not upload the same
                                    // image again.
                                    prepareToUploadHeadImage = null;
                                    Log.e("test", "\u4e0a\u4f20\u6210\u529f");
                                    // Deleting both the temp crop and the cached old head image
                                    // means the next download fetches the new picture from the
                                    // server.
                                    tmp_File.delete();
                                    deleteOldFile();
                                    ModifyInfomationActivity.this.setResult(RESULT_MODIFY_IMAGE_OK);
                                    ModifyInfomationActivity.this.finish();

                                } else if (status == 1001) {
                                    Log.e("etst", "\u4e0a\u4f20\u5931\u8d25");
                                    Toast.makeText(ModifyInfomationActivity.this, getString(R.string.server_connect_error), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ModifyInfomationActivity.this, getString(R.string.server_connect_error), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(ModifyInfomationActivity.this, getString(R.string.server_connect_error), Toast.LENGTH_SHORT).show();
                            }

                            // The summary is built after the image result is known; on success it
                            // follows the finish() call above.
                            successToast(isModifyAlias, isModifySuccess, true, isModifyImageOk);
                        }
                    },
                    uploadProgressDialog);
            uploadImageAsyncTask.execute();
        } else {//no need to upload img
            successToast(isModifyAlias, isModifySuccess, false, false);
        }
    }

    /**
     * Builds the head image URL for the current user, e.g. id 42 gives BASE_URL +
     * "tour/user/42/head.jpg". It maps that URL to its local save path, recycles any cached bitmap
     * for it that is not already recycled, and deletes the file if it exists.
     */
    private void deleteOldFile() {
        String url = ConnectServerObject.BASE_URL + "tour/user/%d/head.jpg";
        String imagePath = DefinitionAdv.getUrlImageSavePath(String.format(url, userObject.getUser_id()));
        Bitmap bmp = ImageDownLoader.getInstance().showCacheBitmap(imagePath);
        if (bmp != null) {
            if (!bmp.isRecycled()) {
                bmp.recycle();
            }
        }

        File file = new File(imagePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Sorts each attempted change into a success list or a failure list, joining names with the
     * separator string. Each list is wrapped in its one-argument format string. Example: alias
     * attempted and failed, image attempted and OK gives successSB = headimage and faliedSB =
     * alias, so the text is format(successText, headimage), then the separator, then
     * format(failedText, alias).
     */
    private void successToast(boolean isModifyAlias, boolean isModifySuccess, boolean isModifyImage, boolean isModifyImageOk) {
        String successText = getString(R.string.modify_xx_success);
        String failedText = getString(R.string.modify_xx_failed);

        StringBuilder successSB = new StringBuilder();
        StringBuilder faliedSB = new StringBuilder();

        Log.e("test", "" + isModifyAlias + "," + isModifySuccess + "," + isModifyImage + "," + isModifyImageOk);

        if (isModifyAlias) {
            if (isModifySuccess) {
                successSB.append(getString(R.string.alias));
            } else {
                faliedSB.append(getString(R.string.alias));
            }
        }

        if (isModifyImage) {
            if (isModifyImageOk) {
                // Adds the separator only when a name is already present, so a single item carries
                // no leading separator.
                if (!successSB.toString().isEmpty()) {
                    successSB.append("\u3001");
                }
                successSB.append(getString(R.string.headimage));
            } else {
                if (!faliedSB.toString().isEmpty()) {
                    faliedSB.append("\u3001");
                }
                faliedSB.append(getString(R.string.headimage));
            }
        }

        String all = null;
        String fail = faliedSB.toString();
        String success = successSB.toString();

        if (!success.isEmpty()) {
            all = String.format(successText, success);
        }

        if (!fail.isEmpty()) {
            // With no successes, all is still null, so the failure text starts from an empty
            // string.
            if (all == null) {
                all = "";
            } else if (!all.isEmpty()) {
                all = all + "\u3001";
            }
            all = all + String.format(failedText, fail);
        }

        // When nothing was attempted, all stays null and no toast is shown.
        if (isModifyAlias || isModifyImage) {
            Toast.makeText(this, all, Toast.LENGTH_SHORT).show();
        }
    }

    private void initData() {
        userObject = MyApp.getInstance().getUserObject();
        // Without a stored user, nothing else here can work, so the screen closes before any view
        // is filled.
        if (userObject == null) {
            finish();
        } else {
            iv_head_image.setImageDrawable(defaultDrawable);

            // The download callback may arrive off the UI thread; onSuccess rounds the bitmap
            // there and posts only the setImageDrawable call to the UI thread.
            MyApp.getInstance().downloadHeadImage(
                    userObject.getUser_id(),
                    null,
                    new OnImageDownloadedReturn() {
                        @Override
                        public void onSuccess(final Bitmap bmp, Object name, ImageView iv, boolean isFromMemory) {
                            Log.e("zhouxi", "\u63a5\u5230\u56de\u8c03:" + name);
                            final Drawable drawable = MyApp.getInstance().getRoundedDrawable(bmp);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    iv_head_image.setImageDrawable(drawable);
                                }
                            });
                        }

                        @Override
                        public void onFailed() {
                            iv_head_image.setImageDrawable(defaultDrawable);
                        }
                    });

            orgName = userObject.getUser_name();
            et_user_name.setText(orgName);
            try {
                // Puts the cursor at the end of the name. Any exception, such as a null name, is
                // ignored and the cursor is left unchanged.
                et_user_name.setSelection(orgName.length());
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_image:// 点击头像
                selectPictureAlertDialog.show();
                break;
            case R.id.ll_logout:// 退出登录
                logoutAlertDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the picker in single-select mode under request 10001; the 10001 branch in
     * onActivityResult reads the first path from the returned "list".
     */
    private void openAlbum() {
        Intent intent = new Intent(this, PictureSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("SINGLE_SELECT", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, 10001);
    }

    private void openCamera() {
        CameraUtil.startCameraNative(this);
    }

    /**
     * Each source branch (camera, gallery, picker, 10022) ends in startPhotoZoom. Only the
     * CROP_PICTURE branch sets the pending bitmap, and only when the result is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OPEN_CAMERA && resultCode == RESULT_OK) {

            // The thumbnail is read from the "data" extra. When the intent carries no URI, the
            // thumbnail is inserted into MediaStore to get one. If the insert throws, a storage
            // toast is shown and the crop starts only if an earlier URI is still set.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            if (data.getData() != null) {
                uriImageData = data.getData();
            } else {
                try {
                    uriImageData = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.cannot_read_extra_storage),
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
            if (uriImageData != null) {
                startPhotoZoom(uriImageData);
            }
        } else if (requestCode == OPEN_GALLERY && resultCode == RESULT_OK) {
            uriImageData = data.getData();
            if (uriImageData != null) {
                startPhotoZoom(uriImageData);
            }
        } else if (requestCode == 10001 && resultCode == RESULT_OK) {//从相册选择
            Bundle extras = data.getExtras();
            ArrayList<String> list = extras.getStringArrayList("list");
            Log.e(TAG, "PICTURESELECT_ADDCOVER returned1");
            // Only the first returned path is used; a null or empty list leaves everything
            // unchanged.
            if (null != list && list.size() >= 1) {
                String strFilePath = list.get(0);
                Log.e(TAG, "PICTURESELECT_ADDCOVER strFilePath = " + strFilePath);
                uriImageData = Uri.fromFile(new File(strFilePath));
                if (uriImageData != null) {
                    startPhotoZoom(uriImageData);
                }
            }
        } else if (requestCode == CROP_PICTURE && resultCode == RESULT_OK) {
            // The crop app wrote its output to tmp_File, as EXTRA_OUTPUT asked. If decoding fails,
            // no image becomes pending.
            if (tmp_File.exists() && tmp_File.isFile()) {
                prepareToUploadHeadImage = BitmapFactory.decodeFile(tmp_File.toString());
                if (prepareToUploadHeadImage != null) {
                    showHeadImage(prepareToUploadHeadImage);
                }
            }
        } else if (requestCode == 10022 && resultCode == RESULT_OK) {
            // This local variable hides the field, so the field uriImageData is not updated on
            // this path.
            String strImgOriginal = CameraUtil.getCurrentImgPath();
            Uri uriImageData = Uri.fromFile(new File(strImgOriginal));
            if (uriImageData != null) {
                startPhotoZoom(uriImageData);
            }
        }
        // Always forwarded to the superclass, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showHeadImage(Bitmap prepareToUploadHeadImage) {
        iv_head_image.setImageDrawable(MyApp.getInstance().getRoundedDrawable(prepareToUploadHeadImage));
        Log.e("test", this.prepareToUploadHeadImage.toString());
    }

    /**
     * Asks a crop app for a square 1:1 crop scaled to 400x400. The result is written as JPEG to
     * tmp_File and returned under CROP_PICTURE.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmp_File));
        intent.putExtra("outputFormat"
                , Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CROP_PICTURE);
    }

    /**
     * The server logout is started without waiting for its result. Local user data is deleted and
     * the screen closed even if creating or starting the task throws.
     */
    private void logout() {
        try {
            LogoutAsyncTask logoutAsyncTask = new LogoutAsyncTask(
                    userObject.getUser_phone(),
                    userObject.getPw(),
                    MyApp.getInstance().getDeviceId_2());
            logoutAsyncTask.execute();
        } catch (Exception e) {
        }
        MyApp.getInstance().deleteUserData();

        finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // BUTTON_NEGATIVE is the button labelled exit; BUTTON_POSITIVE (cancel) only dismisses.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                logout();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                break;
        }
        dialog.dismiss();
    }


    /**
     * Sends the alias change off the UI thread. It shows the progress dialog beforehand, and
     * afterwards dismisses it and hands the raw IOStatusObject to the callback on the UI thread.
     */
    public class ModifyAliasAsyncTask extends AsyncTask<Void, Integer, Integer> {

        private String name;
        private String pw;
        private String newAlias;
        private ServerConnectionReturn serverConnectionReturn;
        private ProgressDialog progressDialog;
        private int type;
        private IOStatusObject ioStatusObject;

        public ModifyAliasAsyncTask(int type, String name, String pw, String newAlias, ProgressDialog progressDialog, ServerConnectionReturn serverConnectionReturn) {
            this.type = type;
            this.name = name;
            this.pw = pw;
            this.newAlias = newAlias;
            this.progressDialog = progressDialog;
            this.serverConnectionReturn = serverConnectionReturn;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isCancelled() && progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (!isCancelled()) {
                ioStatusObject = new ConnectServerObject().modifyAlias(type, name, pw, newAlias);
            }
            // The return value is unused; the result travels through the ioStatusObject field.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (!isCancelled()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Called after the dialog is dismissed, unlike the upload task, which calls back
                // first.
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
        }
    }


    /**
     * Uploads the head image file off the UI thread. The constructor takes the callback before the
     * dialog, the reverse of ModifyAliasAsyncTask.
     */
    public class UploadImageAsyncTask extends AsyncTask<Void, Integer, Integer> {

        private String name;
        private String pw;
        private File tmp_File;
        private ServerConnectionReturn serverConnectionReturn;
        private ProgressDialog progressDialog;
        private int u_type;
        private IOStatusObject ioStatusObject;

        public UploadImageAsyncTask(int u_type, String name, String pw, File tmp_File, ServerConnectionReturn serverConnectionReturn, ProgressDialog progressDialog) {

            this.u_type = u_type;
            this.name = name;
            this.pw = pw;
            this.tmp_File = tmp_File;
            this.serverConnectionReturn = serverConnectionReturn;
            this.progressDialog = progressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isCancelled() && progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (!isCancelled()) {
                ioStatusObject = new ConnectServerObject().head_upload(u_type, name, pw, tmp_File);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (!isCancelled()) {
                // The callback runs before the dialog is dismissed, so the dismiss also follows
                // the finish() that happens on success.
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Sends the logout request with the device id in the background. It has no callback, and any
     * exception is only printed.
     */
    public class LogoutAsyncTask extends AsyncTask<Void, Integer, Integer> {
        private String name;
        private String pw;
        private String deviceid;

        public LogoutAsyncTask(String name, String pw, String deviceid) {
            this.name = name;
            this.pw = pw;
            this.deviceid = deviceid;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                new ConnectServerObject().useMobileLogout(name, pw, deviceid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Builds the picture source dialog with camera, album and cancel rows. All three rows share
     * one listener that dismisses the dialog after acting; cancel reaches the default branch and
     * does nothing else.
     */
    private Dialog initSelectPictureDialog() {

        final Dialog dialog = new Dialog(this, R.style.total_material_design_alert_dialog);
        View view = getLayoutInflater().inflate(R.layout.view_dialog_take_picture, null);
        dialog.setContentView(view);

        LinearLayout ll_camera, ll_album, ll_cancel;
        ll_camera = (LinearLayout) view.findViewById(R.id.ll_camera);
        ll_album = (LinearLayout) view.findViewById(R.id.ll_album);
        ll_cancel = (LinearLayout) view.findViewById(R.id.ll_cancel);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_camera:
                        openCamera();
                        break;
                    case R.id.ll_album:
                        openAlbum();
                        break;
                    default:// R.id.ll_cancel
                        break;
                }
                dialog.dismiss();
            }
        };

        ll_camera.setOnClickListener(onClickListener);
        ll_album.setOnClickListener(onClickListener);
        ll_cancel.setOnClickListener(onClickListener);

        return dialog;
    }
}

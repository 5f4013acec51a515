/*
 * Decides how a user enters the guided tour, then launches the tour map screen with the chosen
 * options. startEnterGuider branches on map mode, trial status and network state. From there,
 * control passes through startNormalProcess or startTrialProcess, and then through a chain of
 * prompts, until gotoTour builds the launch Intent. Every prompt except the relocation dialog
 * reuses one shared DialogPlus field, so each builder re-applies the title, text, buttons and
 * listener it needs before calling show(). The two server checks answer through
 * ServerConnectionReturn callbacks. Their results are stored through OtherAppUtil, and a broadcast
 * tells the rest of the app that activation data may have changed.
 */
package com.alnora.gzhgspb.total.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.NewGuidMapActivity_SdkMapNew;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.bcui.BcImageActivity;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.GooglePlayUtil;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.pay.AsyncTaskActivateVerify;
import com.alnora.gzhgspb.pay.AsyncTaskGetCodeVerify;
import com.alnora.gzhgspb.pay.LoginByPhoneCompareActivity;
import com.alnora.gzhgspb.pay.PayMethodSelectGroupForGoogleActivity;
import com.alnora.gzhgspb.service.EvilTransform;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.total.model.RouteObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;
import com.alnora.gzhgspb.total.widget.DialogPlus;
import com.alnora.gzhgspb.total.widget.DialogPlusUtil;
import com.alnora.gzhgspb.tts.AudioPlayUtil;
import com.alnora.gzhgspb.tts.TtsService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one tour target (id, type, optional route or auto type) and drives it through the entry
 * prompts. The context must be able to start activities and show dialogs, because both are done
 * through it directly.
 */
public class EnterGuiderUtil {

    /**
     * Spot id written to TourDataTool before entering. It is -1 until a constructor or setTourData
     * supplies one.
     */
    private int iId = -1;
    private int iTourType = -1;
    /**
     * Remembers the caller's simulator flag, so the asynchronous trial callback can still act on
     * it after startEnterGuider has returned.
     */
    private boolean bShowSimulator = true;
    /**
     * Separate from dialogPlus; only the relocation prompt uses it, and dismissInfoDialog closes
     * it before it is replaced.
     */
    private AlertDialog mInfoDialog;
    private Context context = null;
    private RouteObject routeObject = null;
    /**
     * Stays -1 when the RouteObject constructor is used. gotoTour adds "autoType" to the launch
     * bundle only when this value is not -1.
     */
    private int iAutoType = -1;
    private String TAG = "EnterGuiderUtil";
    /**
     * Shared by all DialogPlus prompts. Most builders create it lazily and then overwrite its
     * contents, so the last builder called decides what the visible dialog shows.
     */
    private DialogPlus dialogPlus = null;
    /**
     * Preference keys passed to OtherAppUtil.getDialogCheck/setDialogCheck. They store the "don't
     * show again" choice for the two trial TTS prompts.
     */
    private String strTTSFreeDialog = "ttsfreedialog";
    private String strTTSFreeDialog_cont = "ttsfreedialog_cont";
    /**
     * Set to true by gotoTour and reset only through setShiftDone; nothing in this class reads it.
     */
    private boolean bShiftDone = false;

    /**
     * Use this constructor when the tour is started with an auto type. routeObject stays null, so
     * no route is put into the launch bundle.
     */
    public EnterGuiderUtil(Context context, int id, int tourtype, int autotype) {
        this.context = context;
        this.iId = id;
        this.iTourType = tourtype;
        this.iAutoType = autotype;
    }

    /**
     * Use this constructor for a specific route. iAutoType stays -1, so gotoTour leaves "autoType"
     * out of the bundle.
     */
    public EnterGuiderUtil(Context context, int id, int tourtype, RouteObject routeObject) {
        this.context = context;
        this.iId = id;
        this.iTourType = tourtype;
        this.routeObject = routeObject;
    }

    /**
     * Lets one instance be retargeted without rebuilding it; the auto type and the dialog state
     * are kept as they are.
     */
    public void setTourData(int id, int tourtype, RouteObject routeObject) {

        this.iId = id;
        this.iTourType = tourtype;
        this.routeObject = routeObject;
    }

    private Context getContext() {
        return context;
    }

    /**
     * Main entry point. bDoShiftSimulator asks whether the simulator choice may be offered; in map
     * mode 1 it is ignored entirely.
     */
    public void startEnterGuider(boolean bDoShiftSimulator) {
        Loge("getOrderInfo", " startEnterGuider called");

        // Records the selected spot before any branching, so it is saved even when a dialog later
        // stops the flow.
        TourDataTool.setLast_select_spot(iId, iTourType, "startEnterGuider");
        // Pauses TTS playback so that spoken audio does not continue over the screen that opens
        // next.
        if (MyApp.isMediaPlaying()) {
            TtsService.getInstance().pauseSpeak();
        }
        // Map mode 1 skips all checks and prompts: it refreshes the main tour data and opens
        // BcImageActivity directly.
        if (OtherAppUtil.getMapMode() == 1) {
            MyApp.getInstance().getMainTourData("");
            Intent intent = new Intent(getContext(), BcImageActivity.class);
            getContext().startActivity(intent);
        } else {
            // Saved before the trial check, because startTrialProcess continues on a server
            // callback and reads this field there.
            this.bShowSimulator = bDoShiftSimulator;
            // 判断是否试用版
            if (OtherAppUtil.isTrialApp(context)) {
                Loge("getOrderInfo", " isTrialApp true 不是完整版 ");
                // Only network statuses 1 and 2 count as connected here; any other value takes the
                // no-network branch.
                int iNetworkStatus = MyApp.checkNetworkStatus();
                if (iNetworkStatus != 1 && iNetworkStatus != 2) { // 没有网络，则弹窗提示
                    String strTextTitle = context.getString(R.string.txt_dialog_title);
                    String strTextBody = context.getString(R.string.no_network_trial_mode);
                    DialogPlusUtil.createSimpleDialog(context, strTextTitle, strTextBody);
                } else {
                    startTrialProcess();  // 网络存在，则激活设备
                }
            } else {
                Loge("getOrderInfo", " isTrialApp false 是完整版 ");
                int iNetworkStatus = MyApp.checkNetworkStatus();
                if (iNetworkStatus != 1 && iNetworkStatus != 2) {
                    Loge("getOrderInfo", " createNetworkWarningDialog called");
                    createNetworkWarningDialog(bDoShiftSimulator);  // 没有网络，则显示提醒
                } else {
                    startNormalProcess(bDoShiftSimulator);
                }
            }
        }
    }

    /**
     * Appends strContent to a log file named after strLogName plus ".txt", so "getOrderInfo"
     * writes to getOrderInfo.txt.
     */
    private static void Loge(String strLogName, String strContent) {
        MyApp.saveLog(strContent, strLogName + ".txt");
    }


    /**
     * 完整版或者激活版逻辑
     */
    private void startNormalProcess(boolean bAlwaysStartSimulator) {
        // Both paths come from DefinitionAdv. An empty string means that source is not set, and
        // the branches below test for that.
        String strRoutePath = DefinitionAdv.getRouteLocationSimulatorPath();
        String strDefaultPath = DefinitionAdv.getDefaultLocationSimulatorPath();
        MyApp.saveLog("btn_tour strRoutePath " + strRoutePath, "LogsortLogsort.txt");
        MyApp.saveLog("btn_tour strDefaultPath " + strDefaultPath, "LogsortLogsort.txt");
        // Priority order: a default path always wins. For example, with default "" and route "r",
        // a true flag shows the simulator choice, but a false flag goes straight to the tour with
        // a waiting dialog.
        if (!strDefaultPath.equals("")) { //从默认热点进入则不显示模拟导览,直接导览
            MyApp.saveLog("gotoTour 1 ", "LogsortLogsort.txt");
            gotoTour(false, true);
        } else if (!strRoutePath.equals("") && bAlwaysStartSimulator) {
            MyApp.saveLog("btn_tour strDefaultPath inside " + strDefaultPath, "LogsortLogsort.txt");
            createSimulatorDialog();
        } else {
            MyApp.saveLog("gotoTour 2 ", "LogsortLogsort.txt");
            gotoTour(false, true);
        }
    }

    /**
     * 试用版逻辑
     */
    private void startTrialProcess() {
        // Reuses the shared dialog as a "please wait" panel with no buttons while the activation
        // check runs. The callback later replaces its contents or points the user elsewhere.
        if (dialogPlus == null) {
            dialogPlus = new DialogPlus(context);
        }
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
        dialogPlus.setImageVisible(false);
        dialogPlus.setDesc(context.getString(R.string.wait_for_start));
        dialogPlus.setCheckVisible(false);
        dialogPlus.setNegativeButton(false);
        dialogPlus.setPositiveButton(false);
        dialogPlus.setClose(true);
        dialogPlus.setEditTextStatus(false, "");

        // The hour value, package name and device verify key are the request parameters sent to
        // the activation check.
        int ihoursToday = OtherAppUtil.getHoursToday();

        String strPackageName = MyApp.getInstance().getPackageName();

        String strCode = OtherAppUtil.getVeryfyKey(context);

        // The callback runs when the request finishes. It either continues into a tour flow or
        // leaves an error text in the waiting dialog.
        AsyncTaskActivateVerify mAsyncTaskActivateVerify = new AsyncTaskActivateVerify(context, strCode, strPackageName, ihoursToday + "",
                "", new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioso) {
                // Only status 111 from IOStatusObject leads to parsing. The two empty branches
                // below also fall through to the server-error text at the end.
                if (ioso.getStatus() == 111) {
                    String strReturn = ioso.getRaw();
                    Log.e("test", strReturn);
                    // The sentinels mark missing keys. If "daysleft" is absent, daysleft stays at
                    // -99999 and a status 200 reply is then treated as not activated.
                    int status = -1, count = -1;
                    int daysleft = -99999;
                    String strCode = "";
                    // Reads the keys in three separate blocks, so a missing "daysleft" or "code"
                    // does not discard values that were already read. A missing "status", however,
                    // also leaves count at -1, because both are read in the same block.
                    try {
                        JSONObject jsonObject = new JSONObject(strReturn);
                        status = jsonObject.getInt("status");
                        count = jsonObject.getInt("count");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(strReturn);
                        daysleft = jsonObject.getInt("daysleft");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(strReturn);
                        strCode = jsonObject.getString("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    MyApp.Loge(TAG, "GetUserCodeAsyncTask success status=" + status);
                    MyApp.Loge(TAG, "GetUserCodeAsyncTask success daysleft=" + daysleft);
                    MyApp.Loge(TAG, "GetUserCodeAsyncTask success strCode=" + strCode);
                    MyApp.Loge(TAG, "GetUserCodeAsyncTask success count=" + count);
                    // A reply whose status is not 200 falls through to the server-error text
                    // below, just as a failed request does.
                    if (status == 200) {
                        // Saves the expiry and the code whether or not the days are negative, so
                        // later trial checks see the newest server state.
                        OtherAppUtil.setExpireDateByDays(daysleft);
                        OtherAppUtil.setActivateCode(strCode);
                        MyApp.Loge(TAG, "after setActivateCode");
                        // If daysleft is zero or more, the device counts as activated and takes
                        // the normal path. A negative value picks a prompt based on
                        // OtherAppUtil.getTrialMode().
                        if (daysleft >= 0) {
                            Log.e(TAG, "机器已经激活");
                            // 如果是激活版，直接进入
                            startNormalProcess(bShowSimulator);
                        } else {
                            Log.e(TAG, "机器还没有激活， 设置音频目前播放数量为  " + count);
                            // In TRUEVOICEFREEUSE mode, the trial user enters the tour like a full
                            // user. TTSFREEUSE shows the TTS-limited prompts, and any other mode
                            // shows the order/demo dialog.
                            if (OtherAppUtil.getTrialMode() == OtherAppUtil.TRUEVOICEFREEUSE) {
                                startNormalProcess(bShowSimulator);
                            } else if (OtherAppUtil.getTrialMode() == OtherAppUtil.TTSFREEUSE) {
                                // The saved simulator flag decides whether the simulator/tour
                                // choice comes first, or only the TTS continue prompt.
                                if (bShowSimulator) {
                                    createTrialTTSFreeDialog();
                                } else {
                                    createTrialTTSFree_cont_Dialog();
                                }
                            } else {
                                createTrialDialog();
                            }
                        }
                        // The return skips the error text below; the broadcast lets listeners
                        // reload the activation data that was just stored.
                        sendActivateAction();
                        return;
                    }
                } else if (MyApp.getInstance().checkNetWorkConnected()) {
                    // nothing to do
                } else {
                    // no network
                }
                // This point is reached on a non-111 status or a non-200 reply. The waiting dialog
                // stays open with the error text.
                String strServerError = context.getString(R.string.txt_msg_server_error);
                dialogPlus.setDesc(strServerError);
            }
        });
        // Broadcasts once before the request starts, and again from the success path after the
        // results are stored.
        sendActivateAction();
        mAsyncTaskActivateVerify.execute();
        // Shown after execute(), so the waiting panel appears while the request runs in the
        // background.
        dialogPlus.show();
    }

    /**
     * Static because it uses only the application instance. The ACTIVATEREFRESH action is the only
     * payload.
     */
    private static void sendActivateAction() {
        MyApp.saveLog("EnterGuider sendActivateAction ", "handlerSetMsg.txt");
        Intent mIntent = new Intent(AudioPlayUtil.ACTIVATEREFRESH);
        MyApp.getInstance().sendBroadcast(mIntent);
    }

    /**
     * 试用版小窗口时的逻辑
     */
    private void createTrialDialog() {
        // Shows when the trial has expired and the mode is neither free mode: buy or enter a code
        // on the positive button, or simulator demo on the negative one.
        if (dialogPlus == null) {
            dialogPlus = new DialogPlus(context);
        }
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
        dialogPlus.setImageVisible(false);
        String strDialog = context.getString(R.string.txt_order_demo);

        String strOrder = context.getString(R.string.txt_order_desc_guider);
        dialogPlus.setDesc(strOrder);

        dialogPlus.setPositiveButtonText(context.getString(R.string.txt_order_code));
        dialogPlus.setNegativeButtonText(strDialog);

        dialogPlus.setEditTextStatus(false, "");
        // The positive path leaves the dialog open. On Google Play builds it opens the payment
        // screen with empty phone and order extras; otherwise it turns the same dialog into the
        // code entry form.
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                if (GooglePlayUtil.isGoogleVersion(context)) {    // 判断是否GooglePlay版本
                    Intent intent = new Intent(context, PayMethodSelectGroupForGoogleActivity.class);
                    intent.putExtra("phone", "");
                    intent.putExtra("strOrderString", "");
                    context.startActivity(intent);
                } else {
                    createEnterCodeDialog();
                }
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                // The demo always runs in simulator mode and adds no waiting dialog, because the
                // current one is dismissed right after.
                gotoTour(true, false);
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }

    private void createNetworkWarningDialog(final boolean bDoShiftSimulator) {
        // Always builds a fresh DialogPlus, unlike the other builders, and replaces whatever the
        // shared field held.
        dialogPlus = new DialogPlus(context);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
        dialogPlus.setImageVisible(false);
        String strDesc = context.getString(R.string.txt_msg_nonetwork_warning_map);
        dialogPlus.setDesc(strDesc);
        dialogPlus.setPositiveButtonText(context.getString(R.string.txt_continue));
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                // Continuing while offline runs the normal full-version flow with the caller's
                // original simulator flag.
                startNormalProcess(bDoShiftSimulator);
            }

            // Empty handler, so this dialog's negative button leads to no action here.
            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
            }
        });
        dialogPlus.show();
    }

    /**
     * Public so outside callers can open the activation form. The input length decides how the
     * entry is handled.
     */
    public void createEnterCodeDialog() {
        if (dialogPlus == null) {
            dialogPlus = new DialogPlus(context);
        }
        MyApp.saveLog("createEnterCodeDialog() called ", "createEnterCodeDialog.log");
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
        dialogPlus.setImage(R.drawable.pic);
        String strOrder = context.getString(R.string.txt_order_desc_order);
        String strPrice = OtherAppUtil.getProductPrice();
        String strPriceUnit = OtherAppUtil.getProductPriceUnit();
        // The price line is added only when OtherAppUtil returns a price that is not blank; the
        // unit is written straight after the amount.
        if (!strPrice.trim().equals("")) {
            strOrder = strOrder + "\r\n" + context.getString(R.string.produceprice) + strPrice + strPriceUnit;
        }
        dialogPlus.setDesc(strOrder);
        // Sets the description colour again because earlier errors turn the shared text view red.
        dialogPlus.getDescTextView().setTextColor(context.getResources().getColor(R.color.dialog_plus_marker_color));
        dialogPlus.setCheckVisible(false);
        dialogPlus.setPositiveButtonText(context.getString(R.string.txt_order_enter_code));
        dialogPlus.setNegativeButtonText(context.getString(R.string.txt_order_start_buy));
        // Turns on the text field used for an activation code or a phone number.
        dialogPlus.setEditTextStatus(true, "");
        String strHint = context.getString(R.string.txt_order_activate_code_hint);
        dialogPlus.getInput().setHint(strHint);
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                // The length is measured after trimming, but the raw text is what gets passed on.
                // For example, " ABCD1234" has trimmed length 8 and is sent with its leading
                // space.
                String strCode = dialogPlus.getInput().getText().toString();
                MyApp.saveLog("strCode=" + strCode, "createEnterCodeDialog.log");
                int iCodeLength = strCode.trim().length();
                MyApp.saveLog("iCodeLength=" + iCodeLength, "createEnterCodeDialog.log");
                // 8 characters means an activation code to verify. 11 characters means a phone
                // number, and any other length shows the empty-code error and shakes the dialog.
                if (iCodeLength == 8) {
                    activateByCode(strCode);  // 输入的为激活码
                } else if (iCodeLength == 11) {
                    MyApp.saveLog("2 strCode=" + strCode, "createEnterCodeDialog.log");
                    // Upper and lower case forms match only when the text has no cased letters.
                    // For example, "13800000000" passes, while "1380000000a" fails and shows the
                    // not-a-number error.
                    if (strCode.toUpperCase().equals(strCode.toLowerCase())) {
                        OtherAppUtil.setLocalPhone(strCode);
                        Intent intent = new Intent(context, LoginByPhoneCompareActivity.class);
                        context.startActivity(intent);
                        dialogPlus.dismiss();
                    } else {
                        String strCodeEmpty = context.getString(R.string.txt_msg_phone_not_number);
                        dialogPlus.setDesc(strCodeEmpty);
                        dialogPlus.getDescTextView().setTextColor(Color.RED);
                        dialogPlus.shake();
                    }
                } else {
                    String strCodeEmpty = context.getString(R.string.txt_code_empty);
                    dialogPlus.setDesc(strCodeEmpty);
                    dialogPlus.getDescTextView().setTextColor(Color.RED);
                    dialogPlus.shake();
                }

            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                // Buy path: a valid 11-character entry is saved as the local phone. The phone
                // login screen opens in every case, even with bad or empty input.
                String strCode = dialogPlus.getInput().getText().toString();

                int iCodeLength = strCode.trim().length();
                MyApp.saveLog("iCodeLength=" + iCodeLength, "createEnterCodeDialog.log");
                if (iCodeLength == 11) {
                    if (strCode.toUpperCase().equals(strCode.toLowerCase())) {// 检查是否不含字母
                        OtherAppUtil.setLocalPhone(strCode);
                    }
                }

                Intent intent = new Intent(context, LoginByPhoneCompareActivity.class);
                context.startActivity(intent);
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }

    /**
     * Offers a real tour or the simulator. Either button swaps the dialog into a buttonless wait
     * state and leaves it open while the map screen starts.
     */
    private void createSimulatorDialog() {
        if (dialogPlus == null) {
            dialogPlus = new DialogPlus(context);
        }
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
        dialogPlus.setImageVisible(false);
        String strDesc = context.getString(R.string.txt_appsimulation);
        dialogPlus.setDesc(strDesc);
        dialogPlus.setCheckVisible(false);
        dialogPlus.setPositiveButtonText(context.getString(R.string.txt_gototour));
        dialogPlus.setNegativeButtonText(context.getString(R.string.txt_simulator));
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                // gotoTour is called without a waiting dialog, because this dialog is turned into
                // the wait panel right afterwards.
                gotoTour(false, false);
                dialogPlus.setPositiveButton(false);
                dialogPlus.setNegativeButton(false);
                dialogPlus.setDesc(context.getString(R.string.wait_for_start));
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                gotoTour(true, false);
                dialogPlus.setPositiveButton(false);
                dialogPlus.setNegativeButton(false);
                dialogPlus.setDesc(context.getString(R.string.wait_for_start));
            }
        });
        dialogPlus.show();
    }

    private void createTrialTTSFreeDialog() {
        // If the user ticked "don't show again" before, this prompt is skipped and the continue
        // prompt (which checks its own flag) comes next.
        if (OtherAppUtil.getDialogCheck(strTTSFreeDialog)) {
            createTrialTTSFree_cont_Dialog();
        } else {
            if (dialogPlus == null) {
                dialogPlus = new DialogPlus(context);
            }
            dialogPlus.setCanceledOnTouchOutside(false);
            dialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
            dialogPlus.setImageVisible(false);
            String strDesc = context.getString(R.string.txt_appsimulation);
            dialogPlus.setDesc(strDesc);
            dialogPlus.setCheckText(context.getString(R.string.dont_show_again), false);
            dialogPlus.setPositiveButtonText(context.getString(R.string.txt_gototour));
            dialogPlus.setNegativeButtonText(context.getString(R.string.txt_simulator));
            dialogPlus.setEditTextStatus(false, "");
            dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
                @Override
                public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                    // The tick is saved only when it is checked; unticking never clears a flag
                    // that was saved earlier.
                    boolean b = dialogPlus.getCheck().isChecked();
                    if (b) {
                        OtherAppUtil.setDialogCheck(strTTSFreeDialog, true);
                    }
                    // Choosing the real tour goes through the TTS continue prompt; that builder
                    // refills the same dialog instead of dismissing it.
                    createTrialTTSFree_cont_Dialog();
                }

                @Override
                public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                    boolean b = dialogPlus.getCheck().isChecked();
                    if (b) {
                        OtherAppUtil.setDialogCheck(strTTSFreeDialog, true);
                    }
                    // Simulator choice: it opens the simulator tour straight away, and the TTS
                    // notice is not shown.
                    gotoTour(true, false);
                    dialogPlus.setPositiveButton(false);
                    dialogPlus.setNegativeButton(false);
                    dialogPlus.setDesc(context.getString(R.string.wait_for_start));
                }
            });
            dialogPlus.show();
        }
    }

    private void createTrialTTSFree_cont_Dialog() {
        // Once its flag is saved, this prompt is skipped and the real tour opens at once.
        if (OtherAppUtil.getDialogCheck(strTTSFreeDialog_cont)) {
            gotoTour(false, false);
        } else {
            if (dialogPlus == null) {
                dialogPlus = new DialogPlus(context);
            }
            dialogPlus.setCanceledOnTouchOutside(false);
            dialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
            dialogPlus.setImageVisible(false);

            // The template is filled with the maximum-play text, but only if OtherUtil.isChinese2
            // accepts the template. Otherwise an empty string is put in its place.
            String strTmp = context.getString(R.string.txt_audioplay_ttsplay_desc);
            String strCount = context.getString(R.string.maxaudioplay);
            if (!OtherUtil.isChinese2(strTmp)) {
                strCount = "";
            }
            strTmp = String.format(strTmp, strCount);

            dialogPlus.setDesc(strTmp);
            dialogPlus.setCheckText(context.getString(R.string.dont_show_again), false);
            dialogPlus.setPositiveButtonText(context.getString(R.string.txt_continue_tour));
            dialogPlus.setNegativeButtonText(context.getString(R.string.txt_order_code));
            dialogPlus.setEditTextStatus(false, "");
            dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
                @Override
                public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                    // Keeps the "don't show again" choice for this prompt only, under its own key.
                    boolean b = dialogPlus.getCheck().isChecked();
                    if (b) {
                        OtherAppUtil.setDialogCheck(strTTSFreeDialog_cont, true);
                    }
                    // Continue opens the normal tour and then dismisses the dialog. The wait-state
                    // setup before dismiss only affects this instance if it is shown again.
                    gotoTour(false, false);
                    dialogPlus.setPositiveButton(false);
                    dialogPlus.setNegativeButton(false);
                    dialogPlus.setDesc(context.getString(R.string.wait_for_start));
                    dialogPlus.dismiss();
                }

                @Override
                public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                    // The order button does the same Google Play check as createTrialDialog,
                    // opening either the payment screen or the code form.
                    boolean b = dialogPlus.getCheck().isChecked();
                    if (b) {
                        OtherAppUtil.setDialogCheck(strTTSFreeDialog_cont, true);
                    }
                    if (GooglePlayUtil.isGoogleVersion(context)) {    // 判断是否GooglePlay版本
                        Intent intent = new Intent(context, PayMethodSelectGroupForGoogleActivity.class);
                        intent.putExtra("phone", "");
                        intent.putExtra("strOrderString", "");
                        context.startActivity(intent);
                    } else {
                        createEnterCodeDialog();
                    }
                }
            });
            dialogPlus.show();
        }
    }

    /**
     * Turns the shared dialog into a wait panel. Buttons are not reset here, so any that an
     * earlier builder showed stay visible.
     */
    private void createWaitingDialog() {

        if (dialogPlus == null) {
            dialogPlus = new DialogPlus(context);
        }
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
        dialogPlus.setImageVisible(false);
        dialogPlus.setDesc(context.getString(R.string.wait_for_start));
        dialogPlus.setCheckVisible(false);
        dialogPlus.setClose(false);
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.show();
    }

    /**
     * Hides rather than dismisses, so the shared instance keeps its contents for later reuse.
     */
    public void hideDialog() {
        Log.e(TAG, "hideDialog called");
        if (dialogPlus != null) {
            Log.e(TAG, "hideDialog called");
            dialogPlus.hide();
        }
    }

    /**
     * bDoShiftSimulator marks the launch as a simulator start. bShowWaitingDialog is passed as
     * true only on paths where no other dialog is already showing the wait state.
     */
    private void gotoTour(boolean bDoShiftSimulator, boolean bShowWaitingDialog) {
        if (bShowWaitingDialog) {
            createWaitingDialog();
        }
        bShiftDone = true;
        // Stores the selected spot again just before launch, because a dialog path may have run
        // for a long time after startEnterGuider.
        TourDataTool.setLast_select_spot(iId, iTourType, "MainFragment R.id.btn_tour 1");
        Intent goIntent = new Intent(getContext(), NewGuidMapActivity_SdkMapNew.class);
        Bundle bundle = new Bundle();
        // Both "issimulator" and "isFromStart" are set only for simulator launches; a real tour
        // sends neither key.
        if (bDoShiftSimulator) {
            bundle.putBoolean("issimulator", true);
            bundle.putBoolean("isFromStart", true);
        }
        if (iAutoType != -1) {
            bundle.putInt("autoType", iAutoType);
        }
        // RouteObject must implement Serializable for putSerializable to accept it. The key is
        // left out entirely when there is no route.
        if (routeObject != null) {
            bundle.putSerializable("routeobject", routeObject);
        }
        goIntent.putExtras(bundle);
        getContext().startActivity(goIntent);

    }

    /**
     * Sends the typed code with the package name and the device verify key. The callback then
     * updates the shared dialog that is still showing the code form.
     */
    private void activateByCode(String strActivateCode) {
        String strPackageName = MyApp.getInstance().getPackageName();
        String strCode = OtherAppUtil.getVeryfyKey(context);

        AsyncTaskGetCodeVerify mGetCodeVerifyAsyncTask = new AsyncTaskGetCodeVerify(strActivateCode, strPackageName, strCode,
                new ServerConnectionReturn() {
                    @Override
                    public void ServerConnectionReturn(IOStatusObject ioso) {
                        MyApp.saveLog("HttpRunServerApiAsyncTask return ioso.getStatus()=" + ioso.getStatus(), "HttpRunServerApiAsyncTask.txt");
                        if (ioso.getStatus() == 111) {
                            String strReturn = ioso.getRaw();
                            Log.e("test", strReturn);
                            Log.e(TAG, "GetOrderInfoAsyncTask raw=" + strReturn);
                            // All three values are read in one block, so a missing "status" leaves
                            // daysLeft at -99999 and strCode empty.
                            int status = -1;
                            int daysLeft = -99999;
                            String strCode = "";
                            try {
                                JSONObject jsonObject = new JSONObject(strReturn);
                                status = jsonObject.getInt("status");
                                daysLeft = jsonObject.getInt("daysleft");
                                strCode = jsonObject.getString("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.e(TAG, "GetOrderInfoAsyncTask success status=" + status);
                            Log.e(TAG, "GetOrderInfoAsyncTask success daysLeft=" + daysLeft);
                            // On status 200, the expiry and code are saved even if daysLeft is
                            // negative. The toast then tells the user whether this is a success or
                            // an expired code.
                            if (status == 200) {
                                Log.e(TAG, "GetOrderInfoAsyncTask success");
                                Log.e("getOrderInfo", "getOrderInfo raw=" + strReturn);
                                OtherAppUtil.setExpireDateByDays(daysLeft);
                                OtherAppUtil.setActivateCode(strCode);
                                if (daysLeft >= 0) {
                                    Toast.makeText(context, context.getString(R.string.pay_success_hint1), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, context.getString(R.string.activate_failed_code_expired), Toast.LENGTH_SHORT).show();
                                }
                                // Dismisses the shared dialog and at once rebuilds the same
                                // instance as the red post-activation prompt, then shows it again.
                                dialogPlus.dismiss();
                                createSimulatorDialog_red();
                                sendActivateAction();
                                return;
                            }

                            // Statuses 502 and 503 map to the code-used and code-wrong texts; any
                            // other status shows a general failure.
                            if (status == 502) {
                                dialogPlus.setDesc(context.getString(R.string.txt_code_used));
                            } else if (status == 503) {
                                dialogPlus.setDesc(context.getString(R.string.txt_code_wrong));
                            } else {
                                dialogPlus.setDesc(context.getString(R.string.register_failed));
                            }

                        } else {
                            // A request that did not return 111 is split into a server error or a
                            // network error, depending on whether a connection exists right now.
                            if (MyApp.getInstance().checkNetWorkConnected()) {
                                dialogPlus.setDesc(context.getString(R.string.server_error));
                                // server error
                            } else {
                                dialogPlus.setDesc(context.getString(R.string.network_error));
                                // no network
                            }
                        }
                        // Every failure path ends here: shake, red text and a broadcast. The
                        // dialog stays open so the user can retry.
                        dialogPlus.shake();
                        dialogPlus.getDescTextView().setTextColor(Color.RED);
                        sendActivateAction();

                    }
                });
        mGetCodeVerifyAsyncTask.execute();
    }

    /**
     * Same choice as createSimulatorDialog, but with post-activation text in red, so the user can
     * tell that activation has just finished.
     */
    private void createSimulatorDialog_red() {
        if (dialogPlus == null) {
            dialogPlus = new DialogPlus(context);
        }
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(context.getString(R.string.txt_dialog_title));
        dialogPlus.setImageVisible(false);
        String strDesc = context.getString(R.string.txt_appsimulation_afteractive);
        dialogPlus.setDesc(strDesc);
        dialogPlus.getDescTextView().setTextColor(Color.RED);
        dialogPlus.setCheckVisible(false);
        dialogPlus.setPositiveButtonText(context.getString(R.string.txt_gototour));
        dialogPlus.setNegativeButtonText(context.getString(R.string.txt_simulator));
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                gotoTour(false, false);
                dialogPlus.setPositiveButton(false);
                dialogPlus.setNegativeButton(false);
                dialogPlus.setDesc(context.getString(R.string.wait_for_start));
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                gotoTour(true, false);
                dialogPlus.setPositiveButton(false);
                dialogPlus.setNegativeButton(false);
                dialogPlus.setDesc(context.getString(R.string.wait_for_start));
            }
        });
        dialogPlus.show();
    }

    /**
     * Guards against stacking relocation dialogs: an old one is closed before a new one is built.
     */
    private void dismissInfoDialog() {
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
        }
    }

    /**
     * The only way to reset bShiftDone after gotoTour has set it.
     */
    public void setShiftDone(boolean bDone) {
        bShiftDone = bDone;
    }

    /**
     * Asks whether to move to the scene area before the tour starts. Both buttons enter the real
     * tour; only the positive one changes the stored location first.
     */
    public void createRelocationDialog(final GeoCoordinate gLastLocationCoord) {
        dismissInfoDialog();
        mInfoDialog = new AlertDialog.Builder(context, R.style.dialog_material_design).setIcon(R.drawable.icon)
                .setTitle(context.getString(R.string.text_tips))
                .setMessage(context.getString(R.string.txt_movetoscenearea))
                .setPositiveButton(context.getString(R.string.txt_autoplay_start), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The last known coordinate is converted with EvilTransform, and the
                        // result is stored as the original location before the tour starts.
                        GeoCoordinate gLocation = EvilTransform.transform(gLastLocationCoord.getLatitude(), gLastLocationCoord.getLongitude());
                        DefinitionAdv.setlocationOriginal(gLocation.getLatitude(), gLocation.getLongitude());
                        gotoTour(false, false);
                        dialog.dismiss();
                    }
                }).setNegativeButton(context.getString(R.string.txt_skip), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        gotoTour(false, false);
                        dialog.dismiss();
                    }
                }).create();
        mInfoDialog.show();
        // AlertDialog buttons exist only after show(), so they are looked up here. Turning off
        // all-caps keeps the button text as written.
        Button button = mInfoDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button != null)
            button.setAllCaps(false);
        button = mInfoDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (button != null)
            button.setAllCaps(false);
    }
}

/*
 * Shows a tour-spot detail dialog built from an ITourData. init runs once from the constructor: it
 * inflates the layout, fills in the thumbnail, name, description and a rating drawable, then picks
 * which buttons appear from the trial-app check and from whether the tour's audio data is
 * complete. Every click goes through onClick, which starts a payment or code-entry flow, opens an
 * audio or help screen, or only reports to the DialogPlusListener, and then notifies
 * onDialogPlusBeforeExit when a listener is set. The class's own click handling never calls
 * dismiss, so closing is left to the listener. shake runs a keyframe scale-and-rotate animation on
 * the whole window.
 */
package com.alnora.gzhgspb.total.widget;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.WebViewWindow;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.GooglePlayUtil;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.pay.PayMethodSelectGroupForGoogleActivity;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.util.EnterGuiderUtil;

import java.io.File;

/**
 * 仿造dialog功能，都带有描述，标题，类型可自定义，回调相关
 * <p/>
 */
public class DialogPlusSpotDetail extends Dialog implements android.view.View.OnClickListener {
    //view
    private RelativeLayout rl_main;

    private LinearLayout ll_dialog_plus_title_bg;
    private TextView tv_desc;        //主信息
    private Button btn_positive;    //积极按钮
    private Button btn_negative;    //消极按钮
    private Button btn_exit;

    private TextView tv_spot_desc;
    private TextView tv_spot_title;

    //监听器
    private DialogPlusListener listener;

    private ImageView iv_picture;

    private ImageView iv_rate;
    //弹窗左右边距
    private static final int leftRightMargin = 5;

    //设置监听器
    public void setDialogPlusListener(DialogPlusListener listener) {
        // Optional: while it is null, clicks still run their own actions but no callbacks are
        // sent.
        this.listener = listener;
    }

    private LinearLayout ll_btn_offlinedata;
    private LinearLayout ll_btn_truevoice;
    private LinearLayout ll_btn_howtouse;
    private LinearLayout ll_btns;

    /**
     * Supplies the thumbnail path, texts, score and tour id that init reads, so it must be
     * assigned before init runs.
     */
    private ITourData selectObject = null;
    /**
     * Used for resources and to start activities; several click paths cast it to Activity, so the
     * dialog must be created with an Activity for those paths to work.
     */
    private Context context = null;

    /**
     * Holds the code-entry helper built by createSaleDialog in non-Google builds; each positive
     * click on that path replaces it.
     */
    EnterGuiderUtil enterGuiderUtil = null;

    /**
     * Both fields are assigned before init is called because init reads selectObject and context;
     * calling init earlier would see them as null.
     */
    public DialogPlusSpotDetail(Context context, ITourData selectObject) {
        super(context, R.style.DialogPlusStyle);
        this.selectObject = selectObject;
        this.context = context;
        init();
    }

    //-------------------------view 回传------------------------------
    public LinearLayout getTitleBgView() {
        return ll_dialog_plus_title_bg;
    }


    public ImageView getImageView() {
        return iv_picture;
    }


    public TextView getDescTextView() {
        return tv_desc;
    }

    //-------------------------空间布局设置---------------------------
    /**
     * 设置描述
     *
     * @param desc 描述描述
     */
    public void setDesc(String desc) {
        // Resets the text color and clears any hint so the body shows as normal text; it also
        // forces the view visible, which undoes the GONE that init sets for non-trial apps if this
        // is called later.
        tv_desc.setTextColor(context.getResources().getColor(R.color.dialog_plus_desc_text_color));
        tv_desc.setVisibility(View.VISIBLE);
        tv_desc.setText(desc);
        tv_desc.setHint("");
    }




    /**
     * 设置积极按钮的文字
     *
     * @param text
     */
    public void setPositiveButtonText(String text) {
        // Setting the text also makes the button visible, even if setPositiveButton(false) hid it
        // earlier.
        btn_positive.setVisibility(View.VISIBLE);
        btn_positive.setText(text);
    }

    /**
     * 设置消极按钮的文字
     *
     * @param text
     */
    public void setNegativeButtonText(String text) {
        btn_negative.setVisibility(View.VISIBLE);
        btn_negative.setText(text);
    }


    /**
     * 设置积极按钮是否显示
     *
     * @param bOn
     */
    public void setPositiveButton(boolean bOn) {
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        if (bOn == true) {
            btn_positive.setVisibility(View.VISIBLE);
        } else {
            btn_positive.setVisibility(View.GONE);
        }
    }

    /**
     * 设置否定按钮是否显示
     *
     * @param bOn
     */
    public void setNegativeButton(boolean bOn) {
        if (bOn == true) {
            btn_negative.setVisibility(View.VISIBLE);
        } else {
            btn_negative.setVisibility(View.GONE);
        }
    }

    public Button getPositiveButton() {
        return btn_positive;
    }

    public Button getNegativeButton() {
        return btn_negative;
    }


    public void setImage(Bitmap bmp) {
        // A null bitmap still leaves the view visible, just empty; init relies on this when no
        // thumbnail file is found.
        iv_picture.setVisibility(View.VISIBLE);

        getImageView().setImageBitmap(bmp);
    }


    /**
     * 实例化dialog的布局
     */
    public void init() {

        // Every later findViewById searches this inflated tree, so init must run before any setter
        // or getter that touches the views.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_plus_spot_detail, null);
        setContentView(view);
        rl_main = (RelativeLayout) view.findViewById(R.id.rl_main);


        //标题控件初始化
        ll_dialog_plus_title_bg = (LinearLayout) view.findViewById(R.id.ll_dialog_plus_title_bg);
        tv_spot_title = (TextView) view.findViewById(R.id.tv_spot_title);


        tv_spot_desc = (TextView) view.findViewById(R.id.tv_spot_desc);
        iv_picture = (ImageView) view.findViewById(R.id.iv_picture);

        iv_rate = (ImageView) view.findViewById(R.id.iv_rate);

        if (selectObject != null) {

            // The bitmap is loaded through ImageDownLoader only when the path names an existing
            // file; otherwise bmp stays null and setImage shows an empty picture.
            String iconPath = selectObject.getThumbPath();
            Log.e("test", "重置景点缩略图  " + iconPath);
            Bitmap bmp = null;
            ImageDownLoader mImageDownLoader = ImageDownLoader.getInstance();
            if (iconPath != null && new File(iconPath).exists()) {
                bmp = mImageDownLoader.showCacheBitmap(iconPath);
            }

            setImage(bmp);


            tv_spot_title.setText(selectObject.getTourName());
            tv_spot_desc.setText(selectObject.getDesc());


            // 评分换算为星级图片
            int iRate = (int) (selectObject.getTourScore() + 1.0) / 20;
            // The cast applies to score + 1.0 before the integer division by 20, so a score of 79
            // gives 80 / 20 = 4 and drawable a4, and 99 gives 5; any score below 19 gives 0 and
            // any from 119 up gives 6 or more, and both fall to default, leaving iv_rate
            // unchanged.
            switch (iRate) {
                case 1:
                    iv_rate.setImageResource(R.drawable.a1);
                    break;

                case 2:
                    iv_rate.setImageResource(R.drawable.a2);
                    break;

                case 3:
                    iv_rate.setImageResource(R.drawable.a3);
                    break;

                case 4:
                    iv_rate.setImageResource(R.drawable.a4);
                    break;

                case 5:
                    iv_rate.setImageResource(R.drawable.a5);
                    break;
                default:
                    break;
            }

        }


        //主信息
        tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        // Fixed default body text; it is shown only in trial apps, because the non-trial branch
        // below hides tv_desc.
        setDesc("尚未激活本景区，有些功能无法体验，需要激活吗？");


        btn_negative = (Button) view.findViewById(R.id.btn_negative);
        btn_negative.setAllCaps(false);
        btn_negative.setOnClickListener(this);
        String strTmp = context.getString(R.string.txt_audioplay_continue);
        btn_negative.setText(strTmp);


        //积极按钮
        btn_positive = (Button) view.findViewById(R.id.btn_positive);
        btn_positive.setAllCaps(false);
        btn_positive.setOnClickListener(this);
        strTmp = context.getString(R.string.txt_audioplay_pay);
        btn_positive.setText(strTmp);


        btn_exit = (Button) view.findViewById(R.id.btn_exit);
        btn_exit.setAllCaps(false);//防止名字转大写
        btn_exit.setOnClickListener(this);
        strTmp = context.getString(R.string.btn_close_window);
        btn_exit.setText(strTmp);

        ll_btns = (LinearLayout) view.findViewById(R.id.ll_btns);
        // Trial apps see the positive/negative row and the body text, while other apps get only
        // the single exit button; btn_exit has no case in onClick, so pressing it only triggers
        // onDialogPlusBeforeExit.
        boolean bTrial = OtherAppUtil.isTrialApp(context);
        if (bTrial == true) {
            ll_btns.setVisibility(View.VISIBLE);
            btn_exit.setVisibility(View.GONE);
        } else {
            tv_desc.setVisibility(View.GONE);
            ll_btns.setVisibility(View.GONE);
            btn_exit.setVisibility(View.VISIBLE);
        }


        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The dialog width is the display width minus twice the margin converted from dp: at
        // density 3.0 the margin is (int)(5 × 3.0 + 0.5) = 15 px, so a 1080 px wide screen gives
        // 1080 − 30 = 1050 px.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        //设置窗口弹出动画，这个是写在style中的
        getWindow().setWindowAnimations(R.style.DialogPlusAnim);


        //实例化整个界面的大小,在屏幕界面大小的基础上,减去左右的边距
        rl_main.getLayoutParams().width = displayMetrics.widthPixels - (int) (leftRightMargin * displayMetrics.density + 0.5f) * 2;
        rl_main.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;


        ll_btn_offlinedata = (LinearLayout) view.findViewById(R.id.ll_btn_offlinedata);
        ll_btn_offlinedata.setOnClickListener(this);
        ll_btn_howtouse = (LinearLayout) view.findViewById(R.id.ll_btn_howtouse);
        ll_btn_howtouse.setOnClickListener(this);
        ll_btn_truevoice = (LinearLayout) view.findViewById(R.id.ll_btn_truevoice);
        ll_btn_truevoice.setOnClickListener(this);


        // The offline-data entry and the audio entry are mutually exclusive: when this tour's
        // audio is complete, the audio entry shows; otherwise the offline-data entry shows.
        boolean bAudioCompleted = TourDataTool.isAllAudioDataCompleteByTourId(selectObject.getTourId());
        if (bAudioCompleted == true) {
            ll_btn_offlinedata.setVisibility(View.GONE);
            ll_btn_truevoice.setVisibility(View.VISIBLE);
        } else {
            ll_btn_offlinedata.setVisibility(View.VISIBLE);
            ll_btn_truevoice.setVisibility(View.GONE);
        }

    }


    /**
     * 点击事件
     *
     * @param v 控件
     */
    @Override
    public void onClick(View v) {


        // Each case performs its own action and then falls out of the switch to the before-exit
        // callback, so that callback fires for every click, including btn_exit and ids with no
        // case.
        switch (v.getId()) {
            case R.id.btn_positive:
                // The purchase flow is requested before the listener is notified, so a listener
                // that dismisses the dialog runs after the new screen or code dialog has been
                // started.
                MyApp.saveLog("createExitDialog() setEnterGuideUI(false)", "bSpeakServiceStart.log");
                createSaleDialog(context);
                if (listener != null) {
                    listener.onDialogPlusPositiveButtonPress(DialogPlusSpotDetail.this);
                }
                break;
            case R.id.btn_negative:
                if (listener != null) {
                    listener.onDialogPlusNegativeButtonPress(DialogPlusSpotDetail.this);
                }
                break;

            case R.id.ll_btn_offlinedata:
                // The cast means a non-Activity context throws ClassCastException here.
                MyApp.startSingleTrueVoiceActivity((Activity) context, selectObject, true, true);
                break;
            case R.id.ll_btn_truevoice:
                if (selectObject != null) {

                    // Scene types 0 and 2 open the city audio screen and 1 opens the main one; any
                    // other value starts nothing but still reaches the before-exit callback.
                    int iMainType = GlobalParam.getInstance().getAppMainSceneType();
                    if (iMainType == 0 || iMainType == 2) {
                        MyApp.startCityTrueVoiceActivity_ITourData((Activity) context, selectObject, false);
                    } else if (iMainType == 1) {
                        MyApp.startMainTrueVoiceActivity((Activity) context, selectObject, false);
                    }
                }
                break;
            case R.id.ll_btn_howtouse:
                gotoHelperActivity();
                break;
            default:
                break;
        }

        if (listener != null) {
            listener.onDialogPlusBeforeExit(this);
        }
    }

    private void showKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 抖动
     */
    public void shake() {
        // Animates the decor view, so the whole dialog window moves rather than a single child.
        tada(getWindow().getDecorView()).start();
    }

    /**
     * A factor of 1 gives a rotation swing of ±3 degrees.
     */
    private ObjectAnimator tada(View view) {
        return tada(view, 1f);
    }

    /**
     * 通过缩小、放大、旋转控件来实现抖动效果
     *
     * @param view        View 控件
     * @param shakeFactor float 抖动时旋转幅度系数
     * @return ObjectAnimator 动画效果
     */
    private ObjectAnimator tada(View view, float shakeFactor) {
        // Over 600 ms each tenth of the animation lasts 60 ms: the scale drops to 0.9 by 60 ms and
        // holds it to 120 ms, holds 1.1 from 180 ms to 540 ms, and returns to 1 at the end, with X
        // and Y kept equal.
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe
                .ofFloat(0f, 1f), Keyframe.ofFloat(.1f, .9f), Keyframe.ofFloat(.2f, .9f), Keyframe
                .ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f), Keyframe.ofFloat(.5f, 1.1f), Keyframe.ofFloat(.6f,
                1.1f),
                Keyframe.ofFloat(.7f, 1.1f), Keyframe.ofFloat(.8f, 1.1f), Keyframe.ofFloat(.9f,
                1.1f),
                Keyframe.ofFloat(1f, 1f));
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe
                .ofFloat(0f, 1f), Keyframe.ofFloat(.1f, .9f), Keyframe.ofFloat(.2f, .9f), Keyframe
                .ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f), Keyframe.ofFloat(.5f, 1.1f), Keyframe.ofFloat(.6f,
                1.1f),
                Keyframe.ofFloat(.7f, 1.1f), Keyframe.ofFloat(.8f, 1.1f), Keyframe.ofFloat(.9f,
                1.1f),
                Keyframe.ofFloat(1f, 1f));
        // Rotation holds −3 × shakeFactor at the first two keyframes, then flips sign every 60 ms
        // and ends at 0; a factor of 2 would swing ±6 degrees.
        PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofKeyframe(View.ROTATION, Keyframe
                        .ofFloat(0f, 0f), Keyframe.ofFloat(.1f, -3f * shakeFactor), Keyframe
                        .ofFloat(.2f, -3f * shakeFactor), Keyframe.ofFloat(.3f, 3f * shakeFactor),
                Keyframe.ofFloat(.4f, -3f * shakeFactor), Keyframe.ofFloat(.5f, 3f * shakeFactor),
                Keyframe
                        .ofFloat(.6f, -3f * shakeFactor), Keyframe.ofFloat(.7f, 3f * shakeFactor),
                Keyframe.ofFloat(.8f, -3f * shakeFactor), Keyframe.ofFloat(.9f, 3f * shakeFactor),
                Keyframe
                        .ofFloat(1f, 0));
        return ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY, pvhRotate)
                .setDuration(600);
    }


    /**
     * 引导购买正版的Dialog
     *
     * @param context
     */
    private void createSaleDialog(Context context) {

        if (GooglePlayUtil.isGoogleVersion(context)) {//如果是google version，采用google支付
            Intent intent = new Intent(context, PayMethodSelectGroupForGoogleActivity.class);
            intent.putExtra("phone", "");
            intent.putExtra("strOrderString", "");
            // 启动activity
            context.startActivity(intent);
        } else {//否则弹出激活码输入框
            // The -1, -1, 0 arguments are passed as they stand; keeping the helper in the field
            // holds a reference to it while its dialog is open.
            enterGuiderUtil = new EnterGuiderUtil(context, -1, -1, 0);
            enterGuiderUtil.createEnterCodeDialog();
        }
    }

    /**
     * 如何使用
     */
    private void gotoHelperActivity() {

        String strTitle = context.getString(R.string.txt_title_howto);
        // The path is joined straight onto the file name, so AUDIOTOUR_PATH must end with a
        // separator for the URL to point at howto.html inside it.
        String strUrl = "file://" + DefinitionAdv.AUDIOTOUR_PATH + "howto.html";
        Bundle bundleLocal = new Bundle();
        bundleLocal.putString("title", strTitle);
        bundleLocal.putString("url", strUrl);


        // This path also casts context to Activity, so the help entry has the same Activity
        // requirement as the audio entries.
        Intent intent = new Intent((Activity) context, WebViewWindow.class);
        intent.putExtras(bundleLocal);
        context.startActivity(intent);
    }

    /**
     * 监听器设置
     */
    public interface DialogPlusListener {
        /**
         * Sent only from btn_positive, after createSaleDialog has been called.
         */
        void onDialogPlusPositiveButtonPress(DialogPlusSpotDetail dialogPlus);

        /**
         * Sent only from btn_negative; the dialog takes no other action for that button.
         */
        void onDialogPlusNegativeButtonPress(DialogPlusSpotDetail dialogPlus);

        /**
         * 每次点击处理完成后回调
         *
         * @param dialogPlus
         */
        void onDialogPlusBeforeExit(DialogPlusSpotDetail dialogPlus);
    }
}

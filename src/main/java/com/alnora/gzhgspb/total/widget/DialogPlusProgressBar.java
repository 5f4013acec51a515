/*
 * Builds a dialog from the progress-bar layout, holding an optional title, picture, text input
 * with clear button, checkbox, one description line, two buttons and a progress row with label,
 * sized to the screen width minus a fixed margin. Every constructor calls init, which finds each
 * child view, registers this object as click listener and text watcher, sets window animation and
 * width, and finally looks up the progress views. Callers show the row and set its maximum with
 * setProgressBar, then push updates through setProgressBarValue. Button clicks go to the nested
 * DialogPlusListener, and shake plays a short scale-and-rotate animation on the window.
 */
package com.alnora.gzhgspb.total.widget;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.BaseTools;

public class DialogPlusProgressBar extends Dialog implements View.OnClickListener, TextWatcher  {

    /**
     * Margin per side in dp, converted to pixels in init and taken off both edges of the screen
     * width.
     */
    private static final int leftRightMargin = 30;

    /**
     * Null means both button clicks are ignored.
     */
    private DialogPlusListener listener;

    public void setDialogPlusListener(DialogPlusListener listener) { this.listener = listener; }

    private RelativeLayout rl_main;
    private CloseView closeView;
    private LinearLayout ll_dialog_plus_title_bg;
    private TextView tv_dialog_plus_title;
    private ImageView iv_picture;
    private LinearLayout ll_dialog_plus_input_bg;
    private EditText et_input;
    private LinearLayout ll_dialog_plus_checkbox_bg;
    private CheckBox check;
    private CloseView close_view_clean_text;
    private TextView tv_desc;
    private Button btn_negative, btn_positive;
    private ProgressBar pbar;
    private LinearLayout ll_dialog_plus_progressbar;
    private TextView tv_progress;


    public void setTitleText(String title) { tv_dialog_plus_title.setText(title); }
    public TextView getTitleTextView() {
        return tv_dialog_plus_title;
    }
    public CheckBox getCheck() {
        return check;
    }
    public LinearLayout getTitleBgView() { return ll_dialog_plus_title_bg; }
    public ImageView getImageView() {
        return iv_picture;
    }
    public EditText getInput() {
        return et_input;
    }
    public TextView getDescTextView() {
        return tv_desc;
    }
    /**
     * Only shows and fills the description; its color and hint come from the layout.
     */
    public void setDesc(String desc) {
        tv_desc.setVisibility(View.VISIBLE);
        tv_desc.setText(desc);
    }
    /**
     * Making the button visible here means callers need only this call to show it.
     */
    public void setPositiveButtonText(String text) {
        btn_positive.setVisibility(View.VISIBLE);
        btn_positive.setText(text);
    }
    public void setNegativeButtonText(String text) {
        btn_negative.setVisibility(View.VISIBLE);
        btn_negative.setText(text);
    }

    public Button getPositiveButton() {
        return btn_positive;
    }
    public Button getNegativeButton() {
        return btn_negative;
    }


    /**
     * strText must not be null because equals is called on it. An empty string keeps whatever the
     * field already holds instead of clearing it; any other value replaces it and fires
     * afterTextChanged. BaseTools.showKeyBoard is called whether the row is shown or hidden.
     */
    public  void setEditTextVisible(boolean bVisible, String strText) {
        if(et_input != null) {
            if(!strText.equals("")) {
                et_input.setText(strText);
            }
            if(bVisible) {
                ll_dialog_plus_input_bg.setVisibility(View.VISIBLE);
            } else {
                ll_dialog_plus_input_bg.setVisibility(View.GONE);
            }
            BaseTools.showKeyBoard(et_input, 300);
        }
    }


    /**
     * Both image overloads make the picture visible before setting it.
     */
    public void setImage(int icode) {
        iv_picture.setVisibility(View.VISIBLE);
        getImageView().setImageResource(icode);
    }
    public void setImage(Bitmap bmp) {
        iv_picture.setVisibility(View.VISIBLE);
        getImageView().setImageBitmap(bmp);
    }

    /**
     * Showing the row and setting label and state happen together; the state is read back through
     * getCheck.
     */
    public void setCheckText(String strCheckText, boolean isChecked) {
        ll_dialog_plus_checkbox_bg.setVisibility(View.VISIBLE);
        check.setText(strCheckText);
        check.setChecked(isChecked);
    }
    /**
     * false uses GONE, so the close view takes no space.
     */
    public void setClose(boolean bCloseOn) {
        if(bCloseOn) {
            closeView.setVisibility(View.VISIBLE);
        } else {
            closeView.setVisibility(View.GONE);
        }
    }

    /**
     * true shows the row and sets the bar's upper bound; false changes nothing, neither hiding the
     * row nor altering the maximum. With iMax 200, a later value of 50 fills a quarter of the bar.
     */
    public void setProgressBar(boolean bOn, int iMax) {
        if(bOn){
            ll_dialog_plus_progressbar.setVisibility(View.VISIBLE);
            pbar.setMax( iMax );
        }
    }

    /**
     * Label and value are set independently, so the caller builds the label text. ProgressBar
     * clamps the value into 0..max, so with max 200 a value of 250 shows a full bar.
     */
    public void setProgressBarValue(String strDesc, int iValue) {
        tv_progress.setText(strDesc);
        pbar.setProgress(iValue);
    }

    /**
     * Uses DialogPlusStyle as the theme; the other two constructors take theme or cancel settings
     * from the caller, and all three run init.
     */
    public DialogPlusProgressBar(Context context) {
        super(context, R.style.DialogPlusStyle);
        init();
    }

    public DialogPlusProgressBar(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected DialogPlusProgressBar(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    /**
     * The progress views are looked up last; setProgressBar and setProgressBarValue depend on them
     * being found here.
     */
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_plus_progressbar, null);
        setContentView(view);

        //主区域
        rl_main = (RelativeLayout) view.findViewById(R.id.rl_main);

        //关闭按钮
        closeView = (CloseView) view.findViewById(R.id.closeView);
        closeView.setOnClickListener(this);

        //标题及其组件
        ll_dialog_plus_title_bg = (LinearLayout) view.findViewById(R.id.ll_dialog_plus_title_bg);
        tv_dialog_plus_title = (TextView) view.findViewById(R.id.tv_dialog_plus_title);
        iv_picture = (ImageView) view.findViewById(R.id.iv_picture);

        //输入框
        ll_dialog_plus_input_bg = (LinearLayout) view.findViewById(R.id.ll_dialog_plus_input_bg);
        ll_dialog_plus_input_bg.setOnClickListener(this);
        et_input = (EditText) view.findViewById(R.id.et_input);
        et_input.addTextChangedListener(this);

        //一个复选框
        ll_dialog_plus_checkbox_bg = (LinearLayout) view.findViewById(R.id.ll_dialog_plus_checkbox_bg);
        ll_dialog_plus_checkbox_bg.setOnClickListener(this);
        check = (CheckBox) view.findViewById(R.id.check);

        //清空输入框的按钮
        close_view_clean_text = (CloseView) view.findViewById(R.id.close_view_clean_text);
        close_view_clean_text.setOnClickListener(this);
        close_view_clean_text.setBackgroud_color(ContextCompat.getColor(getContext(), R.color.dialog_plus_clean_text_view_bg_color));
        close_view_clean_text.setX_color(ContextCompat.getColor(getContext(), R.color.dialog_plus_clean_text_view_x_color));
        // Hidden while the input is empty; afterTextChanged toggles it from here on.
        close_view_clean_text.setVisibility(View.INVISIBLE);

        //说明
        tv_desc = (TextView) view.findViewById(R.id.tv_desc);

        //按钮
        btn_negative = (Button) view.findViewById(R.id.btn_negative);
        btn_negative.setOnClickListener(this);
        btn_positive = (Button) view.findViewById(R.id.btn_positive);
        btn_positive.setOnClickListener(this);

        //弹动动画
        DisplayMetrics d = new DisplayMetrics();        //获取屏幕宽度
        getWindow().getWindowManager().getDefaultDisplay ().getMetrics(d);
        getWindow().setWindowAnimations(R.style.DialogPlusAnim);

        //主区域的宽高
        rl_main.getLayoutParams().width = d.widthPixels - (int) (leftRightMargin * d.density + 0.5f) * 2;
        rl_main.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;                  //高度自适应

        //进度条
        ll_dialog_plus_progressbar = (LinearLayout)view.findViewById(R.id.ll_dialog_plus_progressbar);
        pbar = (ProgressBar)view.findViewById(R.id.pbar);
        tv_progress = (TextView)view.findViewById(R.id.tv_progress);

    }

    /**
     * Dispatches by view id. The buttons only notify the listener and never dismiss, so the
     * listener decides whether the dialog closes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_positive:
                if (listener != null)
                    listener.onDialogPlusPositiveButtonPress(this);
                break;
            case R.id.btn_negative:
                if (listener != null)
                    listener.onDialogPlusNegativeButtonPress(this);
                break;
            case R.id.ll_dialog_plus_input_bg:
                showKeyBoard();
                et_input.requestFocus();
                break;
            case R.id.close_view_clean_text:
                // Clearing the text runs afterTextChanged with length 0, which hides the clear
                // button.
                et_input.setText(null);
                break;
            case R.id.closeView:
                this.dismiss();
                break;
        }
    }

    /**
     * 监听器接口
     */
    public interface DialogPlusListener {
        /**
         * Both callbacks pass the dialog itself, letting the listener read its input, checkbox or
         * progress views.
         */
        public void onDialogPlusPositiveButtonPress(DialogPlusProgressBar plus);

        public void onDialogPlusNegativeButtonPress(DialogPlusProgressBar plus);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The clear button is visible only while the input is non-empty; INVISIBLE keeps its space so
     * the row layout stays fixed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        int length = s.toString().length();
        if (length > 0) {
            close_view_clean_text.setVisibility(View.VISIBLE);
        } else {
            close_view_clean_text.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requests the soft keyboard for et_input from the system input method service; the click
     * handler then focuses the field.
     */
    private void showKeyBoard() {
        InputMethodManager inputMananger = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMananger.showSoftInput(et_input, 1);
    }

    /**
     * 弹动效果
     */

    public void shake(){
        // Runs the animation on the decor view, so the whole dialog window scales and tilts.
        Window window = getWindow();
        tada(window.getDecorView()).start();
    }

    private ObjectAnimator tada(View view) {
        return tada(view, 1f);
    }

    /**
     * Eleven keyframes spaced 60 ms apart over 600 ms: scale dips to 0.9 through 120 ms, holds 1.1
     * from 180 ms to 540 ms, then settles at 1; rotation holds -3 degrees through 120 ms, swings
     * between +3 and -3 every 60 ms and ends at 0. Only rotation is multiplied by shakeFactor,
     * which the one-argument tada sets to 1.
     */
    private ObjectAnimator tada(View view, float shakeFactor) {
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, .9f),
                Keyframe.ofFloat(.2f, .9f),
                Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.1f),
                Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f)
        );

        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, .9f),
                Keyframe.ofFloat(.2f, .9f),
                Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.1f),
                Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f)
        );

        PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -3f * shakeFactor),
                Keyframe.ofFloat(.2f, -3f * shakeFactor),
                Keyframe.ofFloat(.3f, 3f * shakeFactor),
                Keyframe.ofFloat(.4f, -3f * shakeFactor),
                Keyframe.ofFloat(.5f, 3f * shakeFactor),
                Keyframe.ofFloat(.6f, -3f * shakeFactor),
                Keyframe.ofFloat(.7f, 3f * shakeFactor),
                Keyframe.ofFloat(.8f, -3f * shakeFactor),
                Keyframe.ofFloat(.9f, 3f * shakeFactor),
                Keyframe.ofFloat(1f, 0f)
        );

        return ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY, pvhRotate).setDuration(600);
    }

}

/*
 * Static helpers that build and show DialogPlus windows that ignore outside touches.
 * createSimpleDialog makes a new dialog with a title and text on each call and keeps only the
 * latest one in a static field. createMessageDialog reuses a single dialog while it is called with
 * the same Context, and resets its texts and a listener that dismisses on either button each time.
 */
package com.alnora.gzhgspb.total.widget;

import android.content.Context;

import java.lang.ref.WeakReference;

import com.alnora.gzhgspb.R;

public class DialogPlusUtil {

    private static DialogPlus dialogPlus = null;
    private static DialogPlus dialogPlus1 = null;
    private static WeakReference<Context> dialogPlus1Context = null;

    public static void createSimpleDialog(Context context, String strTextTitle, String strTextBody) {

        // A null context shows nothing.
        if (context != null) {

            dialogPlus = new DialogPlus(context);
            dialogPlus.setCanceledOnTouchOutside(false);//点击对话框外部，不隐藏


            dialogPlus.setTitleText(strTextTitle);

            dialogPlus.setImageVisible(false);
            dialogPlus.setDesc(strTextBody);
            dialogPlus.show();

        }


    }


    public static void createMessageDialog(Context context, String strTextTitle, String strTextBody) {

        if (context != null) {
            // The comparison is by identity: a different Context, or a cleared weak reference
            // whose get() returns null, causes the dialog to be rebuilt.
            if (dialogPlus1 == null || dialogPlus1Context == null || dialogPlus1Context.get() != context) {
                dialogPlus1 = new DialogPlus(context);
                dialogPlus1Context = new WeakReference<>(context);
            }


            dialogPlus1.setCanceledOnTouchOutside(false);//点击对话框外部，不隐藏
            dialogPlus1.setTitleText(strTextTitle);
            dialogPlus1.setDesc(strTextBody);
            dialogPlus1.setPositiveButtonText(context.getString(R.string.btn_close_window));

            dialogPlus1.setEditTextStatus(false, "");//初始状态不用输入密码

            dialogPlus1.setClose(false);//不需要x按钮进入相关界面

            //按钮点击后关闭
            dialogPlus1.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
                @Override
                public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                    dialogPlus.dismiss();
                }

                @Override
                public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                    dialogPlus.dismiss();
                }

            });
            dialogPlus1.show();
        }
    }
}

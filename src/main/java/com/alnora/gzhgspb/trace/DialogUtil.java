package com.alnora.gzhgspb.trace;

import android.content.Context;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.total.widget.DialogPlus;

/**
 * use alert dialog figure
 */
public class DialogUtil {
    /**
     * create dialog
     *
     * @param context
     * @param listener alert dialog listener,plz input "null" if want not use listener
     */
    public static void createNewStoryDialog(Context context,
                                            DialogPlus.DialogPlusListener listener) {
        // Touching outside is disabled here and in the other two dialogs, so the dialog ends only
        // through a button.
        DialogPlus dialog = new DialogPlus(context);
        dialog.setCanceledOnTouchOutside(false);
        //set the title
        dialog.setTitleText(context.getString(R.string.txt_new_story_title));

        dialog.setPositiveButtonText(context.getString(R.string.txt_new_story_create));
        //set the negative Button text
        dialog.setNegativeButtonText(context.getString(R.string.btn_cancel));
        // The text box is prefilled with the default story title, so the user can accept it or
        // edit it.
        String strStoryTitleDefault = OtherUtil.getStoryTitle(context);

        dialog.setEditTextStatus(true, strStoryTitleDefault);

        // A null listener still shows the dialog, but no callback is set.
        if (listener != null) {
            //set callback listener
            dialog.setDialogPlusListener(listener);
        }
        dialog.show();
    }


    public static void createSetGpsDialog(Context context, DialogPlus.DialogPlusListener listener) {
        DialogPlus dialog = new DialogPlus(context);
        dialog.setCanceledOnTouchOutside(false);
        //set the title
        dialog.setTitleText(context.getString(R.string.txt_modify_title));
        dialog.setDesc(context.getString(R.string.txt_open_gps_text));
        dialog.setPositiveButtonText(context.getString(R.string.txt_turn_gps_on));
        dialog.setNegativeButtonText(context.getString(R.string.txt_turn_gps_off));

        // No input field. This dialog only asks the user to choose.
        dialog.setEditTextStatus(false, "");
        if (listener != null) {
            //set callback listener
            dialog.setDialogPlusListener(listener);
        }
        dialog.show();
    }

    /**
     * create exit alert dialog
     *
     * @param context
     * @param listener the exit alert dialog listener,plz input "null" if exit alert dialog want not use listener
     */
    public static void createExitDialog(Context context, DialogPlus.DialogPlusListener listener) {
        DialogPlus dialog = new DialogPlus(context);
        dialog.setCanceledOnTouchOutside(false);
        //set the title
        dialog.setTitleText(context.getString(R.string.txt_dialog_title));

        dialog.setDesc(context.getString(R.string.txt_exit_guide));
        dialog.setPositiveButtonText(context.getString(R.string.btn_yes));
        dialog.setNegativeButtonText(context.getString(R.string.btn_cancel));
        dialog.setEditTextStatus(false, "");
        // Only the exit dialog calls setClose(false).
        dialog.setClose(false);
        if (listener != null) {
            //set callback listener
            dialog.setDialogPlusListener(listener);
        }
        dialog.show();
    }
}

/*
 * Wraps a two-button Dialog whose content comes from the dialog_selection_share layout and reports
 * which button was pressed to an OnDialogFinish callback. The constructor builds and configures
 * the whole window through init, so callers only call show afterwards. Each button press calls the
 * callback, then dismisses the dialog.
 */
package com.alnora.gzhgspb.ui;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.alnora.gzhgspb.R;

public class ShareSelectionDialog implements OnClickListener {
	private Dialog alertDialog;
	private Context context;
	private Button btn_positive;
	private Button btn_negative;
	private OnDialogFinish onDialogFinish;
	private View view;
	private String strTitle, strPositive, strNegative;
	private int iShareOption = 0;

	private ClipboardManager mClipboard = null;

	public ShareSelectionDialog(Context c, String title, String positive, String negative, int iShareOptionIn,
			OnDialogFinish onDialogFinishi) {
		this.onDialogFinish = null;
		view = null;
		strPositive = "";
		strNegative = "";
		strTitle = "";
		context = c;
		alertDialog = new Dialog(context);
		this.iShareOption = iShareOptionIn;
		this.strPositive = positive;
		this.strNegative = negative;
		this.strTitle = title;
		this.onDialogFinish = onDialogFinishi;
		init();
	}

	/**
	 * The dialog is shown, its window taken, and the dialog dismissed before the content view,
	 * full-width/wrap-height size and gravity are set, so these settings apply when show is called
	 * later.
	 */
	private void init() {
		view = LayoutInflater.from(context).inflate(R.layout.dialog_selection_share, null);
		btn_positive = (Button) view.findViewById(R.id.btn_positive);
		btn_positive.setText(strPositive);
		btn_negative = (Button) view.findViewById(R.id.btn_negative);
		btn_negative.setText(strNegative);

		alertDialog.setTitle(strTitle);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		localWindow = alertDialog.getWindow();
		alertDialog.dismiss();
		localWindow.setContentView(view);
		localWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
		localWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// iShareOption 0 anchors the dialog to the bottom and 1 centres it; any other value,
		// negatives included, puts it at the top.
		if (iShareOption == 0) {
			localWindow.setGravity(Gravity.BOTTOM);
		} else if (iShareOption == 1) {
			localWindow.setGravity(Gravity.CENTER);
		} else {
			localWindow.setGravity(Gravity.TOP);
		}
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		btn_positive.setOnClickListener(this);
		btn_negative.setOnClickListener(this);
	}

	public void show() {
		alertDialog.show();
	}

	private Window localWindow;

	public interface OnDialogFinish {
		public void onDialogClicked(boolean isPositive);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The callback fires before dismiss, so it runs while the dialog is still showing.
		case R.id.btn_positive:
			onDialogFinish.onDialogClicked(true);
			alertDialog.dismiss();
			break;

		case R.id.btn_negative:
			Log.e("shareapp", "share app called");
			onDialogFinish.onDialogClicked(false);
			alertDialog.dismiss();
			break;
		}
	}
}

/*
 * Shows two app prompts: a no-network notice that outside touches do not close, and a purchase
 * entry that opens the Google Play payment screen on Google store builds or an enter-code dialog
 * otherwise.
 */
package com.alnora.gzhgspb.happytour.utils;

import android.content.Context;
import android.content.Intent;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.pay.PayMethodSelectGroupForGoogleActivity;
import com.alnora.gzhgspb.total.util.EnterGuiderUtil;
import com.alnora.gzhgspb.total.widget.DialogPlus;

public class CreateDialogUtil {
	private static EnterGuiderUtil enterGuiderUtil;

	// 创建没有网络的时候提示框
	public static void createNoAudioDialog(Context ctx) {
		DialogPlus dialog = new DialogPlus(ctx);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitleText(ctx.getString(R.string.txt_modify_title));
		dialog.setDesc(ctx.getString(R.string.no_network));
		dialog.setPositiveButtonText(ctx.getString(R.string.btn_return));
		dialog.setNegativeButtonText(ctx.getString(R.string.btn_cancel));
		dialog.setEditTextStatus(false, "");
		dialog.setClose(false);
		// Both buttons only dismiss, so the dialog does nothing beyond informing the user.
		dialog.setDialogPlusListener(new DialogPlus.DialogPlusListener() {

			@Override
			public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
				dialogPlus.dismiss();

			}

			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
				dialogPlus.dismiss();

			}
		});
		dialog.show();
	}
	
	public static void createSaleDialog(Context ctx) {
		if (GooglePlayUtil.isGoogleVersion(ctx)) {
			Intent intent1 = new Intent(ctx,
					PayMethodSelectGroupForGoogleActivity.class);
			// Empty phone and order extras are passed on this route.
			intent1.putExtra("phone", "");
			intent1.putExtra("strOrderString", "");
			ctx.startActivity(intent1);
		}else {
			// Each call replaces the static instance with a new one, so only the latest stays
			// referenced.
			enterGuiderUtil = new EnterGuiderUtil(ctx, -1, -1, 0);
			enterGuiderUtil.createEnterCodeDialog();
		}
	}
}

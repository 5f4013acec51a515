/*
 * Offers navigation to a target point through a confirm dialog, opened from a button, a menu item
 * or show(). initThirdpartyNavi converts the target, reads the rough current location and wires
 * whichever button or menu item has been set. A target with a 0 coordinate gets no button or menu
 * action. Confirming the dialog sends a geo: intent to an installed map app, and opens a web map
 * in the browser if no app handles it.
 */
package com.alnora.gzhgspb.happytour.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.widget.DialogPlus;

import java.net.URLEncoder;

/**
 * 
 * @ClassName: ThirdpartyNavigationUtil
 * @Description: 选择地图导航工具类
 */
public class ThirdpartyNavigationUtil {
	/**
	 * Used for resources, for dialog creation and for starting activities.
	 */
	private Activity activity;
	private View button;
	private MenuItem menuItem;
	/**
	 * Dialog shown by show(); it is null until initThirdpartyNavi runs.
	 */
	private DialogPlus alertDialog;

	public ThirdpartyNavigationUtil(Activity activity,View button) {
		this.activity = activity;
		this.button = button;
	}

	public ThirdpartyNavigationUtil(Activity activity) {
		this.activity = activity;
	}
	
	public void setButton(View button){
		this.button = button;
	}

	public void setMenuItem(MenuItem menuItem) {
		this.menuItem = menuItem;
	}

	/**
	 * The button or menu item must be set before this call to get a click action; each of them
	 * gets its own dialog.
	 */
	public void initThirdpartyNavi(double targetLat, double targetLng,
			String poiName) {
		GeoCoordinate coord = GeoCoordinate.autoConvertCoord(targetLat,
				targetLng);

		double lastLat = GlobalParam.getInstance().getLocationRough()
				.getLatitude();
		double lastLng = GlobalParam.getInstance().getLocationRough()
				.getLongitude();
		
		if (button != null) {
			checkNaviButton(lastLat, lastLng, coord.getLatitude(),
					coord.getLongitude(), poiName);
		}
		if (menuItem != null) {
			checkNaviMenuItem(lastLat, lastLng, coord.getLatitude(),
					coord.getLongitude(), poiName);
		}
		alertDialog = createEnterDialog(lastLat, lastLng, coord.getLatitude(),
				coord.getLongitude(), poiName, true);
	}
	
	/**
	 * Requires an earlier initThirdpartyNavi call, which creates alertDialog.
	 */
	public void show(){
		alertDialog.show();
	}

	private void checkNaviMenuItem(double fromLatitude, double fromLongitude,
			double targetLatitude, double targetLongitude, String title) {
		// A latitude or longitude of exactly 0 counts as no target; the menu item then keeps
		// whatever visibility it had.
		if (targetLatitude == 0 || targetLongitude == 0) {
			return;
		}

		final DialogPlus alertDialog = createEnterDialog(fromLatitude,
				fromLongitude, targetLatitude, targetLongitude, title, true);
		menuItem.setVisible(true);
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				MyApp.saveLog("被点过了", "lognavi.txt");
				alertDialog.show();
				return true;
			}
		});
	}

	private void checkNaviButton(double fromLatitude, double fromLongitude,
			double targetLatitude, double targetLongitude, String title) {
		// The button is hidden first and shown again only when both target coordinates are
		// non-zero.
		button.setVisibility(View.INVISIBLE);
		if (targetLatitude == 0 || targetLongitude == 0) {
			return;
		}

		button.setVisibility(View.VISIBLE);
		final DialogPlus alertDialog = createEnterDialog(fromLatitude,
				fromLongitude, targetLatitude, targetLongitude, title, false);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyApp.saveLog("被点过了", "lognavi.txt");
				alertDialog.show();
			}
		});
	}

	private DialogPlus createEnterDialog(final double fromLatitude,
			final double fromLongitude, final double targetLatitude,
			final double targetLongitude, final String title,boolean isMenu) {
		String strMessage = activity.getResources().getString(
				R.string.thirdparty_navi_enter_text);
		String strTitle = String.format(activity.getResources().getString(
				R.string.thirdparty_navi_title_text), title);

		final DialogPlus dialogPlus = new DialogPlus(activity);
		dialogPlus.setCanceledOnTouchOutside(false);
		dialogPlus.setTitleText(strTitle);
		dialogPlus.setDesc(strMessage);
		dialogPlus.setPositiveButtonText(activity.getResources().getString(
				R.string.btn_confirm));
		dialogPlus.setNegativeButtonText(activity.getResources().getString(
				R.string.download_delete_cancel));
		dialogPlus.setEditTextStatus(false, "");
		dialogPlus.setClose(false);
		dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {

			@Override
			public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {

				// The geo URI places a pin at the target with the title as its label, for example
				// geo:0,0?q=23.1,113.3(name).
				Uri mUri = Uri.parse("geo:0,0?q=" + targetLatitude + ","
						+ targetLongitude + "(" + title + ")");
				Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
				try {
					activity.startActivity(mIntent);
				} catch (Exception e) {
					startWebMap(targetLatitude, targetLongitude);
				}

				dialogPlus.dismiss();
			}

			@Override
			public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
				dialogPlus.dismiss();
			}
		});
		return dialogPlus;
	}

	private void startWebMap(double targetLatitude, double targetLongitude) {

		// The one-argument encode uses the platform default charset; plain decimal numbers such as
		// -23.1 come out unchanged.
		String latitudeURI = URLEncoder.encode(String.valueOf(targetLatitude));
		String longtitudeURI = URLEncoder.encode(String
				.valueOf(targetLongitude));
		// The coordinates fill both the place part and the center part, at zoom level 17.
		String url = "http://www.google.cn/maps/place/%s+%s/@%s,%s,17z?hl=zh";
		Uri uri = Uri.parse(String.format(url, latitudeURI, longtitudeURI,
				latitudeURI, longtitudeURI));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
		}
	}

}

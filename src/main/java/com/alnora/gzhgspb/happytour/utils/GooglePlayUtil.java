/*
 * Collects Google Play helpers: opening a store page or a publisher search in the Play app or a
 * browser, telling whether this build is for the Google store, checking Play services, naming the
 * subscription SKUs and turning a purchase inventory into days left. getGoogleSkuList is the
 * single source of SKU names; getSingleSku and getDaysLeft(Context, Inventory) both build on it,
 * and the latter checks each SKU with isPurchased before asking the per-SKU getDaysLeft for the
 * figure. Purchase checks and SKU lists are written to googlepayment.txt through MyApp.saveLog.
 */
package com.alnora.gzhgspb.happytour.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.yeecailib.googlepayment.util.Inventory;
import com.yeecailib.googlepayment.util.Purchase;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayUtil {
	// 打开Google Apk的页面
	public static void OpenGoogleApp(Context ctx, String strPackageName) {
		String urlString="";
		// getPackageInfo throws when the Play Store package is not installed, and the catch then
		// switches to the web URL.
		try {
			// Check if google play application exists
			ctx.getPackageManager().getPackageInfo("com.android.vending", 0);
			urlString = "market://details?id=" + strPackageName;

		} catch (Exception e) {
			// Not found; create a browser url
			urlString = "https://play.google.com/store/apps/details?id="
					+ strPackageName;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
		// NEW_TASK lets this start from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		ctx.startActivity(intent);
	}

	public static void OpenGoogleAcct(Context ctx, String strAcctName) {
		String urlString="";
		try {
			// Check if google play application exists
			ctx.getPackageManager().getPackageInfo("com.android.vending", 0);
			urlString="market://search?q=pub:"+strAcctName;

		} catch (Exception e) {
			// Not found; create a browser url
			urlString="http://play.google.com/store/search?q=pub:"+strAcctName;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		ctx.startActivity(intent);

	}
	
	public static String getGoogleAcctURL(Context ctx,String strAcctName) {
		String urlString="http://play.google.com/store/search?q=pub:"+strAcctName;
		return urlString;
	}
	
	public static String getGoogleApkURL(Context ctx,String strPackageName) {
		String urlString="https://play.google.com/store/apps/details?id="+strPackageName;
		return urlString;
	}

	public static boolean isGoogleVersion(Context ctx) {
		boolean bGoogle = false;
		String strUmengCode = ctx.getResources().getString(R.string.umengstorename);
		Log.v("mingming", " strUmengCode=/"+strUmengCode+"/");
		// Compares the store-name resource with "GOOGLE" ignoring case, so "google" or "Google"
		// also count.
		if (strUmengCode.toUpperCase().equals("GOOGLE")) {
			Log.v("mingming", " IT IS GOOGLE ");
			bGoogle = true;
		} else {
			Log.v("mingming", " IT IS NOT GOOGLE ");
			bGoogle = false;
		}

		return bGoogle;
	}
	
	public static boolean isGooglePlayServicesAvailable(Context ctx) {
		boolean bGooglePlayServicesAvailable = false;
		int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
		// Any result other than SUCCESS, including one that asks for an update, counts as
		// unavailable.
		if (isAvailable == ConnectionResult.SUCCESS) {
			Log.e("checkIsChina", " with google service and continue");
			bGooglePlayServicesAvailable = true;
		} else {
			Log.e("checkIsChina", "no google service and return in china");
			bGooglePlayServicesAvailable = false;
		}
		return bGooglePlayServicesAvailable;
	}

	public static String getSingleSku() {
		String strSingleSku = "";
		List<String> strSkuNameList = GooglePlayUtil.getGoogleSkuList(null);
		// getGoogleSkuList returns one or three names, so this yields the package-based SKU or the
		// first group SKU.
		if (strSkuNameList.size() > 0)
			strSingleSku = strSkuNameList.get(0);
		return strSingleSku;
	}
	// 有productgroup时按组生成各期限的SKU，否则以包名为SKU
	public static List<String> getGoogleSkuList(Context context) {
		// A null context falls back to the application context, which getSingleSku relies on.
		if (context == null) {
			context=MyApp.getInstance().getApplicationContext();
		}
		List<String> additionalSkuList = new ArrayList<String>();
		String strProductGroup = context.getResources().getString(R.string.productgroup);
		// With a blank group the package name is the SKU, and a fixed digit is appended for two
		// specific package names, compared in lower case. Otherwise group "G" yields G31, G183 and
		// G365 in that order.
		if (strProductGroup==null || strProductGroup.trim().equals("")) {
			String strSkuName = MyApp.getInstance().getPackageName();
			if (strSkuName.toLowerCase().equals("com.tour.gg")) {
				strSkuName=strSkuName+"2";
			} else if (strSkuName.toLowerCase().endsWith("awt.lvyou")) {
				strSkuName=strSkuName+"4";
			}
			additionalSkuList.add(strSkuName);// 以包名称为paymentid
			return additionalSkuList;
		}
		additionalSkuList.add(strProductGroup + "31");
		additionalSkuList.add(strProductGroup + "183"); 
		additionalSkuList.add(strProductGroup + "365"); 
		return additionalSkuList;
	}

	/**
	 * A non-null purchase record from the inventory counts as purchased, and the outcome is
	 * logged.
	 */
	private static boolean isPurchased(Inventory inventory, String strSKUID) {
		Purchase productPurchase = inventory.getPurchase(strSKUID);
		boolean mIsPurchased = (productPurchase != null);
		MyApp.saveLog(strSKUID+ " User is "
				+ (mIsPurchased ? "purchased" : "NOT purchased"),"googlepayment.txt");
		return mIsPurchased;
	}
	
	public static int getDaysLeft(Context ctx,Inventory inventory,String strSKUID) {
		int iDayLeft=0;
		Purchase productPurchase = inventory.getPurchase(strSKUID);
		// -99999 marks no purchase of this SKU; otherwise 99999 is returned when the group is
		// blank (package-name SKU) and 0 for group SKUs.
		if (productPurchase==null) {
			iDayLeft=-99999;
			return iDayLeft;
		}
		productPurchase.getPurchaseTime();
		String strProductGroup = ctx.getResources().getString(R.string.productgroup);
		if (strProductGroup==null || strProductGroup.trim().equals("")) {
			iDayLeft=99999;
		} else {
			iDayLeft=0;
		}
		return iDayLeft;
		
	}

	/**
	 * Gives the same figures as the Inventory overload for a purchase already in hand; a null
	 * context uses the application context.
	 */
	public static int getDaysLeft(Context ctx, Purchase purchase) {
		if (purchase==null) {
			return -99999;
		}
		int iDayLeft = 0;
		if (ctx==null) {
			ctx = MyApp.getInstance().getApplicationContext();
		}
		purchase.getPurchaseTime();
		String strProductGroup = ctx.getResources().getString(
				R.string.productgroup);
		if (strProductGroup == null || strProductGroup.trim().equals("")) {
			iDayLeft = 99999;
		} else {
			iDayLeft = 0;
		}
		return iDayLeft;
	}
	// 逻辑：如果可以找到某个包购买过，就返回天数，否则返回负值
	public static int getDaysLeft(Context context,Inventory inventory) {
		// Stays -99999 when no SKU is purchased; SKUs are tried in list order and the first
		// purchased one decides, so with group G the SKU G31 wins over G183 and G365.
		int iDayLeft = -99999;
		if (context==null) {
			context = MyApp.getInstance().getApplicationContext();
		}
		List<String> skuList = getGoogleSkuList(context);
		MyApp.saveLog("skuList.size() = "+skuList.size(),"googlepayment.txt");
		for (int i=0;i<skuList.size();i++) {
			String strSkuName = skuList.get(i);
			MyApp.saveLog("strSkuName = "+strSkuName,"googlepayment.txt");
			if (isPurchased(inventory,strSkuName)) {
				iDayLeft=getDaysLeft(context,inventory, strSkuName);
				break;
			}
		}
		return iDayLeft;
	}
	
	public static void printArrayList(ArrayList<String> arrayList,String strFrom) {
		MyApp.saveLog(strFrom+" arrayList.size() = " + arrayList.size(),"googlepayment.txt");
		for (int i = 0 ; i < arrayList.size() ; i++) {
			MyApp.saveLog(i + " "+strFrom+" "+arrayList.get(i),"googlepayment.txt");
		}
	}
	
}

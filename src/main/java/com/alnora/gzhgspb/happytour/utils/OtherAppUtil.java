/*
 * Decides whether the app runs as a full or a trial build, and limits audio playback in trial
 * builds, using state kept in the "myinfo" shared preferences. isTrialApp and getAppStatus compare
 * a saved key with one derived from the device in getVeryfyKey and getAppId, then check the expiry
 * timestamp from getExpiredDate; setExpireDateByDays writes both the key and the expiry. The audio
 * helpers share the keys "audiocount", "audiomd5s" and "usedaudiomd5s": the two set...Md5s methods
 * append comma-joined MD5s and bump the counter through addAudioCount, and isAudioPlayable and
 * isPlayTrueVoiceByMd5 compare that counter with getMaxaudioplay. Several config values are read
 * once and then cached in static fields for the life of the process. An order saved through
 * setOrderString is resent by SubMitOrderCache through an async task, and the callback's status
 * code decides whether the saved order is cleared.
 */
package com.alnora.gzhgspb.happytour.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.PreferencesUtils;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.pay.AsyncTaskGetOrderCode;
import com.alnora.gzhgspb.pay.object.Biz_content;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.NetWorkTools;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;
import com.alnora.gzhgspb.util.GuideManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherAppUtil {
	/**
	 * CHINESE and ENGLISH are the codes that getLanguageVersion returns and caches.
	 */
	public static final int CHINESE = 0;
	public static final int ENGLISH = 1;	
	public static final int MAPMODE = 0;
	public static final int IMAGEMODE = 1;
	/**
	 * Preference key under which getAutoPlayAllSpot and setAutoPlayAllSpot store the "y"/"n"
	 * auto-play flag through PreferencesUtils.
	 */
	public static final String strAllSpotKey = "truevoiceonly";

	
	/**
	 * Trial-mode codes compared with getTrialMode(). In TRUEVOICEFREEUSE mode the play-limit
	 * checks do not block playback, and setAudioUsedMd5s records nothing.
	 */
	public static int TRUEVOICEFREEUSE =2;
	public static int TTSFREEUSE =1;
	public static int NOTTSFREEUSE =0;
	
	/**
	 * Int key in "myinfo" that holds the map mode chosen by the user.
	 */
	private static String MAPMODEKEY = "mapmodekey";
	public static int iMapMode = -1;
	/**
	 * Cache for isGPSNeeded. -1 means not read yet, 0 means GPS is needed and 1 means it is not,
	 * so 0 is the "yes" value.
	 */
	private static int iGPSNeeded = -1;
	/**
	 * -1 until getLanguageVersion computes the language; after that the cached value is returned.
	 */
	private static int currentVersion = -1;
	/**
	 * Stays negative until getMaxaudioplay parses the resource. A negative parse result leaves it
	 * negative, so the resource is read again on the next call.
	 */
	private static int maxaudioplay = -1;
	/**
	 * Empty string means getMoneyUnit has not resolved the unit yet.
	 */
	private static String strMoneyUnit = "";
	
	/**
	 * google支付的key
	 */
	static String base64EncodedPublicKey = "";
	
	public static List<Biz_content> dataSourceProduct = new ArrayList<Biz_content>();

	/**
	 * 查找安装的应用是否存在
	 * 
	 * @param context
	 * @param packagename
	 * @return
	 */
	public static boolean isAppInstalled(Context context, String packagename) {
		// The result is true only if getPackageInfo returns normally. NameNotFoundException is
		// swallowed, so a missing package gives the initial false.
		boolean bInstalled = false;
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packagename,
					0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return (packageInfo!=null?true:bInstalled);
	}	
	
	/**
	 * Starts the installed app through its launch intent. If there is none, it opens a VIEW intent
	 * for an APK on the server instead: for pkgName "a.b" the URL is base URL +
	 * "Downloads/a.b.apk".
	 */
	public static void launchApp(Context context, String pkgName) {
		Intent mIntent = context.getPackageManager().getLaunchIntentForPackage(
				pkgName);
		if (mIntent != null) {
			context.startActivity(mIntent);
		} else {
			String apkUrl = NetWorkTools.getBaseUrl() + "Downloads/" + pkgName + ".apk";
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(apkUrl);
			intent.setData(content_url);
			context.startActivity(intent);
		}
	}	
	
	
	
	/**
	 * Returns false only when four conditions all hold: the app is a trial, the counter is
	 * strictly greater than the limit, the device is not a simulator, and the trial mode is not
	 * TRUEVOICEFREEUSE. Example with a limit of 5: the counter starts at -1 and reaches 0 on the
	 * first recorded audio, so the seventh distinct audio sets it to 6 and blocks playback.
	 */
	public static boolean isAudioPlayable(){
		Context context = MyApp.getInstance().getApplicationContext(); 
		boolean bPlayable = true;

		
			
			
			// Every call appends these lines to isAudioPlayable.log. Each getAudioCount call reads
			// the preferences again.
			MyApp.saveLog("isAudioPlayable called", "isAudioPlayable.log");
			MyApp.saveLog("isAudioPlayable getAudioCount()="+getAudioCount(), "isAudioPlayable.log");
			MyApp.saveLog("isAudioPlayable getMaxaudioplay()="+getMaxaudioplay(), "isAudioPlayable.log");
			MyApp.saveLog("isAudioPlayable NewGuidMapActivity_SdkMapNew.isSimulator="+GuideManager.getInstance().getIsSimulator(), "isAudioPlayable.log");
			if (isTrialApp(context)
					&& getAudioCount() > getMaxaudioplay()
					&&!GuideManager.getInstance().getIsSimulator()
					&& OtherAppUtil.getTrialMode()!=TRUEVOICEFREEUSE) {
				MyApp.saveLog("isAudioPlayable called false", "isAudioPlayable.log");
			bPlayable = false;
			}else
				MyApp.saveLog("isAudioPlayable called true", "isAudioPlayable.log");
		return bPlayable;
	}
	
	
	/**
	 * Not cached: on each call the trialmode string resource is read and turned into an int with
	 * DataLoad.getIntVal.
	 */
	public static int getTrialMode(){
		Context context = MyApp.getInstance().getApplicationContext(); 
		String strMode = context.getResources().getString(R.string.trialmode);
		Log.e("getTrialMode", "strMode="+strMode);
		return DataLoad.getIntVal(strMode);
	}
	
	
	public static boolean isPlayTrueVoice(String audioPath){
		
		// getAudioMd5 maps a "/s2_" path and its "/s_" form to the same hash, so both variants
		// count as one audio.
		String MD5 = getAudioMd5(audioPath);
		return isPlayTrueVoiceByMd5(MD5); 
	}
	
	
	/**
	 * True means the trial limit is reached for an audio not heard before. That requires a trial
	 * app, a counter at or above the limit, an MD5 absent from the used list, and a mode other
	 * than TRUEVOICEFREEUSE. The counter test here is >=, while isAudioPlayable uses >: with a
	 * limit of 5 and a counter of 5, this returns true while isAudioPlayable still returns true.
	 */
	public static boolean isPlayTrueVoiceByMd5(String MD5){
		
			boolean bPlayTrueVoice = false;
			
			
			boolean isTrialApp = isTrialApp();				
			
			
			if(isTrialApp){
				int iCounter = getAudioCount();
				Log.e("audioPassChecked","OtherAppUtil.getAudioPlayed()="+getAudioPlayed()+"  md5="+MD5);
				// contains works on the comma-joined string, so it matches on substrings rather
				// than on separate list entries.
				if(iCounter >= getMaxaudioplay() && !getAudioPlayed().contains(MD5)
						&& getTrialMode()!=TRUEVOICEFREEUSE){
					bPlayTrueVoice = true;
				}			
			}
			
		return bPlayTrueVoice;	
	}
	
	
	public static int getMapMode(){
	
		// getDefaultMapMode runs on every call, even when a stored value exists, because its
		// result is the argument passed as the default.
		return getSharedPrefInt(MAPMODEKEY,getDefaultMapMode());
	
	}
	
	/**
	 * Reads "map_mode" from the config assets. An empty value gives mode 0; otherwise the value is
	 * parsed with DataLoad.getIntVal.
	 */
	public static int getDefaultMapMode(){
		String  strValue = MyApp.getValueFromConfigAssets("map_mode");
		int iModeDefault = 0;
		if(!strValue.equals("")){
			iModeDefault = DataLoad.getIntVal(strValue);
		}
		return iModeDefault;
	}
	
	public static void setMapMode(int iMapModeIn){
		setSharedPrefInt(MAPMODEKEY,iMapModeIn);
	} 
		
	
	/**
	 * Read once per process. A "show_location" value of "Y" in any case, or an empty value, means
	 * GPS is needed; any other value means it is not.
	 */
	public static boolean isGPSNeeded(){
		boolean bNeeded = true;
		if(iGPSNeeded==-1){
			String  strValue = MyApp.getValueFromConfigAssets("show_location");
			if(strValue.toUpperCase().equals("Y")||strValue.toUpperCase().equals("")){
				iGPSNeeded = 0;
			}else
				iGPSNeeded = 1;
		}		
		if(iGPSNeeded!=0)
			bNeeded = false;
		return bNeeded;
	}	
	
	/**
	 * Returns true only in play mode when the tour item's parent type is not 2. iTourData is used
	 * only when playMode is true.
	 */
	public static boolean isDirectionNeeded(boolean playMode, ITourData iTourData){
		boolean bNeeded = false;
		
		if(playMode){
			if(iTourData.getParentType()!=2){
				bNeeded = true;
			}
		}
		
		return bNeeded;	
	}	
	/**
	 * Computed once. With no main tour data the result is CHINESE and stays cached, even if data
	 * loads later. Otherwise the result is ENGLISH unless OtherUtil.isChinese2 accepts the
	 * description.
	 */
	public static int getLanguageVersion(){
		if (currentVersion>=0)
			return currentVersion;
		
		ITourData tourData = MyApp.getInstance().getMainTourData("getVersion");
		if(tourData==null)
			currentVersion = CHINESE;
		else{
			String strDesc = tourData.getDesc();
			currentVersion = ENGLISH;
			if(OtherUtil.isChinese2(strDesc))
				currentVersion = CHINESE;
		}
		return currentVersion;
	}
		
	/**
	 * Uses the same rule as show_location, with the icon name as the config key: "Y" or empty
	 * shows the icon. Unlike isGPSNeeded, nothing is cached.
	 */
	public static boolean showIcon(String strIconName){
		boolean bShow = true;
		String  strValue = MyApp.getValueFromConfigAssets(strIconName);
		if(strValue.toUpperCase().equals("Y")||strValue.toUpperCase().equals("")){
			bShow = true;
		}else
			bShow = false;
		return bShow;
	}
	
	/**
	 * 是否是未激活版用户
	 * @return
	 */
	public static boolean  isTrialApp(){
		Context context = MyApp.getInstance().getApplicationContext(); 
		return isTrialApp(context);
	}	
	
	/**
	 * 是否是未激活版用户
	 * @return
	 */
	public static boolean  isTrialApp(Context context){
		// A build whose feifeiid resource is not "feifeiid_y" (ignoring case) is free, so the
		// result is false. Otherwise the app is a trial unless both hold: the saved key is
		// non-empty and equals the freshly computed device key, and the expiry is -1 or still in
		// the future.
		boolean bTrial = false;
		String strKey = context.getResources().getString(R.string.feifeiid);
		Loge("isTrialApp","strKey="+strKey);
		if(!strKey.toLowerCase().equals("feifeiid_y")){
			Loge("isTrialApp","无需付费");
			//当前版为免费版本
		}
		else{
			SharedPreferences srp = MyApp.getInstance().getSharedPreferences("myinfo", Activity.MODE_PRIVATE);
			String strSavedKey = srp.getString("localkey", "");
			String strVeryfyKey = getVeryfyKey(context);
			Loge("isTrialApp","strVeryfyKey="+strVeryfyKey);
			Loge("isTrialApp","strSavedKey="+strSavedKey);
			if(strSavedKey==null ||strSavedKey.equals("")||!strSavedKey.equals(strVeryfyKey)){
		
			}else{
				long lExpired = OtherAppUtil.getExpiredDate();
				long lNow = System.currentTimeMillis();
				Loge("getOrderInfo","getExpiredDate lExpired="+lExpired);
				Loge("getOrderInfo","getExpiredDate lNow="+lNow);
				// iDayLeft is only logged. The long division truncates toward zero, so 1.5 days
				// left logs 1.
				int iDayLeft = (int)((lExpired-lNow)/86400000);
				Loge("getOrderInfo","getExpiredDate iDayLeft="+iDayLeft);
				// Here an expiry of -1 with a matching key counts as full, not trial. getAppStatus
				// treats the same case as TRIAL_APP.
				if(lExpired==-1){
					return bTrial;
				}else if(lNow<lExpired){
					Loge("getOrderInfo"," 是完整版 ");
					return bTrial;					
				}
			}				
			Loge("isTrialApp","isTrialApp return true");
			bTrial = true;
			//未激活版
		}
		return bTrial;
	}	
	

	
	
	/**
	 * Returns 0 for a free build, 1 when the key matches and the current time is before the
	 * expiry, and 2 in every other case, including an expiry of -1.
	 */
	public static int getAppStatus(Context context){
		int iCurrentStatus = 0;
		int FULL_APP = 1;
		int TRIAL_APP = 2;	
		String strKey = context.getResources().getString(R.string.feifeiid);
		Loge("isTrialApp","strKey="+strKey);
		if(!strKey.toLowerCase().equals("feifeiid_y")){
			Loge("isTrialApp","无需付费");
			//当前版为免费版本
		}
		else{
			SharedPreferences srp = MyApp.getInstance().getSharedPreferences("myinfo", Activity.MODE_PRIVATE);
			String strSavedKey = srp.getString("localkey", "");
			String strVeryfyKey = getVeryfyKey(context);
			Loge("isTrialApp","strVeryfyKey="+strVeryfyKey);
			Loge("isTrialApp","strSavedKey="+strSavedKey);
			if(strSavedKey==null ||strSavedKey.equals("")||!strSavedKey.equals(strVeryfyKey)){
		
			}else{
				long lExpired = OtherAppUtil.getExpiredDate();
				long lNow = System.currentTimeMillis();
				Loge("getOrderInfo","getExpiredDate lExpired="+lExpired);
				Loge("getOrderInfo","getExpiredDate lNow="+lNow);
				int iDayLeft = (int)((lExpired-lNow)/86400000);
				Loge("getOrderInfo","getExpiredDate iDayLeft="+iDayLeft);
				if(lExpired==-1){			
					return TRIAL_APP;
				}else if(lNow<lExpired){
					Loge("getOrderInfo"," 是完整版 ");
					return FULL_APP;					
				}
			}				
			//未激活版
			return TRIAL_APP;
		}
		return iCurrentStatus;
	}	
	/**
	 * True when the expiry is more than 10000 whole days away. For example,
	 * setExpireDateByDays(20000) gives about 19999 days, so the result is true. A stored -1 gives
	 * a negative day count, so the result is false.
	 */
	public static boolean  isInfinitePeriod(){
		boolean isFULL = false;
		long lExpired = OtherAppUtil.getExpiredDate();
		long lNow = System.currentTimeMillis();
		Loge("getOrderInfo","isInfinitePeriod getExpiredDate lExpired="+lExpired);
		Loge("getOrderInfo","isInfinitePeriod getExpiredDate lNow="+lNow);
		int iDayLeft = (int)((lExpired-lNow)/86400000);
		Loge("getOrderInfo","isInfinitePeriod getExpiredDate iDayLeft="+iDayLeft);
		if(iDayLeft>10000)
			isFULL=true;
		else{
			Loge("getOrderInfo","isInfinitePeriod false");
		}
		return isFULL;
	}	

	
	
	/**
	 * Returns 1 when the umengstorename resource equals "GOOGLE" ignoring case, and 0 otherwise.
	 */
	public static int getPaymentMethod(){
		Context context = MyApp.getInstance().getApplicationContext(); 
		String strKey = context.getResources().getString(R.string.umengstorename);
		Log.e("isTrialApp","getPaymentMethod strKey="+strKey);
		int iMethod = 0;
		if(strKey.toUpperCase().equals("GOOGLE")){
			Log.e("isTrialApp","google");
			iMethod = 1;
		}
		return iMethod;
	}
		
	/**
	 * Builds a device UUID from three identifiers. Prefixing each with "" turns a null identifier
	 * into the text "null", so hashCode always has a value to work on. getDeviceId and
	 * getSimSerialNumber need the phone-state permission.
	 */
	public static String getAppId(Context context)
	{
	    String strOutput = MyApp.getInstance().getPackageName();
	    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

	    /*
	     * getDeviceId()返回智能终端设备唯一标示
	     */
	    String tmDevice = "" + tm.getDeviceId();
	    
	    // strOutput only goes to getAppId.log. "/r/n" is written as those literal characters, not
	    // as a line break.
	    strOutput += "tm.getDeviceId()=" + tm.getDeviceId()+ "/r/n";
	    
	    /*
	     * getSimSerialNumber()返回SIM卡序列号
	     */
	    String tmSerial = "" + tm.getSimSerialNumber();
	    
	    strOutput += "tmSerial=" + tmSerial+ "/r/n";
	    /*
	     * Android系统的唯一标识Settings.Secure.ANDROID_ID
	     */
	    String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
	              android.provider.Settings.Secure.ANDROID_ID);
	    
	    strOutput += "androidId=" + androidId+ "/r/n";

	    // The high 64 bits of the UUID come from the ANDROID_ID hash, and the low 64 bits from the
	    // device-id hash shifted left 32 bits OR'd with the SIM serial hash. The serial hash is an
	    // int sign-extended to long, so a negative value sets all upper 32 bits to one.
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    String uniqueId = deviceUuid.toString();
	    MyApp.saveLog("uniqueId="+uniqueId, "getAppId.log");
	    strOutput += "uniqueId=" + uniqueId+ "/r/n";
	    MyApp.saveLog("strOutput="+strOutput, "getAppId.log");
	    
	    return uniqueId;
	}	
	
	//获取验证码
	public static String getVeryfyKey(Context context) {
		// The key is package + "_" + device UUID, encrypted with XMEnDecrypt, turned back into a
		// String using the default charset, then MD5-hashed. It depends only on the device and
		// package, so a saved key matches only on the device that saved it.
		String strPackage = MyApp.getInstance().getPackageName();
		String strVerifyKey= strPackage + "_" + getAppId(context);
		MyApp.saveLog("1 getVeryfyKey strVerifyKey="+strVerifyKey, "getAppId.log");
		strVerifyKey = new String(XMEnDecrypt.XMEncryptString(strVerifyKey.getBytes()));
		MyApp.saveLog("2 getVeryfyKey strVerifyKey="+strVerifyKey, "getAppId.log");
		strVerifyKey = MD5Util.getStringMd5(strVerifyKey);
		MyApp.saveLog("3 getVeryfyKey strVerifyKey="+strVerifyKey, "getAppId.log");
		return strVerifyKey;
	}	
	
	/**
	 * Derives a password as the MD5 of the phone number concatenated with the device UUID.
	 */
	public static String getPW(Context context,String  phone){
		String pw = getAppId(context);		
		String strPW = MD5Util.getStringMd5(phone+pw);		
		return strPW;
	}
	/**
	 * Saves the current device key so that the key comparison in isTrialApp and getAppStatus
	 * succeeds.
	 */
	public static void setSavedVerifykey(){
		Context context = MyApp.getInstance().getApplicationContext(); 
		String strVerifyKey = getVeryfyKey(context);
		setSharedPref("myinfo","localkey",strVerifyKey,"setSavedVerifykey");
		Log.e("getOrderInfo","getVeryfyKey set");
	}	
	
	
	public static void removeSavedVerifykey(){
		// An empty saved key makes isTrialApp and getAppStatus report a trial whatever the expiry
		// is.
		setSharedPref("myinfo","localkey","","removeSavedVerifykey");
		Log.e("getOrderInfo","getVeryfyKey set");
	}	
	
	public static String getSavedVerifykey(){
		SharedPreferences srp = MyApp.getInstance().getSharedPreferences("myinfo", Activity.MODE_PRIVATE);
		String strSavedKey = srp.getString("localkey", "");
		return strSavedKey ;
	}	
	
	public static void setOrderString(String strOrderString){
		// The order is kept until the callback in submitOrderVerifyBG clears it by saving an empty
		// string.
		setSharedPref("myinfo","orderstring",strOrderString,"setOrderString");
		Log.e("getOrderInfo","setOrderString set");
	}	
	
	public static void setDiscountCode(String strDiscountCode){
		setSharedPref("myinfo","discountcode",strDiscountCode,"setDiscountCode");
		Log.e("getOrderInfo","setDiscountCode set");
	}	
	

	/**
	 * 根据文件名来设置SharedPref 
	 */
	public static void setSharedPref(String strPref,String strKey,String strValue,String strFrom) {
		// Writes when the stored value is empty or different, then reads it back for the log. A
		// commit is therefore still done when writing "" over "".
		SharedPreferences srp = MyApp.getInstance().getSharedPreferences(strPref, Activity.MODE_PRIVATE);
		String strValueCurrent = srp.getString(strKey, "");	
		Loge("setAudioMd5s","setSharedPref strFrom="+strFrom);
		Loge("setAudioMd5s","strKey="+strKey+" strValueCurrent="+strValueCurrent);
		Loge("setAudioMd5s","strKey="+strKey+" strValue="+strValue);	
		if (strValueCurrent.equals("")||!strValueCurrent.equals(strValue)) {					
			Editor mEditor = srp.edit();
			mEditor.putString(strKey, strValue);
			mEditor.commit();
			strValueCurrent = srp.getString(strKey, "");	
			Loge("setAudioMd5s",strKey+ " being set to "+strValueCurrent);
		}else{
			Loge("setAudioMd5s","setSharedPref 已经设置，不用了 ");
		}		
	}

	/**
	 * The read default is -1, so writing -1 to an absent key is skipped. Readers that also default
	 * to -1, such as getAudioCount, see the same value either way.
	 */
	public static void setSharedPref(String strPref,String strKey,int iValue) {
		SharedPreferences srp = MyApp.getInstance().getSharedPreferences(strPref, Activity.MODE_PRIVATE);
		int iValueCurrent = srp.getInt(strKey, -1);		
		if (iValueCurrent==iValue) {			
			Loge("getOrderInfo","setSharedPref 已经设置，不用了 ");
		}else{
			Editor mEditor = srp.edit();
			mEditor.putInt(strKey, iValue);
			mEditor.commit();
			Loge("getOrderInfo",strKey+ " being set to "+iValue);
		}		
	}	
	
	/**
	 * Same skip-if-equal rule as the int variant, with the -1 default. setExpireDate(-1) on a
	 * fresh install therefore writes nothing.
	 */
	public static void setSharedPref(String strPref,String strKey,long lValue) {
		SharedPreferences srp = MyApp.getInstance().getSharedPreferences(strPref, Activity.MODE_PRIVATE);
		long iValueCurrent= srp.getLong(strKey, -1);		
		if (iValueCurrent==lValue) {			
			Loge("getOrderInfo","setSharedPref 已经设置，不用了 ");
		}else{
			Editor mEditor = srp.edit();
			mEditor.putLong(strKey, lValue);
			mEditor.commit();	
			Loge("getOrderInfo",strKey+ " being set to "+lValue);
		}		
	}
	
	/**
	 * Unlike setSharedPref, the helpers from here on always write to "myinfo" without comparing
	 * with the current value.
	 */
	public static void setSharedPrefInt(String strKey,int iValue) {
		SharedPreferences srp = MyApp.getInstance().getSharedPreferences("myinfo", Activity.MODE_PRIVATE);
		Editor mEditor = srp.edit();
		mEditor.putInt(strKey, iValue);
		mEditor.commit();	
		Loge("setSharedPref",strKey+ " being set to "+iValue);
	}

	
	public static int getSharedPrefInt(String strKey,int iDefaultValue) {
		SharedPreferences srp = MyApp.getInstance().getSharedPreferences("myinfo", Activity.MODE_PRIVATE);
		int iValue=srp.getInt(strKey, iDefaultValue);
		return iValue;
	}
	
	public static void setSharedPrefLong(String strKey,long lValue) {
		SharedPreferences srp = MyApp.getInstance().getSharedPreferences("myinfo", Activity.MODE_PRIVATE);
		Editor mEditor = srp.edit();
		mEditor.putLong(strKey, lValue);
		mEditor.commit();	
		Loge("setSharedPref",strKey+ " being set to "+lValue);
	}

	
	public static long getSharedPrefLong(String strKey,long lDefaultValue) {
		SharedPreferences srp = MyApp.getInstance().getSharedPreferences("myinfo", Activity.MODE_PRIVATE);
		long iValue=srp.getLong(strKey, lDefaultValue);
		return iValue;
	}
	public static void setSharedPrefString(String strKey,String strValue) {
		SharedPreferences srp = MyApp.getInstance().getSharedPreferences("myinfo", Activity.MODE_PRIVATE);
		Editor mEditor = srp.edit();
		mEditor.putString(strKey, strValue);
		mEditor.commit();	
		Loge("setSharedPref",strKey+ " being set to "+strValue);
	}

	
	public static String getSharedPrefString(String strKey,String strDefaultValue) {
		SharedPreferences srp = MyApp.getInstance().getSharedPreferences("myinfo", Activity.MODE_PRIVATE);
		String strValue =srp.getString(strKey, strDefaultValue);
		return strValue;
	}
	
	/**
	 * "localphone" must be non-empty for SubMitOrderCache to resend an order.
	 */
	public static String getLocalPhone(){
		SharedPreferences srp = MyApp.getInstance().getSharedPreferences("myinfo", Activity.MODE_PRIVATE);
		return srp.getString("localphone", "");
	}
	
	public static void setLocalPhone(String strPhone){

		setSharedPref("myinfo","localphone",strPhone,"setLocalPhone");
		Loge("getOrderInfo","setLocalPhone set");
	}	
	
	public static void setActivateCode(String strCode){
		Loge("getOrderInfo","setActivateCode set strCode="+strCode);
		setSharedPref("myinfo","code",strCode,"setActivateCode");
	}
	
	public static String getActivateCode(){
		SharedPreferences srp = MyApp.getInstance().getSharedPreferences("myinfo", Activity.MODE_PRIVATE);
		// Surrounding whitespace is trimmed on read, not when the code is stored.
		return  srp.getString("code", "").trim();
	}
	
	/**
	 * A value of 0 or more saves the device key; a negative value removes it. Below -90000 the
	 * expiry is set to the -1 sentinel. Otherwise the expiry is now plus daysLeft days.
	 */
	public static void setExpireDateByDays(int daysLeft){
		if(daysLeft>=0)
			setSavedVerifykey();
		else
			removeSavedVerifykey();
		if(daysLeft<-90000)
			setExpireDate(-1);
		else{
			long lNow = System.currentTimeMillis();
			Loge("getOrderInfo","setExpireDateByDays expireddate lNow="+lNow);
			// The multiplication is done in long because ms values overflow int: 30 days is
			// 2,592,000,000 ms, which is above Integer.MAX_VALUE.
			long  lExtra = ((long)daysLeft)*((long)24)*((long)3600)*((long)1000);
			Loge("getOrderInfo","setExpireDateByDays expireddate lExtra="+lExtra);
			long lExpired = (lNow+lExtra);
			Loge("getOrderInfo","setExpireDateByDays expireddate lExpired="+lExpired);
			setExpireDate(lExpired);	
		}		
	}
	
	public static void setExpireDate(long lExpireDate){
		setSharedPref("myinfo","expireddate",lExpireDate);
		Loge("getOrderInfo","setExpireDate expireddate set lExpireDate="+lExpireDate);
	}	
	
	/**
	 * Returns -1 when no expiry was ever written.
	 */
	public static long getExpiredDate(){
		SharedPreferences srp = MyApp.getInstance().getSharedPreferences("myinfo", Activity.MODE_PRIVATE);
		long lExpDate = srp.getLong("expireddate", -1);
		Loge("getOrderInfo","getExpiredDate lExpDate="+lExpDate);
		return lExpDate;
	}
	
	
	

	/**
	 * 返回已计数的音频个数
	 */
	public static int getAudioCount(){
		SharedPreferences srp = MyApp.getInstance().getSharedPreferences("myinfo", Activity.MODE_PRIVATE);
		// -1 means no audio has been recorded yet. getAudioUsedMd5s and getAudioCachedMd5s test
		// for this value.
		int iAudioCount = srp.getInt("audiocount", -1);
		Loge("setAudioMd5s","----------------->  getAudioCount="+iAudioCount);
		return iAudioCount;
	}
	
	public static void setAudioCount(int iAudioCount){				
			// Goes through the skip-if-equal int setter, so writing the current value does not
			// commit.
			setSharedPref("myinfo","audiocount",iAudioCount);			
			Loge("getOrderInfo","setAudioCount set iAudioCount="+iAudioCount);	
			Loge("setAudioMd5s","----------------->  setAudioCount  iAudioCount="+iAudioCount);
		}
	
	/**
	 * The price and unit are stored as plain strings and read back as empty strings until set.
	 */
	public static String getProductPrice(){		
		SharedPreferences srp = MyApp.getInstance().getSharedPreferences("myinfo", Activity.MODE_PRIVATE);
		return srp.getString("price", "");
	}	
	
	public static void setProductPrice(String strPrice){				
		setSharedPref("myinfo","price",strPrice,"setProductPrice");					
		Loge("getOrderInfo","setAudioCount set strPrice="+strPrice);	
	}
	
	public static String getProductPriceUnit(){		
		SharedPreferences srp = MyApp.getInstance().getSharedPreferences("myinfo", Activity.MODE_PRIVATE);
		return srp.getString("unit", "");		
	}	
	
	public static void setProductPriceUnit(String strUnit){				
		setSharedPref("myinfo","unit",strUnit,"setProductPriceUnit");					
		Loge("getOrderInfo","setAudioCount set strUnit="+strUnit);	
	}		

	
	/**
	 * 获取已经听过的音频
	 * @return
	 */
	public static String getAudioPlayed(){
		// The comma-joined MD5 list written by setAudioUsedMd5s. The playback checks and the
		// duplicate tests in both set...Md5s methods use it.
		SharedPreferences srp = MyApp.getInstance().getSharedPreferences("myinfo", Activity.MODE_PRIVATE);
		return  srp.getString("usedaudiomd5s", "");	
	}
	
	/**
	 * The first call turns -1 into 0, not 1, so the counter equals the recorded entries minus one.
	 * After three recordings it reads 2.
	 */
	public static int addAudioCount() {
		int iCount = getAudioCount();
		
		if(iCount==-1){
			iCount=0;
		}else
			iCount++;
		setAudioCount(iCount);
		return iCount;
	}	  
	

    /**
     * 获得网络音频的 MD5码
     * @param audioUrl
     * @return
     */
    public static String getAudioMd5(String audioUrl){
    	// Every "/s2_" in the URL becomes "/s_" before hashing, so both URL forms give the same
    	// MD5.
    	String strAudioUrl = MD5Util.getStringMd5(audioUrl.replace("/s2_", "/s_"));
    	return strAudioUrl;
    }
	
	
	/**
	 * 用逗号来隔开MD5
	 * @param strAudioMd5
	 * @return 总是返回true
	 */
	public static boolean setAudioCachedMd5s(String strAudioMd5, String strFrom) {		
		Loge("setAudioMd5s","-----------------> setAudioCachedMd5s strFrom="+strFrom);
		// The duplicate check reads the used list from getAudioPlayed, while the new entry is
		// appended to the separate "audiomd5s" list.
		if (getAudioPlayed().contains(strAudioMd5)) {
			Loge("setAudioMd5s","无需设置");
		}else{			
			SharedPreferences srp = MyApp.getInstance().getSharedPreferences("myinfo", Activity.MODE_PRIVATE);
			String strAudioMd5Total = srp.getString("audiomd5s", "");	
			Loge("setAudioMd5s","1 setAudioCachedMd5s started strAudioMd5Total="+strAudioMd5Total);
			// The first entry is stored without a leading comma; later entries are joined as
			// "a,b,c".
			if (strAudioMd5Total==null ||strAudioMd5Total.equals("")) {		
				strAudioMd5Total = strAudioMd5;
			}else{
				strAudioMd5Total = strAudioMd5Total+","+strAudioMd5;
			}
			setSharedPref("myinfo","audiomd5s",strAudioMd5Total,"setAudioCachedMd5s");
			Loge("setAudioMd5s","2 setAudioCachedMd5s set strAudioMd5Total="+strAudioMd5Total);
			
			// Increments the same "audiocount" counter that setAudioUsedMd5s increments.
			int icount  = addAudioCount();
			Loge("setAudioMd5s","3 finally setAudioCachedMd5s set strAudioMd5Total="+strAudioMd5Total);
			Loge("setAudioMd5s","icount="+icount);
		}
		return true;
	}
	
	/**
	 * 用逗号来隔开MD5
	 * @param strAudioMd5
	 * @return 总是返回true
	 */
	public static boolean setAudioUsedMd5s(String strAudioMd5, String strFrom) {
		// In TRUEVOICEFREEUSE mode nothing is recorded, so neither the used list nor the counter
		// changes.
		if(OtherAppUtil.getTrialMode()!=OtherAppUtil.TRUEVOICEFREEUSE){
			Loge("setAudioMd5s","-----------------> setAudioUsedMd5s strFrom="+strFrom);
			if (getAudioPlayed().contains(strAudioMd5)) {
				Loge("setAudioMd5s","无需设置");
			}else{			
				SharedPreferences srp = MyApp.getInstance().getSharedPreferences("myinfo", Activity.MODE_PRIVATE);
				String strAudioUsedMd5Total = srp.getString("usedaudiomd5s", "");	
				Loge("setAudioMd5s","1 setAudioUsedMd5s started strAudioMd5Total="+strAudioUsedMd5Total);
				if (strAudioUsedMd5Total==null ||strAudioUsedMd5Total.equals("")) {		
					strAudioUsedMd5Total = strAudioMd5;
				}else{
					strAudioUsedMd5Total = strAudioUsedMd5Total+","+strAudioMd5;
				}
				// The strFrom argument "setAudioCachedMd5s" only affects the log text.
				setSharedPref("myinfo","usedaudiomd5s",strAudioUsedMd5Total,"setAudioCachedMd5s");

				Loge("setAudioMd5s","2 setAudioUsedMd5s set strAudioUsedMd5Total="+strAudioUsedMd5Total);
								int icount  = addAudioCount();
				Loge("setAudioMd5s","3 finally setAudioUsedMd5s set strAudioUsedMd5Total="+strAudioUsedMd5Total);
				Loge("setAudioMd5s","icount="+icount);
			}
		}
		return true;
	}	
	
	/**
	 * 获取总共的MD5码
	 * @return
	 */
	public static String getAudioUsedMd5s() {
		// Returns the marker "creation" while the counter is still -1; otherwise it returns the
		// stored used list.
		String strReturn = "";
		SharedPreferences srp = MyApp.getInstance().getSharedPreferences("myinfo", Activity.MODE_PRIVATE);	
		if (getAudioCount()==-1) {			
			strReturn = "creation"; //为刚开始监听的软件最初始字符
		}else{
			strReturn = srp.getString("usedaudiomd5s", "");		
		}
		return strReturn;
	}
	
	
	/**
	 * 获取总共的MD5码
	 * @return
	 */
	public static String getAudioCachedMd5s() {
		// Same rule as getAudioUsedMd5s, applied to the "audiomd5s" list.
		String strReturn = "";
		SharedPreferences srp = MyApp.getInstance().getSharedPreferences("myinfo", Activity.MODE_PRIVATE);	
		if (getAudioCount()==-1) {			
			strReturn = "creation"; //为刚开始监听的软件最初始字符
		}else{
			strReturn = srp.getString("audiomd5s", "");		
		}
		return strReturn;
	}
	
	/**
	 * 如果在之前有未提交的订单，则在联网时提交
	 */
	public static void SubMitOrderCache(){
		// Does nothing when offline, or when the saved order string or phone is empty. Product
		// name and discount code may be empty.
		if(MyApp.getInstance().checkNetWorkConnected()){
			SharedPreferences srp = MyApp.getInstance().getSharedPreferences("myinfo", Activity.MODE_PRIVATE);
			String strOrderString = srp.getString("orderstring", "");
			String strPhone = srp.getString("localphone", "");
			String strDiscountCode = srp.getString("discountcode", "");			
			String strProductName = srp.getString("productname", "");							
			if(strOrderString.equals("")||strPhone.equals(""))
				return;
			submitOrderVerifyBG(strOrderString, strPhone,strProductName,strDiscountCode);
		}
	}

	/**
	 * Sends the saved order to the server in the background. The result handler clears the saved
	 * order on status 200, 502, 503 or 504. On 501, on any other code, or when the response is not
	 * status 111, the order is kept for the next SubMitOrderCache call.
	 */
	private static void submitOrderVerifyBG(String strOrderString,String strPhone,String strProductName,String strDiscountCode) {
		final MyApp myapp = MyApp.getInstance();
		Context context = MyApp.getInstance().getApplicationContext(); 
		String phone = strPhone;
		String packageName = myapp.getPackageName();
		String verifykey = OtherAppUtil.getVeryfyKey(context);

		String orderString = strOrderString;
		try {
			// UTF-8 is a charset every Java platform must support, so this catch is not reached in
			// practice.
			orderString = URLEncoder.encode(orderString, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		DebugTool.setStartTime("submitOrderVerify");
		//启动订单验证异步任务
		AsyncTaskGetOrderCode getOrderCodeAsyncTask = new AsyncTaskGetOrderCode(phone,strProductName, packageName, orderString, verifykey, "no",strDiscountCode,
				new ServerConnectionReturn() {			
					@Override
					public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
								DebugTool.setStartTime("submitOrderVerify returned");
								if(ioStatusObject.getStatus() == 111){
									
									String raw = ioStatusObject.getRaw();
									Log.e("test", raw);
									
									int status = -1;
									try {
										// A response with no "status" text counts as success
										// (200). A JSON parse failure leaves -1, which falls to
										// default and keeps the order.
										if(raw.contains("status"))
											status = new JSONObject(raw).getInt("status");
										else
											status = 200;
									} catch (JSONException e) {
										e.printStackTrace();
									}
									switch (status) {
									case 200://成功返回

										Log.e("getOrderInfo","getOrderInfo raw="+raw);
										OtherAppUtil.setOrderString("");
										
										break;
									case 501:
							
										break;
									case 502:
									
										OtherAppUtil.setOrderString("");
										
										break;
									case 503:
										
										OtherAppUtil.setOrderString("");
										break;
									case 504:					
										OtherAppUtil.setOrderString("");
										break;
									default:
										
										break;
									}
								}else{
									if(myapp.checkNetWorkConnected()){
									}
								}
							}
				}
				);
				
		getOrderCodeAsyncTask.execute();	
	}	
	
	

	
	/**
	 * 获取当前的小时数
	 * @return 
	 */
	
	public static int getHoursToday() {
		Date date = new Date();
		// Date.getHours gives the hour 0–23 in the device's default time zone.
		int hours = date.getHours();
		return hours;
	}


	/**
	 * Parsed once from the maxaudioplay string resource and then cached, as long as the result is
	 * not negative.
	 */
	public static int getMaxaudioplay(){
		if(maxaudioplay<0){
		 	Context context = MyApp.getInstance().getApplicationContext(); 		
			String strMaxAutioPlay = context.getString(R.string.maxaudioplay);
			maxaudioplay = DataLoad.getIntVal(strMaxAutioPlay);
		}		
		return maxaudioplay;
	}	
	
	/**
	 * Resolved once: the USD unit resource when the store name is "google" ignoring case,
	 * otherwise the RMB unit resource.
	 */
	public static String getMoneyUnit(){
		if(strMoneyUnit.equals("")){
		 	Context context = MyApp.getInstance().getApplicationContext(); 		
			String strType = context.getString(R.string.umengstorename);
			if(strType.toLowerCase().equals("google"))
				strMoneyUnit = context.getString(R.string.txt_moneyunit_usd);
			else
				strMoneyUnit = context.getString(R.string.txt_moneyunit_rmb);
		}		
		return strMoneyUnit;
	}		
	
	/**
	 * Writes to a file named after the first argument plus ".txt" through MyApp.saveLog, not to
	 * logcat.
	 */
	private static void Loge(String strLogFile, String strContent) {
		MyApp.saveLog(strContent, strLogFile + ".txt");
	}
	
	/**
	 * 获取google支付的key base64EncodedPublicKey
	 * @return
	 */
	public static String getGooglePublicKey(){
		// Loaded from the googlekey resource on first use. Every call writes the key to
		// googlepayment.txt.
		if(base64EncodedPublicKey.equals("")){
			base64EncodedPublicKey = MyApp.getInstance().getApplicationContext().getString(R.string.googlekey);
		}
		MyApp.saveLog("getGooglePublicKey called base64EncodedPublicKey: " + base64EncodedPublicKey, "googlepayment.txt");
		return base64EncodedPublicKey;
	}
	
	
	/**
	 * Empty means not loaded from preferences yet. setAutoPlayAllSpot keeps this cache and the
	 * stored value in step.
	 */
	private static String strAutoPlayAllSpot = "";

	public static String getAutoPlayAllSpot(){	

		if(strAutoPlayAllSpot.equals("")){
			
			//如果为空，则根据语言版本和应用类型来确定默认值
			Context context = MyApp.getInstance().getApplicationContext(); 
			// The default argument null is what tells a key that was never stored apart from a
			// stored value.
			strAutoPlayAllSpot = PreferencesUtils.getString(context, OtherAppUtil.strAllSpotKey, null);

			if(strAutoPlayAllSpot ==null ){
				// The default is "y" for English. For app type 1 whose main scene type is not 1 it
				// is "n". Every other case is "y". The chosen default is saved, so this branch
				// runs only until a value is stored.
				if(OtherAppUtil.getLanguageVersion()==OtherAppUtil.ENGLISH)
					strAutoPlayAllSpot = "y";
				else if(GlobalParam.getCurrentAppType()==1 && GlobalParam.getInstance().getAppMainSceneType() != 1) 
					strAutoPlayAllSpot = "n";
				else
					strAutoPlayAllSpot = "y";
				
				PreferencesUtils.putString(context, OtherAppUtil.strAllSpotKey, strAutoPlayAllSpot);
			}
			
		}
		MyApp.saveLog("getAutoPlayAllSpot called strAutoPlayAllSpot: " + strAutoPlayAllSpot, "googlepayment.txt");
	
		return strAutoPlayAllSpot;
	}
	
	
	
	/**
	 * Writes the preference and the cache together, so later getAutoPlayAllSpot calls return the
	 * new value without reading the preferences.
	 */
	public static void setAutoPlayAllSpot(String strAutoPlayAllSpotIn){	
		MyApp.saveLog("setAutoPlayAllSpot called strAutoPlayAllSpotIn: " + strAutoPlayAllSpotIn, "LogPTPT.txt");	
		Context context = MyApp.getInstance().getApplicationContext(); 
		PreferencesUtils.putString(context, OtherAppUtil.strAllSpotKey, strAutoPlayAllSpotIn);
		strAutoPlayAllSpot = strAutoPlayAllSpotIn;
	}
	
	public static boolean getDialogCheck(String strKey){
		// Uses its own "ifremind" preferences file, not "myinfo". A key never set reads as false.
		SharedPreferences srp = MyApp.getInstance().getSharedPreferences("ifremind", Activity.MODE_PRIVATE);
		return srp.getBoolean(strKey, false);
	}	

	public static void setDialogCheck(String strKey,boolean bValue){
		SharedPreferences srp = MyApp.getInstance().getSharedPreferences("ifremind", Activity.MODE_PRIVATE);
		Editor mEditor = srp.edit();
		mEditor.putBoolean(strKey, bValue);
		mEditor.commit();
	}	
	
}

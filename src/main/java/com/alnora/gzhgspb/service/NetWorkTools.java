/*
 * Builds server URLs by joining a base address with fixed endpoint paths. Each call picks the base
 * anew: getBaseUrl fills the Chinese and English bases from string resources when either is empty,
 * then chooses one through GlobalParam's in-China check. Several constants are format templates
 * with %1$d/%2$d placeholders, so callers must pass the returned string through String.format with
 * the ids.
 */
package com.alnora.gzhgspb.service;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;

import java.util.Locale;

public class NetWorkTools {

	// 门票下载数据接口
	public final static String DOWNLOAD_SERVER = "tour/downinfonew?id=%1$d&type=%2$d";
	public final static String DOWNLOAD_SERVER_AUDIO = "tour/audiodowninfo?id=%1$d&type=%2$d";
	public final static String DOWNLOAD_SERVER_AUDIO_ALL = "tour/audiodowninfo";
	public final static String DOWNLOAD_URL = "tour/down?id=%1$d&type=%2$d&datatype=2";
	private static final String SHARE_URL = "Share/";
	private static final String dataDownBaseUrl = "tour/data?id=%d&type=%d&datatype=%d";

	// 微信摘要API
	public final static String digestBaseUrl = "digest/";

	// 行迹相关接口
	public final static String traceLineServerCheck = "tour/judge";
	public final static String traceLineServerCreate = "tour/youjiView";
	public final static String traceLineServerUpload = "tour/youjiUpload";

	/**
	 * An empty value means not yet loaded. resetBaseUrl sets both to the same address, so after it
	 * the region check picks the same base either way.
	 */
	private static String BASE_URL = "";
	private static String BASE_URL_EN = "";
	private static String strWebAppURLAHTML = "more/";

	private static final String tourUploadUrl = "tourUpload/";
	private static final String audioBaseUrl = "/tourUpload/audio?";
	private static final String imageBaseUrl = "tourUpload/image?";
	
	public static int Audio_Data_Type_Main = 0;
	public static int Audio_Data_Type_Complex = 1;
	public static int Audio_Data_Type_Scene = 9; //Type类型，这个不用管，填写为9

	public static void resetBaseUrl(String url)
	{
		BASE_URL = url;
		BASE_URL_EN = url;
	}

	public static String getBaseUrl() {
		// Reloads both when either is empty, so after resetBaseUrl("") the next call falls back to
		// the resource values.
		if (BASE_URL.equals("") || BASE_URL_EN.equals("")) {
			Context context = MyApp.getInstance().getApplicationContext();
			BASE_URL = context.getString(R.string.base_url);
			BASE_URL_EN = context.getString(R.string.base_url_en);
		}

		return GlobalParam.getInstance().checkInChinaForServer() ? BASE_URL : BASE_URL_EN;
	}

	public static String getShareUrl() {
		return getBaseUrl() + SHARE_URL;
	}

	public static String getDownloadUrl() {
		return getBaseUrl() + DOWNLOAD_URL;
	}

	public static String getDownloadServerUrl() {
		return getBaseUrl() + DOWNLOAD_SERVER;
	}

	public static String getAudioDownloadServerUrl() {
		return getBaseUrl() + DOWNLOAD_SERVER_AUDIO;
	}

	public static String getDataUrl() {
		return getBaseUrl() + dataDownBaseUrl;
	}

	/**
	 * Appends index_cn.html when the system language code ends in "zh", otherwise index_en.html;
	 * e.g. base + "more/index_cn.html".
	 */
	public static String getMoreUrl() {
		String strUrl = getBaseUrl() + strWebAppURLAHTML;
		
		if(isLanguageCn()){
			strUrl += "index_cn.html";
		} else {
			strUrl += "index_en.html";
		}
		Log.e("zzy","getMoreUrl "+strUrl);
		return strUrl;
	}

	private static boolean isLanguageCn() {
		// 获取当前系统的语言：en-英语、zh-中文/汉语等。
		Configuration cf =  MyApp.getInstance().getResources().getConfiguration(); ; //获取设置的配置信息
		Locale locale = cf.locale ;
		return locale.getLanguage().endsWith("zh");
	}

	public static String getTourUploadUrl() {
		return getBaseUrl() + tourUploadUrl;
	}

	public static String getImageUrl() {
		return getBaseUrl() + imageBaseUrl;
	}

	/**
	 * Query values are joined without URL encoding, so strMd5 must already be URL-safe. Each call
	 * also writes an empty log entry to logtts.txt.
	 */
	public static String getAudioUrl(String strMd5, int complex_id,
			int object_type_id, int data_type) {
		String strAudioUrl = getBaseUrl() + audioBaseUrl + "md5=" + strMd5 + "&id="
				+ complex_id + "&type=" + object_type_id + "&data_type=" + data_type;
		MyApp.saveLog("", "logtts.txt");
		return strAudioUrl;
	}

	public static String getDigestUrl() {
		return getBaseUrl() + digestBaseUrl;
	}
	
	public static String getTourTraceLineServerCheckUrl(){
		return getBaseUrl()+traceLineServerCheck;
	}
	
	public static String getTraceLineServerUploadUrl(){
		return getBaseUrl()+traceLineServerUpload;
	}
	public static String getTraceLineServerCreate(){
		return getBaseUrl()+traceLineServerCreate;
	}

	public static String getTraceLineUrl(String md5){
		return getBaseUrl()+"tour/tripStoryInfo?id="+md5;
	}

	public static String getTraceLineForntCoverUrl(String md5, String frontCoverName){

		return getBaseUrl()+"tour/youji/"+md5+"/"+frontCoverName;
	}
	
	public static String getTraceLineDefForntCoverUrl(){
		return getBaseUrl()+"tour/youji/tytx.jpg";
	}

	/**
	 * Coordinates use Java's default double formatting; e.g. lat 23.1 and lng 113.2 give
	 * "tour/sc?lat=23.1&lng=113.2".
	 */
	public static String getLastCityUrl(double lat, double lng) {
		return getBaseUrl()+"tour/sc?lat="+lat+"&lng="+lng;
	}

	public static String getOrderInfoUrl(String strPackage){
		String strUrl = getBaseUrl()+"tour/orderInfo?packname="+strPackage;
		return strUrl;
	}
}

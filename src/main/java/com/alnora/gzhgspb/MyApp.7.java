package com.alnora.gzhgspb;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;
import com.alnora.gzhgspb.data.CityObject;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SceneObject;
import com.alnora.gzhgspb.floatwindow.FloatWindowService;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.service.AmapWifiInfo;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.ResourceUnzipRunnable;
import com.alnora.gzhgspb.total.download.DownloadService;
import com.alnora.gzhgspb.total.imagedownloader.ImageDownloader;
import com.alnora.gzhgspb.total.imagedownloader.ImageDownloaderClass;
import com.alnora.gzhgspb.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.gzhgspb.total.model.CollectReturnObject;
import com.alnora.gzhgspb.total.model.UserObject;
import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.trace.DateUtil;
import com.alnora.gzhgspb.trace.TraceCollection;
import com.alnora.gzhgspb.util.GuideManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyApp extends MultiDexApplication {
	public static boolean bCompassSet = false;
	public static boolean bCompass = false;
	public static String MAIN = "/baiduditutest";

	/**
	 * 存放文件名就可以了
	 */
	public static void saveLog(String log, String strLogFile) {
		if (DefinitionAdv.getDebugStatus()) {
			if (!strLogFile.equalsIgnoreCase("")
					|| !strLogFile.equals("autoTourControl.log")) {
				String strLog = LogWithDate(log);

				Log.e(strLogFile, strLog);
				try {
					String fileName = DefinitionAdv.getFootfolder() + strLogFile;
					FileWriter writer = new FileWriter(fileName, true);
					writer.write(strLog + "\r\n");
					writer.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	public static void append(String log, String strLogFile) {
		try {
			FileWriter writer = new FileWriter(strLogFile, true);
			writer.write(log + "\r\n");
			writer.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 存放文件名，文件后缀用.txt
	 */
	public static void Loge(String strLogFilePath, String logContent) {
		saveLog(logContent, strLogFilePath + ".txt");
	}

	/**
	 * 存放文件名，文件后缀用.txt
	 */
	public static void Logv(String strLogFilePath, String logContent) {
		saveLog(logContent, strLogFilePath + ".txt");
	}

	/**
	 * 存放全路径
	 */
	public static void saveLogWithPath(String log, String strLogFilePath) {
		String strLog = LogWithDate(log);
		String fileName = strLogFilePath;
		try {
			FileWriter writer = new FileWriter(fileName, true);
			writer.write(strLog + "\r\n");
			writer.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public static String LogWithDate(String log) {
		return getTimeShort() + "  " + DateUtil.getMillis() + " " + log;
	}

	public static void saveLogAbsolute(String log, String strLogFile) {

		Log.v(strLogFile, log);
		try {
			String fileName = DefinitionAdv.getFootfolder() + strLogFile;
			FileWriter writer = new FileWriter(fileName, true);

			writer.write(LogWithDate(log) + "\r\n");
			writer.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public static void testSaveLog(String log, String strLogFile) {

		Log.v("test", log);
		try {
			String fileName = DefinitionAdv.getFootfolder() + strLogFile;
			FileWriter writer = new FileWriter(fileName, true);
			writer.write(log + "\r\n");
			writer.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 存放log文件夹
	 * 
	 * @return
	 */
	public static String GetMainPath() {
		String bookFolderTMP = "/sdcard" + MAIN + "/";
		if (!Environment.getExternalStorageState().equalsIgnoreCase("mounted"))// 手机没有SD卡，设置在手机上
			bookFolderTMP = "/data" + MAIN + "/";
		return bookFolderTMP;
	}

	public static void SaveGuestInfo(String[] strInfo) {
		String strPath = DefinitionAdv.getUserInfoPath();
		String strTmp = "";
		if (strInfo != null)
			for (int i = 0; i < strInfo.length; i++) {
				if (i > 0)
					strTmp += "|||";
				strTmp += strInfo[i];
			}
		FileUtil.delFile(strPath);
		try {
			FileUtil.createFile(strPath, strTmp, "utf8");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当用户类型不一样的时候，也会读取不同的信息
	 * 
	 * @return
	 */
	public static String[] ReadGuestInfo() {
		String[] guestInfo = new String[2];
		guestInfo[0] = "";
		guestInfo[1] = "";
		if (GlobalParam.getCurrentAppType() == 2) {
			if (getInstance().isLogin()) {// 已经登录,有用户信息值
				UserObject UO = getInstance().getUserObject();
				guestInfo[0] = UO.getUser_name();
				String strPhone = UO.getUser_phone();
				String strEmail = UO.getUser_email();
				guestInfo[1] = strPhone;
				if (strPhone.equals(""))
					guestInfo[1] = strEmail;
			} else {// 还没有登录
				String strPath = DefinitionAdv.getUserInfoPath();
				String strContent = "";
				try {
					strContent = FileUtil.readTxt(strPath, "utf8", 1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				String[] guestInfoTmp = strContent.split("\\|\\|\\|");
				if (guestInfoTmp.length >= 2) {
					guestInfo[0] = guestInfoTmp[0];// 用户名
					guestInfo[1] = guestInfoTmp[1];// 邮箱或者电话号码
				}
			}
		} else {
			String strPath = DefinitionAdv.getUserInfoPath();
			String strContent = "";
			try {
				strContent = FileUtil.readTxt(strPath, "utf8", 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
			String[] guestInfoTmp = strContent.split("\\|\\|\\|");
			if (guestInfoTmp.length >= 2) {
				guestInfo[0] = guestInfoTmp[0];// 用户名
				guestInfo[1] = guestInfoTmp[1];// 邮箱或者电话号码
			}
		}
		return guestInfo;
	}

	public boolean withCompass() {

		if (!bCompassSet) {
			List<Sensor> lSensorManager = ((SensorManager) getSystemService(SENSOR_SERVICE)).getSensorList(Sensor.TYPE_ORIENTATION);
			if (lSensorManager != null && lSensorManager.size() > 0)
				bCompass = true;
			else
				bCompass = false;
			bCompassSet = true;
		}

		return bCompass;
	}

	public static boolean isBackground(Context context) {

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * 定位到当前的位置,只是读取位置信息，并不会导航到位置
	 */
	public void shiftToMyLocation(Context context) {

		if (GlobalParam.getInstance().locationReady_rough()) {
			// 模拟定位，应该定位到多边形的中央，就应该在这里
			ITourData td = getInstance().getMainTourData("isTrueAudio");
			if (td != null) {
				double lat = 0;
				double lng = 0;
				if (objectCompare(td, 0)) {

					CityObject obj = (CityObject) td;
					lat = (obj.getMinLat() + obj.getMaxLat()) / 2;
					lng = (obj.getMinLng() + obj.getMaxLng()) / 2;
				} else if (objectCompare(td, 2)) {
					SceneObject obj = (SceneObject) td;
					lat = (obj.getMinLat() + obj.getMaxLat()) / 2;
					lng = (obj.getMinLng() + obj.getMaxLng()) / 2;
				}
				DefinitionAdv.setlocationOriginal(lat, lng);


			}
			Toast.makeText(context, getResources().getString(R.string.txt_practice_success), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, getResources().getString(R.string.txt_practice_not_success), Toast.LENGTH_LONG).show();
		}

	}

	public void getDownloadScene() {
	}
	/**
	 * 获取banner标识

	 * @return
	 */
	public boolean isMainActivityBannerShow() {

		SharedPreferences settings = getSharedPreferences("isMainActivityBannerShow", Context.MODE_PRIVATE);
		return settings.getBoolean("isMainActivityBannerShow", true);
	}

	/**
	 * 设置banner标识
	 * 
	 * @param newValue
	 */
	public void setMainActivityBannerShow(boolean newValue) {

		SharedPreferences sharedPreferences = getSharedPreferences("isMainActivityBannerShow", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("isMainActivityBannerShow", newValue);
		editor.apply();
	}

	public boolean isTrueAudio() {

		if (GlobalParam.getCurrentAppType() == 1)
		{
			if (GlobalParam.getInstance().getAppMainSceneType() == 2)
				return false;
			else {
				ITourData td = getInstance().getMainTourData("isTrueAudio");
				if (td != null) {
					if (!td.isAudioZipNeedDownload()) {
						return false;
					}
				}
				return true;
			}
		} else
			return true;
	}

	public boolean isTrueAudio(int id, int object_type_id) {

		ITourData td = getTourData(object_type_id, id);
		return td.isAudioZipNeedDownload();
	}

	public String getResourceString(int id) {

		return getString(id);
	}

	public String getCachePath() {

		String path = getCacheDir().toString();
		if (path == null)
			path = "";
		return path;
	}

	public boolean isNetworkConnected() {

		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * 图片分两级，一级是大图，二级是中图
	 * 
	 * @param md5
	 * @param imageView
	 * @param onImageDownloadedReturn
	 */
	public void loadBigImage(String md5, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn) {

		ImageDownloader.getInstance().download(md5, imageView, ImageDownloaderClass.big, onImageDownloadedReturn);
	}

	public void loadMidImage(String md5, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn) {

		ImageDownloader.getInstance().download(md5, imageView, ImageDownloaderClass.mid, onImageDownloadedReturn);
	}

	/**
	 * 中图无限制版本，含有缓存可以读取标志
	 * 
	 * @param any
	 * @param imageView
	 * @param onImageDownloadedReturn
	 */
	public void loadMidImageUnlimted(String any, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn, boolean isUseCache) {

		loadMidImageUnlimted(any, imageView, onImageDownloadedReturn, isUseCache, false);
	}

	/**
	 * 中图无限制版本，含有缓存可以读取标志；any 可以是带md5参数的网址、普通网址或32位md5
	 * 
	 * @param any
	 * @param imageView
	 * @param onImageDownloadedReturn
	 * @param onlyReadLocalCache
	 */
	public void loadMidImageUnlimted(String any, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn, boolean isUseCache, boolean onlyReadLocalCache) {

		if (any.startsWith("http://")) {

			int indexOf = any.indexOf("md5=");
			if (indexOf != -1) {
				String md5 = null;
				int i = indexOf + "md5=".length();
				int i1 = indexOf + "md5=".length() + 32;
				try {
					md5 = any.substring(i, i1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				ImageDownloader.getInstance().download(md5, imageView, ImageDownloaderClass.mid, onImageDownloadedReturn, isUseCache, onlyReadLocalCache);
			} else {
				ImageDownloader.getInstance().downloadUseUrl(any, imageView, ImageDownloaderClass.mid, onImageDownloadedReturn, isUseCache, onlyReadLocalCache);
			}
		} else if (any.length() == 32) {
			ImageDownloader.getInstance().download(any, imageView, ImageDownloaderClass.mid, onImageDownloadedReturn, isUseCache, onlyReadLocalCache);
		}

	}

	/**
	 * 无限制中图
	 * 
	 * @param any
	 * @param imageView
	 * @param onImageDownloadedReturn
	 */
	public void loadMidImageUnlimted(String any, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn) {

		loadMidImageUnlimted(any, imageView, onImageDownloadedReturn, true, false);
	}

	public void loadMidImageUnlimted(String any, ImageView imageView, boolean onlyReadLocalCache, OnImageDownloadedReturn onImageDownloadedReturn) {

		loadMidImageUnlimted(any, imageView, onImageDownloadedReturn, true, onlyReadLocalCache);
	}

	public void saveUserObject(UserObject userObject) {

		if (userObject != null) {
			saveObject(getCacheDir().toString(), "u", userObject);
			TraceCollection.getInstance().userLoginEvent();
		}
	}

	public UserObject getUserObject() {

		UserObject userObject = (UserObject) readObject(getCacheDir().toString(), "u");
		return userObject;
	}

	public boolean isLogin() {

		if (getUserObject() != null) {
			return true;
		}
		return false;
	}

	public boolean checkNetWorkConnected() {

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	/** 本地删除数据 **/
	public void deleteUserData() {

		String filePath = getCacheDir().toString();
		deleteFile(filePath, "u");
		deleteFile(filePath, "collectList.o");
	}

	public Drawable getRoundedDrawable(Bitmap bitmap) {

		RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
		bitmapDrawable.setCornerRadius(bitmapDrawable.getIntrinsicHeight() / 2);
		bitmapDrawable.setAntiAlias(true);
		return bitmapDrawable;
	}

	/**
	 * 从服务器上下载用户头像
	 * 
	 * @param user_id
	 * @param imageView
	 * @param onImageDownloadedReturn
	 */
	public void downloadHeadImage(int user_id, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn) {

		String url = ConnectServerObject.BASE_URL + "tour/user/%d/head.jpg";
		url = String.format(url, user_id);
		loadMidImageUnlimted(url, imageView, onImageDownloadedReturn, false);
	}
	/**
	 * 本地缓存处理，存储
	 * 
	 * @param filePath
	 * @param fileName
	 * @param o
	 */
	public void saveObject(String filePath, String fileName, Object o) {

		if (filePath != null && fileName != null && o != null) {
			File file = getFile(filePath, fileName);
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
				objectOutputStream.writeObject(o);
				objectOutputStream.flush();
				objectOutputStream.close();
				fileOutputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 本地缓存处理，读取
	 * 
	 * @param filePath
	 * @param fileName
	 * @return
	 */
	public Object readObject(String filePath, String fileName) {

		Object object = null;
		File file = getFile(filePath, fileName);
		try {
			FileInputStream fileInputStream = new FileInputStream(file);
			ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
			object = objectInputStream.readObject();
			objectInputStream.close();
		} catch (FileNotFoundException e) {
			Log.e("readObject", "FileNotFoundException " + filePath + "  " + fileName);
		} catch (StreamCorruptedException e) {
			Log.e("readObject", "StreamCorruptedException");
		} catch (IOException e) {
			Log.e("readObject", "IOException");
		} catch (ClassNotFoundException e) {
			Log.e("readObject", "ClassNotFoundException");
		}
		return object;
	}

	private File getFile(String filePath, String fileName) {

		File path = new File(filePath);
		if (!path.exists()) {
			path.mkdir();
		}
		File file = new File(path.toString() + "/" + fileName);
		return file;
	}

	private void deleteFile(String filePath, String fileName) {

		File file = new File(filePath + "/" + fileName);
		if (file.exists() && file.isFile()) {
			file.delete();
		}
	}

	// 以下是收藏
	/** 覆盖保存 **/
	public void saveCollectList(Map<String, CollectReturnObject> collectList) {

		if (collectList != null) {
			saveObject(getCacheDir().toString(), "collectList.o", collectList);
		}
	}

	public Map<String, CollectReturnObject> getCollectList() {

		HashMap<String, CollectReturnObject> objectSparseArray = (HashMap<String, CollectReturnObject>) readObject(getCacheDir().toString(), "collectList.o");
		return objectSparseArray;
	}

	public void addCollectToCollectList(CollectReturnObject collectReturnObject) {

		Map<String, CollectReturnObject> collectList = getCollectList();
		if (collectList == null) {
			collectList = new HashMap();
		}
		collectList.put(collectReturnObject.getObject_type_id()+","+collectReturnObject.getComplex_id(), collectReturnObject);
		saveCollectList(collectList);
	}

	public void removeCollectFromCollectList(int object_type_id,int complex_id) {

		Map<String, CollectReturnObject> collectList = getCollectList();
		if (collectList != null) {
			collectList.remove(object_type_id+","+complex_id);
			saveCollectList(collectList);
		}
	}

	/**
	 * 获取存储中用户导览路径文件夹，没有建立进入文件夹
	 * 
	 * @return
	 */
	public String getStorageAudioTourPathString() {

		return Environment.getExternalStorageDirectory().toString() + "/AudioTour";
	}

	/**
	 * 判断是否是移动网络
	 * 
	 * @return
	 */
	public boolean isMobileNetwork() {

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				int type = networkInfo.getType();
				if (type == ConnectivityManager.TYPE_MOBILE) {
					return true;
				}
			}
		}
		return false;
	}
	// 记录去过的对象，每项为 "类型_id"
	private static String woquguo_file = "woquguo.cfg";
	private List<String> getWOQUGUOList() {

		List<String> list = new ArrayList<String>();
		List<String> old = (List<String>) readObject(getCachePath(), woquguo_file);
		if (old != null && old.size() > 0) {
			list.clear();
			list.addAll(old);
		}
		return list;
	}

	public void addWOQUGUO(int type, int id) {

		String string = String.format("%d_%d", type, id);
		List<String> list = getWOQUGUOList();
		list.add(string);
		saveObject(getCachePath(), woquguo_file, list);
	}

	public boolean checkIsWOQUGUO(int type, int id) {

		boolean isExist = false;
		String string = String.format("%d_%d", type, id);
		List<String> list = getWOQUGUOList();
		for (int i = 0; list != null && list.size() > 0 && i < list.size() && !isExist; i++) {
			String existString = (String) list.get(i);
			if (existString.equals(string)) {
				isExist = true;
			}

		}
		return isExist;
	}

	public int getMonth() {

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M", Locale.getDefault());
		Date d = new Date(System.currentTimeMillis());
		int nowMonth = 0;
		try {
			nowMonth = DataLoad.getIntVal(simpleDateFormat.format(d));
		} catch (Exception e) {
		}
		return nowMonth;
	}

	/**
	 * 读取最近一次的状态
	 * 
	 * @return -1未初始化
	 */
	public int getLastKnownLocationCityStatus() {

		SharedPreferences settings = getInstance().getSharedPreferences("last_location_status", Context.MODE_PRIVATE);
		int id = settings.getInt("last_location_status", -1);
		Log.e("checkIsChina", "getLastKnownLocationCityStatus   " + id);

		return id;
	}

	/**
	 * 保存最近一次的状态
	 * 
	 * @param status
	 */
	public void saveLastKnownLocationCityStatus(int status) {

		SharedPreferences sharedPreferences = getInstance().getSharedPreferences("last_location_status", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("last_location_status", status);
		editor.apply();
	}

	public void initSystemParam() {
		GuideManager.getInstance().setIsEnterGuideUI(false);
		/** 设置定位测试地址 **/
		DefinitionAdv.initTestParameter();
		DownloadService.initDataBase();// 必须要初始化数据库
		GlobalParam.getInstance().readMzcFile();
		getCachedThreadPool().execute(new ResourceUnzipRunnable());

		FloatWindowService.setSpeakStatus(false, 0, "总版和单行本，初始化设置的参数  initSystemParam()");

		new InitTask().execute(null, null, null);

		/** 定位信息的初始化 **/
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		mGlobalParam.setLastLat(0);
		mGlobalParam.setLastLng(0);
		mGlobalParam.setLastAccuracy(-1);
		mGlobalParam.setLastTimer(0);
		AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo(("initSystemParam"));
		mAmapWifiInfo.setLastTimer(0);
		mAmapWifiInfo.setLat(0);
		mAmapWifiInfo.setLng(0);
		mAmapWifiInfo.setAccuracy(-1);
		GlobalParam.getInstance().getAppMainSceneType();
		getInstance().getTtsService().appRestartConfig();
		getInstance().getTtsService().changePlayMode();
	}

}

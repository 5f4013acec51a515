/*
 * Keeps one trace line: the location points recorded for a walk in time order, the photo and audio
 * actions attached to them, and summary values such as total time, distance, cover and icon. Each
 * line lives in its own folder named by its MD5 id. The folder holds index.txt with one field per
 * line, plus point.txt and action.txt with one comma-separated record per line. Single records are
 * appended as they arrive, and whole lists are rewritten after deletions or repairs.
 * readConfigData rebuilds a line by reading points first, then actions, which are attached to
 * points by timestamp and placed by interpolation, then the config fields. Several getters
 * recompute totals and rewrite index.txt as a side effect.
 */
package com.alnora.gzhgspb.trace;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.GenUtil;
import com.alnora.gzhgspb.happytour.utils.ImageUtil;
import com.alnora.gzhgspb.happytour.utils.MD5Util;
import com.alnora.gzhgspb.image.ImageTools;
import com.alnora.gzhgspb.image.NewImageUtil;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.LocalLocationService;
import com.alnora.gzhgspb.service.NetWorkTools;
import com.alnora.gzhgspb.total.model.UserObject;
import com.alnora.gzhgspb.total.util.ZipCompressor;
import com.alnora.gzhgspb.util.GuideManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

//每日步迹线
public class TraceLine implements Serializable {
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 3450110982863446979L;
	private static final String TAG = "TraceLine";
	
 	
	//足迹保存点数
	public ArrayList<TracePoint> pointList = new ArrayList<TracePoint>();
	/**
	 * Actions of the whole line, kept apart from the per-point action lists; total time, the
	 * distance time window and action.txt rewrites read this list, so a removal must touch both
	 * lists.
	 */
	public ArrayList<TraceAction> actionList = new ArrayList<TraceAction>();		
	/**
	 * Owning day, set through setParentObject; removeTraceLineAllData asks it to drop this line.
	 */
	private TraceDay parentObj = null;

	//标题
	private String lineTitle = "";
	final int sumPointNum = 5;  //迹线点 
	/**
	 * Guide flag, written to index.txt as 1 or 0.
	 */
	private boolean isGuide = false;
	int initCollection = 10;
	public long lastUpdateTimer = 0;			//最后更新的时间
	private long timer = 0; 	//当日第一个点生成时间
	
	private String ICON = "icon";								//头像类型
	private String COVER = "cover";
	/**
	 * Current icon and cover file names inside the line folder; empty until one is set.
	 */
	private String frontIconName = "";
	private String frontCoverName = "";				
	private String traceLineMd5 = "";				//每日步迹集合唯一ID						
	private String phoneId = "";				//手机唯一id	
	private String phoneNote = "";				//手机型号			
	private String packageName = "";				//应用包名			
	private long sumTimer = 0;				//总时长
	/**
	 * Whole units only: each += in compSumDist casts the running total back to int.
	 */
	private int sumDist = 0;			//总距离
	private int sumDistCout = 0;				//统算距离点<--轨迹点  统计数量记录  5个点一次
	//用户信息
	public int user_id = 0;
	public String userName = "";
	/**
	 * File names inside the line folder; configFileZip packs exactly these three files.
	 */
	private static final String cfgDataName = "index.txt";
	private static final String pointDataName = "point.txt";
	private static final String actionDataName = "action.txt";
	public static final int maxDist = 10;
	public static final int iD = 3;
	/**
	 * Step used by distance(): one straight leg per five points.
	 */
	public static final int iMinBuffer = 5;
	public static int MinAreas = 100;

	/**
	 * Used by readConfigData, which fills every field from disk afterwards; createNoMedia here
	 * runs with the id that is set at that moment.
	 */
	TraceLine(){
		createNoMedia();	
	}
	
	/**
	 * Day-based id: the MD5 covers device id, package name and the formatted day, so the same
	 * device and app on the same day always yield the same id and folder. initDefLine must run
	 * first because it sets packageName. isGuide ends up true, and index.txt is written at once.
	 */
	TraceLine(long timer){
		this.timer = timer;
		isGuide = false;
		phoneId = MyApp.getInstance().getDeviceId_2();
		initDefLine();
		String day = DateUtil.dateFormatter.format(new Date(this.timer));
		traceLineMd5 = MD5Util.getStringMd5(phoneId + packageName+ day);
		isGuide = true;
		saveConfigData();
		createNoMedia();
	}
	
	/**
	 * Creation-time id: the MD5 covers the raw millisecond timer, so lines created at different
	 * instants get distinct folders; the caller decides the guide flag.
	 */
	TraceLine(long timer,boolean isGuide){		
		this.timer = timer;
		phoneId = MyApp.getInstance().getDeviceId_2();
		initDefLine();
		traceLineMd5 = MD5Util.getStringMd5(phoneId + packageName+ timer);
		this.isGuide = isGuide;		
		saveConfigData();
		createNoMedia();		
	}
	
	/**
	 * Same as the two-argument form, but the given title is stored before index.txt is first
	 * written.
	 */
	TraceLine(long timer,boolean isGuide,String strTitle){
		this.timer = timer;
		phoneId = MyApp.getInstance().getDeviceId_2();
		initDefLine();
		traceLineMd5 = MD5Util.getStringMd5(phoneId + packageName+ timer);
		this.isGuide = isGuide;
		lineTitle = strTitle;
		saveConfigData();
		createNoMedia();	
	}
	
	public void setParentObject(TraceDay parentObj){
		this.parentObj = parentObj;
	}
	public String getFrontCoverName(){
		return frontCoverName;
	}
	public String getFrontIconName() {
		return frontIconName;
	}
	/**
	 * Returns the bare cover file name, not the full path, when the cover file exists in the line
	 * folder, and null otherwise; getFrontCoverPath returns the full path.
	 */
	public String getCoverPath(){
		String finalPath = DefinitionAdv.getFootfolder(getTraceLineMd5())+ frontCoverName;
		File file = new File(finalPath);
		if((!file.isFile())||(!file.exists()))
		{
			return null;
		}	
		return frontCoverName;
	}
	
	/**
	 * True as soon as any point carries at least one action; the line-level actionList is not
	 * consulted.
	 */
	public boolean isAction(){
		boolean isaction = false;
		for(int j = 0;j < pointList.size();j++){
			if(pointList.get(j).actionList.size() > 0){
				isaction = true;
				break;
			}
		}
		return isaction;
	}
	
	/**
	 * Looks for an action with the given timestamp id in the per-point lists; the flag ends both
	 * loops at the first hit.
	 */
	public boolean containsAction(long id){
		boolean isaction = false;
		int cout = pointList.size();
		for(int j = 0;j < cout;j++){
			int actionList_cout  = pointList.get(j).actionList.size();
			for(int s = 0;s < actionList_cout;s++){
				if(pointList.get(j).actionList.get(s).getTimeStamp() == id ){
					isaction = true;
					break;
				}
			}
			
			if(isaction == true ){
				break;
			}
		}
		return isaction;
	}
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	/**
	 * Not a plain getter: resetLineSumTimer recomputes the value first and may rewrite index.txt.
	 */
	public long getSumTimer() {
		resetLineSumTimer();
		return sumTimer;
	}

	public void setSumTimer(long sumTimer) {
		this.sumTimer = sumTimer;
	}

	/**
	 * Recomputes the distance from scratch through resetLineDist before returning, which can
	 * rewrite index.txt.
	 */
	public int getSumDist() {
		resetLineDist();
		return sumDist;
	}

	public void setSumDist(int sumDist) {
		this.sumDist = sumDist;
	}


	

	/**
	 * The folder comes from the current id, so this marks the right folder only after traceLineMd5
	 * is set.
	 */
	private void createNoMedia(){
		String traceLineMd5 = getTraceLineMd5();
		String pathTmp = DefinitionAdv.getFootfolder(traceLineMd5);
		DefinitionAdv.createNoMedia(pathTmp);
	}
	
	
	//创建一个默认头像
	public Bitmap createDefaultIcon(Context context){
		// Sends the bundled sample icon through setFrontIconPathWithPath, which scales it, stores
		// it under a new icon name and saves index.txt; null if the sample cannot be read.
		Bitmap bmpTmp = null;
		String strIconPath = DefinitionAdv.getFootIconSample();
		Log.e("ShowFootPrint_SdkMap", "createDefaultIcon path=" + strIconPath);
		bmpTmp = setFrontIconPathWithPath(strIconPath,context);
		return bmpTmp;
	}
	public void createDefaultCover(Context context){
		// Copies or crops the sample cover into the line folder as the new cover; the success flag
		// is dropped.
		String strCoverPath = DefinitionAdv.getFootCoverSample(context);
		setFrontCoverPathWithPath(strCoverPath);
	}
	
	private void initDefLine(){
		// Called before any id is built, since packageName is part of the MD5 input.
		phoneId = MyApp.getInstance().getDeviceId_2();
		phoneNote =  Build.MODEL + "@" + Build.VERSION.RELEASE;
		packageName = MyApp.getInstance().getPackageName();
	}

	
	
	/**计算所有点之间的直线距离 */
	public  double distance(){
		// Sums straight legs from point m to point m+5, and the final leg runs to the last point.
		// Example with 10 points: legs 0→5 and 5→9. Fewer than 5 points give 0. Filtered points
		// are counted like any other.
		double dis = 0;
		for(int m=0;m<=pointList.size()-iMinBuffer;m = m+iMinBuffer){
			int n = 0;
			if(pointList.size()-m<=iMinBuffer){
				n = pointList.size()-1;
			}else{
				n = m+iMinBuffer;
			}		
			dis += LocalLocationService.compDist(pointList.get(n).getLatitude(), pointList.get(n).getLongitude(),
						pointList.get(m).getLatitude(), pointList.get(m).getLongitude());
		}
		return dis;
	}
	
	/**最后一个带操作的轨迹点上第一个有效操作的时间戳 */
	public  long getdaytime(){
		// The inner break keeps the first nonzero action timestamp of a point, but the outer loop
		// runs on, so the value from the last point with such an action wins; 0 when no action has
		// a nonzero timestamp.
		TracePoint mTracePoint = null;
		long daytime = 0;
		for(int m=0;m<pointList.size();m++){						
			 mTracePoint = pointList.get(m);
			 if(mTracePoint.actionList.size() != 0){		
				 for(int s=0;s<mTracePoint.actionList.size();s++){
					 if(mTracePoint.actionList.get(s).getTimeStamp() != 0){
						 daytime = mTracePoint.actionList.get(s).getTimeStamp();
						 break;
					 }
				 }		 				
			 } 
		}
		 
		return daytime;
	}
	
	/**
	 * 一条线路所有时间 毫秒 
	 */
	public  long lineusetime(){
		// The forward pass leaves begintime at the first nonzero action time of the last such
		// point, and the backward pass leaves endtime at that of the first such point; abs makes
		// the difference positive. Example: 1000 ms on the earliest point and 61000 ms on the
		// latest gives 60000.
		TracePoint mTracePoint = null;
		long begintime = 0;
		long endtime = 0;
		for(int m=0;m<pointList.size();m++){						
			 mTracePoint = pointList.get(m);
			 if(mTracePoint.actionList.size() != 0){		
				 for(int s=0;s<mTracePoint.actionList.size();s++){
					 if(mTracePoint.actionList.get(s).getTimeStamp() != 0){
						 begintime = mTracePoint.actionList.get(s).getTimeStamp();
						 break;
					 }
				 }		 				
			 } 
		}		
		for(int n=pointList.size()-1;n>=0;n--){						
			 mTracePoint = pointList.get(n);
			 GenUtil.print(TAG, "mTracePoint.actionList.size():"+mTracePoint.actionList.size()+";n:"+n);
			 if(mTracePoint.actionList.size() != 0){		
				 for(int s=0;s<mTracePoint.actionList.size();s++){
					 if(mTracePoint.actionList.get(s).getTimeStamp() != 0){
						 endtime = mTracePoint.actionList.get(s).getTimeStamp();
						 break;
					 }
				 }		 				
			 } 
		}		
		GenUtil.print(TAG, "endtime:"+endtime+";begintime:"+begintime);
		long musetime = Math.abs(endtime-begintime);
		return musetime;
	}
	
	/**
	 * 
	 * @return 最后一个滤波点
	 */
	
	public TracePoint getLastPoint(){
		// Walks back to the newest point whose filter flag is off; null for an empty list or when
		// every point is filtered.
		if(pointList.size()<1){
			return null;
		}
		for(int i=pointList.size()-1;i>=0;i--){
			if(!pointList.get(i).IsFilterMode()){
				return pointList.get(i);
			}
		}
		return null;
	}
	
	
	/**
	 * 
	 * @return 最后一个滤波点 前面一个
	 */
	public TracePoint getLastPointPlusOne(){
		// Second newest unfiltered point: count reaches 1 once one unfiltered point has been
		// passed. Null with fewer than two points or fewer than two unfiltered ones.
		if(pointList.size()<2){
			return null;
		}
		int count = 0;
		for(int i=pointList.size()-1;i>=0;i--){
			if(!pointList.get(i).IsFilterMode()){
				if(count==1){
					return pointList.get(i);
				}
				count++;
			}
		}
		return null;
	}
	
	/**
	 * 
	 * @return 保存路径
	 */
	public String getSavePath(){
		// Built from the no-argument folder getter plus the id and a separator, unlike the other
		// paths, which use getFootfolder(md5).
		return DefinitionAdv.getFootfolder()+traceLineMd5 + File.separator;
	}
	
	/**
	 * 
	 * @return 最后轨迹点
	 */
	public TracePoint getLastTracePoint(){
		if(pointList.size()<1){
			return null;
		}else{
			return pointList.get(pointList.size()-1);
		}
	}
	
	/**
	 * 获取标题，未设置时按日期生成
	 */
	public String getLineTitle(){
		// With no stored title, falls back to the formatted date of timer plus the localized
		// label.
		if(lineTitle.length()>0){
			return lineTitle;
		}else{
			String footString = MyApp.getInstance().getString(R.string.foot_print_label);
			String tmpTitle = DateUtil.dateFormatter.format(new Date(timer));
			return tmpTitle + " "+ footString;
		}
	}
	public void setLineTitle(String title){
		lineTitle = title;
	}
	
	/**
	 * 是否是玩转一天引导
	 * @return
	 */
	public boolean IsGuide(){
		return isGuide;
	}
	
	/**
	 * 是否有效
	 * @return
	 */
	public  boolean isValid(){
		return true;
	}
	
	
	/**
	 * Adds distance in legs of five unfiltered points, continuing after the sumDistCout legs
	 * already counted, so repeated calls only add new legs. With at least two line-level actions,
	 * only points strictly between the first and last action times count. Otherwise the window
	 * runs from 0 to now.
	 */
	private synchronized void compSumDist(){
		long lMaxTime = new Date().getTime();
		long lMinTime = 0;
		int iActionSize = actionList.size();
		if(iActionSize >= 2){
			lMaxTime = actionList.get(iActionSize-1).getTimeStamp();
			lMinTime = actionList.get(0).getTimeStamp();
		}
		final int iSumPointNum = 5;
		//创建过滤点列表
		
		ArrayList<TracePoint> noFilterPoint = new ArrayList<TracePoint>();
		
		int cout = pointList.size();
		for(int j = 0;j < cout;j++){
			TracePoint tp = pointList.get(j);
			if((tp.IsFilterMode() == false)){
				// Strict bounds: points stamped exactly at the first or last action time are left
				// out.
				if((tp.getTimeStamp()>lMinTime)&&(tp.getTimeStamp()<lMaxTime)){
					noFilterPoint.add(pointList.get(j));
				}				
			}
		}//for		
		cout = noFilterPoint.size();
		if(cout>=2){
			// Leg count is the point count divided by five, rounded up: 12 points give 3 legs, 10
			// give 2.
			int mDistCout = cout / iSumPointNum;
			if(cout % iSumPointNum > 0){
				mDistCout = mDistCout + 1;
			}	
			if(sumDistCout<mDistCout){
				int compNum = mDistCout - sumDistCout;
				for(int i=0;i<compNum;i++){
					// Leg k runs from index 5k-1 to 5k+4. stop is computed before start is
					// clamped, so leg 0 is 0→4. With 12 points the legs are 0→4, 4→9 and 9→11 once
					// stop is clamped to the last index.
					int start = sumDistCout * iSumPointNum-1;
					int stop = start + iSumPointNum;
					
					if(start<0)start=0;
					if(stop>=cout)stop = cout-1;
				
					TracePoint startTracePoint = noFilterPoint.get(start);
					TracePoint stopTracePoint = noFilterPoint.get(stop);
					double dist = LocalLocationService.compDist(startTracePoint.getLatitude(), startTracePoint.getLongitude(),
							stopTracePoint.getLatitude(), stopTracePoint.getLongitude());				
					sumDist +=dist;
					sumDistCout = sumDistCout + 1;
				}
				// index.txt is rewritten only when new legs were added.
				saveConfigData();
			}		
		}
	}
	
	/**
	 * Zeroing both counters makes compSumDist rebuild the total over the whole current window, so
	 * the value follows deletions and window changes.
	 */
	public synchronized void resetLineDist(){
		sumDistCout = 0;
		sumDist = 0;
		compSumDist();
	}
	
	//统计了本天的时间数据统计
	public synchronized void resetLineSumTimer(){
		// With at least two line-level actions, the total is the last minus the first action
		// timestamp in list order, and nothing is saved. Otherwise it is the span of the point
		// list, or 0 with fewer than two points, and index.txt is rewritten.
		if(actionList != null && actionList.size() > 1)
		{
			Log.e("TraceLine", "actionList.size() = " + actionList.size());
			Log.e("TraceLine", "time1 = " + actionList.get(actionList.size() - 1).getTimeStamp());
			Log.e("TraceLine", "time2 = " + actionList.get(0).getTimeStamp());
			sumTimer = (actionList.get(actionList.size() - 1).getTimeStamp() -actionList.get(0).getTimeStamp());
		}
		else
		{
			for(int i=0; i<actionList.size(); i++)
			{
				if(actionList.get(i) != null)
				Log.e("TraceLine", "" + i + " actionList time= " + actionList.get(i).getTimeStamp());
			}
			for(int i=0; i<pointList.size(); i++)
			{
				Log.e("TraceLine", "" + i + " time= " + pointList.get(i).getTimeStamp());
			}
			if(pointList.size() > 1)
			{
				Log.e("TraceLine", "pointList.size() = " + pointList.size());
				Log.e("TraceLine", "time1 = " + pointList.get(pointList.size() - 1).getTimeStamp());
				Log.e("TraceLine", "time2 = " + pointList.get(0).getTimeStamp());
				sumTimer = (pointList.get(pointList.size() - 1).getTimeStamp() -pointList.get(0).getTimeStamp());
			}
			else {
				sumTimer = 0;
			}
			Log.e("TraceLine", " sumTimer= " + sumTimer);
			saveConfigData();
			
		}
		

	}
	
	
	
	
	
	/**
	 * 添加一个轨迹节点
	 * @param point 轨迹点
	 */
	public synchronized void AddTracePoint(TracePoint point){				
		// Appends without reordering, so the time lookups and bisection need points added in time
		// order. Total time becomes this point's time minus the first point's.
		if(point!=null){
			pointList.add(point);
			sumTimer = (point.getTimeStamp() -pointList.get(0).getTimeStamp());
			// Only unfiltered points change the distance and send the web refresh broadcast, which
			// carries the point's timestamp as its id; every point is appended to point.txt.
			if(point.IsFilterMode()==false){
				compSumDist();				
				//通知添加轨迹点 ，以便刷新WEB
				Intent mIntent = new Intent("WEB_INTERFACE_EVNET");   
				mIntent.putExtra("WEBINFTERFACE_TYPE", 1009);		    
				mIntent.putExtra("ADD_TRACE_POINT_ID_TAG", point.getTimeStamp());
				MyApp.getInstance().sendBroadcast(mIntent);	
			}
			savePointData(point);			
		}
	}
	
	/**
	 * 查询5分钟内且距最后定位不超过10米的上一点
	 * @return
	 */
	public synchronized TracePoint getNewLastTracePoint(long timeStamp){
		// Returns the newest point only while it is still current. It is dropped when the last GPS
		// fix is more than 300000 ms (5 minutes) old and the point is also more than 5 minutes
		// from timeStamp. It is also dropped when it lies more than 10 compDist units from the
		// last fix in GlobalParam. Example: a point 8 minutes before timeStamp, with GPS seen 1
		// minute ago, passes the time test and faces only the distance test.
		TracePoint mTracePoint = null;
		int cout = pointList.size();
		if(cout==0){
			return null;
		}else{
			mTracePoint = pointList.get(cout-1);
			long val1 = Math.abs(mTracePoint.getTimeStamp() - timeStamp);
			
			long timers = DateUtil.getMillis();
			
			if((timers - GlobalParam.getInstance().getLastGpsTimer() > 300000) && (val1 > 300000)){
				mTracePoint = null;
			}else {
				//检测	前面一个点 和最后收到点 的距离
				double dl = LocalLocationService.compDist(mTracePoint.getLatitude(), mTracePoint.getLongitude(),
						GlobalParam.getInstance().getLastLat(), GlobalParam.getInstance().getLastLng());
				if(dl > 10){
					mTracePoint = null;
				}
			}
			
			return mTracePoint;
		}
	}
	
	/**
	 * 查询符合参数的数组索引
	 * 从后向前查找
	 * @return
	 */
	public synchronized int getPointIndexForTimer(long timeStamp){
		// Index of the newest point not later than timeStamp, scanning from the end; assumes
		// ascending timestamps. Example: stamps 100, 200, 300 with query 250 give 1, and query 50
		// gives -1. A single point returns 0 whatever its time.
		int cout = pointList.size();
		if(cout==0){
			return -1;
		}
		if(cout==1){
			return 0;
		}
		for(int i = cout-1 ; i>=0;i--){
			TracePoint tTracePoint = pointList.get(i);
			long val = tTracePoint.getTimeStamp() - timeStamp;
			if(val<=0){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * 查询离当前时间最近的点
	 * @param timeStamp
	 * @return
	 */
	public synchronized TracePoint getTracePointForTimer(long timeStamp){
		// Nearest point by time. A query at or after the last point returns the last point.
		// Otherwise it walks back to the first point at or before the query, then picks whichever
		// of it and the following point is closer, with ties going to the later one. Example: 100,
		// 200, 300 with query 220 gives 200 and query 250 gives 300. A query before every point
		// ends on the first point.
		int cout = pointList.size();
		if(cout==0){
			return null;
		}
		if(cout==1){
			return pointList.get(0);
		}
		TracePoint mTracePoint = pointList.get(cout-1);
		long val1 = mTracePoint.getTimeStamp() - timeStamp;		
		if(val1>0){
			for(int i = cout-2 ; i>=0;i--){
				TracePoint tTracePoint = pointList.get(i);				
				long val2 = tTracePoint.getTimeStamp() - timeStamp;				
				if(val2<=0){
					if(val1> Math.abs(val2)){
						mTracePoint = tTracePoint;
					}
					return mTracePoint;
				}else{
					val1 = val2;
					mTracePoint = tTracePoint;
				}
			}
		}
		return mTracePoint;		
	}
	
	
	/**
	 * Positions counted only among unfiltered points, the same numbering getJsonData produces, for
	 * those that carry actions. Example: filtered, unfiltered with action, unfiltered, unfiltered
	 * with action gives [0, 2].
	 */
	public synchronized ArrayList<Integer> getLinePointIndex(){
		ArrayList<Integer> pointIndex = new ArrayList<Integer>();
		int cout = pointList.size();
		int k = 0;
		for(int i=0;i<cout;i++){
			if(pointList.get(i).IsFilterMode() == false){
				if(pointList.get(i).actionList.size()>0){
					pointIndex.add(k);
				}
				k++;
			}
		}
		return pointIndex;
	}
	
	/**
	 * Joins each unfiltered point's JSON with a leading comma, then strips that first comma; empty
	 * when no point is unfiltered.
	 */
	public synchronized String getJsonData(){
		String json = "";		
		int cout = pointList.size();
		GenUtil.print(TAG, "getJsonData cout " + cout);
		for(int i=0;i<cout;i++){
			if(pointList.get(i).IsFilterMode() == false){
				json +=  ","+pointList.get(i).getJsonData();
			}
		}
		if(json.length()>2){
			json = json.substring(1);
		}
		return json;
	}
	
	
	/**
	 * Ends with a closing brace after the array because getFootLineJson2 opens an object inside
	 * its Info array before inserting this text. The first character of the joined action text is
	 * dropped when it is longer than two characters.
	 */
	public synchronized String getFootJsonData(){
		String json = "";				
		for(int j = 0;j < pointList.size();j++){
			json +=  pointList.get(j).getActionJsons();
		}
		if(json.length() > 2){
			json = json.substring(1);
		}		
		return  "\"action\":["+json+"]}";
	}
	
	
	/**
	 * 按时间id查询操作
	 * @param timeStamp
	 * @return
	 */
	public synchronized TraceAction getTracePointForgetAction(long timeStamp){
		// First action in the per-point lists whose timestamp equals the id; null if none.
		int cout = pointList.size();
		for(int i = 0 ; i< cout;i++){
			TracePoint tTracePoint = pointList.get(i);			
			int cout2 = tTracePoint.actionList.size();
			for(int j=0;j<cout2;j++){
				if(tTracePoint.actionList.get(j).getTimeStamp() == timeStamp ){
					return tTracePoint.actionList.get(j);
				}
			}
			
		}
		return null;
	}
	
	/**
	 * Deletes the action in two places. The first matching line-level entry loses its cache, the
	 * update time is stamped, and action.txt is rewritten. Then the first matching entry in a
	 * point's list is removed, and a type 0 (the .jpg kind) action has its id queued in
	 * GlobalParam.delCameraInfo, which is saved at once.
	 */
	public synchronized void getTracePointremoveAction(long timeStamp){
		int i = 0;
		for(i = 0; i < actionList.size();i++){			
			if(actionList.get(i).getTimeStamp() == timeStamp ){
				//删除缓存
				actionList.get(i).removeCache(getTraceLineMd5());
				// The break right after remove keeps the index loop from running on over the
				// shortened list.
				actionList.remove(i);
				setLastUpdateTimer(DateUtil.getMillis());
				saveAllActionData();
				break;
			}
		}
		
		
	
		int cout = pointList.size();
		for(i = 0 ; i< cout;i++){
			TracePoint tTracePoint = pointList.get(i);
			
			int cout2 = tTracePoint.actionList.size();
			for(int j=0;j<cout2;j++){
				if(tTracePoint.actionList.get(j).getTimeStamp() == timeStamp ){
					if(tTracePoint.actionList.get(j).getType() == 0){
						GlobalParam.getInstance().delCameraInfo.add(timeStamp);
						GlobalParam.getInstance().SaveObjectData();
					}
					tTracePoint.actionList.remove(j);
					// Returning right after the removal avoids iterating with the stale cout2 on
					// the shortened list.
					return;
				}
			}
			
		}
	}
	
	

	
	/**
	 * 按时间id查询轨迹节点
	 * @param timeStamp 轨迹点id
	 */
	public synchronized TracePoint getTracePointForTimerId(long timeStamp){
		// Exact timestamp match, scanning from the oldest point.
		int cout = pointList.size();
		for(int i = 0 ; i< cout;i++){
			TracePoint tTracePoint = pointList.get(i);
			if(tTracePoint.getTimeStamp() == timeStamp ){
				return tTracePoint;
			}
		}
		return null;
	}
	
	
	/**
	 * 按index索引查询轨迹节点
	 * @param index,索引位置
	 * @return TracePoint
	 */
	public synchronized TracePoint getTracePoint(int index){
		// Out-of-range indexes give null instead of throwing.
		if(index>=0&&index<pointList.size()){
			return pointList.get(index);
		}else{
			return null;
		}		
	}
	
	
	
	
	public long getTimer() {
		return timer;
	}
	public void setTimer(long timer) {
		this.timer = timer;
	}
	public int size() {
			return pointList.size();
	}
	
	

	public long getLastUpdateTimer() {
		return lastUpdateTimer;
	}


	public void setLastUpdateTimer(long lastUpdateTimer) {
		this.lastUpdateTimer = lastUpdateTimer;
	}


	public String getTraceLineMd5() {
		return traceLineMd5;
	}


	public String getPhoneId() {
		return phoneId;
	}


	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}


	public String getPhoneNote() {
		return phoneNote;
	}


	public void setPhoneNote(String phoneNote) {
		this.phoneNote = phoneNote;
	}
	
	public synchronized void SaveObjectData(){	
	}
	
	
	/**
	 * Makes sure the line folder exists before a write; a failure to create it is ignored, and the
	 * later write prints its own IOException.
	 */
	private String getConfigDataPath(String md5){
		String footPath = DefinitionAdv.getFootfolder(md5);
		if(!(new File(footPath)).exists()){
			try{
				FileUtil.createFolders(footPath);	
			}catch(Exception e){
			}					
		}
		return footPath;
	}
	///写数据
	public static synchronized void writeContextInfo(String mDatePath,String contextInfo){
		// Appends in UTF-8 and never truncates. static synchronized locks the class, so writes
		// from all lines are serialized, separately from the instance locks. Null or empty text
		// writes nothing, and IO errors are only printed.
		if((contextInfo == null) || contextInfo.equals(""))
			return;
		
		try {
			// The true flag opens the file in append mode, which is why the rewrite methods delete
			// the file first.
			FileOutputStream fos = new FileOutputStream(mDatePath,true);
			OutputStreamWriter out  = new OutputStreamWriter(fos,"UTF-8");
			out.write(contextInfo);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Fills user id and name from the logged-in user once, when none is stored yet, and persists
	 * them.
	 */
	public void userLoginEvent(){
		if(user_id<1){
			UserObject userObj = MyApp.getInstance().getUserObject();
			if(userObj!=null){
				user_id =userObj.getUser_id();
				userName =userObj.getUser_name();
				saveConfigData();
			}			
		}
	}
	
	
	
	public synchronized void saveConfigData(){
		// Rewrites index.txt with 14 CRLF-separated fields, which readConfigData reads back by
		// line position. The order is: id, phone id, model, package, timer, title, total time,
		// distance, leg count, cover name, user id, user name, guide flag, icon name. Changing the
		// order breaks loading of stored lines.
		String mWriteStorePath = getConfigDataPath(traceLineMd5)+ File.separator + cfgDataName;
		String tmp ="\r\n";
		if(user_id<1){
			UserObject userObj = MyApp.getInstance().getUserObject();
			if(userObj!=null){
				user_id =userObj.getUser_id();
				userName =userObj.getUser_name();
			}			
		}
		String strGuide = "0";
		if(isGuide == true){
			strGuide = "1";
		}
		String contextInfo = traceLineMd5 + tmp + phoneId + tmp + phoneNote 
				+ tmp + packageName + tmp + timer 
				+ tmp + lineTitle + tmp + sumTimer 
				+ tmp + sumDist + tmp  + sumDistCout
				+ tmp + frontCoverName 
				+ tmp + user_id
				+ tmp + userName
				+ tmp + strGuide
				+ tmp + frontIconName;
		MyApp.saveLog("saveConfigData："+mWriteStorePath, "trace.txt");
		try {
			File configFile = new File(mWriteStorePath);
			// Deleted first because writeContextInfo appends.
			if(configFile.exists()){
				configFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		writeContextInfo(mWriteStorePath,contextInfo);
	}
	
	
	public synchronized void saveAllActionData(){
		// Replaces action.txt with the line-level actionList in its current order; per-point lists
		// are not written, and an empty list leaves only the deletion.
		String savePath = getConfigDataPath(traceLineMd5)+ File.separator + actionDataName;
		File saveFile = new File(savePath); 		
		if(saveFile.exists()){
			try{
				saveFile.delete();
			}catch(Exception e){				
				e.printStackTrace();
			}			
		}
		int cout = actionList.size();
		StringBuffer contextInfo = new StringBuffer();
		for(int i = 0 ;i<cout;i++){
			TraceAction action = actionList.get(i);
			contextInfo.append( action.getActionSaveString());			
		}		
		writeContextInfo(savePath,contextInfo.toString());
	}
	
	/** 保存Action数据 */
	public synchronized void saveActionData(long pointTimer,TraceAction action){
		if(action==null){
			return;
		}
		String savePath = getConfigDataPath(traceLineMd5)+ File.separator + actionDataName;
		// A type 0 action with a negative width or height is not written. Otherwise the action
		// gets the owning point's time as its parent and one record is appended. The action is not
		// added to actionList here.
		if(action.getType()== 0 && (action.getImageHeight() < 0 || action.getImageWidth() < 0 ))
		{
			Log.v("test", "足迹点未采用");
		}
		else 
		{
			action.setParentTimeStamp(pointTimer);
			String contextInfo = action.getActionSaveString();
			writeContextInfo(savePath,contextInfo);
		}
	}

	
	/** 保存步迹点数据 */
	public void savePointData(TracePoint point){
		// No points are written while the guide runs on the simulator.
		if(GuideManager.getInstance().getIsSimulator()&&GuideManager.getInstance().getIsEnterGuideUI()){
			return;
		}
		if(point==null){
			return;
		}
		String savePath = getConfigDataPath(traceLineMd5)+ File.separator + pointDataName;
		MyApp.saveLog("savePointData savePath="+savePath+" "+point.getLatitude()+" "+point.getLongitude(), "savePointData.log");
		String contextInfo = point.getPointSaveString();
		writeContextInfo(savePath,contextInfo);
	}
	
	
	public void saveAllPointData(){
		// Rewrites point.txt from pointList, filtered points included; readPointData calls this
		// after dropping records it rejected.
		String savePath = getConfigDataPath(traceLineMd5)+ File.separator + pointDataName;
		File saveFile = new File(savePath); 		
		if(saveFile.exists()){
			try{
				saveFile.delete();
			}catch(Exception e){				
				e.printStackTrace();
			}			
		}
		
		int cout = pointList.size();
		StringBuffer contextInfo = new StringBuffer();
		for(int i = 0 ;i<cout;i++){
			contextInfo.append( pointList.get(i).getPointSaveString());
		}
		writeContextInfo(savePath,contextInfo.toString());
	}
	
	/**
	 * 读取 操作数据
	 */
	public boolean readActionData(String tracePointPath){
		// Rebuilds actionList from action.txt. A line holds parent time, time, type and record
		// time. It may go on with note, width, height, spot tag, spot id, file name and spot audio
		// MD5. Lines with fewer than four fields are skipped. pointList must already be loaded,
		// because each action is attached to the point found by its parent time.
		boolean isModify = false;//是否修改过数据
		actionList.clear();
		
		Log.e("ShowFootPrint_SdkMap", "readActionData called " + tracePointPath+File.separator + actionDataName);
		MyApp.saveLog("readActionData ="+tracePointPath+File.separator + actionDataName, "TraceCollection.log");
		ArrayList<String> resourceList = new ArrayList<String>();
		File dir = new File(tracePointPath);
		File file[]=dir.listFiles();
		
		for(int i=0;i<file.length;i++)
		{
			if(file[i].isFile())
			{
				if(file[i].getName().endsWith(".jpg") || file[i].getName().endsWith(".amr"))
				{
					resourceList.add(file[i].getName());
				}
			}
			
		}
		
		ArrayList<TraceAction> list = new ArrayList<TraceAction>();
		
		File ptFile = new File(tracePointPath+File.separator + actionDataName);
		if(ptFile.exists()){
			MyApp.saveLog(" action.txt 存在。。 ", "readActionData.log");
			try {			
				// Encoding is detected per file; an empty result falls back to the platform
				// default charset.
				String encoding =FileUtil.getFileEncodeType(ptFile.toString());
				FileInputStream fs = new FileInputStream(ptFile.toString());				
				MyApp.saveLog("readActionData encoding="+encoding, "TraceCollection.log");
				InputStreamReader isr;
				if(encoding.equals("")){
					isr = new InputStreamReader(fs);
				}else{
					isr = new InputStreamReader(fs, encoding);
				}				
				BufferedReader reader = new BufferedReader(isr);
				String line = null;
				while ((line = reader.readLine()) != null) { 
					MyApp.saveLog("readActionData line="+line, "TraceCollection.log");
					String[] ptData = line.split(",");
					if(ptData.length < 4){
						continue;
					}
					TraceAction mTraceAction = new TraceAction();
					// A parse error in any record jumps to the catch outside the loop, so later
					// lines are not read but records already parsed are kept.
					mTraceAction.setParentTimeStamp(Long.parseLong(ptData[0]));
					mTraceAction.setTimeStamp(Long.parseLong(ptData[1]));
					mTraceAction.setType(DataLoad.getIntVal(ptData[2]));
					
					mTraceAction.setRecordTimeStamp(Long.parseLong(ptData[3]));
					if(ptData.length > 4){						
						Log.e("ShowFootPrint_SdkMap", "ptData[4] " + ptData[4]);						
						mTraceAction.setActionNote(ptData[4]);	
					}
					if(ptData.length > 5){					
						mTraceAction.setImageWidth(Integer.parseInt(ptData[5]));						
					}
					if(ptData.length > 6){						
						mTraceAction.setImageHeight(Integer.parseInt(ptData[6]));						
					}
					if(ptData.length > 7){						
						mTraceAction.setSpotTag(ptData[7]);						
					}
					if(ptData.length > 8){
						mTraceAction.setSpotId(DataLoad.getIntVal(ptData[8]));
					}
					// Records without a file name get one derived from the type: type 0 uses the
					// timestamp with .jpg and type 1 the record timestamp with .amr. isModify then
					// makes the file be rewritten with these names.
					if(ptData.length > 9){						
						mTraceAction.actionFileName = ptData[9];	
						
					}else{
						if(mTraceAction.getType() == 0){
							mTraceAction.actionFileName = mTraceAction.getTimeStamp() + ".jpg";
						}else if(mTraceAction.getType() == 1){
							mTraceAction.actionFileName = mTraceAction.getRecordTimeStamp()+ ".amr";
						}
						isModify = true;
					}
					if(ptData.length > 10){						
						mTraceAction.spotAudioMd5 = ptData[10];
					}
					Log.e("ShowFootPrint_SdkMap" , "read action " + mTraceAction.getSpotId()  + "  md5 " + mTraceAction.spotAudioMd5);
					MyApp.saveLog("readActionData =" +  mTraceAction.getSpotId() + "  md5 " + mTraceAction.spotAudioMd5, "TraceCollection.log");
					list.add(mTraceAction);
				}		
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
				MyApp.saveLog(" 错误  " + e.getMessage(), "TraceCollection.log");
			}
		}
		MyApp.saveLog(" readActionData list.size()=" + list.size(), "TraceCollection.log");
		for(int s = 0 ;s<list.size(); s++){
			TraceAction mTraceAction = list.get(s);
			// Actions with parent time 0 stay only in actionList and are attached to no point.
			if(mTraceAction.getParentTimeStamp()>0){
				int pointIndex = getPointIndexForTimer(mTraceAction.getParentTimeStamp());
				if(pointIndex!=-1){
					TracePoint tp = pointList.get(pointIndex);
					// Interpolates toward the next point only when that next point is not the last
					// one; with 5 points, index 3 or 4 takes the found point's own coordinates.
					if(pointIndex+1<pointList.size()-1){
						compActionLatlng(mTraceAction,tp,pointList.get(pointIndex+1));						
					}else{
						mTraceAction.setLat(tp.getLatitude());		
						mTraceAction.setLng(tp.getLongitude());
					}
					tp.AddTraceAction(mTraceAction);
				}								
			}
		}
		
		MyApp.saveLog(" readActionData 2 list.size()=" + list.size(), "TraceCollection.log");
		// actionList holds the same objects as the point lists, so later edits to an action show
		// in both.
		actionList.addAll(list);
		if(isModify == true){
			saveAllActionData();
		}
		
		return isModify;
	}

	//计算坐标
	public void recompActionCoord(TraceAction action){
		if(action!=null){
			// Bisection needs the parent time to equal a point's timestamp exactly; a miss leaves
			// the coordinates unchanged.
			int pointIndex = binarySearch(action.getParentTimeStamp());
			if(pointIndex!=-1){
				TracePoint tp = pointList.get(pointIndex);
				if(pointIndex+1<pointList.size()-1){
					compActionLatlng(action,tp,pointList.get(pointIndex+1));
				}else{
					action.setLat(tp.getLatitude());		
					action.setLng(tp.getLongitude());
				}
			}		
		}
	}
	
	//中间增加新操作 计算经纬度
	public void compActionLatlng(TraceAction mTraceAction,TracePoint tp1,TracePoint tp2){
		// Places the action by linear interpolation in time between two points. Example: tp1 at
		// 1000 ms (30.0, 120.0), tp2 at 2000 ms (30.1, 120.2) and an action at 1250 ms give ratio
		// 0.25 and (30.025, 120.05). abs gives an action 250 ms before tp1 the same ratio. A ratio
		// of 1 or more, including the Infinity or NaN from equal point times, falls back to tp1.
		if((mTraceAction==null)||(tp1==null)||(tp2==null)){
			return;
		}
		double duration = Math.abs(tp2.getTimeStamp() - tp1.getTimeStamp());
		long ellapsedTime = Math.abs(mTraceAction.getTimeStamp() - tp1.getTimeStamp());				
		double durationRatio = ellapsedTime/duration;
		if(durationRatio<1){
			double lat1 = tp1.getLatitude()+ (tp2.getLatitude() - tp1.getLatitude()) * durationRatio;
			double lng1 = tp1.getLongitude()+ (tp2.getLongitude() - tp1.getLongitude()) * durationRatio;
			mTraceAction.setLat(lat1);		
			mTraceAction.setLng(lng1);
		}else{
			mTraceAction.setLat(tp1.getLatitude());		
			mTraceAction.setLng(tp1.getLongitude());
		}		
	}
	
	//二分查找法
	public int binarySearch(long timerId){
		// Exact-match bisection over timestamps; needs pointList in ascending time order and
		// returns -1 when no point has that exact time.
		int low = 0;
		int high = pointList.size()-1;
		while (low <= high)             
		{
			int mid = (low + high) / 2; 
			if (timerId == pointList.get(mid).getTimeStamp())               
			{
				return mid;
			}             
			else if (timerId < pointList.get(mid).getTimeStamp())             
			{
				high = mid - 1;            
			}            
			else            
			{
				low = mid + 1;   
			}        
		}   
		return -1;
	}
	
	public void readPointData(String tracePointPath){
		// Loads point.txt. Each record holds time, latitude, longitude and a filter flag, where
		// "1" means filtered, then optional accuracy and speed; a missing speed gets a fixed
		// default. Points whose latitude or longitude is exactly 0 are dropped, and the file is
		// rewritten without them. A parse error stops reading at that line, keeping what was
		// already parsed.
		String mWriteReadPath = tracePointPath+ File.separator + pointDataName;
		boolean isModify = false;//是否修改过数据
		ArrayList<TracePoint> pointListTmp = new ArrayList<TracePoint>();
		File ptFile = new File(mWriteReadPath);
		if(ptFile.exists()){
			try {			
				String encoding = FileUtil.getFileEncodeType(tracePointPath);
				FileInputStream fs = new FileInputStream(ptFile.toString());
				InputStreamReader isr;
				if(encoding.equals("")){
					isr = new InputStreamReader(fs);
				}else{
					isr = new InputStreamReader(fs, encoding);
				}
				BufferedReader reader = new BufferedReader(isr);
				String line = null;
				while ((line = reader.readLine()) != null) { 
					String[] ptData = line.split(",");
					if(ptData.length < 4){
						continue;
					}
					TracePoint mTracePoint = new TracePoint();
					mTracePoint.setTimeStamp(Long.parseLong(ptData[0]));
					mTracePoint.setLatitude(Double.parseDouble(ptData[1]));
					mTracePoint.setLongitude(Double.parseDouble(ptData[2]));
					if(ptData[3].equalsIgnoreCase("1")){
						mTracePoint.setFilterMode(true);
					}else{
						mTracePoint.setFilterMode(false);
					}
					if(ptData.length >= 5){
						mTracePoint.setAccuracy(DataLoad.getIntVal(ptData[4]));
					}else{
						mTracePoint.setAccuracy(0);
					}
					if(ptData.length >= 6){
						mTracePoint.setSpeed(Double.parseDouble(ptData[5]));
					}else{
						mTracePoint.setSpeed( 0.01212);
					}
					if(mTracePoint.getLatitude() == 0 || mTracePoint.getLongitude() == 0){
						isModify = true;
						continue;
					}
					pointListTmp.add(mTracePoint);
				}		
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//排序
		Collections.sort(pointListTmp);
		// pointList is replaced only after sorting with TracePoint's own ordering; the time
		// lookups and bisection rely on it being ascending by timestamp.
		pointList.clear();
		pointList.addAll(pointListTmp);
		if(isModify == true){
			saveAllPointData();
		}
	}
	
	public TraceLine  readConfigData(String tracePointPath){
		Log.e("ShowFootPrint_SdkMap", "readConfigData called ");
		// Builds a new line from a folder rather than filling this one, and returns null when
		// index.txt is missing. Otherwise it loads points, then actions, which need the points,
		// then config fields by line number. Afterwards it fills a missing timer, distance or
		// total time from the points. For lines from this app it also completes image sizes and
		// spot tags, rewriting action.txt when something changed.
		String mWriteReadPath = tracePointPath+ File.separator + cfgDataName;
		File ptFile = new File(mWriteReadPath);
		if(!ptFile.exists()){
			return null;			
		}else{	
			TraceLine mTraceLine = new TraceLine();
			
			mTraceLine.readPointData(tracePointPath);
			mTraceLine.readActionData(tracePointPath);
			MyApp.saveLog(" TraceCollection mTraceLine.actionList.size()="+actionList.size(), "TraceCollection.log");
			//读取文件
			int cout = 0;
			File configFile = new File(mWriteReadPath);
			if(configFile.exists()){
				try {			
					String encoding = FileUtil.getFileEncodeType(tracePointPath);
					FileInputStream fs = new FileInputStream(mWriteReadPath);
					InputStreamReader isr;
					if(encoding.equals("")){
						isr = new InputStreamReader(fs);
					}else{
						isr = new InputStreamReader(fs, encoding);
					}
					BufferedReader reader = new BufferedReader(isr);
					String line = null;
					while ((line = reader.readLine()) != null) { 
						// Line position selects the field, matching the write order in
						// saveConfigData; extra lines are ignored, and missing ones leave the
						// defaults.
						switch(cout){
						case 0:
							mTraceLine.traceLineMd5= line;
							break;
						case 1:
							mTraceLine.phoneId= line;
							break;
						case 2:
							mTraceLine.phoneNote= line;
							break;
						case 3:
							mTraceLine.packageName= line;
							break;
						case 4:
							mTraceLine.timer = DataLoad.getLongVal(line);
							break;
						case 5:
							mTraceLine.lineTitle= line;
							break;
						case 6:
							mTraceLine.setSumTimer(DataLoad.getLongVal(line));
							break;
						case 7:
							mTraceLine.setSumDist(DataLoad.getIntVal(line));
							break;
						case 8:
							mTraceLine.sumDistCout= DataLoad.getIntVal(line);
							break;
						case 9:
							mTraceLine.frontCoverName= line;
							break;
						case 10:
							mTraceLine.user_id = DataLoad.getIntVal(line);
							break;
						case 11:
							mTraceLine.userName = line;
							break;
						case 12:
							MyApp.saveLog(" setting mTraceLine.isGuide  line=" + line + "|||", "TraceCollection.log");
							// Only "1", in any case, turns the guide flag on; the no-argument
							// constructor leaves it false.
							if(line.equalsIgnoreCase("1")){
								MyApp.saveLog(" mTraceLine.isGuide set to true ", "TraceCollection.log");
								mTraceLine.isGuide = true;
							}
							break;
						case 13:
							mTraceLine.frontIconName = line;
							break;
						}
						cout = cout + 1;
					}
					
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(mTraceLine.pointList.size()>0){  // 重建主文件
				mTraceLine.timer = mTraceLine.pointList.get(0).getTimeStamp();	
				mTraceLine.initDefLine();
				File lineFile = new File(tracePointPath);
				mTraceLine.traceLineMd5 = lineFile.getName();
			}
			
			if(mTraceLine.timer < 1 && mTraceLine.pointList.size()>0){
				mTraceLine.timer= mTraceLine.pointList.get(0).getTimeStamp();	
			}
			// A stored distance below 1 is recomputed, continuing from the stored leg count.
			if(mTraceLine.sumDist < 1){	
				mTraceLine.compSumDist();
			}
			if(mTraceLine.sumTimer < 1 && mTraceLine.pointList.size()>1){	
				mTraceLine.sumTimer =  (mTraceLine.pointList.get(mTraceLine.pointList.size()-1).getTimeStamp() - mTraceLine.pointList.get(0).getTimeStamp());
			}
			
			boolean isModify = false;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			
			// Repairs run only for lines whose stored package matches this app's package.
			if((mTraceLine.getPackageName()).equalsIgnoreCase(MyApp.getInstance().getPackageName())){
				for(int i = 0 ; i < mTraceLine.pointList.size();i++){
					TracePoint pt =  mTraceLine.pointList.get(i);
					for(int j = 0; j < pt.actionList.size();j++){
						TraceAction action =  pt.actionList.get(j);
						// -1 marks an unknown size; a bounds-only decode reads width and height
						// without loading pixels.
						if(action.getType() == 0 && (action.getImageWidth() == -1 || action.getImageHeight() == -1) ){
							String imgPath = action.getActionImagePath(mTraceLine.getTraceLineMd5());
							if(new File(imgPath).exists()){
								BitmapFactory.decodeFile(imgPath, options);
								action.setImageWidth(options.outWidth);
								action.setImageHeight(options.outHeight);
								isModify = true;
							}
						}
						
						// Spot ids above 200000 with the placeholder tag are looked up in the
						// cached spot list. The tag becomes the place name, or NoFindSpotTag when
						// no SpotPlace matches. Only a found name marks the file for rewrite.
						if(action.getSpotTag().equalsIgnoreCase("DefSpotTag") && action.getSpotId() > 200000){
							//查询数据
							String spotTag = "NoFindSpotTag";
							ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, action.getSpotId());
							if(td!=null){
								if(td instanceof SpotPlace){
									spotTag = ((SpotPlace)td).getTourName();
									isModify = true;
								}
							}							
							action.setSpotTag(spotTag);
						}
					}
				}
			}
			

			
			
			if(isModify == true ){
				mTraceLine.saveAllActionData();
			}
			
			return mTraceLine;
		}				

	}

	public String getFrontCoverUrl()
	{
		return NetWorkTools.getTraceLineDefForntCoverUrl();
	}
	
	public String getFrontCoverPath()
	{
		// Full cover path, or an empty string when the file is missing; updateAction relies on the
		// empty result to choose a cover.
		String strCoverPath =DefinitionAdv.getFootfolder(getTraceLineMd5())+ frontCoverName;
		Log.e("setfrontcover", "getFrontCoverPath strCoverPath="+strCoverPath);
		File file = new File(strCoverPath);
		if((!file.isFile())||(!file.exists()))
		{
			strCoverPath = "";
		}	
		return strCoverPath;
	}
	public String getFrontIconPath()
	{
		String strIconPath;
		// An empty name would otherwise yield the folder path itself, so it maps straight to an
		// empty result.
		if (frontIconName.equals(""))
		{
			strIconPath = "";
		}
		else
		{
			strIconPath =DefinitionAdv.getFootfolder(getTraceLineMd5())+ frontIconName;
			Log.e("setfrontcover", "getFrontCoverPath strIconPath="+strIconPath);
			File file = new File(strIconPath);
			if((!file.isFile())||(!file.exists()))
			{
				strIconPath = "";
			}	
		}
		return strIconPath;
	}
	
	public Bitmap getFrontIcon(Context context)
	{
			// If the icon file is missing, a default is created first, which changes
			// frontIconName, so the path is rebuilt before rounding; the result is still null if
			// no icon could be made.
			String strIconPath =DefinitionAdv.getFootfolder(getTraceLineMd5())+ frontIconName;
			Log.e("ShowFootPrint_SdkMap", "autherBmp is null strIconPath="+strIconPath);
			File f = new File(strIconPath);
			if (f.exists() && f.isFile())
			{
				Log.e("ShowFootPrint_SdkMap", "getFrontIcon strIconPath="+strIconPath);
			} else
			{
				createDefaultIcon(context);
				strIconPath =DefinitionAdv.getFootfolder(getTraceLineMd5())+ frontIconName;
			}
			return makeIconRound(strIconPath,context);
	}
	
	
	/**生成圆角 头像*/
	private Bitmap makeIconRound(String strIconPath,Context context)
	{
		// Loads the file, passes 10 to toRoundBitmap, scales to 48 dp square, and recycles both
		// intermediates. Only the scaled bitmap is returned, and it is null when the file is
		// missing.
		Log.e("ShowFootPrint_SdkMap", "makeIconRound strIconPath="+strIconPath);
		Bitmap bmpTmp = null;
		File f = new File(strIconPath);
		if (f.exists() && f.isFile()) {
			Bitmap bmpTmpTmp = ImageUtil.getBitmapFromFile(strIconPath);
			Bitmap mNewBitmap = ImageUtil.toRoundBitmap(bmpTmpTmp,context,10);
			//定义缩小的大小
			bmpTmp = NewImageUtil.zoomBitmap(mNewBitmap,ImageTools.dp2Px(48),ImageTools.dp2Px(48));
			if(bmpTmpTmp!=null&&!bmpTmpTmp.isRecycled()){
				bmpTmpTmp.recycle();
			}
			if(mNewBitmap!=null&&!mNewBitmap.isRecycled()){
				mNewBitmap.recycle();
			}			
			
		}
		return bmpTmp;
	}
	
	public boolean setFrontCoverPath(String frontCoverId)
	{
		// Expects a file named after the id with .jpg already in the line folder.
		String strFilePath = DefinitionAdv.getFootfolder(getTraceLineMd5())+ frontCoverId + ".jpg";
		return setFrontCoverPathWithPath(strFilePath);
	}
	
	/**设置封面，超出900x360时裁剪，否则直接复制*/
	public boolean setFrontCoverPathWithPath(String strFilePath)
	{
		// Stores a new cover under a random name. A source up to 900x360 is copied, and a larger
		// one is cropped to 900x360: 800x300 is copied, 1200x800 cropped. On an unreadable size or
		// any exception the old name is restored and false returned. On success the old cover file
		// is deleted when its name differs, and index.txt is saved.
		File file = new File(strFilePath);
		if((!file.isFile())||(!file.exists()))
		{
			return false;
		}
		Log.e("setfrontcover", "--------------> strFilePath="+strFilePath);
		String frontCoverNameOld = frontCoverName;
		Log.e("setfrontcover", "finished frontCoverNameOld1="+frontCoverNameOld);
		double d = Math.random()*1000000;
		Log.e("setfrontcover", "finished d="+d);
		// The random value is cut to int, giving 0 to 999999; it can repeat the old name, which
		// the name check before deleting covers.
		frontCoverName = COVER + (int)d + ".jpg";
		String strCover = DefinitionAdv.getFootfolder(getTraceLineMd5())+ frontCoverName;
		try {
			Log.e("setfrontcover", "strCover="+strCover);
			int[] iSize = NewImageUtil.readImgSize(strFilePath);
			Log.e("setfrontcover", "iSize[0]="+iSize[0]);
			Log.e("setfrontcover", "iSize[1]="+iSize[1]);
			if(iSize[0] == -1 || iSize[1] == -1){
				frontCoverName = frontCoverNameOld;
				return false;
			}
			if(iSize[0] <= 900 && iSize[1] <= 360){
				Log.e("setfrontcover", "copyFile file");
				FileUtil.copyFile(strFilePath, strCover);
			}else{
				Log.e("setfrontcover", "cropBitmapFile file");
				int iCoverWidth = 900;
				int iCoverHeight = 360;
				NewImageUtil.cropBitmapFile(strFilePath, strCover, iCoverWidth, iCoverHeight, false);
			}
		} catch (Exception e) {
			Log.e("setfrontcover", "error occured");
			e.printStackTrace();
			frontCoverName = frontCoverNameOld;
			return false;
		}
		Log.e("setfrontcover", "finished");
		String strCoverOld = DefinitionAdv.getFootfolder(getTraceLineMd5())+ frontCoverNameOld;
		Log.e("setfrontcover", "finished frontCoverNameOld2="+frontCoverNameOld);
		if(FileUtil.fileExist(strCoverOld) && !frontCoverName.equals(frontCoverNameOld)){
			FileUtil.delFile(strCoverOld);
			Log.e("setfrontcover", "finished frontCoverNameOld3="+frontCoverNameOld);
		}
		saveConfigData();
		Log.e("setfrontcover", "saveConfigData done");
		return true;
	}
	
	/**设置头像，缩放为200x200后保存*/
	public Bitmap setFrontIconPathWithPath(String strFilePath,Context context)
	{
		// Scales the picture to 200x200, saves it under a random icon name, deletes the earlier
		// icon file and saves index.txt. Returns the scaled bitmap, now held by the caller.
		// Returns null when the file is missing, cannot be decoded or cannot be saved; a failed
		// save also restores the old name.
		Log.e("setfrontcover", "-------------->setFrontIconPathWithPath  strFilePath="+strFilePath);
		File file = new File(strFilePath);
		if((!file.isFile())||(!file.exists()))
		{
			return null;
		}
		Bitmap bmpTmpTmp = ImageUtil.getBitmapFromFile(strFilePath);
		if(bmpTmpTmp == null){
			return null;
		}
		Log.e("setfrontcover", "-------------->setFrontIconPathWithPath 1 strFilePath="+strFilePath);
		Bitmap bitmap = null;
		try {
			bitmap = ImageUtil.ScaleBitmap(bmpTmpTmp, 200, 200);
			Log.e("setfrontcover", "-------------->setFrontIconPathWithPath 2 strFilePath="+strFilePath);
			// The full-size source is recycled right after scaling, since only the 200x200 copy is
			// used afterwards.
			if(bmpTmpTmp!=null&&!bmpTmpTmp.isRecycled()){
				bmpTmpTmp.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("setfrontcover", "--------------> strFilePath="+strFilePath);
		String frontIconNameOld = frontIconName;
		Log.e("setfrontcover", "finished frontIconNameOld="+frontIconNameOld);
		double d = Math.random()*1000000;
		Log.e("setfrontcover", "finished d="+d);
		frontIconName = ICON + (int)d + ".jpg";
		String strIconPath = DefinitionAdv.getFootfolder(getTraceLineMd5())+ frontIconName;
		try {
			ImageUtil.saveMyBitmap(bitmap, strIconPath, "jpg");
		} catch (Exception e) {
			Log.e("setfrontcover", "error occured");
			e.printStackTrace();
			frontIconName = frontIconNameOld;
			return null;
		}
		Log.e("setfrontcover", "finished");
		String strIconOld = DefinitionAdv.getFootfolder(getTraceLineMd5())+ frontIconNameOld;
		Log.e("setfrontcover", "finished frontIconNameOld="+frontIconNameOld);
		if(FileUtil.fileExist(strIconOld) && !frontCoverName.equals(frontIconNameOld)){
			FileUtil.delFile(strIconOld);
			Log.e("setfrontcover", "finished frontIconNameOld="+frontIconNameOld);
		}
		saveConfigData();
		Log.e("setfrontcover", "saveConfigData done");
		return bitmap;
	}
	
	public String getOfflineJs(){
		// Builds a JavaScript snippet for offline display. The title and id are inserted inside
		// single quotes, and getTraceInfo returns the JSON from getFootLineJson2, which recomputes
		// total time and distance.
		String info = "var ft = {};"+System.getProperty("line.separator");
		info += "ft.getTraceTitle=function(){return '"+lineTitle+"'} ";
		info += System.getProperty("line.separator");
		info += "ft.getCurrentFoot=function(){return 'window.Android.getTraceInfo()'}";	
		info +=System.getProperty("line.separator");
		info +="ft.getTitleIcon=function(){return '"+MyApp.getInstance().getPackageName()+".png'}";
		info +=System.getProperty("line.separator");
		info +=" var myMd5='"+getTraceLineMd5()+"';"+System.getProperty("line.separator");
		info += "window.Android.getTraceInfo=function(){return '"+ getFootLineJson2()+"';}"+System.getProperty("line.separator");
		return info;
	}
	
	public String getHtmlOfflineJs(){
		// Variant for the HTML map page. It adds the relative path ../<id>/ to the line folder and
		// the bounding box functions, and getTraceInfo returns only image points from
		// getFootLineHtmlJson.
		StringBuffer sb =  new StringBuffer();
		sb.append("var ft = {};"+System.getProperty("line.separator"));
		sb.append( "ft.getTraceTitle=function(){return '"+lineTitle+"'} ");
		sb.append(System.getProperty("line.separator"));
		sb.append("ft.getCurrentFoot=function(){return 'window.Android.getTraceInfo()'}");	
		sb.append(System.getProperty("line.separator"));
		sb.append("ft.getTracePath=function(){return '../"+getTraceLineMd5()+"/'}");	
		sb.append(System.getProperty("line.separator"));
		
		sb.append(getFootLineCoordString());
		
		sb.append("window.Android.getTraceInfo=function(){return '"+ getFootLineHtmlJson()+"';}"+System.getProperty("line.separator"));
		return sb.toString();
	}
	
	/**
	 * 获取全部数据 JOSN 生成HTML地图数据
	 */
	public  synchronized String getFootLineHtmlJson(){
		// Skips points without an image action or without actions; the num counter puts commas
		// only between entries.
		StringBuffer json = new StringBuffer();
		json.append("{\"Info\":[");
		int num = 0;
		for(int j = 0;j < pointList.size();j++){
			if(!pointList.get(j).isImageAction() || pointList.get(j).actionList.size() <= 0){
				continue;
			}
			if(num>0){
				json.append(",");
			}
			json.append(pointList.get(j).getHtmlActionJsons());
			num++;
		}		
		json.append("]}");
		return json.toString();
	}
	
	/**
	 * 获取处理好的坐标串
	 */
	public  synchronized String getFootLineCoordString(){
		// The four functions return the converted box corners as strings, in getCoord's order:
		// minLat, minLng, maxLat, maxLng.
		double [] coord = getCoord();
		StringBuffer sb =  new StringBuffer();
		
		sb.append("window.Android.minLat=function(){return '"+coord[0]+"';}"+System.getProperty("line.separator"));
		sb.append("window.Android.minLng=function(){return '"+coord[1]+"';}"+System.getProperty("line.separator"));
		sb.append("window.Android.maxLat=function(){return '"+coord[2]+"';}"+System.getProperty("line.separator"));
		sb.append("window.Android.maxLng=function(){return '"+coord[3]+"';}"+System.getProperty("line.separator"));
		return sb.toString();
	}
	
	
	/**
	 * 获取边框的经纬度
	 */
	public  synchronized double[] getCoord(){
		// Box over the points that carry actions, with each corner converted through
		// GeoCoordinate.autoConvertCoord. When no point has an action, the start values 9999 and
		// -9999 go into the conversion unchanged.
		double minLat = 9999;
		double minLng = 9999;
		double maxLat = -9999;
		double maxLng = -9999;
		for(int j = 0;j < pointList.size();j++){
			if(pointList.get(j).actionList.size()<=0){
				continue;
			}
			double lat = pointList.get(j).getLatitude();
			double lng = pointList.get(j).getLongitude();
			minLat =  Math.min(minLat, lat);
			minLng =  Math.min(minLng, lng);
			maxLat =  Math.max(maxLat, lat);
			maxLng =  Math.max(maxLng, lng);
		}
		
			
		GeoCoordinate geoCoord  = GeoCoordinate.autoConvertCoord(minLat, minLng);
		GeoCoordinate geoCoord2  = GeoCoordinate.autoConvertCoord(maxLat, maxLng);
		
		double[] val = new double[4];
		
		val[0] = geoCoord.getLatitude();
		val[1] = geoCoord.getLongitude();
		val[2] = geoCoord2.getLatitude();
		val[3] = geoCoord2.getLongitude();
		return val;
	}
	

	public String getFootLineJson2(){
		// Calls getSumTimer and getSumDist, so building this JSON recomputes totals and may
		// rewrite index.txt; the object opened after Info is closed by getFootJsonData.
		return "{"+"\"Info\":[{"+ "\"id\":\""+getLineTitle()+ "\""+","+
				"\"md5\":\""+getTraceLineMd5() + "\""+","+
				"\"time\":\""+getSumTimer() + "\""+","+
				"\"dist\":\""+getSumDist()+ "\""+","+
				getFootJsonData() + "]}";
	}
	
	/**
	 * 获取全部数据 JOSN 
	 */
	public String getFootLineJson(){
		// Point-based JSON: md5, time and dist, then the unfiltered points from getJsonData in the
		// Info array.
		return "{"+"\"md5\":\"" + getTraceLineMd5() 
					+ "\""+","+"\"time\":\""+getSumTimer() + "\""+","+
				"\"dist\":\""+getSumDist()+"\""+ ","+
				"\"Info\":["+ getJsonData() +"]"+ "}";
	}
	
	
	public List<TraceAction> getAllAction(){
		// A fresh list gathered from the per-point action lists and sorted with TraceAction's own
		// ordering; the local name hides the field, so the line-level list is untouched.
		List<TraceAction> actionList = new ArrayList<TraceAction>();
		int cout =  pointList.size();
		for(int i = 0;i<cout;i++){
			actionList.addAll(pointList.get(i).actionList);
		}
		Collections.sort(actionList);
		return actionList;
	}
	
	public String FormatDistance(){
		// Below 1 shows a dash placeholder. 1000 or more is divided by 1000 and shown with up to
		// two decimals and the km label, so 1534 becomes 1.53 plus km. Other values show as they
		// are with the spot_dist_mi label. getSumDist recomputes the distance first.
		DecimalFormat format = new DecimalFormat("0.##");
		float fResult = getSumDist();
		String s; 
		
		if((float)fResult < 1)
			 s = "— —  ";
		else if((float)fResult >= (float)1000) {
			fResult =	fResult/1000;
			 s = format.format(fResult) + MyApp.getInstance().getResources().getString(R.string.spot_dist_km);
		 }
		else
		{	
			 s = format.format(fResult) + MyApp.getInstance().getResources().getString(R.string.spot_dist_mi);
		}	
		
		return s;
	}
	
	
	public String getTraceLineHtmlPath(){
		return DefinitionAdv.getFootfolder(getTraceLineMd5()) + "index.html";
	}
	
	public String getTraceLineFootHtmlPath(){
		return DefinitionAdv.getFootfolder(getTraceLineMd5()) + "foot.html";
	}
	
	public void updateAction(TraceAction action){		
		if(action!=null){
			// For a type 0 action of unknown size, reads the size from its file, and if the line
			// has no cover file yet, that image becomes the cover. A placeholder spot tag is set
			// to NoFindSpotTag, then replaced by the nearest spot's name and id when one is found.
			// Nothing is saved here.
			if(action.getType() == 0 && (action.getImageWidth() == -1 || action.getImageHeight() == -1) ){
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				String imgPath = action.getActionImagePath(getTraceLineMd5());
				if(new File(imgPath).exists()){
					BitmapFactory.decodeFile(imgPath, options);
					action.setImageWidth(options.outWidth);
					action.setImageHeight(options.outHeight);
				}
				String path = getFrontCoverPath();
				MyApp.saveLog("updateAction    getFrontCoverPath " + path, "trace.txt");
				File file = new File(path);
				if(!(file.isFile())||(!new File(path).exists())){
					String str = DefinitionAdv.getFootfolder(getTraceLineMd5())+ action.getActionFileName();
					MyApp.saveLog("updateAction    str " + str, "trace.txt");
					setFrontCoverPathWithPath(str);
				}
			}
			
			if(action.getSpotTag().equalsIgnoreCase("DefSpotTag")){
				//查询数据
				String spotTag = "NoFindSpotTag";
				action.setSpotTag(spotTag);
				ITourData td = MyApp.getNearbySpotAllIncluded(action.getLat(),action.getLng());
				if(td!=null){
					MyApp.saveLog("updateAction td.getTourName()=  " + td.getTourName(), "getNearbySpotAllIncluded.log");
					action.setSpotTag(td.getTourName());	
					action.setSpotId(td.getTourId());
				}
			}
		}
	}
	
	
	public void exchangeActionListAll(int iFrom, int iTo) 
	{
		
		  // Both indexes must lie inside the list, or nothing changes. Example: [A, B, C] with 0
		  // and 2 becomes [C, B, C] after the first pair of steps and [C, B, A] after the second;
		  // equal indexes leave the list as it was. Only the line-level list is reordered, then
		  // action.txt is rewritten in the new order.
		  if ((iFrom >= actionList.size()) || (iFrom<0)) return;
		  if ((iTo >= actionList.size()) || (iTo<0)) return;
		  
		  TraceAction actionFrom = actionList.get(iFrom);
		  TraceAction actionTo = actionList.get(iTo);
		  actionList.remove(iFrom);
		  actionList.add(iFrom,actionTo);
		  actionList.remove(iTo);
		  actionList.add(iTo,actionFrom);
		  
		  saveAllActionData();
	}
	
	
	public void removeTraceLineAllData(){
		// Deletes the folder contents, then detaches the line from its day; a folder that still
		// exists afterwards is only logged.
		String path = DefinitionAdv.getFootfolder(getTraceLineMd5());
		Log.e("HHEE", "removeTraceLineAllData "+path);
		try {
			FileUtil.delAllFile(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(parentObj!=null){
			parentObj.removeTraceLine(this);
		}
		if(FileUtil.fileExist(path)){
			Log.e("HHEE", "还没有删干净 removeTraceLineAllData "+path);
		}
	}

	public long getMaxTimer(){
		 // Largest action timestamp across the per-point lists and the line-level list; 0 when
		 // there are no actions.
		 long maxtime = 0;
		 TracePoint mTracePoint = null;
		 TraceAction mTraceAction = null;
		 int licount = size();
		 for(int i= 0;i<licount;i++){
			 mTracePoint = getTracePoint(i);
			 int account = mTracePoint.getsize();
			 for(int j = 0;j<account;j++){
				 mTraceAction = mTracePoint.getTraceAction(j);
				 if(maxtime < mTraceAction.getTimeStamp()){
					 maxtime = mTraceAction.getTimeStamp();
				 }
			 }
		 }
		 
		 for(int i= 0;i<actionList.size();i++){
			 mTraceAction = actionList.get(i);
			 if(maxtime < mTraceAction.getTimeStamp()){
				 maxtime = mTraceAction.getTimeStamp();
			 }
			 
		 }
	
		 
		return maxtime;
	}
	

	public String getUploadFileJson(){
		// Lists type 0 and type 1 actions whose file exists in the folder, each as an id and name
		// object. Each entry starts with a comma, and replaceFirst removes the first one, so
		// ",{a},{b}" becomes "[{a},{b}]"; no files give "[]".
		String json = "";
		TraceAction mTraceAction = null;
		for(int i = 0; i < actionList.size();i++){
			String name = null;
			mTraceAction = actionList.get(i);
			if(mTraceAction.getType() == 0 || mTraceAction.getType() == 1){
				name = mTraceAction.getActionFileName();
			} 
			if(name!=null){
				String path = DefinitionAdv.getFootfolder(traceLineMd5)+ name;
				if(new File(path).exists()){
					json = json + ",{\"id\":\""+ mTraceAction.getTimeStamp()+ "\",\"name\":\"" + name + "\"}";
				}				
			}
		}
		
		if(json.length()>1){
			json = json.replaceFirst(",", "");			
		}
		json = "["+json+"]";
		return json;
	}
	/**
	 * 生成 配置文件 zip
	 */
	public String configFileZip(){
		// Clears old zips and packs index.txt, point.txt and action.txt into t.zip. It then
		// renames the zip to its own MD5 plus .zip, so the name follows the content. Returns that
		// name, or an empty string when no zip exists or the hash step throws.
		removeConfigFileZip();
		String path = DefinitionAdv.getFootfolder(traceLineMd5) + "t.zip";
		File file = new File(path);
		String fileName = "";
		String basePath = DefinitionAdv.getFootfolder(traceLineMd5);
		List<String> fileList = new ArrayList<String>();
		fileList.add(basePath+File.separator + cfgDataName);
		fileList.add(basePath+File.separator + pointDataName);
		fileList.add(basePath+File.separator + actionDataName);
		ZipCompressor zc = new ZipCompressor(path);
		zc.compressFileList(fileList);

		if(new File(path).exists()){
			try {
				String md5 = MD5Util.getMd5ByFile(file);
				
				String cfgPath = DefinitionAdv.getFootfolder(traceLineMd5) + md5+".zip";
				fileName = md5+".zip";
				
				File targetFile = new File(cfgPath);
				// A zip with the same hash is removed first so renameTo can take the name.
				targetFile.delete();
				
				file.renameTo(targetFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fileName;
	}
	
	/**
	 * 删除zip文件
	 */
	public void removeConfigFileZip(){
		// Deletes every file whose extension is zip, in any case, from the line folder.
		String basePath = DefinitionAdv.getFootfolder(traceLineMd5);
		File  root = new File(basePath);	
		File[] files = root.listFiles();
		for(File file:files){
			if(file.isFile()){
				String fileName = file.getName();
				int index = fileName.lastIndexOf(".");
				if(index != -1){
					String prefix = fileName.substring(index+1);
					MyApp.saveLog("removeConfigFileZip " + prefix, "trace.txt");
					if(prefix.equalsIgnoreCase("zip")){
						file.delete();
					}
				}	
			}
		}
	}
	/**
	 * 获取需要上传的文件 list
	 * @return
	 */
	public List<String> getUploadFileList(){
		// The fresh config zip comes first, then every .jpg and .amr file in the folder by
		// absolute path; when no zip was made, the first entry is the folder path itself.
		List<String> list = new ArrayList<String>();
		String basePath = DefinitionAdv.getFootfolder(traceLineMd5);
		String configName = basePath + configFileZip();
		list.add(configName);
		File  root = new File(basePath);
		File[] files = root.listFiles();

		for(File file:files){
			if(file.isFile()){
				String fileName = file.getName();
				int index = fileName.lastIndexOf(".");
				if(index != -1){
					String prefix = fileName.substring(index+1);
					if(prefix.equalsIgnoreCase("jpg")||prefix.equalsIgnoreCase("amr")){
						MyApp.saveLog("getUploadFileList " + file.getAbsolutePath(), "trace.txt");
						list.add(file.getAbsolutePath());
					}
				}	
			}
		}
		return list;
	}
}

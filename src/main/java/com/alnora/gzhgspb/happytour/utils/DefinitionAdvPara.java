/*
 * Holds shared tuning values for tour playback, GPS, map drawing, beacon scanning, layout sizes
 * and request codes as static fields that other classes read directly.
 */
package com.alnora.gzhgspb.happytour.utils;

public class DefinitionAdvPara {
	public static final int Def_My_Map_Zoom = 0;
	public static final int Def_My_Map_Zoom_Scene = 0;
	public static final int iSpeachDelay = 2000; // 讲解文字出现的延时时间
	public static final int AutoTourTimeDelay = 100;//系统自动游览延迟
	/**
	 * The array is empty, so any check against it matches nothing.
	 */
	public final static String[] sArrayPhoneModelorVendor = {};
	
	public static final double windowShrink = 0.5;
	public static final int recompMySelfDistance=8000;

	public static final double dRadiusWeight=0.3;
	
	public static final int iGPSAccuracyInScene=60;//GPS准度
	public static final int iGPSAccuracyInCity=100;//GPS准度

	public static final int iRadiusSampleTime=60000;//定时回调的时间间隔
	
	public static final int iMapTimerOther=20000;//省电的制图频度
	public static final int iMapTimerScene=20000;//省电的制图频度
	
	
	public static final int iSpeed_in_city=2;//每秒格子数
	public static final int iSpeed_in_scene=10;//每秒格子数
	
	public static final int iTimeGapToGetCity=3000;//3秒
	
	
	public static final int iMinDistace=5;//移动超过5个格子认为需要移动
	
	public static final double dRadiusDead=30;//需要一个hysteresis,后面计算用到
	final public static int iDistanceInScene=50;
	final public static int iDistanceInCity=500;//多远还不是同一个城市

	public static final int iScanBeaconRate=1000;//扫描频度
	public static final int	iAutoTourRate=3000;
	public static final int iAutoMsgRate=5000;
	public static final int iCountDownRate=1000;

	public static final int iBeaconMatrix=15;
	
	public static final int iNearbySpot=20;
	
	public static final int	iTTSAdsMax=2;
	
	/**
	 * 30*60*1000 is 1,800,000 ms, the 30 minutes the comment names.
	 */
	public static final long lPlayTimeDead=30*60*1000;//播完的最短时间，30分钟

	public static final int iMaxDescLine=5;//播放时的最大行数
	
	public static final int iChineseMax=7;
	public static final int iEnglishMax=15;

	/**
	 * defRadiusKm and maxSpotNum are not final, so any code can change them at run time and every
	 * reader sees the new value.
	 */
	public static int defRadiusKm = 10;
	
	public static final float zoomMax = 4;
	
	public static final int iMinTrueVoicePackageSize=0*1024*1024;//真人语音包之大小
	
	public static final long TraceLineSpaceTimer=300000L;
	public static final int TraceLineTimeoutMaxDist=100;
	public static final int iTimeOut=60;
	
	public static final int DownloadProgressFreshTime=1000;
	
		
	public static final int iFLIconSize = 200;
	public static final int iFLCoverWidth = 900;
	public static final int iFLCoverHeight = 360;
	public static final int iFLWidthHeight = 1200;


	public static final int	limitedRadiusM = 15000; // 限定地理半径
	
	public static int maxSpotNum=5;
	
	public static final int	TotalDistanceRank=3; // 返回结果粒度
	public static final int defdashmax = 300; // 虚线最长展开距离
	
	public static final int	MinAppSceneDensity=30;
	
	/**
	 * These three request and result codes are distinct, so activity results can be told apart.
	 */
	public static final int DETAIL_REQUEST =2001;
	public static final int DETAIL_RETURN =2002;	
	public static final int SEARCH_RETURN =2003;
	
	public static final double fRadioFactor=1.05; // 画区域最小半径放大这个近似倍数，以保证我们点击的那个点在这个区域里边
	
	/**
	 * 300000 ms equals those 5 minutes.
	 */
	public static final int Def_GPS_timeout=300000; // 超过5分钟没有更新GPS，就认为没有打开，就按照非GPS处理
 }

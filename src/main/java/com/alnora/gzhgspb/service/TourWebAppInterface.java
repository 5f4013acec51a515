/*
 * Shared definitions and helpers for the bridge between a web map page and native playback:
 * integer action codes, string extra tags, a JSON builder for spot lists, and functions that
 * start, pause or stop audio. Spot audio goes through MyApp's TTS service, while trace-line audio
 * is played from ".amr" files through the shared RingPlayer. Instances hold only a spot type and a
 * search id; the rest is static and shares the static percentage and counters.
 */
package com.alnora.gzhgspb.service;

import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.RingPlayer;
import com.alnora.gzhgspb.trace.TraceLine;

import java.io.File;
import java.util.ArrayList;

public class TourWebAppInterface {
	
	public static final String WEBINFTERFACE_TYPE = "WEBINFTERFACE_TYPE";

	public static final int ACTION_TYPE_MAP_LOAD_FINISH = 1002;
	public static final int ACTION_TYPE_SCENE_STATUS = 1003;	
	
	public static final int ACTION_TYPE_APP_AUTO_PLAY = 1006;
	public static final String APP_AUTO_PLAY_TAG = "APP_AUTO_PLAY_TAG";

	public static final int ACTION_TYPE_APP_PLAY_FINISH = 1007;
	
	public static final String WEB_BTN_STATUS_CHANGE_TAG = "WEB_BTN_STATUS_CHANGE_TAG";
	
	public static final int ACTION_TYPE_ADD_TRACE_POINT = 1009;
	public static final String ADD_TRACE_POINT_ID_TAG = "ADD_TRACE_POINT_ID_TAG";
	
	public static final int ACTION_TYPE_ADD_TRACE_IMAGE = 1010;
	public static final String ADD_TRACE_IMAGE_TAG = "ADD_TRACE_IMAGE_TAG";
	
	public static final int ACTION_TYPE_APP_AUTO_NEXT_PLAY = 1011;
	public static final String APP_AUTO_PLAY_NEXT_TAG =  "APP_AUTO_PLAY_NEXT_TAG";
	
	
	public static final int ACTION_TYPE_APP_ROUTE_ANIM_FINISH = 1012;
	
	public static final int ACTION_TYPE_LOAD_FOOTLINE_FINISH = 1013;
	
	public static final int ACTION_TYPE_LOAD_FOOTLINE_DATA_FINISH = 1014;
	
	public static final int ACTION_TYPE_FOOTLINE_EVENT = 1015;
	
	public static final String FOOT_LINE_EVENT_ID = "FOOT_LINE_EVENT_ID";
	
	public static final String FOOT_LINE_EVENT_TYPE = "FOOT_LINE_EVENT_TYPE";
	
	public static int locationCout = 0;
	public static int footCout = 0;
	
	public static final String MARKER_CLICK_ID_TAG = "MARKER_CLICK_ID_TAG";
	
	private String TAG = "TourWebAppInterface";
    private String searchId="";
	int spotType;
	
	public TourWebAppInterface(int type){
		spotType = type;
	}

	public void setSpotType(int type){
		spotType = type;
	}

	public void setSearchId(String search_id){
		searchId = search_id;
	}

	public static String getSpotInfos(){		
		return getSpotInfos(GlobalParam.getInstance().getSpotPlaces(0));		
	}
	
	/**
	 * Joins each place's getJson with commas inside an "Info" array; e.g. two places give
	 * {"Info":[a,b],"InfoLen":2}, and an empty list gives {"Info":[],"InfoLen":0}.
	 */
	public static String getSpotInfos(ArrayList<SpotPlace> places ){
		String json = "";
		for( int i=0; i<places.size(); i++) {
			SpotPlace mSpotPlace = places.get(i);
			String onjs = mSpotPlace.getJson();
			if (i == 0){
				json = onjs;
			}
			else{
				json = json + "," + onjs;
			}
		}
		String jsonfinal="{\"Info\":[" + json + "],\"InfoLen\":" + places.size() + "}";
		return jsonfinal;
	}
	

	/**
	 * With status false, pauses the shared RingPlayer; with true, plays "<trace
	 * folder><clickId>.amr" only if that file exists, and otherwise does nothing.
	 */
	public static void footAudioPlay(String clickId,boolean status){
		if (!status)
			RingPlayer.getShareRingPlayer().pausePlayback();
		else{
			String strAudio = DefinitionAdv.getTraceLineFolder()+clickId+".amr";
			File f =new File(strAudio);
			if (f.exists())
				RingPlayer.getShareRingPlayer().onlinePlay(strAudio,0,DefinitionAdv.sScenicName,0);
		}
			
	}
	
	/**
	 * Unlike the other overload, stopping calls the TTS service's stopSpeak instead of pausing
	 * RingPlayer; playing still uses RingPlayer, with the folder taken from mTraceLine.
	 */
	public static void footAudioPlay(String clickId,TraceLine mTraceLine,boolean status){
		if (!status)
		{
			MyApp.getInstance().getTtsService().stopSpeak();
		}
		else{
			String strAudio = DefinitionAdv.getTraceLineFolder(mTraceLine)+clickId+".amr";
			File f =new File(strAudio);
			if (f.exists()){
				RingPlayer.getShareRingPlayer().onlinePlay(strAudio,0,DefinitionAdv.sScenicName,0);
			}
		}
			
	}
	/**
	 * Static, so every caller shares one value; only setPercentage changes it.
	 */
	private static float percentage = 0.0f;

	public static float getPercentage() {
		return percentage;
	}
	public static void setPercentage(float percentages) {
		percentage = percentages;
	}
	
	/**
	 * Returns td's audio path when a start is requested and td is non-null, otherwise ""; a stop
	 * request halts all media through MyApp.StopAllMediaPlay.
	 */
	public static String spotAudioPlayManual(ITourData td,boolean bStartPlay,float percent ){
		String strAudio = "";
		
		if (bStartPlay){
			if (td == null){
				strAudio = "";
			}
			else
			{
				strAudio = td.getAudioPath();	
				MyApp.getInstance().getTtsService().chooseStartPlay(td, percent, 0);
				Log.e("TtsSound", "spotAudioPlayManual input playModeIn  =0");
			}
		}
		else{
			MyApp.StopAllMediaPlay("spotAudioPlayManual");
		}
		
		return strAudio;
	}
	
	
	/**
	 * On pause it returns the path of whatever was playing: the SpotPlace's spot audio path when
	 * the TTS service holds tour data in TTS mode, "" if that data is not a SpotPlace, and
	 * otherwise RingPlayer's current path. On play it looks up id in allSpotCacheList and starts
	 * at percent; an unknown id returns "" and plays nothing.
	 */
	public static String spotAudioPlay(int id,boolean status,float percent){
		String strAudio = "";
		
		if (!status){
			MyApp.getInstance().getTtsService().pauseSpeak();
			
			if ( MyApp.getInstance().getTtsService().getTourData() != null && MyApp.getInstance().getTtsService().IsTTSMode()){
				//当前在播放，返回当前景点的音频路径
				ITourData td = MyApp.getInstance().getTtsService().getTourData();
				SpotPlace mSpotPlace = null;
				if (td != null && td instanceof SpotPlace){
					mSpotPlace = (SpotPlace)td;
				}
				
				if (mSpotPlace != null){
					return mSpotPlace.getSpotAudioPath();
				}
				return strAudio;
			}
			else
			{
				return RingPlayer.getShareRingPlayer().currentPlayPath;
			}
						
		}
		
		ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, id);
		if (td != null){
			strAudio = td.getAudioPath();	

			MyApp.getInstance().getTtsService().chooseStartPlay(td, percent, 0);
		}	
		
		return strAudio;
	}
	
}

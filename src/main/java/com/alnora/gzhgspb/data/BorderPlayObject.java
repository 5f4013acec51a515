/*
 * Records one region-entry event for spoken guidance: the tour item just entered, the one left
 * behind, their ids and the creation time. Callers compare events with isSame and isInTimeWindow
 * to suppress repeats within lPlayLimit milliseconds. getSpeakContent classifies the entered item
 * with getType and asks TourGuider for the matching speech, depending on whether a previous item
 * exists and what type it had.
 */
package com.alnora.gzhgspb.data;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.tts.TourGuider;
import com.alnora.gzhgspb.tts.VoiceDataReturn;

//用于判断区域播放的目标
public class BorderPlayObject {

	private ITourData iTData = null;
	private ITourData iTDataLast = null;
	private int iTourId  = -1;
	private int iTourIdLast = -1;
	private long lPlayTime = -1;
	/**
	 * A duration in milliseconds, compared in isInTimeWindow against the time elapsed since
	 * construction.
	 */
	private long lPlayLimit = -1l;
	private final int ISCITY =0;
	private final int ISSCENEWITHCHILD = 1;
	private final int ISSCENEWITHOUTCHILD = 2;
	private final int ISSPOT = 3;
	public BorderPlayObject(ITourData iTData,ITourData iTDataLast
			,long lPlayLimit){
		this.iTData = iTData;
		this.iTDataLast = iTDataLast;
		if(iTData != null)
			iTourId = iTData.getTourId();
		if(iTDataLast != null)
			iTourIdLast = iTDataLast.getTourId();
		this.lPlayLimit = lPlayLimit;
		this.lPlayTime = System.currentTimeMillis();
	}
	/**
	 * True only when both the entered and the previous ids match and this event, not po, is still
	 * younger than its own limit.
	 */
	public boolean isInTimeWindow(BorderPlayObject po){
		return ((po.iTourId == this.iTourId) 
				&& (po.iTourIdLast == this.iTourIdLast)
				&&(timePassed() < this.lPlayLimit));
	}
	private long timePassed(){
		long lCurrTime = System.currentTimeMillis();
		return lCurrTime - this.lPlayTime;
	}
	public  boolean isSame(BorderPlayObject po){
		return po.iTourId == this.iTourId;
	}
	
	public String print(){
		// Elapsed time and limit are printed in whole seconds by integer division, so 2999 ms
		// shows as 2.
		return ""+ iTourId + " " + iTourIdLast + " " + timePassed()/1000+" "+ lPlayLimit/1000;
	}
	
	public VoiceDataReturn getSpeakContent(float fAppAutoMdePlayDist){
		if(iTData ==null){
			MyApp.saveLog("BorderPlayObject getSpeakContent null","UncaughtExceptionHandler.txt");
		}
		VoiceDataReturn vdReturn = new VoiceDataReturn();
		
			MyApp.saveLog("getSpeakText getTourName = "+iTData.getTourName(),"logtts.txt");
			int iObjectType = getType(iTData);
			MyApp.saveLog("getSpeakText iObjectType = "+ iObjectType,"logtts.txt");
			// With no previous item this is a first entry: city, scene and spot each get their own
			// entry speech, while other types keep the empty result.
			if(iTDataLast == null)
			{
				switch(iObjectType)
				{
				case ISCITY:
					vdReturn = TourGuider.getInfoInCityNew(iTData, OtherUtil.getLangType(iTData.getTtsBrief()));
					MyApp.saveLog("第一次进入了 ISCITY","logtts.txt");
					break;
				case ISSCENEWITHCHILD:
					vdReturn = TourGuider.getInfoWithinSceneNew(iTData, OtherUtil.getLangType(iTData.getTtsBrief()));
					MyApp.saveLog("第一次进入了  ISSCENEWITHCHILD","logtts.txt");
					break;
				case ISSCENEWITHOUTCHILD:
					MyApp.saveLog("第一次进入了  ISSCENEWITHOUTCHILD","logtts.txt");
					break;
				case ISSPOT:
					vdReturn = TourGuider.getInfoEnterSpotNew(iTData, OtherUtil.getLangType(iTData.getTtsBrief()));
					MyApp.saveLog("第一次进入了  ISSPOT","logtts.txt");
					break;
				case -1:
					break;
				}
			}else{
				// Re-entering the same item returns an empty VoiceDataReturn, so nothing new is
				// spoken.
				if(iTData.getTourId() == iTDataLast.getTourId()){//同一个景点
					return vdReturn;
				}
				MyApp.saveLog("切换了景点或者景区 "+iTData.getTourName(),"logtts.txt");
				switch(iObjectType)
				{
				case ISCITY:
					MyApp.saveLog("进入了 ISCITY","logtts.txt");
					//从景区进入城市
					if(iTDataLast.getTourType() == 2){
						vdReturn = TourGuider.getInfoSceneEnterCityNew(iTDataLast,
								fAppAutoMdePlayDist*1000,OtherUtil.getLangType(iTDataLast.getTtsBrief()));
					}else if(iTDataLast.getTourType() == 0){
						vdReturn = TourGuider.getInfoInCityNew(iTData, OtherUtil.getLangType(iTData.getTtsBrief()));
					}
					break;
				case ISSCENEWITHCHILD:
					MyApp.saveLog("进入了  ISSCENEWITHCHILD","logtts.txt");
					vdReturn = TourGuider.getInfoWithinSceneNew(iTData, OtherUtil.getLangType(iTData.getTtsBrief()));
					break;
				case ISSCENEWITHOUTCHILD:
					MyApp.saveLog("进入了  ISSCENEWITHOUTCHILD","logtts.txt");
					break;
				case ISSPOT:
					vdReturn = TourGuider.getInfoEnterSpotNew(iTData, OtherUtil.getLangType(iTData.getTtsBrief()));
					MyApp.saveLog("进入了  ISSPOT","logtts.txt");
					break;
				case -1:
					break;
				}
				
			}
		
		return vdReturn;
	}
	
	/**
	 * Maps tour type 2 to ISSCENEWITHCHILD, 0 to ISCITY, 3 to ISSPOT and anything else to -1,
	 * which getSpeakContent treats as nothing to say.
	 */
	private int getType(ITourData iTData)
	{
		int iObjectType = -1;
		
		if(iTData.getTourType() == 2){
			MyApp.saveLog("getType SceneObject ","radius.log");
			if(GlobalParam.getCurrentAppType() == 2){
			}
			iObjectType = ISSCENEWITHCHILD;
		}else if(iTData.getTourType() == 0){
			MyApp.saveLog("getType CityObject ","radius.log");
			iObjectType = 0;
		}else if(iTData.getTourType() == 3){
			MyApp.saveLog("getType ISSPOT ","radius.log");
			iObjectType = ISSPOT;
		}else
		{
			
			iObjectType = -1;
		}
		
		return iObjectType;
	}
	
	public ITourData getITourData(){
		return iTData;
	}
	public ITourData getITourDataLast(){
		return iTDataLast;
	}
	
}

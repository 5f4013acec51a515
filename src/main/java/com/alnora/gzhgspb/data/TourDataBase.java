/*
 * Holds one tour item, such as a scenic spot, in public fields filled from loaded data, and
 * exposes them through ITourData. Some getters derive and cache values: a centre from the bounding
 * box, a distance reused for four seconds, and a lazily built GeoCoordinate. Some getters start
 * background work when a local file is missing, such as a thumbnail download or a marker-label
 * render. Parent lookups read global state: app type 1 checks the main tour data, and other types
 * check the last special tour data. reCompCoordArea rebuilds the bounding box from subObjectList
 * and spotList, the same lists that ContainTourId searches, and 999 marks an unset coordinate
 * throughout.
 */
package com.alnora.gzhgspb.data;

import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.runnable.CreateMarkerLableRunnable;
import com.alnora.gzhgspb.runnable.ImageDownloadRunnable;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.LocalLocationService;
import com.alnora.gzhgspb.service.NetWorkTools;
import com.alnora.gzhgspb.total.model.SearchResultObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class TourDataBase implements ITourData {
	
	/**
	 * Stored parent values, returned by getParentId and getParentType only when no special tour
	 * data claims this item.
	 */
	private int parentId = 0;//所属的专题关联id
	private int parentType = 0;
	
	public int complex_id = -1;
	public int object_type_id = -1;
	public String name = "";
	public String name_en = ""; //语言为英文时，展示英文名称
	public String parent_name = ""; //父节点的景点名称
	public String parent_name_en = ""; //父节点的景点英文名称
	public int classType = -1;
	public String desc = "";
	public String sub_desc = "";
	public String tts_desc = "";
	public double radius = 0;
	public float minZoom = 0;
	public float maxZoom = 0;
	public float mapLevel = 0;
	public int lang_type_id = 0;
	/**
	 * Bounding-box edges start at 999, the unset marker that getTourLat, getTourLng and
	 * getToSelfDistance test for; reCompCoordArea overwrites them only with a consistent box.
	 */
	public double minLat = 999;
	public double minLng = 999;
	public double maxLat = 999;
	public double maxLng = 999;
	public int is_audio = 0;
	public String audio_md5 = "";
	public String thumb_md5 = "";
	public String speaker = "";
	/**
	 * A point of 999 means no own position, and getTourLat/getTourLng may then replace it with the
	 * box centre.
	 */
	public double latitude = 999;
	public double longitude = 999;

	public int score_value = 0;
	public int tour_data_type = 0;
	public int spot_num = 0;
	public int guide_num = 0;
	public int link_data_type_id = 0;
	public int irregular_range = 0;
	 
	private boolean isBeaconFlag = false;

	public List<String> images = new ArrayList<String>();
	public List<GuideObject> guideList = new ArrayList<GuideObject>();

	public List<HotSpot> hotSpotList = new ArrayList<HotSpot>();
	public List<SubObject> subObjectList = new ArrayList<SubObject>();
	public List<RefObject> refList = new ArrayList<RefObject>();
	public List<ComplexObject> complexList = new ArrayList<ComplexObject>();
	public List<ITourData> trueVoiceList = new ArrayList<ITourData>();
	public List<String> paramList = new ArrayList<String>();
	protected List<SpotPlace> spotList = new ArrayList<SpotPlace>();//景点里的地点 （没有subobject 存放在这）
	protected List<Route> routeList = new ArrayList<Route>();
	//0   "desc":"",   相当于景点简介
	//0   "sub_desc":"", 相当于景点简介里的第一段文字（多段文字的时候用）
	public int audio_head = 0; //0   "audio_head":0, 是否有前导音频，判断 景点简介里的第一段文字的录音
	public int complex_num = 0;// 可以合成景点数，见 合成景点列表中的内容
	public int complex_num_total = 0; //所有合成景点总数
	public int audio_num = 0;// 可以合成的录音数，见 合成景点列表中的真人录音
	public int line_num = 0; //可以合成的路线数，见 合成景点列表中的线路列表
	public int is_play = 0;// 0   "is_play":1,导游解说必备，表示是否可以播放
	public int special=0;//专题字段

	public int audio_duration=0; //时长，秒
	/**
	 * Distance cache: cacheTimer starts at -1, so the first getToSelfDistance call always
	 * computes; after that a value is reused for 4000 ms.
	 */
	private int cacheDist = -1;
	private long cacheTimer = -1;
	/**
	 * Built on first getGeoCoordinate call and dropped by setLatlng so the next call rebuilds it
	 * from the new point.
	 */
	private GeoCoordinate mGeoCoordinate = null;

	@Override
	public int getParentType() {
		// A special item never has a parent, so the stored parentType is ignored and -1 returned.
		if(isSpecial()){//对于专题取消 异常
			return -1;
		}
		// In app type 1 the main tour data is the parent only when it is special and lists this
		// item's tour id; otherwise the stored field is the fallback.
		if(GlobalParam.getCurrentAppType()== 1){
			ITourData mainITourData = MyApp.getInstance().getMainTourData("getParentType");
			if(mainITourData!=null && mainITourData.isSpecial() && mainITourData.ContainTourId(getTourId())){
				return mainITourData.getTourType();
			}

		} else {
			// Other app types ask for the most recent special tour data instead, with the same
			// containment check.
			ITourData specialITourData = TourDataTool.getLastSpecialTourData();
			if (specialITourData != null && specialITourData.ContainTourId(getTourId()))
				return specialITourData.getTourType();
		}
		return parentType;
	}

	public void setParentType(int parentType){
		this.parentType = parentType;
	}
	@Override
	public int getParentId() {
		// Same resolution order as getParentType, returning the parent's id instead of its type.
		if(isSpecial()){//对于专题取消 异常
			return -1;
		}
		if(GlobalParam.getCurrentAppType()== 1){
			ITourData mainITourData = MyApp.getInstance().getMainTourData("getParentType");
			if(mainITourData!=null && mainITourData.isSpecial() && mainITourData.ContainTourId(getTourId())){
				return mainITourData.getId();
			}

		} else {
			ITourData specialITourData = TourDataTool.getLastSpecialTourData();
			if (specialITourData != null && specialITourData.ContainTourId(getTourId()))
				return specialITourData.getId();
		}
		return parentId;
	}

	public void setParentId(int parentId){
		this.parentId = parentId;
	}

	@Override
	public int getTourId() {
		return TourDataTool.getTourDataId(this.object_type_id, this.complex_id);
	}
	
	@Override
	public int getId() {
		return complex_id;
	}

	@Override
	public int getTourType() {
		return object_type_id;
	}

	@Override
	public String getTourName() {
		return name;
	}

	@Override
	public String getTourNameEn(){
		return name_en;
	}

	@Override
	public double getTourLat() {
		// Math.abs also catches -999. For object types 0 to 2 the centre is written back into the
		// field, so later calls keep it; e.g. minLat 30, maxLat 32 gives latitude 31. Other types
		// keep 999.
		if (Math.abs(latitude) == 999&&object_type_id>=0&&object_type_id<3) {
			latitude = (maxLat + minLat) / 2;
		}
		return latitude;
	}

	@Override
	public double getTourLng() {
		if (Math.abs(longitude) == 999&&object_type_id>=0&&object_type_id<3) {
			longitude = (minLng + maxLng) / 2;
		}
		return longitude;
	}

	@Override
	public String getThumbPath() {
		String retStr = "";
		// Only a 32-character md5 yields a path. The path is returned even when the file is
		// absent, while the download is started in the background, so callers may see a path that
		// does not exist yet.
		if (this.thumb_md5.length() == 32) {
			retStr = DefinitionAdv.getThumbPath() + this.thumb_md5;
			File file = new File(retStr);
			if (!file.exists()) {
				ImageDownloadRunnable.startTask(getTourId(), this.thumb_md5, retStr,2);
			}
		}
		return retStr;
	}
	@Override
	public String getThumbName() {
		return thumb_md5;
	}
	@Override
	public double getTourScore() {
		return score_value;
	}

	@Override
	public int getTourDataType() {
		return tour_data_type;
	}

	@Override
	public boolean isAudioFlag() {
		return is_audio == 1 ? true : false;
	}

	@Override
	public boolean isAudioLocalExist() {
		// Logs the audio path on every call, even when the file exists.
		if (isAudioFlag()) {
			String audioPath = getAudioPath();
			Log.e("isAudioLocalExist", "isAudioLocalExist audioPath=" + audioPath);
			File file = new File(audioPath);
			if (file.exists()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isAudioZipNeedDownload() {
		return isAudioFlag() && !isAudioLocalExist() ? true : false;
	}

	@Override
	public String getAudioPath() {
		return PathTools.getLocalAudioPath(this.complex_id, this.object_type_id);
	}

	@Override
	public String getAudioPath_only() {
		return getAudioPath();
	}

	@Override
	public String getTtsBrief() {
		return tts_desc;
	}

	@Override
	public String getDesc() {
		return desc;
	}

	@Override
	public String getDescSub() {
		return sub_desc;
	}

	@Override
	public float getMinZoomForId(int tourDataId) {
		// The tourDataId argument is not used; the result is always maxZoom.
		return maxZoom;
	}
	@Override
	public float getMinZoom() {
		// Special items report 0 so they stay visible at every zoom.
		if(isSpecial())//对于专题取消 距离
			return 0;
		return minZoom;
	}
	@Override
	public float getMaxZoom() {
		return maxZoom;
	}
	
	@Override
	public void setMaxZoom(float zoom){
		this.maxZoom = zoom;
	}
	@Override
	public void resetMaxZoom(float zoom){
		this.maxZoom = zoom;
	}
	@Override
	public double getMaxLat() {
		return maxLat;
	}

	@Override
	public double getMaxLng() {
		return maxLng;
	}

	@Override
	public double getMinLat() {
		return minLat;
	}

	@Override
	public double getMinLng() {
		return minLng;
	}

	@Override
	public int getToSelfDistance() {
		// Uses the rough location, which feeds the cached overload below.
		GeoCoordinate curCoord=GlobalParam.getInstance().getLocationRough();
		return getToSelfDistance(curCoord.getLatitude(),curCoord.getLongitude());
	}

	@Override
	public int getToSelfDistance(double lat, double lng) {
		
		int retValue = -1;
		// The cache check comes first, so within four seconds of the last computation any lat/lng
		// returns the cached value, even if the arguments differ.
		if (System.currentTimeMillis()-this.cacheTimer<1000*4) //四秒内用缓存的数值，不再计算
		{
			return cacheDist;
		}
		// A coordinate within 0.01 degrees of zero on either axis counts as no fix; -1 is returned
		// and the cache is left untouched.
		if (!(Math.abs(lat) > 0.01 && Math.abs(lng) > 0.01)) {
			return retValue;
		}

		// With an own point, getTourLat/getTourLng return it; otherwise the box centre is used.
		// When neither exists, -1 is cached like a real distance.
		if (latitude != 999 && longitude != 999) {
			// 通过当前的经纬度和中心的经纬度计算出距离
			retValue = (int) LocalLocationService.compDist(lat, lng, getTourLat(), getTourLng());
		} else if (minLat != 999 && maxLat != 999 && minLng != 999 && maxLng != 999) {
			// 计算中心点
			retValue = (int) LocalLocationService.compDist(lat, lng, (minLat + maxLat) / 2,
					(minLng + maxLng) / 2);
		}
		cacheTimer = System.currentTimeMillis();
		cacheDist = retValue;
		return retValue;
	}

	@Override
	public double getTourRadius() {
		return radius;
	}

	@Override
	public void setTourRadius(double radius) {
		this.radius = radius;
	}

	@Override
	public GeoCoordinate getGeoCoordinate() {
		// Converted once from getTourLat/getTourLng, which may themselves derive the centre, and
		// tagged with this item so a map marker can lead back to it.
		if(mGeoCoordinate==null){
			mGeoCoordinate= GeoCoordinate.autoConvertCoord(getTourLat(), getTourLng());
			mGeoCoordinate.setTag(this);
		}
		return mGeoCoordinate;
	}

	@Override
	public String getLabelPath() {
		String labelPath = PathTools.getLocalLabelPath(this.complex_id, this.object_type_id);
		File file = new File(labelPath);
		// If the label image is absent, rendering starts in the background and "" is returned, so
		// the caller shows no label until a later call finds the file.
		if (!file.exists()) {
			// 图标文件不存在时，去创建
			boolean isaudio = false;
			if (isAudioFlag()) {
				isaudio = true;
			}
			CreateMarkerLableRunnable.startTask(this.getTourId(), this.getTourName(), labelPath, isaudio);
			labelPath = "";
		}
		return labelPath;
	}
	@Override
	public String getIconPath() {
		return PathTools.getIconPath(this.complex_id, this.object_type_id, this.thumb_md5);
	}

	@Override
	public String getSelectIconPath() {
		return DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + "sign_play";
	}

	@Override
	public boolean isPlay() {
		return false;
	}

	@Override
	public int getGuideNum() {
		return this.guide_num;
	}

	@Override
	public void loadGuideList() {
		// Loads only when guide_num says guides exist, and appends rather than replaces, so repeat
		// calls would add duplicates.
		if (guide_num>0){
			List<GuideObject> list = DataLoad.loadGuide(this.complex_id,
					this.object_type_id, DataDownTool.data_type_spot_guide);
			if(list.size()>0)
				this.guideList.addAll(list);
		}
	}

	@Override
	public List<GuideObject> getGuideList() {
		// Loads lazily when the list is empty; if nothing loads, every call tries again.
		if (this.guideList.size() < 1) {
			loadGuideList();
		}
		return this.guideList;
	}

	@Override
	public String getAudioUrl() {

		// A main-audio URL exists only for a 32-character md5; otherwise null.
		if (audio_md5.length()==32) {
			return NetWorkTools.getAudioUrl(audio_md5,
					this.getId(), this.getTourType(),
					NetWorkTools.Audio_Data_Type_Main);
		}
		return null;
	}
	@Override
	public float getMapLevel() {
		return mapLevel;
	}
	@Override
	public void setLatlng(double lat, double lng) {
		latitude=lat;
		longitude=lng;
		// Only the coordinate cache is reset; a distance cached in the last four seconds is still
		// returned.
		mGeoCoordinate=null;
	}
	@Override
	public int getSpotNum() {
		return spot_num;
	}

	@Override
	public String getTourSpeaker() {
		return speaker;
	}

	@Override
	public void setTourSpeaker(String speakerStr) {
		speaker = speakerStr;
	}
	@Override
	public List<ComplexObject> getComplexList() {
		return complexList;
	}
	@Override
	public int getAudioHead() {
		return audio_head;
	}
	@Override
	public int getComplexNum() {
		return complex_num;
	}
	@Override
	public int getComplexNumTotal(){
		return complex_num_total;
	}
	@Override
	public List<ITourData> getTrueVoiceList() {
		return trueVoiceList;
	}
	@Override
	public int getTrueVoiceNum() {
		return audio_num;
	}
	@Override
	public void setTrueVoiceNum(int audio_num) {
		this.audio_num=audio_num;
	}
	@Override
	public List<String> getParamList() {
		return paramList;
	}
	@Override
	public int getRouteLineNum() {
		return line_num;
	}
	@Override
	public List<String> getImageList() {
		return images;
	}
	@Override
	public Route searchRouteForKey(String key) {
		// Searches own routes first by case-insensitive name, then each sub object resolved
		// through allSpotCacheList, recursing depth-first; the first match wins.
		for(int i = 0;i<routeList.size();i++){
			if(routeList.get(i).getName().equalsIgnoreCase(key)){
				return routeList.get(i);
			}
		}
		//景点下的景点做查询
		for(int i=0;i<subObjectList.size();i++){
			ITourData mdata =TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,subObjectList.get(i).getTourId());
			if(mdata!=null){
				Route route=mdata.searchRouteForKey(key);
				if(route!=null){
					return route;
				}
			}
		}
		return null;
	}
	@Override
	public List<Route> getRouteList(){
		// Returns a fresh copy, so callers can change the list without touching routeList.
		List<Route> list=new ArrayList<Route>();
		for(int s=0;s<routeList.size();s++){
			list.add(routeList.get(s));
		}
		Log.e("getRouteList",getTourName()+"   getRouteList size="+list.size());
		return list;
	}
	@Override
	public void setRouteList(List<Route> list){
		Log.e("setRouteList",getTourName()+"   setRouteList size="+list.size()+" classType = "+classType);
		// Replaces the contents of routeList rather than keeping the caller's list.
		routeList.clear();
		for(Route r:list){
			routeList.add(r);
		}
	}
	@Override
	public List<SearchResultObject> readSearchBank() {
		// The base class has no search data and always returns an empty list.
		List<SearchResultObject> bank = new ArrayList<SearchResultObject>();
		return bank;
	}
	@Override
	public String getAudioMd5() {
		return audio_md5;
	}
	
	public void setIrregular_range(int irregular_range){
		this.irregular_range = irregular_range;
	}
	
	public int getIrregular_range(){
		return  this.irregular_range;
	}
	@Override
	public boolean equals(Object obj){
		boolean ret = false;
		if(obj!=null){
			if(obj instanceof TourDataBase){
				TourDataBase obj2 = (TourDataBase)obj;
				if(this.getTourId() == obj2.getTourId()){
					ret = true;
				}
			} else if(obj instanceof ComplexObject){
				ComplexObject obj2 = (ComplexObject)obj;
				if(obj2.id == this.getId() && obj2.type == this.getTourType()
						&& obj2.title.equalsIgnoreCase(this.getTourName())){
					ret = true;
				}
			}
		}
		return ret;
		
	}
	
	public ComplexObject convertToComplexObject(){
		ComplexObject obj = new ComplexObject();
		obj.title = this.getTourName();
		obj.source = this.audio_md5;
		obj.thumb = this.thumb_md5;
		obj.detail = getDesc();
		obj.id = this.getId();
		obj.type = this.getTourType();
		// Copies the item into a ComplexObject with fixed media type and recommended flag; the
		// other fields come straight from this item.
		obj.media_type_id = 3;
		obj.audio_duration = this.audio_duration;
		obj.recommended = 1;
		return obj;
	}
	
	public int getComplexObjectIndex(ComplexObject obj2){
		// Index 0 means obj2 is this item itself, i+1 is its position in complexList, and -1 means
		// null or no match; e.g. a match at complexList[2] returns 3.
		int ret = -1;
		if(obj2!=null){
			if(obj2.id == this.getId() && obj2.type == this.getTourType()
					&& obj2.title.equalsIgnoreCase(this.getTourName())){
				ret = 0;
			}  else if(complexList!=null){
				for(int i=0;i<complexList.size();i++){
					ComplexObject obj = complexList.get(i);
					if(obj.equals(obj2)){
						ret = i + 1;
						break;
					}
				}
			}
		}
		return ret;
	}

	@Override
	public boolean isBeacon(){
		return this.isBeaconFlag;
	}
	
	@Override
	public void setBeacon(boolean isBeacon){
		this.isBeaconFlag = isBeacon;
	}
	public boolean CheckCoord(double val)
	{
		// 0, 999 and -999 all count as unset, so a coordinate exactly on the equator or prime
		// meridian is skipped too.
		if(val==0 || val==999 || val==-999)
		{
			return false;
		}
		return true;
	}
	public void reCompCoordArea() {
		// Start outside any real range, so the first valid value sets both min and max.
		double uminLat = (double) 9999;
		double umaxLat = (double) -9999;
		
		double uminLng = (double) 9999;
		double umaxLng = (double) -9999;
		if(subObjectList!=null)
		{		
			for(int i=0;i<subObjectList.size();i++)
			{
				SubObject subobj=subObjectList.get(i);
				if(subobj!=null)
				{
					// A sub object's own box is used when both latitude edges are valid, else its
					// point; longitude is judged separately, so one axis can come from a box and
					// the other from a point.
					if(CheckCoord(subobj.minLat) && CheckCoord(subobj.maxLat))
					{
						uminLat=Math.min(uminLat, subobj.minLat);
						umaxLat=Math.max(umaxLat, subobj.minLat);
						
						uminLat=Math.min(uminLat, subobj.maxLat);
						umaxLat=Math.max(umaxLat, subobj.maxLat);
					}
					else if(CheckCoord(subobj.latitude))
					{
						uminLat=Math.min(uminLat, subobj.latitude);
						umaxLat=Math.max(umaxLat, subobj.latitude);
					}
					if(CheckCoord(subobj.minLng)&& CheckCoord(subobj.maxLng))
					{
						uminLng=Math.min(uminLng, subobj.minLng);
						umaxLng=Math.max(umaxLng, subobj.minLng);
						
						uminLng=Math.min(uminLng, subobj.maxLng);
						umaxLng=Math.max(umaxLng, subobj.maxLng);
					}
					else if(CheckCoord(subobj.longitude))
					{
						uminLng=Math.min(uminLng, subobj.longitude);
						umaxLng=Math.max(umaxLng, subobj.longitude);
					}
				}
			}		
		}
		// Spot places give points only.
		if (spotList != null) {
			for (int i = 0; i < spotList.size(); i++) {
				SpotPlace sp = spotList.get(i);
				if(CheckCoord(sp.latitude))
				{
					uminLat=Math.min(uminLat, sp.latitude);
					umaxLat=Math.max(umaxLat, sp.latitude);
				}
				if(CheckCoord(sp.longitude))
				{
					uminLng=Math.min(uminLng, sp.longitude);
					umaxLng=Math.max(umaxLng, sp.longitude);
				}
			}
		}
		// CheckCoord accepts ±9999, so the ordering tests decide. If no valid coordinate was seen,
		// uminLat stays 9999 > umaxLat -9999 and the old box is kept.
		if(CheckCoord(uminLat)&&CheckCoord(uminLng)&&CheckCoord(umaxLat)&& CheckCoord(umaxLng) && uminLat<=umaxLat && uminLng<=umaxLng)
		{
			minLat = uminLat;
			maxLat = umaxLat;
			minLng = uminLng;
			maxLng = umaxLng;
		}		
	}
	@Override
	public boolean ContainTourId(int tourId) {
		// Ids of 0 or below never match, and only direct children in subObjectList and spotList
		// are checked, not deeper levels.
		if (tourId>0) {
			if (subObjectList !=null ) {
				for (int i=0; i<subObjectList.size(); i++) {
					if (subObjectList.get(i).getTourId() ==tourId) {
						return true;
					}
				}
			}
			for (int i=0; i<spotList.size(); i++) {
				if (spotList.get(i).getTourId()==tourId) {
					return true;
				}
			}
		}
		
		return false;
	}
	@Override
	public boolean isSpecial(){
		return  this.special==1;
	}
}

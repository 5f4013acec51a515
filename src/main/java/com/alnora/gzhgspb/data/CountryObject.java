/*
 * Country-level tour node that owns a list of sub-objects and drives their map zoom staging, area
 * checks, nearby filtering, search and voice aggregation. Sub-objects get a rising minimum zoom
 * according to their list position through coutArray. This staging is recomputed on a delayed post
 * whenever resetMaxZoom changes maxZoom, and getMinZoomForId applies the same rule to a single id.
 * Several results are computed once and cached in fields: the converted rectangle, the range, the
 * true-voice list and, for five minutes, the nearby list.
 */
package com.alnora.gzhgspb.data;

import android.util.SparseArray;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.LocalLocationService;
import com.alnora.gzhgspb.service.Rectangle;
import com.alnora.gzhgspb.total.model.SearchResultObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 国家场景
 */
public class CountryObject extends TourDataBase{

	private long loadTimer = 0;// 计时器
	Rectangle rect = null;
	private int fenceValue = -1;
	/**
	 * Index thresholds for zoom staging: a sub-object at list position j falls into the first
	 * bucket i with j < coutArray[i] and gets maxZoom + i * 0.8.
	 */
	int[] coutArray = new int[]{20,30,40,50,60,75,360,480,600,5000000};
	
	List<SubObject> list = new ArrayList<SubObject>();
	private long lastListTimer = 0L;
	private boolean bTrueVoiceLoaded = false;

	public CountryObject() {
		super();
		object_type_id = 1;// 国家场景类型
		loadTimer = System.currentTimeMillis();
		classType = 1;
	}

	public Rectangle getRectangle() {
		// Built once from the corners converted by autoConvertCoord and then reused, so later
		// changes to the bounds are not picked up.
		if(rect == null){
			GeoCoordinate coord1 = GeoCoordinate.autoConvertCoord(minLat, minLng);
			GeoCoordinate coord2 = GeoCoordinate.autoConvertCoord(maxLat, maxLng);
			rect = new Rectangle(coord1.getLatitude(), coord1.getLongitude(), coord2.getLatitude(), coord2.getLongitude());
		}
		return rect;
	}
	
	
	/**
	 * 
	 * 描述： <br>获取全部的下级数据，包括城市，景区，父景点，景点
	 * @return
	 */
	public List<ITourData> getAllITourData() {
		List<ITourData> result = new ArrayList<ITourData>();
		result.addAll(subObjectList);
		return result;
	}
	public long getLoadTimer() {
		return loadTimer;
	}

	public void setLoadTimer(long loadTimer) {
		this.loadTimer = loadTimer;
	}
	

	@Override
	public String getIconPath() {
		String path;
		String md5 = getThumbName();
		// A name that is not 32 characters skips the file check and uses the default scene icon. A
		// missing file triggers checkMarkerImage with mode 0 and falls back to the default until
		// the file exists.
		if (md5.length() != 32) {
			path = DefinitionAdv.getSpotCoodDefPath("scene");
		} else {
			path = DefinitionAdv.getCountryPath(getId()) + md5 + "_"
					+ getId();
			File uppic = new File(path);
			if (!uppic.exists()) {
				TourDataTool.checkMarkerImage(this,
						0, path, spot_num);
				path = DefinitionAdv.getSpotCoodDefPath("scene");
			}
		}
		return path;
	}
	

	@Override
	public String getSelectIconPath() {
		String path;
		String md5 = getThumbName();
		if (md5.length() != 32) {
			path = DefinitionAdv.getSpotCoodDefPath("scene");
		} else {
			// Works like getIconPath but with an _s suffix and mode 1. The fallback is
			// scene_select only when the file is missing, and plain scene when the name is
			// invalid.
			path = DefinitionAdv.getCountryPath(getId())
					+ md5 + "_" + getId() + "_s";
			File uppic = new File(path);
			if (!uppic.exists()) {
				TourDataTool
						.checkMarkerImage(this, 1,
								path, spot_num);
				path = DefinitionAdv.getSpotCoodDefPath("scene_select");
			}
		}
		return path;
	}

	@Override
	public boolean isPlay() {// 属于主动播放方式，
		return true;
	}

	/**
	 * 根据poi点，判断是否在国家范围内
	 * 
	 * @param coord
	 * @return
	 */
	public boolean inScene(GeoCoordinate coord) {
		boolean br = false;
		// Any bound equal to 999 or -999 makes the test false; unlike getRectangle, this uses the
		// raw bounds without conversion.
		if (coord != null && Math.abs(minLat) != 999 && Math.abs(minLng) != 999 && Math.abs(maxLat) != 999 && Math.abs(maxLng) != 999) {
			
			Rectangle rect = new Rectangle(minLat, minLng, maxLat, maxLng);
			if (Rectangle.InRectangle(rect, coord))
				br = true;
		}
		return br;
	}
	
	/**
	 * 
	 * 描述： <br>获取所有的景点坐标放在MAP中， key为景点ID
	 * @param spotMap
	 */
	public void getAllGeoCoordinate(SparseArray<GeoCoordinate> spotMap){
		if(spotMap != null){
			for(int i=0; i< subObjectList.size(); i++){
				spotMap.put(subObjectList.get(i).getTourId(), subObjectList.get(i).getGeoCoordinate());
			}
		}
	}
	
	public int getObjectRange() {
		if (fenceValue == -1) {
			// Distance from the min corner to the centre of the bounding box, cached after the
			// first call.
			fenceValue = (int) LocalLocationService.compDist(
					minLat,
					minLng,
					(minLat + maxLat) / 2.0,
					(minLng + maxLng) / 2.0);
		}
		return fenceValue;
	}
	
	/**
	 * 
	 * 描述： <br>修改下级景点的最小显示层级
	 */
	public void changeSubMinzoom(){
		
		MyApp.saveLog(this.getTourName() + " 国家 changeSubMinzoom ："+subObjectList.size(),"asub.log");
		float rand = 0.8f;
		for (int j = 0; j < subObjectList.size(); j++) {
			SubObject obj = subObjectList.get(j);
			// For example, the 26th sub-object (j = 25) lands in bucket 1 and gets maxZoom + 0.8,
			// while the 101st (j = 100) lands in bucket 6 and gets maxZoom + 4.8. For id 666, each
			// sub-object is reset instead.
			if(getId() != 666){
				for(int i = 0; i < coutArray.length; i++){
					float step;
					if(j < coutArray[i]){
						step = i*rand;
						obj.minZoom =  maxZoom+step;
						obj.syncSubObjectMinZoom();
						break;
					}
				}
			}else{
				obj.resetMinZoom();
			}
		}
	}
	
	
	public List<SubObject> getNearbyObjectList(int fenceRange){//获取一定范围内的子对象
		List<SubObject> array = new ArrayList<SubObject>();
		for(int i=0;i < subObjectList.size();i++){
			if(TourDataTool.isTourDataFenceRange(subObjectList.get(i), fenceRange)){
				array.add(subObjectList.get(i));
			}
		}
		MyApp.saveLog(" 国家 " + this.getTourName()+" getNearbyObjectList... " + array.size() , "fenceDataRefresh.log");
		return array;
	}
	
	/**
	 * 
	 * 描述： <br>获取全部的需要在范围内的子列表
	 * @param fenceRange
	 * @return
	 */
	public List<SubObject> getNearbyObjects(int fenceRange){
		MyApp.saveLog("getNearbyObjects called  fenceRange="+fenceRange,"FenceTool.log");
		long tmpTimerNow = System.currentTimeMillis();
		
		// Serves the cached list for 300000 ms (five minutes); the lastListTimer > 0 check makes
		// the first call always rebuild.
		if(tmpTimerNow - lastListTimer < 300000L && lastListTimer >0 ){
			MyApp.saveLog("getNearbyObjects called list 直接返回 list size = "+ list.size() +" fenceRange="+fenceRange,"FenceTool.log");
			return list;
		}else{//5分钟后重新设置一次
			GeoCoordinate geoCoord = GlobalParam.getInstance().getLocationRough();
			// A rough location whose latitude or longitude lies within 0.01 of zero leaves both
			// the list and the timer untouched, so the next call tries again.
			if(Math.abs(geoCoord.getLatitude()) < 0.01 || Math.abs(geoCoord.getLongitude()) < 0.01){
				MyApp.saveLog("getNearbyObjects 位置没有准备好， 先返回空的 "+list.size(), "FenceTool.log");
				return list;//位置没有准备好， 先返回自己的列表
			}
			// The same list object is cleared and refilled, so callers holding an earlier result
			// see it change.
			list.clear();
			
			for(int i=0;i < subObjectList.size();i++){
				SubObject obj = subObjectList.get(i);
				if(TourDataTool.isTourDataFenceRange(obj, fenceRange)){
					list.add(obj);
				}
			}
			lastListTimer = tmpTimerNow;
			
			return list;
		}
	}

	@Override
	public void resetMaxZoom(float fMaxZoom) {
		MyApp.saveLog("国家 resetMaxZoom  " + fMaxZoom + " maxZoom " + this.maxZoom, "a_resetMaxZoom.log");
		// Only a changed value updates the route min zooms and restages the sub-objects; the
		// restaging runs 50 ms later on the post handler.
		if(this.maxZoom != fMaxZoom){
			this.maxZoom = fMaxZoom;
			for(int i=0; i< routeList.size(); i++){
				routeList.get(i).setMinZoom(this.getMinZoom()+0.1f);
			}
		}else{
			return;
		}
		MyApp.getInstance().getPostHandler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				changeSubMinzoom();
			}
		}, 50L);
	}
	@Override
	public List<ITourData> getTrueVoiceList() {
		// Collected only once, so later calls return the same list even if the children change.
		// The country adds itself when its audio zip still needs downloading.
		if(!bTrueVoiceLoaded){
			List<ITourData> allTourData = this.getAllITourData();
			trueVoiceList.clear();
			MyApp.saveLog("country allTourData.size()="+allTourData.size(), "getTrueVoiceList.log");
			for(int i=0; i< allTourData.size(); i++){
				ITourData itData = allTourData.get(i);
				MyApp.saveLog(i + " " + itData.getTourName()+ " country itData.getTrueVoiceList().size()="+itData.getTrueVoiceList().size(), "getTrueVoiceList.log");
				trueVoiceList.addAll(itData.getTrueVoiceList());
			}
			if(isAudioZipNeedDownload())
				trueVoiceList.add(CountryObject.this);
			bTrueVoiceLoaded = true;
		}
		return trueVoiceList;
	}
	
	@Override
	public List<SearchResultObject> readSearchBank() {
		List<SearchResultObject> searchBank = new ArrayList<SearchResultObject>();
		SearchResultObject searchResultObject = TourDataTool.getSearchResultObject(this);
		if(searchResultObject != null)	searchBank.add(searchResultObject);
		//复合对象	
		if(getComplexNum() > 0){
			for(int i =0; i < complexList.size(); i++){
				ComplexObject complex = complexList.get(i);
				searchResultObject = TourDataTool.getSearchResultObject(this,complex);
				if(searchResultObject != null)	searchBank.add(searchResultObject);
			}
		}
		//下级数据
		for(int i = 0; i< getAllITourData().size(); i++){
			ITourData itDataIn = getAllITourData().get(i);
			// Sub-object entries are swapped for the complete tour data by id and type before
			// their search entries are read; a failed lookup skips that child.
			if(itDataIn instanceof SubObject){
				itDataIn = TourDataTool.getCompleteTourDataForId(itDataIn.getId(),itDataIn.getTourType());
			}
			if(itDataIn != null){
				List<SearchResultObject> searchbankTmp = itDataIn.readSearchBank();
				searchBank.addAll(searchbankTmp);
			}
		}
		return searchBank;
	}
	
	@Override
	public String getTtsBrief() {

		return desc;
	}
	
	
	/**
	 * 
	 * 描述： <br>计算一定格下面的层级递进因素，递增多少
	 * @param score
	 * @param type
	 * @return
	 */
	public  float compZoomStep(int score, int type){
		// The base step is 0.8, or 0.5 for type 2, and 1.2 for id 666 regardless of type. It is
		// multiplied by 4 when the score is at most 60, by 3 when at most 70 and by 2 when at most
		// 80. For example, type 2 with score 65 gives 0.5 * 3 = 1.5.
		float step = 0.8f;
		if(type == 2){
			step = 0.5f;
		}
		if(getId() == 666)
			step = 1.2f;
		if(score <= 60){
			step = step*4.0f;
		}else if(score <= 70){
			step = step*3.0f;
		}else if(score <= 80){
			step = step*2.0f;
		}
		return step;
	}
	
	@Override
	public float getMinZoomForId(int tourId) {
		List<ITourData> list = getAllITourData();
		float rand = 0.8f;
		for(int i = 0; i < list.size(); i++){
			if(list.get(i).getTourId() == tourId){
				// Id 666 uses the score-based step, while other countries use the position bucket
				// as changeSubMinzoom does; an unknown tourId returns maxZoom.
				if(getId() == 666){//国家的就直接计算
					return this.maxZoom + compZoomStep((int)list.get(i).getTourScore(), list.get(i).getTourType());
				}else{
					for(int j = 0; j < 10; j++){
						float step;
						if(i < coutArray[j]){
							step = j*rand;
							return this.maxZoom+step;
						}
					}
				}
			}
		}
		return this.maxZoom;
		
	}

}

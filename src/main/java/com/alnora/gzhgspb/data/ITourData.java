/*
 * Common contract for tour objects of several kinds, such as city, country, scene and spot. It
 * lets map, guide, audio and search code treat every kind the same way. It covers identity and
 * parent links, position and bounds, zoom range, text and images, audio state and routes.
 */
package com.alnora.gzhgspb.data;

import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.total.model.SearchResultObject;

import java.util.List;

public interface ITourData 
{
	 /**
	  * Kind codes of tour objects; 999 is the group kind.
	  */
	 int Tour_City_Type=0;
	 int Tour_CountryType=1;
	 int Tour_Scene_Type=2;
   	 int Tour_Spot_Type=3;
   	 
   	 int Tour_Group_Type=999;
   	 
   	 /**
   	  * Offsets added to an id to build a tour id; ExploreObject, for example, adds 600000 to its
   	  * parent's id, so parent 12 becomes 600012.
   	  */
   	 int Tour_City_Base_Number=10000;
   	 int Tour_Country_Base_Number=8000;
   	 int Tour_Scene_Base_Number=100000;
   	 int Tour_Route_Base_Number=700000;
   	 int Tour_Spot_Base_Number=200000;
   	 int Tour_Explore_Base_Number=600000;
   	 int Tour_Continent_Base_Number=10;
   	 int Tour_NewSpot_Base_Number=1000;
   	 int Tour_MarkerGroup_Base_Number=5000000;
   	 
   	 
   	 String Tour_Create_Market_Label_Icon="Tour_Create_Market_Label_Icon";
   	 String Tour_Create_Group_Market_Icon="Tour_Create_Group_Market_Icon";
   	 String Tour_Create_Spot_Market_Icon="Tour_Create_Spot_Market_Icon";
   	 String Tour_Create_Spot_Market_Icon_ID="Tour_Create_Spot_Market_Icon_ID";
   	 
   	 GeoCoordinate getGeoCoordinate();
	 List<SearchResultObject> readSearchBank();
	 int getTourId();
	 boolean ContainTourId(int tourId);
	 int getParentId();
   	 int getParentType();
   	 int getId();
	 boolean isSpecial();
	 int getTourType();
	 double getTourLat();
	 double getTourLng();
	 String getTourName();
	 String getTourNameEn();
	 String getTourSpeaker();
	 void setTourSpeaker(String username);
	 
	 String getTtsBrief();
	 double getTourScore();	
	 int getSpotNum();
	 int getRouteLineNum();	
	 String getDescSub();//子节点简介
	 int getComplexNumTotal();//子节点个数 包括子节点的子节点
	 int getComplexNum();//直接子节点
	 List<ComplexObject> getComplexList();
	 int getTrueVoiceNum();
	 void setTrueVoiceNum(int trueVoiceNum);
	 List<ITourData> getTrueVoiceList ();
	 int getGuideNum();
	 List<GuideObject> getGuideList();
	 void loadGuideList();
	 List<String> getImageList();
	 List<String> getParamList();
	 int getToSelfDistance();
	 int getToSelfDistance(double lat,double lng);

	 
	 double getMaxLat();
	 double getMinLat();
	 double getMaxLng();
	 double getMinLng();
	 
	 /**
	  * ExploreObject, for example, uses its parent's maximum zoom as its minimum and fixes its own
	  * maximum at 22.
	  */
	 float getMaxZoom();
	 float getMinZoom();	
	 float getMinZoomForId(int id);
	 void setMaxZoom(float maxZoom);
	 float getMapLevel();	 
	 double getTourRadius();
	 void resetMaxZoom(float zoom);
	 void setTourRadius(double tourRadius);
	 
	 
	 int getTourDataType();
	 String getDesc();
	 
	 
	 String getIconPath();
	 String getLabelPath();
	
	 //选中路线时的marker
	 String getSelectIconPath();
	 
	 
	
	//缩略图
	 String getThumbPath();
	 String getThumbName();
	 
	 //音频路径
	 String getAudioPath();
	 int getAudioHead();
	 String getAudioUrl();
	 String getAudioMd5();	
	 boolean isAudioLocalExist();
	 boolean isAudioZipNeedDownload();
	 boolean isAudioFlag();
	 String getAudioPath_only();
	 
	 //观光路线的信息
	 Route searchRouteForKey(String lineKey);
	 List<Route> getRouteList();
	 void setRouteList(List<Route> routeList);
	 boolean isBeacon();
	 void setBeacon(boolean beacon);
	 void setLatlng(double Lat,double Lng);
	 boolean isPlay();
}

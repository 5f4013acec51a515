/*
 * Integer codes that tell kinds of objects apart, such as cities, scenic areas, spots, route types
 * and map marker groupings. They are plain int constants, so any int can be passed where a code is
 * expected and nothing checks that it is one of these.
 */
package com.alnora.gzhgspb.total.model;

public class ObjectTypeIdList {
	public static final int City = 0;
	public static final int COUNTRY = 1;
	public static final int Scene = 2;
	public static final int Spot = 3;
	
	public static final int TravelNote = 4;
	public static final int SceneRecommendRoute = 5; //景区推荐线路
	public static final int Digest = 6; //景区推荐线路摘要
	
	public static final int CityRoute = 7; //城市推荐线路
	public static final int CityRouteDay = 8; //城市推荐线路天
	public static final int SpotReference = 9; //景点推荐
	
	public static final int WebAddressQuoteCategory = 10; //网址与目录的映射关系
	
	public static final int DomesticTourRoute = 11; //国内游：另类
	public static final int ForeignTourRoute = 12; //国外游：另类
	public static final int RouteTour = 13; //跟团游
	
	/**
	 * Codes from 100 upward lie outside the 0 to 13 range of content kinds, so the two groups
	 * never share a value.
	 */
	public static final int Continents = 100; //面包屑导航大洲的处理
	public static final int MarkerGroupType = 101; //地图显示点分格子
	public static final int MarkerGroupAlikeType = 102; //地图显示点分格子
	public static final int MarkerGroupExploreType = 103; //地图显示点分格子
	public static final int SubObject = 104;  // 子景点
	
	public  static final int CommodSpot = 205;
	public static final int PeripherySpot = 206; // 周边景点总的标记
}

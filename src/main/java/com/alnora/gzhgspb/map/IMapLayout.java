package com.alnora.gzhgspb.map;

import com.alnora.gzhgspb.trace.TracePoint;

/**
 * 定义与地图相关界面接口
 */
public interface IMapLayout {
	/**
	 * init 初始化地图与外部事件
	 * @param mapAction 事件
	 */
	void init(IMapAction mapAction);

	/**
	 * 开始线条动画
	 */
	public void startLineAnimateForApp();

	/**
	 * refreshMarkerIcon 刷新marker
	 * 
	 * @param spotId 需要刷新的景点ID
	 */
	void refreshMarkerIcon(int spotId);

	/**
	 * refreshMarkerLabel 刷新地图文字标签
	 */
	void refreshMarkerLabel(int spotId);

	/**
	 * Takes its update as a String, so each implementation parses it.
	 */
	void changeSpotPoint(String obj);

	void changeTracePoint(String obj);

	/**
	 * locationException 定位异常提示
	 */
	void locationException();

	/**
	 * getLastMapParam 刷新地图动画
	 */
	void getLastMapParam();

	/**
	 * spotTypeChange 换装不同等级景点覆盖物（地图文字标签）
	 */
	void spotTypeChange();

	/**
	 * selectPoi 选择目标点
	 * 
	 * @use 1.获取选择点位置，根据状态判断
	 * 
	 *      2.移动并缩放到该点
	 * 
	 *      3.按标注类型
	 * 
	 * @param selectId
	 */
	void selectPoi(int selectId);

	/**
	 * audioStop 自定控制声音开关
	 */
	void audioStop();

	/**
	 * An overload of audioStop() that takes an int; implementations must provide both.
	 */
	void audioStop(int isPlay);

	/**
	 * changePoint 在线地图当前是否可以画线
	 */
	void changePoint(int type);

	/**
	 * autoAnimateStop 开始停止
	 */
	void autoAnimateStop();

	/**
	 * autoPlayChange 自动播放当前events
	 */
	void autoPlayChange(int status);

	/**
	 * setMyAngle 获取当前我方方向
	 * 
	 * @param myAngle
	 */
	void setMyAngle(float myAngle);

	/**
	 * resetTourLineForApp 重新画路线（重新设置过后）
	 * 
	 * @param flag
	 */
	void resetTourLineForApp(boolean flag);

	/**
	 * addTracePointObjectWithApp 添加脚印数据
	 */
	void addTracePointObjectWithApp(TracePoint tracePoint);

	/**
	 * getMapCenter 获取地图中心点
	 */
	void getMapCenter();

	/**
	 * initLatlng 初始化地图中心点
	 */
	void initLatlng(double lat, double lng, int zoom);
	
	/**
	 * 地图容器清空动画
	 */
	void clear();
}

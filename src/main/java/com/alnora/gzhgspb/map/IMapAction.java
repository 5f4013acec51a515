package com.alnora.gzhgspb.map;

import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.trace.TraceLine;

import java.util.List;

/**
 * 定义与地图相关事件接口
 * @use 1.需要定义地图切换图标感应事件包括[关键字查询点击，热点切换，视频录像切换，贴近点击跟随事件]
 * 	    2.地图增加全屏模式[包括全屏时对应过程显示动画，构建成一个类]
 * 		 1).路线全部显示（发送路线指令前的动作）
 * 		 2).线路上全部景点显示（发送路线指令后的动作）
 * 		 3).脚印全部显示（针对脚印两次之间的范围）
 * 		 4).场景景点全部显示（针对当前场景视角（定时轮循，或者上下两次可视坐标点大于10米时展示））
 * 		 5).我所有的脚印全部显示（参照脚印两次之间）地图状态显示时才更新脚印和景点
 */
public interface IMapAction {
	/**
	 * Zoom level used when no other zoom is given.
	 */
	int DEFAULT_MAP_ZOOM=19;//默认地图放大值
	
	/**
	 * Value passed when the full-screen map animation ends.
	 */
	int FULL_MAP_ANIM_FINISH=1999;//[地图全屏动画完成后触发] 1999全屏结束，也可以为直接开始了
	
	/**
	 * Template type codes are 3 and 4. The FULL_MAP_* codes below run from 0x64 (100) to 0x6A
	 * (106); keep the two sets apart.
	 */
	int TemplateType_Foot=0x03;//脚印显示和跟踪
	int TemplateType_RoureLine=0x04;
	
	
	
	int FULL_MAP_AUTO_PLAY_TYPE=0x6A;//自动播放时模式
	static final int FULL_MAP_CUSTOM_TYPE = 0x69;// 检索&&选择
	static final int FULL_MAP_FOOT_SPOT = 0x67;// 脚迹检测附近所有的点
	/**
	 * This name and FULL_MAP_LAST＿LOCATION contain a full-width underscore (＿) and must be written
	 * exactly as declared.
	 */
	public static final int FULL_MAP_MY＿LOCATION = 0x68;// 自己的位置为中心点显示
	static final int FULL_MAP_SCENE_SPOT = 0x64;// 场景中景点（导航得的路径，推荐，后期增加定制区域）
	public static final int FULL_MAP_LAST＿LOCATION=0x65;//获取最后一次定位显示
	public static final int FULL_MAP_ROUTE_SPOT = 0x66;// 显示路线中所有的景点
	
	
	
	/**
	 * getTemplateType 获取模板类型
	 * @use 根据模块判断场景类型（根据当前选择的icon做为场景切换方式）
	 */
	int getTemplateType();
	
	/**
	 * 判断是否显示[热点、景点]图标
	 */
	boolean isShowSpot();
	
	/**
	 * mapCameraChangeFinish 地图发生完成
	 * @param zoom 缩放值
	 * @param center 中心点
	 */
	void mapCameraChangeFinish(float zoom,GeoCoordinate center,GeoCoordinate last);
	
	

	/**
	 * mapOnClick 刷新状态
	 * @use  隐藏界面上多余元素
	 */
	void mapOnClick();
	
	
	
	/**
	 * markerClick 执行点击事件
	 * @param obj
	 */
	void markerClick(Object obj);
	
	/**
	 * isMarkerClick 是否执行点击事件
	 */
	boolean  isMarkerClick();
	
	
	
	/**
	 * getInitMapType 获取定位时地图状态
	 */
	int getInitMapType();
	
	
	/**
	 * getTraceLine 获取当前轨迹线Trace
	 */
	TraceLine getTraceLine();
	
	
	/**
	 * isDrawTourLine 是否可以重画线
	 */
	boolean isDrawTourLine();
	
	
	
	/**
	 * 等待添加的列表，用于场景转换标记
	 */
	List<Integer> getCurrentRouteList();
	
	/**
	 * 获取已经选择状态下景点
	 */
	int getSelectSpotId();
	
	/**
	 * 获取脚印最后一个点的位置（中心位置）
	 */
	GeoCoordinate getLastCoord();
	
	
	/**
	 * 是否动画执行结束
	 */
	boolean isLineAnimate();
	
	/**
	 * 获取缩放类型
	 */
	float getMapZoom();
	
	/**
	 * 自定动画执行
	 * @param status
	 */
	void footAnimEvent(int status);
	
	/**
	 * 获取自定义的景区类型
	 */
	List<Integer> getCustomSpotTypes();
	
	/**
	 * isSnapsshot 保存快照
	 */
	boolean isSnapsshot();
	
	
	
	/**
	 * sendMapParam 发送请求mapParam保留参数
	 * @param zoom
	 */
	void sendMapParam(float zoom,double lat,double lng);
	
	/**
	 * sendMapCenter 发送地图中心
	 * @param lat
	 * @param lng
	 */
	void sendMapCenter(double lat,double lng);
	
	/**
	 * 获得缓存保留参数(string)
	 */
	String getCacheParam();
	
	/**
	 * 显示全屏状态下地图所有显示
	 * @param templateType
	 */
	void sceneMapFull(int templateType);
	
	/**
	 * 地图标签显示
	 */
	boolean isShowMarkerLabel();
}

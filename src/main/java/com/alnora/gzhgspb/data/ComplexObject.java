/*
 * Serializable media record attached to a tour item, carrying ids, popularity and file names. It
 * resolves its audio URL and its local audio and thumbnail paths through helper tools. Records
 * sort by popularity and can be matched against cached tour data by id, type and title ignoring
 * case.
 */
package com.alnora.gzhgspb.data;

import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.service.NetWorkTools;

import java.io.Serializable;

public class ComplexObject implements Serializable, Comparable<ComplexObject>

{

	private static final long serialVersionUID = 199480414396372612L;
	 
	
	// 属性
	public int id = 0;// 复合对象id
	public int type = 0; // 复合对象类型
	public int media_type_id = 0;// 媒体类型
	public  int collect_num = 0;// 人气指数 
	public  int recommended = 0;// 是否推荐
	public  String title = "";// 标题
	public  String url = "";// 媒体文件路径
	public  String source = ""; // 媒体文件名
	public  String thumb = "";// 缩略图文件名
	public  String detail = "";// 媒体描述
	public int audio_duration = 0; 
	
	 
	public ComplexObject()
	{
		super();
	}
	
	public int getTourId()
	{
		return TourDataTool.getTourDataId(type, id);
	}
	/**
	 * 
	 * 描述： <br>获取复合对象的音频URL
	 * @return
	 */
	public String getComplexAudioUrl(){
		String strUrl = NetWorkTools.getAudioUrl(source,id, type, NetWorkTools.Audio_Data_Type_Complex);
		return strUrl;
	} 
	
	/**
	 * 
	 * 描述： <br>返回是否为城市，景区或景点
	 * @return
	 */
	public ITourData isTourObject(){
		// The cached lookup by id and type is confirmed with equals, so a cached item whose name
		// differs by more than letter case is not returned.
		ITourData tourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,id, type);
		//判断 tourData 和 complexobject 是否相等， tourData本身是可以与complexobject比较的
		if(tourData != null && tourData.equals(this))
			return tourData;
		else
			return null;
	}
	
	/**
	 * 
	 * 描述： <br>获取复合对象的音频文件路径
	 * @return
	 */
	public String getComplexAudioPath() {
		return TourDataTool.getLocalComplextAudioPath(source);
	}
	
	/**
	* 
	* 描述： <br>获取复合对象的缩略图文件路径
	* @return
	*/
	public String getComplexThumbPath() {
		// Only a 32-character thumb name produces a path; a null name or any other length gives an
		// empty string.
		if(thumb != null && thumb.length() == 32){
			return DefinitionAdv.getThumbPath()+ thumb;
			}
		return "";
	}
	
	@Override
	public int compareTo(ComplexObject o) {
		// Orders by collect_num in descending order, so a list sorted with this comparison puts 10
		// before 3.
		return (collect_num < o.collect_num ? 1 : (collect_num==o.collect_num ? 0 : -1));
	}

	@Override
	public boolean equals(Object obj) {
		boolean equ = false;
		if(obj != null){
			if(obj instanceof TourDataBase){
				TourDataBase dataBase = (TourDataBase)obj;
				// A TourDataBase is matched on id, tour type and name ignoring case, mirroring the
				// ComplexObject branch below.
				equ = (id == dataBase.getId() && type == dataBase.getTourType()&& title.equalsIgnoreCase(dataBase.getTourName()));
			}else if(obj instanceof ComplexObject){
				ComplexObject tmpObject = (ComplexObject) obj;
				equ = (id == tmpObject.id && type == tmpObject.type && title.equalsIgnoreCase(tmpObject.title));
			}
		}
		return equ;
	}
}

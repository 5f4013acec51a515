/*
 * Represents a merged map marker that stands for several spots whose ids are held in spotIdList.
 * Its tour id is derived from those ids and cached, and it is shown from the parent's max zoom up
 * to zoom 22. Its icon is a pre-rendered group image chosen by spot count, which is generated in
 * the background when it is missing.
 */
package com.alnora.gzhgspb.data;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.runnable.CreateGroupMarkerRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlikeMarkerObject extends TourDataBase{
	
	public List<Integer> spotIdList = new ArrayList<Integer>();
	private int alikeId = -1;//折叠后在-1的基础上累加每个 200000 + spotIdList.get(i)
	
	public AlikeMarkerObject(){
		super();
		object_type_id = 102;//合并的图标
		classType = 102;
	}
	@Override
	public int getTourId(){
		// The id is computed only while it is still negative, so a non-empty list fixes it after
		// the first call. For example, ids [5, 7] give -1 + 200005 + 200007 = 400011, while an
		// empty list leaves the id at -1.
		if(alikeId < 0){
			for(int i = 0;i < spotIdList.size(); i++){
				alikeId += 200000+ spotIdList.get(i);
			}
		}
		return alikeId;
	}
	@Override
	public float getMinZoom() {
		ITourData pData = MyApp.getInstance().getTourData(getParentType(), getParentId());
		// Returns 0 when the parent cannot be found.
		return pData != null ? pData.getMaxZoom() : 0;
	}
	@Override
	public float getMaxZoom() {
		
		return 22.0f;
	}
	public List<Integer> getSpotIdList() {
		return spotIdList;
	}
	@Override
	public String getIconPath() {
		String savePath = PathTools.getGroupMarkerPath(spotIdList.size(),102);
		File uppic = new File(savePath);
		if(!uppic.exists()){//组合图标不存在时后台生成，先返回默认图标
			CreateGroupMarkerRunnable.startTask(TourDataTool.getMarkerGroupTypeId(spotIdList.size(),102), savePath, spotIdList.size(), 102);
			savePath = DefinitionAdv.getSpotCoodDefPath("exploreMarker");
		}
		return savePath;
	}
	@Override
	public String getLabelPath() {
		return "";
	}

}

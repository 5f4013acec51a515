/*
 * A map marker that groups the explore spots of a parent tour object, with type id 103. It has no
 * position of its own: on each call its coordinates and minimum zoom are read from the parent
 * through MyApp. Label and icon images are drawn by background tasks the first time they are
 * requested.
 */
package com.alnora.gzhgspb.data;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.runnable.CreateGroupMarkerRunnable;
import com.alnora.gzhgspb.runnable.CreateMarkerLableRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExploreObject extends TourDataBase
{
	private String name=null;
	private List<SpotPlace> exploreSpotList;
	
	public ExploreObject() {
		super();
		exploreSpotList=new ArrayList<SpotPlace>();
		object_type_id=103;		
	}
	
	@Override
	public String getLabelPath() {
		// If the label image is not on disk yet, a background task is started to draw it and an
		// empty path is returned for now; a later call finds the file.
		String label_path=DefinitionAdv.getSceneMapTextIconPath()+getTourId();
		File lf=new File(label_path);
		if(!lf.exists())
		{
			CreateMarkerLableRunnable.startTask(getTourId(),getName(), label_path, false);
			label_path="";
		}
		return label_path;
	}
	
	@Override
	public int getTourId() {
		// Example: parent id 12 gives tour id 600012.
		return getParentId()+ITourData.Tour_Explore_Base_Number;		
	}
	
	@Override
	public double getTourLat() {
		ITourData parent_tour=MyApp.getInstance().getTourData(getParentType(), getParentId());
		return (parent_tour!=null)?parent_tour.getTourLat():0;
	}
	@Override
	public double getTourLng() {
		ITourData parent_tour=MyApp.getInstance().getTourData(getParentType(), getParentId());
		return (parent_tour!=null)?parent_tour.getTourLng():0;
	}
	
	@Override
	public float getMinZoom() {
		ITourData parent_tour=MyApp.getInstance().getTourData(getParentType(), getParentId());
		// The parent's maximum zoom becomes this object's minimum, so the marker shows once the
		// map zooms past the parent. Without a parent, position and zoom fall back to 0.
		return (parent_tour!=null)?parent_tour.getMaxZoom():0;
	}
	@Override
	public float getMaxZoom() {		
		return 22;
	}
	
	public List<SpotPlace> getExploreSpotList() {
		return exploreSpotList;
	}
	/**
	 * Copies the given spots into the existing list instead of keeping the caller's list.
	 */
	public void setExploreSpotList(List<SpotPlace> spotList) {
		exploreSpotList.clear();
		exploreSpotList.addAll(spotList);
	}
	
	public String getName() {
		if(name==null)
			name=MyApp.getInstance().getResources().getString(R.string.txt_wanted);
		return name;
	}

	
	@Override
	public String getIconPath() {		
		// The marker image depends on the spot count, so a list of a different size gets a
		// different path. Until that file exists, the default explore marker is returned.
		String icon_path=PathTools.getGroupMarkerPath(exploreSpotList.size(),103);
		File mf=new File(icon_path);
		if(!mf.exists())
		{
			CreateGroupMarkerRunnable.startTask(TourDataTool.getMarkerGroupTypeId(exploreSpotList.size(), 103), icon_path,exploreSpotList.size(),103);
			icon_path=DefinitionAdv.getSpotCoodDefPath("exploreMarker");
		}
		return icon_path;
	}
	
}

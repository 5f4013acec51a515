/*
 * Tour entry with classType 104 that stands in for a country, city or scene object, which it finds
 * in TourDataTool's cache by its tour id. Most methods forward to that object: zoom values, nearby
 * lists, complex lists and the TTS brief all go through it, and object_type_id or the runtime
 * class chooses the cast. The entry also keeps its own bounds. setRectList stores the section
 * rectangles and derives the outer box from them, and inScene tests a coordinate against the box
 * and then against the sections. Icon getters fall back to default paths while they request any
 * marker file that is missing.
 */
package com.alnora.gzhgspb.data;

import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.runnable.DataDownloadRunnable;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.LocalLocationService;
import com.alnora.gzhgspb.service.MapZoomCache;
import com.alnora.gzhgspb.service.Rectangle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SubObject extends TourDataBase implements Comparable<SubObject> {
	public int scene_audio = -1; // 栏目音频
	public String scene_audio_md5 = "";
	/**
	 * Cached result of getObjectRange. -1 means it has not been computed yet; once set, it is
	 * kept.
	 */
	private int fenceValue = -1;
	/**
	 * Section rectangles copied in by setRectList. inScene checks them only when there are two or
	 * more.
	 */
	private List<Rectangle> listRect = new ArrayList<Rectangle>();

	public SubObject() {
		classType = 104;
		is_play=0;
	}

	@Override
	public void resetMaxZoom(float zoom) {
		if (maxZoom != zoom)
			maxZoom = zoom;
		ITourData td = TourDataTool.getTourDataForId(
				TourDataTool.allSpotCacheList, getTourId());
		if (td != null) {
			if (td instanceof CityObject) {
				CityObject obj = (CityObject) td;
				obj.resetMaxZoom(zoom);
			} else if (td instanceof SceneObject) {
				SceneObject obj = (SceneObject) td;
				obj.resetMaxZoom(zoom);

			} else if (td instanceof CountryObject) {
				CountryObject obj = (CountryObject) td;
				obj.resetMaxZoom(zoom);

			}
		}

	}


	/**
	 * 将自己的最小缩放级别赋值给对应的国家、城市或景区对象。
	 */
	public void syncSubObjectMinZoom() {
		// Copies minZoom to the cached object. The object_type_id code picks the cast (1 country,
		// 0 city, 2 scene), so the code must match the cached object's class. Nothing is copied
		// when the cached entry is itself a SubObject.
		ITourData td = TourDataTool.getTourDataForId(
				TourDataTool.allSpotCacheList, getTourId());
		if (td != null) {
			int type = this.object_type_id;
			if (!(td instanceof SubObject)) {
				if (type == 1) {
					CountryObject obj = (CountryObject) td;
					if (obj != null) {
						obj.minZoom = this.minZoom;
					}
				} else if (type == 0) {
					CityObject obj = (CityObject) td;
					if (obj != null) {
						obj.minZoom = this.minZoom;
					}
				} else if (type == 2) {
					SceneObject obj = (SceneObject) td;
					if (obj != null) {
						obj.minZoom = this.minZoom;
					}
				}
			}
		}

	}

	public void reloadMaxZoom() {
		// The zoom cache returns -1 when it has no stored zoom for this tour id, and maxZoom is
		// then left as it is.
		float zoom=(float) MapZoomCache.getInstance().getZoom(this.getTourId());
		if(zoom!=-1)
			maxZoom = zoom;
		
	}

	/**
	 * 最小缩放级别与分值有关。
	 */
	public void resetMinZoom() {
		// Lower scores raise minZoom more, in steps. Example: a scene (type 2) uses a step of 0.5,
		// so a score of 75 adds 2 × 0.5 = 1.0. A score above 90 adds nothing. The increase adds to
		// the current value, so each call raises minZoom again.
		float tmpZoom = 0f;
		float step=0.8f;
		if (object_type_id == 2) {
			step=0.5f;
		}
		// The country parent with id 666 gets a larger step and a fixed maxZoom of 5.5. A score of
		// 50 then adds 4 × 1.2 = 4.8.
		if (this.getParentType() ==1&&this.getParentId()==666) {
				step=1.2f;
				maxZoom=5.5f;
		}
		if (score_value <= 60) {
			tmpZoom = step*4;
		} else if (score_value <= 70) {
			tmpZoom = step*3;
		} else if (score_value <= 80) {
			tmpZoom = step*2;
		} else if (score_value <= 90) {
			tmpZoom = step;
		}
		
		minZoom += tmpZoom;
		// maxZoom is raised by 2 only once, so it can still be below minZoom after this.
		if (minZoom > maxZoom)
			maxZoom += 2;
		
		MyApp.saveLog(" SubObject resetMinZoom :" 
		+ this.getTourName()+" id "+getId()+" type "+getTourType()+" score_value "+score_value+ " minZoom " + minZoom + " maxZoom " + maxZoom,
				"asub.log");

	}

	public void resetMoveLatLng() {
		// Shifts the bounds and the centre by the app-wide offsets. The shift adds to the current
		// values, so calling twice shifts twice.
		double moveLat = MyApp.moveLat;
		double moveLng = MyApp.moveLng;
		minLat += moveLat;
		minLng += moveLng;
		maxLat += moveLat;
		maxLng += moveLng;
		latitude += moveLat;
		longitude += moveLng;
	}

	public boolean inScene(GeoCoordinate coord) {
		if (coord != null) {
			// A bound whose absolute value is 999.0 counts as unset, and no coordinate is then
			// inside.
			if (Math.abs(minLat) == 999.0
					|| Math.abs(minLng) == 999.0
					|| Math.abs(maxLat) == 999.0
					|| Math.abs(maxLng) == 999.0)
				return false;
			Rectangle rect = new Rectangle(minLat, minLng, maxLat, maxLng);
			 MyApp.saveLog(name + " inScene "+minLat+"  "+minLng+"  "+maxLat+" "+maxLng+" coord "+coord.getLatitude()+
						"  "+coord.getLongitude(),"LogPT.txt");
			if (Rectangle.InRectangle(rect, coord)) {
				 MyApp.saveLog("在大景区范围："+"<"+name+"> 范围内。"+" readRectList().size() = "+readRectList().size(),"LogPT.txt");
				// With zero or one section, being inside the outer box is enough. With two or more
				// sections, the coordinate must also fall inside one of them, because parts of the
				// box may lie outside every section.
				if (listRect.size() > 1) {
					 MyApp.saveLog("进入小景区范围检查："+listRect.size()+" "+coord.getLatitude()+" "+coord.getLongitude(),"LogPT.txt");
					for (int i = 0; i < listRect.size(); i++) {
						Rectangle rect1 = listRect.get(i);
						if (Rectangle.InRectangle(rect1, coord)) {
							MyApp.saveLog("在景区："+"<"+name+"> 范围内。"+" 第"+i+" section","LogPT.txt");
							return true;
						}
					}
					MyApp.saveLog("进入小景区范围检查："+"没有一个是里面的","LogPT.txt");
				} else {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public String getTtsBrief() {
		// Reads the brief from the complete tour data for this tour id, or returns an empty string
		// when there is none.
		ITourData td = TourDataTool.getCompleteTourDataForId(getTourId());
		if (td != null) {
			return td.getTtsBrief();
		}
		return "";
	}

	@Override
	public String getIconPath() {
		// The icon file name is thumb_md5 and complex_id joined by "_" under the data base path.
		// If that file is missing, the image is requested (mode 0) and the default scene icon is
		// returned for now.
		String path = DataDownTool.getDataBasePath(complex_id, object_type_id)
				+ thumb_md5 + "_" + complex_id;
		File markerFile = new File(path);
		if (!markerFile.exists()) {
			TourDataTool.checkMarkerImage(this, 0, path, this.spot_num);
			path = DefinitionAdv.getSpotCoodDefPath("scene");
		}
		return path;
	}

	@Override
	public String getSelectIconPath() {
		String path = "";
		String md5 = getThumbName();
		// Only a 32-character thumb name is used to build a path. The selected icon adds "_s" to
		// the name and requests the image with mode 1 when the file is missing.
		if (md5.length() != 32) {
			path = DefinitionAdv.getSpotCoodDefPath("scene_select");
		} else {
			path = DataDownTool.getDataBasePath(complex_id, object_type_id)
					+ md5 + "_" + complex_id + "_s";
			File markerFile = new File(path);
			if (!markerFile.exists()) {
				TourDataTool.checkMarkerImage(this, 1, path, this.spot_num);
				path = DefinitionAdv.getSpotCoodDefPath("scene_select");
			}
		}
		return path;
	}

	@Override
	public boolean isPlay() {
		return true;
	}

	/**
	 * Returns true only when the full zip data loads at once. Tour type 100 skips loading and
	 * returns false. Otherwise a failed load queues a download when isDown is set, but still
	 * returns false.
	 */
	public boolean PreloadData(boolean isDown) {
		
		boolean isLoadData = false;
		Log.e("PreloadData", "PreloadData ... getTourDataType()= "
				+ this.getTourDataType());
		
		if(this.getTourType()==100)
		{
		}else{
		if (DataLoad.startDataLoad(this.getId(), this.getTourType(),
				DataDownTool.data_type_all_zip)) {
			isLoadData = true;
		} else {
			if (isDown)
				DataDownloadRunnable.startDownTask(this.getId(),
						this.getTourType(), DataDownTool.data_type_all_zip);
		}
		}
		return isLoadData;
	}

	public int getObjectRange() {
		if (fenceValue == -1) {
			// Uses the distance from the south-west corner to the centre of the bounds, which is
			// half the box diagonal, cut to an int.
			fenceValue = (int) LocalLocationService.compDist(minLat, minLng,
					(minLat + maxLat) / 2, (minLng + maxLng) / 2);
		}

		return fenceValue;
	}

	/**
	 * 获取当前对象附近的对象列表
	 * 
	 * @param fenceRange
	 * @return 附近的对象列表
	 */
	public List<ITourData> getNearbyObjectList(int fenceRange) {
		List<ITourData> array = new ArrayList<ITourData>();

		MyApp.saveLog(" SubObject： " + getTourName()+ " getNearbyObjectList... ", "fenceDataRefresh.log");
		// With no cached object, or a cached SubObject, the list holds only this entry. A
		// country's nearby objects are added to the list, while a city's or scene's list replaces
		// it. A non-SubObject cached entry with any other type code gives an empty list.
		ITourData td = TourDataTool.getTourDataCacheForId(getTourId());
		if (td == null) {
			array.add(this);
		} else {
			if (td instanceof SubObject) {
				MyApp.saveLog(" SubObject： " + getTourName()+ " getNearbyObjectList... add this sub ", "fenceDataRefresh.log");

				array.add(this);
			} else if (object_type_id == 1) {
				MyApp.saveLog(" SubObject： " + getTourName()+ " getNearbyObjectList... add 国家 obj", "fenceDataRefresh.log");

				CountryObject obj = (CountryObject) td;
				array.addAll(obj.getNearbyObjectList(fenceRange));
			} else {
				if (object_type_id == 0) {
					CityObject obj = (CityObject) td;
					MyApp.saveLog(" SubObject： " + getTourName()+ " getNearbyObjectList... add 城市 sub ", "fenceDataRefresh.log");

					array = obj.getNearbyObjectList(fenceRange);
				} else if (object_type_id == 2) {
					SceneObject obj = (SceneObject) td;
					MyApp.saveLog(" SubObject： " + getTourName()+ " getNearbyObjectList... add 景区 sub ", "fenceDataRefresh.log");

					array = obj.getNearbyObjectList(fenceRange);
				}
			}
		}
		return array;
	}

	@Override
	public int compareTo(SubObject o) {
		// Orders by score, highest first. Scores 85 and 70 compare as -1, so 85 sorts ahead.
		return (int) (this.score_value < o.getTourScore() ? 1
				: this.score_value == o.getTourScore() ? 0 : -1);
	}

	@Override
	public List<ComplexObject> getComplexList() {
		// Returns the complex list of the cached country, city or scene object. It returns null
		// when the type code is not 0, 1 or 2, or when nothing is cached for the tour id.
		if (this.object_type_id == 0) {
			ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, this.getTourId());
			if (td != null) {
				CityObject obj = (CityObject) td;
				return obj.getComplexList();
			}
		} else if (this.object_type_id == 1) {
			ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,this.getTourId());
			if (td != null) {
				CountryObject obj = (CountryObject) td;
				return obj.getComplexList();
			}
		} else if (this.object_type_id == 2) {
			ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,this.getTourId());
			if (td != null) {
				SceneObject obj = (SceneObject) td;
				return obj.getComplexList();
			}
		}
		return null;
	}

	private List<Rectangle> readRectList() {
		return listRect;
	}

	/**
	 * 设置范围矩形列表，并据此计算外包范围
	 * 
	 * @param listRectIn
	 */
	public void setRectList(List<Rectangle> listRectIn) {
		// Clears the stored list and copies the elements in, so later changes to the caller's list
		// do not affect it. The outer box becomes the union of all rectangles: sections spanning
		// latitude 10–12 and 11–14 give minLat 10 and maxLat 14.
		listRect.clear();
		listRect.addAll(listRectIn);
		// These -1 values remain as the bounds only when the input list is empty.
		double minLatLocal = -1, maxLatLocal = -1, minLngLocal = -1, maxLngLocal = -1;
		for (int i = 0; i < listRect.size(); i++) {
			Rectangle rect = listRect.get(i);
			double minLatTmp = rect.South;
			double maxLatTmp = rect.North;
			double minLngTmp = rect.West;
			double maxLngTmp = rect.East;

			if (i == 0) {
				minLatLocal = minLatTmp;
				maxLatLocal = maxLatTmp;
				minLngLocal = minLngTmp;
				maxLngLocal = maxLngTmp;
			} else {
				if (minLatLocal > minLatTmp)
					minLatLocal = minLatTmp;
				if (maxLatLocal < maxLatTmp)
					maxLatLocal = maxLatTmp;
				if (minLngLocal > minLngTmp)
					minLngLocal = minLngTmp;
				if (maxLngLocal < maxLngTmp)
					maxLngLocal = maxLngTmp;
			}
		}
		this.minLat = minLatLocal;
		this.maxLat = maxLatLocal;
		this.minLng = minLngLocal;
		this.maxLng = maxLngLocal;
		MyApp.saveLog("setRectList minLat="+minLat,"getRectList.txt");
		MyApp.saveLog("setRectList maxLat="+maxLat,"getRectList.txt");
		MyApp.saveLog("setRectList minLng="+minLng,"getRectList.txt");
		MyApp.saveLog("setRectList maxLng="+maxLng,"getRectList.txt");
	}
}

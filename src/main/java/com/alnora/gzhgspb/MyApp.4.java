package com.alnora.gzhgspb;

import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.util.SparseArray;
import com.alnora.gzhgspb.data.CityObject;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SceneObject;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.data.SubObject;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.rangeaudio.PointTag;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.Rectangle;
import com.alnora.gzhgspb.tts.TtsService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyApp extends MultiDexApplication {
	private ITourData mainTourData = null;
	public boolean recordingMode = false;

	private TtsService   mTtsServcie=null;



	public static void getWorldTourData(float zoom, Rectangle rect, SparseArray<GeoCoordinate> spotMap) {
		int id = TourDataTool.getLastKnownLocationId();
		int type = TourDataTool.getLastKnownLocationObjectType();
		int tourId = TourDataTool.getTourDataId(type, id);
		ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, id, type);
		if (td != null) {
			compDisplayTourData(zoom, rect, td, spotMap);
			//  只能专门读出 计算投影所以要另外多读一次
			int tourId2 = TourDataTool.getTourDataId(TourDataTool.getLastSelectedSpotType(), TourDataTool.getLastSelectedSpotId());

			if (tourId != tourId2) {
				td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,TourDataTool.getLastSelectedSpotId(),TourDataTool.getLastSelectedSpotType());
				if (td != null) {
					compDisplayTourData(zoom, rect, td, spotMap);
				}
			}
		}
	}

	public static void getAppSingleTourData(float zoom, Rectangle rect, SparseArray<GeoCoordinate> spotMap) {
		ITourData td = getInstance().getMainTourData("getAppSingleTourData");
		if (td != null) {
			Log.e("newTest2", "getAppSingleTourData ");
			compDisplayTourData(zoom, rect, td, spotMap);
		}
	}

	public static ITourData getLastSelectTourData() {
		int selectType = TourDataTool.getLastSelectedSpotType();
		int selectId = TourDataTool.getLastSelectedSpotId();
		ITourData selectTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, selectId, selectType);
		return selectTd;
	}


	public static boolean isLoadParent(int currentId, int currentType) {
		return false;
	}

	public TtsService getTtsService() {
		if (mTtsServcie == null) {
			mTtsServcie = TtsService.getInstance();
		}
		return mTtsServcie;
	}

	public synchronized ITourData getMainTourData(String strFrom) {
		saveLog("getMainTourData strFrom " + strFrom, "Logsort.txt");
		if (GlobalParam.getCurrentAppType() == 1) {
			if (mainTourData == null) {
				int id = GlobalParam.getInstance().getAppMainSceneId();
				int type = GlobalParam.getInstance().getAppMainSceneType();
				saveLog("first time getMainTourData id " + id + " type " + type, "Logsort.txt");

				if (id < 0 || type < 0) {
					saveLogAbsolute("getMainTourData  id < 0 || type < 0 null ", "UncaughtExceptionHandler.txt");
					return null;
				}
				mainTourData = TourDataTool.getCompleteTourDataForId(id, type);
				if (mainTourData == null) {
					saveLog("getMainTourData mainTourData is null ", "Logsort.txt");
				}
				saveLog("getMainTourData set 单行本版 called id=" + id + " type=" + type, "fenceDataRefresh.log");
			} else {
				int id = GlobalParam.getInstance().getAppMainSceneId();
				int type = GlobalParam.getInstance().getAppMainSceneType();
				saveLog("1getMainTourData id " + id + " type " + type, "Logsort.txt");
				saveLog("1getMainTourData mainTourData.getId() " + mainTourData.getId(), "Logsort.txt");
			}
		} else {
			int id = TourDataTool.getLastKnownLocationId();
			int type = TourDataTool.getLastKnownLocationObjectType();
			saveLog("getMainTourData set 总版 called id=" + id + " type=" + type, "fenceDataRefresh.log");
			saveLog("getMainTourData set 总版 called id=" + id + " type=" + type, "Logsort.txt");

			mainTourData = TourDataTool.getCompleteTourDataForId(id, type);
		}
		if (mainTourData != null) {
			saveLog("getMainTourData mainTourData=" + mainTourData.getTourName(), "fenceDataRefresh.log");
			saveLog("getMainTourData mainTourData=" + mainTourData.getTourName(), "Logsort.txt");
			saveLog("getMainTourData mainTourData=" + mainTourData.getTourName(), "autoTourControl.log");
		} else {
			saveLogAbsolute("getMainTourData return null ", "UncaughtExceptionHandler.txt");
		}

		return mainTourData;
	}

	public synchronized ITourData getMainTourData_world() {
		int id = TourDataTool.getLastKnownLocationId();
		int type = TourDataTool.getLastKnownLocationObjectType();
		Log.e("FenceTool", "getMainTourData " + id + " type " + type);
		mainTourData = TourDataTool.getCompleteTourDataForId(id, type);
		saveLog("getMainTourData_world set 总版 called id=" + id + " type=" + type, "fenceDataRefresh.log");
		saveLog("getMainTourData_world set 总版 called id=" + id + " type=" + type, "Logsort.txt");
		if (mainTourData == null) {
			saveLogAbsolute("getMainTourData_world return null ", "UncaughtExceptionHandler.txt");
		}
		return mainTourData;
	}

	public synchronized int getTourId(int type, int id) {
		if (type == 0) {
			return id + 10000;
		} else if (type == 2) {
			return id + 100000;
		} else if (type == 3) {
			return id + 200000;
		}
		return -1;
	}

	public synchronized ITourData getTourData(int type, int id) {
		if (type < 0) return null;
		if (id < 0) return null;
		return TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, id, type);
	}

	// 获取parent ITourData
	public synchronized ITourData getParentTourData(int type, int id) {
		ITourData itTmp = getInstance().getTourData(type, id);
		ITourData tourData;
		if (itTmp != null) {
			int selectId = itTmp.getParentId();
			int selectType = itTmp.getParentType();
			tourData = getInstance().getTourData(selectType, selectId);
		} else {
			tourData = null;
		}

		return tourData;
	}

	public synchronized CityObject getCityObject(int city_id) {
		ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, city_id, 0);
		if (td == null || !objectCompare(td, 0)) {
			CityObject obj = DataLoad.loadCityObject(city_id);
			td = obj;
		}
		return (CityObject) td;
	}

	public synchronized SceneObject getSceneObject(int scene_id) {
		ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, scene_id, 2);
		SceneObject so;
		if (td == null || !objectCompare(td, 2)) {
			so = DataLoad.loadSceneObject(scene_id);
		} else {
			so = (SceneObject) td;
		}
		return so;
	}

	private PointTag AddMainObject() {
		ITourData mainTd;

		if (GlobalParam.getCurrentAppType() == 1) {
			mainTd = getInstance().getMainTourData("AddMainObject");
		} else {
			mainTd = getInstance().getMainTourData_world();
		}
		if (mainTd == null) {
			saveLogAbsolute("MyApp AddMainObject mainTd null", "UncaughtExceptionHandler.txt");
			return null;
		}
		PointTag mPointTag = GlobalParam.getInstance().getPointTag(mainTd.getParentId(), mainTd.getTourName());
		if (mPointTag == null) {
			mPointTag = PointTag.createPointTag(mainTd.getTourId(), mainTd.getTourName(), true);
			mPointTag.setTourScore(100.0);
			mPointTag.setObjectType(2);
			mPointTag.setDist(1.0f);
			saveLog(mPointTag.getTagId() + " " + mPointTag.getPlayName() + " " + mPointTag.getDist() + " ", "radius.log");
			return mPointTag;
		} else {
			return null;
		}
	}

	public synchronized void startRecordingMode() {
		recordingMode = true;
	}

	public synchronized void stopRecordingMode() {
		recordingMode = false;
	}

	/**
	 * Weight for angles between 90 and 180 degrees: blends the offset with |sin(angle)|.
	 * Other angles, or an offset of 1 or more, give 1.0.
	 */
	public double getWeightByAngle(int iAngle, double offset) {
		int aAngle = Math.abs(iAngle);
		if (aAngle <= 90) return 1.0;
		if(aAngle > 180) return 1.0;
		double dOffSet = Math.abs(offset);
		if(dOffSet >= 1.0) return 1.0;
		double dAngle = 3.14159*aAngle/180.0;
		double dWeight = dOffSet + (1-dOffSet)*Math.abs(Math.sin(dAngle));
		return dWeight;
	}

	public ArrayList<PointTag> getPointPlayList_beacon(List<ITourData> spotList) {
		ArrayList<PointTag> pointTagListTmp = new ArrayList<>();
		if(spotList!=null) {
			saveLog(" getPointPlayList_beacon spotList.size() = " + spotList.size(), "LogPTBeacon.txt");
			List<ITourData> dataList = spotList;
			int step = GlobalParam.getAppPlayRadius();
			try{
				for (int i = 0; i < dataList.size(); i++) {
					ITourData td = dataList.get(i);
					if(td == null) {
						saveLog("MyApp dataList td null", "UncaughtExceptionHandler.txt");
						continue;
					}
					saveLog(i+" name= " + td.getTourName() ,"LogPTBeacon.txt");
					PointTag mPointTag = GlobalParam.getInstance().getPointTag(td.getParentId(), td.getTourName());
					if (mPointTag == null) {
						mPointTag = PointTag.createPointTag(td.getTourId(), td.getTourName(), true);
						mPointTag.setTourScore(td.getTourScore());
						mPointTag.setDist((float) (0.0 + i*0.1 + 3.0));
						if(td.getTourType() == 2)  mPointTag.setDist(2.0f);

						pointTagListTmp.add(mPointTag);
						saveLog("j="+i+" " +mPointTag.getTagId()+" "+mPointTag.getPlayName()+" "+ mPointTag.getDist()+"  dr="+ mPointTag.getDistanceRank() , "LogPTBeacon.txt");
					}

				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			saveLog("pointTagListTmp.size()1 = " + pointTagListTmp.size(),"LogPTBeacon.txt");

			for(int i=0;i<pointTagListTmp.size();i++){
				saveLog("i="+i+" name=" + pointTagListTmp.get(i).getPlayName() +" Score="+pointTagListTmp.get(i).getTourScore()+" dist="+ pointTagListTmp.get(i).getDist()+" step = " + step, "LogPTBeacon.txt");
			}
		}
		return pointTagListTmp;
	}

	public ArrayList<PointTag> getPointPlayListNew(List<ITourData> spotList) {
		ArrayList<PointTag> pointTagListTmp = new ArrayList<>();
		if(spotList!=null) {
			List<ITourData> dataList = spotList;
			int step = GlobalParam.getAppPlayRadius();
			try{
				saveLog("new sort: step = " + step , "LogPT.txt");
				GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
				saveLog("我的位置 = " + coord.getLatitude() +"　"+coord.getLongitude(), "LogPT.txt");
				if(Math.abs(coord.getLatitude())<0.01 || Math.abs(coord.getLongitude())<0.01){
					pointTagListTmp = new ArrayList<PointTag>(10);
					return  pointTagListTmp;
				}
				saveLog("getPointPlayList 开始  size=" + dataList.size()+" flag="+ OtherAppUtil.getAutoPlayAllSpot() ,"LogPTPT.txt");
				for (int i = 0; i < dataList.size(); i++) {
					ITourData td = dataList.get(i);
					if(td == null) {
						saveLogAbsolute("MyApp dataList td null","UncaughtExceptionHandler.txt");
						continue;
					}
					if(td.getTourType() == 0) continue;
					if(OtherAppUtil.getAutoPlayAllSpot().equals("n")){
						if(!td.isAudioFlag()&& td.getTourType() == 3) {
							saveLog("spot skiped name=" + td.getTourName(), "LogPT.txt");
							continue;
						}
					}
					if (td instanceof SubObject) {
						int tdDist = td.getToSelfDistance(coord.getLatitude(),coord.getLongitude());
						if(tdDist < step + td.getTourRadius()){
							TourDataTool.getCompleteTourDataForId(td.getTourId());
						}
					}else if(td.getTourType() == 2 || td.getTourType() == 3 || td.getTourType() == 0){
						saveLog(i+" name= " + td.getTourName() +" " +td.isAudioFlag(), "LogPT.txt");
						if (GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() != 13) {
							if (td.getTourType() == 3) {
								SpotPlace spTmp = (SpotPlace) td;
								if (!spTmp.isPlay()) {
									saveLog(td.getTourName() + " 导出时设为不需要播报，跳过去", "LogPT.txt");
									continue;
								}
								if (!GlobalParam.isWalkMode() && spTmp.getParentType() == 2) {
									saveLog(td.getTourName() + " 在城市模式， 景区里面的景点，不参与计算", "LogPT.txt");
									continue; //景区下的景点不播报
								}
							} else if (td.getTourType() == 0 && GlobalParam.isWalkMode()) {
								continue;
							}
						}
						if(td.getTourRadius()<1.1) {
							td.setTourRadius(50.0);
						}
						int radius = (int) td.getTourRadius() + step;
						int tdDist = td.getToSelfDistance(coord.getLatitude(),coord.getLongitude());
//                          出现异常情况或者 尚未初始化
						if(tdDist == -1) continue;

						boolean bTaken = false;

						if (GlobalParam.isWalkMode()) {
							if(td.getTourType() == 2) bTaken = inScene(td,coord);
							else if(td.getTourType() == 3){
								if(tdDist !=0 && (tdDist <= td.getTourRadius())){
									bTaken = true;
								}else{
									bTaken = false;
								}
							}
						} else{
							if(td.getTourScore()<45 && td.getTourType() == 3) {
								if(tdDist !=0 && (tdDist <= td.getTourRadius())){
									bTaken = true;
								}else{
									bTaken = false;
								}
								saveLog("name =  " + td.getTourName() + " score < 30的景点， 两星景点或以下， 要在到达景点后，才播报。","LogPT.txt");
							}else{
								if(tdDist !=0 && (tdDist <= radius)){
									bTaken = true;
								}else{
									bTaken = false;
								}
								saveLog("景点 = " + " "+ tdDist +" radius="+radius , "LogPT.txt");
							}
						}
						if(td.getTourType() == 0) {
							bTaken = inScene(td,coord);
							saveLog("城市 bTaken = " + bTaken , "LogPT.txt");
						}
						if (bTaken) {
							saveLog(td.getTourName() + " being taken","LogPT.txt");
							PointTag mPointTag = GlobalParam.getInstance().getPointTag(td.getParentId(), td.getTourName());
							if (mPointTag == null) {
								mPointTag = PointTag.createPointTag(td.getTourId(), td.getTourName(), true);
								mPointTag.setTourScore(td.getTourScore());
								mPointTag.setDist((float)tdDist);
								if(td.getTourType() == 2){
									if(GlobalParam.isWalkMode()) { mPointTag.setDist(2.0f); }
								}else if(td.getTourType() == 0){
									mPointTag.setDist(1.0f);
								}
								pointTagListTmp.add(mPointTag);
								saveLog("j="+i+" " +mPointTag.getTagId()+" "+mPointTag.getPlayName()+" "+ mPointTag.getDist()+" "+td.getTourRadius()
										+" r=" +radius+ " dr="+ mPointTag.getDistanceRank() , "LogPT.txt");
							} else{
								int tag = tdDist;
								mPointTag.setDist((float)tag);
								pointTagListTmp.add(mPointTag);
							}
						}
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			Collections.sort(pointTagListTmp);

			saveLog("pointTagListTmp.size()1 = " + pointTagListTmp.size(),"LogPT.txt");

			int icount = 10;
			if(icount> pointTagListTmp.size()) icount = pointTagListTmp.size();
			for(int i=0;i<icount;i++){
				saveLog("i="+i+" name=" + pointTagListTmp.get(i).getPlayName() +" Score="+pointTagListTmp.get(i).getTourScore()+" dist="+ pointTagListTmp.get(i).getDist()+" step = " + step, "LogPT.txt");
			}
		}
		return pointTagListTmp;
	}
}

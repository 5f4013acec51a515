/*
 * Turns a folder of recorded guide-voice files into ordered playlists of VoiceUnit items for each
 * tour situation. The constructor records the package folder, and init must then succeed, because
 * it resolves and checks every prompt file path that the builder methods read from fields. Each
 * getInfo and getSpotSpeak method stitches a start greeting, situation prompts, a head clip and
 * the rest of the item's own audio, a distance bucket or a direction clip into a list. Optional
 * extension readings and a payment warning can follow. The result is wrapped in a VoiceDataReturn.
 * Shared state is the start-file map, the sorted range list and the resolved path fields, all
 * filled by init.
 */
package com.alnora.gzhgspb.tts;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.data.ComplexObject;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SceneObject;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.trace.TracePointFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// 处理导游真人配音的类
public class GuideDataSetTV {
	String TAG = "GuideSetTrueVoice";
	/**
	 * Last path component of the package folder, taken in the constructor and only printed by
	 * printMe.
	 */
	private String name = ""; // 导游真人配音包名字
	/**
	 * File names of the eight direction clips and the default start clip inside the package
	 * folder; the direction names are resolved against the folder by init.
	 */
	private final String LEFT = "left";
	private final String LEFTBACK = "leftback";
	private final String LEFTFRONT = "leftfront";
	private final String RIGHT = "right";
	private final String RIGHTBACK = "rightback";
	private final String RIGHTFRONT = "rightfront";
	private final String FRONT = "front";
	private final String BACK = "back";
	private final String START = "start";
	/**
	 * Absolute paths filled by init while it checks each file; they stay empty until init reaches
	 * them, so a failed init leaves only the files checked before the failing one set.
	 */
	private String strLeft = "";
	private String strLeftBack = "";
	private String strLeftFront = "";
	private String strRight = "";
	private String strRightBack = "";
	private String strRightFront = "";
	private String strBack = "";
	private String strFront = "";
	private String strStart = "";
	/**
	 * Maps the part of a start file name after "start_" to that file's absolute path, e.g. file
	 * start_en maps to key "en"; a file named just "start" keeps key "start".
	 */
	HashMap<String, String> startHashMap = new HashMap<String, String>();

	/**
	 * File names of the situation prompt clips; the number prefix and the _1/_2 suffix pair an
	 * opening prompt played before the head clip with a closing prompt played after it.
	 */
	private final String txt_reach_spot_1_1 = "1_txt_reach_spot_1_1";
	private final String txt_reach_city_2_1 = "2_txt_reach_city_2_1";
	private final String txt_reach_city_2_2 = "2_txt_reach_city_2_2";
	private final String txt_out_city_2_1 = "3_txt_out_city_2_1";
	private final String txt_out_city_2_2 = "3_txt_out_city_2_2";
	private final String txt_in_city_2_1 = "4_txt_in_city_2_1";
	private final String txt_in_city_2_2 = "4_txt_in_city_2_2";
	private final String txt_reach_scene_2_1 = "5_txt_reach_scene_2_1";
	private final String txt_reach_scene_2_2 = "5_txt_reach_scene_2_2";
	private final String txt_scene_outside_2_1 = "6_txt_scene_outside_2_1";
	private final String txt_scene_outside_2_2 = "6_txt_scene_outside_2_2";
	private final String txt_more_extension = "txt_more_extension";

	private final String txt_payment_warning = "paymentwarning";
	/**
	 * Resolved prompt paths; all are assigned by init, but the more-extension and payment-warning
	 * paths are assigned without an existence check.
	 */
	private String str_txt_reach_spot_1_1 = "";
	private String str_txt_reach_city_2_1 = "";
	private String str_txt_reach_city_2_2 = "";
	private String str_txt_out_city_2_1 = "";
	private String str_txt_out_city_2_2 = "";
	private String str_txt_in_city_2_1 = "";
	private String str_txt_in_city_2_2 = "";
	private String str_txt_reach_scene_2_1 = "";
	private String str_txt_reach_scene_2_2 = "";
	private String str_txt_scene_outside_2_1 = "";
	private String str_txt_scene_outside_2_2 = "";
	private String str_txt_more_extension = "";
	private String str_txt_payment_warning = "";

	/**
	 * Subfolder whose file names are integer distance thresholds; getDistancePath appends a
	 * threshold to this to build a clip path.
	 */
	private final String strRangeFolder = "range" + File.separator;
	/**
	 * Distance thresholds parsed from the range folder, sorted ascending by initRange so
	 * getDistancePath can take the first one above the distance.
	 */
	private List<Integer> rangeList = new ArrayList<Integer>();
	/**
	 * Package folder, always ending with File.separator so file names can be appended directly.
	 */
	private String strPackageLocation = "";

	/**
	 * Takes the package folder path, with or without a trailing separator; no file access beyond
	 * building the File object happens here, so init must be called before use.
	 */
	public GuideDataSetTV(String PackageLocation) {
		File file = new File(PackageLocation);
		String strName = file.getName();
		Log.e(TAG, "GuideSetTrueVoice strName=" + strName);
		Log.e(TAG, "GuideSetTrueVoice file.getAbsolutePath()="
				+ file.getAbsolutePath());
		this.name = strName;
		// Normalises the trailing separator, e.g. "/sdcard/pkg" becomes "/sdcard/pkg/", so later
		// concatenations such as strPackageLocation + LEFT form valid paths.
		if (PackageLocation.endsWith(File.separator)) {
			strPackageLocation = PackageLocation;
		} else {
			strPackageLocation = PackageLocation + File.separator;
		}
	}

	/**
	 * Convenience overload that validates the folder given to the constructor.
	 */
	public boolean init() {
		return init(strPackageLocation);
	}

	/**
	 * Returns true only when the folder exists and, in this order, a start file, a non-empty range
	 * folder, all eight direction clips and all eleven situation prompts are present. Each check
	 * sits inside the previous one, so the first missing file stops the chain. The fields assigned
	 * up to that point keep their values.
	 */
	public boolean init(String strPackageLocation) {
		boolean result = false;
		if (isDirExist(strPackageLocation)) {
			String strPack = strPackageLocation;
			if (!strPack.endsWith(File.separator)) {
				strPack = strPack + File.separator;
			}
			Log.e(TAG, "init strPack=" + strPack);

			// The start map must be built before getStartDefault, which reads only from it; the
			// map is filled just once, so a second init with another folder keeps the first
			// folder's start files.
			initStartMap(strPackageLocation);
			strStart = getStartDefault();
			// An empty strStart, meaning no start file was found, fails isFileExist and makes init
			// return false.
			if (isFileExist(strStart)) {
				Log.e(TAG, "init strStart=" + strStart);
				File fileRange = new File(strPack + strRangeFolder);
				// The range folder must hold at least one file, otherwise every distance lookup
				// would yield an empty path and init fails here.
				if (initRange(fileRange)) {
					strLeft = strPack + LEFT;
					if (isFileExist(strLeft)) {
						strLeftBack = strPack + LEFTBACK;
						if (isFileExist(strLeftBack)) {
							strLeftFront = strPack + LEFTFRONT;
							if (isFileExist(strLeftFront)) {

								strRight = strPack + RIGHT;
								if (isFileExist(strRight)) {
									strRightBack = strPack + RIGHTBACK;
									if (isFileExist(strRightBack)) {
										strRightFront = strPack + RIGHTFRONT;
										if (isFileExist(strRightFront)) {
											strFront = strPack + FRONT;
											if (isFileExist(strFront)) {
												strBack = strPack + BACK;
												if (isFileExist(strBack)) {
													strLeftBack = strPack
															+ LEFTBACK;
													if (isFileExist(strLeftBack)) {

														str_txt_reach_spot_1_1 = strPack
																+ txt_reach_spot_1_1;
														if (isFileExist(str_txt_reach_spot_1_1)) {
															str_txt_reach_city_2_1 = strPack
																	+ txt_reach_city_2_1;
															if (isFileExist(str_txt_reach_city_2_1)) {
																str_txt_reach_city_2_2 = strPack
																		+ txt_reach_city_2_2;
																if (isFileExist(str_txt_reach_city_2_2)) {
																	str_txt_out_city_2_1 = strPack
																			+ txt_out_city_2_1;
																	if (isFileExist(str_txt_out_city_2_1)) {
																		str_txt_out_city_2_2 = strPack
																				+ txt_out_city_2_2;
																		if (isFileExist(str_txt_out_city_2_2)) {
																			str_txt_in_city_2_1 = strPack
																					+ txt_in_city_2_1;
																			if (isFileExist(str_txt_in_city_2_1)) {
																				str_txt_in_city_2_2 = strPack
																						+ txt_in_city_2_2;
																				if (isFileExist(str_txt_in_city_2_2)) {
																					str_txt_reach_scene_2_1 = strPack
																							+ txt_reach_scene_2_1;
																					if (isFileExist(str_txt_reach_scene_2_1)) {
																						str_txt_reach_scene_2_2 = strPack
																								+ txt_reach_scene_2_2;
																						if (isFileExist(str_txt_reach_scene_2_2)) {
																							str_txt_scene_outside_2_1 = strPack
																									+ txt_scene_outside_2_1;
																							if (isFileExist(str_txt_scene_outside_2_1)) {
																								str_txt_scene_outside_2_2 = strPack
																										+ txt_scene_outside_2_2;
																								if (isFileExist(str_txt_scene_outside_2_2)) {
																									// The extension and payment-warning paths are set
																									// without checking that the files exist; callers
																									// check them with isFileExist or FileUtil.fileExist
																									// before adding them to a list.
																									str_txt_more_extension = strPack
																											+ txt_more_extension;
																									str_txt_payment_warning = strPack
																											+ txt_payment_warning;

																									result = true;
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Scans only the top level of the folder for regular files whose names begin with "start" and
	 * registers each under its name with every "start_" removed. The isEmpty guard makes the scan
	 * happen once per instance.
	 */
	private void initStartMap(String strPackageLocation) {
		Log.e("getStartReading", " initStartMap called");
		if (startHashMap.isEmpty()) {
			String strKey = "";
			File fileFolder = new File(strPackageLocation);
			File[] fileList = fileFolder.listFiles();

			// Sub-folders are skipped by the isFile test, so the range folder never enters the
			// map.
			for (int i = 0; i < fileList.length; i++) {
				File file = fileList[i];
				Log.e("getStartReading",
						" initStartMap file=" + file.getAbsolutePath());
				if (file.isFile()) {
					if (file.getName().startsWith("start")) {
						strKey = file.getName().replace("start_", "");
						startHashMap.put(strKey, file.getAbsolutePath());
						Log.e("getStartReading", i + " start =" + strKey + " "
								+ file.getAbsolutePath());
					}
				}
			}
		}
	}

	/**
	 * Prefers the entry keyed "start", i.e. a file named exactly "start". Otherwise it takes
	 * whichever entry HashMap iteration yields first, which is not a defined order when several
	 * start_ files exist. With an empty map it returns "".
	 */
	private String getStartDefault() {
		String startPath = startHashMap.get("start");
		if (startPath == null || startPath.equals("")) {
			Iterator<Map.Entry<String, String>> iter = startHashMap.entrySet()
					.iterator();
			if (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String val = entry.getValue();
				startPath = val;
			}else{
				startPath = "";
			}
		}
		return startPath;
	}

	/**
	 * True only for an existing regular file; a directory at that path counts as missing, and so
	 * does an empty string.
	 */
	private boolean isFileExist(String strPath) {
		Log.e(TAG, "isFileExist strPath=" + strPath);
		boolean result;
		File file = new File(strPath);
		if (file.exists()) {
			if (file.isFile()) {
				result = true;
				Log.e(TAG, "isFileExist true ");
			} else {
				result = false;
				Log.e(TAG, "isFileExist false ");
			}
		} else {
			result = false;
			Log.e(TAG, "isFileExist false ");
		}
		return result;
	}

	/**
	 * True only for an existing directory; a regular file at the path counts as missing.
	 */
	private boolean isDirExist(String strPath) {
		Log.e(TAG, "isDirExist strPath=" + strPath);
		boolean result;
		File file = new File(strPath);
		if (file.exists()) {
			if (file.isDirectory()) {
				result = true;
				Log.e(TAG, "isDirExist true ");
			} else {
				result = false;
				Log.e(TAG, "isDirExist false ");
			}
		} else {
			result = false;
			Log.e(TAG, "isDirExist false ");
		}
		return result;
	}

	/**
	 * Each file name in the range folder is converted with DataLoad.getIntVal and collected. The
	 * list is then sorted ascending, e.g. names 1000, 100, 500 become [100, 500, 1000]. It returns
	 * false when the folder is absent or empty, leaving any earlier list untouched.
	 */
	private boolean initRange(File fileRange) {
		boolean result = false;
		if (fileRange.exists()) {
			File[] fileList = fileRange.listFiles();
			if (fileList.length != 0) {
				// Clearing before refilling keeps thresholds from a previous init from being
				// duplicated.
				rangeList.clear();
				for (int i = 0; i < fileList.length; i++) {
					int irange = DataLoad.getIntVal(fileList[i].getName());
					rangeList.add(irange);
					Log.e(TAG, i + " irange=" + irange);
				}
				Collections.sort(rangeList);

				for (int i = 0; i < rangeList.size(); i++) {
					Log.e(TAG, i + "rangeList irange="
							+ String.valueOf(rangeList.get(i)));
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * Length of the leading part of an item's own audio, used as the end of the head clip and the
	 * start of the remainder. A positive value from the item is used directly. Otherwise it is
	 * estimated from the name length: a Chinese name of 4 characters gives 300 + 4*250 + 800 =
	 * 2100. A non-Chinese name of 10 characters gives 100 + 10*64 + 500 = 1240. A null item gives
	 * 0.
	 */
	private int getHeadTime(ITourData td) {
		int iHeadTime = 0;
		if (td == null) {
			iHeadTime = 0;
		} else {
			if (td.getAudioHead() > 0) {
				MyApp.saveLog(
						" getHeadTime" + td.getTourName()
								+ " gethead directly=" + td.getAudioHead(),
						"getHeadTime.log");
				iHeadTime = td.getAudioHead();
			} else {
				String strName = td.getTourName();
				int iLength = strName.length();
				// Names containing this text are always counted as length 3, whatever their real
				// length.
				if (strName.contains("龙腾苑")) {
					iLength = 3;
				}
				boolean bChinese = OtherUtil.isChinese2(strName);
				if (!bChinese) {
					// english
					iHeadTime = 100 + iLength * 64 + 500;
				} else {
					iHeadTime = 300 + iLength * 250 + 800;
				}
				MyApp.saveLog(strName + " " + td.getTourId() + " " + iHeadTime,
						"getHeadTime.log");
			}
		}
		return iHeadTime;
	}

	/**
	 * 进入景点
	 */
	public VoiceDataReturn getInfoEnterSpot(ITourData td, boolean isUrl) {
		VoiceDataReturn vdReturn = new VoiceDataReturn();
		vdReturn.setITourData(td);

		String strTrueVoicePath = td.getAudioPath_only();
		// With isUrl the remote audio URL replaces the local path for the item's own clips; the
		// prompt clips always stay local files.
		if (isUrl) {
			strTrueVoicePath = td.getAudioUrl();
		}

		int iHeadTime = getHeadTime(td);
		List<VoiceUnit> listVu = new ArrayList<VoiceUnit>();

		VoiceUnit vu = new VoiceUnit();
		vu.setPath(getStartReading(td));
		listVu.add(vu);

		VoiceUnit vu1 = new VoiceUnit();
		vu1.setPath(str_txt_reach_spot_1_1);
		listVu.add(vu1);

		VoiceUnit vu2 = new VoiceUnit();
		vu2.setPath(strTrueVoicePath);
		vu2.setType(0);
		vu2.setStartTime(0);
		vu2.setEndTime(iHeadTime);
		listVu.add(vu2);

		VoiceUnit vu3 = new VoiceUnit();
		// Picks the range clip for the straight-line distance from the rough location to the item.
		String strDistancePath = getDistancePath(td);
		vu3.setPath(strDistancePath);
		listVu.add(vu3);
		vdReturn.addTrueVoiceAll(listVu);

		MyApp.saveLog(
				"getInfoEnterSpot getTrueVoiceAll().size()="
						+ vdReturn.getTrueVoiceAll().size(), "logtts.txt");
		return vdReturn;
	}

	/**
	 * 城市入口
	 */
	public VoiceDataReturn getInfoSceneEnterCity(ITourData td, boolean isUrl) {
		VoiceDataReturn vdReturn = new VoiceDataReturn();
		vdReturn.setITourData(td);

		MyApp.saveLog(
				"getInfoSceneEnterCity before call td.getAudioPath_only() ",
				"logtts.txt");
		String strTrueVoicePath = td.getAudioPath_only();

		if (isUrl) {
			strTrueVoicePath = td.getAudioUrl();
		}
		MyApp.saveLog(
				"getInfoSceneEnterCity after call td.getAudioPath_only() strTrueVoicePath="
						+ strTrueVoicePath, "logtts.txt");
		int iHeadTime = getHeadTime(td);
		List<VoiceUnit> listVu = new ArrayList<VoiceUnit>();

		VoiceUnit vu = new VoiceUnit();
		vu.setPath(getStartReading(td));
		listVu.add(vu);

		VoiceUnit vu1 = new VoiceUnit();
		vu1.setPath(str_txt_reach_city_2_1);
		listVu.add(vu1);

		VoiceUnit vu2 = new VoiceUnit();
		vu2.setPath(strTrueVoicePath);
		vu2.setType(0);
		vu2.setStartTime(0);
		vu2.setEndTime(iHeadTime);
		listVu.add(vu2);

		VoiceUnit vu3 = new VoiceUnit();
		vu3.setPath(str_txt_reach_city_2_2);
		listVu.add(vu3);
		vdReturn.addTrueVoiceAll(listVu);
		MyApp.saveLog(
				"getInfoSceneEnterCity getTrueVoiceAll().size()="
						+ vdReturn.getTrueVoiceAll().size(), "logtts.txt");
		return vdReturn;
	}

	/**
	 * 离开城市
	 */
	public VoiceDataReturn getInfoOutofcity(ITourData td, boolean isUrl) {
		VoiceDataReturn vdReturn = new VoiceDataReturn();
		if (td != null) {
			vdReturn.setITourData(td);

			String strTrueVoicePath = td.getAudioPath_only();

			if (isUrl) {
				strTrueVoicePath = td.getAudioUrl();
			}
			int iHeadTime = getHeadTime(td);
			List<VoiceUnit> listVu = new ArrayList<VoiceUnit>();
			VoiceUnit vu = new VoiceUnit();
			vu.setPath(getStartReading(td));
			listVu.add(vu);

			VoiceUnit vu1 = new VoiceUnit();
			vu1.setPath(str_txt_out_city_2_1);
			listVu.add(vu1);

			VoiceUnit vu2 = new VoiceUnit();
			vu2.setPath(strTrueVoicePath);
			vu2.setType(0);
			vu2.setStartTime(0);
			vu2.setEndTime(iHeadTime);
			listVu.add(vu2);

			VoiceUnit vu3 = new VoiceUnit();
			vu3.setPath(str_txt_out_city_2_2);
			listVu.add(vu3);

			td.getTourId();

			// Only when GlobalParam has no point tag for this parent and name is the rest of the
			// item's audio appended. That remainder starts at the head time, so it continues where
			// the head clip stopped. The payment warning check runs only in this branch.
			if (GlobalParam.getInstance().getPointTag(td.getParentId(),
					 td.getTourName()) == null) {

				VoiceUnit vu5 = new VoiceUnit();
				vu5.setPath(strTrueVoicePath);
				vu5.setType(1);
				vu5.setStartTime(iHeadTime);
				listVu.add(vu5);

				setPaymentWarning(listVu);
				MyApp.saveLog(
						"vdReturn.size=" + vdReturn.toString(),
						"logtts.txt");
				vdReturn.setITourData(td);
			}
			vdReturn.addTrueVoiceAll(listVu);
			MyApp.saveLog(
					"getInfoOutofcity getTrueVoiceAll().size()="
							+ vdReturn.getTrueVoiceAll().size(), "logtts.txt");
		}
		return vdReturn;
	}

	/**
	 * 城市内行走
	 */
	public VoiceDataReturn getInfoInCity(ITourData td, boolean isUrl) {
		VoiceDataReturn vdReturn = new VoiceDataReturn();

		vdReturn.setITourData(td);
		String strTrueVoicePath = td.getAudioPath_only();

		if (isUrl) {
			strTrueVoicePath = td.getAudioUrl();
		}
		int iHeadTime = getHeadTime(td);
		List<VoiceUnit> listVu = new ArrayList<VoiceUnit>();

		VoiceUnit vu = new VoiceUnit();
		vu.setPath(getStartReading(td));
		listVu.add(vu);

		VoiceUnit vu1 = new VoiceUnit();
		vu1.setPath(str_txt_in_city_2_1);
		listVu.add(vu1);

		VoiceUnit vu2 = new VoiceUnit();
		vu2.setPath(strTrueVoicePath);
		vu2.setType(0);
		vu2.setStartTime(0);
		vu2.setEndTime(iHeadTime);
		listVu.add(vu2);

		VoiceUnit vu3 = new VoiceUnit();
		vu3.setPath(str_txt_in_city_2_2);
		listVu.add(vu3);

		if (GlobalParam.getInstance().getPointTag(td.getParentId(),
				 td.getTourName()) == null) {

			VoiceUnit vu5 = new VoiceUnit();
			vu5.setPath(strTrueVoicePath);
			vu5.setType(1);
			vu5.setStartTime(iHeadTime);
			listVu.add(vu5);

			setPaymentWarning(listVu);
			MyApp.saveLog(
					"vdReturn.size=" + vdReturn.toString(),
					"logtts.txt");
		}
		vdReturn.setITourData(td);
		// getExtReadingAll never returns null, so the check only guards against an empty list.
		List<VoiceUnit> voiceListExtension = getExtReadingAll(td);
		if (voiceListExtension != null && voiceListExtension.size() > 0) {
			listVu.addAll(voiceListExtension);
		}

		vdReturn.addTrueVoiceAll(listVu);
		MyApp.saveLog(
				"getInfoInCity getTrueVoiceAll().size()="
						+ vdReturn.getTrueVoiceAll().size(), "logtts.txt");
		return vdReturn;
	}

	/**
	 * 进入景区
	 */
	public VoiceDataReturn getInfoEnterScene(ITourData td, int iDistance,
			boolean isUrl) {
		VoiceDataReturn vdReturn = new VoiceDataReturn();
		if (td != null) {
			vdReturn.setITourData(td);

			String strTrueVoicePath;
			MyApp.saveLog("getInfoEnterScene 1 ", "logtts.txt");

			if (td.getTourType() == 2) {
				// The cast relies on every item of tour type 2 being a SceneObject.
				SceneObject os = (SceneObject) td;
				strTrueVoicePath = os.getAudioPath_Scene_only();

				if (isUrl) {
					strTrueVoicePath = os.getSceneAudioUrl();
				}
			} else {
				strTrueVoicePath = td.getAudioPath_only();

				if (isUrl) {
					strTrueVoicePath = td.getAudioUrl();
				}
			}
			MyApp.saveLog("getInfoEnterScene 2 ", "logtts.txt");

			int iHeadTime = getHeadTime(td);
			List<VoiceUnit> listVu = new ArrayList<VoiceUnit>();

			VoiceUnit vu = new VoiceUnit();
			vu.setPath(getStartReading(td));
			listVu.add(vu);

			MyApp.saveLog("getInfoEnterScene 3 ", "logtts.txt");

			VoiceUnit vu1 = new VoiceUnit();
			vu1.setPath(str_txt_reach_scene_2_1);
			listVu.add(vu1);

			MyApp.saveLog("getInfoEnterScene 4 ", "logtts.txt");

			VoiceUnit vu2 = new VoiceUnit();
			vu2.setPath(strTrueVoicePath);
			vu2.setType(0);
			vu2.setStartTime(0);
			vu2.setEndTime(iHeadTime);
			MyApp.saveLog("getInfoEnterScene 5 ", "logtts.txt");
			listVu.add(vu2);

			VoiceUnit vu3 = new VoiceUnit();
			vu3.setPath(str_txt_reach_scene_2_2);
			listVu.add(vu3);

			MyApp.saveLog("getInfoEnterScene 6 ", "logtts.txt");

			td.getTourId();

			if (GlobalParam.getInstance().getPointTag(td.getParentId(),
					 td.getTourName()) == null) {

				MyApp.saveLog("getInfoEnterScene 7 ", "logtts.txt");

				VoiceUnit vu4 = new VoiceUnit();
				vu4.setPath(strTrueVoicePath);
				vu4.setType(1);
				vu4.setStartTime(iHeadTime);
				listVu.add(vu4);
				vdReturn.setITourData(td);

				MyApp.saveLog("getInfoEnterScene 8 ", "logtts.txt");

				// Extensions need both the more-extension prompt file on disk and at least one
				// complex entry on the item.
				if ((isFileExist(this.str_txt_more_extension) && td
						.getComplexNum() > 0)) {
					listVu.addAll(getExtReadingAll(td));
				}

				setPaymentWarning(listVu);
				MyApp.saveLog(
						"vdReturn.size=" + vdReturn.toString(),
						"logtts.txt");
			}
			MyApp.saveLog("getInfoEnterScene 9 ", "logtts.txt");
			vdReturn.addTrueVoiceAll(listVu);
			MyApp.saveLog(
					"getInfoEnterScene getTrueVoiceAll().size()="
							+ vdReturn.getTrueVoiceAll().size(), "logtts.txt");
		}
		return vdReturn;
	}

	/**
	 * 景区滞留
	 */
	public VoiceDataReturn getInfoOutsideScene(ITourData td, boolean isUrl) {
		VoiceDataReturn vdReturn = new VoiceDataReturn();
		if (td != null) {
			vdReturn.setITourData(td);

			String strTrueVoicePath = td.getAudioPath_only();

			if (isUrl) {
				strTrueVoicePath = td.getAudioUrl();
			}
			MyApp.saveLog(
					"getInfoOutsideScene strTrueVoicePath="
							+ strTrueVoicePath, "logtts.txt");
			int iHeadTime = getHeadTime(td);
			List<VoiceUnit> listVu = new ArrayList<VoiceUnit>();

			VoiceUnit vu = new VoiceUnit();
			vu.setPath(getStartReading(td));
			listVu.add(vu);

			VoiceUnit vu1 = new VoiceUnit();
			vu1.setPath(str_txt_scene_outside_2_1);
			listVu.add(vu1);

			VoiceUnit vu2 = new VoiceUnit();
			vu2.setPath(strTrueVoicePath);
			vu2.setType(0);
			vu2.setStartTime(0);
			vu2.setEndTime(iHeadTime);
			listVu.add(vu2);

			VoiceUnit vu3 = new VoiceUnit();
			vu3.setPath(str_txt_scene_outside_2_2);
			listVu.add(vu3);

			td.getTourId();

			if (GlobalParam.getInstance().getPointTag(td.getParentId(),
					 td.getTourName()) == null) {

				VoiceUnit vu10 = new VoiceUnit();
				vu10.setPath(strTrueVoicePath);
				vu10.setType(1);
				vu10.setStartTime(iHeadTime);
				listVu.add(vu10);

				setPaymentWarning(listVu);
				MyApp.saveLog("vdReturn.size=" + vdReturn.toString(),
						"logtts.txt");
				vdReturn.setITourData(td);
			}
			vdReturn.addTrueVoiceAll(listVu);
			MyApp.saveLog(
					"getInfoOutsideScene getTrueVoiceAll().size()="
							+ vdReturn.getTrueVoiceAll().size(), "logtts.txt");
		}
		return vdReturn;
	}

	/**
	 * 主动点击语音播放景点内容，或者beacon触发
	 * 
	 * @param bIsAutoPlay
	 *            是否播放完整的自动讲解
	 */
	public VoiceDataReturn getSpotSpeak(ITourData td, boolean bIsAutoPlay,
			boolean isUrl) {
		VoiceDataReturn vdReturn = new VoiceDataReturn();
		if (td != null) {
			MyApp.saveLog("getSpotSpeak td.isbeacon = " + td.isBeacon(),
					"logtts.txt");
			if (td.isBeacon()) {
				vdReturn = getSpotSpeak_beacon(td, bIsAutoPlay, isUrl);
			} else {
				MyApp.saveLog("getDirection called and bIsAutoPlay input = "
						+ bIsAutoPlay, "logtts.txt");
				vdReturn.setITourData(td);

				GlobalParam mGlobalParam = GlobalParam.getInstance();
				// Without a rough location, direction and distance clips would be meaningless, so
				// full narration is switched off here.
				if (!mGlobalParam.locationReady_rough()) {
					bIsAutoPlay = false;

				}
				MyApp.saveLog(
						"getDirection called and bIsAutoPlay after location check= "
								+ bIsAutoPlay, "logtts.txt");

				float[] results1 = new float[1];
				Location.distanceBetween(mGlobalParam.getLocationRough()
						.getLatitude(), mGlobalParam.getLocationRough()
						.getLongitude(), td.getTourLat(), td.getTourLng(),
						results1);

				List<VoiceUnit> listVu = new ArrayList<VoiceUnit>();
				VoiceUnit vu = new VoiceUnit();
				String strAudioUrl = td.getAudioUrl();
				String strAudioPath = td.getAudioPath_only();

				if (isUrl) {
					strAudioPath = td.getAudioUrl();
				}

				// Type 2 scenes use scene audio only in walk mode; the beacon variant switches
				// without that condition.
				if (td.getTourType() == 2) {
					if (GlobalParam.getInstance().isWalkMode()) {
						SceneObject os = (SceneObject) td;
						strAudioPath = os.getAudioPath_Scene_only();
						strAudioUrl = os.getSceneAudioUrl();

						if (isUrl) {
							strAudioPath = strAudioUrl;
						}
					}
				}

				if (bIsAutoPlay) { // 完整讲解，包括开头的讲解词

					int iHeadTime = getHeadTime(td);
					vu.setPath(getStartReading(td));
					listVu.add(vu);

					MyApp.saveLog("1 path=" + vu.getPath(), "logtts.txt");

					VoiceUnit vu2 = new VoiceUnit();
					vu2.setPath(strAudioPath);
					vu2.setStartTime(0);
					vu2.setEndTime(iHeadTime);
					vu2.setType(0);
					listVu.add(vu2);

					MyApp.saveLog("2 path=" + vu2.getPath(), "logtts.txt");
					// The direction clip is added only when OtherAppUtil asks for it and the
					// computed angle is positive. An angle of exactly 0 therefore adds no clip,
					// rather than the front clip.
					if (OtherAppUtil.isDirectionNeeded(bIsAutoPlay, td)) { // 是否需要把方向加进去的逻辑
						int iAngleMan = TracePointFilter.getWalkingDirection();
						int iAngle = TracePointFilter.getDirectionAngle(
								td.getTourLat(), td.getTourLng(), iAngleMan);

						if (iAngle > 0) {
							VoiceUnit vu3 = new VoiceUnit();
							String strDirectPath = getDirectPath(iAngle);
							vu3.setPath(strDirectPath);
							listVu.add(vu3);

							MyApp.saveLog("3 path=" + vu3.getPath(),
									"logtts.txt");
						}
					}

					VoiceUnit vu4 = new VoiceUnit();
					String strDistancePath = getDistancePath(td);
					vu4.setPath(strDistancePath);
					listVu.add(vu4);

					MyApp.saveLog("4 path=" + vu4.getPath(), "logtts.txt");

					VoiceUnit vu5 = new VoiceUnit();
					vu5.setPath(strAudioPath);
					vu5.setStartTime(iHeadTime);
					vu5.setType(1);
					listVu.add(vu5);

					MyApp.saveLog("5 path=" + vu5.getPath(), "logtts.txt");

					if ((isFileExist(this.str_txt_more_extension))) {
						listVu.addAll(getExtReadingAll(td));
					}

					setPaymentWarning(listVu);
				} else {
					int iHeadTime = getHeadTime(td);
					VoiceUnit vu5 = new VoiceUnit();
					vu5.setPath(strAudioPath);
					vu5.setStartTime(iHeadTime);
					vu5.setType(1);
					listVu.add(vu5);
				}
				vdReturn.addTrueVoiceAll(listVu);
				MyApp.saveLog(
						"getSpotSpeak getTrueVoiceAll().size()="
								+ vdReturn.getTrueVoiceAll().size(),
						"logtts.txt");
			}
		}
		return vdReturn;
	}

	/**
	 * beacon触发的景点讲解
	 * 
	 * @param bIsAutoPlay
	 *            是否播放完整的自动讲解
	 */
	public VoiceDataReturn getSpotSpeak_beacon(ITourData td,
			boolean bIsAutoPlay, boolean isUrl) {
		MyApp.saveLog("getDirection called and bIsAutoPlay input = "
				+ bIsAutoPlay, "logtts.txt");
		VoiceDataReturn vdReturn = new VoiceDataReturn();
		if (td != null) {
			vdReturn.setITourData(td);
			List<VoiceUnit> listVu = new ArrayList<VoiceUnit>();
			VoiceUnit vu = new VoiceUnit();
			String strAudioUrl = td.getAudioUrl();
			String strAudioPath = td.getAudioPath_only();

			if (isUrl) {
				strAudioPath = td.getAudioUrl();
			}

			// For type 2 the scene audio always replaces the item audio here, unlike the walk-mode
			// condition in getSpotSpeak.
			if (td.getTourType() == 2) {
				SceneObject os = (SceneObject) td;
				strAudioPath = os.getAudioPath_Scene_only();
				strAudioUrl = os.getSceneAudioUrl();

				if (isUrl) {
					strAudioPath = strAudioUrl;
				}
			}

			if (bIsAutoPlay) {
				getHeadTime(td);
				vu.setPath(getStartReading(td));
				listVu.add(vu);

				MyApp.saveLog("1 path=" + vu.getPath(), "logtts.txt");

				VoiceUnit vu1 = new VoiceUnit();
				vu1.setPath(str_txt_reach_spot_1_1);
				listVu.add(vu1);

				VoiceUnit vu4 = new VoiceUnit(); 
				vu4.setPath(strAudioPath);
				vu4.setStartTime(0);
				vu4.setType(1);
				listVu.add(vu4);

				MyApp.saveLog("5 path=" + vu4.getPath(), "logtts.txt");

				if ((isFileExist(this.str_txt_more_extension))) {
					listVu.addAll(getExtReadingAll(td));
				}

				setPaymentWarning(listVu);
			} else {
				VoiceUnit vu5 = new VoiceUnit();
				vu5.setPath(strAudioPath);
				vu5.setStartTime(0);
				vu5.setType(1);
				listVu.add(vu5);
			}

			vdReturn.addTrueVoiceAll(listVu);
			MyApp.saveLog(
					"getSpotSpeak getTrueVoiceAll().size()="
							+ vdReturn.getTrueVoiceAll().size(), "logtts.txt");

		}
		return vdReturn;
	}

	/**
	 * 直接播放讲解
	 */
	public VoiceDataReturn getInfoDirect(ITourData td, boolean isUrl) {
		VoiceDataReturn vdReturn = new VoiceDataReturn();
		if (td != null) {
			vdReturn.setITourData(td);
			String strTrueVoicePath = td.getAudioPath_only();

			if (isUrl) {
				strTrueVoicePath = td.getAudioUrl();
			}
			MyApp.saveLog("getInfoDirect strTrueVoicePath="
					+ strTrueVoicePath, "logtts.txt");
			List<VoiceUnit> listVu = new ArrayList<VoiceUnit>();

			VoiceUnit vu = new VoiceUnit();
			vu.setPath(strTrueVoicePath);
			vu.setType(1);
			vu.setStartTime(0);
			listVu.add(vu);
			vdReturn.setITourData(td);

			vdReturn.addTrueVoiceAll(listVu);

			MyApp.saveLog(
					"getInfoOutsideScene getTrueVoiceAll().size()="
							+ vdReturn.getTrueVoiceAll().size(), "logtts.txt");
		}
		return vdReturn;
	}

	/**
	 * Returns an empty list for the main city itself when the app type is 1. Otherwise it collects
	 * the recommended complex readings. If the item has more complex entries than were added, it
	 * appends the start greeting and the more-extension prompt. Example: 5 complexes with 2
	 * recommended give 2 readings plus greeting and prompt, 4 units in all. With all 5
	 * recommended, no prompt is added.
	 */
	private List<VoiceUnit> getExtReadingAll(ITourData td) {
		List<VoiceUnit> listVuExt = new ArrayList<VoiceUnit>();
		if (td != null) {
			if (GlobalParam.getCurrentAppType() == 1) { // 主城市本身不追加扩展讲解
				ITourData soMainCity = MyApp.getInstance().getMainTourData("getExtReadingAll");
				if (soMainCity != null) {
					// A missing main item does not stop extensions; it is only logged and the
					// readings are still built.
					if (td.getTourId() == soMainCity.getTourId()) {
						return listVuExt;
					}
				}else{
					MyApp.saveLogAbsolute("getExtReadingAll main null", "UncaughtExceptionHandler.txt");
				}
			}
			if (td.getComplexNum() > 0) {
				listVuExt.addAll(getExtReading(td));
				if (td.getComplexNum() > listVuExt.size()) { // 有未读：播放更多

					VoiceUnit vu = new VoiceUnit();
					vu.setPath(getStartReading(td));
					listVuExt.add(vu);

					MyApp.saveLog("6 strStart path=" + vu.getPath(),
							"logtts.txt");

					VoiceUnit vu1 = new VoiceUnit();
					vu1.setPath(str_txt_more_extension);
					vu1.setStartTime(0);
					vu1.setType(1);

					listVuExt.add(vu1);

					MyApp.saveLog("7 str_txt_more_extension path="
							+ vu1.getPath(), "logtts.txt");
				} else {
					MyApp.saveLog("7 no unread complex ",
							"logtts.txt");
				}
			}
		}
		return listVuExt;
	}

	/**
	 * Adds one unit per complex whose recommended flag is 1. Each unit carries both the local path
	 * and the URL, so the player can choose between them. Other complexes are skipped, and list
	 * order follows the complex list.
	 */
	private List<VoiceUnit> getExtReading(ITourData td) {
		List<VoiceUnit> listVuExt = new ArrayList<VoiceUnit>();
		if (td != null) {
			if (td.getComplexNum() > 0) {
				List<ComplexObject> complexList = td.getComplexList();
				for (int i = 0; i < complexList.size(); i++) {
					ComplexObject complexObject = complexList.get(i);
					if (complexObject.recommended == 1) {
						VoiceUnit vu = new VoiceUnit();
						String strAudioPath = complexObject
								.getComplexAudioPath();
						String strAudioUrl = complexObject.getComplexAudioUrl();
						vu.setPath(strAudioPath);
						vu.setPathUrl(strAudioUrl);
						vu.setStartTime(0);
						vu.setType(1);
						listVuExt.add(vu);
						MyApp.saveLog(
								"getExtReading added getComplexAudioUrl="
										+ complexObject.getComplexAudioUrl(),
								"logtts.txt");
					}
				}
			}
		}
		return listVuExt;
	}

	/**
	 * Maps an angle in degrees to a direction clip in 30 or 60 degree sectors. Below 15 or from
	 * 345 up it gives front; 15 to 74 gives right-front; 90 gives right; 180 gives back; 270 gives
	 * left; 300 gives left-front.
	 */
	private String getDirectPath(int iAngleOut) {
		String strOut = "";
		MyApp.saveLog("iAngleOut=" + iAngleOut, "logtts.txt");

		if (iAngleOut >= 15 && iAngleOut < 345) {
			if (iAngleOut < 75) {
				strOut = this.strRightFront;
			} else if (iAngleOut < 105) {
				strOut = this.strRight;
			} else if (iAngleOut < 165) {
				strOut = this.strRightBack;
			} else if (iAngleOut < 195) {
				strOut = this.strBack;
			} else if (iAngleOut < 255) {
				strOut = this.strLeftBack;
			} else if (iAngleOut < 285) {
				strOut = this.strLeft;
			} else if (iAngleOut < 345) {
				strOut = this.strLeftFront;
			}
		} else {
			strOut = this.strFront;
		}
		MyApp.saveLog("strOut=" + strOut, "logtts.txt");
		return strOut;
	}

	/**
	 * Measures the distance in metres from the rough location to the item with
	 * Location.distanceBetween. It then returns the range clip for the first threshold above it,
	 * e.g. 320 m with [100, 500, 1000] gives "range/500". Beyond all thresholds the largest is
	 * used, so 1500 m gives "range/1000". An empty range list returns "".
	 */
	private String getDistancePath(ITourData td) {
		float[] results1 = new float[1];
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		MyApp.saveLog(
				"getDistancePath  td.getTourLat()=" + td.getTourLat(),
				"logtts.txt");
		MyApp.saveLog(
				"getDistancePath  td.getTourLng()=" + td.getTourLng(),
				"logtts.txt");

		Location.distanceBetween(mGlobalParam.getLocationRough().getLatitude(),
				mGlobalParam.getLocationRough().getLongitude(),
				td.getTourLat(), td.getTourLng(), results1);

		float distance = results1[0];
		MyApp.saveLog("getDistancePath meter f=" + distance,
				"logtts.txt");
		MyApp.saveLog("getDistancePath meter rangeList.size()="
				+ rangeList.size(), "logtts.txt");

		// 选第一个大于当前距离的档位，都不满足时用最大的档位
		String strDistancePath = "";
		int iSize = rangeList.size();
		for (int i = 0; i < iSize; i++) {
			if (distance < rangeList.get(i)) {
				strDistancePath = this.strPackageLocation + this.strRangeFolder
						+ String.valueOf(rangeList.get(i));
				break;
			}
		}
		// The empty-path test means no threshold was larger, so the last, largest entry of the
		// sorted list is taken.
		if (strDistancePath.equals("") && iSize > 0) {
			strDistancePath = this.strPackageLocation + this.strRangeFolder
					+ String.valueOf(rangeList.get(iSize - 1));
		}

		return strDistancePath;
	}

	/**
	 * Logs the resolved prompt and direction paths in two messages; the payment-warning path is
	 * not included.
	 */
	public void printMe() {
		String strMsg = "name=" + name + "\r\n" + " txt_reach_spot_1_1="
				+ str_txt_reach_spot_1_1 + "\r\n"
				+ " txt_reach_city_2_1=" + str_txt_reach_city_2_1 + "\r\n"
				+ " txt_reach_city_2_2=" + str_txt_reach_city_2_2 + "\r\n"
				+ " txt_out_city_2_1=" + str_txt_out_city_2_1 + "\r\n"
				+ " txt_out_city_2_2=" + str_txt_out_city_2_2 + "\r\n"
				+ " txt_in_city_2_1=" + str_txt_in_city_2_1 + "\r\n"
				+ " txt_in_city_2_2=" + str_txt_in_city_2_2 + "\r\n"
				+ " txt_reach_scene_2_1=" + str_txt_reach_scene_2_1 + "\r\n"
				+ " txt_reach_scene_2_2=" + str_txt_reach_scene_2_2 + "\r\n"
				+ " txt_scene_outside_2_1=" + str_txt_scene_outside_2_1
				+ "\r\n" + " txt_scene_outside_2_2="
				+ str_txt_scene_outside_2_2 + "\r\n"
				+ " str_txt_more_extension=" + str_txt_more_extension + "\r\n";

		Log.e(TAG, strMsg);

		strMsg = "strStart=" + strStart + "\r\n" + " strLeft=" + strLeft
				+ "\r\n" + " strLeftBack=" + strLeftBack + "\r\n"
				+ " strLeftFront=" + strLeftFront + "\r\n" + " strRight="
				+ strRight + "\r\n" + " strRightBack=" + strRightBack + "\r\n"
				+ " strRightFront=" + strRightFront + "\r\n" + " strBack="
				+ strBack + "\r\n" + " strFront=" + strFront + "\r\n";

		Log.e(TAG, strMsg);
	}

	/**
	 * Chooses the start greeting for an item; type 3 items use their parent's parameters. The
	 * first parameter that splits on "_" into exactly three parts with the greeting marker in the
	 * first part selects the start file keyed by its third part. For example a parameter ending in
	 * "_en" picks start_en when that file exists. If there is no match, no parent or no such file,
	 * the default strStart is used.
	 */
	private String getStartReading(ITourData itDataIn) {
		String strStartValue;
		if (itDataIn == null) {
			strStartValue = strStart;
		} else {
			ITourData itData;
			if (itDataIn.getTourType() == 3) {
				itData = TourDataTool.getParentTourData(itDataIn);
				Log.e("getStartReading", "getParent");
			} else {
				itData = itDataIn;
			}
			if (itData != null) {

				Log.e("getStartReading", "itData.getTourName()=" + itData.getTourName());
				List<String> strList = itData.getParamList();

				for (int i = 0; i < strList.size(); i++) {

					String[] strArray = strList.get(i).split("_");
					Log.e("getStartReading", i + " strList.get(i)="
							+ strList.get(i));

					if (strArray.length == 3 && strArray[0].equals("播报欢迎")) {
						Log.e("getStartReading", i + " strArray[0]="
								+ strArray[0]);
						String strKey = strArray[2];
						Log.e("getStartReading", i + " strKey=" + strKey);
						strStartValue = startHashMap.get(strKey);
						if (strStartValue == null || strStartValue.equals("")) {
							Log.e("getStartReading", i + " null ");
							strStartValue = strStart;
						} else {
							Log.e("getStartReading", i + " strStartValue="
									+ strStartValue);
						}
						// Only the first matching parameter counts; later ones are never looked
						// at.
						return strStartValue;
					}
				}
				strStartValue = strStart;
			} else {
				strStartValue = strStart;
			}
		}
		return strStartValue;
	}

	/**
	 * Appends the payment warning at most once per call and only in a trial app. It fires only
	 * when the stored audio count plus one equals the maximum, e.g. count 4 with maximum 5 adds
	 * it. Counts below or above that add nothing. The warning file must exist, since init assigns
	 * its path without checking it.
	 */
	public void setPaymentWarning(List<VoiceUnit> listVu){

		MyApp.saveLog("getPaymentWarning called ",
				"logtts.txt");
		if (FileUtil.fileExist(str_txt_payment_warning)){
			MyApp.saveLog("Warning:  str_txt_payment_warning="
					+ str_txt_payment_warning, "logtts.txt");
			Context context = MyApp.getInstance()
					.getApplicationContext();
			if (OtherAppUtil.isTrialApp(context)) {
				int iCounter = OtherAppUtil.getAudioCount() + 1;

				MyApp.saveLog("Warning:  iCounter="
						+ iCounter, "logtts.txt");

				MyApp.saveLog(
						"Warning:  OtherAppUtil.getMaxaudioplay()="
								+ OtherAppUtil.getMaxaudioplay(),
						"logtts.txt");

				if (iCounter == OtherAppUtil.getMaxaudioplay()) {

					MyApp.saveLog("Warning:  vu created",
							"logtts.txt");
					VoiceUnit vu = new VoiceUnit();
					vu.setPath(str_txt_payment_warning);
					vu.setStartTime(0);
					vu.setType(1);
					listVu.add(vu);
				}
			}
		}
	}

}

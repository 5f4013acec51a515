/*
 * Keeps two in-memory maps from integer keys to zoom values: one filled only by
 * addZoomToConfigCache, and one that mirrors a plain-text file of "key=value" lines in the
 * resource folder. getInstance creates the shared instance once under a class lock and loads that
 * file through readConfig. addZoom passes one line for each new key to writeContextInfo,
 * saveAllData rewrites the whole file from memory, and getZoom reads values back with -1 meaning
 * absent. No add method overwrites a key that is already present.
 */
package com.alnora.gzhgspb.service;

import android.util.Log;
import android.util.SparseArray;

import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class MapZoomCache {

    /**
     * Shared instance, assigned only inside getInstance's lock; the public constructor can still
     * create other instances that never run readConfig.
     */
    private static MapZoomCache instance;	
    private String cacheName = "zoomCache";

	private SparseArray<Double> configMapZoomArray;
	private SparseArray<Double> resetMapZoomArray;

	public MapZoomCache(){
		configMapZoomArray = new SparseArray<Double>();
		resetMapZoomArray = new SparseArray<Double>();
	}

	/**
	 * Construction and readConfig both run inside the class lock, so no caller can receive the
	 * instance before its file has been loaded.
	 */
	public static MapZoomCache getInstance() {
		synchronized (MapZoomCache.class) {
			if (instance == null) {
				instance = new MapZoomCache();
				instance.readConfig();
			}

			return instance;
		}
	}
	
	public SparseArray<Double> getConfigMapZoomArray() {
		if (configMapZoomArray == null)
			configMapZoomArray = new SparseArray<Double>();

		return configMapZoomArray;
	}
	
	public SparseArray<Double> getMapZoomArray() {
		if (resetMapZoomArray == null)
			resetMapZoomArray = new SparseArray<Double>();

		return resetMapZoomArray;
	}
	
	/**
	 * A key already present keeps its first value; later calls with the same key are ignored.
	 */
	public void addZoomToConfigCache(int key,double val) {

		synchronized (configMapZoomArray) {
			
			int index = configMapZoomArray.indexOfKey(key);
			if (index < 0)
				configMapZoomArray.append(key, val);				
		}
	}	
	
	/**
	 * True once addZoomToConfigCache has stored tourId; the file-backed map is not consulted.
	 */
	public boolean isConfig(int tourId){
		int index = configMapZoomArray.indexOfKey(tourId);
		if (index >= 0)
			return true;
		else
			return false;
	}
	
	//写入缓存，不写入缓存文件
	public void addZoomNoSave(int key,double val) {

		synchronized (resetMapZoomArray) {
			int index = resetMapZoomArray.indexOfKey(key);
			if (index < 0)
				resetMapZoomArray.append(key, val);
		}
	}

	/**
	 * Only the first call for a key reaches writeContextInfo, so repeated calls with the same key
	 * add nothing further.
	 */
	public void addZoom(int key,double val) {

		synchronized (resetMapZoomArray) {
			int index = resetMapZoomArray.indexOfKey(key);
			Log.e("XXBB","addZoom index = "+index+" key = "+key);
			if (index < 0){
				resetMapZoomArray.append(key, val);
				//write
				
				String strFullInfo = "";

				// For keys 10001 and 8666 the line written carries 9.5 and 5.5 instead of val,
				// while memory keeps the value passed in; e.g. addZoom(8666, 3.0) caches 3.0 but
				// writes "8666=5.5".
				if (key == 10001)
					val = 9.5;
				else if (key == 8666)
					val = 5.5;
				
				strFullInfo = key+"="+val+"\r\n";	
				
				GlobalParam.writeContextInfo(getConfigPath(), strFullInfo);
			}
		}
	}

	/**
	 * Returns -1 for an absent key, so a stored value of -1 looks the same as a missing one.
	 */
	public double getZoom(int key){
		int index = resetMapZoomArray.indexOfKey(key);
		if (index < 0)
			return -1;
		else
			return resetMapZoomArray.get(key);
	}
	
	public String getConfigPath(){
		return  DefinitionAdv.getResourcefolder()+File.separator+cacheName;
	}
	
	/**
	 * Deletes the old file, then writes every entry in ascending key order, since SparseArray
	 * keeps its keys sorted; e.g. {3:2.0, 7:4.5} becomes "3=2.0\r\n7=4.5\r\n".
	 */
	public void saveAllData(){
		String savePath = getConfigPath();
		if (new File(savePath).exists()){
			try{
				new File(savePath).delete();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
		int cout = resetMapZoomArray.size();
		StringBuffer contextInfo = new StringBuffer();
		for(int i = 0; i < cout; i++){
			String info = resetMapZoomArray.keyAt(i)+"="+String.valueOf(resetMapZoomArray.valueAt(i))+"\r\n";
			contextInfo.append(info);
		}
		
		GlobalParam.writeContextInfo(savePath, contextInfo.toString());
	}
	
	/**
	 * Clears memory first, so a missing file leaves the map empty. Lines that do not split into
	 * exactly two parts on "=" are skipped. A number that fails to parse throws, which ends the
	 * read while keeping the entries already added.
	 */
	public void readConfig(){
		resetMapZoomArray.clear();
		
		String configFilePath = getConfigPath();
		File file = new File(configFilePath);
		if (file.exists()){
			try{
								
				
				String encoding = FileUtil.getFileEncodeType(configFilePath);
				
				FileInputStream fs = new FileInputStream(configFilePath);
				InputStreamReader isr = null;
				if (encoding.equals("")) {
					isr = new InputStreamReader(fs);
				} else {
					isr = new InputStreamReader(fs, encoding);
				}

				BufferedReader reader = new BufferedReader(isr);

				String line;
				while ((line = reader.readLine()) != null) {
				
					String[] ptData =line.split("=");
					
					if (ptData.length == 2){
						
						int key = Integer.valueOf(ptData[0]);
						double val = Double.valueOf(ptData[1]);
						
						resetMapZoomArray.append(key, val);
					}
				}

				reader.close();
				isr.close();
				fs.close();
			}
			catch(Exception e){
				
			}
		}
	}

}

/*
 * Parses JSON arrays with Gson and appends the results to app-wide singletons. Tags and top tags
 * go to MainResourceInfo. SaveDetailed records go to SaveInformation or Havasaveded, or are copied
 * field by field into new Abstractinformation entries of AbstractSeriable. Every method appends
 * rather than replaces, so parsing the same data twice duplicates the entries. Only JXJsonmain
 * reads other state, the spot types from GlobalParam, to decide which tags to keep.
 */
package com.alnora.gzhgspb.ForJson;

import com.alnora.gzhgspb.pulltorefresh.AbstractSeriable;
import com.alnora.gzhgspb.pulltorefresh.Abstractinformation;
import com.alnora.gzhgspb.pulltorefresh.Havasaveded;
import com.alnora.gzhgspb.pulltorefresh.SaveDetailed;
import com.alnora.gzhgspb.pulltorefresh.SaveInformation;
import com.alnora.gzhgspb.service.GlobalParam;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class JsonFDate {

	/**
	 * A parse exception is not caught here and reaches the caller; the other methods print it and
	 * carry on.
	 */
	public static void JXJsonmain(String jsondata) {
		
		List<Integer> alltype = GlobalParam.getSpotAllTypes();
		
		Type t = new TypeToken<List<DataTag>>() {}.getType();
		Gson g = new Gson();
		List<DataTag> p = g.fromJson(jsondata, t);
		
		boolean haveround = false;
		// haveround becomes true when any spot type lies in 100..199. For example, types [3, 150]
		// keep every tag, while types [3, 7] drop each tag whose activity is SpotAroundActivity in
		// any letter case.
		for (int i = 0; i < alltype.size(); i++) {
			if ((alltype.get(i)>=100)&&(alltype.get(i)<=199)) {
				haveround = true;
				break;
			}
		}
		
		MainResourceInfo mMainResourceInfo = MainResourceInfo.getInstance();
		if (haveround) {
			mMainResourceInfo.mDataTag.addAll(p);
		}else {
			for (int i = 0; i < p.size(); i++) {
				if (!p.get(i).getActivity().equalsIgnoreCase("SpotAroundActivity")) {
					mMainResourceInfo.mDataTag.add(p.get(i));
				}
			}
		}
	}
	public static void JXJsonmaintop(String jsondata) {
		Type t = new TypeToken<List<TopDataTag>>() {}.getType();
		Gson g = new Gson();
		List<TopDataTag> p = g.fromJson(jsondata, t);
		MainResourceInfo mMainResourceInfo = MainResourceInfo.getInstance();
		mMainResourceInfo.mTopDataTag.addAll(p);
	}
	public static void JXJsonsaveinformation(String jsondata) {
		Type t = new TypeToken<List<SaveDetailed>>() {}.getType();
		Gson g = new Gson();
		try {
			List<SaveDetailed> p = g.fromJson(jsondata, t);
			SaveInformation mSaveInformation = SaveInformation.getInstance();
			mSaveInformation.mSaveDetailed.addAll(p);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 if parsing throws. The count is taken before the copy loop, so a failure partway
	 * through the copy still returns the full parsed size.
	 */
	public static int JXJsonaddtop(String jsondata){   // 解析Json数据并添加到AbstractSeriable，返回条数
		Type t = new TypeToken<List<SaveDetailed>>() {}.getType();
		Gson g = new Gson();
		int temp = 0;
		
		try {
			 List<SaveDetailed> p = g.fromJson(jsondata, t);  // 解析Json数据
			  AbstractSeriable mAbstractSeriable = AbstractSeriable.getInstance();  //  全局变量
			 temp = p.size();  //  表示有几个收藏信息
			 for(int i=0; i<p.size(); i++){
				 SaveDetailed mSaveDetailed = p.get(i);   //获取该对象
				 // addAbstractinformation hands back the newly added entry, which is then filled
				 // in place; the record id is stored as its md5.
				 Abstractinformation mAbstractinformation = mAbstractSeriable.addAbstractinformation(); //新建一条Abstractinformation
				 mAbstractinformation.setImageurl(mSaveDetailed.getImageurl());
				 mAbstractinformation.setIntenturl(mSaveDetailed.getIntenturl());
				 mAbstractinformation.setMd5(mSaveDetailed.getId());
				 mAbstractinformation.setTitle(mSaveDetailed.getTitle());
				 mAbstractinformation.setContext(mSaveDetailed.getContext());
			 }
			return temp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
		
	}

	public static void Jsonforsavedselect(String jsondata) {
		Type t = new TypeToken<List<SaveDetailed>>() {}.getType();
		Gson g = new Gson();
		try {
			List<SaveDetailed> p = g.fromJson(jsondata, t);
			Havasaveded mHavasaveded = Havasaveded.getInstance();
			mHavasaveded.mSaveDetailed.addAll(p);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

/*
 * Finds the city or country that a position lies in and records it in FenceTool. The answer comes
 * from a process-wide cache of earlier results or, failing that, from a network query. The
 * no-argument starter reads the rough location and skips positions near zero; both starters check
 * the network and queue the runnable on the data pool. run() first looks for a cached result
 * within searchDist of the point, as measured by compDist. If there is none, it downloads and
 * parses a result with Gson. Whichever result is used is appended to the cache.
 */
package com.alnora.gzhgspb.runnable;

import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.data.SearchLastCity;
import com.alnora.gzhgspb.data.SearchLastCityResult;
import com.alnora.gzhgspb.floatwindow.FenceTool;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.LocalLocationService;
import com.alnora.gzhgspb.service.NetWorkTools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class GetLastCityInfoRunnable  implements Runnable{
	public static final String GetLastCityInfoAction = "GetLastCityInfo";
	public static final int searchDist = 2000;
	/**
	 * Lazily created list shared by every runnable; in this class, entries are only ever added to
	 * it.
	 */
	public static List<SearchLastCityResult> cache=null;
	
	public static List<SearchLastCityResult> getCache() {
		if(cache==null) {
			cache=new ArrayList<SearchLastCityResult>();
		}
	    return 	cache;
	}
    

    private final double  lat,lng;
    private final String downUrl;
    
    public static void startDownTask() {
    	if (MyApp.checkNetworkStatus() == 0)
			return;
    	GeoCoordinate mCoordinate = GlobalParam.getInstance().getLocationRough();
    	// A coordinate within 0.01 of zero on either axis is taken as having no position fix, and
    	// the lookup is skipped.
    	if(Math.abs(mCoordinate.getLatitude())<0.01) return;
    	if(Math.abs(mCoordinate.getLongitude())<0.01) return;
        startDownTask(mCoordinate.getLatitude(),mCoordinate.getLongitude());
    }
    
    
    /*放入下载线程中，查询当前位置所在城市*/
    public static void startDownTask(final double lat,final double lng) {
    	if(MyApp.checkNetworkStatus()==0) {
        	return;
        }
    	MyApp.getDataDownThreadPool().execute(new GetLastCityInfoRunnable(lat,lng));
	}
    
    public GetLastCityInfoRunnable(final double lat,final double lng) {
    	this.lat=lat;this.lng=lng;
		downUrl=NetWorkTools.getLastCityUrl(lat, lng);
		Log.e("XXBB", "GetLastCityInfoRunnable  downUrl "+downUrl);
    }
    
	public void run() {
		SearchLastCityResult mResult=null,tmp=null;
		// A cache hit skips the network and increments that entry's selectNum.
		tmp=searchCache(lat, lng);
		if(tmp==null) {
		    InputStream in = null;ByteArrayOutputStream out=null;
		    long fileLenght =0;
		    String lastStr="";
			try {
			    URL url = new URL(downUrl);
				URLConnection con = url.openConnection();
				con.setDoInput(true);
				con.setDoOutput(false);
				con.setReadTimeout(20000);
				con.setConnectTimeout(20000);
				in = con.getInputStream();
				byte[] bytes = new byte[1024];
				int len ;
				out = new ByteArrayOutputStream();
				while ((len = in.read(bytes)) != -1) {
					fileLenght += len;
					out.write(bytes, 0, len);
				}
				byte[] data=out.toByteArray();
				lastStr = new String(data);
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					if(in!=null)in.close();
					if(out!=null)out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A response of four bytes or fewer is ignored. A parse failure is swallowed and
			// leaves mResult null, so nothing is recorded or cached.
			if(fileLenght>4){
			    // The token names a single SearchLastCityResult, not a list.
			    Type listType = new TypeToken<SearchLastCityResult>(){}.getType();
		        Gson gson = new Gson(); 
		        try{
					mResult=gson.fromJson(lastStr, listType);
				}catch (Exception e) {	}
			}
		}else {
			tmp.selectNum++;
			mResult=tmp;
		}
		
		if(mResult!=null){
			if(mResult.info!=null&&mResult.info.size()>0){
				// Only the first entry is used. Type 0 sets the city id and takes its parent id as
				// the country. Type 1 sets the country and clears the city to -1. Any other type
				// changes nothing in FenceTool, but the result is still cached.
				SearchLastCity scityObject=mResult.info.get(0);
				if(scityObject.type==0){
					FenceTool.setLastCityId(scityObject.id);
					FenceTool.setLastCountryId(scityObject.parent_id,"GetLastCityInfoRunnable");
				}else if(scityObject.type==1){
					FenceTool.setLastCityId(-1);
					FenceTool.setLastCountryId(scityObject.id,"GetLastCityInfoRunnable1");
				}
			}
			// This runs for cache hits as well as fresh results, so a hit appends the same object
			// again.
			addSearchCache(mResult);
		}
	 
	}
	
	public static void addSearchCache(SearchLastCityResult mhotObject){
		if(mhotObject!=null){
			getCache().add(mhotObject);
		}
	}
	
	/**
	 * Returns the first cached result, in list order, whose stored position is closer than
	 * searchDist. The distance is truncated to int first, so 1999.7 becomes 1999 and counts as a
	 * hit.
	 */
	public static SearchLastCityResult searchCache(double lat,double lng){
		SearchLastCityResult searchResult=null;
		List<SearchLastCityResult> mList=getCache();
		for(int i=0;i<mList.size();i++){
			SearchLastCityResult mshotObject=mList.get(i);
			int mdist=(int) LocalLocationService.compDist(lat,lng ,mshotObject.lat,mshotObject.lng);
			if(mdist<GetLastCityInfoRunnable.searchDist){
				searchResult=mshotObject; break;
			}
		}
		return searchResult;
	}
}

/*
 * Loads the home-screen data for a month and the current location in the background, decodes it
 * into model lists and hands one MainActivityDataReturn to a ServerConnectionReturn2 callback.
 * onPreExecute shows the optional progress bar. doInBackground reads the location from
 * GlobalParam, calls ConnectServerObject.rmHome and decodes the reply. onPostExecute then delivers
 * the result and hides the bar. mainActivityDataReturn is the state handed from the background
 * thread to the UI thread; a failed request or a JSON error sets it to a STATUS_FAIL result.
 */
package com.alnora.gzhgspb.total.network;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.alnora.gzhgspb.newmodule.objects.ContinentJSONObject;
import com.alnora.gzhgspb.service.AmapWifiInfo;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.fragment.MainActivityDataReturn;
import com.alnora.gzhgspb.total.model.DecodeJSONObject;
import com.alnora.gzhgspb.total.model.ModelCityObject;
import com.alnora.gzhgspb.total.model.RecommendObject;
import com.alnora.gzhgspb.total.model.RouteObject;
import com.alnora.gzhgspb.total.model.ThemePlayObject;
import com.alnora.gzhgspb.total.model.TopRecommendObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllDataAsyncTask extends AsyncTask<Void,Integer,Integer> {
    private MainActivityDataReturn mainActivityDataReturn;
    private ServerConnectionReturn2 serverConnectionReturn;
    private ProgressBar progressBar;
    private int month;

    /**
     * Passed through to rmHome; true unless the four-argument constructor sets it.
     */
    private boolean useCache = true;

    public GetAllDataAsyncTask(int month,ServerConnectionReturn2 serverConnectionReturn,ProgressBar progressBar){
        this.month = month;
        this.serverConnectionReturn = serverConnectionReturn;
        this.progressBar = progressBar;
    }

    public GetAllDataAsyncTask(int month,ServerConnectionReturn2 serverConnectionReturn,ProgressBar progressBar, boolean useCache){
        this.month = month;
        this.serverConnectionReturn = serverConnectionReturn;
        this.progressBar = progressBar;
        this.useCache = useCache;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The bar is optional; a null bar is skipped here and again in onPostExecute.
        if(!this.isCancelled()) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected Integer doInBackground(Void... voids) {

        if(!this.isCancelled()) {
            AmapWifiInfo amapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("GetAllDataAsyncTask doInBackground");
            long timer = System.currentTimeMillis();
            // The location key is county|city|province, each lowercased with spaces removed, e.g.
            // "Xuhui District", "Shanghai", "Shanghai" gives "xuhuidistrict|shanghai|shanghai".
            String cityCode1 = amapWifiInfo.getCountyName().replace(" ","").toLowerCase() + "|" + amapWifiInfo.getCityName().replace(" ","").toLowerCase()+ "|"+amapWifiInfo.provinceName.replace(" ","").toLowerCase();
            // Latitude and longitude are sent as their default Java string forms.
            IOStatusObject ioStatusObject = new ConnectServerObject().rmHome(month,cityCode1,amapWifiInfo.getLat()+"",amapWifiInfo.getLng()+"",useCache);
            Log.e("zzy","GetAllDataAsyncTask rmHome=" + (System.currentTimeMillis()-timer));

            MyApp.saveLog(" county and city 1 =  " + amapWifiInfo.getCountyName().replace(" ","").toLowerCase() + "|" + amapWifiInfo.getCityName().replace(" ","").toLowerCase() + "|" + amapWifiInfo.provinceName.toLowerCase(),"zzyout.log");
            long currentTime = System.currentTimeMillis() / 1000;

            // Only status 111 counts as success; any other status produces a STATUS_FAIL result.
            if (ioStatusObject.getStatus() == 111) {
                String raw = ioStatusObject.getRaw();

                MyApp.saveLog(" raw =  " + raw,"zzyout.log");
                try {
                    JSONObject allObject = new JSONObject(raw);

                    // getJSONArray throws JSONException when any of these six keys is missing or
                    // is not an array, which sends the whole load to fail().
                    JSONArray topRecommendObjects = allObject.getJSONArray("home");
                    JSONArray recommendObjects = allObject.getJSONArray("scene");
                    JSONArray cityObjects = allObject.getJSONArray("city");

                    MyApp.saveLog(" county and city 2 =  " + allObject.getJSONArray("city"),"zzyout.log");
                    JSONArray subjects = allObject.getJSONArray("subject");
                    JSONArray routelines = allObject.getJSONArray("routeline");
                    JSONArray voiceList = allObject.getJSONArray("voicelist");
                    int isLocation = 0;
                    // isLocation is optional: if it is absent or not an int, the exception is
                    // swallowed, the value stays 0 and nothing is saved.
                    try {
                        isLocation = allObject.getInt("isLocation");
                        Log.e("zhouxi","isLocation:" + isLocation);
                        MyApp.getInstance().saveLastKnownLocationCityStatus(isLocation);
                    } catch (Exception e) {

                    }
                    List<TopRecommendObject> topRecommendObject = DecodeJSONObject.decodeTopRecommendObject(topRecommendObjects);
                    List<RecommendObject> recommendObjects1 = DecodeJSONObject.decodeRecommendObject(recommendObjects);
                    // Scenes go to TourDataTool only when at least one was decoded, so an empty
                    // scene list leaves it untouched.
                    if(recommendObjects1.size()>0) {
                        Log.e("FenceTool", "GetAllDataAsyncTask ... ");
                        TourDataTool.initRecommendDatas(recommendObjects1);
                    }
                    List<ModelCityObject> modelCityObject = DecodeJSONObject.decodeCityObject(cityObjects);
                    List<ThemePlayObject> themePlayObjects = DecodeJSONObject.decodeThemePlayObejct(subjects);
                    List<RouteObject> routeObjects = DecodeJSONObject.decodeRouteObejct(routelines);
                    List<ContinentJSONObject> continentJSONObjects = DecodeJSONObject.decodeContinentJSONObjects(voiceList);
                    List<CityOrCountryVoiceJSONObject> cityOrCountryVoiceJSONObjects = new ArrayList<>();
                    int count = 0;
                    int temp = 6;
                    // Walks the voicelist tree from continent to country or city to child,
                    // appending children in order to one flat list. The innermost loop breaks when
                    // the running total reaches six.
                    for (int i = 0; i < continentJSONObjects.size(); i++) {
                        ContinentJSONObject continentJSONObject = continentJSONObjects.get(i);
                        // A level whose sub list is null or empty is skipped rather than
                        // dereferenced.
                        if(continentJSONObject.sub != null && continentJSONObject.sub.size()>0) {
                            for (int j = 0; j < continentJSONObject.sub.size(); j++) {
                                CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject = continentJSONObject.sub.get(j);
                                if(cityOrCountryVoiceJSONObject.sub != null && cityOrCountryVoiceJSONObject.sub.size()>0) {
                                    for (int k = 0; k < cityOrCountryVoiceJSONObject.sub.size(); k++) {
                                        CityOrCountryVoiceJSONObject cityOrCountryVoiceJSON = cityOrCountryVoiceJSONObject.sub.get(k);
                                        cityOrCountryVoiceJSONObjects.add(cityOrCountryVoiceJSON);
                                        count++;
                                        if (count == temp)
                                            break;
                                    }
                                }
                            }
                        }
                    }

                    // The three empty lists fill constructor slots this request does not supply.
                    mainActivityDataReturn = new MainActivityDataReturn(MainActivityDataReturn.STATUS_OK,topRecommendObject,recommendObjects1,modelCityObject,themePlayObjects,new ArrayList<>(),new ArrayList<>(),new ArrayList<>(),routeObjects,amapWifiInfo,cityOrCountryVoiceJSONObjects);
                } catch (JSONException e) {
                    // Only JSONException is turned into a failure result; an unchecked exception
                    // from a decoder is not caught here.
                    e.printStackTrace();
                    fail();
                }
            } else {
                fail();
            }
        }

        return null;
    }

    /**
     * Gives the callback a bare STATUS_FAIL object instead of null after a failed request.
     */
    private void fail() {
        mainActivityDataReturn = new MainActivityDataReturn(MainActivityDataReturn.STATUS_FAIL);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // The callback runs before the bar is hidden; with a null callback the result is dropped
        // but the bar is still hidden.
        if(!this.isCancelled()) {
            if(serverConnectionReturn != null){
                serverConnectionReturn.ServerConnectionReturn2(mainActivityDataReturn);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}

/*
 * Fetches the list of downloadable audio packages in the background, filters and orders it for the
 * current app mode, and reports it through OnDataGetListener on the UI thread. doInBackground
 * calls ConnectServerObject.audiodowninfo and decodes each array element into a
 * DownloadDataPackageObject. When the app type is 1, it keeps only packages matching the main tour
 * object from MyApp. Otherwise it moves the package nearest the rough location to the front and,
 * if asked, expands each package into itself followed by its sub-packages. onPostExecute reports
 * success or failure depending on whether the resulting list is non-empty.
 */
package com.alnora.gzhgspb.total.network;

import android.os.AsyncTask;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.data.CityObject;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SceneObject;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.LocalLocationService;
import com.alnora.gzhgspb.total.model.DecodeJSONObject;
import com.alnora.gzhgspb.total.model.DownloadDataPackageObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GetTrueManListAsyncTask extends AsyncTask<Void, Void, Void> {
    /**
     * Stays null unless the reply has status 111; it is created empty just before parsing.
     */
    private List<DownloadDataPackageObject> downloadDataPackageObjects;
    private boolean usecache;
    /**
     * Used only when the app type is not 1: true emits each package followed by its sub-packages,
     * filtered by audio size; false emits the top-level packages unfiltered, nearest first.
     */
    private boolean showAllObjects;

    /**
     * Must be non-null, since onPostExecute calls it without a check.
     */
    private OnDataGetListener onDataGetListener;

    public GetTrueManListAsyncTask(OnDataGetListener onDataGetListener, boolean usecache,boolean showAllObject) {
        this.onDataGetListener = onDataGetListener;
        this.usecache = usecache;
        this.showAllObjects = showAllObject;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        ConnectServerObject connectServerObject = new ConnectServerObject();
        // Status 111 is the only success value; any other status leaves the result null, so the
        // listener gets onDataGetFailed.
        IOStatusObject ioStatusObject = connectServerObject.audiodowninfo(usecache);

        if (ioStatusObject.getStatus() == 111) {
            try {

                downloadDataPackageObjects = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(ioStatusObject.getRaw());
                List<DownloadDataPackageObject> downloadDataPackageObjectsTmp = new ArrayList<>();
                MyApp.saveLog("datadownload doInBackground ", "DataDownloadPopupWindow.log");
                // App type 1 restricts the list to the main tour object; any other type orders
                // packages by distance.
                if(GlobalParam.getCurrentAppType() == 1){
                    MyApp.saveLog("datadownload doInBackgroun 单行本", "DataDownloadPopupWindow.log");
                    ITourData td = MyApp.getInstance().getMainTourData("GetTrueManListAsyncTask");

                    // -1 means no match has been selected yet. If td is null or is neither a
                    // CityObject nor a SceneObject, the ids stay -1 and isCity stays false. In
                    // that case only sub-packages whose id and type are both -1 can match.
                    int iType = -1;
                    int iId = -1;
                    boolean isCity = false;
                    if(td != null){
                        MyApp.saveLog("getMainTourData  getName=" + td.getTourName() + " getId=" + td.getTourId() + " getType=" + td.getTourType(), "DataDownloadPopupWindow.log");
                        // A city selects a whole top-level package, while a scene selects single
                        // sub-packages.
                        if(td instanceof CityObject){
                            CityObject co = (CityObject)td;
                            iType = co.getTourType();
                            iId = co.getId();
                            isCity = true;
                        }else if(td instanceof SceneObject){
                            SceneObject so = (SceneObject)td;
                            iType = so.getTourType();
                            iId = so.getId();
                        }
                        MyApp.saveLog("getMainTourData out  getName=" + td.getTourName() + " iType=" + iType + " iId=" + iId, "DataDownloadPopupWindow.log");
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {


                        // Each element is wrapped in a one-element JSONArray because the decoder
                        // takes an array; a fresh object is built per element.
                        DownloadDataPackageObject downloadDataPackageObject = DecodeJSONObject.getDownloadDataPackageObject(new JSONArray().put(jsonArray.getJSONObject(i)));

                        // Top-level packages with a null sub list, or with an audio size of 0 or
                        // less, are skipped in both the city and the scene case.
                        if(downloadDataPackageObject.getSub() != null) {
                            MyApp.saveLog("doInBackground started i=" + i, "DataDownloadPopupWindow.log");

                            if (downloadDataPackageObject.getAudiosize() > 0) {

                                MyApp.saveLog("City i=" + i + " getName=" + downloadDataPackageObject.getName() + " getId=" + downloadDataPackageObject.getId() + " getType=" + downloadDataPackageObject.getType(), "DataDownloadPopupWindow.log");

                                if(isCity){
                                    // For a city, the top-level package matching both id and type
                                    // is added first. It is followed by those of its sub-packages
                                    // whose audio size is above 0.
                                    if(downloadDataPackageObject.getId() == iId &&
                                            downloadDataPackageObject.getType() == iType) {
                                        downloadDataPackageObjects.add(downloadDataPackageObject);
                                        List<DownloadDataPackageObject> downloadDataPackageObjectsSub = downloadDataPackageObject.getSub();
                                        for (int j = 0; j < downloadDataPackageObjectsSub.size(); j++) {
                                            DownloadDataPackageObject downloadDataPackageObjectSub = downloadDataPackageObjectsSub.get(j);
                                            if (downloadDataPackageObjectSub.getAudiosize() > 0) {
                                                downloadDataPackageObjects.add(downloadDataPackageObjectSub);
                                            }
                                            MyApp.saveLog("scene j=" + j + " getName=" + downloadDataPackageObjectSub.getName() + " getId=" + downloadDataPackageObjectSub.getId() + " getType=" + downloadDataPackageObjectSub.getType(), "DataDownloadPopupWindow.log");
                                        }
                                    }
                                }else{
                                    // For a scene, each sub-package matching both id and type is
                                    // added whatever its own audio size, and the parent is left
                                    // out.
                                    List<DownloadDataPackageObject> downloadDataPackageObjectsSub = downloadDataPackageObject.getSub();
                                    for (int j = 0; j < downloadDataPackageObjectsSub.size(); j++) {
                                        DownloadDataPackageObject downloadDataPackageObjectSub = downloadDataPackageObjectsSub.get(j);
                                        if(downloadDataPackageObjectSub.getId() == iId &&
                                                downloadDataPackageObjectSub.getType() == iType) {
                                            downloadDataPackageObjects.add(downloadDataPackageObjectSub);
                                        }
                                        MyApp.saveLog("scene j=" + j + " getName=" + downloadDataPackageObjectSub.getName() + " getId=" + downloadDataPackageObjectSub.getId() + " getType=" + downloadDataPackageObjectSub.getType(), "DataDownloadPopupWindow.log");
                                    }
                                }

                            }
                        }

                    }

                }else {
                    // A latitude or longitude within 0.01 of zero is treated as no fix: packages
                    // keep server order and iPosition stays -1, so nothing is moved.
                    GeoCoordinate geoCoordinate = GlobalParam.getInstance().getLocationRough();
                    double lat2 = geoCoordinate.getLatitude();
                    double lng2 = geoCoordinate.getLongitude();
                    int minDist = -1;
                    int toSelfDist = 0;
                    int iPosition = -1;
                    if (Math.abs(lat2) < 0.01 || Math.abs(lng2) < 0.01) {
                        MyApp.saveLog("doInBackground started ", "DataDownloadPopupWindow.log");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            DownloadDataPackageObject downloadDataPackageObject = DecodeJSONObject.getDownloadDataPackageObject(new JSONArray().put(jsonArray.getJSONObject(i)));
                            MyApp.saveLog("doInBackground started i=" + i, "DataDownloadPopupWindow.log");
                            downloadDataPackageObjectsTmp.add(downloadDataPackageObject);
                        }
                    } else {
                        MyApp.saveLog("doInBackground started ", "DataDownloadPopupWindow.log");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            DownloadDataPackageObject downloadDataPackageObject = DecodeJSONObject.getDownloadDataPackageObject(new JSONArray().put(jsonArray.getJSONObject(i)));
                            MyApp.saveLog("doInBackground started i=" + i + "　" + downloadDataPackageObject.getAudiosize(), "DataDownloadPopupWindow.log");
                            downloadDataPackageObjectsTmp.add(downloadDataPackageObject);
                            double lat = downloadDataPackageObject.getLat();
                            double lng = downloadDataPackageObject.getLng();
                            // The distance is truncated to int before comparing; its unit is
                            // whatever LocalLocationService.compDist returns.
                            toSelfDist = (int) LocalLocationService.compDist(lat, lng, lat2, lng2);

                            MyApp.saveLog("i=" + downloadDataPackageObjectsTmp.size() + " " + downloadDataPackageObject.getName() + " " + toSelfDist, "DataDownloadPopupWindow.log");
                            // minDist < 0 only for the first package. The strict < keeps the
                            // earliest package on ties, e.g. distances 500, 120, 120 select index
                            // 1.
                            if (minDist < 0) {
                                minDist = toSelfDist;
                                iPosition = downloadDataPackageObjectsTmp.size() - 1;
                            } else {
                                if (toSelfDist < minDist) {
                                    minDist = toSelfDist;
                                    iPosition = downloadDataPackageObjectsTmp.size() - 1;
                                }
                            }
                        }

                        MyApp.saveLog("iPosition=" + iPosition, "DataDownloadPopupWindow.log");
                    }
                    //最近的放到最前面
                    if (iPosition >= 0) {
                        MyApp.saveLog("iPosition=" + iPosition + " removed", "DataDownloadPopupWindow.log");
                        // Moves the nearest package to index 0 and keeps the others in order, e.g.
                        // [a, b, c] with iPosition 1 becomes [b, a, c].
                        DownloadDataPackageObject downloadDataPackageObjectBest = downloadDataPackageObjectsTmp.get(iPosition);
                        downloadDataPackageObjectsTmp.remove(iPosition);
                        downloadDataPackageObjectsTmp.add(0, downloadDataPackageObjectBest);
                    }
                    if (showAllObjects) {
                        for (int i = 0; i < downloadDataPackageObjectsTmp.size(); i++) {
                            DownloadDataPackageObject downloadDataPackageObject = downloadDataPackageObjectsTmp.get(i);
                            MyApp.saveLog("final i=" + i + " " + downloadDataPackageObject.getName(), "DataDownloadPopupWindow.log");
                            List<DownloadDataPackageObject> downloadDataPackageObjectsSub = downloadDataPackageObject.getSub();
                            // Each top-level package is tagged with object type 0 whether or not
                            // it is emitted.
                            downloadDataPackageObject.setObjectType(0);
                            if (downloadDataPackageObjectsSub == null || downloadDataPackageObjectsSub.size() <= 0) {

                                downloadDataPackageObjectsSub = new ArrayList<DownloadDataPackageObject>();
                            } else {
                                //倒序删除
                                for (int j = downloadDataPackageObjectsSub.size() - 1; j >= 0; j--) {
                                    DownloadDataPackageObject downloadDataPackageObjectSub = downloadDataPackageObjectsSub.get(j);

                                    MyApp.saveLog("j=" + j + " " + downloadDataPackageObjectSub.getName() + " " + downloadDataPackageObjectSub.getAudiosize(), "DataDownloadPopupWindow.log");
                                    // Only negative sizes are removed, and size 0 is kept. The
                                    // loop runs backwards so each removal does not shift the
                                    // indices still to be visited.
                                    if (downloadDataPackageObjectSub.getAudiosize() < 0) {
                                        downloadDataPackageObjectsSub.remove(j);
                                    }
                                }
                            }
                            // A parent is emitted when it has audio itself or still has a
                            // sub-package, and it is followed directly by its sub-packages. For
                            // example, a parent of size 0 with subs of sizes -1 and 5 yields the
                            // parent, then the size-5 sub.
                            if (downloadDataPackageObject.getAudiosize() > 0 || downloadDataPackageObjectsSub.size() > 0) {
                                downloadDataPackageObjects.add(downloadDataPackageObject);
                                if (downloadDataPackageObjectsSub.size() > 0) {

                                    downloadDataPackageObjects.addAll(downloadDataPackageObject.getSub());
                                }
                            }
                        }
                    } else {
                        // Without showAllObjects, only top-level packages are returned, in
                        // distance order and without audio-size filtering.
                        downloadDataPackageObjects.addAll(downloadDataPackageObjectsTmp);
                    }
                }
            } catch (JSONException e) {
                // The exception is only printed; the listener outcome then depends on whether
                // anything was added before it.
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // An empty list is reported as onDataGetFailed, whether it comes from a failed request or
        // from filtering that matched nothing.
        if (downloadDataPackageObjects != null && downloadDataPackageObjects.size() > 0) {
            onDataGetListener.onDataGet(downloadDataPackageObjects);
        }else{
            onDataGetListener.onDataGetFailed();
        }
    }

    public interface OnDataGetListener {
        void onDataGet(List<DownloadDataPackageObject> downloadDataPackageObjects);
        void onDataGetFailed();
    }
}

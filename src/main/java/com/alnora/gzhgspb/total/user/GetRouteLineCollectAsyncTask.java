/*
 * Fetches the user's collect list from the server on a background thread, records every entry in
 * the app-wide collect list in MyApp, then filters and orders the entries by selector before
 * handing them to a listener. onPreExecute shows the ProgressBar; doInBackground fills io_status
 * and o; onPostExecute passes both to the callback and hides the bar. setSelector has to be called
 * before execute, because doInBackground reads selector. With selector 7, each type-7 entry costs
 * one more blocking server request to load its route.
 */
package com.alnora.gzhgspb.total.user;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.total.model.CollectReturnObject;
import com.alnora.gzhgspb.total.model.DecodeJSONObject;
import com.alnora.gzhgspb.total.model.RouteObject;
import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Function:找到所有收藏线路
 */
public class GetRouteLineCollectAsyncTask extends AsyncTask<Void, Integer, Integer> {

    /**
     * Credentials and user type, passed unchanged to ConnectServerObject.getCollectList.
     */
    private int u_type;
    private String name;
    private String pw;

    private OnRouteLineCollectAsyncTaskFinish onRouteLineCollectAsyncTaskFinish;
    private ProgressBar progressBar;

    /**
     * Result given to the listener: a list of CollectReturnObject or RouteObject. It stays null
     * when the request or JSON parsing fails, or when a selector other than -1 leaves nothing to
     * return.
     */
    private Object o;
    /**
     * -1 returns every entry as decoded; 7 turns type-7 entries into RouteObjects;
     * Integer.MAX_VALUE returns entries whose object_type_id is not 7.
     */
    private int selector = -1;
    /**
     * Stays -1 if the task is cancelled before the request runs; otherwise holds the request
     * status, where 111 means the raw body can be parsed.
     */
    private int io_status = -1;

    public GetRouteLineCollectAsyncTask(int u_type, String name, String pw, OnRouteLineCollectAsyncTaskFinish onRouteLineCollectAsyncTaskFinish, ProgressBar progressBar) {
        this.u_type = u_type;
        this.name = name;
        this.pw = pw;
        this.onRouteLineCollectAsyncTaskFinish = onRouteLineCollectAsyncTaskFinish;
        this.progressBar = progressBar;
    }

    /**
     * @param object_type_id 7:表示线路  其它收藏景点  -1：表示2个都找出来
     */
    public void setSelector(int object_type_id) {
        this.selector = object_type_id;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!isCancelled()) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (!isCancelled()) {
            // Blocking network call; it runs here because doInBackground is off the UI thread.
            IOStatusObject ioStatusObject = new ConnectServerObject().getCollectList(u_type, name, pw);
            io_status = ioStatusObject.getStatus();
            // Any other status leaves o null, but the listener still gets io_status so it can
            // decide what to show.
            if (io_status == 111) {
                String raw = ioStatusObject.getRaw();

                List<Object> objects = new ArrayList<>();
                List<CollectReturnObject> collectReturnObjects = new ArrayList<>();

                try {
                    JSONArray jsonArray = new JSONArray(raw);
                    List<CollectReturnObject> tmpCollectReturnObjects = DecodeJSONObject.decodeCollectReturnObject(jsonArray);
                    for (CollectReturnObject collectReturnObject : tmpCollectReturnObjects) {
                        // Each decoded entry goes into the shared collect list before filtering,
                        // so that list holds the full server list whatever the selector.
                        MyApp.getInstance().addCollectToCollectList(collectReturnObject);
                        // First pass: -1 and Integer.MAX_VALUE keep every entry; any other
                        // selector keeps only entries whose object_type_id equals it.
                        if (selector != -1) {
                            if (selector != Integer.MAX_VALUE) {
                                if (collectReturnObject.getObject_type_id() == selector) {
                                    collectReturnObjects.add(collectReturnObject);
                                }
                            } else {
                                collectReturnObjects.add(collectReturnObject);

                            }
                        } else {
                            collectReturnObjects.add(collectReturnObject);
                        }
                    }

                    //按收藏id倒序返回
                    Collections.sort(collectReturnObjects, new Comparator<CollectReturnObject>() {
                        @Override
                        public int compare(CollectReturnObject lhs, CollectReturnObject rhs) {
                            return Integer.valueOf(lhs.getCollect_id()).compareTo(Integer.valueOf(rhs.getCollect_id()));
                        }
                    });
                    // Sorting ascending and then reversing gives descending collect_id: ids 3, 9,
                    // 5 sort to 3, 5, 9 and end as 9, 5, 3.
                    Collections.reverse(collectReturnObjects);
                    // Second pass walks the descending list, so objects keeps that order.
                    if (selector != -1) {
                        for (int i = 0; i < collectReturnObjects.size(); i++) {
                            CollectReturnObject collectReturnObject = collectReturnObjects.get(i);

                            /**
                             * 如果是线路收藏
                             */
                            if (selector == 7) {
                                // One sequential request per entry; entries whose route can't be
                                // loaded are dropped instead of being added as null.
                                RouteObject routeObject = getRouteObjectObject(collectReturnObject.getComplex_id());
                                if (routeObject != null) {
                                    objects.add(routeObject);
                                }
                            }

                            /**
                             * 返回城市本地景区和景点
                             */
                            else if (selector == Integer.MAX_VALUE) {
                                // The first pass kept everything for Integer.MAX_VALUE, so route
                                // entries (type 7) are removed here.
                                if (collectReturnObject.getObject_type_id() != 7) {
                                    android.util.Log.e("zhouxi4", "城市景区景点");
                                    android.util.Log.e("zhouxi4", collectReturnObject.getObject_type_id() + "");
                                    objects.add(collectReturnObject);
                                }
                            }

                            else if (selector == Integer.MIN_VALUE){
                                objects.add(collectReturnObject);
                                android.util.Log.e("zhouxi4","返回collectReturnObject");
                            }
                        }
                        // An empty result leaves o null rather than an empty list, whereas the -1
                        // branch below passes the list even when it is empty.
                        if (objects != null) {
                            if (objects.size() >0) {
                                o = objects;

                            }
                        }
                    } else {
                        o = collectReturnObjects;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The returned Integer is unused; results reach onPostExecute through io_status and o.
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // When cancelled, both the callback and hiding the progress bar are skipped.
        if (!isCancelled()) {
            if (onRouteLineCollectAsyncTaskFinish != null) {
                onRouteLineCollectAsyncTaskFinish.onRouteLineCollectAsyncTaskFinish(io_status, o);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public interface OnRouteLineCollectAsyncTaskFinish {
        public void onRouteLineCollectAsyncTaskFinish(int ioStatus, Object object);
    }

    /**
     * Returns the first decoded route for complex_id, or null when the status isn't 111, the body
     * isn't a JSON array, or the decoded list is empty (get(0) then throws and is caught).
     */
    private RouteObject getRouteObjectObject(int complex_id) {
        RouteObject routeObject = null;
        IOStatusObject getLineParamIOSTATUS = new ConnectServerObject().getRouteLineUseId(complex_id);
        if (getLineParamIOSTATUS.getStatus() == 111) {
            String raw = getLineParamIOSTATUS.getRaw();
            try {
                JSONArray jsonArray = new JSONArray(raw);
                List<RouteObject> newRouteObject = DecodeJSONObject.decodeRouteObejct(jsonArray);
                RouteObject routeObject1 = null;
                try {
                    routeObject1 = newRouteObject.get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (routeObject1 != null) {
                    routeObject = routeObject1;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return routeObject;
    }


}

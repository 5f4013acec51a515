/*
 * Converts org.json arrays and objects from server responses into the app's model objects: top
 * recommendations, scenes, cities, theme plays, routes with labels, comments, day-by-day line
 * parameters with their spots, collections, download packages, search results, recommendations and
 * nested voice-package trees. Each list decoder walks the array by index and either builds the
 * model inline or hands one element to a single-object helper. It keeps only elements whose
 * required fields pass a check, where -1 marks a missing number and null a missing string. The
 * decoders differ in where they catch exceptions. When the try wraps the whole loop, one bad
 * element stops decoding and the elements already collected are returned; when the try sits inside
 * the loop, only that element is dropped. All methods are static and share no state, so they can
 * be called in any order.
 */
package com.alnora.gzhgspb.total.model;

import android.util.Log;

import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.data.JsonTextProcess;
import com.alnora.gzhgspb.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.alnora.gzhgspb.newmodule.objects.ContinentJSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与JSONObject相关的类方法
 */

public class DecodeJSONObject {

    /**
     * Builds top-recommendation entries from id, type, image and desc, with desc passed through
     * JsonTextProcess.specialCharParse before it is stored. The try wraps the whole loop, so a
     * missing key in element 3 of 5 returns only the accepted entries from elements 0 to 2.
     */
    public static List<TopRecommendObject> decodeTopRecommendObject(JSONArray jsonArray){
        List<TopRecommendObject> list = new ArrayList<TopRecommendObject>();
        try {
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.getString("id");
                int type = DataLoad.getIntVal(jsonObject.getString("type"));
                String image = jsonObject.getString("image");
                String desc = JsonTextProcess.specialCharParse(jsonObject.getString("desc"));
                // type must not be -1. A missing string key never reaches this check, because
                // getString throws on an absent key and the loop ends in the catch below.
                if(id != null && type != -1 && image != null && desc != null){
                    TopRecommendObject topRecommendObject = new TopRecommendObject();
                    topRecommendObject.id = id;
                    topRecommendObject.desc = desc;
                    topRecommendObject.image = image;
                    topRecommendObject.type = type;
                    list.add(topRecommendObject);
                }
            }
        } catch (JSONException e) {
            // Errors are only printed; the caller still receives the list built so far.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Passes each element to getSceneObject and skips the ones it rejects with null. Only
     * getJSONObject(i) failing, for an element that is not a JSON object, ends this loop early,
     * because getSceneObject catches its own field errors.
     */
    public static List<ModelSceneObject> decodeSceneObject(JSONArray jsonArray){
        List<ModelSceneObject> list = new ArrayList<ModelSceneObject>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ModelSceneObject obj = getSceneObject(jsonObject);
                if(obj != null){
                    list.add(obj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Returns a ModelSceneObject, or null when a required field is missing or equals -1.
     */
    public static ModelSceneObject getSceneObject(JSONObject jsonObject){
        ModelSceneObject obj = null;
        // Every field starts at its marker value. If a getString throws partway through, the
        // fields not yet read keep -1 or null and the check below rejects the object.
        String name = null;
        int cityId = -1;
        int sceneId = -1;
        int collectNum = -1;
        int toNum = -1;
        int score = -1;
        int thumbFild = -1;
        String thumb_file_md5 = null;
        try{
            name = jsonObject.getString("name");
            cityId = DataLoad.getIntVal(jsonObject.getString("city_id"));
            sceneId = DataLoad.getIntVal(jsonObject.getString("scene_id"));
            collectNum = DataLoad.getIntVal(jsonObject.getString("collect_num"));
            toNum = DataLoad.getIntVal(jsonObject.getString("to_num"));
            score = DataLoad.getIntVal(jsonObject.getString("score"));
            thumbFild = DataLoad.getIntVal(jsonObject.getString("thumb_file_id"));
            // thumb_file_md5 is read last and is not part of the check. If only that key is
            // missing, the exception comes after every number is set, so the object is still built
            // with a null md5.
            thumb_file_md5 = jsonObject.getString("thumb_file_md5");
        }catch (JSONException e){
            // The error is only logged; execution falls through to the check instead of returning
            // early.
            Log.e("devtag",  DecodeJSONObject.class.getSimpleName()+ "-> getSceneObject 方法报错");
        }
        // Example: for an object with no "score" key, the getString for score throws, so score and
        // thumb_file_id stay -1 and the method returns null.
        if( name != null
                && cityId != -1
                && sceneId != -1
                && collectNum != -1
                && toNum != -1
                && score != -1
                && thumbFild != -1
        ){
            obj = new ModelSceneObject(name, cityId, sceneId, collectNum, toNum, score, thumbFild, thumb_file_md5);
        }
        return  obj;
    }

    /**
     * Same pattern as decodeSceneObject, with getCityObject as the per-element parser.
     */
    public static List<ModelCityObject> decodeCityObject(JSONArray jsonArray){
        List<ModelCityObject> list = new ArrayList<ModelCityObject>();
        try{
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ModelCityObject obj = getCityObject(jsonObject);
                if(obj != null){
                    list.add(obj);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Uses the same marker approach as getSceneObject, with place in place of scene_id. A missing
     * thumb_file_md5 on its own still yields an object with a null md5, because it is read after
     * all the checked fields.
     */
    public static ModelCityObject getCityObject(JSONObject jsonObject){
        ModelCityObject obj = null;
        String name = null;
        int cityId = -1;
        int place = -1;
        int score = -1;
        int collectNum = -1;
        int toNum = -1;
        int thumbId = -1;
        String thumb_file_md5 = null;
        try {
            name = jsonObject.getString("name");
            cityId = DataLoad.getIntVal(jsonObject.getString("city_id"));
            place = DataLoad.getIntVal(jsonObject.getString("place"));
            score = DataLoad.getIntVal(jsonObject.getString("score"));
            collectNum = DataLoad.getIntVal(jsonObject.getString("collect_num"));
            toNum = DataLoad.getIntVal(jsonObject.getString("to_num"));
            thumbId = DataLoad.getIntVal(jsonObject.getString("thumb_file_id"));
            thumb_file_md5 = jsonObject.getString("thumb_file_md5");
        } catch (JSONException e) {
            // After printing, control reaches the check, which rejects any field left at its
            // marker value.
            e.printStackTrace();
        }
        if( name != null
                && cityId != -1
                && place != -1
                && score != -1
                && collectNum != -1
                && toNum != -1
                && thumbId != -1){
            obj = new ModelCityObject(name, cityId, place, score, collectNum, toNum, thumbId, thumb_file_md5);
        }
        return obj;
    }

    /**
     * Builds theme-play entries. image is parsed as a number and must not be -1 for an entry to be
     * kept. The try surrounds the loop, so the first element with a missing key ends decoding.
     */
    public static List<ThemePlayObject> decodeThemePlayObejct(JSONArray jsonArray){
        List<ThemePlayObject> list = new ArrayList<ThemePlayObject>();
        try{
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                // Unlike the scene and city parsers, a missing thumb_file_md5 here throws out of
                // the loop and stops the whole decode.
                String thumb_file_md5 = jsonObject.getString("thumb_file_md5");
                int num = DataLoad.getIntVal(jsonObject.getString("num"));
                int type = DataLoad.getIntVal(jsonObject.getString("type"));
                int image = DataLoad.getIntVal(jsonObject.getString("image"));
                if(name != null && num != -1 && type != -1 && image != -1){
                    ThemePlayObject obj = new ThemePlayObject();
                    obj.name = name;
                    obj.num = num;
                    obj.type = type;
                    obj.thumb_file_md5 = thumb_file_md5;
                    list.add(obj);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Builds RouteObject entries. Every key read below, including labelList and thumb_file_md5,
     * must be present: one missing key throws out of the loop and returns only the routes already
     * collected.
     */
    public static List<RouteObject> decodeRouteObejct(JSONArray jsonArray){
        List<RouteObject> newRouteObject = new ArrayList<RouteObject>();
        try{
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject routeJSON = jsonArray.getJSONObject(i);
                int id = DataLoad.getIntVal(routeJSON.getString("id"));
                String route_line_note = routeJSON.getString("route_line_note");
                String name = routeJSON.getString("name");
                // thumb_file_id is kept as a string here, while the scene, city and line parsers
                // convert it to an int.
                String thumb_file_id = routeJSON.getString("thumb_file_id");
                int route_line_day = DataLoad.getIntVal(routeJSON.getString("route_line_day"));
                String route_line_tip = routeJSON.getString("route_line_tip");
                String route_line_address = routeJSON.getString("route_line_address");
                int is_china = DataLoad.getIntVal(routeJSON.getString("is_china"));
                int collect_num = DataLoad.getIntVal(routeJSON.getString("collect_num"));
                int recommend = DataLoad.getIntVal(routeJSON.getString("recommend"));
                int look_num = DataLoad.getIntVal(routeJSON.getString("look_num"));
                String thumb_file_md5 = routeJSON.getString("thumb_file_md5");

                // getJSONArray throws if labelList is absent or is not an array, which ends the
                // whole decode. A route without labels therefore still needs an empty array.
                JSONArray labelListJSON = routeJSON.getJSONArray("labelList");
                List<Map<String, String>> labelList = new ArrayList<Map<String, String>>();
                if(labelListJSON != null && labelListJSON.length() > 0){
                    for (int j = 0; j < labelListJSON.length(); j++) {
                        JSONObject listItemJSON = labelListJSON.getJSONObject(j);
                        String key = null, value = null;
                        // Each label object becomes one key/value pair by text handling. Its JSON
                        // string has the outer braces cut off and every double quote removed, then
                        // it is split on colons. Example: {"walk":"easy"} becomes walk:easy and
                        // splits into walk and easy.
                        String rawItem = listItemJSON.toString().substring(1, listItemJSON.toString().length()-1).replace("\"","");
                        String [] kv = rawItem.split(":");
                        // Only exactly two parts are kept. An object with two entries gives no
                        // label: {"a":"b","c":"d"} becomes a:b,c:d, which splits into three parts.
                        // A key or value holding a colon also gives no label.
                        if(kv.length == 2){
                            key = kv[0];
                            value = kv[1];
                        }
                        if(key != null && value != null){
                            // Each label is its own single-entry map, so labelList keeps the order
                            // and any duplicate keys of the source array.
                            Map m =  new HashMap<String, String>();
                            m.put(key, value);
                            labelList.add(m);
                        }
                    }
                }

                // All numeric fields must differ from -1. thumb_file_md5 is not checked here, but
                // it must exist as a key to get this far.
                if( id != -1 && route_line_note != null &&
                        name != null && thumb_file_id != null &&
                        route_line_day != -1 && route_line_tip != null &&
                        route_line_address != null && is_china != -1 &&
                        collect_num != -1 && recommend != -1 &&
                        look_num != -1 && labelList != null){
                    RouteObject newRoute = new RouteObject(id, route_line_note, name, thumb_file_id,
                            route_line_day, route_line_tip, route_line_address,
                            is_china, collect_num, recommend,
                            look_num, labelList, thumb_file_md5);
                    newRouteObject.add(newRoute);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return newRouteObject;
    }

    /**
     * Builds comments. A bad time value is handled for that comment alone, but a missing key ends
     * the loop through the outer catch.
     */
    public static List<CommentObject> decodeCommentObject(JSONArray jsonArray){
        List<CommentObject> list = new ArrayList<CommentObject>();
        try{
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int comment_id = DataLoad.getIntVal(jsonObject.getString("comment_id"));
                int user_id = DataLoad.getIntVal(jsonObject.getString("user_id"));
                String comment_desc = jsonObject.getString("comment_desc");
                long time = -1;
                // A non-numeric time throws NumberFormatException, which is swallowed here. time
                // stays -1, so the check below drops only this comment instead of ending the list.
                try{time = Long.parseLong(jsonObject.getString("time"));}catch (NumberFormatException e){}
                String image = jsonObject.getString("image");
                String user_phone = jsonObject.getString("user_phone");
                String user_name = jsonObject.getString("user_name");

                // Every field is required. For "time":"abc" this comment is skipped and later
                // elements are still decoded.
                if(
                        comment_id != -1
                                &&user_id != -1
                                && comment_desc != null
                                && time != -1
                                && image != null
                                && user_phone != null
                                && user_name != null
                        ){
                    CommentObject newComment = new CommentObject(
                            comment_id,
                            user_id,
                            comment_desc,
                            time,
                            image,
                            user_phone,
                            user_name
                    );

                    list.add(newComment);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Builds one LineParamObject per day, each with its nested spot list. The catch takes any
     * Exception, so a number format error in one spot's lat or lng ends the whole decode and
     * returns only the days finished before it.
     */
    public static List<LineParamObject> decodeLineParamObject(JSONArray jsonArray){
        List<LineParamObject> newLineParamObjects = new ArrayList<LineParamObject>();
        try{
            for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each day gets a fresh spot list. A day whose spotList array is empty, or
                    // whose spots all fail the check, is still kept with an empty list.
                    List<ModelSpotObject> spotList = new ArrayList<ModelSpotObject>();
                    int day_id = DataLoad.getIntVal(jsonObject.getString("day_id"));
                    int day_sort_id = DataLoad.getIntVal(jsonObject.getString("day_sort_id"));
                    String day_title = JsonTextProcess.specialCharParse(jsonObject.getString("day_title"));
                    String day_note = JsonTextProcess.specialCharParse(jsonObject.getString("day_note"));
                    String day_tip = JsonTextProcess.specialCharParse(jsonObject.getString("day_tip"));
                    int route_line_id = DataLoad.getIntVal(jsonObject.getString("route_line_id"));
                    int thumb_file_id = DataLoad.getIntVal(jsonObject.getString("thumb_file_id"));

                    // getJSONArray throws when spotList is missing, which ends decoding of this
                    // day and every later one.
                    JSONArray jsonArray1 = jsonObject.getJSONArray("spotList");
                    if(jsonArray1 != null && jsonArray1.length() > 0){
                        for (int j = 0; j < jsonArray1.length(); j++){
                            JSONObject spot = jsonArray1.getJSONObject(j);
                            int complex_id = DataLoad.getIntVal(spot.getString("complex_id"));
                            int day_id2 = DataLoad.getIntVal(spot.getString("day_id"));
                            int sort_id = DataLoad.getIntVal(spot.getString("sort_id"));
                            String name =JsonTextProcess.specialCharParse(spot.getString("name"));
                            String desc = JsonTextProcess.specialCharParse(spot.getString("desc"));
                            int thumb_file_id2 = DataLoad.getIntVal(spot.getString("thumb_file_id"));
                            // Double.parseDouble throws on a non-numeric string. Nothing handles
                            // that for a single spot, so it reaches the outer catch.
                            double lat = Double.parseDouble(spot.getString("lat"));
                            double lng = Double.parseDouble(spot.getString("lng"));
                            int object_type_id = DataLoad.getIntVal(spot.getString("object_type_id"));
                            // Logs the object type of every spot at error level under the devtag
                            // tag.
                            Log.e("devtag", "->" + object_type_id );

                            String thumbFileMD5 = null;
                            // The spot md5 is optional. Any failure reading it is swallowed and
                            // the spot is built with a null md5.
                            try{thumbFileMD5 = spot.getString("thumb_file_md5");}catch (Exception e){}
                            // A coordinate of exactly -1.0 counts as missing and the spot is
                            // skipped; other negative coordinates are accepted.
                            if(
                                    complex_id != -1
                                    && day_id2 != -1
                                    && sort_id != -1
                                    && name != null
                                    && desc != null
                                    && thumb_file_id2 != -1
                                    && lat != -1
                                    && lng != -1
                                    && object_type_id != -1
                            ){
                                ModelSpotObject newSpotObject = new ModelSpotObject(complex_id,
                                        day_id2,
                                        sort_id,
                                        name,
                                        desc,
                                        thumb_file_id2,
                                        lat,
                                        lng,
                                        object_type_id,
                                        thumbFileMD5);
                                spotList.add(newSpotObject);
                            }
                        }
                    }

                    // The day needs all its ids and its three processed texts. Its spot list may
                    // be empty.
                    if(day_id != -1
                            && day_sort_id != -1
                            && day_title != null
                            && day_note != null
                            && day_tip != null
                            && route_line_id != -1
                            && thumb_file_id != -1
                            && spotList != null
                    ){
                        LineParamObject lineParam = new LineParamObject(day_id,
                                day_sort_id,
                                day_title,
                                day_note,
                                day_tip,
                                route_line_id,
                                thumb_file_id,
                                spotList);

                        newLineParamObjects.add(lineParam);
                    }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return  newLineParamObjects;
    }

    /**
     * 解析jsonArray   同时要解析里面的每一个jsonObject
     * */
   public static List<CollectReturnObject> decodeCollectReturnObject(JSONArray jsonArray){
        // Elements that getCollectReturnObject rejects are skipped. Because that helper catches
        // its own errors, only an element that is not a JSON object ends the loop, returning the
        // list so far.
        List<CollectReturnObject> collectReturnObjects = new ArrayList<CollectReturnObject>();
        try {
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                CollectReturnObject obj = getCollectReturnObject(jsonObject);
                if(obj != null)
                    collectReturnObjects.add(obj);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
       return collectReturnObjects;
    }
    /**
     * 通用对象解析成 CollectReturnObject 本身
     * */
    public static CollectReturnObject getCollectReturnObject(JSONObject jsonObject){
        // Returns null unless every field reads and passes the check. getInt throws on a missing
        // key or on a value it cannot read as an int, and the broad catch turns that into a null
        // result.
        CollectReturnObject obj = null;
        // The whole incoming object is logged at error level before parsing.
        Log.e("devtag6", jsonObject.toString());
        try {
            // collect_id must be readable but is not among the checked fields, so a collect_id of
            // -1 is still accepted.
            int collectId = jsonObject.getInt("collect_id");
            int userId = jsonObject.getInt("user_id");
            int objectTypeId = jsonObject.getInt("object_type_id");
            String name = jsonObject.getString("name");
            int thumbImageFieldId = jsonObject.getInt("thumb_image_file_id");
            int complexId = jsonObject.getInt("complex_id");
            // Unlike the download parser, where the md5 is optional, a missing thumb_file_md5 here
            // makes the whole entry null.
            String thumb_file_md5 = jsonObject.getString("thumb_file_md5");
            if(
                    userId != -1
                    && objectTypeId != -1
                    && name != null
                    && thumbImageFieldId != -1
                    && complexId != -1
            ){
                obj = new CollectReturnObject( collectId,
                                               userId,
                                               objectTypeId,
                                               name,
                                               thumbImageFieldId,
                                               complexId, thumb_file_md5);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 数据包下载内容解析
     * */
    public static DownloadDataPackageObject getDownloadDataPackageObject(JSONArray jsonArray){
        // Only the first array element is decoded as the top-level package; any other elements are
        // ignored.
        DownloadDataPackageObject downloadDataPackageObject = null;
        JSONObject jsonObject = null;;
        try {
            // An empty array makes getJSONObject(0) throw. The error is logged, jsonObject stays
            // null, and the second block is skipped, so null is returned.
            jsonObject = jsonArray.getJSONObject(0);
            downloadDataPackageObject = getDownloadDataPackageObject(jsonObject);
        } catch (JSONException e) {
            Log.e("getDownloadDataPackag", "JSONException");
        }

        // Children come from the first element's sub array and go through the single-object
        // parser, which never reads their own sub arrays. The result is therefore at most two
        // levels deep.
        try {
            if(downloadDataPackageObject!= null && jsonObject != null && !jsonObject.isNull("sub")){
                JSONArray subJSONArray = jsonObject.getJSONArray("sub");
                if(subJSONArray.length() > 0){
                    List<DownloadDataPackageObject> list = new ArrayList<DownloadDataPackageObject>();
                    for (int i = 0; i < subJSONArray.length(); i++) {
                        DownloadDataPackageObject obj = getDownloadDataPackageObject(subJSONArray.getJSONObject(i));
                        if(obj != null){
                            list.add(obj);
                        }
                    }
                    // setSub is not called when no child passes validation.
                    if(list.size() > 0){
                        downloadDataPackageObject.setSub(list);
                    }
                }
            }
        } catch (JSONException e) {
            // If a child element is not a JSON object, the loop stops before setSub, so the parent
            // is returned without any of its children.
            Log.e("getDownloadDataPack", "JSONException");
            e.printStackTrace();
        }
        return downloadDataPackageObject;
    }
    /**
     * Decodes one package. name, id, type, audiosize, allaudiosize and datasize are required keys,
     * while lat and lng default to -1 when absent or JSON null. Only JSONException is caught here,
     * so a non-numeric size or coordinate raises NumberFormatException to the caller, and the
     * public method does not catch it either.
     */
    private static DownloadDataPackageObject getDownloadDataPackageObject(JSONObject jsonObject){
        DownloadDataPackageObject downloadDataPackageObject = null;
            String name = null;
            int id = -1;
            int type = -1;
            long audiosize = -1;
            long allaudiosize = -1;
            long datasize = -1;
            double lat = -1;
            double lng = -1;
            try {
                name = jsonObject.getString("name");
                id = DataLoad.getIntVal(jsonObject.getString("id"));
                type = DataLoad.getIntVal(jsonObject.getString("type"));
                audiosize = Long.parseLong(jsonObject.getString("audiosize"));
                allaudiosize = Long.parseLong(jsonObject.getString("allaudiosize"));
                datasize = Long.parseLong(jsonObject.getString("datasize"));
                if(!jsonObject.isNull("lat")){
                    lat = Double.parseDouble(jsonObject.getString("lat"));
                }
                if(!jsonObject.isNull("lng")){
                    lng = Double.parseDouble(jsonObject.getString("lng"));
                }

                // allaudiosize must parse but is not compared with -1. lat and lng are not
                // checked, so a package without coordinates is still built.
                if(
                        name != null
                        && id != -1
                        && type != -1
                        && audiosize != -1
                        && datasize != -1
                        ){
                    downloadDataPackageObject = new DownloadDataPackageObject(
                            name, id, type, allaudiosize, audiosize, datasize, lat, lng);

                    // The optional fields are set only on a built object, and only when the key is
                    // present and not JSON null; otherwise they keep the object's defaults.
                    if(!jsonObject.isNull("thumb_file_md5")){
                        downloadDataPackageObject.thumb_file_md5 = jsonObject.getString("thumb_file_md5");
                    }
                    if(!jsonObject.isNull("audio_num")){
                        downloadDataPackageObject.audio_num = DataLoad.getIntVal(jsonObject.getString("audio_num"));
                    }
                    if(!jsonObject.isNull("complex_num")){
                        downloadDataPackageObject.complex_num = DataLoad.getIntVal(jsonObject.getString("complex_num"));
                    }
                    if(!jsonObject.isNull("audio_file_md5")){
                        downloadDataPackageObject.audio_file_md5 = jsonObject.getString("audio_file_md5");
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        return downloadDataPackageObject;
    }

    /**
     * Here the try is inside the loop. An element with a missing or non-int field is logged with
     * its index and skipped, and the rest continue. No marker checks are made: any element that
     * reads fully is added.
     */
    public static List<SearchResultObject> decodeSearchResultObjects(JSONArray jsonArray) {
        List<SearchResultObject> searchResultObjects = new ArrayList<SearchResultObject>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int id = jsonObject.getInt("id");
                int type = jsonObject.getInt("type");
                String name = jsonObject.getString("name");
                String typeName = jsonObject.getString("typeName");
                int parent_id = jsonObject.getInt("parent_id");
                int parent_type = jsonObject.getInt("parent_type");
                String parentName = jsonObject.getString("parentName");
                SearchResultObject searchResultObject = new SearchResultObject(type, id, name, typeName, parent_id, parent_type, parentName);
                searchResultObjects.add(searchResultObject);
            } catch (JSONException e) {
                Log.e("decodeSearchResultObjects", "JSONException@:lengthOf" + i);
            }
        }
        return searchResultObjects;
    }

    /**
     * Uses the same per-element recovery as decodeSearchResultObjects. score and thumb_file_id are
     * kept as strings, while id, type, collect_num and to_num must read as ints.
     */
    public static List<RecommendObject> decodeRecommendObject(JSONArray jsonArray){
        List<RecommendObject> recommendObjects = new ArrayList<RecommendObject>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int id = jsonObject.getInt("id");
                int type = jsonObject.getInt("type");
                String name = jsonObject.getString("name");
                String score = jsonObject.getString("score");
                int collect_num = jsonObject.getInt("collect_num");
                int to_num = jsonObject.getInt("to_num");
                String thumb_file_id = jsonObject.getString("thumb_file_id");
                String thumb_file_md5 = jsonObject.getString("thumb_file_md5");
                RecommendObject recommendObject = new RecommendObject();
                recommendObject.id = id;
                recommendObject.type = type;
                recommendObject.name = name;
                recommendObject.score = score;
                recommendObject.collect_num = collect_num;
                recommendObject.to_num = to_num;
                recommendObject.thumb_file_id = thumb_file_id;
                recommendObject.thumb_file_md5 = thumb_file_md5;
                recommendObjects.add(recommendObject);
            } catch (JSONException e) {
                Log.e("decodeRecommendObject", "JSONException@:lengthOf" + i);
            }
        }
        return recommendObjects;
    }


    /**
     * 语音包解析
     */
    public static List<ContinentJSONObject> decodeContinentJSONObjects(JSONArray jsonArray){
            // Returns null rather than an empty list when the array is null or empty, so callers
            // must check for null.
            List<ContinentJSONObject> list = null;
        if(jsonArray != null && jsonArray.length() > 0){
            list = new ArrayList<>();
            for(int i = 0; i < jsonArray.length(); i ++){
                // Each continent is decoded in its own try. Any JSONException, including one from
                // reading a child element, silently drops that continent and decoding moves on to
                // the next.
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ContinentJSONObject continentJSONObject = new ContinentJSONObject();
                    continentJSONObject.name = jsonObject.getString("name");
                    continentJSONObject.complex_id = jsonObject.getInt("complex_id");
                    continentJSONObject.object_type_id = jsonObject.getInt("object_type_id");
                    // sub is created only when the key exists and is not JSON null; otherwise it
                    // keeps the object's default.
                    if(!jsonObject.isNull("sub")) {
                        continentJSONObject.sub = new ArrayList<CityOrCountryVoiceJSONObject>();
                            JSONArray subArray = jsonObject.getJSONArray("sub");
                            for(int j = 0; j < subArray.length(); j++){
                                // Each child goes through the recursive helper, which returns its
                                // object even when some of its own fields failed to read.
                                CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject = JSONObjectToCityOrCountryVoiceJSONObject(subArray.getJSONObject(j));
                                continentJSONObject.sub.add(cityOrCountryVoiceJSONObject);
                            }
                    }
                    list.add(continentJSONObject);
                }catch (JSONException e){}
            }
        }
        return list;
    }

    /**
     * Converts one voice-package node and its sub tree, recursing once per nesting level. A null
     * input returns null. On a JSONException the partly filled object is still returned: fields
     * read before the failure keep their values, and the rest keep their defaults.
     */
    private static CityOrCountryVoiceJSONObject JSONObjectToCityOrCountryVoiceJSONObject(JSONObject jsonObject){
        CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject = null;
        if(jsonObject != null){
            cityOrCountryVoiceJSONObject = new CityOrCountryVoiceJSONObject();
            try {
                cityOrCountryVoiceJSONObject.name = jsonObject.getString("name");
                cityOrCountryVoiceJSONObject.name_en = jsonObject.getString("name_en");
                cityOrCountryVoiceJSONObject.score_value = jsonObject.getInt("score_value");
                cityOrCountryVoiceJSONObject.thumb_md5 = jsonObject.getString("thumb_md5");
                cityOrCountryVoiceJSONObject.complex_id = jsonObject.getInt("complex_id");
                cityOrCountryVoiceJSONObject.object_type_id = jsonObject.getInt("object_type_id");
                if(!jsonObject.isNull("sub")){
                    // The sub list is attached before its children are read, so a failure on child
                    // k leaves children 0 to k-1 in place. Example: a sub array of three entries
                    // where the second is not an object leaves one child in the list.
                    cityOrCountryVoiceJSONObject.sub = new ArrayList<CityOrCountryVoiceJSONObject>();
                    JSONArray subArray = jsonObject.getJSONArray("sub");
                        for (int i = 0; i < subArray.length(); i++){
                            CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObjects = JSONObjectToCityOrCountryVoiceJSONObject(subArray.getJSONObject(i));
                            cityOrCountryVoiceJSONObject.sub.add(cityOrCountryVoiceJSONObjects);
                        }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }}

        return cityOrCountryVoiceJSONObject;
    }
}

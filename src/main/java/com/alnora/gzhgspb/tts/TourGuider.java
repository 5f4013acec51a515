/*
 * Builds the spoken guide output for a tour point. Each public builder reloads the complete record
 * by id, resolves a speaker key with getSpeaker, and fetches that speaker's GuideDataSetTV pack
 * through getGuideDataSetTV, which loads packs lazily and caches them in a static map. It asks the
 * pack for a VoiceDataReturn, then overwrites its text body with a localized template filled with
 * the name and, where needed, a distance or direction phrase. Distances come from
 * Location.distanceBetween between the rough location in the GlobalParam singleton and the
 * record's coordinates. Direction phrases come from compass angles binned into eight sectors.
 * getFileSize reads a Content-Length over HTTP.
 */
package com.alnora.gzhgspb.tts;

import android.location.Location;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.data.CityObject;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SceneObject;
import com.alnora.gzhgspb.data.SubObject;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.LocalLocationService;
import com.alnora.gzhgspb.trace.TracePointFilter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

//所有的讲解，根据不同的精确定位状态判断用哪个模式， 同时所有的拼接处理，都在这里

public class TourGuider {

    /**
     * Loaded speaker packs keyed by speaker name. Only packs whose init() succeeded are put here,
     * and nothing in this class removes entries, so a pack stays loaded once cached.
     */
    private static Map<String, GuideDataSetTV> map = new HashMap<String, GuideDataSetTV>();

    public static final double defCompVal =  0.01212;

    public static double gpsAcValueBad = 60d;
    /**
     * Passed as the last argument to LocalLocationService.directionAngle in getDirectionText. It
     * is public and non-final, so other code can change it at runtime.
     */
    public static int iMinDistace = 5;                 //用户处于当前位置的距离小于此值，无方向
    public static int iTimeOut = 60;                 //超时

    /**
     * Arrival-at-spot announcement. It returns an empty VoiceDataReturn when the input is null,
     * when no complete record exists for its id, when the rough location is not ready, or when no
     * speaker pack loads. Otherwise the pack's result is kept and its body is replaced with the
     * txt_reach_spot template.
     */
    public static VoiceDataReturn getInfoEnterSpotNew(ITourData tdIn , String strLangType) {
        VoiceDataReturn vdReturn = new VoiceDataReturn();
        if( tdIn == null) return vdReturn;
        // Works on the complete record looked up by id, not on the passed object, so td can be a
        // different instance from tdIn.
        ITourData td = TourDataTool.getCompleteTourDataForId(tdIn.getTourId());
        if( td == null) return vdReturn;

        GlobalParam mGlobalParam = GlobalParam.getInstance();
        // This check has to come before getLocationRough() is dereferenced for the distance below.
        if( !mGlobalParam.locationReady_rough() ) return vdReturn;

        String  strSetKey = TourGuider.getSpeaker(td);

        GuideDataSetTV gdTV = TourGuider.getGuideDataSetTV(strSetKey);
        if( gdTV == null) return vdReturn;
        // Replaces the empty result with the pack's result; the text set at the end overwrites
        // whatever body the pack produced.
        vdReturn = gdTV.getInfoEnterSpot( td, false);
        MyApp.saveLog("getInfoEnterSpot called ","logtts.txt");
        float[] results1 = new float[1];
        // With a one-element array, distanceBetween writes only the distance in meters into
        // results1[0]; no bearings are requested.
        Location.distanceBetween(mGlobalParam.getLocationRough().getLatitude(), mGlobalParam.getLocationRough().getLongitude(),
                td.getTourLat(), td.getTourLng(), results1);
        float f = results1[0];
        // The cast truncates, so 123.9 m is passed as 123. The distance note's language is derived
        // from the brief text via getLangType, while the template below uses strLangType.
        String strTmp = OtherUtil.getDistanceNote( (int) f,OtherUtil.getLangType( td.getTtsBrief() ) );

        // The template takes the name first and the distance note second. A template with more
        // placeholders than the two arguments throws at format time.
        String txt_reach = String.format( DefinitionAdv.getStringLang("txt_reach_spot",strLangType) ,
                td.getTourName() , strTmp );
        MyApp.saveLog("txt_reach spot =  "  + txt_reach,"logtts.txt");
        vdReturn.setTextBody( txt_reach );
        return vdReturn;
    }


    /***  跟其他的不一样，参数是 fRadarRange ， 有点特别	*/
    public static VoiceDataReturn getInfoSceneEnterCityNew(ITourData tdIn , float fRadarRange, String strLangType) {
        // City-entry announcement. The distance phrase is built from the caller's fRadarRange
        // instead of the current location, so this builder neither checks location readiness nor
        // calls distanceBetween. Its null and empty-result rules match the other builders.
        VoiceDataReturn vdReturn = new VoiceDataReturn();
        if( tdIn == null) return vdReturn;
        ITourData td = TourDataTool.getCompleteTourDataForId(tdIn.getTourId());
        if( td == null) return vdReturn;

        MyApp.saveLog("getInfoSceneEnterCityNew called ","logtts.txt");
        String  strSetKey = TourGuider.getSpeaker(td);
        MyApp.saveLog("getInfoSceneEnterCityNew strSetKey= " + strSetKey,"logtts.txt");

        GuideDataSetTV gdTV = TourGuider.getGuideDataSetTV(strSetKey);
        if( gdTV == null) return vdReturn;
        vdReturn = gdTV.getInfoSceneEnterCity( td, false);
        MyApp.saveLog("getInfoSceneEnterCityNew called ","logtts.txt");

        String strTmp = OtherUtil.getDistanceNote( fRadarRange,OtherUtil.getLangType( td.getTtsBrief() ) );

        String txt_reach_city = String.format( DefinitionAdv.getStringLang("txt_reach_city",strLangType),
                td.getTourName() , strTmp);
        // The formatted city sentence replaces the body the pack produced.
        vdReturn.setTextBody( txt_reach_city );
        return vdReturn;
    }

    public static VoiceDataReturn getInfoOutofcity(ITourData tdIn ,  String strLangType) {
        // Out-of-city announcement. The txt_out_city template receives only the name, and its
        // language is derived from the record's brief text through getLangType.
        VoiceDataReturn vdReturn = new VoiceDataReturn();
        if( tdIn == null) return vdReturn;
        ITourData td = TourDataTool.getCompleteTourDataForId(tdIn.getTourId());
        if( td == null) return vdReturn;
        MyApp.saveLog("getInfoOutofcity called ","logtts.txt");
        String  strSetKey = TourGuider.getSpeaker(td);

        GuideDataSetTV gdTV = TourGuider.getGuideDataSetTV(strSetKey);
        if( gdTV == null) return vdReturn;

        vdReturn = gdTV.getInfoOutofcity( td , false);

        String strText = String.format( DefinitionAdv.getStringLang("txt_out_city",OtherUtil.getLangType( td.getTtsBrief() ))
                , td.getTourName() );
        MyApp.saveLog("getInfoOutofcity strText =  "  + strText,"logtts.txt");
        vdReturn.setTextBody( strText );
        return vdReturn;
    }

    public static VoiceDataReturn getInfoInCityNew(ITourData tdIn , String strLangType) {
        // In-city announcement with no location lookup. txt_in_city is formatted with the name and
        // an empty string, so a second %s placeholder renders as nothing.
        VoiceDataReturn vdReturn = new VoiceDataReturn();
        if( tdIn == null) return vdReturn;
        ITourData td = TourDataTool.getCompleteTourDataForId(tdIn.getTourId());
        if( td == null) return vdReturn;

        MyApp.saveLog("getInfoInCityNew called ","logtts.txt");
        String  strSetKey = TourGuider.getSpeaker(td);
        GuideDataSetTV gdTV = TourGuider.getGuideDataSetTV(strSetKey);
        if( gdTV == null) return vdReturn;
        vdReturn = gdTV.getInfoInCity( td, false);
        MyApp.saveLog("getInfoInCityNew called ","logtts.txt");
        String strText = String.format( DefinitionAdv.getStringLang("txt_in_city",strLangType) ,
                td.getTourName(),"");
        MyApp.saveLog("getInfoInCityNew td.getTourName() = " + td.getTourName(),"logtts.txt");
        vdReturn.setTextBody( strText );
        return vdReturn;
    }

    /**
     * Within-scene announcement. The distance to the scene drives both the pack call and the
     * distance note.
     */
    public static VoiceDataReturn getInfoWithinSceneNew(ITourData tdIn , String strLangType) {
        VoiceDataReturn vdReturn = new VoiceDataReturn();
        if( tdIn == null) return vdReturn;
        ITourData td = TourDataTool.getCompleteTourDataForId(tdIn.getTourId());
        if( td == null) return vdReturn;
        // The record is attached before the location check, so an early return when the location
        // is not ready still carries td. That result is later replaced wholesale by the pack's
        // return value.
        vdReturn.setITourData( td );

        GlobalParam mGlobalParam = GlobalParam.getInstance();
        if( !mGlobalParam.locationReady_rough() ) return vdReturn;

        MyApp.saveLog("getInfoWithinSceneNew called ","logtts.txt");
        float[] results1 = new float[1];
        Location.distanceBetween(mGlobalParam.getLocationRough().getLatitude(), mGlobalParam.getLocationRough().getLongitude(),
                td.getTourLat(), td.getTourLng(), results1);
        float f = results1[0];

        MyApp.saveLog("getInfoWithinSceneNew calling getInfoEnterScene f=" + f,"logtts.txt");
        String  strSetKey = TourGuider.getSpeaker(td);

        GuideDataSetTV gdTV = TourGuider.getGuideDataSetTV(strSetKey);
        if( gdTV == null) {
            MyApp.saveLog("getInfoWithinSceneNew calling getInfoEnterScene gdTV == null","logtts.txt");
            return vdReturn;
        }
        MyApp.saveLog("getInfoWithinSceneNew calling getInfoEnterScene ","logtts.txt");
        // The pack receives the record plus the distance truncated to whole meters, e.g. 87.6 m
        // becomes 87.
        vdReturn = gdTV.getInfoEnterScene( td ,(int) f , false  );
        MyApp.saveLog("getInfoWithinSceneNew calling getInfoEnterScene 1","logtts.txt");


        // Uses the same truncated distance as the pack call, so the spoken note and the pack
        // agree.
        String strTmp = OtherUtil.getDistanceNote((int) f ,OtherUtil.getLangType( td.getTtsBrief() )  );

        String txt_reach = String.format( DefinitionAdv.getStringLang("txt_reach_scene", strLangType) ,
                td.getTourName() , strTmp);
        MyApp.saveLog("txt_reach scene =  "  + txt_reach,"logtts.txt");

        vdReturn.setTextBody( txt_reach);
        return vdReturn;
    }


    public static VoiceDataReturn getInfoOutsideSceneNew(ITourData tdIn ,String strLangType) {
        // Outside-scene announcement. It has no location lookup, and its txt_scene_outside
        // template takes only the name, in the language derived from the brief text.
        VoiceDataReturn vdReturn = new VoiceDataReturn();
        if( tdIn == null) return vdReturn;
        ITourData td = TourDataTool.getCompleteTourDataForId(tdIn.getTourId());
        if( td == null) return vdReturn;
        MyApp.saveLog("getInfoWithinSceneNew called ","logtts.txt");
        String  strSetKey = TourGuider.getSpeaker(td);

        GuideDataSetTV gdTV = TourGuider.getGuideDataSetTV(strSetKey);
        if( gdTV == null) return vdReturn;

        vdReturn = gdTV.getInfoOutsideScene( td, false);
        String strTtsBody = String.format( DefinitionAdv.getStringLang("txt_scene_outside", OtherUtil.getLangType( td.getTtsBrief() ) ) , td.getTourName());
        MyApp.saveLog("txt_reach strTtsBody =  "  + strTtsBody,"logtts.txt");
        vdReturn.setTextBody( strTtsBody );
        return vdReturn;
    }



    //直接用语音讲简介
    public static VoiceDataReturn getInfoDirect(ITourData tdIn ,String strLangType) {
        // Plays the brief directly. The body is the raw getTtsBrief() text with no template or
        // distance phrase; only the pack's other data comes from gdTV.
        VoiceDataReturn vdReturn = new VoiceDataReturn();
        if( tdIn == null) return vdReturn;
        ITourData td = TourDataTool.getCompleteTourDataForId(tdIn.getTourId());
        if( td == null) return vdReturn;
        MyApp.saveLog("getInfoWithinSceneNew called ","logtts.txt");

        String  strSetKey = TourGuider.getSpeaker(td);

        GuideDataSetTV gdTV = TourGuider.getGuideDataSetTV(strSetKey);
        if( gdTV == null) return vdReturn;

        vdReturn = gdTV.getInfoDirect( td, false);

        String strTtsBody = td.getTtsBrief();
        MyApp.saveLog("txt_reach strTtsBody =  "  + strTtsBody,"logtts.txt");
        vdReturn.setTextBody( strTtsBody );
        return vdReturn;
    }

    /***  根据不同的精确定位， 得到不同数据	 */
    public static VoiceDataReturn getSpotSpeak(ITourData td , boolean bIsAutoPlay , String strLangType) {
        // Spot narration. Unlike the other builders, it uses td as passed without reloading by id
        // or checking location. The body is the brief, optionally prefixed by a direction
        // sentence.
        MyApp.saveLog("getSpotSpeak getSpotSpeak called bIsAutoPlay="+bIsAutoPlay,"logtts.txt");
        VoiceDataReturn vdReturn = new VoiceDataReturn();

        if( td == null) return vdReturn;

        String  strSetKey = TourGuider.getSpeaker(td);
        GuideDataSetTV gdTV = TourGuider.getGuideDataSetTV(strSetKey);
        if( gdTV == null) return vdReturn;
        MyApp.saveLog("getSpotSpeak called 1 td.getTourName()=" + td.getTourName(),"logtts.txt");
        MyApp.saveLog("getSpotSpeak called 1 td.isBeacon()=" + td.isBeacon(),"logtts.txt");

        vdReturn = gdTV.getSpotSpeak(td, bIsAutoPlay, false);
        MyApp.saveLog("getSpotSpeak called 2","logtts.txt");

        String  playText = td.getTtsBrief();

        MyApp.saveLog("getSpotSpeak called 3" ,"logtts.txt");
        // When a prefix is needed the body becomes direction + " \r\n" + brief. getDirection
        // returns "" when the rough location is not ready, which leaves the body starting with "
        // \r\n".
        if( OtherAppUtil.isDirectionNeeded( bIsAutoPlay , td) ) {
            MyApp.saveLog("else 1 called " ,"logtts.txt");
            // The direction sentence's language is derived from the brief text, not from
            // strLangType.
            String strDirection = getDirection( td, bIsAutoPlay, OtherUtil.getLangType( playText ));
            playText = strDirection + " \r\n"+ playText;
        }
        MyApp.saveLog("getSpotSpeak called 4" ,"logtts.txt");

        vdReturn.setTextBody(playText);

        MyApp.saveLog("getSpotSpeak called 5 " ,"logtts.txt");
        return vdReturn;
    }



    /**
     * Resolves the speaker key in three steps: the record's own speaker, trimmed, so
     * whitespace-only counts as empty; then for type-3 records with none, the parent's speaker;
     * then the app default. Example: a type-3 record with "" whose parent has "A" yields "A". A
     * type-2 record with "" goes straight to the default.
     */
    private static String getSpeaker(ITourData td) {
        String strTourSpeaker = "";
        if( td == null ) return "";
        if( td instanceof SubObject) {
            MyApp.saveLog("getSpeaker td is subobject " + td.getTourName(),"logtts.txt");
        }
        strTourSpeaker = td.getTourSpeaker().trim();
        MyApp.saveLog("getSpeaker strSpeaker= " + strTourSpeaker,"logtts.txt");
        MyApp.saveLog("getSpeaker td.getTourName()= " + td.getTourName(),"logtts.txt");
        // 类型 3 的数据没有讲解员时，取上级数据的讲解员
        if( strTourSpeaker.equals("") && ( td.getTourType() == 3) ) {
            int iType = td.getParentType();
            int iId = td.getParentId();
            // The parent is looked up by both id and type. If no parent record is found, the key
            // stays empty and the default applies below.
            ITourData itTmp = TourDataTool.getCompleteTourDataForId(iId,iType);
            if( itTmp != null) {
                // The parent's value is used untrimmed. If it is an empty string, the
                // default-speaker fallback below still catches it.
                strTourSpeaker = itTmp.getTourSpeaker();
                MyApp.saveLog("getSpeaker strSpeaker by parent = " + strTourSpeaker,"logtts.txt");
            }
        }

        if( strTourSpeaker.equals("") ) {
            strTourSpeaker = MyApp.getDefaultSpeaker();
        }
        return strTourSpeaker;
    }


    /**
     * Returns a relative-direction word for the target at (d_lan, d_long) given the user's heading
     * iAngleMan in degrees. In walk mode it uses the last GPS fix, otherwise the rough location.
     * It returns "" if that source is not ready or the heading is below -1000. As a side effect it
     * passes the result to DefinitionAdv.setSpeakHead.
     */
    public static String getDirectionText(double d_lan , double d_long , int iAngleMan , String strLangType) {
        GlobalParam mGlobalParam = GlobalParam.getInstance();
        double dCurrLat ,dCurrLng;
        if( GlobalParam.isWalkMode() ){
            if( !mGlobalParam.locationReady_gps() ) return "";
            dCurrLat = mGlobalParam.getLastLat();
            dCurrLng = mGlobalParam.getLastLng();
        }
        else {
            if (!mGlobalParam.locationReady_rough()) return "";
            dCurrLat = mGlobalParam.getLocationRough().getLatitude();
            dCurrLng = mGlobalParam.getLocationRough().getLongitude();
        }

        MyApp.appendLogContext("getDirectionText dLan  dLong");
        String strOut = "";
        // Headings below -1000 are treated as "no heading available", and no direction is
        // produced.
        if(iAngleMan < -1000 ) return strOut;
        {
            MyApp.appendLogContext("iAngleMan final = " + iAngleMan );
            int iAngle = LocalLocationService.directionAngle(  dCurrLat , dCurrLng ,
                    d_lan, d_long, iMinDistace  );
            // Relative angle = bearing to target minus user heading. Example: bearing 30 and
            // heading 350 gives -320, which becomes 40 after adding 360, so index 1 is chosen.
            // Bearing 350 and heading 10 gives 340, which is index 7.
            int iAngleOut = iAngle - iAngleMan;

            MyApp.appendLogContext("iAngleOut = " + iAngleOut );
            if(iAngleOut < 0) iAngleOut += 360;

            // The array must hold at least eight entries. Index 0 covers 345–15, and indices 2, 4
            // and 6 are 30° wide around 90, 180 and 270. Indices 1, 3, 5 and 7 are the 60° sectors
            // between them. If the array is null, strOut stays "".
            String[] strArray = DefinitionAdv.getStringArrayLang("strDirection", strLangType);
            if( strArray != null) {
                if(iAngleOut < 15 || iAngleOut >= 345) strOut = strArray[0];
                else if(iAngleOut < 75) strOut = strArray[1];
                else if(iAngleOut < 105) strOut = strArray[2];
                else if(iAngleOut < 165) strOut = strArray[3];
                else if(iAngleOut < 195) strOut = strArray[4];
                else if(iAngleOut < 255) strOut = strArray[5];
                else if(iAngleOut < 285) strOut = strArray[6];
                else if(iAngleOut < 345) strOut = strArray[7];
            }
            // Called even when strOut is empty, so the speak head is set on every path that
            // reaches here.
            DefinitionAdv.setSpeakHead( strOut );
            MyApp.appendLogContext("strOut = " + strOut );
        }
        return strOut;
    }

    //得到方向文字说明
    public static String getDirection(ITourData td , boolean bIsAutoPlay , String strLangType) {

        // Builds "name, optional direction, distance" text. The compass direction is fetched from
        // TracePointFilter only for auto-play. The distance comes from the rough location with the
        // rounding rules below. Two- or three-argument templates are chosen by whether direction
        // text exists and by the record's kind.
        GlobalParam mGlobalParam = GlobalParam.getInstance();
        if( !mGlobalParam.locationReady_rough() ) return "";
        MyApp.saveLog("getDirection called and bIsAutoPlay= " + bIsAutoPlay,"logtts.txt");
        String strDirectTxt = "";

        MyApp.appendLogContext("getDirection called and bIsAutoPlay " + bIsAutoPlay );
        float[] results1 = new float[1];
        Location.distanceBetween(mGlobalParam.getLocationRough().getLatitude(), mGlobalParam.getLocationRough().getLongitude(),
                td.getTourLat(), td.getTourLng(), results1);

        String strDirectTxt1 = ""; //初始为空，有文字再直接给
        if( bIsAutoPlay ) {
            strDirectTxt1 = TracePointFilter.getDirection( td.getTourLat(), td.getTourLng(), strLangType );
        }
        MyApp.saveLog("方向文字 strDirectTxt=" + strDirectTxt1,"logtts.txt");

        String strDistanceTmp = "";
        {
            float f = results1[0];
            // Above 1,000,000 m, integer division keeps only whole thousands of kilometers. For
            // example, 2,345,678 m gives 2, then f = 2000, spoken as "2000" plus the kilometer
            // word.
            if( f > 1000000) {
                int iTmp1 = ((int) f) /1000000;
                f = iTmp1 * 1000;
                String strF = (int) f + "";
                if( strLangType.equals("0") ) {
                    if( strF.equals("2") ) strF = "俩"  ;
                }

                strDistanceTmp =  strF + " "
                        + DefinitionAdv.getStringLang( "str_txt_kilometer_full", strLangType);
            }
            else if(f > 1000) {
                // Between 1,000 and 1,000,000 m, kilometers are truncated, not rounded, so 1,999 m
                // is spoken as 1 km.
                f = f / 1000;
                strDistanceTmp = (int) f + " "
                        + DefinitionAdv.getStringLang( "str_txt_kilometer_full", strLangType);
            }
            else {
                // Up to 1,000 m, the value is rounded to the nearest 10 by adding 5 before integer
                // division. For example, 234 m gives 23.9, then 23, then 230; 236 m gives 24.1,
                // then 24, then 240; exactly 1,000 m stays 1000 meters.
                int iF = (int) ( ( f + 5d ) / 10d );
                iF *= 10;
                strDistanceTmp = iF + " " + DefinitionAdv.getStringLang( "str_txt_meter_full", strLangType);
            }
        }
        MyApp.saveLog("距离 相关文字  strDistanceTmp=" + strDistanceTmp,"logtts.txt");

        // Scenes in walk mode and all cities use the "_center" templates; every other record uses
        // the plain distance or direction templates. Each group picks the three-argument form only
        // when direction text is non-empty.
        if( td instanceof SceneObject && GlobalParam.isWalkMode() ) {
            MyApp.saveLog("inside 1","logtts.txt");
            if( strDirectTxt1.equals("")) {
                strDirectTxt = String.format(DefinitionAdv.getStringLang("str_txt_distance_center",strLangType ),
                        td.getTourName(), strDistanceTmp);
                MyApp.saveLog("inside 3","logtts.txt");
            }
            else {
                strDirectTxt = String.format(DefinitionAdv.getStringLang("str_txt_direction_center",strLangType), td.getTourName(),
                        strDirectTxt1, strDistanceTmp);
                MyApp.saveLog("inside 4","logtts.txt");
            }
        }
        else if( td instanceof CityObject ) {
            MyApp.saveLog("inside 1-1","logtts.txt");
            if( strDirectTxt1.equals("")) {
                strDirectTxt = String.format(DefinitionAdv.getStringLang("str_txt_distance_center",strLangType),
                        td.getTourName(), strDistanceTmp);
                MyApp.saveLog("inside 3-1","logtts.txt");
            }
            else {
                strDirectTxt = String.format(DefinitionAdv.getStringLang("str_txt_direction_center",strLangType), td.getTourName(),
                        strDirectTxt1, strDistanceTmp);
                MyApp.saveLog("inside 4-1","logtts.txt");
            }
        }
        else {
            MyApp.saveLog("inside 2","logtts.txt");
            if( strDirectTxt1.equals("")) {
                MyApp.saveLog("inside 5","logtts.txt");
                strDirectTxt = String.format(DefinitionAdv.getStringLang("str_txt_distance",strLangType),
                        td.getTourName(), strDistanceTmp);
            }
            else {
                MyApp.saveLog("inside 6","logtts.txt");
                strDirectTxt = String.format(DefinitionAdv.getStringLang("str_txt_direction",strLangType), td.getTourName(),
                        strDirectTxt1, strDistanceTmp);
            }
            MyApp.appendLogContext("DefinitionAdv.getStringLang() =  " + DefinitionAdv.getStringLang("str_txt_distance",strLangType));
        }
        MyApp.saveLog("result strDirectTxt=" + strDirectTxt ,"logtts.txt");
        return strDirectTxt;
    }


    /**
     * Returns the pack for the requested speaker, falling back to the default speaker's pack, or
     * null when both fail to load. Every builder returns its empty or partial result on null. A
     * key whose load failed is not cached, so it is retried on each call.
     */
    public static GuideDataSetTV getGuideDataSetTV(String strSetKey) {
        MyApp.saveLog("getGuideDataSetTV strSetKey=" + strSetKey ,"logtts.txt");
        GuideDataSetTV guideData = getGuideDataSetTVSingle(strSetKey);
        if( guideData == null ) {
            MyApp.saveLog("getGuideDataSetTV guideData == null" ,"logtts.txt");
            guideData = getGuideDataSetTVSingle( MyApp.getDefaultSpeaker() );
        }
        if( guideData == null) {
            MyApp.saveLog("getGuideDataSetTV guideData 最后是null" ,"logtts.txt");
        }
        MyApp.saveLog("getGuideDataSetTV 1 strSetKey=" + strSetKey ,"logtts.txt");
         return guideData;
    }

    private static GuideDataSetTV getGuideDataSetTVSingle(String strSetKey) {
        MyApp.saveLog("getGuideDataSetTVSingle strSetKey="+strSetKey,"logtts.txt");
        GuideDataSetTV guideData;
        if( !map.containsKey(strSetKey) ) {
            // The key is appended directly to the audio path with no separator added here, so any
            // needed separator must already end getAudioPath's value.
            final String strPackLocation = DefinitionAdv.getAudioPath() + strSetKey;
            MyApp.saveLog("getGuideDataSetTVSingle loading strPackLocation="+strPackLocation,"logtts.txt");

            guideData = new GuideDataSetTV( strPackLocation);
            if( guideData.init() ) {
                MyApp.saveLog("loaded successfully" ,"logtts.txt");
                guideData.printMe();
                // Only successfully initialised packs are cached. A failed key creates a new
                // GuideDataSetTV and re-runs init() on every later request.
                map.put(strSetKey, guideData);
            }
            else {
                MyApp.saveLog("failed to load" ,"logtts.txt");
                Log.e("TourGuider", "failed to load");
                guideData = null;
            }
        }
        else {
            MyApp.saveLog("getGuideDataSetTVSingle 已经有了，直接返回" ,"logtts.txt");
            guideData = map.get(strSetKey);
        }
        return guideData;
    }


    /**
     * Treats the audio as present only when the reported Content-Length exceeds 500 bytes. The -1
     * that getFileSize returns for errors or a missing length counts as absent.
     */
    private static boolean isNetFileExist1( ITourData itData) {
        String strUrl = itData.getAudioUrl();
        strUrl = "http://www.audio-host.example/data/ff.mp3";
        MyApp.saveLog("isNetFileExist strUrl=" + strUrl ,"logtts.txt");
        int iSize = TourGuider.getFileSize(strUrl);
        MyApp.saveLog("isNetFileExist iSize=" + iSize ,"logtts.txt");
        return (iSize > 500);
    }


    /**
     * Opens an HTTP GET with a 5-second connect timeout and returns the Content-Length header as
     * an int. It returns -1 when the header is missing, the URL is malformed or an IOException
     * occurs. Being a blocking network call, it cannot run on Android's main thread.
     */
    public static int getFileSize(String strUrlIn) {
        MyApp.saveLog("getFileSize strUrlIn = " + strUrlIn,"logtts.txt");
        try {
            URL url = new URL(strUrlIn);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            MyApp.saveLog("getFileSize 1","logtts.txt");
            //设置超时间为5秒
            conn.setConnectTimeout(5 * 1000);
            //设置请求方法
            conn.setRequestMethod("GET");
            //设置请求头
            conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, audio/mp3, application/x-shockwave-flash," +
                    " application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application," +
                    " application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Connection", "Keep-Alive");
            MyApp.saveLog("getFileSize 2","logtts.txt");
            // getContentLength connects implicitly and triggers the request, so the request
            // properties must all be set before this call.
            int contentLength = conn.getContentLength();
            MyApp.saveLog("getFileSize 3","logtts.txt");
            return contentLength;
        } catch (MalformedURLException e) {
            MyApp.saveLog("getFileSize e.toString()=" + e.toString(),"logtts.txt");
            e.printStackTrace();
        } catch (IOException e) {
            MyApp.saveLog("getFileSize 1 e.toString()=" + e.toString(),"logtts.txt");
            e.printStackTrace();
        }
        return -1;
    }

}

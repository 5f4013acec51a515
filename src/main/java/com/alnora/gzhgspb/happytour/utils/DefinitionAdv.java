/*
 * Acts as the app-wide static store for tour settings: names of files, folders and marker
 * prefixes, mutable sizes and fonts chosen from the screen, bilingual spoken-text templates, and
 * the origin and offset used to shift test or simulated locations. Most path getters create their
 * folder under AUDIOTOUR_PATH when it is missing and return the path even when creation fails, so
 * callers always get a string. setRoot rewrites the root-dependent SUMMERPALACE_* paths and has to
 * run before code relies on them; setScreen fills the size and font fields in the same way. Test
 * and simulator settings come from key=value files, read through getTestParameter, getParameter
 * and getParameters, and the route files may be encrypted.
 */
package com.alnora.gzhgspb.happytour.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.service.AmapWifiInfo;
import com.alnora.gzhgspb.service.EvilTransform;
import com.alnora.gzhgspb.service.GenLocationSimulator;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.NetWorkTools;
import com.alnora.gzhgspb.trace.TraceCollection;
import com.alnora.gzhgspb.trace.TraceLine;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/***
 * 静态参数
 *
 */
public class DefinitionAdv {
    /**
     * Ids are wrapped in '|' on both sides, and isDebugObject searches for "|id|", so only whole
     * ids match: "|48700|" is found, while "|4870|" is not, even though 4870 is a prefix of both
     * entries.
     */
    public static final String strSpotExclusive = "|48701|48700|"; //调试用的特殊景点
    /**
     * Same pipe-delimited format as strSpotExclusive; isDebugObject checks this list for types 0
     * and 2.
     */
    public static final String strSceneExclusive = "|955|"; //调试用的特殊景区
    public static final String ADD_SPOT_EVENT = "ADD_SPOT_EVENT";
    public static final String ADD_SPOT_NAME = "ADD_SPOT_NAME";
    public static final String RESET_MAP_ZOOM_FINISH = "RESET_MAP_ZOOM_FINISH";
    public static final String RESET_MAP_ZOOM_ID = "RESET_MAP_ZOOM_ID";
    public static final String MODIFY_SPOT_EVENT = "MODIFY_SPOT_EVENT";
    public static final String MODIFY_SPOT_ID = "MODIFY_SPOT_ID";
    public static final String FinishAllAction = "FinishAllAction";
    // 导游对象类型（ITourData.getTourType()）
    public static final int CITY = 0;
    public static final int COUNTRY = 1;
    public static final int SCENE = 2;
    public static boolean intentjudge = false;
    public static final String didong = "raw/didong.mp3";
    public static final String ttsError = "raw/ttserror.mp3";
    public static final String paymentwarning="raw/paymentwarning.mp3";
    public static final String auto_open = "raw/auto_open.mp3";
    public static final String analgo_start = "raw/analog_start.mp3";
    public static final String analgo_no_player = "raw/analog_no_player.mp3";
    public static final String welcome = "raw/welcome.mp3";
    /**
     * getTourFilterPath resolves this name inside getFootfolder(); RestartAppMarker below is
     * resolved the same way by getRestartMarkerPath.
     */
    public static final String TourFilterFileName = "tourmarker.c";
    public static final String TourAutoPlayMarker = "TourAutoPlayMarker.c";
    public static final String TourWelcomeMarker = "TourWelcomeMarker.c";
    public static final String RestartAppMarker = "RestartAppMarker";
    public static final String myInfo = "myinfo";
    public static final String VERSION="version.xml";
    /**
     * getHtmlImagePath appends this subfolder name to getHtmlTemplatePath(), giving AUDIOTOUR_PATH
     * + "images/".
     */
    static final String ResourceImages = "images";

    static final String NoMediaFile = ".nomedia"; //hide the folder in media caches

    /**
     * If this file exists in the external storage root, initTestParameter turns on debug status;
     * getTestParameter reads every test key from it.
     */
    static final String TestServerConfigName = "config.txt";
    /**
     * Read by getDebugStatus and changed only through setDebugStatus, for example by
     * initTestParameter when the test config file exists.
     */
    private static boolean bDebug = false;
    private static String strSpeakHead = "";
    /**
     * The Chinese and English text tables below are private and are reached only by name through
     * getStringLang. Their entries use positional placeholders in java.util.Formatter style (%1$s,
     * %2$s, %3$s), so each argument keeps its place even when the two languages order the words
     * differently.
     */
    private static String str_txt_meter_ch = "米";
    private static String str_txt_kilometer_ch = "公里";
    private static String str_txt_meter_ch_full = "米";
    private static String str_txt_kilometer_ch_full = "公里";
    private static String str_txt_distance_ch = "%1$s离您约%2$s.";
    private static String str_txt_direction_ch = "%1$s位于您前进方向的\"%2$s\",距离约%3$s.";
    private static String str_txt_distance_ch_center = "%1$s中心离您约%2$s.";
    private static String str_txt_direction_ch_center = "%1$s中心位于您的\"%2$s\",距离约%3$s.";

    private static String txt_reach_spot_ch = "您已经接近景点%1$s, 距离约%2$s。";
    private static String txt_reach_city_ch = "您已经离开%1$s，城市雷达模式将播报距离您当前位置最近的景区。";
    private static String txt_out_city_ch = "欢迎使用%1$s导游系统，您目前不在自动播报区域内，您可以先关闭自动导游, 等到达后再开启";
    private static String txt_in_city_ch = "欢迎您来到%1$s，智能导游将开始为您播报周边景点。";
    private static String txt_reach_scene_ch = "您已经距离景区%1$s中心约%2$s，景区导游模式会自动播报进入可视范围的景点。";
    private static String txt_scene_outside_ch = "欢迎您使用%1$s智能导游，您目前不在景区内，您可以先关闭自动导游, 等到达后再开启";
    private static String txt_in_city_simple_ch = "亲爱的游客，您已经进入%1$s,智能导游将开始城市介绍。";
    private static String txt_city_enter_city_ch = "欢迎您来到%1$s，智能导游将继续为您播报周边景点。";
    private static String txt_scene_inside_ch = "欢迎您使用%1$s智能导游，您已经距离景区中心约%2$s，景区导游模式会自动播报进入可视范围的景点。";

    private static String str_txt_meter_en = "m";
    private static String str_txt_kilometer_en = "km";
    private static String str_txt_meter_en_full = "meter";
    private static String str_txt_kilometer_en_full = "kilometer";
    private static String str_txt_distance_en = "%1$s is %2$s away.";
    private static String str_txt_direction_en = "%1$s is on your %2$s side and %3$s away.";
    /**
     * The _center variants keep the same placeholders as their plain counterparts; in English the
     * two forms are word for word the same, and only the Chinese texts differ.
     */
    private static String str_txt_distance_en_center = "%1$s is %2$s away.";
    private static String str_txt_direction_en_center = "%1$s is on your %2$s side and %3$s away.";

    private static String txt_reach_spot_en = "%1$s is currently %2$s away from you.";
    private static String txt_reach_city_en = "You have left scenic area of %1$s. City mode has been turned on. Location based automatic tour will play when an attraction is within a close distance to you.";
    private static String txt_out_city_en = "Welcome to tour %1$s. You are currently not inside scenic area. Location based auto tour feature will start when you get there";
    private static String txt_in_city_en = "Welcome to %1$s. Location based automatic tour will start play when you are within a distance to attraction。";
    private static String txt_reach_scene_en = "You have entered scenic area, named %1$s. Tour guide will play automatically when an attraction is within range of your vision.";
    private static String txt_scene_outside_en = "Welcome to tour %1$s! Location based automatic tour will start when you enter scenic area.";
    private static String txt_in_city_simple_en = "You have entered %1$s and we hope you to have a wonderful time in the city.";
    private static String txt_city_enter_city_en = "Welcome to %1$s. Tour guider will continue to introduce attractions around you。";
    private static String txt_scene_inside_en = "Welcome to %1$s and the scene center is %2$s away from you.";

    /**
     * Eight directions in clockwise order starting from straight ahead, in the same order in both
     * languages, so an index chosen for one language names the same direction in the other.
     * getStringArrayLang returns these arrays themselves, so a write through a returned array
     * changes the shared table.
     */
    private static String[] strDirection_ch = {"正前方", "右前方", "右边", "右后方", "正后方", "左后方", "左边", "左前方"};
    private static String[] strDirection_en = {"front", "right front", "right", "right back", "back", "left back", "left", "left front"};
    /**
     * -1 means "not set", and getRadiusKm then falls back to DefinitionAdvPara.defRadiusKm.
     * setFenceRadiusKm accepts only positive values, so once a radius has been set it cannot go
     * back to -1.
     */
    private static int currRadioKm = -1;

    /**
     * Zero and negative radii are ignored and the previous value stays; for example, a fence entry
     * of 0 in the test file changes nothing.
     */
    public static void setFenceRadiusKm(int iRadiusKm) {
        if (iRadiusKm > 0) {
            currRadioKm = iRadiusKm;
        }
    }

    /**
     * Returns the override from setFenceRadiusKm when there is one, otherwise
     * DefinitionAdvPara.defRadiusKm, which getLocationSimulator and setRouteAppParam can change
     * from a route file.
     */
    public static int getRadiusKm() {
        int iRadiusKm = 1;
        if (currRadioKm == -1) {
            iRadiusKm = DefinitionAdvPara.defRadiusKm;
        } else {
            iRadiusKm = currRadioKm;
        }
        return iRadiusKm;
    }

    /**
     * Converts the kilometre radius to metres and doubles it: a 3 km radius gives 3 * 1000 * 2 =
     * 6000.
     */
    public static int getCustomFenceRange() {//获取用户自定义的geofence范围
        int iRadiusKm = getRadiusKm();
        return iRadiusKm * 1000 * 2;
    }

    /**
     * Applies overrides from config.txt in the external storage root: debug status, server base
     * URL, a fixed start location and the fence radius. A missing key leaves its setting alone,
     * and the method returns null on every path. A non-numeric dShiftLng or dShiftLat makes
     * Double.parseDouble throw NumberFormatException out of this method.
     */
    public static String initTestParameter() {
        File f = Environment.getExternalStorageDirectory();
        if (f == null) {
            return null;
        } else {
            String strRootPath = f.getAbsolutePath() + File.separator;
            String strTestConfigfilePath = strRootPath + TestServerConfigName;
            if (FileUtil.fileExist(strTestConfigfilePath)) {
                // Only the existence of the file matters here; its contents are not checked before
                // debug status is switched on.
                DefinitionAdv.setDebugStatus(true);
                String strInterface = "getTestServerAdd setdubug to true ";
                MyApp.saveLog(strInterface, "configdata.txt");
            }

            String strValue = DefinitionAdv.getTestParameter("address");

            // getTestParameter returns "" when the key is absent or the file cannot be read, so an
            // empty value means "no override".
            if (!strValue.equals("")) {
                NetWorkTools.resetBaseUrl(strValue);
                String strInterface = "getTestServerAdd NetWorkTools.resetBaseUrl " + strValue;
                MyApp.saveLog(strInterface, "configdata.txt");
            }
            // -10000 is a sentinel outside any real latitude or longitude, so each coordinate can
            // be checked separately for whether it was supplied.
            double dShiftLng = -10000;
            double dShiftLat = -10000;
            strValue = DefinitionAdv.getTestParameter("dShiftLng");
            if (!strValue.equals("")) {
                dShiftLng = Double.parseDouble(strValue);
                String strInterface = "getTestServerAdd dShiftLng " + dShiftLng;
                MyApp.saveLog(strInterface, "configdata.txt");
            }

            strValue = DefinitionAdv.getTestParameter("dShiftLat");

            if (!strValue.equals("")) {
                dShiftLat = Double.parseDouble(strValue);
                String strInterface = "getTestServerAdd dShiftLat " + dShiftLat;
                MyApp.saveLog(strInterface, "configdata.txt");
            }

            // The origin is set only when both coordinates were given; a single coordinate is
            // logged but otherwise ignored. setlocationOriginal can still refuse the origin if one
            // is already stored.
            if (dShiftLat > -10000 && dShiftLng > -10000) {
                DefinitionAdv.setlocationOriginal(dShiftLat, dShiftLng);
            }

            strValue = DefinitionAdv.getTestParameter("fence");
            if (!strValue.equals("")) {
                // DataLoad.getIntVal converts the text, and setFenceRadiusKm then drops any value
                // that is not positive.
                int iRadiusKm = DataLoad.getIntVal(strValue);
                DefinitionAdv.setFenceRadiusKm(iRadiusKm);
                String strInterface = "getTestServerAdd iRadiusKm" + iRadiusKm;
                MyApp.saveLog(strInterface, "configdata.txt");
            }

            return null;
        }
    }


    /***
     * 通过关键字读取文件中的值
     * @param strKeyIn
     * @return
     */
    public static String getTestParameter(String strKeyIn) {
        // Returns the value of the first property whose name equals strKeyIn, ignoring case and
        // skipping names that begin with '#'. The result is "" when external storage is
        // unavailable, config.txt is missing, the key is absent or loading fails.
        File f = Environment.getExternalStorageDirectory();
        if (f != null) {
            String strRootPath = f.getAbsolutePath() + File.separator;
            String strTestConfigfilePath = strRootPath + TestServerConfigName;
            if (!FileUtil.fileExist(strTestConfigfilePath)) {
                return "";
            }

            File fStrTestConfigfilePath = new File(strTestConfigfilePath);
            if (fStrTestConfigfilePath.exists()) {
                // The file is loaded into the process-wide System properties object instead of a
                // new Properties. The loop therefore walks every system property name as well as
                // the names from the file, and the loaded entries remain in that object after the
                // call.
                Properties pps = System.getProperties();
                try {
                    pps.load(new FileInputStream(strTestConfigfilePath));
                    Enumeration<?> enum1 = pps.propertyNames();//得到配置项的名字
                    // Enumeration follows hash order, not file order. If two names differ only in
                    // case, which one matches first is not fixed.
                    while (enum1.hasMoreElements()) {
                        String strKey = (String) enum1.nextElement();
                        String property = pps.getProperty(strKey);
                        if (strKey.startsWith("#")) {
                            continue;
                        } else {
                            if (strKey.equalsIgnoreCase(strKeyIn)) {
                                return property;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }


            }
        }

        return "";
    }

    /**
     * Builds folder + separator + ".nomedia" and adds the separator only when it is missing, so
     * "/a/b" and "/a/b/" both give "/a/b/.nomedia". The file is created only when it is absent,
     * and a creation failure is printed and ignored.
     */
    public static void createNoMedia(String strFolder) {
        String strNoMediaPath = (strFolder.endsWith(File.separator) ? strFolder : strFolder + File.separator) + NoMediaFile;
        if (!FileUtil.fileExist(strNoMediaPath)) {
            try {
                FileUtil.createFile(strNoMediaPath, NoMediaFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared prefix text. It starts as "" and changes only through setSpeakHead.
     */
    public static String getSpeakHead() {
        return strSpeakHead;
    }

    static public void setSpeakHead(String strHead) {
        strSpeakHead = strHead;
    }

    /**
     * "strDirection" is the only name recognised; any other name returns null. Language "1"
     * selects English and every other code selects Chinese.
     */
    public static String[] getStringArrayLang(String strName, String strLangType) {
        if (strName.equals("strDirection")) {
            if (strLangType.equals("1")) {
                return strDirection_en;
            } else {
                return strDirection_ch;

            }
        } else {
            return null;
        }
    }

    /**
     * Maps a template name and a language code to a string: "1" gives English, any other code
     * gives Chinese, and an unknown name gives "". Names are matched exactly and case-sensitively;
     * for example, ("txt_reach_spot", "1") returns "%1$s is currently %2$s away from you.".
     */
    public static String getStringLang(String strName, String strLangType) {
        String strReturn = "";
        if (strName.equals("str_txt_meter")) {
            if (strLangType.equals("1")) {
                strReturn = str_txt_meter_en;
            } else {
                strReturn = str_txt_meter_ch;

            }
        } else if (strName.equals("str_txt_meter_full")) {
            if (strLangType.equals("1")) {
                strReturn = str_txt_meter_en_full;
            } else {
                strReturn = str_txt_meter_ch_full;
            }

        } else if (strName.equals("str_txt_kilometer")) {
            if (strLangType.equals("1")) {
                strReturn = str_txt_kilometer_en;
            } else {
                strReturn = str_txt_kilometer_ch;
            }
        } else if (strName.equals("str_txt_kilometer_full")) {
            if (strLangType.equals("1")) {
                strReturn = str_txt_kilometer_en_full;
            } else {
                strReturn = str_txt_kilometer_ch_full;
            }
        } else if (strName.equals("str_txt_direction")) {
            if (strLangType.equals("1")) {
                strReturn = str_txt_direction_en;
            } else {
                strReturn = str_txt_direction_ch;
            }
        } else if (strName.equals("str_txt_direction_center")) {
            if (strLangType.equals("1")) {
                strReturn = str_txt_direction_en_center;
            } else {
                strReturn = str_txt_direction_ch_center;
            }
        } else if (strName.equals("str_txt_distance")) {
            if (strLangType.equals("1")) {
                strReturn = str_txt_distance_en;
            } else {
                strReturn = str_txt_distance_ch;
            }
        } else if (strName.equals("str_txt_distance_center")) {
            if (strLangType.equals("1")) {
                strReturn = str_txt_distance_en_center;
            } else {
                strReturn = str_txt_distance_ch_center;
            }

        } else if (strName.equals("txt_reach_spot")) {
            if (strLangType.equals("1")) {
                strReturn = txt_reach_spot_en;
            } else {
                strReturn = txt_reach_spot_ch;
            }

        } else if (strName.equals("txt_reach_scene")) {
            if (strLangType.equals("1")) {
                strReturn = txt_reach_scene_en;
            } else {
                strReturn = txt_reach_scene_ch;
            }

        } else if (strName.equals("txt_reach_city")) {

            if (strLangType.equals("1")) {
                strReturn = txt_reach_city_en;
            } else {
                strReturn = txt_reach_city_ch;
            }
        } else if (strName.equals("txt_out_city")) {
            if (strLangType.equals("1")) {
                strReturn = txt_out_city_en;
            } else {
                strReturn = txt_out_city_ch;
            }
        } else if (strName.equals("txt_in_city")) {
            if (strLangType.equals("1")) {
                strReturn = txt_in_city_en;
            } else {
                strReturn = txt_in_city_ch;
            }
        } else if (strName.equals("txt_in_city_simple")) {
            if (strLangType.equals("1")) {
                strReturn = txt_in_city_simple_en;
            } else {
                strReturn = txt_in_city_simple_ch;
            }
        } else if (strName.equals("txt_scene_outside")) {
            if (strLangType.equals("1")) {
                strReturn = txt_scene_outside_en;
            } else {
                strReturn = txt_scene_outside_ch;
            }
        } else if (strName.equals("txt_scene_inside")) {
            if (strLangType.equals("1")) {
                strReturn = txt_scene_inside_en;
            } else {
                strReturn = txt_scene_inside_ch;
            }
        } else if (strName.equals("txt_city_enter_city")) {
            if (strLangType.equals("1")) {
                strReturn = txt_city_enter_city_en;
            } else {
                strReturn = txt_city_enter_city_ch;
            }
        }
        return strReturn;
    }

    /***
     * 是否是测试状态
     *
     * @return
     */
    public static boolean getDebugStatus() {
        return bDebug;
    }

    static public void setDebugStatus(boolean bD) {
        bDebug = bD;
    }

    /**
     * Backed by the public field appearthistime, declared further down, which starts true; callers
     * can also write that field directly.
     */
    public static boolean isAppearthistime() {
        return appearthistime;
    }

    public static void setAppearthistime(boolean appearthistime) {
        DefinitionAdv.appearthistime = appearthistime;
    }

    public static double bili = 0.625;

    public static final String FileName = "SpeechService.apk";

    public static String filesDirPath = "";
    public static boolean editorReady = true;

    /**
     * Set to true only at the end of setRoot, so it shows whether the root-dependent paths have
     * been computed.
     */
    public static boolean iReady = false;

    public static boolean bAdsOn = true; //是否开启广告

    /**
     * GlobalResourceName and mainresourse start with '/', so they are appended without an extra
     * separator; for example, getResourcefolder yields AUDIOTOUR_PATH + packageName + "/Resource".
     */
    public static final String GlobalResourceName = "/Resource";
    public static final String LocationImageName = "/location";
    public static final String PoiImageName = "/poi";
    public static final String TourRouteImageName = "/route";
    public static final String TourLineImageName = "/number";
    public static final String FileUpZIpName = "spots.zip";
    public static final String paramObjectName = "wall3";
    public static final String FileTMName = "spots.zip";

    public static final String mainresourse = "/mainresourse";

    public static final String Group_Marker = "markerGroup";
    public static final String Explore_Marker = "exploreMarker";

    private static String strCounty = "";
    private static String strCity = "";
    private static String strCountry = "";
    public static final String xfBackground = "raw/background.mp3";

    /**
     * Offset between the fixed origin (dShiftLat, dShiftLng) and the first real fix, computed once
     * by setlocationShift. Both start at 0, and 0 in both means the offset has not been computed
     * yet.
     */
    private static double deltaShiftLat = 0;
    private static double deltaShiftLng = 0;
    /**
     * Fixed origin, stored once through setlocationOriginal; 0 means unset. These fields are
     * public, so other code can also assign them directly.
     */
    public static double dShiftLat = 0;//原始camera lat;
    public static double dShiftLng = 0;//原始camera lng;

    public static final long minTime = 1000;//1秒
    public static final float minDistance = 10;
    public static boolean appearthistime = true;
    public static final String Map_Group_Marker_Name = "GP_";
    public static final String Map_Alike_Group_Marker_Name = "AK_";
    public static final String Scene_Good = "scene";
    public static final String Scene_Good_Selected = "scene_select";
    public static final String Spot_Good = "spot_good";
    public static final String Spot_Good_Selected = "spot_good_select";
    public static final String Map_Route_Line_Marker_Name = "JD_";
    public static final String Map_Explore_Group_Marker_Name = "EG_";
    public static final String SimulatorConfigName = "routeapp.txt";
    public static final String TraceConfigName = "networkTrace";
    public static final String TraceUrlFolder = "network";


    public static SpotPlace spNew = null;


    public static int spotshowimgwidth;
    public static int spotshowimgHeight;

    /**
     * setFontSize and setOthers compare these screen classes as plain ints, and their case labels
     * 1 to 4 repeat the values. The fields are not final, so changing one would make it disagree
     * with its case label.
     */
    public static int SCREENTYPE_XLARGE = 1; //高分辨率平板
    public static int SCREENTYPE_LARGE = 2; //高分辨率手机
    public static int SCREENTYPE_MIDDLE = 3; //中分辨率手机
    public static int SCREENTYPE_SMALL = 4; //低分辨率手机
    /**
     * Stays at the XLARGE value 1 until setScreen picks a class from the real screen size.
     */
    public static int SCREENTYPE_CURRENT = 1; //当前屏幕状态

    public static final int TILE_SIZE = 256;

    public static final String YHY_REPORT = "yhy_report/";

    public static int getScreenWidth() {
        return iScreenWidth;
    }

    public static int getScreenHeigth() {
        return iScreenHeight;
    }

    /**
     * Both stay 0 until setScreen stores the size; getScreenWidth and getScreenHeigth return them
     * unchanged.
     */
    static private int iScreenWidth = 0;
    static private int iScreenHeight = 0;

    public static final int MIDDLE_SCREEN_WIDTH = 320;
    public static final int MIDDLE_SCREEN_HEIGHT = 480;

    public static final int XLARGE_SCREEN_WIDTH = 1280;
    public static final int XLARGE_SCREEN_HEIGHT = 800;

    public static final int SMALL_SCREEN_WIDTH = 240;
    public static final int SMALL_SCREEN_HEIGHT = 320;

    public static final int LARGE_SCREEN_WIDTH = 480;
    /**
     * Reuses the XLARGE height of 800, so the LARGE size is 480 x 800.
     */
    public static final int LARGE_SCREEN_HEIGHT = XLARGE_SCREEN_HEIGHT;

    public static double dRatio = 2.34;

    public static int iIconMin = 350;
    public static int iThumbMin = 350;
    public static int iFootStepMin = 800;

    public static int iLargeMin = 1024;
    public static int iLargeMax = 1440;
    public static int iLargeMaxCollect = 1440;

    public static int iSpotIndexIcon = 400;

    public static int iSpotIndexIconWidth2 = 400;
    public static int iSpotIndexIconHeight2 = 175;

    public static String sAuthorName = "";
    public static String sScenicName = "";

    public static int iConSize = 150;
    public static int iConPadding = 15;

    public static int imgWidthpx = 150;
    public static int imgHeightpx = 200;

    public static int iPopBtnWidth = 90;
    public static int iPopBtnHeight = 60;

    public static String sRouteFile = "route.txt";
    public static String sCfgFile = "cfg.xml";

    public static int iCompassSize = 150;
    public static int iCompassSizeBig = 250;
    public static int iCompassSizeforguiddispley=150;

    public static String strRootName = "";

    public static String TAG = "DefinitionAdv";

    /**
     * Computed once at class load from the external storage directory. Every path constant below
     * is built from this string, and only setRoot recomputes the SUMMERPALACE_* paths later.
     */
    public static String SD_PATH = Environment.getExternalStorageDirectory()
            .toString() + File.separator;
    public static String AUDIOTOUR_DIR = "AudioTour";
    public static String AUDIOTOUR_PATH = SD_PATH + AUDIOTOUR_DIR + "/";

    public static String SUMMERPALACE_IMAGE_UPLOAD_PATH = AUDIOTOUR_PATH + "upload/";

    public static String MORESMALLPIC_PATH = AUDIOTOUR_PATH + "image/";

    public static String AUDIOTOUR_PATH_TEMP = AUDIOTOUR_PATH + "temp/";

    /**
     * Starts with the fixed "SummerPalace/" folder; setRoot replaces it, and everything derived
     * from it, using the given root name.
     */
    public static String SUMMERPALACE_PATH = AUDIOTOUR_PATH + "SummerPalace/";

    public static String WEIXINABATRACTPIC_TMPPATH = SUMMERPALACE_PATH + "weixinpictmp/";
    public static String WEIXINABATRACTSAVE_PATH = SUMMERPALACE_PATH + "weixinabstartsave/";
    public static String WEIXINABATRACTSAVE_Name = "/index.xml";

    public static String SUMMERPALACE_BRIEF_PATH = SUMMERPALACE_PATH + "yhy_brief/";

    public static String SUMMERPALACE_REPORT_PATH = SUMMERPALACE_PATH + "yhy_report/";

    public static String SUMMERPALACE_SPOT_PATH = SUMMERPALACE_PATH + "yhy_spots/";

    public static String SUMMERPALACE_MAP_PATH = SUMMERPALACE_PATH + "yhy_map/";

    public static String SUMMERPALACE_TEMP_PATH = SUMMERPALACE_PATH + "temp/";
    public static String SUMMERPALACE_TRACK_PATH = SUMMERPALACE_PATH + "yhy_track/";

    public static String SUMMERPALACE_ONSITE_PATH = SUMMERPALACE_PATH + "yhy_onsite/";
    public static String SUMMERPALACE_AUTHOR_PATH = SUMMERPALACE_PATH + "authorinformation/";

    public static String SUMMERPALACE_FOOTSTEP_PATH = SUMMERPALACE_PATH + "yhy_footstep/";

    /**
     * These are relative fragments that get joined to a base path; footstepnotefolder, for
     * example, appends the note fragment to SUMMERPALACE_FOOTSTEP_PATH.
     */
    public static String SUMMERPALACE_FOOTSTEP_PIC_PATH = "pic/";
    public static String SUMMERPALACE_FOOTSTEP_RECORD_PATH = "record/";
    public static String SUMMERPALACE_FOOTSTEP_NOTE_PATH = "note/";
    public static String SUMMERPALACE_GUIDE_PATH = "guide/";

    public static String SUMMERPALACE_SPOT_THUMB_PATH = "yhy_spots/thumb/";
    public static String SUMMERPALACE_SPOT_SMALL_PATH = "yhy_spots/small/";
    public static String SUMMERPALACE_SPOT_IMAGE_PATH = "yhy_spots/image/";

    public static String THUMB_PATH = "thumb/";

    public static String SUMMERPALACE_SPOT_WEBWELLFILL = "/local.html";

    public static String SUMMERPALACE_SPOT_IMAGES_FILE = "index.xml";
    public static String SUMMERPALACE_BRIEF_IMAGES_FILE = "index.xml";
    public static String SUMMERPALACE_BRIEF_FILE = "scene.html";

    public static String SUMMERPALACE_SPOT_FILE = "spot.xml";
    public static String SUMMERPALACE_SPOT_FILE_USER = "spot_user.xml";
    public static String SUMMERPALACE_SPOT_FILE_CORRECTION = "spot_correction.xml";

    public static String SUMMERPALACE_SPOT_BRIEF_FILE = "1.txt";
    public static String SUMMERPALACE_SPOT_TTS_BRIEF_FILE = "2.txt";
    public static String SUMMERPALACE_SPOT_BRIEF_AUDIO = "brief";

    public static String SUMMERPALACE_CAMERA_TMP = "camera.jpg";

    public static String SUMMERPALACE_SPOT_ICO = "index";
    public static String SUMMERPALACE_SPOT_ICO_2 = "icon";

    public static String SUMMERPALACE_AUTHOR_ICO = "author.png";
    public static String SUMMERPALACE_AUTHOR_ICO_HTML = "head.jpg";
    public static String SUMMERPALACE_AUTHOR_FOLDER = "authorinformation";

    public static String SUMMERPALACE_SPLASH_MOHU = "mohu.png";
    public static String SUMMERPALACE_GUIDE_FILE = "guide.xml";

    public static String SUMMERPALACE_COMPLEX_FILE = "complex.xml";

    public static String SUMMERPALACE_SPOT_WEBOFFLINE = "/local_offline.html";
    public static String SUMMERPALACE_MAP_BRIEF_FILE = "index.txt";

    public static String SUMMERPALACE_ROUTE_FILE = "route.txt";

    public static String SUMMERPALACE_TRACK_FILE = "myTrack.gpx";

    public static String SUMMERPALACE_RAW_OTHERINFO_FILE = "otherinfo.txt";
    public static String SUMMERPALACE_RAW_OTHERINFO_FILE_RAW = "otherinforaw.txt";
    public static String SUMMERPALACE_RAW_RANGE_FILE = "rangeinfo.txt";
    public static String SUMMERPALACE_RAW_LOCATION_FILE = "locationinfo.txt";

    public static String SUMMERPALACE_RAW_NOTE_FILE = "noteinfo.txt";
    public static String SUMMERPALACE_RAW_IMAGE_FILE = "imageinfo.txt";
    public static String SUMMERPALACE_USER_RATE_FILE = "rate.txt";

    public static int iTrackMax = 200;

    /**
     * Before setRoot runs, INSTALLED_FILE and INSTALLED_FILE_OFFLINE are bare file names. setRoot
     * turns them into full paths under SUMMERPALACE_PATH, and INSTALLED_FILE then ends in
     * "Installed.dat" with a capital I.
     */
    public static String LOG_RECORD_FILE = SUMMERPALACE_PATH + "log";
    public static String INSTALLED_FILE = "installed.dat";
    public static String INSTALLED_FILE_OFFLINE = "offline.dat";

    public static String ROUTE_SPLIT = "-";

    public static String bugpath = "bug.log";

    public static int DOWNLOAD_THREAD_COUNTS = 5;

    /**
     * Relative counterparts of the SUMMERPALACE_*_PATH values, without AUDIOTOUR_PATH in front;
     * setRoot rebuilds them from the root name.
     */
    public static String SUMMERPALACE_NAME = "SummerPalace/";
    public static String SUMMERPALACE_BRIEF_NAME = SUMMERPALACE_NAME + "yhy_brief/";
    public static String SUMMERPALACE_REPORT_NAME = SUMMERPALACE_NAME + "yhy_report/";
    public static String SUMMERPALACE_SPOT_NAME = SUMMERPALACE_NAME + "yhy_spots/";

    public static String SUMMERPALACE_MAP_NAME = SUMMERPALACE_NAME + "yhy_map/";

    public static String SUMMERPALACE_ONSITE_NAME = SUMMERPALACE_NAME + "yhy_onsite/";

    /**
     * 32 KB: 1024 * 32 = 32768 bytes.
     */
    public static int BUFFER_SIZE = 1024 * 32;

    public static String DOWNLOAD_PACK = "all.zip";

    /** 景点信息压缩包名称 */
    public static String DATA_EMBED_PACK = "data.zip";
    public static String DATA_SIMPLE_EMBED_PACK = "simple_data.zip";
    public static String DATA_EMBED_PACK2 = "data_gen.zip";

    public static String DATA_EMBED_PACK_AUDIO = "audio.zip";

    public static String DATA_EMBED_PACK_SPEAKER = "speaker.zip";

    public static boolean bDownReminder = false;// 是否下载提醒

    // 字体大小
    public static int iFontTitle = 32;
    public static int iFontSubTitle = 28;
    public static int iFontText = 24;
    public static int iFontButton = 24;
    public static int iFontSmallButton = 20;
    public static int scalefactor = 200;
    public static String IMGWALLHD = "main_hd.jpg";
    public static String IMGWALLLOW = "main_low.jpg";
    public static String IMGWALLMID = "main_mid.jpg";
    /**
     * Stays empty until setScreen picks one of the three wall image names above according to the
     * screen class.
     */
    public static String IMGWALL = "";

    public static boolean iDebug = false;

    /**
     * A folder under AUDIOTOUR_PATH. getDownXunFeiPath builds the same path, and getTempXFSavePath
     * appends "temp" with no separator, giving ".../xfAPK/temp".
     */
    public static final String DownFileName = DefinitionAdv.AUDIOTOUR_PATH + "xfAPK/";
    private static final String DownApkFileName = DownFileName + FileName;

    public static String XunFeiAppId = "YOUR_XUNFEI_APP_ID";
    public static String strCommonPref = "commonpref";

    /**
     * The query parameters are appended as they are and no separator is added, so the base from
     * NetWorkTools.getImageUrl() supplies whatever comes before "type=".
     */
    public static String getImageDownloadUrl(String md5, int type) {
        String url = NetWorkTools.getImageUrl() + "type="
                + type + "&md5=" + md5;
        return url;
    }

    /**
     * Returns a file inside AUDIOTOUR_PATH + "/Resource" and creates the folder first.
     * AUDIOTOUR_PATH already ends in '/', so the text contains a doubled separator; java.io.File
     * collapses it, but the returned string keeps it.
     */
    public static String getSpotCoodDefPath(String fileName) {
        String folder = AUDIOTOUR_PATH + GlobalResourceName;
        if (!new File(folder).exists()) {
            try {
                FileUtil.createFolders(folder);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return folder + File.separator + fileName;
    }

    public static String getUserInfoPath() {
        String path = AUDIOTOUR_PATH + "userinfo.txt";

        return path;
    }

    /**
     * 小图片存储路径 *
     */
    public static String getSmPath() {
        // Same pattern as the other folder getters: create the folder if it is missing, print and
        // ignore any failure, and return the path with its trailing '/' either way.
        String path = AUDIOTOUR_PATH + "sm" + "/";
        if (!new File(path).exists()) {
            try {
                FileUtil.createFolders(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * 小图片存储路径 *
     */
    public static String getSSmPath() {
        String path = AUDIOTOUR_PATH + "ssm" + "/";
        if (!new File(path).exists()) {
            try {
                FileUtil.createFolders(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /***
     * 小图片存储路径
     *
     * @return
     */
    public static String getSSm2Path() {
        String path = AUDIOTOUR_PATH + "ssm2" + "/";
        if (!new File(path).exists()) {
            try {
                FileUtil.createFolders(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * 获取图片存储路径 *
     */
    public static String getImageSavePath(String md5, int type) {
        // Picks the folder by type: 0 or 1 go to image/, 2 to thumb/, 3 to sm/, 5 to ssm/, and
        // every other value, including 4 and negatives, goes to ssm2/. The md5 text becomes the
        // file name unchanged: ("ab12", 2) gives AUDIOTOUR_PATH + "thumb/ab12".
        if ((type == 0) || (type == 1)) {
            return getImagePath() + md5;
        } else if (type == 2) {
            return getThumbPath() + md5;
        } else if (type == 3) {
            return getSmPath() + md5;
        } else if (type == 5) {
            return getSSmPath() + md5;
        }
        return getSSm2Path() + md5;
    }

    /**
     * 获取图片存储路径 *
     */
    public static String getUrlImageSavePath(String url) {
        // Names the file by the MD5 of the whole URL, in the same thumb/ folder that type 2 uses
        // in getImageSavePath, so a given URL always maps to the same file.
        String md5 = MD5Util.getStringMd5(url);
        return getThumbPath() + md5;
    }

    /**
     * 获取缩略图的路径 *
     */
    public static String getThumbPath() {
        String path = AUDIOTOUR_PATH + "thumb" + "/";
        if (!new File(path).exists()) {
            try {
                FileUtil.createFolders(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * 真人语音的键名 *
     */
    public static String getTrueVoiceKeyName(int type, int id) {
        // Example: type 2 and id 15 give "zr_2_15"; getAllTrueVoiceKeyName adds the "all_" prefix,
        // giving "all_zr_2_15".
        return "zr" + "_" + type + "_" + id;
    }

    public static String getAllTrueVoiceKeyName(int type, int id) {
        return "all" + "_" + "zr" + "_" + type + "_" + id;
    }

    /**
     * 获取图片临时文件夹 *
     */
    public static String getImageTempPath() {
        String path = AUDIOTOUR_PATH + "temp" + "/";
        if (!new File(path).exists()) {
            try {
                FileUtil.createFolders(path);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * 获取图片存储路径 *
     */
    public static String getImagePath() {
        String path = AUDIOTOUR_PATH + "image" + "/";
        if (!new File(path).exists()) {
            try {
                FileUtil.createFolders(path);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * 获取音频存储路径 *
     */
    public static String getAudioPath() {
        String path = AUDIOTOUR_PATH + "audio" + "/";
        if (!new File(path).exists()) {
            try {
                FileUtil.createFolders(path);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * 获取景点路径 *
     */

    public static String getSpotPath(String spot_id) {
        // spot_id goes into the path unchanged; getDataPath passes an int id here after converting
        // it with "" + id.
        String path = AUDIOTOUR_PATH + "p" + "/" + spot_id + "/";
        if (!new File(path).exists()) {
            try {
                FileUtil.createFolders(path);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     *
     * 获取城市路径 *
     */

    public static String getCityPath(int city_id) {
        // Folder letters used throughout: c for city, a for country, s for scene, p for spot, r
        // for route and z for continent. Each id gets its own subfolder, e.g. city 8 is
        // AUDIOTOUR_PATH + "c/8/".
        String path = AUDIOTOUR_PATH + "c" + "/" + city_id + "/";
        if (!new File(path).exists()) {
            try {
                FileUtil.createFolders(path);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return path;
    }

    public static String getCountryPath(int id) {
        String path = AUDIOTOUR_PATH + "a" + "/" + id + "/";
        if (!new File(path).exists()) {
            try {
                FileUtil.createFolders(path);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return path;
    }

    /** 路线数据 **/
    public static String getRoutePath(int id) {
        String path = AUDIOTOUR_PATH + "r" + "/" + id + "/";
        if (!new File(path).exists()) {
            try {
                FileUtil.createFolders(path);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return path;
    }

    /****
     * 获取景点数据路径
     *
     * @param id
     * @param type 13路线，1国家，0城市，2景区，3景点
     * @return
     */
    public static String getDataPath(int id, int type) {
        // Maps type codes to folder getters: 13 is route, 1 country, 0 city, 2 scene and 3 spot.
        // Any other type returns "" without touching the file system. Example: (7, 2) gives
        // AUDIOTOUR_PATH + "s/7/".
        if (type == 13) {
            return getRoutePath(id);
        } else if (type == 1) {
            return getCountryPath(id);
        } else if (type == 0) {
            return getCityPath(id);
        } else if (type == 2) {
            return getScenePath(id);
        } else if (type == 3) {
            return getSpotPath("" + id);
        }
        return "";
    }

    /****
     * 景点数据父路径
     *
     * @return
     */
    public static String getDataFolder() {
        return AUDIOTOUR_PATH;
    }

    /****
     * 路线
     *
     * @param id
     * @param type
     * @return
     */
    private static String getDataRoutePath(int id, int type) {
        // Returns the route config file inside the object's data folder, or "" when that file does
        // not exist; getDataPath still creates the folder even when the file is missing. The
        // saveLog calls only record the inputs and the result.
        MyApp.saveLog("getDataRoutePath id=" + id, "LogsortLogsort.txt");
        MyApp.saveLog("getDataRoutePath type=" + type, "LogsortLogsort.txt");
        String strPath = DefinitionAdv.getDataPath(id, type);
        String strRoutePath = strPath + DefinitionAdv.SimulatorConfigName;
        MyApp.saveLog("getDataRoutePath strRoutePath=" + strRoutePath, "changeMarkerSatus.log");
        MyApp.saveLog("getDataRoutePath strRoutePath=" + strRoutePath, "LogsortLogsort.txt");
        if (!FileUtil.fileExist(strRoutePath)) {
            strRoutePath = "";
        }
        return strRoutePath;
    }

    /***
     * @param id
     * @param type
     * @return
     */
    public static String getFullGuideModeHomeFolder(int id, int type) {
        // The folder letter defaults to "a", the country letter, for type 1 and for every unlisted
        // type including 13. Route ids therefore share the country folder here rather than using
        // "r/" as getDataPath does.
        String f = "a";
        if (type == 0) {
            f = "c";
        } else if (type == 2) {
            f = "s";
        } else if (type == 3) {
            f = "p";
        }
        String path = AUDIOTOUR_PATH + f + "/" + id + "/";
        if (!new File(path).exists()) {
            try {
                FileUtil.createFolders(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /***
     * 重要路径
     *
     * @param id
     * @param type
     * @return
     */
    public static String getGuideModeHomeFolder(int id, int type, int dataType) {
        String f = "a";
        if (type == 0) {
            f = "c";
        } else if (type == 2) {
            f = "s";
        } else if (type == 3) {
            f = "p";
        }
        // The "guide/" segment and the "_" + dataType suffix keep these folders apart from the
        // plain data folders: id 12, type 2 and dataType 1 give AUDIOTOUR_PATH + "guide/s/12_1/".
        String path = AUDIOTOUR_PATH + SUMMERPALACE_GUIDE_PATH + f + "/" + id +"_"+dataType+ "/";
        if (!new File(path).exists()) {
            try {
                FileUtil.createFolders(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * 获取景区 景点数据路径 *
     */

    public static String getScenePath(int scene_id) {
        String path = AUDIOTOUR_PATH + "s" + "/" + scene_id + "/";
        if (!new File(path).exists()) {
            try {
                FileUtil.createFolders(path);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return path;
    }

    /** 上层洲数据 */

    public static String getContinentPath(int id) {
        String path = AUDIOTOUR_PATH + "z" + "/" + id + "/";
        if (!new File(path).exists()) {
            try {
                FileUtil.createFolders(path);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Stores a fixed origin once and copies it into GlobalParam, both as the last known position
     * and into its AmapWifiInfo. The guard counts the origin as set only when both stored values
     * are nonzero, so an origin with one zero coordinate can be overwritten by a later call.
     * Setting it resets both deltas to 0, so setlocationShift computes a new offset from the next
     * fix.
     */
    public static void setlocationOriginal(double dOriginalLat,
                                           double dOriginalLng) {
        String strInterface = "setlocationOriginal called lat lng"
                + dOriginalLat + " " + dOriginalLng;
        MyApp.saveLog(strInterface, "configdata.txt");

        if ((dShiftLat != 0) && (dShiftLng != 0)) {
            strInterface = "setlocationOriginal 已经设置，不能再设置了 dShiftLat="
                    + dShiftLat + " dShiftLng=" + dShiftLng;
            MyApp.saveLog(strInterface, "configdata.txt");
        } else {
            dShiftLat = dOriginalLat;
            dShiftLng = dOriginalLng;
            deltaShiftLat = 0;
            deltaShiftLng = 0;

            GlobalParam.getInstance().setLastLat(dOriginalLat);
            GlobalParam.getInstance().setLastLng(dOriginalLng);

            // Fetches the current AmapWifiInfo, changes only its coordinates and stores it back;
            // this code leaves its other fields as they were.
            AmapWifiInfo tmp = GlobalParam.getInstance().getAmapWifiInfo("setlocationOriginal");
            tmp.setLat(dOriginalLat);
            tmp.setLng(dOriginalLng);
            GlobalParam.getInstance().setAmapWifiInfo(tmp, "setlocationOriginal");
        }
    }

    /***
     * 获取实时的经纬度与原始经纬度的差值
     *
     * @param dLat
     * @param dLng
     */
    public static void setlocationShift(double dLat, double dLng) {
        // Computes the offset only once: after any nonzero delta is stored, later calls return at
        // once until setlocationOriginal resets the deltas.
        if ((Math.abs(deltaShiftLat) > 0) || (Math.abs(deltaShiftLng) > 0)) {
            return;
        }

        // Needs a stored origin with both coordinates nonzero. Example: origin 39.99, 116.30 and
        // fix 39.90, 116.40 give deltas of about 0.09 and -0.10, up to floating-point rounding. If
        // the fix equals the origin exactly, both deltas stay 0 and the next call tries again.
        if ((Math.abs(dShiftLat) > 0) && (Math.abs(dShiftLng) > 0)) {

            String strInterface = "------------- AmapLocation setlocationShift() called ";
            MyApp.saveLog(strInterface, "locationset1.log");
            deltaShiftLat = dShiftLat - dLat;
            deltaShiftLng = dShiftLng - dLng;

        }
    }

    public static double getDShiftLat() {
        return dShiftLat;
    }

    public static double getDShiftLng() {
        return dShiftLng;
    }

    public static double getLocationShiftLat() {
        return deltaShiftLat;
    }

    public static double getLocationShiftLng() {
        return deltaShiftLng;
    }

    /**
     * Joins the three private fields with '|' in county|city|country order; they start empty,
     * which gives "||".
     */
    static public String getCityString() {
        return strCounty + "|" + strCity + "|" + strCountry;
    }

    static public String getCountry() {
        return strCountry;
    }

    static public String getCity() {
        return strCity;
    }

    static public String getCounty() {
        return strCounty;
    }

    /**
     * Builds a path under getResourcefolder(). ttsError already contains "raw/", so the result is
     * .../Resource/raw/ttserror.mp3. Only the Resource folder is created, not raw/.
     */
    static public String getTtsErrorAudioPath() {
        String strPath = getResourcefolder() + File.separator + ttsError;
        return strPath;

    }

    static public String getPaymentWarningAudioPath() {
        String strPath = getResourcefolder() + File.separator + paymentwarning;
        return strPath;
    }

    /**
     * Creates xfAPK/ with mkdirs and does not check the result. The file name is prefixed with the
     * MD5 of the SpeechUtility component URL, so each component URL gets its own file. When
     * SpeechUtility.getUtility() returns null, the name is just SpeechService.apk.
     */
    static public String getDownXunFeiPath() {
        String path = AUDIOTOUR_PATH + "xfAPK/";

        if (!new File(path).exists()) {
            new File(path).mkdirs();

        }
        String md5 = "";
        if (SpeechUtility.getUtility() != null) {
            md5 = MD5Util.getStringMd5(SpeechUtility.getUtility().getComponentUrl());
        }
        path = path + md5 + FileName;
        return path;
    }

    static public String getMenAudioSavePath() {
        // The save path and its temp variant differ only by "temp" appended directly to the zip
        // name, giving spots.ziptemp.
        String strPath = getResourcefolder() + File.separator + FileUpZIpName;
        return strPath;
    }

    static public String getTempMenAudioSavePath() {
        String strPath = getResourcefolder() + File.separator + FileUpZIpName + "temp";
        return strPath;
    }

    static public String getTempXFSavePath() {
        return DownFileName + "temp";
    }

    static public String getAudioSavePath() {
        // getSpotfolder() ends with '/', so the result is .../yhy_spots/audio/; only yhy_spots is
        // created.
        return getSpotfolder() + "audio/";
    }

    static public String getAudioDownUrl() {
        // Concatenates NetWorkTools.getTourUploadUrl(), "Real_Audio/", the package name, '/' and
        // "audio.zip"; no separator is added after the base URL.
        String strUrl = NetWorkTools.getTourUploadUrl() + "Real_Audio/" + MyApp.getInstance().getPackageName() + "/" + DefinitionAdv.DATA_EMBED_PACK_AUDIO;
        return strUrl;
    }

    static public String getHtmlTemplatePath() {
        String path = AUDIOTOUR_PATH;
        return path;
    }

    static public String getHtmlImagePath() {
        String path = getHtmlTemplatePath() + ResourceImages + File.separator;
        return path;
    }

    /**
     * Both marker paths sit in the package's yhy_footstep folder, which getFootfolder creates when
     * it is missing.
     */
    static public String getRestartMarkerPath() {
        String path = getFootfolder() + RestartAppMarker;
        return path;
    }

    static public String getTourFilterPath() {
        String path = getFootfolder() + TourFilterFileName;
        return path;
    }

    /**
     * Points to the route file of the main scene named by GlobalParam. The scene folder is
     * created, but route.txt itself is not checked.
     */
    static public String getRoutePath() {
        String path = DefinitionAdv.getScenePath(GlobalParam.getInstance()
                .getAppMainSceneId()) + SUMMERPALACE_ROUTE_FILE;
        return path;
    }

    public static String getPoiImagePath(String name) {
        // name carries its own leading '/', as the LocationImageName and PoiImageName constants
        // do; "/poi" gives AUDIOTOUR_PATH + "Resource/poi".
        String path = AUDIOTOUR_PATH + "Resource" + name;
        if (!new File(path).exists()) {
            try {
                FileUtil.createFolders(path);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return path;
    }

    /***
     * 获取用户资源文件夹
     * @return
     */
    public static String getResourcefolder() {
    /*get the main resource directory*/
        String footPath = AUDIOTOUR_PATH + MyApp.getInstance().getPackageName() + GlobalResourceName;
        // Per-package folder AUDIOTOUR_PATH + packageName + "/Resource", with no trailing
        // separator, so callers such as getTtsErrorAudioPath add File.separator themselves.
        if (!new File(footPath).exists()) {
            try {
                FileUtil.createFolders(footPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return footPath;
    }

    /**
     * 获取用户报告资源文件夹
     */
    public static String getReportResourcefolder() {
        // Unlike SUMMERPALACE_REPORT_PATH, which follows setRoot, this folder is keyed by the
        // package name.
        String path = AUDIOTOUR_PATH + MyApp.getInstance().getPackageName() + "/yhy_report/";
        if (!new File(path).exists()) {
            try {
                FileUtil.createFolders(path);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return path;
    }

    public static String getMainResourcefolder() {
        /* get the main resource directory */
        String footPath = AUDIOTOUR_PATH + MyApp.getInstance().getPackageName() + GlobalResourceName+mainresourse;
        // Sits one level below getResourcefolder: AUDIOTOUR_PATH + package +
        // "/Resource/mainresourse". Creating it also creates any missing parents.
        if (!new File(footPath).exists()) {
            try {
                FileUtil.createFolders(footPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return footPath;
    }

    /*** 获取报告的缺省相片 **/
    public static String getFootCoverSample(Context context) {
        // Decodes the bundled cover2 drawable and writes it as cover.jpg into
        // SUMMERPALACE_TEMP_PATH on every call, returning "" when ImageUtil.saveMyBitmap reports
        // failure. SUMMERPALACE_TEMP_PATH follows setRoot, so the file's location changes with the
        // root.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cover2);

        String strPath = SUMMERPALACE_TEMP_PATH + "cover.jpg";
        if (!FileUtil.fileExist(SUMMERPALACE_TEMP_PATH)) {
            try {
                FileUtil.createFolders(SUMMERPALACE_TEMP_PATH);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        if (!ImageUtil.saveMyBitmap(bitmap, strPath, "jpg")) {
            strPath = "";
        }

        return strPath;
    }

    /*** 获取用户头像 **/
    public static String getFootIconSample() {
        return getHtmlImagePath() + SUMMERPALACE_AUTHOR_ICO_HTML;
    }

    public static String getSpotfolder() {
    /* 景点文件夹 */
        String path = AUDIOTOUR_PATH + MyApp.getInstance().getPackageName()
                + "/yhy_spots/";
        if (!new File(path).exists()) {
            try {
                FileUtil.createFolders(path);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return path;
    }

    public static String getNetworkFootPath() {
    /* 足迹文件夹下的网络轨迹文件 */
        String footPath = DefinitionAdv.getFootfolder() + "network";
        if (!new File(footPath).exists()) {
            try {
                FileUtil.createFolders(footPath);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        // The returned path is a file inside the network folder, <footfolder>network/networkTrace;
        // only the folder is created.
        String path = footPath + File.separator + DefinitionAdv.TraceConfigName;
        return path;
    }

    public static String getSnapshotPath() {
    /* 快照文件夹 */
        String path = DefinitionAdv.getFootfolder()
                + "snapshot";
        if (!new File(path).exists()) {
            try {
                FileUtil.createFolders(path);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * The icon folders sit beside the per-id data folders under the same letters: p/icons/,
     * s/icons/, c/icons/, a/icons/ and z/icons/.
     */
    public static String getSpotMapTextIconPath() {
        String path = AUDIOTOUR_PATH
                + "p/icons/";
        if (!new File(path).exists()) {
            try {
                FileUtil.createFolders(path);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return path;
    }

    public static String getSceneMapTextIconPath() {
        String path = AUDIOTOUR_PATH
                + "s/icons/";
        if (!new File(path).exists()) {
            try {
                FileUtil.createFolders(path);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return path;
    }

    public static String getCityMapTextIconPath() {
        String path = AUDIOTOUR_PATH
                + "c/icons/";
        if (!new File(path).exists()) {
            try {
                FileUtil.createFolders(path);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return path;
    }

    public static String getCountryMapTextIconPath() {
        String path = AUDIOTOUR_PATH
                + "a/icons/";
        if (!new File(path).exists()) {
            try {
                FileUtil.createFolders(path);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return path;
    }

    public static String getContinentMapTextIconPath() {
        String path = AUDIOTOUR_PATH
                + "z/icons/";
        if (!new File(path).exists()) {
            try {
                FileUtil.createFolders(path);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return path;
    }

    public static String getFootfolder() {
      /*用于存放足迹信息*/
        String footPath = AUDIOTOUR_PATH + MyApp.getInstance().getPackageName() + "/yhy_footstep/";
        // Per-package footstep folder, created on each call when missing. Trace-line folders,
        // marker files, snapshots and the network trace file all sit under it.
        if (!new File(footPath).exists()) {
            try {
                FileUtil.createFolders(footPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return footPath;
    }

    /**
     * Unlike most getters here, this one does not create the temp folder.
     */
    public static String getFootTempfolder() {
    /* 足迹临时文件夹 */
        String path = getFootfolder() + "temp" + File.separator;
        return path;
    }

    /**
     * lineMd5 names the subfolder for one trace, and the result always ends with File.separator,
     * e.g. ".../yhy_footstep/ab12/".
     */
    public static String getFootfolder(String lineMd5) {
    /* 单条足迹的文件夹 */
        String footPath = getFootfolder() + lineMd5;
        if (!new File(footPath).exists()) {
            try {
                FileUtil.createFolders(footPath);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return footPath + File.separator;
    }

    public static String getMainfolder() {
    /* 应用主文件夹 */
        String footPath = AUDIOTOUR_PATH + MyApp.getInstance().getPackageName() + File.separator;
        // Per-package root folder, ending in File.separator. The Resource, yhy_spots, yhy_report
        // and yhy_footstep getters build on the same AUDIOTOUR_PATH + package prefix.
        if (!new File(footPath).exists()) {
            try {
                FileUtil.createFolders(footPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return footPath;
    }


    public static void forauthorandsecence() {
        //为了提供作者姓名和景区名称
        String strFilePath = DefinitionAdv.SUMMERPALACE_AUTHOR_FOLDER + File.separator + MyApp.getInstance().getResources().getString(R.string.authorinfo);
        // Reads the author name and scene title from an asset file under authorinformation/, whose
        // name comes from the authorinfo string resource, and turns each '#' into a line break.
        // The local variables shadow the static fields of the same name, which is why the
        // assignments below use the explicit DefinitionAdv. prefix.
        String sAuthorName = Configure.getValueFromAsset(MyApp.getInstance(), strFilePath, "aut_name",
                "utf-8");
        String sScenicName = Configure.getValueFromAsset(MyApp.getInstance(), strFilePath, "sce_title",
                "utf-8").replaceAll("#", "\n");
        /**
         * 作者姓名
         */
        DefinitionAdv.sAuthorName = sAuthorName.replaceAll("#", "\n");
        /**
         * 景区名称
         */
        DefinitionAdv.sScenicName = sScenicName;

    }

    /**
     * Rebuilds every SUMMERPALACE_* path, LOG_RECORD_FILE, the two installed-marker files, the
     * WEIXIN* folders and the relative *_NAME forms from the root name, then sets iReady.
     * AUDIOTOUR_PATH and the package-keyed folders are not touched. Example: root "Park" gives
     * SUMMERPALACE_PATH = AUDIOTOUR_PATH + "Park/" and SUMMERPALACE_SPOT_NAME = "Park/yhy_spots/".
     * Strings copied from these fields before the call keep their old values.
     */
    public static void setRoot(String strRoot) {
        strRootName = strRoot;
        SUMMERPALACE_PATH = AUDIOTOUR_PATH + strRoot + "/";
        SUMMERPALACE_FOOTSTEP_PATH = SUMMERPALACE_PATH + "yhy_footstep/";

        SUMMERPALACE_BRIEF_PATH = SUMMERPALACE_PATH + "yhy_brief/";

        WEIXINABATRACTPIC_TMPPATH = SUMMERPALACE_PATH + "weixinpictmp/";
        WEIXINABATRACTSAVE_PATH = SUMMERPALACE_PATH + "weixinabstartsave/";

        SUMMERPALACE_REPORT_PATH = SUMMERPALACE_PATH + "yhy_report/";

        SUMMERPALACE_SPOT_PATH = SUMMERPALACE_PATH + "yhy_spots/";

        SUMMERPALACE_AUTHOR_PATH = SUMMERPALACE_PATH + "authorinformation/";

        SUMMERPALACE_MAP_PATH = SUMMERPALACE_PATH + "yhy_map/";
        SUMMERPALACE_TEMP_PATH = SUMMERPALACE_PATH + "temp/";
        SUMMERPALACE_TRACK_PATH = SUMMERPALACE_PATH + "yhy_track/";

        SUMMERPALACE_ONSITE_PATH = SUMMERPALACE_PATH + "yhy_onsite/";

        LOG_RECORD_FILE = SUMMERPALACE_PATH + "log";
        INSTALLED_FILE = SUMMERPALACE_PATH + "Installed.dat";
        INSTALLED_FILE_OFFLINE = SUMMERPALACE_PATH + "offline.dat";

        SUMMERPALACE_NAME = strRoot + "/";
        SUMMERPALACE_BRIEF_NAME = SUMMERPALACE_NAME + "yhy_brief/";
        SUMMERPALACE_REPORT_NAME = SUMMERPALACE_NAME + "yhy_report/";
        SUMMERPALACE_SPOT_NAME = SUMMERPALACE_NAME + "yhy_spots/";

        SUMMERPALACE_MAP_NAME = SUMMERPALACE_NAME + "yhy_map/";

        SUMMERPALACE_ONSITE_NAME = SUMMERPALACE_NAME + "yhy_onsite/";
        iReady = true;
    }

    // 足迹
    public static String footstepfolder() {
        // Reads SUMMERPALACE_FOOTSTEP_PATH at call time, so the result follows the latest setRoot.
        if (!new File(SUMMERPALACE_FOOTSTEP_PATH).exists()) {
            try {
                FileUtil.createFolders(SUMMERPALACE_FOOTSTEP_PATH);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return SUMMERPALACE_FOOTSTEP_PATH;

    }

    /**
     * 获取今日路线的保存地址
     *
     * @return
     */
    public static String getTraceLineFolder() {
        // Looks up today's trace line for the current story through TraceCollection and returns
        // its save folder, or "" when there is no such line.
        String savePath = "";
        String strCurrentStoryMd5 = GlobalParam.getCurrentStory();
        TraceLine mTraceLine = TraceCollection.getInstance().getTraceInfoForDay().getTodayGuideTraceLineNew(strCurrentStoryMd5);
        savePath = getTraceLineFolder(mTraceLine);
        return savePath;
    }

    public static String getTraceLineFolder(TraceLine mTraceLine) {
        String savePath = "";
        // A null line gives "". Otherwise the line's save path is created if missing and returned
        // even when creation failed.
        if (mTraceLine == null) {
            savePath = "";
        } else {
            savePath = mTraceLine.getSavePath();
            if (!new File(savePath).exists()) {
                try {
                    FileUtil.createFolders(savePath);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
        return savePath;
    }

    /**
     * Both overloads only delegate to TraceCollection's trace info for today, one with a title and
     * one without.
     */
    public static TraceLine createTraceLineForToday(boolean bIsAMap) {
        TraceLine mTraceLine = null;
        mTraceLine = TraceCollection.getInstance().getTraceInfoForDay().createTraceLine(bIsAMap);
        return mTraceLine;
    }

    public static TraceLine createTraceLineForToday(String strTitle, boolean bIsAMap) {
        TraceLine mTraceLine = null;
        mTraceLine = TraceCollection.getInstance().getTraceInfoForDay().createTraceLine(strTitle, bIsAMap);
        return mTraceLine;
    }

    public static boolean isDrawFootLine() {
        // Foot lines are drawn only while a current story is set, that is, while its MD5 text is
        // non-empty.
        String strCurrentStoryMd5 = GlobalParam.getCurrentStory();
        if (strCurrentStoryMd5.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    public static String sharehtml() {
        return SUMMERPALACE_REPORT_PATH + "index.html";
    }

    // 足迹笔记
    public static String footstepnotefolder() {
        // Creates and returns SUMMERPALACE_FOOTSTEP_PATH + "note/"; both parts end in '/', so the
        // result does too.
        if (!new File(SUMMERPALACE_FOOTSTEP_PATH + SUMMERPALACE_FOOTSTEP_NOTE_PATH).exists()) {
            try {
                FileUtil.createFolders(SUMMERPALACE_FOOTSTEP_PATH
                        + SUMMERPALACE_FOOTSTEP_NOTE_PATH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return SUMMERPALACE_FOOTSTEP_PATH + SUMMERPALACE_FOOTSTEP_NOTE_PATH;

    }

    /**
     * Stores the size, classes the screen by its shorter side so that rotation does not change the
     * result, and then sets IMGWALL, the fonts and the other sizes to match. Examples: 480x800
     * gives 480, so LARGE with main_hd.jpg; 1080x1920 gives 1080, so XLARGE; 240x320 gives 240, so
     * SMALL with main_low.jpg. setFontSize and setOthers run after SCREENTYPE_CURRENT is updated
     * because both read that field.
     */
    public static void setScreen(int iScreenW, int iScreenH) {
        iScreenWidth = iScreenW;
        iScreenHeight = iScreenH;

        int iW = Math.min(iScreenW, iScreenH);
        if (iW <= 240) {
            SCREENTYPE_CURRENT = SCREENTYPE_SMALL;
            IMGWALL = IMGWALLLOW;
        } else if (iW <= 320) {
            SCREENTYPE_CURRENT = SCREENTYPE_MIDDLE;
            IMGWALL = IMGWALLMID;
        } else if (iW <= 900) {
            SCREENTYPE_CURRENT = SCREENTYPE_LARGE;
            IMGWALL = IMGWALLHD;
        } else if (iW <= 1280) {
            SCREENTYPE_CURRENT = SCREENTYPE_XLARGE;
            IMGWALL = IMGWALLHD;
        } else {
            SCREENTYPE_CURRENT = SCREENTYPE_XLARGE;
            IMGWALL = IMGWALLHD;
        }

        setFontSize(SCREENTYPE_CURRENT);
        setOthers(SCREENTYPE_CURRENT);
    }

    /**
     * Switches on SCREENTYPE_CURRENT; the ScreenType argument appears only in the log line. An
     * unknown class keeps the current font sizes, which start at 32/28/24/24/20.
     */
    public static void setFontSize(int ScreenType) {
        {
            Log.v(TAG, "setFontSize() called ScreenType = " + ScreenType);
            switch (SCREENTYPE_CURRENT) {
                case 1: // SCREENTYPE_XLARGE: //高分辨率平板
                    iFontTitle = 45;
                    iFontSubTitle = 40;
                    iFontText = 35;
                    iFontButton = 35;
                    iFontSmallButton = 20;
                    break;
                case 2: // SCREENTYPE_LARGE: //高分辨率手机
                    iFontTitle = 28;
                    iFontSubTitle = 24;
                    iFontText = 20;
                    iFontButton = 20;
                    iFontSmallButton = 12;
                    break;
                case 3: // SCREENTYPE_MIDDLE: //中分辨率手机
                    iFontTitle = 28;
                    iFontSubTitle = 24;
                    iFontText = 20;
                    iFontButton = 20;
                    iFontSmallButton = 16;
                    break;
                case 4: // SCREENTYPE_SMALL: //低分辨率手机
                    iFontTitle = 28;
                    iFontSubTitle = 24;
                    iFontText = 20;
                    iFontButton = 20;
                    iFontSmallButton = 16;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses the same switch on SCREENTYPE_CURRENT as setFontSize, and its log text also says
     * setFontSize. Unlike setFontSize, an unknown class resets the sizes to 150 and 15, with a
     * compass size of 100.
     */
    public static void setOthers(int ScreenType) {
        {
            Log.v(TAG, "setFontSize() called ScreenType = " + ScreenType);
            switch (SCREENTYPE_CURRENT) {
                case 1: // SCREENTYPE_XLARGE: //高分辨率平板
                    iConSize = 150;
                    iConPadding = 15;

                    iCompassSize = 150;

                    break;
                case 2: // SCREENTYPE_LARGE: //高分辨率手机
                    iConSize = 150;
                    iConPadding = 15;
                    iCompassSize = 130;

                    break;
                case 3: // SCREENTYPE_MIDDLE: //中分辨率手机
                    iConSize = 100;
                    iConPadding = 10;
                    iCompassSize = 50;
                    break;
                case 4: // SCREENTYPE_SMALL: //低分辨率手机
                    iConSize = 80;
                    iConPadding = 8;
                    iCompassSize = 50;
                    break;
                default:
                    iConSize = 150;
                    iConPadding = 15;
                    iCompassSize = 100;
                    break;
            }
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds without zero padding: 3725 gives "1:2:5" and
     * 65 gives "1:5". Under one hour the hour part is left out.
     */
    public static String FormatDuration(int iDuration) { // 格式化时间长短
        int iHour = iDuration / 3600;
        int iMinute = (iDuration % 3600) / 60;
        int iSecond = iDuration % 60;
        String strDuration;

        if (iHour > 0) {
            strDuration = iHour + ":" + iMinute + ":" + iSecond;
        } else {
            strDuration = iMinute + ":" + iSecond;
        }

        return strDuration;
    }

    /**
     * Reads the status_bar_height resource id by reflection from Android's internal dimen class
     * and converts it to pixels. Any failure, including a missing class or field, is printed and 0
     * is returned.
     */
    public static int getStatusBarHeight() {
        int ret = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            int x = DataLoad.getIntVal(c
                    .getField("status_bar_height").get(o).toString());
            ret = MyApp.getInstance().getApplicationContext().getResources()
                    .getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String getOnsitePath(String strFolderName) {
        String strTurePath = SUMMERPALACE_ONSITE_PATH + strFolderName + File.separator;
        return strTurePath;
    }

    static public String getJson(ITourData td, String mobileid,
                                 String authorName, String authorContact, String otherNote) {
        // Builds the JSON text by concatenation. lat, lng and type go in as bare values; radius
        // and id go in as strings. Only the author name, contact and note pass through
        // SpotPlace.escapeJson; the tour name and mobileid are inserted unchanged.
        String json = "{\"name\":\"" + td.getTourName() + "\",";
        json += "\"lat\":" + td.getTourLat() + ",";
        json += "\"lng\":" + td.getTourLng() + ",";
        json += "\"radius\":\"" + td.getTourRadius() + "\",";
        json += "\"type\":" + td.getTourType() + ",";
        json += "\"id\":" + "\"" + td.getTourId() + "\",";
        json += "\"authorname\":" + "\"" + SpotPlace.escapeJson(authorName) + "\",";
        json += "\"authorcontact\":" + "\"" + SpotPlace.escapeJson(authorContact) + "\",";
        json += "\"othernote\":" + "\"" + SpotPlace.escapeJson(otherNote) + "\",";
        json += "\"mobileid\":" + "\"" + mobileid + "\"}";
        return json;
    }

    static public boolean isDebugObject(int id, int iType) {
        String strKey = "|" + id + "|";
        // Types 0 and 1 apply the spot rule: the id lies within 36084..36126 inclusive or is
        // listed in strSpotExclusive. Types 0 and 2 apply the scene list strSceneExclusive, and
        // type 0 passes if either rule holds. Examples: (36100, 1) is true, (955, 2) is true,
        // (955, 1) is false, and any id with type 3 is false.
        boolean bVal = (((iType == 0) || (iType == 1)) && (((id <= 36126) && (id >= 36084)) || strSpotExclusive.contains(strKey)))
                || (((iType == 0) || (iType == 2)) && (strSceneExclusive
                .contains(strKey)));
        return bVal;
    }

    /**
     * 读取文件中所有匹配关键字的值
     *
     * @param strFilePath
     * @param strKeyIn
     * @param bEncrypt
     * @return
     */
    public static List<String> getParameters(String strFilePath, String strKeyIn, boolean bEncrypt) {
        List<String> strArray = new ArrayList<>();

        // Same matching rule as getParameter: a line matches when its lower-cased text starts with
        // the lower-cased key + "=". Spaces are not trimmed, so "coord = x" does not match
        // "coord". The value keeps its original case: "Coord=1,Gate,116.39,39.91" yields
        // "1,Gate,116.39,39.91".
        String strKeyCompare = strKeyIn.toLowerCase() + "=";
        if (FileUtil.fileExist(strFilePath)) {
            String strFilePathTmp = strFilePath;
            // An encrypted file is decrypted into a sibling ".temp" file, which is read and then
            // deleted. A missing file returns an empty list without touching the disk.
            if (bEncrypt) {
                strFilePathTmp = strFilePathTmp + ".temp";
                XMEnDecrypt.XMDecryptFile(strFilePath, strFilePathTmp);
            }
            List<String> strArrayIN = FileUtil.readTxtArray(strFilePathTmp, "utf-8");
            for (int i = 0; i < strArrayIN.size(); i++) {

                String strInput = strArrayIN.get(i);
                if (strInput.toLowerCase().startsWith(strKeyCompare)) {

                    String strValue = strInput.substring(strKeyCompare.length());
                    strArray.add(strValue);
                }
            }

            if (bEncrypt) {
                FileUtil.delFile(strFilePathTmp);
            }
        }


        return strArray;
    }

    public static String getParameter(String strFilePath, String strKeyIn, boolean bEncrypt) {
        String strValue = "";
        String strKeyCompare = strKeyIn.toLowerCase() + "=";
        // Like getParameters, but stops at the first matching line and returns "" when nothing
        // matches or the file is missing. Each call decrypts the file again, so reading many keys
        // decrypts it many times. The path, key and result are logged to getParameter.txt through
        // Loge.
        if (FileUtil.fileExist(strFilePath)) {
            String strFilePathTmp = strFilePath;
            if (bEncrypt) {
                strFilePathTmp = strFilePathTmp + ".temp";
                XMEnDecrypt.XMDecryptFile(strFilePath, strFilePathTmp);
            }
            List<String> strArrayIN = FileUtil.readTxtArray(strFilePathTmp, "utf-8");
            for (int i = 0; i < strArrayIN.size(); i++) {

                String strInput = strArrayIN.get(i);
                if (strInput.toLowerCase().startsWith(strKeyCompare)) {

                    strValue = strInput.substring(strKeyCompare.length());
                    break;
                }
            }

            if (bEncrypt) {
                FileUtil.delFile(strFilePathTmp);
            }
        }

        Loge("getParameter", "getParameter strFilePath=" + strFilePath);
        Loge("getParameter", "getParameter strKeyIn=" + strKeyIn + " strValue=" + strValue);


        return strValue;
    }

    public static String getDefaultLocationSimulatorPath() {
        String path = "";
        // Returns routeapp.txt in the external storage root when it exists, otherwise "". Callers
        // read this default file as plain text, without decryption.
        File f = Environment.getExternalStorageDirectory();
        if (f != null) {
            path = f.getAbsolutePath() + File.separator + SimulatorConfigName;
            if (!FileUtil.fileExist(path)) {
                path = "";
            }
        }
        return path;
    }

    public static String getRouteLocationSimulatorPath() {
        //优先加载本地的
        String strRoutePath = DefinitionAdv.getDefaultLocationSimulatorPath();
        if (strRoutePath.equals("")) {
            if(GlobalParam.getCurrentAppType()==1)
            {
                int id = GlobalParam.getInstance().getAppMainSceneId();
                int type = GlobalParam.getInstance().getAppMainSceneType();
                strRoutePath = DefinitionAdv.getDataRoutePath(id, type);
            }
            else {


                strRoutePath = DefinitionAdv.getRouteLocationTmpPath();
                AssetsUtil.copyAssetFile(DefinitionAdv.SimulatorConfigName, strRoutePath);
                MyApp.saveLog("strRoutePath=" + strRoutePath, "GenLocationSimulator.log");
            }
        }


        if (!FileUtil.fileExist(strRoutePath)) {
            strRoutePath = "";
        }

        return strRoutePath;
    }

    public static String getRouteLocationTmpPath() {
        if (!FileUtil.fileExist(SUMMERPALACE_TEMP_PATH)) {
            try {
                FileUtil.createFolders(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return DefinitionAdv.SUMMERPALACE_TEMP_PATH + SimulatorConfigName;
    }

    public static GenLocationSimulator getLocationSimulator(String strCoordPath) {
        // Builds a GenLocationSimulator from a key=value route file, or returns null when the file
        // is missing or simulator_enable is "0". The value "2" sets data-select-only mode, and any
        // other value, including an absent key, enables the simulator normally. Missing keys keep
        // the defaults: accuracy 30, type "gps", speed 2 in a city and 10 in a scene, interval 3.
        // The defRadiusKm and maxSpotNum keys also overwrite the DefinitionAdvPara globals.
        Log.e("getLocationSimulator", "strCoordPath= " + strCoordPath);
        String path = strCoordPath;
        if (path.equals("")) {
            path = getDefaultLocationSimulatorPath();
        }

        // Only the default file on external storage is read as plain text; any other path, such as
        // a scene route file or the asset copy, is decrypted first. An empty path falls back to
        // the default file, so it is read as plain text too.
        boolean bEncrypt = true;
        if (path.equals(getDefaultLocationSimulatorPath())) {
            bEncrypt = false;
        }

        Log.e("getLocationSimulator", "path= " + path);
        String strKey = "coord";

        GenLocationSimulator simulator = null;
        if (FileUtil.fileExist(path)) {
            String strTmp = getParameter(path, "simulator_enable", bEncrypt);
            if (strTmp.equals("0")) {
            } else {
                boolean bDataSelectOnly = false;
                if (strTmp.equals("2")) {
                    bDataSelectOnly = true;
                }
                strTmp = getParameter(path, "simulator_accuracy", bEncrypt);
                int accuracy = 30;
                if (!strTmp.equals("")) {
                    accuracy = DataLoad.getIntVal(strTmp);
                }
                strTmp = getParameter(path, "simulator_type", bEncrypt);
                String type = "gps";
                if (!strTmp.equals("")) {
                    type = strTmp;
                }
                strTmp = getParameter(path, "simulator_speed", bEncrypt);
                int speed_in_city = 2;
                if (!strTmp.equals("")) {
                    speed_in_city = DataLoad.getIntVal(strTmp);
                }
                strTmp = getParameter(path, "simulator_speed_in_scene", bEncrypt);
                int speed_in_scene = 10;
                if (!strTmp.equals("")) {
                    speed_in_scene = DataLoad.getIntVal(strTmp);
                }
                strTmp = getParameter(path, "simulator_interval", bEncrypt);
                int interval = 3;
                if (!strTmp.equals("")) {
                    interval = DataLoad.getIntVal(strTmp);
                }

                strTmp = getParameter(path, "defRadiusKm", bEncrypt);
                if (!strTmp.equals("")) {
                    DefinitionAdvPara.defRadiusKm = DataLoad.getIntVal(strTmp);
                    Log.e("getLocationSimulator", "set defRadiusKm to " + DefinitionAdvPara.defRadiusKm);
                }

                strTmp = getParameter(path, "maxSpotNum", bEncrypt);
                if (!strTmp.equals("")) {
                    DefinitionAdvPara.maxSpotNum = DataLoad.getIntVal(strTmp);
                    Log.e("getLocationSimulator", "set maxSpotNum to " + DefinitionAdvPara.maxSpotNum);
                }

                int iGpsType = 0;
                strTmp = getParameter(path, "gpstype", bEncrypt);
                if (!strTmp.equals("")) {
                    iGpsType = DataLoad.getIntVal(strTmp);
                    Log.e("getLocationSimulator", "gpstype = " + iGpsType);
                }

                // Each coord value has to split into exactly four comma-separated fields,
                // flag,name,lng,lat, and other values are skipped. Example: "1,Gate,116.39,39.91"
                // gives lat 39.91 and lng 116.39. A field that is not a number makes parseDouble
                // throw out of this method.
                List<String> strList = getParameters(path, strKey, bEncrypt);
                List<GeoCoordinate> geoList = new ArrayList<>();
                for (int i = 0; i < strList.size(); i++) {
                    String strValue = strList.get(i);
                    String[] strArray = strValue.split(",");
                    Log.e("GenLocationSimulator", i + " " + strArray.length);
                    if (strArray.length == 4) {
                        GeoCoordinate geo = new GeoCoordinate();
                        if (strArray[0].equals("1")) {
                        }
                        geo.setName(strArray[1]);
                        double lat = Double.parseDouble(strArray[3]);
                        double lng = Double.parseDouble(strArray[2]);
                        // Only the GeoCoordinate returned by EvilTransform.transformGps, converted
                        // according to gpstype, is added to the list.
                        GeoCoordinate geoMars = EvilTransform.transformGps(lat, lng, iGpsType);
                        geoList.add(geoMars);
                        Log.e("getParameter", "getParameter lat=" + lat + " lng=" + lng);
                    }
                }

                simulator = new GenLocationSimulator(geoList, accuracy, type, speed_in_city, speed_in_scene, interval, bDataSelectOnly, iGpsType);

            }
        }

        return simulator;
    }

    public static void setRouteAppParam(String strCoordPath) {
        // Applies only the defRadiusKm and maxSpotNum keys of a route file to DefinitionAdvPara,
        // using the same path fallback and encryption rule as getLocationSimulator. Nothing
        // changes when the file is missing.
        Log.e("getLocationSimulator", "strCoordPath= " + strCoordPath);
        String path = strCoordPath;
        if (path.equals("")) {
            path = getDefaultLocationSimulatorPath();
        }

        boolean bEncrypt = true;
        if (path.equals(getDefaultLocationSimulatorPath())) {
            bEncrypt = false;
        }

        Log.e("getLocationSimulator", "path= " + path);

        if (FileUtil.fileExist(path)) {

            String strTmp = "";
            strTmp = getParameter(path, "defRadiusKm", bEncrypt);
            if (!strTmp.equals("")) {
                DefinitionAdvPara.defRadiusKm = DataLoad.getIntVal(strTmp);
                Log.e("getLocationSimulator", "set defRadiusKm to " + DefinitionAdvPara.defRadiusKm);
            }

            strTmp = getParameter(path, "maxSpotNum", bEncrypt);
            if (!strTmp.equals("")) {
                DefinitionAdvPara.maxSpotNum = DataLoad.getIntVal(strTmp);
                Log.e("getLocationSimulator", "set maxSpotNum to " + DefinitionAdvPara.maxSpotNum);
            }
        }
    }

    /**
     * These three return relative paths under "beacon/"; no base folder is added here.
     */
    public static String getImageMapPath() {
        return "beacon/base_map.csv";
    }

    public static String getBeaconPath() {
        return "beacon/beacon.csv";
    }

    public static String getBeaconLocationPath() {
        return "beacon/beaconlocation.txt";
    }

    /**
     * Time of the previous WriteLog call, in milliseconds; it starts at 0.
     */
    static long lastCompTimer = 0;

    public static void Loge(String strName, String strContent) {
        // Appends strContent to the log file named strName + ".txt" through MyApp.saveLog.
        MyApp.saveLog(strContent, strName + ".txt");
    }

    public static void WriteLog(String tag, String context) {
        // Logs the milliseconds since the previous WriteLog call and then moves the mark to now.
        // On the first call the figure is the whole currentTimeMillis value, because lastCompTimer
        // starts at 0.
        long tmpTimer = System.currentTimeMillis();
        Log.e(tag, context + " timer=" + (tmpTimer - lastCompTimer));
        lastCompTimer = tmpTimer;
    }
}

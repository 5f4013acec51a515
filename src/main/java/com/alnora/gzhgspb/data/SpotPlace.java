/*
 * SpotPlace models one scenic spot as tour data. It finds the spot's files on device storage
 * (brief text, TTS text, images, icons, audio), measures its distance from the current or a given
 * position, and writes itself out as JSON for the map and as XML for storage or the server. The
 * isLocalSpot flag picks the folder layout and the tour id offset used by nearly every path
 * getter. Several getters, including the icon, marker and label ones, start background download or
 * generation tasks when a file is absent and return a fallback for now, so the real image only
 * appears on a later call. Brief text is loaded lazily into a StringBuffer that only synchronized
 * methods touch.
 */
package com.alnora.gzhgspb.data;

import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.Log;

import com.alnora.gzhgspb.ForJson.SpotIndexForTypeSeriable;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.FileHandler;
import com.alnora.gzhgspb.happytour.utils.MD5Util;
import com.alnora.gzhgspb.runnable.CreateGoodSpotMarkerRunnable;
import com.alnora.gzhgspb.runnable.CreateMarkerLableRunnable;
import com.alnora.gzhgspb.runnable.ImageDownloadRunnable;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.model.SearchResultObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 景点数据类
 */
public class SpotPlace extends TourDataBase implements Serializable, Comparable<SpotPlace> {
    private static final long serialVersionUID = -6698333998587735262L;
    private String debugName = "";

    public boolean isDelayedLoad = true;
    /**
     * Distance in metres, as filled by Location.distanceBetween. setDistance and setToDist also
     * keep the integer toDist in step, but updateDistance and getToDistNew change only this field.
     */
    private float distance = 0;
    /**
     * "1" (compared case-insensitively) means a brief text file belongs to the spot.
     * isDataComplete then requires that file, and the JSON and XML writers pass the value through
     * unchanged.
     */
    private String withtext = "1"; // 是否有文字
    private boolean isAlike = false;

    /**
     * Folder name under the onsite path for non-local spots. Hashed together with the tour name to
     * name the map labels of those spots.
     */
    private String onsiteName = "";
    /**
     * Defaults to true. It selects between id-based spot folders and onsite folders, and it
     * decides whether getTourId adds the 200000 offset.
     */
    private boolean isLocalSpot = true;

    private int subType = 1;

    /**
     * Lazy cache of the brief text. It is read and written only inside the synchronized
     * getSpotContext and setSpotContext.
     */
    private StringBuffer sb = new StringBuffer();
    /**
     * pinYinName and pinHeadName are write-once: their setters ignore later calls once a non-empty
     * value is stored.
     */
    private String pinYinName = "";
    private String pinHeadName = "";

    boolean playthistime = true;
    private boolean userspot = false;

    private int toAngle = 0;
    private int toDist = 0;

    /**
     * Both inherited type markers are set to 3 so that base-class code can tell a spot from other
     * tour data.
     */
    public SpotPlace() {
        object_type_id = 3;
        classType = 3;
    }
    /**
     * Stops at the first required file that is missing. The guide file is required when guide_num
     * > 0, the complex file when complex_num > 0, and the brief when withtext is "1". With both
     * counts at 0 and withtext "0", it returns true without touching storage.
     */
    public boolean isDataComplete(){
        if(guide_num>0){
            String mSummerpalace = DefinitionAdv.getSpotPath("" + getId())
                    + DefinitionAdv.SUMMERPALACE_GUIDE_FILE;
            if(!(new File(mSummerpalace).exists()))
                return false;
        }
        if(complex_num>0){
            String mSummerpalace = DefinitionAdv.getSpotPath("" + getId())
                    + DefinitionAdv.SUMMERPALACE_COMPLEX_FILE;
            if(!(new File(mSummerpalace).exists()))
                return false;
        }
        if(withtext.equalsIgnoreCase("1")){
            String mSummerpalace = getSpotBriefPath();
            if(!(new File(mSummerpalace).exists()))
                return false;
        }
        return true;
    }

    @Override
    public int compareTo(SpotPlace o) {
        // The order is reversed so that higher scores sort first. Example: this score 80 against
        // another's 95 gives 1, so this spot sorts after it; equal scores give 0.
        int iResult = 0;
        if (this.score_value < o.getTourScore())
            iResult = 1;
        else if (this.score_value == o.getTourScore())
            iResult = 0;
        else if (this.score_value > o.getTourScore())
            iResult = -1;
        return iResult;
    }

    public String getPinHeadName() {
        return pinHeadName;
    }

    public void setPinHeadName(String mname) {
        // Keeps only the first value: with pinHeadName already "bj", a later setPinHeadName("x")
        // changes nothing.
        if (this.pinHeadName.length() < 1)
            this.pinHeadName = mname;
    }

    public boolean isPlaythistime() {
        return playthistime;
    }

    public void setPlaythistime(boolean playthistime) {
        this.playthistime = playthistime;
    }


    public String getDebugName() {
        return debugName;
    }

    public void setDebugName(String debugName) {
        // All line-break forms are removed before trimming, so " A\r\nB\n " becomes "AB".
        String strTMP = debugName;
        strTMP = strTMP.replace("\r\n", "");
        strTMP = strTMP.replace("\n", "");
        strTMP = strTMP.replace("\r", "");

        strTMP = strTMP.trim();
        this.debugName = strTMP;
    }


    public void setUserspot(boolean userspot) {
        this.userspot = userspot;
    }

    public boolean getUserspot() {
        return this.userspot;
    }


    public void setDistance(float distance) {
        this.distance = distance;
        // The cast truncates toward zero: a distance of 12.9 stores toDist 12.
        this.toDist = (int) distance; //景点刷新到当前位置 的整数距离
    }

    public float getDistance() {
        return distance;
    }


    public void setWithtext(String withtext) {
        this.withtext = withtext;
    }

    public String getWithtext() {
        return this.withtext;
    }

    /**
     * 根据当前定位数据更新距离数值
     *
     * @return
     */
    public boolean updateDistance() {
        // Uses the last position kept by GlobalParam. It always returns true, even when that
        // position has never been set.
        GlobalParam gp = GlobalParam.getInstance();
        double mLat = gp.getLastLat();
        double mLng = gp.getLastLng();
        float results[] = new float[1];
        Location.distanceBetween(mLat, mLng, latitude, longitude, results);
        distance = results[0];
        return true;
    }

    /**
     * 根据传入Location更新距离数值
     * @param loc
     * @return
     */
    public boolean updateDistance(Location loc) {
        // A null location leaves distance unchanged and returns false. Callers can use the result
        // to tell whether the value was refreshed.
        if (null != loc) {
            float results[] = new float[1];
            Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), latitude, longitude, results);
            distance = results[0];
            return true;
        } else
            return false;
    }

    /* 获取当前景点的影像XML文件路径 */
    public String getSpotXmlPath() {
        // Adds an explicit "/" between the spot folder and the image XML file name.
        return DefinitionAdv.getSpotPath("" + getId())
                + "/" + DefinitionAdv.SUMMERPALACE_SPOT_IMAGES_FILE;
    }


    @Override
    public List<String> getImageList() {
        // Local spots start from the images listed in the spot XML and then add the .jpg files
        // from the onsite folder named by getTourId. Other spots only scan the folder named by
        // onsiteName. The scan is one level deep and matches the ".jpg" suffix case-sensitively.
        List<String> list = new ArrayList<String>();
        String mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getOnsiteName() + File.separator;
        if (isLocalSpot) {
            list = FileHandler.parseImages(getSpotXmlPath(), "");
            mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getTourId() + File.separator;
        }

        File root = new File(mSpotRawFolder);
        File[] files = root.listFiles();

        // listFiles returns null when the folder is missing or unreadable, and the list is then
        // returned without additions.
        if (files != null) {
            for (File file : files) {
                if (!file.isDirectory() && file.getName().endsWith(".jpg")) {
                    String filename = file.getAbsolutePath();
                    list.add(filename);
                }
            }
        }

        return list;
    }


    /**
     * 获取景点图标
     */
    public String getSpotIconPath() {
        String mSpotIconpath = "";

        // A 32-character thumb_md5 selects the shared thumb cache. When that file is absent, a
        // download is started, but the same not-yet-existing path is still returned.
        if (thumb_md5.length() == 32) {

            mSpotIconpath = DefinitionAdv.getThumbPath() +   thumb_md5;

            if (!((new File(mSpotIconpath)).exists())) {
                ImageDownloadRunnable.startTask(this.getTourId(), thumb_md5, mSpotIconpath);
            }

        } else {
            // 如果当前景点为本地景点，按照景点id方式路径
            // 否则按照对应所属景区路径
            String mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getOnsiteName() + File.separator;
            if (isLocalSpot) {
                mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getTourId() + File.separator;
            }

            File root = new File(mSpotRawFolder);
            File[] files = root.listFiles();

            // Fallback: the first .jpg in listFiles order is used. listFiles order is not
            // specified, and an empty string comes back when no .jpg is found.
            if (files != null) {
                for (File f_type : files) {
                    if (!f_type.isDirectory() && f_type.getName().endsWith(".jpg")) {
                        mSpotIconpath = f_type.getAbsolutePath();
                        break;
                    }
                }
            }
        }
        return mSpotIconpath;
    }

    /**
     * 获取小图标
     */
    public String getSmSpotIconPath() {
        String mSpotIconpath = "";

        // Same lookup as getSpotIconPath, but against the small-icon cache, and it never starts a
        // download.
        if (thumb_md5.length() == 32) {

            mSpotIconpath = DefinitionAdv.getSSmPath() +
                    thumb_md5;

        } else {
            String mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getOnsiteName() + File.separator;
            if (isLocalSpot) {
                mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getTourId() + File.separator;
            }

            File root = new File(mSpotRawFolder);
            File[] files = root.listFiles();

            if (files != null) {
                for (File f_type : files) {
                    if (!f_type.isDirectory() && f_type.getName().endsWith(".jpg")) {
                        mSpotIconpath = f_type.getAbsolutePath();
                        break;
                    }
                }
            }
        }
        return mSpotIconpath;
    }

    /**
     * 获取景点文字简介
     * 本地景点返回当前景点简介，远程景点返回本景区文件夹下的简介文件
     */
    public String getSpotBriefPath() {
        String mSpotRawFolder;
        // A local spot keeps its brief in its own id folder. Others read the shared brief in the
        // onsite folder named by onsiteName.
        if (isLocalSpot) {
            mSpotRawFolder = DefinitionAdv.getSpotPath("" + getId())
                    + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_FILE;
        } else {
            mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getOnsiteName()
                    + File.separator + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_FILE;
            Log.e("test", "getSpotBriefPath onsite Path：" + mSpotRawFolder);
        }
        return mSpotRawFolder;
    }

    /**
     * 获取景点语音播放文本文件
     * 本地景点返回当前景点简介，远程景点返回本景区文件夹下的简介文件
     */
    public String getSpotTtsBriefPath() {
        String mSpotRawFolder;
        if (isLocalSpot) {
            mSpotRawFolder = DefinitionAdv.getSpotPath("" + getId())
                    + DefinitionAdv.SUMMERPALACE_SPOT_TTS_BRIEF_FILE;
        } else {
            mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getOnsiteName()
                    + File.separator + DefinitionAdv.SUMMERPALACE_SPOT_TTS_BRIEF_FILE;
            Log.e("test", "getSpotTtsBriefPath onsite Path：" + mSpotRawFolder);
        }
        return mSpotRawFolder;
    }

    public String getSpotTtsBriefContext() {
        // Falls back to the plain brief when the TTS file is missing or holds fewer than 10
        // characters. For example, a file containing "hello" (5 chars) makes this return
        // getSpotContext().
        String filepath = getSpotTtsBriefPath();
        String str = "";

        File filexml = new File(filepath);
        if (filexml.exists()) {
            str = FileHandler.getFileContent(filepath);
        }
        if (str.length() < 10)
            str = getSpotContext();
        return str;
    }

    public String getSpotAudioPath() {
        // The audio file name is formed by the spot id followed by the brief-audio suffix, inside
        // the shared audio folder.
        return DefinitionAdv.getAudioPath() + getId() + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
    }

    /**
     * 返回景点的单个JSON数据
     *
     * @return
     */
    public String getJson() {
        String strJsonTemp = "";

        // Img is "id/index" when the icon exists either as given or with ".jpg" appended, and "0"
        // otherwise. Each getSpotIconPath call here may also start a thumb download.
        String strlogo = getId() + "/index";
        if (!(new File(getSpotIconPath()).exists()))
            if (!(new File(getSpotIconPath() + ".jpg").exists()))
                strlogo = "0";

        String strAudio = "" + is_audio;

        // In TTS mode, spots with a type below 300 report audio "1" whatever is_audio holds, since
        // speech can stand in for a recording.
        if (MyApp.getInstance().getTtsService().IsTTSMode() && getTourDataType() < 300)
            strAudio = "1";

        int userspot = 0;//是否用户数据

        com.alnora.gzhgspb.ForJson.SpotTypeClass.getInstance();

        String stricon = SpotIndexForTypeSeriable.getInstance().getSpotTypeMarkerIcon(getTourDataType());

        if (this.userspot)
            userspot = 1;

        String str_title = getTourName();
        // Types 300 and above are written with an empty name.
        if(getTourDataType()>=300)
            str_title = "";
        // Built by string concatenation. lat, lng, type and IsUser go out as bare numbers, and the
        // other fields as quoted strings. Only the icon has double quotes removed.
        strJsonTemp = "{\"name\":\"" + str_title + "\",\"lat\":" + getTourLat() + ",\"lng\":" + getTourLng()
                + ",\"radius\":\"" + getTourRadius()
                + "\",\"type\":" + getTourDataType()
                + ",\"id\":\"" + getId()
                + "\",\"IsUser\":" + userspot
                + ",\"audio\":\"" + strAudio
                + "\",\"text\":\"" + getWithtext()
                + "\",\"Img\":\"" + strlogo
                + "\",\"icon\":\"" + stricon.replace("\"", "")
                + "\"}";

        return strJsonTemp;
    }

    /**
     * 返回景点的单个JSON数据
     *
     * @return
     */
    public String getJsonUpdate(String mobileid, String authorName, String authorContact, String otherNote ) {
        // Produces the same fields as getJson, plus author details passed through escapeJson and
        // the mobile id inserted as given. A null author field concatenates as the text null.
        String strJsonTemp = "";
        String strlogo = getId() + "/index";
        if (!(new File(getSpotIconPath()).exists()))
            if (!(new File(getSpotIconPath() + ".jpg").exists()))
                strlogo = "0";
        String strAudio = "" + is_audio;

        if (MyApp.getInstance().getTtsService().IsTTSMode() && getTourDataType() < 300)
            strAudio = "1";
        int userspot = 0;//是否用户数据

        com.alnora.gzhgspb.ForJson.SpotTypeClass.getInstance();

        String stricon = SpotIndexForTypeSeriable.getInstance().getSpotTypeMarkerIcon(getTourDataType());

        if (this.userspot)
            userspot = 1;

        String str_title = getTourName();
        if(getTourDataType()>=300)
            str_title = "";
        strJsonTemp = "{\"name\":\"" + str_title + "\",\"lat\":" + getTourLat() + ",\"lng\":" + getTourLng()
                + ",\"radius\":\"" + getTourRadius()
                + "\",\"type\":" + getTourDataType()
                + ",\"id\":\"" + getId()
                + "\",\"IsUser\":" + userspot
                + ",\"audio\":\"" + strAudio
                + "\",\"text\":\"" + getWithtext()
                + "\",\"Img\":\"" + strlogo
                + "\",\"icon\":\"" + stricon.replace("\"", "")

                + "\",\"authorname\":\"" + escapeJson(authorName)
                + "\",\"authorcontact\":\"" + escapeJson(authorContact)
                + "\",\"othernote\":\"" + escapeJson(otherNote)
                + "\",\"mobileid\":\"" + mobileid

                + "\"}";

        return strJsonTemp;
    }


    /**
     * Backslashes are doubled first, so the backslashes added by later replacements are not
     * doubled again. Example: a"b becomes a\"b. Only tab, CR and LF are escaped among control
     * characters.
     */
    public static String escapeJson(String s) {
        if (s == null)
            return null;
        return s.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }

    public int getToAngle() {
        return toAngle;
    }

    public void setToAngle(int toAngle) {
        this.toAngle = toAngle;
    }

    public int getToDistNew() {
        // Returns -1 until GlobalParam reports a rough location. Otherwise it refreshes distance
        // as a side effect and returns it truncated, leaving toDist unchanged.
        int iToDist = -1;
        GlobalParam.getInstance();

        if (GlobalParam.getInstance().locationReady_rough()) {
            double mLat = GlobalParam.getInstance().getLocationRough().getLatitude();
            double mLng = GlobalParam.getInstance().getLocationRough().getLongitude();
            float results[] = new float[1];
            Location.distanceBetween(mLat, mLng, latitude, longitude, results);
            distance = results[0];
            iToDist = (int) distance;
        }
        return iToDist;
    }

    public int getToDist() {
        return toDist;
    }

    public void setToDist(double toDist) {
        // Keeps the integer and float distances in step, just as setDistance does from the other
        // direction.
        this.toDist = (int) toDist;
        distance = (float) toDist;
    }

    public String getXML() {
        // Lines end with CRLF. folder carries the spot id, and userspot is written as 1 or 0.
        String strXML = "<Spot>\r\n";
        strXML += addXML("name", getTourName());
        strXML += addXML("folder", "" + getId());
        strXML += addXML("longitude", "" + getTourLng());
        strXML += addXML("latitude", "" + getTourLat());
        strXML += addXML("radius", "" + getTourRadius());
        strXML += addXML("type", "" + getTourDataType());
        strXML += addXML("text", "" + getWithtext());
        strXML += addXML("audio", "" + is_audio);
        if (this.userspot)
            strXML += addXML("userspot", "1");
        else
            strXML += addXML("userspot", "0");

        strXML += "</Spot>\r\n";
        return strXML;
    }

    /**
     * Static helper producing one element per line, ending in CRLF.
     */
    public static String addXML(String strMark, String strValue) {
        String strXML = "<" + strMark + ">" +
                strValue +
                "</" + strMark + ">\r\n";
        return strXML;
    }

    public String getPinYinName() {
        return pinYinName;
    }

    public void setPinYinName(String mname) {
        if (this.pinYinName.length() < 1)
            this.pinYinName = mname;
    }

    synchronized public String getSpotContext() {
        // Reads the brief file only while the cache is empty. Local spots use getFileContent and
        // others getFileContentNoDecrypt.
        if (sb.length() < 1) {
            if (isLocalSpot) {
                sb.append(FileHandler.getFileContent(getSpotBriefPath()));
            } else {
                sb.append(FileHandler.getFileContentNoDecrypt(getSpotBriefPath()));
            }
        }
        // When the file gave nothing, desc is returned, and because the cache stays empty the file
        // is read again on the next call.
        if (sb.toString().equals("")) {
            return desc;
        } else
            return sb.toString();
    }

    synchronized public void setSpotContext(String text) {
        // The buffer is replaced only when it holds more than one character. If it holds exactly
        // one, the text is appended to it: "x" plus "abc" gives "xabc".
        if (sb.length() > 1) {
            sb = new StringBuffer();
        }
        sb.append(text);
    }

    public int getSubType() {
        return this.subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    @Override
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public int getTourId() {
        // Local spots are offset by 200000 (id 57 gives 200057), while onsite spots keep their id.
        // This value names the local onsite folder and is passed to the download and generation
        // tasks.
        if(!isLocalSpot)
            return getId();
        else
         return 200000+getId();
    }


    @Override
    public String getThumbPath() {
        return getSpotIconPath();
    }

    @Override
    public String getDesc() {
        return getSpotContext();
    }

    @Override
    public String getTtsBrief() {
        return getSpotTtsBriefContext();
    }

    //获取精华景点景点ICon
    public static String getGoodSpotIconName(String name) {
        // Good-spot marker names are built from the thumb md5 with a suffix, "_icon" for normal
        // and "_icon_s" for selected.
        return name + "_icon";
    }

    public static String getSelectGoodSpotIconName(String name) {
        return name + "_icon_s";
    }

    public String getGoodSpotIconPath() {
        // Good-spot markers live in the spot folder of complex_id, not of this spot's id.
        return DefinitionAdv.getSpotPath(complex_id + "") + getGoodSpotIconName(thumb_md5);
    }

    public String getGoodSpotSelectIconPath() {
        return DefinitionAdv.getSpotPath(complex_id + "") + getSelectGoodSpotIconName(thumb_md5);
    }

    //获取景点标记图
    public String getMarkerIconPath() {
        String markerPath = "";
        // A score of exactly 100 marks a good spot that gets a generated marker. Any other score
        // uses the type's marker from the poi_img resource folder.
        if (getTourScore() == 100.0) {
            markerPath = getGoodSpotIconPath();

            File fileMarker = new File(markerPath);
            // Source search order: the thumb cache, then for app type 2 the SSm2 cache, then the
            // small icon path.
            if (!fileMarker.exists()) {
                String strDestPath = DefinitionAdv.getThumbPath() + thumb_md5;

                Log.e("map", "spot getMarkerIconPath " + strDestPath);

                if (GlobalParam.getCurrentAppType() == 2) {
                    File file = new File(strDestPath);
                    if (!file.exists()) {
                        strDestPath = DefinitionAdv.getSSm2Path() + thumb_md5;
                    }
                }
                File file = new File(strDestPath);
                if (!file.exists()) {
                    strDestPath = getSmSpotIconPath();
                }
                // Whenever the generated marker is missing, the default "spot_good" marker is
                // returned. The background task (a download, or marker generation with mode 0 and
                // complex_num) fills in the real marker for later calls.
                if (!(new File(strDestPath)).exists()) {
                    ImageDownloadRunnable.startTask(this.getTourId(), thumb_md5, strDestPath, 6);
                    markerPath = DefinitionAdv.getSpotCoodDefPath("spot_good");
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the image bounds are decoded, so no pixels are allocated. A width or
                    // height of zero or less means the file is not a usable image.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(strDestPath, options);
                    if (options.outWidth <= 0 || options.outHeight <= 0) {
                        markerPath = DefinitionAdv.getSpotCoodDefPath("spot_good");
                    } else {
                        CreateGoodSpotMarkerRunnable.startTask(this.getTourId(), strDestPath, markerPath, 0, complex_num);
                        markerPath = DefinitionAdv.getSpotCoodDefPath("spot_good");
                    }
                }
            }
        } else {
            String markerName = SpotIndexForTypeSeriable.getInstance().getSpotTypeMarkerIcon(getTourDataType());
            markerPath = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + markerName;
        }
        return markerPath;
    }

    public String getMarkerSelectIconPath() {
        String markerPath = "";
        // Mirrors getMarkerIconPath for the selected state. It uses mode 1 and the
        // "spot_good_select" default, and non-good spots get the fixed "sign_play" marker.
        if (getTourScore() == 100.0) {
            markerPath = getGoodSpotSelectIconPath();

            File fileMarker = new File(markerPath);
            if (!fileMarker.exists()) {
                String strDestPath = DefinitionAdv.getThumbPath() + thumb_md5;
                if (GlobalParam.getCurrentAppType() == 2) {
                    File file = new File(strDestPath);
                    if (!file.exists()) {
                        strDestPath = DefinitionAdv.getSSm2Path() + thumb_md5;
                    }
                }
                // The source actually checked is always the small icon path, whatever the two
                // lookups above chose.
                strDestPath = getSmSpotIconPath();
                if ((new File(strDestPath)).exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(strDestPath, options);
                    if (options.outWidth <= 0 || options.outHeight <= 0) {
                        markerPath = DefinitionAdv.getSpotCoodDefPath("spot_good_select");
                    } else {
                        CreateGoodSpotMarkerRunnable.startTask(this.getTourId(), strDestPath, markerPath, 1, complex_num);
                        markerPath = DefinitionAdv.getSpotCoodDefPath("spot_good_select");
                    }
                } else {
                    ImageDownloadRunnable.startTask(this.getTourId(), thumb_md5, strDestPath, 6);
                    markerPath = DefinitionAdv.getSpotCoodDefPath("spot_good_select");
                }

            }

        } else {
            markerPath = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + "sign_play";
        }
        return markerPath;
    }

    @Override
    public String getLabelPath() {
        String labelPath = "";
        // Labels are made only for types 1 to 99 or for score 100. All other spots get an empty
        // string.
        if ((0 < tour_data_type
                && 100 > tour_data_type)
                || 100 == score_value) {
            labelPath = DefinitionAdv.getSpotMapTextIconPath() + getId();
            // Non-local spots name their label by the MD5 of the tour name plus onsiteName instead
            // of by id.
            if(!this.isLocalSpot){
                 String tmp = MD5Util.getStringMd5(getTourName() + getOnsiteName());
                 labelPath = DefinitionAdv.getSpotMapTextIconPath() + tmp;
            }

            // An existing label is returned at once. Otherwise generation starts and this call
            // returns an empty string.
            if ((new File(labelPath)).exists()) {
                return labelPath;
            }
            // 标签图尚未生成，后台生成后下次再取
            CreateMarkerLableRunnable.startTask(this.getTourId(), getTourName(), labelPath, isAudioFlag());
        }
        return "";
    }


    public boolean isAlike() {
        return isAlike;
    }

    public void setAlike(boolean alike) {
        isAlike = alike;
    }

    public String getOnsiteName() {
        return onsiteName;
    }

    public void setOnsiteName(String onsiteName) {
        this.onsiteName = onsiteName;
    }

    public String getOnsitePath() {
        String mOnsitePath = "";
        // Same folder choice as getImageList: onsiteName for onsite spots, the offset tour id for
        // local ones.
        if (!isLocalSpot) {
            mOnsitePath = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + onsiteName + File.separator;
        } else {
            mOnsitePath = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getTourId() + File.separator;
        }
        return mOnsitePath;
    }

    public boolean isLocalSpot() {
        return isLocalSpot;
    }

    public void setLocalSpot(boolean isLocalSpot) {
        this.isLocalSpot = isLocalSpot;
    }

    @Override
    public String getIconPath() {
        String iconPath = getMarkerIconPath();
        Log.e("DDFF", "Spot getIconPath" + iconPath);
        return iconPath;
    }

    @Override
    public String getSelectIconPath() {
        return getMarkerSelectIconPath();
    }

    @Override
    public boolean isPlay() {
        // Playable only when is_play is 1 and the type is below 100.
        return is_play == 1 && getTourDataType() < 100;
    }

    @Override
    public boolean isAudioZipNeedDownload() {
        boolean needdownload = false;
        // A download is needed only when the spot is flagged as having audio and that audio is not
        // found locally.
        if (this.isAudioFlag()&&!isAudioLocalExist()) {
            Log.e("zzy", "景点需要下载真人： " + getTourName() + " " + this.getId() + " " + this.is_audio);
            needdownload = true;

        }
        return needdownload;
    }

    @Override
    public List<ITourData> getTrueVoiceList() {
        // When a download is needed, the inherited list is reset to hold just this spot. Otherwise
        // it is returned with whatever it already holds.
        if (isAudioZipNeedDownload()) {
            trueVoiceList.clear();
            trueVoiceList.add(this);
        }
        return trueVoiceList;
    }

    @Override
    public List<SearchResultObject> readSearchBank() {
        // Adds one entry for the spot and one per complex object, skipping null results.
        // complexList is read only when getComplexNum() is above 0.
        List<SearchResultObject> searchBank = new ArrayList<SearchResultObject>();

        SearchResultObject searchResultObject = TourDataTool.getSearchResultObject(this);
        if (null != searchResultObject) {
            searchBank.add(searchResultObject);
        }
        if (getComplexNum() > 0) {
            for (int i = 0; i < complexList.size(); i++) {
                ComplexObject complexObject = complexList.get(i);
                searchResultObject = TourDataTool.getSearchResultObject(this, complexObject);
                if (null != searchResultObject) {
                    searchBank.add(searchResultObject);
                }
            }
        }
        return searchBank;
    }



    //生成服务器需要的XML Spot 节点
    public String getOutPutData() {
        // Server form: LF line endings, one Spot element followed by a newline. folder carries
        // complex_id, unlike getXML, which writes the spot id.
        String strOut = "";
        strOut += getXml("name", "" + name);
        strOut += getXml("name_en", "" + name_en);
        strOut += getXml("parent_id", "" + getParentId());
        strOut += getXml("parent_type", "" + getParentType());
        strOut += getXml("audio_head", "" + audio_head);
        strOut += getXml("guide_num", "" + guide_num);
        strOut += getXml("lang_type_id", "0");
        strOut += getXml("folder", "" + complex_id);
        strOut += getXml("longitude", "" + longitude);
        strOut += getXml("latitude", "" + latitude);
        strOut += getXml("radius", "" + radius);
        strOut += getXml("type", "" + tour_data_type);

        strOut += getXml("scroe", "" + score_value);
        strOut += getXml("is_play", "" + is_play);
        strOut += getXml("maxz", "" + maxZoom);
        strOut += getXml("minz", "" + minZoom);
        strOut += getXml("level", "" + mapLevel);
        strOut += getXml("speak", "" + speaker);
        strOut += getXml("Param", "");

        strOut += getXml("audio", "" + is_audio);
        strOut += getXml("audio_md5", "" + audio_md5);
        strOut += getXml("text", "" + withtext);
        strOut += getXml("complex_num", "" + complex_num);
        strOut += getXml("desc", "" + "name");

        strOut += getXml("thumb", "" + thumb_md5);
        strOut = "<Spot>" + strOut + "</Spot>";
        strOut += "\n";
        return strOut;
    }

    //生成XML标签
    private String getXml(String strLable, String strContent) {
        String strOUT = "<" + strLable + ">" +
                strContent +
                "</" + strLable + ">" + "\n";
        return strOUT;
    }

    public boolean inScene(GeoCoordinate giGeoCoordinate) {
        boolean inscene = false;

        // A null coordinate gives false.
        if (giGeoCoordinate != null) {
            // A latitude or longitude of ±999 marks a spot without position, and the result stays
            // false.
            if (Math.abs(latitude) == 999.0 || Math.abs(longitude) == 999.0) { //无法定位
            } else {
                int todist = getToSelfDistance(giGeoCoordinate.getLatitude(), giGeoCoordinate.getLongitude());
                // Inside means a distance above 0 and at most the radius. With radius 50, a
                // distance of 30 or 50 gives true, while 0 or 51 gives false.
                if (todist == 0 || todist > getTourRadius()) {
                    inscene = false;
                } else {
                    inscene = true;
                }
            }
        }
        return inscene;
    }

}

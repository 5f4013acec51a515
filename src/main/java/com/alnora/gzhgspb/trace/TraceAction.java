/*
 * Models one recorded trace item (photo, audio clip or text note) with its times, spot, image size
 * and file name. Its methods turn the item into a comma-separated save record, HTML and JSON
 * fragments, player script, and file paths under a per-line folder keyed by lineMd5.
 * getActionFileName fills in a missing file name lazily, and the HTML, JS, path and save methods
 * all depend on it. getSpotTag may also rewrite the spot name from the cached spot list the first
 * time it is read.
 */
package com.alnora.gzhgspb.trace;

import android.text.TextUtils;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.GenUtil;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;

import java.io.File;
import java.io.Serializable;

public class TraceAction implements Serializable, Comparable<TraceAction> {
    private static final long serialVersionUID = 8717133413281801081L;
    /**
     * Sentinel spot names; getToHtml never shows a spot label when the tag equals either one,
     * ignoring case.
     */
    public static final String DefSpotTag = "DefSpotTag"; //spot default name
    public static final String NoFindSpotTag = "NoFindSpotTag"; //spot name when no spot is found
    private String TAG = "TraceAction";
    private int type = TraceActionType.TraceImage;
    private long timeStamp = 0;
    public String actionFileName = "";
    private long recordTimeStamp = 0;
    private String actionNote = ""; //default Image Description
    private String actionFilePath = "";
    private long parentTimeStamp = 0;
    /**
     * Coordinates stay -1 until a setter assigns them.
     */
    private double lat = -1;
    private double lng = -1;
    /**
     * While both dimensions are -1, getHtmlJsonData reports the image as landscape ("1") because
     * height is not greater than width.
     */
    private int  imageWidth = -1;
    private int imageHeight = -1;
    private String spotTag = DefSpotTag;
    private int spotId = -1;
    /**
     * Only a 32-character value turns on the audio path and the audio and media ids; any other
     * length, the empty default included, gives empty strings.
     */
    public String spotAudioMd5 = "";

    public String getHtmlAudioPath() {
        String strHtmlAudioPath = "";
        // 32 = length of an md5 hex string
        if (spotAudioMd5.length() == 32) {
            // The first character of the md5 picks the subfolder, so an md5 starting with "c"
            // resolves to "/data/image/c/" followed by the full md5.
            String folder_name = spotAudioMd5.substring(0, 1);
            strHtmlAudioPath = "/data/image/" + folder_name + File.separator + spotAudioMd5;
        }

        return strHtmlAudioPath;
    }

    public String getAudioId() {
        // With a 32-character md5 and timeStamp 1500 this gives "audio1500"; otherwise it gives
        // "".
        String audioId = (spotAudioMd5.length() == 32) ? "audio" + timeStamp : "";
        return audioId;
    }

    public String getMediaId() {
        String mediaId = (spotAudioMd5.length() == 32) ? "media" + timeStamp : "";
        return mediaId;
    }

    /**
     * Builds the HTML block for this action. Image and audio blocks appear only if the file exists
     * in the line's folder, and a note block only if the note is non-empty. Video and unknown
     * types give "". When isGuide is false, the fx3 classes replace fx1.
     */
    public String getToHtml(String lineMd5, boolean isGuide) {
        StringBuffer sbf = new StringBuffer();
        // Resource format string that wraps the spot name in the spot label.
        String sAgeFormat = MyApp.getInstance().getApplicationContext().getResources().getString(R.string.tv_periphery);
        String path = DefinitionAdv.getFootfolder(lineMd5) + this.getActionFileName();
        String cssName1 = "fx1";
        String cssName2 = "fx1box";
        if (!isGuide) {
            cssName1 = "fx3";
            cssName2 = "fx3box";
        }
        if (type == TraceActionType.TraceImage) {
            if (new File(path).exists()) {
                sbf.append("<div class='" + cssName1 + "'>");
                //time div
                if (this.timeStamp > 0 && isGuide && getParentTimeStamp() != 0) {
                    sbf.append("<span class='icon16a'></span> <h1 class='col666 f16 lh30'>");
                    sbf.append(DateUtil.getFootLineTimeString(getTimeStamp()));
                    if (!getSpotTag().equalsIgnoreCase(DefSpotTag) && !getSpotTag().equalsIgnoreCase(NoFindSpotTag)) {
                        // The spot name is HTML-encoded before formatting, so markup in a name
                        // shows as text.
                        sbf.append("<span class='icon18' ><a >" + String.format(sAgeFormat, TextUtils.htmlEncode(getSpotTag()))+ "</a></span>");
                    }
                    sbf.append(" </h1>");
                }
                //image
                sbf.append(" <div class='" + cssName2 + "'><img  class='lazy' src='../../../images/grey.gif' data-original='" + this.getActionFileName() + "' alt=''/></div>\r\n");
                //add desc
                if (this.actionNote.length() > 0) {
                    // The note is HTML-encoded first and its newlines then become <br>, so the
                    // inserted tags are not escaped.
                    sbf.append("<div class='fx1box'><p class='col333 f16 lh25'>" + TextUtils.htmlEncode(getActionNote()).replace("\n", "<br>") + "</p></div>");
                }
                sbf.append("</div>");
            }
        } else if (type == TraceActionType.TraceAudio) {
            if (new File(path).exists()) {
                sbf.append("<div class='" + cssName1 + "'>");
                //time div
                if (this.timeStamp > 0 && isGuide && getParentTimeStamp() != 0) {
                    sbf.append(" <span class='icon16c'></span><h1 class='col666 f16 lh30'>");
                    sbf.append(DateUtil.getFootLineTimeString(getTimeStamp()));
                    if (!getSpotTag().equalsIgnoreCase(DefSpotTag) && !getSpotTag().equalsIgnoreCase(NoFindSpotTag)) {
                        sbf.append("<span class='icon18' ><a >" + String.format(sAgeFormat, TextUtils.htmlEncode(getSpotTag()))+ "</a></span>");
                    }
                    sbf.append(" </h1>");
                }
                // The player container's id is the file name; getJsToHtml looks the element up by
                // the same name, so both must come from getActionFileName.
                sbf.append(" <div class='fx2box'><span class='icon34a'></span><span class='icon34b'></span><div id='" + this.getActionFileName() + "' class='aplayer'></div></div>\r\n");
                //add desc
                if (this.actionNote.length() > 0) {
                    sbf.append("<div class='fx1box'><p class='col333 f16 lh25'>" + TextUtils.htmlEncode(getActionNote()).replace("\n", "<br>") + "</p></div>");
                }
                sbf.append("</div>");
            }
        } else if (type == TraceActionType.TraceNote) {
            if (this.actionNote.length() > 0) {
                sbf.append("<div class='" + cssName1 + "'>");
                //time div
                if (this.timeStamp > 0 && isGuide && getParentTimeStamp() != 0) {
                    sbf.append("<span class='icon16b'></span> <h1 class='col666 f16 lh30'>");
                    sbf.append(DateUtil.getFootLineTimeString(getTimeStamp()));
                    if (!getSpotTag().equalsIgnoreCase(DefSpotTag) && !getSpotTag().equalsIgnoreCase(NoFindSpotTag)) {
                        sbf.append("<span class='icon18' ><a >" + String.format(sAgeFormat, TextUtils.htmlEncode(getSpotTag()))+ "</a></span>");
                    }
                    sbf.append(" </h1>");
                }
                //desc
                sbf.append("<div class='" + cssName2 + "'><p class='col333 f16 lh25'>" + TextUtils.htmlEncode(getActionNote()).replace("\n", "<br>") + "</p></div>");
                sbf.append("</div>");
            }
        }
        return sbf.toString();
    }


    /**
     * Emits the script that creates an APlayer for an audio action whose file exists, and "" for
     * anything else. playerOrder names the variable ap<order> and is its index in the page's
     * apList, so each audio action on a page needs its own order.
     */
    public String getJsToHtml(String lineMd5, int playerOrder) {
        StringBuffer sbf = new StringBuffer();
        if (type == TraceActionType.TraceAudio) {
            String path = DefinitionAdv.getFootfolder(lineMd5) + this.getActionFileName();
            if (new File(path).exists()) {
                sbf.append("var ap" + playerOrder + " = new APlayer({element: document.getElementById('" + this.getActionFileName() + "'),narrow: false,autoplay: false,showlrc: false,music: {title: '', author: '', url: '" + this.getActionFileName() + "', pic: ''} });ap" + playerOrder + ".init();\r\n");
                sbf.append("apList[" + playerOrder + "]=ap" + playerOrder + ";");
                // When this player starts, other music is cleared, and the players in apList are
                // cleared if a different player was current; this player then becomes currentAp.
                sbf.append("ap" + playerOrder + ".audio.onplay = function() {\tclearMusic();if(currentAp != undefined &&currentAp!=ap" + playerOrder + ")clearApList(); currentAp=ap" + playerOrder + ";};");
                sbf.append("ap" + playerOrder + ".audio.onended = function() {\tap" + playerOrder + ".pause();};");
            }
        }
        return sbf.toString();
    }

    /**
     * Writes one CRLF-terminated record with eleven comma-separated fields: parent time, time,
     * type, record time, note, width, height, spot tag, spot id, file name, audio md5. Newlines in
     * the note become "*=*" and commas "&1", so the note stays inside a single field.
     */
    public String getActionSaveString() {
        String SF = ",";
        String SR = "\r\n";
        return getParentTimeStamp() + SF + getTimeStamp() + SF + getType() + SF + this.getRecordTimeStamp() + SF + getActionNote().replace("\n", "*=*").replace(",", "&1") +SF+getImageWidth()+SF+getImageHeight()+SF+getSpotTag()+SF+getSpotId()+SF+getActionFileName()+SF+spotAudioMd5+SR;
    }

    /**
     * Deletes the action's file from the line folder when it exists, and does nothing when it is
     * missing.
     */
    public void removeCache(String lineMd5) {
        String path = DefinitionAdv.getFootfolder(lineMd5) + this.getActionFileName();
        if (new File(path).exists()) {
            new File(path).delete();
        }
    }

    public String getActionFileName() {
        // A name shorter than 4 characters counts as missing. Images are named from timeStamp, for
        // example 1500 gives "1500.jpg", and audio from recordTimeStamp with ".amr". Other types
        // keep the short name. The result is stored in the field.
        if (this.actionFileName.length() < 4) {
            if (type == TraceActionType.TraceImage) {
                this.actionFileName = getTimeStamp() + ".jpg";
            } else if (type == TraceActionType.TraceAudio) {
                this.actionFileName = getRecordTimeStamp() + ".amr";
            }
        }
        return actionFileName;
    }

    /**
     * Orders by timeStamp, oldest first. It compares instead of subtracting, so large long gaps
     * cannot overflow an int result.
     */
    public int compareTo(TraceAction another) {
        long bTime = another.getTimeStamp();
        if (this.timeStamp < bTime) {
            return -1;
        } else if (this.timeStamp > bTime) {
            return 1;
        } else {
            return 0;
        }
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * actionNote holds "*=*" in place of each newline; this returns real newlines and turns any
     * "&1" into a comma.
     */
    public String getActionNote() {
        // stored "*=*" stands for a line break
        return actionNote.replace("*=*", "\n").replace("&1", ",");
    }

    public void setActionNote(String actionNote) {
        // The note is stored with newlines as "*=*", and any "&1" is turned into a literal comma
        // here.
        this.actionNote = actionNote.replace("\n", "*=*").replace("&1", ",");
    }

    public void setActionFilePath(String actionFilePath) {
        this.actionFilePath = actionFilePath;
    }

    /**
     * The leading comma lets the caller append this object after an earlier array element. The id
     * is this action's own timestamp.
     */
    public String getJsonData() {
        String strText = "";
        if (actionNote != null) {
            GenUtil.print(TAG, "actionNote " + actionNote);
            strText = getJsonNoteText(actionNote);
        }
        String strData = ",{\"type\":" + type + ",\"id\":" + timeStamp + ",\"text\":\"" + strText + "\"}";
        return strData;
    }

    private static String getJsonNoteText(String storedNote) {
        // Restores the stored markers, then HTML-encodes, which turns double quotes into entities
        // so they cannot close the JSON string.
        String text = TextUtils.htmlEncode(storedNote.replace("*=*", "\n").replace("&1", ","));
        // Backslashes are doubled first so the backslashes added for \r and \t are not doubled
        // again. Newlines become <br> rather than JSON escapes.
        return text.replace("\\", "\\\\").replace("\r", "\\r").replace("\t", "\\t").replace("\n", "<br>");
    }

    public String getHtmlJsonData() {
        String strText = "";
        if (actionNote != null) {
            strText = getJsonNoteText(actionNote);
        }
        String img = "";
        // Height 1080 with width 1920 gives "1"; height 1920 with width 1080 gives "2".
        if(this.imageHeight>this.imageWidth){     //portrait image
            img="2";
        }else{
            img="1";
        }
        // Unlike getJsonData, the id here is the parent timestamp, and the file name goes into the
        // name field.
        String strData = "{\"type\":" + type + ",\"id\":" + parentTimeStamp + ",\"name\":\"" + getActionFileName() + "\",\"img\":"+img+",\"text\":\"" + strText + "\"}";
        return strData;
    }

    public long getRecordTimeStamp() {
        return recordTimeStamp;
    }

    public void setRecordTimeStamp(long recordTimeStamp) {
        this.recordTimeStamp = recordTimeStamp;
    }

    public long getParentTimeStamp() {
        return parentTimeStamp;
    }

    public void setParentTimeStamp(long parentTimeStamp) {
        this.parentTimeStamp = parentTimeStamp;
    }

    /**
     * Two actions match when their timestamps are equal, their stored notes are equal ignoring
     * case, and their types are equal. Any other pair falls back to identity, since super is
     * Object.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof TraceAction) {
            TraceAction u2 = (TraceAction) o;

            if (this.timeStamp == u2.timeStamp) {
                if (this.actionNote.equalsIgnoreCase(u2.actionNote)) {
                    if (this.type == u2.type) {
                        return true;
                    }
                }
            }
        }
        return super.equals(o);
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getActionImagePath(String lineMd5) {
        String filePath = "";
        filePath = DefinitionAdv.getFootfolder(lineMd5) + this.getActionFileName();
        return filePath;
    }

    /**
     * An explicit path set through setActionFilePath wins; with the empty default, the path is
     * built in the line folder from the file name.
     */
    public String getActionAudioPath(String lineMd5) {
        String filePath = "";
        if (this.actionFilePath.equals("")) {
            filePath = DefinitionAdv.getFootfolder(lineMd5) + this.getActionFileName();
        } else {
            filePath = this.actionFilePath;
        }
        return filePath;
    }

    /**
     * Only this one action is counted, so exactly one counter becomes 1. Audio picks
     * "poi/trace_audio_1", images the photo icon, and notes, video and any other type the note
     * icon.
     */
    public String getPointIcon() {
        int imgActionNumInSpot = 0;
        int noteActionNumInSpot = 0;
        int audioActionNumInSpot = 0;
        {
            int singleCnt = 1;
            int actionType = this.getType();
            if(actionType== TraceActionType.TraceImage){
                imgActionNumInSpot += singleCnt;
            }else if(actionType==TraceActionType.TraceAudio){
                audioActionNumInSpot += singleCnt;
            }else{
                noteActionNumInSpot += singleCnt;
            }
        }
        String tName = "1";
        String imgPath = "";
        if (imgActionNumInSpot > 0 && audioActionNumInSpot < 1 && noteActionNumInSpot < 1) {
            imgPath = "poi" + File.separator + "trace_photo_" + tName;
        } else if (imgActionNumInSpot < 1 && audioActionNumInSpot > 0 && noteActionNumInSpot < 1) {
            imgPath = "poi" + File.separator + "trace_audio_" + tName;
        } else if (imgActionNumInSpot < 1 && audioActionNumInSpot < 1 && noteActionNumInSpot > 0) {
            imgPath = "poi" + File.separator + "trace_note_" + tName;
        } else {
            imgPath = "poi" + File.separator + "trace_other_" + tName;
        }
        return DefinitionAdv.getPoiImagePath(File.separator +imgPath);
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getSpotId() {
        return spotId;
    }

    public void setSpotId(int spotId) {
        this.spotId = spotId;
    }

    public String getSpotTag() {
        // Only while the tag is still the default and the id is above 200000 is the name looked up
        // in the cached spot list. On a match the field is replaced with the shortened tour name,
        // so later calls skip the lookup; without a match the default stays.
        if(DefSpotTag.equals(spotTag) && spotId>200000){
            ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, spotId);
            if(td!=null &&td instanceof SpotPlace){
                SpotPlace sp = (SpotPlace)td;
                Log.e("test", "重置action景点名称 "+sp.getTourName());
                this.spotTag = sp.getTourName();
                Log.e("getSpotTag","重置action景点名称 "+sp.getTourName());
                this.spotTag = getSpotTagModified(sp.getTourName());
            }
        }
        return spotTag;
    }

    /**
     * @param spotTag
     */
    public void setSpotTag(String spotTag) {
        // Every tag set here is shortened first, so a stored tag never exceeds the display limits
        // below.
        this.spotTag = getSpotTagModified(spotTag);
    }

    // shortens long spot names for display
    private String getSpotTagModified(String spotTagIn){
        // Chinese text over 8 characters keeps 7 plus "..", so 10 characters become 9. Other text
        // over 15 keeps 14 plus "..", so 20 become 16.
        String strSpotTag=spotTagIn;
        boolean isChinese = OtherUtil.isChinese2(strSpotTag);
        if(isChinese){
            if(strSpotTag.length()>8)
                strSpotTag = strSpotTag.substring(0,7)+"..";
        }else{
            if(strSpotTag.length()>15)
                strSpotTag = strSpotTag.substring(0,14)+"..";
        }
        return strSpotTag;
    }

    /**
     * Copies a recording into the line folder and returns an audio action for it, or null if the
     * source is missing or the copy throws.
     */
    public static TraceAction getAudioAction(String strAudioPath, String lineMd5) {
        {//audio
            File fRec = new File(strAudioPath);
            if (!fRec.exists()) {
                return null;
            }

            // The source file's last-modified millis become the destination name, the timestamp
            // and the record timestamp alike.
            long tmpTimer = fRec.lastModified();
            String strCurRecorderFileDest = DefinitionAdv.getFootfolder(lineMd5) + tmpTimer + ".amr";
            try {

                FileUtil.copyFile(strAudioPath, strCurRecorderFileDest);
            } catch (Exception e) {
                Log.e("TraceAction", "copy audio failed", e);
                return null;
            }

            TraceAction action = new TraceAction();
            action.setType(TraceActionType.TraceAudio);
            action.setTimeStamp(tmpTimer);
            action.setRecordTimeStamp(tmpTimer);
            // The name is set directly. It matches what getActionFileName would derive from
            // recordTimeStamp, so the HTML and paths point at the copied file.
            action.actionFileName = tmpTimer + ".amr";

            return action;
        }
    }
}

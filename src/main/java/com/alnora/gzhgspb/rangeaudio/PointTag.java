/*
 * Holds one audio playback point: an id, play name, distance and rank, score, object type and
 * three speech flags, plus a notification counter. Instances come only from createPointTag, since
 * the constructor is private, and the remaining fields are filled by setters. Tags sort by
 * distance through compareTo, while isEqualTo matches by id and name. getInSceneSpeech may look up
 * the tour data for tagId and objectType.
 */
package com.alnora.gzhgspb.rangeaudio;

import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SceneObject;
import com.alnora.gzhgspb.data.TourDataTool;

import java.io.Serializable;

public class PointTag implements Serializable,Comparable<PointTag> {
    private String TAG = "PointTag";
    private static final long serialVersionUID = 3011329814837324369L;

    /**
     * Stays -1 only on a bare instance; createPointTag always assigns it.
     */
    private int tagId = -1;

    private float dist = 0.0f;
    private int distanceRank = 0;

    private String playName = "";
    private int parentId = -1 ;

    /**
     * -1 marks a score or type that was never set. objectType is passed to the tour data lookup in
     * getInSceneSpeech, so set it before that call.
     */
    private double tour_score = -1.0;
    private int objectType=-1;

    private boolean bAutoSpeech = true;//语音自动播放
    private boolean bInSceneSpeech = false;
    private boolean bOutSceneSpeech = false;

    private int iNotification = 0;

    private PointTag() {
    }

    /**
     * The only way to build a tag outside this class. Other fields keep their defaults: parentId,
     * objectType and score -1, distance and rank 0, both scene flags false.
     */
    public static PointTag createPointTag(int nextId, String nextName, boolean nextSpeechStatus) {
        PointTag nextPointTag = new PointTag();
        nextPointTag.setTagId(nextId);
        nextPointTag.setPlayName(nextName);
        nextPointTag.setSpeechStatus(nextSpeechStatus);
        return nextPointTag;
    }


    public int getTagId() {
        return this.tagId;
    }

    public void setTagId(int id) {
        this.tagId = id;
    }

    public boolean getSpeechStatus() {
        return this.bAutoSpeech;
    }

    public void setSpeechStatus(boolean bAutoSpeech) {
        this.bAutoSpeech = bAutoSpeech;
    }

    /**
     * Returns true in one extra case: out-scene speech is on, in-scene is off, and the tour data
     * found for tagId/objectType has type 2 with isSameAllAudio() true. Any other combination,
     * including a null lookup, returns the stored flag.
     */
    public boolean getInSceneSpeech() {

        if(bOutSceneSpeech) {

            if(!bInSceneSpeech ) {
                ITourData itData = TourDataTool.getCompleteTourDataForId(tagId, objectType);

                if(null != itData && itData.getTourType() == 2 ) {  // 2 -场景
                    SceneObject sObject = (SceneObject) itData;
                    if (sObject.isSameAllAudio( )) {
                        return  true;
                    }
                }

            }

        }

        return this.bInSceneSpeech;
    }

    public void setInSceneSpeech(boolean bInSceneSpeech) {
        this.bInSceneSpeech = bInSceneSpeech;
    }

    public boolean getOutSceneSpeech() {

        return this.bOutSceneSpeech;
    }

    public void setOutSceneSpeech(boolean bOutSceneSpeech) {
        this.bOutSceneSpeech = bOutSceneSpeech;
    }
    
    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }
    public double getTourScore() {
        return this.tour_score;
    }

    public void setTourScore(double tour_score) {
        this.tour_score = tour_score;
    }
    public int getDistanceRank() {
        return distanceRank;
    }

    public void setDistanceRank(int distanceRank) {
        this.distanceRank = distanceRank;
    }
    public int getNotification(){ return iNotification; }
    /**
     * Counts up only; nothing here resets it.
     */
    public void addNotification() {iNotification++; }

    public float getDist() {
        return dist;
    }

    public void setDist(float distParameter) {
        this.dist = distParameter;
    }

    /**
     * Orders ascending by dist only, so the nearer tag sorts first: 12.5 against 30.0 gives -1.
     * Two tags at equal distance compare as 0 whatever their ids.
     */
    @Override
    public int compareTo(PointTag pt) {
        return this.dist > pt.getDist() ? 1
                : (this.dist == pt.getDist() ? 0 : -1);
    }

    /**
     * Unlike compareTo, ignores distance: true for the same tagId and equal playName, with two
     * null names counting as equal.
     */
    public boolean isEqualTo(PointTag pt) {
        return pt.getTagId() == this.getTagId()
                && (pt.getPlayName() == null ? this.getPlayName() == null
                        : pt.getPlayName().equals(this.getPlayName()));
    }

    public String getPlayName() {
        return playName;
    }

    public void setPlayName(String playName) {
        this.playName = playName;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String toString() {
        String ret = "playName=" + this.playName;
        ret += "\n　bInSceneSpeech=" + bInSceneSpeech;
        ret += "\n　bOutSceneSpeech=" + bOutSceneSpeech;
        ret += "\n　bAutoSpeech=" + bAutoSpeech;
        return ret;
    }
}

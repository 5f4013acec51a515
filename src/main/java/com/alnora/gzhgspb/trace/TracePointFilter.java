/*
 * Filters raw location fixes into a walking trace and estimates the walker's heading.
 * locationPoint is the entry point. Each fix updates GlobalParam. Fixes that pass the accuracy and
 * GPS check also feed a direction buffer. From the third such fix on, a point is appended to
 * today's trace line through TraceCollection, but only when it lies far enough from the line's
 * last points, usually after averaging a window of recent candidates. getWalkingDirection compares
 * the direction buffer with the current position, and getDirectionText or getDirectionAngle turn
 * that heading into a direction word or a relative angle; the track and direction buffers and the
 * thresholds are static and shared by all callers.
 */
package com.alnora.gzhgspb.trace;

import android.location.Location;
import android.util.Log;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.service.GenLocation;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.LocalLocationService;

import java.util.ArrayList;

/**
 * Obtained through getInstance; only the speed history belongs to the instance, so reset() and
 * locationPoint_parameter_reset change state seen by every caller.
 */
public class TracePointFilter {

    static  private TracePointFilter instance=null;
    /**
     * A new fix is considered for the trace only when its compDist distance from the trace line's
     * last point exceeds this value.
     */
    static private  int minDist=2;
    /**
     * Distance the candidate, or the averaged candidate, must exceed from the reference trace
     * point before it is written; clamped to 10..100 by locationPoint_parameter_reset.
     */
    static private  int minDistFinal=10;
    /**
     * Floor for buffered speeds, and the speed stored for the first point of a trace line.
     */
    static public final double defCompVal=0.01212;

    /**
     * Counts fixes that passed the accuracy and GPS check; the trace is extended only from the
     * third one on.
     */
    static public  int locationSuccessNum=0;
    /**
     * Fixes with accuracy above this take the averaging branch in locationPoint; at 0, any
     * positive accuracy does.
     */
    static public double gpsAcValueGood=0;
    /**
     * Worst accuracy at which a fix is still buffered as a candidate and as a speed sample; kept
     * within 30..80 by locationPoint_parameter_reset.
     */
    static public double gpsAcValueBad=60;


    /**
     * Sliding window of recent trace candidates that compAverageTPValue averages; it restarts
     * after a time gap or after a point is written directly.
     */
    static private ArrayList<TracePoint> tpTrackArray=new ArrayList<TracePoint>();
    /**
     * Capacity of tpTrackArray; an average needs at least half of it, 10/2 = 5 points.
     */
    static  private int iMaxTPCounter=10;
    static  private int iMaxDirectionCounter=20;
    static  public   int iMaxBuffer=50;
    static private  int iMinDistanceGap=10;
    static private  int iMaxDistanceGap=100;
    /**
     * Holds at most iMaxSpeedCounter speeds, oldest first.
     */
    private ArrayList<Double> speedArray= new ArrayList<Double> ();
    private int iMaxSpeedCounter=6;
    /**
     * 60 s; a candidate arriving later than this after the previous one discards the window.
     */
    private int iMaxTimeGap=60*1000;


    //　为了计算　人行走的方向
    static private ArrayList<TracePoint> tpDirectionArray=new ArrayList<TracePoint>();

    public static TracePointFilter getInstance(){
        // Creation and return happen under the class lock, so concurrent first calls share one
        // instance.
        synchronized (TracePointFilter.class){
            if(instance==null){
                instance=new TracePointFilter();
            }
            return instance;
        }
    }


    /**
     * Worst reported accuracy that still counts as good: 60 in walk mode, 100 otherwise.
     */
    public static int getMaxAccuracy(){
        int iRetVal=100;
        if(GlobalParam.isWalkMode())
            iRetVal=60;
        return iRetVal;
    }


    /**
     * Clears the candidate window and the counter, so the next two good fixes again only update
     * GlobalParam; speeds and direction points are kept.
     */
    public static  void reset(){
        tpTrackArray.clear();
        locationSuccessNum=0;

    }

    public  void locationPoint(double  lat,double  lng,int ac,boolean isGPS){
        // Set on every call, including fixes rejected below.
        GenLocation.isFirstLocation=true;
        boolean statusBad=false;

        int iAccurary=getMaxAccuracy();
        MyApp.appendLogContext("locationPoint isGPS =" + isGPS +" ac="+ac+" iAccurary="+iAccurary);
        MyApp.saveLog("locationPoint isGPS =" + isGPS +" ac="+ac+" iAccurary="+iAccurary,"addgps.txt");

        long  tmpTimer=DateUtil.getMillis();
        TracePoint tpTmp1=new TracePoint(tmpTimer,lat,lng,ac,0);

        // A network fix is always treated as bad, whatever its accuracy.
        if(ac>iAccurary || !isGPS) statusBad=true;
        GlobalParam mGlobalParam= GlobalParam.getInstance();
        if(statusBad){//精度太差
            // Outside walk mode a bad fix still becomes the last known position; in walk mode only
            // its accuracy is recorded, so the GPS position kept for walking is not replaced.
            boolean bTmp=GlobalParam.isWalkMode();
            if(!bTmp){
                MyApp.appendLogContext("不在景区范围W内...");
                mGlobalParam.setLastLat(lat);
                mGlobalParam.setLastLng(lng);
                mGlobalParam.setLastAccuracy(ac);
                mGlobalParam.setLastTimer(tmpTimer);
                if(isGPS)
                    mGlobalParam.setLastGpsTimer(tmpTimer);
                mGlobalParam.changeEvent();

            }else{//记录实际精度
                mGlobalParam.setLastAccuracy(ac);
                mGlobalParam.changeEvent();
            }
            Log.e("locationPoint", "statusBad return");
            return;
        }

        // Only good fixes feed the heading estimate.
        addDirectionCandidate(tpTmp1);

        mGlobalParam.setLastLat(lat);
        mGlobalParam.setLastLng(lng);
        mGlobalParam.setLastAccuracy(ac);
        mGlobalParam.setLastTimer(tmpTimer);
        if(isGPS)
            mGlobalParam.setLastGpsTimer(tmpTimer);
        mGlobalParam.changeEvent();


        // The first two good fixes after a reset only update GlobalParam and the direction buffer.
        locationSuccessNum++;
        if(locationSuccessNum<3){
            return;
        }


        String strCurrentStoryMd5 = GlobalParam.getCurrentStory();
        TraceLine lastTraceLine = TraceCollection.getInstance().getTraceInfoForDay().getTodayGuideTraceLineNew(strCurrentStoryMd5);

        // Without a guide trace line for the current story there is nothing to extend.
        if (lastTraceLine==null) {
            return;
        }
        TracePoint lastTracePoint=lastTraceLine.getLastPoint();

        //是否需要重置???????????????
        if(lastTracePoint!=null && Math.abs(lastTracePoint.getTimeStamp()-tmpTimer)>600*1000){
            // After more than ten minutes since the line's last point, and more than 8 good fixes,
            // the buffers are dropped and counting restarts, so this fix is not written.
            if(locationSuccessNum>8){
                speedArray.clear();
                tpTrackArray.clear();
                locationSuccessNum=0;
                return;
            }
        }


        // The raw fix is logged with speed 0 before any filtering decision.
        savePointData(tpTmp1);

        // An empty line takes the first good fix as it is, with defCompVal as its speed.
        if(lastTracePoint==null)  {
            TraceCollection.addTracePoint(tmpTimer,lat,lng,ac,defCompVal);
            return;
        }

        if(lastTracePoint!=null){
            // Speed is measured against the last point, while the write decision below may use the
            // second-to-last point.
            double mSpeed1=calcSpeed(lastTracePoint.getTimeStamp(),lastTracePoint.getLatitude(),lastTracePoint.getLongitude(),
                    tmpTimer,lat,lng);

            double dist= LocalLocationService.compDist(lastTracePoint.getLatitude(),lastTracePoint.getLongitude(),lat,lng);

            // Fixes within minDist of the last point are ignored entirely, neither buffered nor
            // written.
            if(dist>minDist){
                // Only fixes within gpsAcValueBad add a speed sample, and only these are buffered
                // on the next line.
                if(ac<=gpsAcValueBad)  addSpeed(mSpeed1);

                if(!(ac>gpsAcValueBad)){ /// 只要是适合行走精度的 都保存数据吧。。。。
                    TracePoint tpTmp=new TracePoint(tmpTimer,lat,lng,ac,mSpeed1);
                    TracePoint tracePointPlusOne=lastTraceLine.getLastPointPlusOne();
                    TracePoint tPoint=lastTracePoint;

                    // With a second-to-last point the threshold doubles; for minDistFinal 10, the
                    // new point must lie more than 20 from that older point.
                    int minDistComp=minDistFinal;
                    //如果倒数第二个点不为空
                    if(tracePointPlusOne!=null){
                        minDistComp=minDistFinal*2;
                        tPoint=tracePointPlusOne;
                    }
                    double distFinal=0;
                    // A point is written only when the window holds at least 5 candidates and
                    // their average lies beyond the threshold; the current fix joins the window
                    // afterwards.
                    if(ac>gpsAcValueGood){
                        //准确率太低
                        TracePoint tp=compAverageTPValue();
                        // The written average carries accuracy 0 and speed 0 from
                        // compAverageTPValue.
                        if(tp!=null){
                            distFinal= LocalLocationService.compDist(tPoint.getLatitude(),tPoint.getLongitude(),tp.getLatitude(),tp.getLongitude());
                            if(distFinal>minDistComp)
                                TraceCollection.addTracePoint(tp.getTimeStamp(),tp.getLatitude(),tp.getLongitude(),tp.getAccuracy(),tp.getSpeed());
                        }
                        addTracePointCandidate(tpTmp);

                    }else{
                        // The raw fix is compared directly, and writing it restarts the candidate
                        // window.
                        distFinal= LocalLocationService.compDist(tPoint.getLatitude(),tPoint.getLongitude(),lat,lng);
                        Log.e("locationPoint", "distFinal =" + distFinal+ "\t\tminDistComp=" + minDistComp );
                        if(distFinal>minDistComp){
                            TraceCollection.addTracePoint(tmpTimer,lat,lng,ac,mSpeed1);
                            tpTrackArray.clear();
                        }
                        addTracePointCandidate(tpTmp);
                    }

                }
            }
        }
    }

    /**
     * A null coordinate is ignored.
     */
    public void locationPoints(GeoCoordinate coord){
        if(coord!=null){
            locationPoint(coord.getLatitude(),coord.getLongitude(),coord.getAccuracy(),coord.isGps());
        }
    }

    /**
     * Seeds the candidate window with a single point.
     */
    static public void resetTPArray(TracePoint tp){
        tpTrackArray.clear();
        tpTrackArray.add(tp);
    }

    /**
     * gpsAcValueBad = 1.5 × dAccurary, clamped to 30..80; for example, 40 gives 60 and 10 gives
     * 30. minDistFinal is dMaxDistance truncated and clamped to 10..100, so 5.5 gives 10.
     */
    public static void  locationPoint_parameter_reset(double  dAccurary,double dMaxDistance){
        double  dTmp=dAccurary*1.5;
        if(dTmp<30)
           gpsAcValueBad=30;
        else if(dTmp >80)
            gpsAcValueBad=80;
        else gpsAcValueBad=dTmp;

        minDistFinal=(int)dMaxDistance;
        if(dMaxDistance<iMinDistanceGap)
            minDistFinal=iMinDistanceGap;
        else if(dMaxDistance>iMaxDistanceGap)
            minDistFinal=iMaxDistanceGap;

        iMaxTPCounter=10;

        MyApp.saveLog("set gpsAcValueBad = " + gpsAcValueBad + " minDistFinal = " + minDistFinal, "foot.log");


    }

    /**
     * Returns the distance divided by whole seconds: timeSpace / 1000 is long division, so 2500 ms
     * counts as 2 s. A distance below 0.1 returns 0.1 instead.
     */
    public double compSpeed(double la1,double lo1,double la2,double lo2,long timeSpace){
        double dist = LocalLocationService.compDist(la2, lo2, la1, lo1);
        double mTimeSpace = timeSpace / 1000;
        double mSpeed1 = dist / mTimeSpace;
        if(dist<0.1) mSpeed1=0.1;
        return  mSpeed1;
    }

    public void addSpeed(double speed){
        // Raises speeds below defCompVal to defCompVal, then drops the oldest entry once six are
        // held.
        if(speed<defCompVal) speed=defCompVal;
        if (speedArray.size()>=iMaxSpeedCounter)    {
            speedArray.remove(0);
        }
        speedArray.add(speed);
    }




    public void addTracePointCandidate(TracePoint tp) {
        addTrackCandidate(tp);
    }


    /**
     * If tp arrives more than iMaxTimeGap after the newest buffered point, the window restarts
     * with tp alone. Otherwise the oldest point is dropped at capacity and tp is appended.
     */
    public void addTrackCandidate(TracePoint tp){
        int iSize=tpTrackArray.size();
        //只要距离前一点的　发生点击超过给定时间　我们就抛弃...
        if(iSize>0){
            Long iLast=tpTrackArray.get(iSize-1).getTimeStamp();
            if(tp.getTimeStamp()-iLast>iMaxTimeGap){
                tpTrackArray.clear();
                tpTrackArray.add(tp);
                return;
            }
        }
        if(tpTrackArray.size()>=iMaxTPCounter){
            tpTrackArray.remove(0);
        }
        tpTrackArray.add(tp);
    }

    //暂时定放20个
    public void addDirectionCandidate(TracePoint tp){
        // Skips points within 2 m of the newest entry (Location.distanceBetween gives metres), so
        // standing still does not fill the buffer.
        if(tpDirectionArray.size()>0){
            float[] results1=new float[1];
            TracePoint tpLast=tpDirectionArray.get(tpDirectionArray.size()-1);
            Location.distanceBetween(tp.getLatitude(), tp.getLongitude(), tpLast.getLatitude(), tpLast.getLongitude(), results1);
            if(results1[0]<2) return;
        }

        // Holds at most 20 points, oldest first.
        if(tpDirectionArray.size()>=iMaxDirectionCounter){
            tpDirectionArray.remove(0);
        }
        tpDirectionArray.add(tp);

        MyApp.saveLog("addDirectionCandidate called tpDirectionArray.size() ="+ tpDirectionArray.size(),"addgps.txt");
    }
    /**
     * Returns an empty string for any heading code below -1000. A -1000 result (position not
     * ready) is caught by getDirectionText's own readiness check.
     */
    public static String  getDirection(double dLan,double dLong,String strLangType){
        String strRet="";
        int iAngle0=getWalkingDirection();
        if(iAngle0<-1000)
            return strRet;

        MyApp.appendLogContext("iAngle final = " + iAngle0);
        strRet=getDirectionText(dLan,dLong,iAngle0,strLangType);
        return strRet;
    }


    /**
     * Returns a heading averaged from two angles, or a negative code: -1000 when no position is
     * ready, -4000 when fewer than 3 direction points exist, -2000 when a visited point is older
     * than 60 s, and -30000 when no usable pair is found.
     */
    public static int  getWalkingDirection(){
        MyApp.saveLog("getWalkingDirection called ","addgps.txt");
        double dCurrLat = 0, dCurrLng = 0;
        GlobalParam mGlobalParam=GlobalParam.getInstance();
        // The current position is the last good GPS fix in walk mode and the rough location
        // otherwise.
        if(GlobalParam.isWalkMode()){
            //在景区内 要用GPS
            if(!mGlobalParam.locationReady_gps())
                return  -1000;
            dCurrLat=mGlobalParam.getLastLat();
            dCurrLng=mGlobalParam.getLastLng();
        }else{
            if(!mGlobalParam.locationReady_rough())
                return -1000;
            dCurrLat=mGlobalParam.getLocationRough().getLatitude();
            dCurrLng=mGlobalParam.getLocationRough().getLongitude();
        }

        int iSize=tpDirectionArray.size();
        MyApp.appendLogContext("getDirection iSize = " + iSize);
        if(iSize>=3){
            int iAngle0=0;
            MyApp.appendLogContext("getDirection dLan  dLong");
            int[] iAngle={-30000,-30000};
            int[] iAnglePosition={-1,-1};

            int  iStart=0;




            long  lTime=DateUtil.getMillis();
            // Walks from the newest point backwards and stops after two angles above -1000; for
            // the timeout check, only visited points count.
            for(int i=0;i<iSize;i++){
                int j=iSize-i-1;
                TracePoint tpTmp=tpDirectionArray.get(j);
                MyApp.appendLogContext("jreal = " + j + "/" + iSize + " " + tpTmp.getLatitude() + " " + tpTmp.getLongitude());

                if(lTime-tpTmp.getTimeStamp()>60*1000){
                    MyApp.appendLogContext("iTimeOut.............. ");
                    return -2000;
                }

                // Angle from the buffered point to the current position.
                iAngle0=LocalLocationService.directionAngle(tpTmp.getLatitude(), tpTmp.getLongitude(),
                        dCurrLat, dCurrLng, 5);
                MyApp.appendLogContext(" iSize = " + iSize + " iAngle0 = " + iAngle0);
                MyApp.saveLog("j="+j+" getWalkingDirection called iAngle0=" + iAngle0,"addgps.txt");

                if (iAngle0>-1000 && iStart<2){
                    iAngle[iStart]=iAngle0;
                    iAnglePosition[iStart]=j;
                    iStart++;
                }
                if(iStart==2) break;
            }
            //同时连续和小于10度才能使用
            MyApp.saveLog("iAnglePosition[0]="+iAnglePosition[0]+" "+iAngle[0],"addgps.txt");
            MyApp.saveLog("iAnglePosition[1]="+iAnglePosition[1]+" "+iAngle[1],"addgps.txt");
            MyApp.saveLog("Delta iAngle="+Math.abs(iAngle[0]-iAngle[1]),"addgps.txt");

            // Both angles must come from adjacent buffer slots and differ by less than 10; for
            // example, 40 at slot 19 and 46 at slot 18 give (40+46)/2 = 43. If only one angle was
            // found, iAngle[1] stays -30000 and the test fails.
            if((iAnglePosition[0]==(iAnglePosition[1]+1)) && (Math.abs(iAngle[0]-iAngle[1])<10))
                    {
                        int iAngleReturn=(iAngle[0]+iAngle[1])/2;
                        MyApp.saveLog("getWalkingDirection called iAngleReturn="+iAngleReturn,"addgps.txt");
                        return iAngleReturn;
                    }


            return -30000;
        }
        return -4000;


    }
  // 只是用前一时刻判断...
    public static int  getWalkingDirection_old(){
        // Same position choice and error codes as getWalkingDirection, but it returns the first
        // angle above -1000 from the newest point backwards, with no pairing check.
        MyApp.saveLog("getWalkingDirection called ","addgps.txt");

        double dCurrLat = 0, dCurrLng = 0;
        GlobalParam mGlobalParam=GlobalParam.getInstance();
        if(GlobalParam.isWalkMode()){
            //在景区内 要用GPS
            if(!mGlobalParam.locationReady_gps())
                return  -1000;
            dCurrLat=mGlobalParam.getLastLat();
            dCurrLng=mGlobalParam.getLastLng();
        }else{
            if(!mGlobalParam.locationReady_rough())
                return -1000;
            dCurrLat=mGlobalParam.getLocationRough().getLatitude();
            dCurrLng=mGlobalParam.getLocationRough().getLongitude();
        }

        int iSize=tpDirectionArray.size();
        MyApp.appendLogContext("getDirection iSize = " + iSize);
        if(iSize>=3){
            int iAngle0=-30000;
            MyApp.appendLogContext("getDirection dLan  dLong");
            long  lTime=DateUtil.getMillis();
            for(int i=0;i<iSize;i++){

                int j=iSize-i-1;
                TracePoint tpTmp=tpDirectionArray.get(j);
                MyApp.appendLogContext("jreal = " + j + "/" + iSize + " " + tpTmp.getLatitude() + " " + tpTmp.getLongitude());

                if(lTime-tpTmp.getTimeStamp()>60*1000){
                    MyApp.appendLogContext("iTimeOut.............. ");
                    return -2000;
                }
                iAngle0=LocalLocationService.directionAngle(tpTmp.getLatitude(), tpTmp.getLongitude(),
                           dCurrLat, dCurrLng, 5);
                       MyApp.appendLogContext(" iSize = " + iSize + " iAngle0 = " + iAngle0);
                    MyApp.saveLog("j="+j+" getWalkingDirection called iAngle0=" + iAngle0,"addgps.txt");

                if (iAngle0>-1000) break; //只要找到就可以了
            }
            MyApp.saveLog("getWalkingDirection called iAngle0=" + iAngle0,"addgps.txt");
            // If no angle qualifies, this is the last value directionAngle returned.
            return iAngle0;
        }
        return -4000;
    }



     /**
      * Subtracts the walking heading from the bearing to the target and maps the result to one of
      * eight words from the "strDirection" array. The word is also passed to
      * DefinitionAdv.setSpeakHead, even when it is empty.
      */
     public static String getDirectionText(double dLan,double dLong,int iAngleMan,String strLangType)	{
         String strOut="";
         int iAngleOut=-20000;

         GlobalParam mGlobalParam = GlobalParam.getInstance();
         double dCurrLat = 0, dCurrLng = 0;
         if (GlobalParam.isWalkMode()) {
             if (!mGlobalParam.locationReady_gps())return strOut;
             dCurrLat = mGlobalParam.getLastLat();
             dCurrLng = mGlobalParam.getLastLng();
         } else {
             if (!mGlobalParam.locationReady_rough()) return strOut;
             dCurrLat = mGlobalParam.getLocationRough().getLatitude();
             dCurrLng = mGlobalParam.getLocationRough().getLongitude();
         }
         MyApp.appendLogContext("getDirectionText dLan  dLong");
         int iAngle;
         if(iAngleMan<-1000)  return strOut;
         MyApp.appendLogContext("iAngleMan final = " + iAngleMan);

             iAngle=LocalLocationService.directionAngle(dCurrLat, dCurrLng, dLan, dLong, 5);
             iAngleOut=iAngle-iAngleMan;
             MyApp.appendLogContext("iAngleOut = " + iAngleOut);
             // Wraps negatives into range; for example, bearing 30 with heading 350 gives -320 +
             // 360 = 40.
             if(iAngleOut<0)
                 iAngleOut+=360;
         String[] strArray=DefinitionAdv.getStringArrayLang("strDirection",strLangType);
         if(strArray!=null){
             // Sectors: slot 0 spans ±15 around straight ahead, slots 2, 4 and 6 are 30 wide
             // around 90, 180 and 270, and slots 1, 3, 5 and 7 fill the 60-wide gaps between them.
             // For example, 40 falls in slot 1.
             if(iAngleOut<15 || iAngleOut>=345) {
                 strOut = strArray[0];
             }else if(iAngleOut<75) {
                 strOut=strArray[1];
             }else if(iAngleOut<105) {
                 strOut=strArray[2];
             }else if(iAngleOut<165) {
                 strOut=strArray[3];
             }else if(iAngleOut<195) {
                 strOut=strArray[4];
             }else if(iAngleOut<255) {
                 strOut=strArray[5];
             }else if(iAngleOut<285) {
                 strOut=strArray[6];
             }else if(iAngleOut<345) {
                 strOut=strArray[7];
             }
         }
         DefinitionAdv.setSpeakHead(strOut);
         MyApp.appendLogContext("strOut = " + strOut);
         return strOut;
     }


    /***
    目标点相对行走方向的夹角, 范围:0~360; 无法计算时返回-10000
    */
    public static int  getDirectionAngle(double dLan,double dLong,int iAngleMan)	{
        // Returns -10000 when no position is ready or the heading is a code below -1000; otherwise
        // it returns the same relative angle getDirectionText uses.
        int iAngleOut=-10000;

        GlobalParam mGlobalParam = GlobalParam.getInstance();
        double dCurrLat = 0, dCurrLng = 0;
        if (GlobalParam.isWalkMode()) {
            if (!mGlobalParam.locationReady_gps())return iAngleOut;
            dCurrLat = mGlobalParam.getLastLat();
            dCurrLng = mGlobalParam.getLastLng();
        } else {
            if (!mGlobalParam.locationReady_rough()) return iAngleOut;
            dCurrLat = mGlobalParam.getLocationRough().getLatitude();
            dCurrLng = mGlobalParam.getLocationRough().getLongitude();
        }
        MyApp.appendLogContext("getDirectionText dLan  dLong");
        int iAngle;
        if(iAngleMan<-1000)  return iAngleOut;
        MyApp.appendLogContext("iAngleMan final = " + iAngleMan);

        iAngle=LocalLocationService.directionAngle(dCurrLat, dCurrLng, dLan, dLong, 5);
        iAngleOut=iAngle-iAngleMan;
        MyApp.appendLogContext("iAngleOut = " + iAngleOut);
        if(iAngleOut<0)   iAngleOut+=360;

        return iAngleOut;
    }


        //候选点的平均位置和平均时间, 点数不足时返回null
    private  TracePoint compAverageTPValue(){
        int iAll=tpTrackArray.size();
        // Needs at least 5 candidates; fewer return null.
        if(iAll>= iMaxTPCounter/2) {
            double dLat=0;
            double dLong=0;
            Long lTimer=0L;
            for (int i=0;i<iAll;i++){
                dLat+=tpTrackArray.get(i).getLatitude();
                dLong+=tpTrackArray.get(i).getLongitude();
                lTimer+=tpTrackArray.get(i).getTimeStamp();
            }
            // Timestamps are summed in a Long and divided by the count, giving the mean time
            // truncated to whole milliseconds.
            lTimer=lTimer/iAll;
            dLat=dLat/iAll;
            dLong=dLong/iAll;
            TracePoint tpRet=new TracePoint(lTimer,dLat,dLong,0,0);
            return tpRet;
        }
        return null;
    }





    /**
     * Appends one CRLF-terminated CSV line to tracelog.txt in the foot folder: timestamp,
     * latitude, longitude, 1 for filter mode or 0 otherwise, accuracy, and speed.
     */
    public  void  savePointData(TracePoint point){
        if(point!=null) {

            String strContext1 = "";
            String tmpName = DefinitionAdv.getFootfolder();
            strContext1 += tmpName + "tracelog.txt";
            String strTmp = ",";

            String strLocationType = "0";

            boolean IsFilterMode = point.IsFilterMode();
            if (IsFilterMode)
                strLocationType = "1";
            String strContext = point.getTimeStamp() + strTmp + point.getLatitude() + strTmp + point.getLongitude() + strTmp + strLocationType + strTmp + point.getAccuracy() + strTmp + point.getSpeed() + "\r\n";
            TraceLine.writeContextInfo(strContext1, strContext);
        }
    }


    /**
     * The timestamp gap is truncated to whole seconds by long division, and its absolute value is
     * used, so argument order does not change the result. A gap under 1 s gives speed 0; for
     * example, a distance of 10 over 4500 ms becomes 10 / 4 = 2.5.
     */
    public static double calcSpeed(long t1, double la1,double lo1,long t2,double la2,double lo2){
        double mSpeed=0;
        double dist = LocalLocationService.compDist(la1, lo1, la2, lo2);
        double mTimeSpace = (t2 - t1) / 1000;
        if(!(mTimeSpace==0)){
            mSpeed = dist / Math.abs(mTimeSpace);
        }
        return mSpeed;
    }


}

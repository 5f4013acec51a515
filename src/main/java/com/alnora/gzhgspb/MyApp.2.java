package com.alnora.gzhgspb;
import android.content.Intent;
import android.support.multidex.MultiDexApplication;
import com.alnora.gzhgspb.data.CountryObject;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.RouteDataObject;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.floatwindow.FenceTool;
import com.alnora.gzhgspb.floatwindow.FloatWindowService;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.map.AbstractMapLayout;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;
import com.alnora.gzhgspb.tts.AudioPlayAsyncTask;
import com.alnora.gzhgspb.tts.TourGuider;
import com.alnora.gzhgspb.tts.TtsService;
import com.alnora.gzhgspb.tts.VoiceDataReturn;
import com.alnora.gzhgspb.util.GuideManager;

public class MyApp extends MultiDexApplication {
    public static ITourData soMainCity = null;
    public static ITourData lastCity = null;
    public static ITourData soMain = null;
    public static ITourData lastMain = null;
    public int networkStatus = 0;// 网络状态
    public static int autoRoutePlayMode() {
        int re = 0;
        if (isMediaPlaying()) {
            MyApp.saveLog("autoRoutePlayMode isMediaPlaying", "autoTourControl.log");
            return re;
        }
        MyApp.saveLog("autoRoutePlayMode called", "autoTourControl.log");
        if (soMain == null) {
            MyApp.saveLog("autoRoutePlayMode soMain is null", "autoTourControl.log");
            soMain = MyApp.getInstance().getMainTourData("autoRoutePlayMode");
            if (soMain == null) {
                MyApp.saveLogAbsolute("autoRoutePlayMode main null", "UncaughtExceptionHandler.txt");
                return 1;
            }
        }
        if (MyApp.ThreeNetWorkCondition(soMain)) {
            MyApp.saveLog("autoRoutePlayMode ThreeNetWorkCondition(soMain inside", "autoTourControl.log");
            if (MyApp.sendNetworkWarningMsg(soMain)) {
                return 2;
            }
            return 1;
        }
        // 第一次进入时，若主体没有景点标记，先播报主体介绍
        if (lastMain == null) {
            if (GlobalParam.getInstance().getPointTag(soMain.getParentId(), soMain.getTourName()) == null) {

                VoiceDataReturn vdReturn = TourGuider.getInfoDirect(soMain, OtherUtil.getLangType(soMain.getTtsBrief()));
                MyApp.saveLog("autocityPlayMode vdReturn.isTrueVoice()1 = " + vdReturn.isTrueVoice(), "logtts.txt");
                if (!TtsService.autoModeMatch(1)) {
                    return 1;
                }
                MyApp.saveLog("null autocityPlayMode vdReturn != null vdReturn.getITourData().isAudioLocalExist() = " + vdReturn.getITourData().isAudioLocalExist(), "logtts.txt");
                if (vdReturn.getITourData().isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
                    MyApp.saveLog("null calling collectionplay ", "logtts.txt");
                    MyApp.getInstance().startVibrato();
                    MyApp.getInstance().getTtsService().chooseStartPlayInit(vdReturn.getITourData(), 1);
                    MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(), 0);
                } else {
                    AudioPlayAsyncTask audioPlayAsyncTask = new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
                        @Override
                        public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                            VoiceDataReturn vdReturn = ioStatusObject.getVoiceDataReturn();
                            ITourData itData = vdReturn.getITourData();
                            if (itData != null) {
                                MyApp.getInstance().startVibrato();

                                if (itData.isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
                                    MyApp.getInstance().getTtsService().chooseStartPlayInit(itData, 1);
                                    MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(), 0);
                                } else {
                                    String strText = vdReturn.getTextBody();
                                    if (!strText.equals("")) {
                                        MyApp.saveLog("call startTrueVoicePlayByText from autoCityPlayMode", "autoWorldPlayMode.log");
                                        MyApp.getInstance().getTtsService().startTrueVoicePlayByText(itData, strText, 1);
                                    }
                                }
                            }
                        }
                    });
                    audioPlayAsyncTask.execute();
                }
            }
            lastMain = soMain;
            MyApp.saveLog("autoRoutePlayMode 第一次 lastMain 是 null", "autoTourControl.log");
            return 1;
        }
        if (GlobalParam.getInstance().locationReady_rough()) {
            GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
            double dTemp = coord.getLatitude();


            if (!(Math.abs(dTemp) < 0.01) && !(Math.abs(coord.getLongitude()) < 0.01)) {
                RouteDataObject routeDataObject = (RouteDataObject) soMain;
                if (routeDataObject == null)
                    return 1;
                if (!AbstractMapLayout.getFootLineDraw()) {
                    AbstractMapLayout.setFootLineDraw(true, "autoRoutePlayMode()");
                }

                soMainCity = routeDataObject.getCurrentCity(coord);

                MyApp.saveLog("country inside 1", "autoTourControl.log");
                if (soMainCity != null) {
                    MyApp.saveLog("country inside 2 = " + FloatWindowService.hmap.size(), "autoTourControl.log");
                    boolean talked = FloatWindowService.hmap.containsKey(soMainCity.getId());
                    if (talked) {
                        // 再次进入就忽略
                        re = 2;
                    } else {
                        FloatWindowService.hmap.put(soMainCity.getId(), "");
                        MyApp.saveLog("FloatWindowService.hmap.put called soMainCity.getId()=" + soMainCity.getId(), "autoTourControl.log");

                        MyApp.saveLog("country is soMainCity=" + soMainCity.getTourName(), "autoTourControl.log");

                        ITourData itData = TourDataTool.getCompleteTourDataForId(soMainCity.getTourId());
                        if (itData == null) {
                            int networkStatus = MyApp.checkNetworkStatus();
                            // 无网络时提示
                            if (networkStatus != 1 && networkStatus != 2) {
                                if (!GuideManager.getInstance().getNoNetworkWarning_data()) {
                                    Intent mIntent = new Intent("Guide_no_network_for_data");
                                    mIntent.putExtra("playname", soMainCity.getTourName());
                                    MyApp.getInstance().sendBroadcast(mIntent);
                                }
                            }
                            MyApp.saveLog("autoRoutePlayMode itData == null 没有拿到", "autoTourControl.log");
                            return 1;
                        }

                        if (MyApp.ThreeNetWorkCondition(itData)) {
                            MyApp.sendNetworkWarningMsg(itData);
                            MyApp.saveLog("soMainCity ThreeNetWorkCondition(itData) true ", "autoTourControl.log");
                            return 1;
                        }
                        MyApp.saveLog("autoRoutePlayMode 进入边界播报控制 ", "autoTourControl.log");

                        VoiceDataReturn vdReturn = null;
                        String strText = "";
                        if (lastCity == null || soMainCity.getTourId() != lastCity.getTourId()) {
                            vdReturn = TourGuider.getInfoInCityNew(itData, OtherUtil.getLangType(itData.getTtsBrief()));
                            lastCity = soMainCity;
                            MyApp.saveLog("autoWorldPlayMode 1 strText=" + strText, "autoTourControl.log");
                            GlobalParam.getInstance().setLastITData(soMainCity);
                        }
                        if (vdReturn != null) {
                            MyApp.saveLog("autocityPlayMode vdReturn != null vdReturn.getITourData().isAudioLocalExist() = " + vdReturn.getITourData().isAudioLocalExist(), "logtts.txt");
                            if (vdReturn.getITourData().isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
                                MyApp.getInstance().startVibrato();
                                MyApp.saveLog("calling collectionplay ", "logtts.txt");
                                MyApp.getInstance().getTtsService().chooseStartPlayInit(vdReturn.getITourData(), 1);
                                MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
                            } else {
                                AudioPlayAsyncTask audioPlayAsyncTask = new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
                                    @Override
                                    public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                                        VoiceDataReturn vdReturn = ioStatusObject.getVoiceDataReturn();
                                        ITourData itData = vdReturn.getITourData();
                                        if (itData != null) {
                                            MyApp.getInstance().startVibrato();
                                            if (itData.isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
                                                MyApp.getInstance().getTtsService().chooseStartPlayInit(itData, 1);
                                                MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
                                            } else {
                                                String strText = vdReturn.getTextBody();
                                                if (!strText.equals("")) {
                                                    strText = strText + "\r\n " + itData.getTtsBrief();
                                                    MyApp.saveLog("call startTrueVoicePlayByText from autoCityPlayMode", "autoWorldPlayMode.log");
                                                    MyApp.getInstance().getTtsService().startTrueVoicePlayByText(itData, strText, 1);
                                                }
                                            }
                                        }
                                    }
                                });
                                audioPlayAsyncTask.execute();
                            }
                            return re;
                        } else {
                            MyApp.saveLog("autoRoutePlayMode 边界没有要播报的，进行景点播报把", "autoTourControl.log");
                        }
                    }
                } else {
                    MyApp.saveLog("soMainCity is not ready yet ", "autoTourControl.log");
                }
            }
        }
        re = 2;
        return re;
    }

    public static int autoCountryPlayMode() {
        int re = 0;
        if (isMediaPlaying()) {
            return re;
        }
        MyApp.saveLog("autoCountryPlayMode called", "autoTourControl.log");
        if (soMain == null) {
            soMain = MyApp.getInstance().getMainTourData("autoCountryPlayMode");
            if (soMain == null) {
                MyApp.saveLogAbsolute("autoCountryPlayMode main null", "UncaughtExceptionHandler.txt");
                return 1;
            }
        }
        if (MyApp.ThreeNetWorkCondition(soMain)) {
            if (MyApp.sendNetworkWarningMsg(soMain)) {
                return 2;
            }
            return 1;
        }
        if (GlobalParam.getInstance().locationReady_rough()) {

            GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
            double dTemp = coord.getLatitude();
            if (!(Math.abs(dTemp) < 0.01) && !(Math.abs(coord.getLongitude()) < 0.01)) {

                CountryObject country = (CountryObject) soMain;
                if (country == null) {
                    return 1;
                }
                if (!country.inScene(coord)) {// 不在国家范围内，只播报一次国家介绍
                    if (lastMain == null) {

                        VoiceDataReturn vdReturn = TourGuider.getInfoDirect(soMain, OtherUtil.getLangType(soMain.getTtsBrief()));
                        MyApp.saveLog("autocityPlayMode vdReturn.isTrueVoice()1 = " + vdReturn.isTrueVoice(), "logtts.txt");
                        if (!TtsService.autoModeMatch(1)) {
                            return 1;
                        }
                        MyApp.PlayASpot(vdReturn, 1);
                        lastMain = soMain;
                    }
                    return 1;
                }
                soMainCity = FenceTool.getCurrentMainObject();
                if (soMainCity != null) {

                    ITourData itData = TourDataTool.getCompleteTourDataForId(soMainCity.getTourId());
                    if (itData == null) {
                        int networkStatus = MyApp.checkNetworkStatus();
                        // 无网络时提示
                        if (networkStatus != 1 && networkStatus != 2) {
                            if (!GuideManager.getInstance().getNoNetworkWarning_data()) {
                                Intent mIntent = new Intent("Guide_no_network_for_data");
                                mIntent.putExtra("playname", soMainCity.getTourName());
                                MyApp.getInstance().sendBroadcast(mIntent);
                            }
                        }
                        return 1;
                    }

                    if (MyApp.ThreeNetWorkCondition(itData)) {
                        MyApp.sendNetworkWarningMsg(itData);
                        return 1;
                    }
                    MyApp.saveLog("autoCountryPlayMode 进入边界播报控制 ", "autoTourControl.log");
                    VoiceDataReturn vdReturn = null;
                    if (lastCity == null) {
                        vdReturn = TourGuider.getInfoInCityNew(itData, OtherUtil.getLangType(itData.getTtsBrief()));
                        lastCity = soMainCity;
                        MyApp.saveLog("autoCountryPlayMode 刚刚开始进入软件，初始化  setLastITData  lastCity.getTourName()=" + lastCity.getTourName(),"autoTourControl.log");
                        GlobalParam.getInstance().setLastITData(soMainCity);
                    } else if (soMainCity.getTourId() != lastCity.getTourId()) {
                    }
                    if (vdReturn != null) {
                        MyApp.saveLog("autocityPlayMode vdReturn != null ","autoTourControl.log");
                        AudioPlayAsyncTask audioPlayAsyncTask = new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
                            @Override
                            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                                VoiceDataReturn vdReturn = ioStatusObject.getVoiceDataReturn();
                                ITourData itData = vdReturn.getITourData();
                                if (itData != null) {
                                    MyApp.getInstance().startVibrato();
                                    if (itData.isAudioLocalExist() && OtherAppUtil.isAudioPlayable()) {
                                        MyApp.getInstance().getTtsService().chooseStartPlayInit(itData, 1);
                                        MyApp.CollectionPlaySound(vdReturn.getTrueVoiceAll(), 1);
                                    } else {
                                        String strText = vdReturn.getTextBody();
                                        if (!strText.equals("")) {
                                            MyApp.saveLog("call startTrueVoicePlayByText from autoCityPlayMode", "autoTourControl.log");
                                            MyApp.getInstance().getTtsService().startTrueVoicePlayByText(itData, strText, 1);
                                        }
                                    }
                                }
                            }
                        });
                        audioPlayAsyncTask.execute();
                    } else {
                        MyApp.saveLog("autoCountryPlayMode 边界没有要播报的， 继续 autoCompPlayMode", "autoTourControl.log");
                        re = autoCompPlayMode();
                    }

                } else {
                    re = 1;
                }

            }
        }
        return re;
    }
    public static int autoWorldPlayMode() {
        int re = 0;
        if (isMediaPlaying()) {
            return re;
        }
        MyApp.saveLog("autoWorldPlayMode called", "autoTourControl.log");
        soMainCity = FenceTool.getCurrentMainObject();
        MyApp.saveLog("autoWorldPlayMode called 1111", "autoTourControl.log");
        if (soMainCity != null) {

            MyApp.saveLog("autoWorldPlayMode called 1111" + soMainCity.getTourName(), "autoTourControl.log");
            ITourData itData = TourDataTool.getCompleteTourDataForId(soMainCity.getTourId());
            if (itData == null) {
                MyApp.saveLog("autoWorldPlayMode called 2222" + soMainCity.getTourName(), "autoTourControl.log");
                int networkStatus = MyApp.checkNetworkStatus();
                // 无网络时提示
                if (networkStatus != 1 && networkStatus != 2) {
                    if (!GuideManager.getInstance().getNoNetworkWarning_data()) {
                        Intent mIntent = new Intent("Guide_no_network_for_data");
                        mIntent.putExtra("playname", soMainCity.getTourName());
                        MyApp.getInstance().sendBroadcast(mIntent);
                    }
                }
                MyApp.saveLog("autoWorldPlayMode called before return 1", "autoTourControl.log");
                return 1;
            }
            MyApp.saveLog("autoWorldPlayMode = " + soMainCity.getTourName(), "autoTourControl.log");
            MyApp.saveLog("ThreeNetWorkCondition(itMainScene)=" + MyApp.ThreeNetWorkCondition(itData), "autoTourControl.log");
            if (MyApp.ThreeNetWorkCondition(itData)) {
                MyApp.saveLog("autoWorldPlayMode 讯飞在线播报，但没有网络，****跳过播放 " + itData.getTourName(), "autoTourControl.log");
                if (MyApp.sendNetworkWarningMsg(itData)) {
                    return 2;
                }
                return 1;
            }


            if (GlobalParam.getInstance().locationReady_rough()) {
                GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
                double dTemp = coord.getLatitude();
                if (!(Math.abs(dTemp) < 0.01) && !(Math.abs(coord.getLongitude()) < 0.01)) {
                    MyApp.saveLog("autoWorldPlayMode 进入边界播报控制 ", "autoTourControl.log");
                    String strText = "";
                    if (lastCity == null) {
                        VoiceDataReturn vdReturn = TourGuider.getInfoInCityNew(itData, OtherUtil.getLangType(itData.getTtsBrief()));
                        MyApp.saveLog("autocityPlayMode vdReturn.isTrueVoice() 2 = " + vdReturn.isTrueVoice(), "logtts.txt");
                        lastCity = soMainCity;//更新lastCity,与下次进入进行比较
                        GlobalParam.getInstance().setLastITData(soMainCity);
                    } else if (soMainCity.getId() != lastCity.getId() && soMainCity.getTourType() == 0) {

                        TourGuider.getInfoInCityNew(itData, OtherUtil.getLangType(itData.getTtsBrief()));
                        lastCity = soMainCity;//更新lastCity,与下次进入进行比较
                        MyApp.saveLog("autoWorldPlayMode 2 strText=" + strText, "autoTourControl.log");
                        GlobalParam.getInstance().setLastITData(soMainCity);
                    }

                    re = autoCompPlayMode();
                    return re;
                }


            }
        } else {
            re = 1;
            MyApp.saveLog("soMainCity is not ready yet ", "autoTourControl.log");
        }

        return re;

    }
}

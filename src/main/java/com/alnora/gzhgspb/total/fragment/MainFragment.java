/*
 * Builds the home screen as a single RecyclerView row whose holder, AllViewHolder, binds every
 * card: a timed image pager, a recommendation grid, season or hot-spot tiles, theme tiles,
 * audio-guide tiles, downloaded destinations, weather and a rotating message banner. On the row's
 * first bind, the mode reported by GlobalParam picks a loader that fills the shared lists, either
 * from MyApp.indexObjectList or from the main tour data. refreshData then notifies every adapter,
 * resizes the grids, refreshes downloads and asks WeatherUtil for the weather. Two timers run: one
 * advances the pager while it is untouched, and one posts to handler_set_msg, which cycles through
 * msgArray.
 */
package com.alnora.gzhgspb.total.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.ShowFootListV2;
import com.alnora.gzhgspb.WebMoreApp;
import com.alnora.gzhgspb.data.CityObject;
import com.alnora.gzhgspb.data.CountryObject;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.data.HotSpot;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SceneObject;
import com.alnora.gzhgspb.data.SubObject;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;
import com.alnora.gzhgspb.happytour.utils.GooglePlayUtil;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.newmodule.NewModuleAllCityActivity;
import com.alnora.gzhgspb.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.alnora.gzhgspb.pay.PayMethodSelectGroupForGoogleActivity;
import com.alnora.gzhgspb.service.EvilTransform;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.NetWorkTools;
import com.alnora.gzhgspb.total.DetailActivity;
import com.alnora.gzhgspb.total.MoreActivity;
import com.alnora.gzhgspb.total.detail.CityInfoActivity;
import com.alnora.gzhgspb.total.download.DownloadActivity;
import com.alnora.gzhgspb.total.download.DownloadDataBaseObject;
import com.alnora.gzhgspb.total.download.DownloadService;
import com.alnora.gzhgspb.total.imagedownloader.ImageDownloadStatus;
import com.alnora.gzhgspb.total.imagedownloader.ImageDownloaderClass;
import com.alnora.gzhgspb.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.gzhgspb.total.model.ModelCityObject;
import com.alnora.gzhgspb.total.model.ModelSceneObject;
import com.alnora.gzhgspb.total.model.ModelSpotObject;
import com.alnora.gzhgspb.total.model.RecommendObject;
import com.alnora.gzhgspb.total.model.ThemePlayObject;
import com.alnora.gzhgspb.total.model.TopRecommendObject;
import com.alnora.gzhgspb.total.util.EnterGuiderUtil;
import com.alnora.gzhgspb.total.util.WeatherUtil;
import com.alnora.gzhgspb.total.util.WebViewActivity;
import com.alnora.gzhgspb.total.widget.CustomViewPager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the banner, the go-to-tour view and the "more" views wired in
 * AllViewHolder. It also acts as the WeatherUtil callback, so getWeather can pass itself to
 * WeatherUtil and receive onGetWeatherSuccess or onGetWeatherFailed.
 */
@SuppressLint("ValidFragment") public class MainFragment extends MyFragment implements View.OnClickListener, WeatherUtil.WeatherUtilInterface {

    private String TAG = "MainFragment";
    private RecyclerView rv_main;
    private RecyclerView rv_recommend_scene;
    private RecyclerView rv_theme_play;
    private RecyclerView rv_season;
    private RecyclerView rv_voice;

    private RecyclerView rv_download;

    private View v_season_more, v_theme_play_more, v_download_more;

    private CardView cv_theme, cv_download, cv_season, cv_voice;

    private TextView tv_season_play;
    private TextView tv_temporature;
    private TextView tv_date;
    private TextView tv_audio_count;
    private TextView tv_spot_count;

    private CardView cv_top_msg;
    private CardView cv_all_btns;
    private CardView cv_trip_note;
    private LinearLayout ll_view_trip_note;
    private LinearLayout ll_make_trip_note;
    private LinearLayout ll_my_story;
    private LinearLayout ll_main_notes;
    private TextView tv_main_notes;
    private LinearLayout ll_reference;
    private LinearLayout ll_about_ios;

    private TextView tv_voice_more;
    private View v_voice_more;
    private Button btn_close_top_msg;
    private com.alnora.gzhgspb.ui.MarqueeTextView tv_top_msg_body;

    private SwipeRefreshLayout swipeRefreshLayout;
    private CardView cv_top;

    private CustomViewPager vp_top;

    /**
     * The adapters built in onCreate hold these exact list objects, so the loaders clear and
     * refill them instead of assigning new lists. Assigning a new list would leave the adapter
     * drawing the old one. downloadDataBaseObjects is the exception: it is created together with
     * its adapter in AllViewHolder.
     */
    private List<TopRecommendObject> topRecommendObjectList;
    private List<Object> recommendObjectList;
    private List<Object> cityObjectList;
    private List<ThemePlayObject> themePlayObjectList;
    private List<DownloadDataBaseObject> downloadDataBaseObjects;

    private RecommendAdapter recommendAdapter;
    private CityAdapter cityAdapter;
    private TopPagerAdapter topPagerAdapter;
    private ThemePlayAdapter themePlayAdapter;
    private DownloadAdapter downloadAdapter;
    private CityAdapter voiceAdapter;

    private LinearLayout ll_vp_item;

    /**
     * Side lengths in pixels of one tile in a three-column grid and in a two-column grid.
     * measureGrid computes them from the screen width minus both card margins. Every tile factory
     * and every grid height below is derived from these two values.
     */
    private int smallGridWidthAndHeight;
    private int bigGridWidthAndHeight;
    /**
     * 14 dp converted to pixels in onCreateView. Text views apply it with COMPLEX_UNIT_PX so the
     * size is not scaled a second time.
     */
    private int textSizePX;

    /**
     * Divisor for rounded corners. A tile 500 px wide gets a radius of 500 / 50 = 10 px. In
     * getContentView and in ThemePlayAdapter both operands are int, so the division truncates
     * before the value is widened to float.
     */
    private int ratio = 50;
    /**
     * Month number supplied by MyApp in loadData. refreshView writes it into the season-play title
     * when the app type is not 1.
     */
    private int now_month;

    /**
     * Pager auto-advance timer. startChangePictureTimerTask replaces it on each resume, and
     * onPause cancels it.
     */
    private Timer timer;

    private MainFragment.AllAdapter allAdapter;

    /**
     * Receives onMainFragmentLoaded at the end of each successful refreshData, and createTraceLine
     * when the make-trip-note row is tapped.
     */
    private OnMainFragmentLoaded onMainFragmentLoaded;

    public void setOnMainFragmentLoaded(OnMainFragmentLoaded onMainFragmentLoaded) {
        this.onMainFragmentLoaded = onMainFragmentLoaded;
    }

    public interface OnMainFragmentLoaded {
        void onMainFragmentLoaded();
        void createTraceLine();
    }

    /**
     * Created in onCreate with the current id and type. The map-mode branch of onClick replaces
     * it, and onResume uses it to hide any open dialog.
     */
    public EnterGuiderUtil enterGuiderUtil = null;

    /**
     * Both stay -1 until onCreate fills them from the main tour data (app type 1) or from the last
     * known location. AllViewHolder reads them for the publish-app check and the guide label.
     */
    public int iCurrentId = -1;
    public int iCurrentType = -1;

    /**
     * Fills the pager, recommendation, season, theme and voice lists from MyApp.indexObjectList,
     * then calls refreshData. A null index list leaves every list and view untouched.
     */
    public void loadData() {
        try {
            List<Object> list;
            list = MyApp.getInstance().indexObjectList;
            if (list != null) {
                // Uses fixed slots of the index list: 0 for the pager, 1 for recommendations, 2
                // for season tiles, 3 for themes and 9 for voice tiles. A missing slot or wrong
                // element type throws, and the catch below leaves the lists already refilled in
                // place while skipping the rest and refreshData.
                topRecommendObjectList.clear();
                topRecommendObjectList.addAll((List) list.get(0));

                recommendObjectList.clear();
                recommendObjectList.addAll((List) list.get(1));

                cityObjectList.clear();
                cityObjectList.addAll((List) list.get(2));

                themePlayObjectList.clear();
                themePlayObjectList.addAll((List) list.get(3));

                cityOrCountryVoiceJSONObjects.clear();
                cityOrCountryVoiceJSONObjects.addAll((List) list.get(9));

                now_month = MyApp.getInstance().getMonth();

                refreshData();
            }
        } catch (Exception ex) {
            Log.d("zhouxi", "23333:" + ex.getMessage());
        }
    }


    /**
     * Rebuilds msgArray from scratch. It optionally adds a counter message with key "1", then one
     * licence message with key "0" chosen from the saved and computed verify keys and the expiry
     * date. handler_set_msg picks up the new contents on its next tick.
     */
    public void setTopMessage() {
        clearMessage();

        // Reset before the checks, so that only setLimitedVersionMsg can mark the full version.
        // The banner tap in onClick reads this flag before offering a purchase.
        bFullVersion = false;

        MyApp.saveLog("setTopMessage called", "handlerSetMsg.txt");
        // context is assigned in onCreateView, so a call made before the view exists returns here
        // with msgArray already cleared.
        if (context == null) {
            MyApp.saveLog("setTopMessage called context is null", "handlerSetMsg.txt");
            return;
        }


        String strKey = context.getResources().getString(R.string.feifeiid);

        // Messages are added only when the feifeiid resource, lowercased, equals "feifeiid_y".
        // Otherwise msgArray stays empty and the handler hides the banner card.
        if (strKey.toLowerCase().equals("feifeiid_y")) {

            String strMsgCounter = getResources().getString(R.string.txt_msg_rank_counter);
            String strAppSeq = getResources().getString(R.string.appseq);


            // The appseq string is substituted into the counter text. Key "1" makes a tap on this
            // message open the list of other apps in onClick.
            strMsgCounter = String.format(strMsgCounter, strAppSeq);
            String[] strArray = new String[2];
            strArray[0] = strMsgCounter;
            strArray[1] = "1";
            this.addMessage(strArray);



            String strSavedKey = OtherAppUtil.getSavedVerifykey();
            String strVeryfyKey = OtherAppUtil.getVeryfyKey(context);
            // With no saved key, a positive expiry date gives the expired message and anything
            // else gives the trial message. For example, getExpiredDate returning 0 or -1 leads to
            // setTrialVersionMsg. The return skips the verification branch.
            if (strSavedKey == null || strSavedKey.equals("")) {
                long lExpired = OtherAppUtil.getExpiredDate();
                MyApp.saveLog("setTopMessage lExpired=" + lExpired, "handlerSetMsg.txt");
                if (lExpired > 0) {
                    this.setExpireVersionMsg(lExpired);
                } else {
                    this.setTrialVersionMsg();
                }

                return;
            }

            MyApp.saveLog("setTopMessage strSavedKey is set", "handlerSetMsg.txt");
            MyApp.saveLog("setTopMessage strVeryfyKey matches=" + strSavedKey.equals(strVeryfyKey), "handlerSetMsg.txt");

            // When a saved key exists but differs from the computed one, nothing beyond the
            // counter message is added.
            if (strSavedKey.equals(strVeryfyKey)) {
                long lExpired = OtherAppUtil.getExpiredDate();
                int iDayLeft = this.getDayLeft(lExpired);

                MyApp.saveLog("setTopMessage lExpired=" + lExpired, "handlerSetMsg.txt");
                MyApp.saveLog("setTopMessage iDayLeft=" + iDayLeft, "handlerSetMsg.txt");

                if (lExpired == -1) {
                    // trial Version
                    this.setTrialVersionMsg();

                } else {
                    // getDayLeft truncates toward zero, so an expiry 12 hours in the past still
                    // yields 0 days. That case takes the limited branch rather than the trial one.
                    if (iDayLeft >= 0) {
                        // limited Version
                        this.setLimitedVersionMsg(lExpired);
                    } else {
                        setTrialVersionMsg();
                    }
                }
            }
        }
    }

    /**
     * Adds the trial text under key "0". Because bFullVersion stays false, tapping it opens the
     * purchase screen or the code dialog.
     */
    private void setTrialVersionMsg() {
        MyApp.saveLog("setTrialVersion called", "handlerSetMsg.txt");
        String strMsg = this.getTrialMessage();
        String[] strArray = new String[2];
        strArray[0] = strMsg;
        strArray[1] = "0";
        this.addMessage(strArray);
    }

    /**
     * Uses the plain trial string when OtherAppUtil reports an empty price. Otherwise it formats
     * the priced variant with the price followed directly by its unit, with no separator between
     * them.
     */
    private String getTrialMessage() {
        String strMsg = context.getString(R.string.txt_msg_trial_version);
        String strPrice = OtherAppUtil.getProductPrice();
        String strUnit = OtherAppUtil.getProductPriceUnit();
        if (!strPrice.equals("")) {
            strMsg = context.getString(R.string.txt_msg_trial_version_with_price);
            strMsg = String.format(strMsg, strPrice + strUnit);
        }
        return strMsg;
    }

    /**
     * Each entry is {text, key}. handler_set_msg shows the text, and onClick parses the key: "0"
     * leads to purchase or code entry, "1" to other apps.
     */
    private List<String[]> msgArray = new ArrayList<>();

    private void clearMessage() {
        msgArray.clear();
    }

    /**
     * Skips an entry whose text and key both equal an existing one. This keeps repeated
     * setTopMessage calls from listing the same message twice.
     */
    private void addMessage(String[] strArray) {
        MyApp.saveLog("addMessage called strArray0=" + strArray[0], "handlerSetMsg.txt");
        MyApp.saveLog("addMessage called strArray1=" + strArray[1], "handlerSetMsg.txt");
        for (int i = 0; i < msgArray.size(); i++) {
            if (msgArray.get(i)[0].equals(strArray[0]) && msgArray.get(i)[1].equals(strArray[1])) {
                return;
            }
        }
        msgArray.add(strArray);

        MyApp.saveLog("addMessage called msgArray.size()=" + msgArray.size(), "handlerSetMsg.txt");
    }

    /**
     * Removes only the first entry whose key matches. A second entry with the same key stays in
     * the list.
     */
    private void removeMessage(String strKey) {
        MyApp.saveLog("removeMessage called strKey=" + strKey, "handlerSetMsg.txt");
        for (int i = 0; i < msgArray.size(); i++) {
            if (msgArray.get(i)[1].equals(strKey)) {
                msgArray.remove(i);
                break;
            }
        }
        MyApp.saveLog("removeMessage called msgArray.size()=" + msgArray.size(), "handlerSetMsg.txt");
    }


    /**
     * When more than 10000 days remain, any key-"0" message is removed and bFullVersion stays
     * false, so no licence prompt is shown. Otherwise it shows the formatted expiry date and sets
     * bFullVersion, which turns a tap on this message into a no-op.
     */
    private void setLimitedVersionMsg(long lDate) {
        int iDayLeft = this.getDayLeft(lDate);
        if (iDayLeft > 10000) {
            // ignore this prompt
            this.removeMessage("0");
        } else {
            MyApp.saveLog("setLimitedVersion called lDate=" + lDate, "handlerSetMsg.txt");
            String strMsg = context.getString(R.string.txt_msg_expire_date);
            String strExpDate = this.formatDate(lDate);
            strMsg = String.format(strMsg, strExpDate);

            bFullVersion = true;

            String[] strArray = new String[2];
            strArray[0] = strMsg;
            strArray[1] = "0";
            this.addMessage(strArray);
        }
    }

    /**
     * Formats the past expiry date into the expired text under key "0". bFullVersion stays false,
     * so tapping it leads to purchase or code entry.
     */
    private void setExpireVersionMsg(long lDate) {
        MyApp.saveLog("setExpireVersion called", "handlerSetMsg.txt");
        String strMsg = context.getString(R.string.txt_msg_expired);
        String strExpDate = this.formatDate(lDate);
        strMsg = String.format(strMsg, strExpDate);
        String[] strArray = new String[2];
        strArray[0] = strMsg;
        strArray[1] = "0";
        this.addMessage(strArray);
    }


    /**
     * Shared by formatDate. It formats in the device's default time zone and locale, so the same
     * instant can print as a different day on different devices.
     */
    java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");

    private String formatDate(long lDate) {
        java.util.Date date = new java.util.Date(lDate);
        String str = sdf.format(date);
        return str;
    }


    /**
     * Divides the remaining milliseconds by 86,400,000, which fits in an int. For example, an
     * expiry 36 hours ahead gives 1, and one 12 hours past gives 0 because the quotient truncates
     * toward zero.
     */
    private int getDayLeft(long lDateExpire) {
        long lNow = System.currentTimeMillis();
        int iDayLeft = (int) ((lDateExpire - lNow)/(1000*60*60*24));
        return iDayLeft;
    }



    /**
     * True only after setLimitedVersionMsg shows an expiry date. setTopMessage resets it on every
     * call.
     */
    boolean bFullVersion = false;


    /**
     * Replaces the pager contents with one cover slide for the main tour. Because its image equals
     * TopPagerAdapter.countrycover, instantiateItem loads that picture from the app assets instead
     * of downloading it. The id is stored as a string and parsed back by getToDeailActivityIntent.
     */
    public void loadCoverForSingleMode(ITourData itMainData) {
        if (itMainData != null) {

            if (topRecommendObjectList != null) {
                topRecommendObjectList.clear();

                TopRecommendObject topRecommendObject = new TopRecommendObject();
                topRecommendObject.id = String.valueOf(itMainData.getId());
                topRecommendObject.type = itMainData.getTourType();
                topRecommendObject.image = TopPagerAdapter.countrycover;
                topRecommendObject.desc = getString(R.string.app_title);
                topRecommendObjectList.add(topRecommendObject);
            }
        }
    }



    /**
     * onCreate assigns a new list here before building voiceAdapter. The loaders clear and refill
     * that list so the adapter keeps seeing it.
     */
    private List<Object> cityOrCountryVoiceJSONObjects = new ArrayList<>();


    /***
     * 当 场景为单个景区，或单个城市时，此方法不需要从服务器去读取数据，直接从 SD 卡上读取生成即可
     */
    private void loadDataWhenSceneMode() {
        // AllAdapter calls this only for main scene type 2, so the cast below expects the main
        // tour data to be a SceneObject. Any other type would throw ClassCastException.
        SceneObject mainSceneObject;

        ITourData itMainData = MyApp.getInstance().getMainTourData("MainFrag loadDataWhenSceneMode");
        if (itMainData != null) {
            this.loadCoverForSingleMode(itMainData);
            mainSceneObject = (SceneObject) itMainData;

            List<ITourData> spotList = mainSceneObject.getAllITourData();
            if (recommendObjectList != null) {
                recommendObjectList.clear();
                recommendObjectList.add(itMainData);
                // With 11 or more spots, recommendations start at spot index 6; with fewer they
                // start at 0. For example, 15 spots give the main scene plus spots 6, 7, 8 and 9,
                // while 8 spots give the main scene plus spots 0 to 3.
                int iStart = 6;
                int iCountMax = 5;
                if (spotList.size() < 11) {
                    iStart = 0;
                }
                Log.e("loadDataWhenSceneMode", "recommendObjectList spotList.size() = " + spotList.size());
                for (int i = iStart; i < spotList.size(); i++) {
                    ITourData itData = spotList.get(i);
                    if (itData != null) {
                        Log.e("loadDataWhenSceneMode", "" + i + " " + itData.getTourName() + " " + itData.getComplexNum() + " " + itData.getTourScore() );

                        // The size check runs before each add, so the list stops at 5 entries: the
                        // main item plus 4 spots. Null spots are skipped without counting.
                        if (recommendObjectList.size() >= iCountMax) {
                            break;
                        }
                        recommendObjectList.add(itData);
                    }
                }
            }
            cityOrCountryVoiceJSONObjects.clear();

            // Collects up to 6 audio-flagged spots in list order as voice tiles. This loop has no
            // null check on itData, unlike the one above.
            int iStart = 0;
            int iCountMax = 6;
            Log.d("loadDataWhenSceneMode", "cityOrCountryVoiceJSONObjects ");
            for (int i = iStart; i < spotList.size(); i++) {
                ITourData itData = spotList.get(i);
                Log.d("loadDataWhenSceneMode", i + " " + itData.getTourName() + " " + itData.getComplexNum() + " " + itData.getTourScore());

                if (cityOrCountryVoiceJSONObjects.size() >= iCountMax) {
                    break;
                }
                if (itData.isAudioFlag()) {
                    CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject = TourDataTool.getCityOrCountryVoiceJSONObject(itData);
                    cityOrCountryVoiceJSONObjects.add(cityOrCountryVoiceJSONObject);
                }
            }
            // The voice "more" link is hidden based on the number of spots, not the number of
            // voice tiles collected. Seven spots with only two audio ones still keep the link.
            if (spotList.size() <= 6) {
                this.setCVVoiceMore(false, "loadDataWhenSceneMode");
            }
            // Hides the whole voice card when no spot has audio. No code in this class makes it
            // visible again.
            if (cityOrCountryVoiceJSONObjects.size() == 0) {
                cv_voice.setVisibility(View.GONE);
            }
            this.refreshData();
        } else {
            MyApp.saveLogAbsolute("loadDataWhenSceneMode main null", "UncaughtExceptionHandler.txt");
        }
    }

    /**
     * Reloads the main city through getCompleteTourDataForId by tour id. If either lookup returns
     * null, nothing is filled and refreshData, the load callback and the weather request are all
     * skipped.
     */
    private void loadDataWhenCityMode() {
        ITourData itMainTmp = MyApp.getInstance().getMainTourData("MainFrag loadDataWhenCityMode");
        if (itMainTmp != null) {
            ITourData itMainData = TourDataTool.getCompleteTourDataForId(itMainTmp.getTourId());
            if (itMainData != null) {

                this.loadCoverForSingleMode(itMainData);

                CityObject mainCityObject = (CityObject) itMainData;
                List<ITourData> spotList = new ArrayList<>();
                // Copies the city's tours into a new list, so the loops below read a snapshot
                // rather than the city's own collection.
                spotList.addAll(mainCityObject.getAllITourData());

                Log.d("loadDataWhenCityMode", "loadDataWhenCityMode recommendObjectList 1");

                if (recommendObjectList != null) {
                    Log.d("loadDataWhenCityMode", "loadDataWhenCityMode recommendObjectList 2");

                    recommendObjectList.clear();
                } else {
                    Log.d("loadDataWhenCityMode", "loadDataWhenCityMode recommendObjectList is null");

                    recommendObjectList = new ArrayList<>();
                }
                // Gives the main city plus its first 4 tours. For example, a city with 10 tours
                // yields tours 0 to 3. A city with 2 tours yields 3 entries, and RecommendAdapter
                // leaves the missing small tiles invisible.
                recommendObjectList.add(itMainData);
                int iStart = 0;
                int iCountMax = 5;

                Log.d("loadDataWhenCityMode", "loadDataWhenCityMode recommendObjectList ");

                for (int i = iStart; i < spotList.size(); i++) {
                    ITourData itData = spotList.get(i);
                    Log.d("loadDataWhenCityMode", "" + i + " " + itData.getTourName() + " " + itData.getTrueVoiceNum() + " " + itData.getTourScore() );

                    if (recommendObjectList.size() >= iCountMax) {
                        break;
                    }
                    recommendObjectList.add(itData);
                }
                Log.d("loadDataWhenCityMode", "loadDataWhenCityMode recommendObjectList =" + recommendObjectList);

                cityOrCountryVoiceJSONObjects.clear();
                iStart = 0;
                iCountMax = 6;

                Log.d("loadDataWhenCityMode", "loadDataWhenCityMode cityOrCountryVoiceJSONObjects ");

                for (int i = iStart; i < spotList.size(); i++) {
                    ITourData itData = spotList.get(i);
                    Log.d("loadDataWhenCityMode", "" + i + " " + itData.getTourName() + " " + itData.getTrueVoiceNum() + " " + itData.getTourScore());

                    if (cityOrCountryVoiceJSONObjects.size() >= iCountMax) {
                        break;
                    }
                    // Type-3 entries (the type getToDeailActivityIntent assigns to spot objects)
                    // qualify as voice tiles through their audio flag. All other types need a true
                    // voice count above zero. Collection stops at 6 tiles.
                    if (itData.getTourType() == 3) {
                        if (itData.isAudioFlag()) {
                            CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject = TourDataTool.getCityOrCountryVoiceJSONObject(itData);
                            cityOrCountryVoiceJSONObjects.add(cityOrCountryVoiceJSONObject);
                        }
                    } else {
                        if (itData.getTrueVoiceNum() > 0) {
                            CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject = TourDataTool.getCityOrCountryVoiceJSONObject(itData);
                            cityOrCountryVoiceJSONObjects.add(cityOrCountryVoiceJSONObject);
                        }
                    }
                }

                Log.d("loadDataWhenCityMode", "loadDataWhenCityMode cityOrCountryVoiceJSONObjects cityOrCountryVoiceJSONObjects=" + cityOrCountryVoiceJSONObjects.size());
                Log.d("loadDataWhenCityMode", "loadDataWhenCityMode spotList.size()=" + spotList.size());

                if (spotList.size() <= 6) {
                    Log.d("loadDataWhenCityMode", "loadDataWhenCityMode v_voice_more.setVisibility(View.GONE)");
                    this.setCVVoiceMore(false, "loadDataWhenCityMode");
                }
                if (cityOrCountryVoiceJSONObjects.size() == 0) {
                    Log.d("loadDataWhenCityMode", "loadDataWhenCityMode rv_voice.setVisibility(View.GONE)");
                    cv_voice.setVisibility(View.GONE);
                }
                this.refreshData();
            }
        }
    }


    /**
     * Shows or hides the voice "more" view and its label together. The views come from
     * AllViewHolder, so this must run after the row has been bound. Each call is logged to a file
     * named after the loader.
     */
    private void setCVVoiceMore(boolean bShow, String strFrom) {
        Logd("loadDataWhenCityMode", "setCVVoiceMore bShow= " + bShow + " " + strFrom);
        if (bShow) {
            this.v_voice_more.setVisibility(View.VISIBLE);
            this.tv_voice_more.setVisibility(View.VISIBLE);
        } else {
            this.v_voice_more.setVisibility(View.GONE);
            this.tv_voice_more.setVisibility(View.GONE);
        }
    }

    /**
     * Writes through MyApp.saveLog to a file named after the first argument plus ".log", not to
     * logcat.
     */
    private void Logd(String logfile, String logContent) {
        MyApp.saveLog(logContent, logfile + ".log");
    }

    /**
     * Fills recommendations from the nearby city or the country's city list, season tiles from the
     * country's hot spots, and voice tiles from cities with true voice. It then calls refreshData.
     * Without main data it logs and returns before touching any list.
     */
    private void loadDataWhenCountryMode() {
        CountryObject mainCountryObject;

        ITourData itMainData = MyApp.getInstance().getMainTourData("MainFrag loadDataWhenCountryMode");
        if (itMainData == null) {
            MyApp.saveLogAbsolute("loadDataWhenCountryMode main null", "UncaughtExceptionHandler.txt");
            return ;
        }

        this.loadCoverForSingleMode(itMainData);

        if (recommendObjectList != null) {
            recommendObjectList.clear();

            mainCountryObject = (CountryObject) itMainData;

            int fenceRange = 200;
            List<SubObject> itListNearBy = mainCountryObject.getNearbyObjects(fenceRange);
            if (itListNearBy.size() <= 0) {
                // now starts at 1 to count the main entry. Each type-0 entry adds one, and the
                // loop stops when now reaches 5, giving the main country plus 4 cities. Entries of
                // other types are skipped without counting.
                int now = 1;
                int count = 5;
                recommendObjectList.add(itMainData);
                for (int j = 0; j < mainCountryObject.getAllITourData().size(); j++) {
                    ITourData itCity = mainCountryObject.getAllITourData().get(j);
                    if (itCity.getTourType() == 0) {
                        recommendObjectList.add(itCity);
                        now++;
                    }
                    if (count == now)
                        break;
                }
            } else {
                // When the nearest object is a type-0 entry whose city loads, the count is the
                // smaller of 5 and that city's tour count. The first that many entries of the
                // country's list are added, without the main entry. For example, a nearby city
                // with 3 tours gives the country's first 3 entries. Otherwise recommendations stay
                // empty, and RecommendAdapter then reports no items.
                ITourData itCity = itListNearBy.get(0);
                if (itCity != null && itCity.getTourType() == 0) {
                    CityObject city = DataLoad.loadCityObject(itCity.getId());
                    if (city != null) {
                        List<ITourData> tTourList = city.getAllITourData();
                        int iCount = 5;
                        if (tTourList.size() < 5) {
                            iCount = tTourList.size();
                        }

                        int now = 0;
                        for (int i = 0; i < mainCountryObject.getAllITourData().size(); i++) {
                            ITourData itTour = mainCountryObject.getAllITourData().get(i);
                            recommendObjectList.add(itTour);
                            now++;
                            if (now == iCount){
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Season tiles show the country's hot spots. CityAdapter displays at most 6 of them, and
        // getToDeailActivityIntent reads each hot spot's id and type when one is tapped.
        if (cityObjectList != null) {
            cityObjectList.clear();

            mainCountryObject = (CountryObject) itMainData;
            List<HotSpot> hotList = mainCountryObject.hotSpotList;
            for (int i = 0; i < hotList.size(); i++) {
                HotSpot itHot = hotList.get(i);
                cityObjectList.add(itHot);
            }

        }


        // Voice tiles are built only while the list is empty, so a second call keeps the existing
        // tiles instead of appending duplicates.
        if (cityOrCountryVoiceJSONObjects.size() == 0) {
            CountryObject countryObject = (CountryObject) itMainData;
            List<ITourData> allCityList = countryObject.getAllITourData();
            Log.d("loadDataWhenCountryMode", "loadDataWhenCountryMode() allCityList=" + allCityList.size());
            for (int j = 0; j < allCityList.size(); j++) {
                ITourData itData = allCityList.get(j);
                Log.d("loadDataWhenCountryMode", "loadDataWhenCountryMode() itData=" + itData.getTourName() + " " + itData.getTrueVoiceNum());
                if (itData.getTrueVoiceNum() > 0) {
                    CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject = TourDataTool.getCityOrCountryVoiceJSONObject(itData);
                    Log.d("loadDataWhenCountryMode", "loadDataWhenCountryMode() before added");
                    cityOrCountryVoiceJSONObjects.add(cityOrCountryVoiceJSONObject);
                }
            }

            Log.d("loadDataWhenCountryMode", "loadDataWhenCountryMode() this.cityOrCountryVoiceJSONObjects=" + cityOrCountryVoiceJSONObjects.size());
            // Hides the "more" link when all tiles fit: CityAdapter shows at most 6, so 6 or fewer
            // entries leave nothing extra to reach.
            if (cityOrCountryVoiceJSONObjects.size() <= 6) {
                this.setCVVoiceMore(false, "loadDataWhenCountryMode");
            }
            if (cityOrCountryVoiceJSONObjects.size() == 0) {
                cv_voice.setVisibility(View.GONE);
            }
        }
        this.refreshData();
    }


    /**
     * Pushes the refilled lists to the screen. It notifies each adapter, re-lays out the grids,
     * schedules a rebind of the page row, rebuilds the download card, fires the load callback and
     * requests weather. Any exception is printed and stops the rest of the sequence.
     */
    private void refreshData() {
        Log.d("loadDataWhenSceneMode", " refreshData() called ");
        try {
            // The four lists are created in onCreate, so this guard fails only when a loader runs
            // before onCreate.
            if (topRecommendObjectList != null && recommendObjectList != null && cityObjectList != null && themePlayObjectList != null) {
                Log.d("loadDataWhenSceneMode", " refreshData() called inside");
                if (cityOrCountryVoiceJSONObjects != null) {
                    Log.d("loadDataWhenSceneMode", " refreshData() called cityOrCountryVoiceJSONObjects=" + cityOrCountryVoiceJSONObjects.size());
                    voiceAdapter.notifyDataSetChanged();
                }
                cityAdapter.notifyDataSetChanged();
                recommendAdapter.notifyDataSetChanged();
                // themePlayAdapter is created only when the app type is not 1, so it is null in
                // type-1 mode and must not be notified.
                if (GlobalParam.getCurrentAppType() != 1) {
                    themePlayAdapter.notifyDataSetChanged();
                }
                topPagerAdapter.notifyDataSetChanged();
                refreshView();


                Log.d("loadDataWhenSceneMode", " refreshDownloadDestination() called 1");
                // Posts the page-row notify 1000 ms later instead of calling it here, because
                // refreshData is reached from inside AllAdapter's bind. The rebind it causes does
                // not reload data, because isLoaded is already true.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        allAdapter.notifyDataSetChanged();
                    }
                }, 1000);
                Log.d("loadDataWhenSceneMode", " refreshDownloadDestination() called 2");
                refreshDownloadDestination();

                Log.d("loadDataWhenSceneMode", " refreshDownloadDestination() called 3");
                if (onMainFragmentLoaded != null) {
                    Log.d("loadDataWhenSceneMode", " onMainFragmentLoaded() called");
                    onMainFragmentLoaded.onMainFragmentLoaded();
                }


                // Requested last, after the load callback has run. The result arrives through
                // onGetWeatherSuccess or onGetWeatherFailed.
                this.getWeather();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing in the background. It exists so that a page change requested from the Timer
     * thread reaches the pager through onPostExecute, which AsyncTask runs on the main thread.
     */
    private class ChangePictureAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isCancelled()) {
                // Advances only when the pager has pages, no finger is on it, and at least 5000 ms
                // have passed since the last touch. For example, a touch 3 seconds ago skips this
                // tick, and the next 5-second tick moves the page.
                if (topPagerAdapter != null && vp_top != null && topPagerAdapter.getCount() > 0 && !vp_top.isFingerInViewPager() && System.currentTimeMillis() - vp_top.getLastTouchTimeMill() >= 5000) {
                    int now = vp_top.getCurrentItem();
                    // On the last page it returns to page 0. Otherwise it scrolls smoothly to the
                    // next page.
                    if (now + 1 == topPagerAdapter.getCount()) {
                        vp_top.setCurrentItem(0);
                    } else {
                        vp_top.setCurrentItem(now + 1, true);
                    }
                }
            }
        }
    }

    /**
     * Runs on the Timer thread every 5 seconds and starts a new ChangePictureAsyncTask each time,
     * because one AsyncTask instance can execute only once.
     */
    public class ChangePictureTimerTask extends TimerTask {
        @Override
        public void run() {
            ChangePictureAsyncTask changePictureAsyncTask = new ChangePictureAsyncTask();
            changePictureAsyncTask.execute();
        }
    }

    /**
     * Main tour name stored by getWeather and read by onGetWeatherSuccess to prefix the weather
     * text.
     */
    private String  cityName;

    /**
     * Creates the shared lists and the adapters that wrap them, registers for download broadcasts,
     * resolves the current tour id and type, and starts the banner timer. The adapters must be
     * built after the lists so they hold the same objects the loaders refill.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topRecommendObjectList = new ArrayList<>();
        cityObjectList = new ArrayList<>();
        recommendObjectList = new ArrayList<>();
        themePlayObjectList = new ArrayList<>();
        // Replaces the list from the field initializer. voiceAdapter is built below on this new
        // list, so the loaders' clear-and-refill reaches it.
        cityOrCountryVoiceJSONObjects = new ArrayList<>();

        if (GlobalParam.getCurrentAppType() != 1) {
            themePlayAdapter = new ThemePlayAdapter();
        }
        recommendAdapter = new RecommendAdapter(recommendObjectList);
        cityAdapter = new CityAdapter(cityObjectList);
        topPagerAdapter = new TopPagerAdapter(topRecommendObjectList);
        voiceAdapter = new CityAdapter(cityOrCountryVoiceJSONObjects);

        // Listens for "DataDownAction" broadcasts. onDestroy unregisters the receiver, so the two
        // calls must stay paired on the same activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DataDownAction");
        getActivity().registerReceiver(dataLoadBroadcastReceiver, intentFilter);

        // App type 1 takes the id and type from the main tour data; any other type uses the last
        // known location. The -1 defaults remain if the main data is missing.
        if (GlobalParam.getCurrentAppType() == 1) {
            ITourData itMainData = MyApp.getInstance().getMainTourData("MainFrag gotoTour");
            if (itMainData != null) {
                iCurrentId = itMainData.getId();
                iCurrentType = itMainData.getTourType();
            } else {
                MyApp.saveLogAbsolute("mainfragment 1 onCreate null ", "UncaughtExceptionHandler.txt");
            }
        } else {
            iCurrentId = TourDataTool.getLastKnownLocationId();
            iCurrentType = TourDataTool.getLastKnownLocationObjectType();
        }
        enterGuiderUtil = new EnterGuiderUtil(getContext(), iCurrentId, iCurrentType, -1);

        // The null check starts the banner timer only once per fragment instance. Its first tick
        // runs immediately and the rest follow every 5000 ms.
        if (timerAutoMessage == null) {
            timerAutoMessage = new Timer();
            timerAutoMessage.scheduleAtFixedRate(autoMsgTask, 0, 5000);

            MyApp.saveLog("------> scheduleAtFixedRate called ", "handlerSetMsg.txt");
        }
    }

    /**
     * Rebinds a single download tile when a broadcast with data type 0 names a tour id and type
     * that are in downloadDataBaseObjects. That list is created in AllViewHolder, so it must exist
     * before such a broadcast arrives.
     */
    private BroadcastReceiver dataLoadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int dataDownActionId = intent.getIntExtra("DataDownActionId", -1);
            int dataDownActionType = intent.getIntExtra("DataDownActionType", -1);
            int dataDownActionDataType = intent.getIntExtra("DataDownActionDataType", -1);
            if (dataDownActionDataType == 0) {
                if (downloadDataBaseObjects.size() > 0) {
                    DownloadDataBaseObject itData;
                    int index = -1;
                    for (int i = 0; i < downloadDataBaseObjects.size(); i++) {
                        itData = downloadDataBaseObjects.get(i);
                        if (itData.tour_type == dataDownActionType && itData.tour_id == dataDownActionId) {
                            index = i;
                            break;
                        }
                    }
                    // index stays -1 when the tour is not among the listed downloads, and the
                    // broadcast is then ignored.
                    if (index >= 0 && downloadAdapter != null) {
                        downloadAdapter.notifyItemChanged(index);
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(dataLoadBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Rebuilds the download card from DownloadService's list, keeping only downloaded entries. It
     * shows the card only for app type 2 with at least one entry, sizes the grid to one or two
     * rows, and enables the "more" link beyond 6 entries.
     */
    public void refreshDownloadDestination() {
        List<DownloadDataBaseObject> allObjects;
        List<DownloadDataBaseObject> isDownloadObjects;

        // cv_download is assigned in AllViewHolder, so calls made before the page row is bound do
        // nothing.
        if (cv_download != null) {

            allObjects = DownloadService.getDownloadList();
            isDownloadObjects = new ArrayList<>();

            for (int i = 0; i < allObjects.size(); i++) {
                DownloadDataBaseObject data = allObjects.get(i);
                if (data.isDownload()) {
                    isDownloadObjects.add(data);
                }
            }
            int appType = GlobalParam.getCurrentAppType();

            if (isDownloadObjects.size() > 0 && appType == 2) {
                cv_download.setVisibility(View.VISIBLE);
                downloadDataBaseObjects.clear();
                downloadDataBaseObjects.addAll(isDownloadObjects);

                // Each row is one small tile plus 50 dp for its text. For example, 349 px tiles at
                // density 3 give 349 + 150 = 499 px per row, so 5 downloads need 998 px and 2
                // downloads need 499 px.
                if (isDownloadObjects.size() > 3) {
                    rv_download.getLayoutParams().height = (smallGridWidthAndHeight + DensityUtil.dip2px(50)) * 2;
                } else {
                    rv_download.getLayoutParams().height = smallGridWidthAndHeight + DensityUtil.dip2px(50);
                }

                // DownloadAdapter shows at most 6 tiles, so the "more" link is enabled only when
                // there are entries beyond them. Otherwise its listener is removed and its label
                // hidden.
                if (isDownloadObjects.size() > 6) {
                    v_download_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(view.getContext(), DownloadActivity.class);
                            view.getContext().startActivity(intent);
                        }
                    });
                    tv_download_more.setVisibility(View.VISIBLE);
                } else {
                    v_download_more.setOnClickListener(null);
                    tv_download_more.setVisibility(View.GONE);
                }
            } else {
                cv_download.setVisibility(View.GONE);
                downloadDataBaseObjects.clear();
            }

            downloadAdapter.notifyDataSetChanged();

            isDownloadObjects.clear();
            allObjects.clear();
        }
    }

    /**
     * The pager's page-change listener disables this layout while the pager is being dragged, so a
     * horizontal swipe does not also trigger a refresh.
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    /**
     * Stores the container's context for the message and weather code, then inflates the page and
     * attaches a one-row AllAdapter. measureGrid runs before the first layout pass creates the
     * row, so tile sizes are ready when the holders are built.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = container.getContext();

        textSizePX = DensityUtil.dip2px(14);
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_mainfragment,null);
        rv_main = (RecyclerView) view.findViewById(R.id.rv_main);

        rv_main.setLayoutManager(new LinearLayoutManager(container.getContext()));
        rv_main.setAdapter(allAdapter = new AllAdapter());

        measureGrid();
        return view;
    }

    /**
     * Dispatches taps on the go-to-tour view, the "more" views and the message banner. The views
     * were registered with this listener in AllViewHolder.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.view_go_to_tour:
                // In map mode 1, the default center, when present, is passed through
                // EvilTransform.transform before DefinitionAdv.setlocationOriginal stores it. The
                // guider is then rebuilt for the main tour and started with false.
                if (OtherAppUtil.getMapMode() == 1) {
                    GeoCoordinate coord = null;
                    GeoCoordinate geoCoord;
                    coord = MyApp.getInstance().getDefaultCenter();
                    if (coord != null) {
                        geoCoord = EvilTransform.transform(coord.getLatitude(), coord.getLongitude());
                        DefinitionAdv.setlocationOriginal(geoCoord.getLatitude(), geoCoord.getLongitude());
                    }
                    ITourData itData = MyApp.getInstance().getMainTourData("");
                    if (itData != null) {
                        enterGuiderUtil = new EnterGuiderUtil(getContext(), itData.getId(), itData.getTourType(), 1);
                        enterGuiderUtil.startEnterGuider(false);
                    } else {
                        MyApp.saveLogAbsolute("onCreate null 1 ", "UncaughtExceptionHandler.txt");
                    }
                } else {
                    // In other map modes, a known default center opens the relocation dialog.
                    // Without one, the guider is started for the same id and type onCreate would
                    // choose.
                    GeoCoordinate coord = null;
                    coord = MyApp.getInstance().getDefaultCenter();
                    if (coord != null) {
                        MyApp.saveLog("createRelocationDialog called ", "LogsortLogsort.txt");
                        enterGuiderUtil.createRelocationDialog(coord);
                    } else {
                        int iId = -1;
                        int iType = -1;
                        if (GlobalParam.getCurrentAppType() == 1) {
                            ITourData itMainData = MyApp.getInstance().getMainTourData("MainFrag gotoTour");
                            if (itMainData != null) {
                                iId = itMainData.getId();
                                iType = itMainData.getTourType();
                            } else {
                                MyApp.saveLogAbsolute("view_go_to_tour main null", "UncaughtExceptionHandler.txt");
                            }
                        } else {
                            iId = TourDataTool.getLastKnownLocationId();
                            iType = TourDataTool.getLastKnownLocationObjectType();
                        }
                        enterGuiderUtil.setTourData(iId, iType, null);
                        enterGuiderUtil.startEnterGuider(true);
                    }
                }
                break;
            case R.id.v_season_more:
                gotoMore(2);
                break;
            case R.id.v_theme_play_more:
                gotoMore(3);
                break;
            // In app type 1, the voice screen depends on the main tour type: types 0 and 2 open
            // the city voice activity and type 1 opens the main one. Other app types open the
            // all-city list.
            case R.id.v_voice_more:
                Log.d("v_voice_more", "v_voice_more called ");
                if (GlobalParam.getCurrentAppType() == 1) {
                    ITourData itMainData = MyApp.getInstance().getMainTourData("MainFrag v_voice_more");
                    if (itMainData != null) {
                        int iMainType = itMainData.getTourType();
                        if (iMainType == 0) {
                            MyApp.startCityTrueVoiceActivity_ITourData(getActivity(), itMainData, false);
                        } else if (iMainType == 1) {
                            MyApp.startMainTrueVoiceActivity(getActivity(), itMainData, false);
                        } else if (iMainType == 2) {
                            Log.d("v_voice_more", "v_voice_more Scene called ");
                            MyApp.startCityTrueVoiceActivity_ITourData(getActivity(), itMainData, false);
                        }
                    } else {
                        MyApp.saveLogAbsolute("v_voice_more main null", "UncaughtExceptionHandler.txt");
                    }
                } else {
                    intent  = new Intent(getActivity(), NewModuleAllCityActivity.class);
                    startActivity(intent);
                }
                break;
            // Hides the banner and clears the static on-flag. handler_set_msg checks that flag and
            // stops showing messages until it is set to true again.
            case R.id.btn_close_top_msg:
                cv_top_msg.setVisibility(View.GONE);
                b_cv_top_msg_on = false;
                break;
            case R.id.tv_top_msg_body:
                MyApp.saveLog("tv_top_msg_body called   iPosition=" + iPosition, "handlerSetMsg.txt");
                MyApp.saveLog("tv_top_msg_body called   msgArray.size()=" + msgArray.size(), "handlerSetMsg.txt");

                // iPosition is the index of the message shown last. The range check matters
                // because setTopMessage may have rebuilt msgArray since that message was
                // displayed.
                if (iPosition >= 0 && iPosition < msgArray.size()) {
                    int iIndex = DataLoad.getIntVal(msgArray.get(iPosition)[1]);
                    MyApp.saveLog("tv_top_msg_body called   iIndex=" + iIndex, "handlerSetMsg.txt");
                    MyApp.saveLog("tv_top_msg_body called   msgArray.get(iPosition)[0]=" + msgArray.get(iPosition)[0], "handlerSetMsg.txt");
                    MyApp.saveLog("tv_top_msg_body called   msgArray.get(iPosition)[1]=" + msgArray.get(iPosition)[1], "handlerSetMsg.txt");
                    // Key 0 opens the Google Play purchase screen or the code-entry dialog, but
                    // only while bFullVersion is false. Key 1 opens the other-apps list.
                    if (iIndex == 0) {
                        if (bFullVersion == false) {
                            if (GooglePlayUtil.isGoogleVersion(context)) {
                                Intent intent2 = new Intent(context, PayMethodSelectGroupForGoogleActivity.class);
                                intent2.putExtra("phone", "");
                                intent2.putExtra("strOrderString", "");
                                context.startActivity(intent2);
                            } else {
                                enterGuiderUtil.createEnterCodeDialog();
                            }
                        }
                    } else if (iIndex == 1) {
                        this.gotoAllApp();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * On Google builds it opens the developer page named in googledevname. Otherwise it starts
     * WebMoreApp with the more_string title.
     */
    private void gotoAllApp() {
        Context context = getActivity();
        if (GooglePlayUtil.isGoogleVersion(context)) {
            String strPlayDev = this.getResources().getString(R.string.googledevname);
            GooglePlayUtil.OpenGoogleAcct(context, strPlayDev);
        } else {
            String strTitle = this.getResources().getString(R.string.more_string);
            Bundle bundleLocal = new Bundle();
            bundleLocal.putString("title", strTitle);
            Intent intent;
            intent = new Intent(context, WebMoreApp.class);
            intent.putExtras(bundleLocal);
            startActivity(intent);
        }
    }


    /**
     * Rebinds the pager and its dots, then sets the heights of the recommendation, season, theme
     * and voice grids from the list sizes. isRefreshView records whether this completed without an
     * exception.
     */
    private void refreshView() {
        Log.d("loadDataWhenSceneMode", " refreshView() called inside");
        try {
            // Setting the adapter again makes the pager read the views that topPagerAdapter.update
            // just rebuilt. The dots are recreated to match and the first one is marked selected.
            vp_top.setAdapter(topPagerAdapter);
            addSelector(ll_vp_item, topRecommendObjectList.size());
            settemSelect(ll_vp_item, 0);

            ViewGroup.LayoutParams rv_recommend_scene_lp = rv_recommend_scene.getLayoutParams();
            rv_recommend_scene_lp.height = bigGridWidthAndHeight;

            if (GlobalParam.getCurrentAppType() == 1) {
                tv_season_play.setText(getString(R.string.recommend_city));
            } else {
                String strTmp = getString(R.string.season_play);
                tv_season_play.setText(String.format(strTmp, now_month));
            }

            ViewGroup.LayoutParams rv_season_lp = rv_season.getLayoutParams();
            // Grids have three columns, so up to 3 items fit in one row and more need two. For
            // example, with 349 px tiles, 3 items give 349 px and 5 give 698 px; adapters cap the
            // items at 6.
            if (cityObjectList.size() <= 3) {
                rv_season_lp.height = smallGridWidthAndHeight;
            } else {
                rv_season_lp.height = smallGridWidthAndHeight * 2;
            }

            ViewGroup.LayoutParams rv_theme_play_lp = rv_theme_play.getLayoutParams();
            if (themePlayObjectList.size() <= 3) {
                rv_theme_play_lp.height = smallGridWidthAndHeight;
            } else {
                rv_theme_play_lp.height = smallGridWidthAndHeight * 2;
            }


            if (cityOrCountryVoiceJSONObjects != null) {
                ViewGroup.LayoutParams rv_voice_lp = rv_voice.getLayoutParams();
                if (cityOrCountryVoiceJSONObjects.size() <= 3) {
                    rv_voice_lp.height = smallGridWidthAndHeight;
                } else {
                    rv_voice_lp.height = smallGridWidthAndHeight * 2;
                }
                Log.d("loadDataWhenSceneMode", " refreshView() called cityOrCountryVoiceJSONObjects");
            }
            isRefreshView = true;
        } catch (Exception ex) {
            isRefreshView = false;
        }
        Log.d("loadDataWhenSceneMode", " refreshView() called cityOrCountryVoiceJSONObjects 2");
    }

    private boolean isRefreshView = false;

    /**
     * Worked example: a 1080 px screen with 16 px margins gives small = (1080 − 32) / 3 ≈ 349.3,
     * truncated to 349, and big = 1048 / 2 = 524.
     */
    private void measureGrid() {
        float margin = getResources().getDimension(R.dimen.card_left_right_margin);
        float small = ((float) screenWidth() - 2 * margin) / 3;
        float big = ((float) screenWidth() - 2 * margin) / 2;

        smallGridWidthAndHeight = (int) small;
        bigGridWidthAndHeight = (int) big;
    }

    /**
     * Crops to a centred square. For an 800×600 bitmap the first call takes x = 400 − 300 = 100
     * and a 600×600 square; the second call then uses y = 0. For a 400×600 bitmap only the second
     * call runs, with y = 300 − 200 = 100.
     */
    private Bitmap cropBitmapToSquare(Bitmap bmp) {
        if (bmp.getWidth() >= bmp.getHeight()) {
            bmp = Bitmap.createBitmap(bmp, bmp.getWidth() / 2 - bmp.getHeight() / 2, 0, bmp.getHeight(), bmp.getHeight());
        }

        return Bitmap.createBitmap(bmp, 0, bmp.getHeight() / 2 - bmp.getWidth() / 2, bmp.getWidth(), bmp.getWidth());
    }

    /**
     * Maps any supported list item to a DetailActivity intent carrying id, type, name, image and
     * the mid image size. For an unrecognised object, id and type stay -1 and name and image stay
     * null.
     */
    private Intent getToDeailActivityIntent(AppCompatActivity activtiy, Object object) {
        int id = -1, type = -1;
        String name = null, image = null;
        int image_type = ImageDownloaderClass.mid;
        if (object instanceof ModelCityObject) {
            ModelCityObject cityObject = (ModelCityObject) object;
            id = cityObject.getCity_id();
            name = cityObject.getName();
            image = cityObject.getThumb_file_md5();
            type = 0;
        } else if (object instanceof ModelSceneObject) {
            ModelSceneObject sceneObject = (ModelSceneObject) object;
            id = sceneObject.getScene_id();
            type = 2;
            name = sceneObject.getName();
            image = sceneObject.getThumb_file_md5();
        } else if (object instanceof ModelSpotObject) {
            ModelSpotObject spotObject = (ModelSpotObject) object;
            id = spotObject.getComplex_id();
            type = 3;
            name = spotObject.getName();
            image = spotObject.getThumb_file_md5();
        } else if (object instanceof TopRecommendObject) {
            TopRecommendObject topRecommendObject = (TopRecommendObject) object;
            // The pager stores ids as strings, so the id is parsed back to an int here through
            // DataLoad.getIntVal.
            id = DataLoad.getIntVal(topRecommendObject.id);
            type = topRecommendObject.type;
            name = topRecommendObject.desc;
            image = topRecommendObject.image;
        } else if (object instanceof RecommendObject) {
            RecommendObject recommendObject = (RecommendObject) object;
            id = recommendObject.id;
            type = recommendObject.type;
            name = recommendObject.name;
            image = recommendObject.thumb_file_md5;
        } else if (object instanceof ITourData) {
            ITourData iTourData = (ITourData) object;
            id = iTourData.getId();
            type = iTourData.getTourType();
            name = iTourData.getTourName();
            image = iTourData.getThumbName();
        } else if (object instanceof HotSpot) {
            HotSpot hotSpot = (HotSpot) object;
            id = hotSpot.complex_id;
            type = hotSpot.object_type_id;
            name = hotSpot.name;
            image = hotSpot.thumb_image_file_md5;
        }
        Intent intent = new Intent(activtiy, DetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putInt("type", type);
        bundle.putString("name", name);
        bundle.putInt("image_type", image_type);
        bundle.putString("image", image);
        intent.putExtras(bundle);

        return intent;
    }

    /**
     * Rebuilds one 4 dp dot per pager page. With one page or none the row is made INVISIBLE, so it
     * keeps its space without showing a lone dot.
     */
    private void addSelector(LinearLayout ll_vp_item, int size) {
        ll_vp_item.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(4), DensityUtil.dip2px(4));
            layoutParams.setMargins(DensityUtil.dip2px(2), DensityUtil.dip2px(2), DensityUtil.dip2px(2), DensityUtil.dip2px(4));
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(R.drawable.ic_circle_unselect);
            ll_vp_item.addView(imageView);
        }

        if (size <= 1) {
            ll_vp_item.setVisibility(View.INVISIBLE);
        } else {
            ll_vp_item.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets every dot, then marks the one at position. When position has no dot (for example,
     * page 0 with an empty pager), getChildAt returns null and the resulting exception is
     * swallowed.
     */
    private void settemSelect(LinearLayout ll_vp_item, int position) {
        for (int i = 0; i < ll_vp_item.getChildCount(); i++) {
            ((ImageView) ll_vp_item.getChildAt(i)).setImageResource(R.drawable.ic_circle_unselect);
        }
        ImageView childAt = (ImageView) ll_vp_item.getChildAt(position);
        try {
            childAt.setImageResource(R.drawable.ic_circle_selected);
        } catch (Exception exception) {

        }
    }

    /**
     * Stops any previous timer first, so repeated resumes do not run two pager timers at once. The
     * first advance comes after 5 seconds, then every 5 seconds.
     */
    private void startChangePictureTimerTask() {
        stopChangePictureTimerTask();
        timer = new Timer();
        timer.schedule(new ChangePictureTimerTask(), 5000, 5000);
    }

    private void stopChangePictureTimerTask() {
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Hides any guider dialog left open, restarts the pager timer, and rebuilds the banner
     * messages on every resume except the first.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (enterGuiderUtil != null) {
            enterGuiderUtil.hideDialog();
        }
        startChangePictureTimerTask();

        if (bResumed) {
            this.setTopMessage();
        }
        bResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopChangePictureTimerTask();
    }

    /**
     * Passes the section code in the "data" extra to MoreActivity. Season uses 2 and themes use 3;
     * the theme tile click uses 7 with the same extra.
     */
    private void gotoMore(int id) {
        Intent intent = new Intent(getContext(), MoreActivity.class);
        intent.putExtra("data", id);
        startActivity(intent);
    }

    private TextView tv_download_more;

    /**
     * Shows the recommendations as two cells. Cell 0 is a big tile for the first object; cell 1 is
     * a nested 2×2 grid through SmallAdapter for objects 1 to 4.
     */
    public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {

        public List<Object> recommendObjects;
        public int TYPE_VIEW = 0;
        public int TYPE_ADAPTER = 1;

        public RecommendAdapter(List<Object> recommendObjects) {
            this.recommendObjects = recommendObjects;
        }

        @Override
        public int getItemCount() {
            // An empty list gives no cells. Any non-empty list gives both cells, and SmallAdapter
            // hides the small tiles that have no object.
            return recommendObjects.size() == 0 ? 0 : 2;
        }

        @Override
        public void onBindViewHolder(RecommendViewHolder holder, int position) {
            if (position == 0 && holder.ViewType == TYPE_VIEW) {
                Object object = recommendObjects.get(0);
                if (object != null) {
                    String name = null;
                    String thumb = null;
                    holder.textView.setText(null);
                    // Resets the text and puts a placeholder image first, so a recycled tile does
                    // not keep the previous name or picture while the new one loads.
                    holder.imageView.setImageBitmap(ImageDownLoader.getDefault_bmp640_400());
                    if (object instanceof RecommendObject) {
                        RecommendObject recommendObject = (RecommendObject) object;
                        name = recommendObject.name;
                        thumb = recommendObject.thumb_file_md5;
                    } else if (object instanceof ITourData) {
                        ITourData iTourData = (ITourData) object;
                        name = iTourData.getTourName();
                        thumb = iTourData.getThumbName();


                    }
                    if (name != null) {
                        holder.textView.setText(name);
                    }
                    if (thumb != null) {
                        // The tag records which thumbnail this tile wants. Both the file branch
                        // and the download branch compare against it before setting a bitmap, so a
                        // late result cannot land on a view bound to another item.
                        holder.imageView.setTag(thumb);

                        ImageView iv_topimg = holder.imageView;
                        String icon = thumb;
                        if (icon != null && !icon.isEmpty()) {
                            // Uses the local thumbnail file under DefinitionAdv.getThumbPath when
                            // it exists. Otherwise it downloads in the background.
                            final File file = new File(DefinitionAdv.getThumbPath() + File.separator + icon);
                            if (file.exists() && file.isFile()) {
                                final Bitmap topBitmap = BitmapFactory.decodeFile(file.toString());
                                if (iv_topimg.getTag() != null && iv_topimg.getTag().equals(icon)) {
                                    iv_topimg.setImageBitmap(topBitmap);
                                }
                            } else {
                                // Downloads on a new thread. Only status 10001 is treated as
                                // success; the file is then decoded and set on the UI thread if
                                // the activity still exists and the tag still matches.
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageDownloaderClass imageDownloaderClass = new ImageDownloaderClass();
                                        final ImageDownloadStatus imageDownloadStatus = imageDownloaderClass.DownloadMidPicture(icon);
                                        if (imageDownloadStatus.getStatus() == 10001) {
                                            if (getActivity() != null) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        final File file = imageDownloadStatus.getFile();
                                                        if (file.exists() && file.isFile()) {
                                                            Bitmap topBitmap = BitmapFactory.decodeFile(file.toString());
                                                            if (iv_topimg.getTag() != null && iv_topimg.getTag().equals(icon)) {
                                                                iv_topimg.setImageBitmap(topBitmap);
                                                            }
                                                        }

                                                    }
                                                });
                                            }
                                        }
                                    }
                                };
                                new Thread(runnable).start();
                            }
                        }


                    }
                }
            } else if (position == 1 && holder.ViewType == TYPE_ADAPTER) {
                // Creates a fresh SmallAdapter on every bind. It reads recommendObjects directly,
                // so it always shows the current list contents.
                SmallAdapter smallAdapter = new SmallAdapter();
                holder.recyclerView.setAdapter(smallAdapter);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_VIEW : TYPE_ADAPTER;
        }

        /**
         * Both cell kinds are square big tiles. Type 0 gets the content view built by
         * getContentView; type 1 gets a two-column RecyclerView tagged so the holder can find it.
         */
        @Override
        public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int type = 0;
            LinearLayout rootView = new LinearLayout(parent.getContext());
            rootView.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams rootViewLayoutParams = new ViewGroup.LayoutParams(bigGridWidthAndHeight, bigGridWidthAndHeight);
            rootView.setLayoutParams(rootViewLayoutParams);
            if (viewType == 0) {
                type = TYPE_VIEW;
                rootView.addView(getContentView(bigGridWidthAndHeight, parent.getContext()));
            } else if (viewType == 1) {
                type = TYPE_ADAPTER;
                RecyclerView recyclerView = new RecyclerView(parent.getContext());
                LinearLayout.LayoutParams recyclerViewLayoutParams = new LinearLayout.LayoutParams(bigGridWidthAndHeight, bigGridWidthAndHeight);
                recyclerView.setLayoutParams(recyclerViewLayoutParams);
                recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                recyclerView.setTag("recyclerView");
                recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 2));
                rootView.addView(recyclerView);
            }
            return new RecommendViewHolder(rootView, type, 0);
        }

        /**
         * Builds a square tile 8 dp smaller than its cell. It stacks a centre-cropped image, a 24
         * dp name bar along the bottom with rounded lower corners, and a full-size overlay for the
         * touch highlight. The views are tagged so holders can find them.
         */
        private View getContentView(int widthAndHeight, Context context) {
            int width;
            if (widthAndHeight == bigGridWidthAndHeight) {
                width = bigGridWidthAndHeight - DensityUtil.dip2px(8);
            } else {
                width = widthAndHeight - DensityUtil.dip2px(8);
            }
            RelativeLayout contentView = new RelativeLayout(context);
            LinearLayout.LayoutParams contentViewLayoutParams = new LinearLayout.LayoutParams(width, width);
            contentView.setLayoutParams(contentViewLayoutParams);
            contentView.setTag("contentView");

            ImageView imageView = new ImageView(context);
            RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(imageLayoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag("imageView");
            contentView.addView(imageView);

            RelativeLayout bottomRelativeLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams bottomRelativeLayoutLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(24));
            bottomRelativeLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomRelativeLayout.setLayoutParams(bottomRelativeLayoutLayoutParams);
            bottomRelativeLayout.setTag("bottomRelativeLayout");
            contentView.addView(bottomRelativeLayout);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(getResources().getColor(R.color.color_card_item_spot_name_shape_height));
            // For a 524 px big cell at density 3, width is 524 − 24 = 500 and r = 500 / 50 = 10.
            float r = width / ratio;
            // The eight values are x and y pairs for the top-left, top-right, bottom-right and
            // bottom-left corners, so only the bottom corners are rounded.
            gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, r, r, r, r});
            bottomRelativeLayout.setBackgroundDrawable(gradientDrawable);


            TextView textView = new TextView(context);
            RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView.setLayoutParams(textViewLayoutParams);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePX);
            textView.setTag("textView");
            textView.setSingleLine();
            textView.setTextColor(context.getResources().getColor(android.R.color.white));
            textView.setEllipsize(TextUtils.TruncateAt.END);
            bottomRelativeLayout.addView(textView);

            View topView = new View(getContext());
            RelativeLayout.LayoutParams topViewLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            topView.setLayoutParams(topViewLP);
            topView.setTag("topView");
            try {
                // Gives the overlay the theme's selectableItemBackground, so taps show the
                // standard highlight. If the theme lookup fails, the overlay stays without a
                // background.
                int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(attrs);
                Drawable drawable = typedArray.getDrawable(0);
                typedArray.recycle();
                topView.setBackgroundDrawable(drawable);
            } catch (Exception ex) {

            }
            contentView.addView(topView);

            return contentView;
        }

        /**
         * Finds the tagged child views for its view type. adapterType is the offset from the
         * holder's position to the index in recommendObjects.
         */
        public class RecommendViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageView;
            public TextView textView;
            public RecyclerView recyclerView;
            public int ViewType;
            public RelativeLayout contentView;
            public RelativeLayout bottomRelativeLayout;

            @SuppressLint("NewApi")
            public RecommendViewHolder(View itemView, int ViewType, final int adapterType) {
                super(itemView);

                this.ViewType = ViewType;
                if (ViewType == TYPE_VIEW) {
                    contentView = (RelativeLayout) itemView.findViewWithTag("contentView");
                    imageView = (ImageView) itemView.findViewWithTag("imageView");
                    bottomRelativeLayout = (RelativeLayout) itemView.findViewWithTag("bottomRelativeLayout");
                    textView = (TextView) itemView.findViewWithTag("textView");
                    View topView = itemView.findViewWithTag("topView");
                    topView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The big tile uses offset 0 and SmallAdapter holders use offset 1.
                            // For example, the second small tile (position 1) opens
                            // recommendObjects[2].
                            int truePosition = adapterType + getLayoutPosition();
                            Object object = recommendObjects.get(truePosition);
                            if (object != null) {
                                getActivity().startActivity(getToDeailActivityIntent((AppCompatActivity) getActivity(), object));
                            }
                        }
                    });
                } else if (ViewType == TYPE_ADAPTER) {
                    recyclerView = (RecyclerView) itemView.findViewWithTag("recyclerView");
                    // Disables nested scrolling on the inner grid on API 21 and above, so it does
                    // not scroll inside the page.
                    if (Build.VERSION.SDK_INT >= 21) {
                        recyclerView.setNestedScrollingEnabled(false);
                    }
                }
            }
        }

        /**
         * Lays out four half-size tiles under the big one, showing recommendObjects entries 1 to
         * 4.
         */
        public class SmallAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {

            @Override
            public int getItemCount() {

                // The count is fixed at 4 whatever the list holds. Positions with no object are
                // hidden in onBindViewHolder.
                return 4;
            }

            @Override
            public void onBindViewHolder(final RecommendViewHolder holder, int position) {
                Object object = null;
                try {
                    // A position past the end of the list throws, and the exception is swallowed
                    // here, leaving object null so the tile is hidden below.
                    object = recommendObjects.get(position + 1);
                } catch (Exception e) {

                }
                if (object != null) {
                    String name = null;
                    String thumb = null;
                    if (object instanceof RecommendObject) {
                        RecommendObject recommendObject = (RecommendObject) object;
                        name = recommendObject.name;
                        thumb = recommendObject.thumb_file_md5;
                    } else if (object instanceof ITourData) {
                        ITourData iTourData = (ITourData) object;
                        name = iTourData.getTourName();
                        thumb = iTourData.getThumbName();
                    }
                    if (holder.ViewType == TYPE_VIEW) {
                        holder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());
                        holder.textView.setText(null);
                        if (name != null) {
                            holder.textView.setText(name);
                        }
                        if (thumb != null) {
                            holder.imageView.setTag(thumb);
                            final String finalThumb = thumb;
                            // Loads the mid-size image. Once the tag still matches, it crops the
                            // image to a square, rounds it with a radius of width / ratio, and
                            // posts it to the UI thread.
                            MyApp.getInstance().loadMidImageUnlimted(thumb, holder.imageView, new OnImageDownloadedReturn() {
                                @Override
                                public void onSuccess(final Bitmap bmp, Object name, final ImageView iv, boolean isFromMemory) {
                                    if (finalThumb.equals(holder.imageView.getTag())) {
                                        Bitmap bitmap = cropBitmapToSquare(bmp);
                                        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), bitmap);
                                        roundedDrawable.setCornerRadius(bitmap.getWidth() / ratio);
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    holder.imageView.setImageDrawable(roundedDrawable);
                                                }
                                            });
                                        }

                                    }
                                }

                                @Override
                                public void onFailed() {

                                }
                            });
                        }
                    }
                } else {
                    // Uses INVISIBLE, so the 2×2 grid keeps its shape when fewer than four
                    // recommendations exist.
                    holder.itemView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LinearLayout rootView = new LinearLayout(parent.getContext());
                // Each small cell is half a big cell. For example, 524 gives 262, and
                // getContentView then makes the tile 262 minus 8 dp.
                int width = bigGridWidthAndHeight / 2;
                ViewGroup.LayoutParams rootViewLayoutParams = new ViewGroup.LayoutParams(width, width);
                rootView.setLayoutParams(rootViewLayoutParams);
                rootView.setGravity(Gravity.CENTER);

                rootView.addView(RecommendAdapter.this.getContentView(bigGridWidthAndHeight / 2, parent.getContext()));
                return new RecommendViewHolder(rootView, TYPE_VIEW, 1);
            }
        }

    }

    /**
     * Draws up to six round icon tiles with captions. It is used both for season or hot-spot tiles
     * and for voice tiles, and it accepts ModelCityObject, HotSpot and
     * CityOrCountryVoiceJSONObject items.
     */
    public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {

        private List<Object> source;

        public CityAdapter(List<Object> list) {
            this.source = list;
        }

        @Override
        public int getItemCount() {
            if (source == null) {
                return 0;
            }
            // Shows at most 6 items, matching the two rows of three that refreshView sizes for.
            return source.size() > 6 ? 6 : source.size();
        }

        @Override
        public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RelativeLayout mainLayout = new RelativeLayout(parent.getContext());
            ViewGroup.LayoutParams mainLayoutLayoutParams = new ViewGroup.LayoutParams(smallGridWidthAndHeight, smallGridWidthAndHeight);
            mainLayout.setLayoutParams(mainLayoutLayoutParams);

            LinearLayout rootView = new LinearLayout(parent.getContext());
            ViewGroup.LayoutParams rootViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.setLayoutParams(rootViewLayoutParams);
            rootView.setGravity(Gravity.CENTER);
            LinearLayout contentView = new LinearLayout(parent.getContext());

            // The content is 8 dp smaller than the cell, and the image takes 80% of that. For
            // example, with 349 px cells at density 3, the content is 325 px and the image is 260
            // px.
            int size = smallGridWidthAndHeight - DensityUtil.dip2px(8);
            LinearLayout.LayoutParams contentViewLayoutParams = new LinearLayout.LayoutParams(size, size);
            contentView.setGravity(Gravity.CENTER);
            contentView.setLayoutParams(contentViewLayoutParams);
            contentView.setOrientation(LinearLayout.VERTICAL);

            ImageView imageView = new ImageView(parent.getContext());
            int imageViewWidth = (int) (size * 0.8f);
            LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(imageViewWidth, imageViewWidth);
            imageView.setLayoutParams(imageViewLayoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag("imageView");


            TextView textView = new TextView(parent.getContext());
            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewLayoutParams.topMargin = DensityUtil.dip2px(4);
            textView.setLayoutParams(textViewLayoutParams);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePX);
            textView.setTag("textView");
            textView.setSingleLine();

            textView.setTextColor(parent.getResources().getColor(R.color.color_card_more));
            textView.setEllipsize(TextUtils.TruncateAt.END);
            contentView.addView(imageView);
            contentView.addView(textView);
            rootView.addView(contentView);
            mainLayout.addView(rootView);

            View topView = new View(getContext());
            RelativeLayout.LayoutParams topViewLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            topView.setLayoutParams(topViewLP);
            topView.setTag("topView");
            try {
                int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(attrs);
                Drawable drawable = typedArray.getDrawable(0);
                typedArray.recycle();
                topView.setBackgroundDrawable(drawable);
            } catch (Exception ex) {

            }
            mainLayout.addView(topView);

            return new CityViewHolder(mainLayout);
        }

        @Override
        public void onBindViewHolder(CityViewHolder holder, int position) {
            Object object = source.get(position);
            // Puts the round placeholder and clears the caption first, so recycled tiles do not
            // show the previous item.
            holder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmapRound());
            holder.textView.setText(null);
            if (object != null) {
                String thumb = null;
                String name = null;
                if (object instanceof ModelCityObject) {
                    ModelCityObject cityObject = (ModelCityObject) object;
                    thumb = cityObject.getThumb_file_md5();
                    name = cityObject.getName();
                } else if (object instanceof HotSpot) {
                    HotSpot hotSpot = (HotSpot) object;
                    thumb = hotSpot.thumb_image_file_md5;
                    name = hotSpot.name;
                } else if (object instanceof CityOrCountryVoiceJSONObject) {
                    CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject = (CityOrCountryVoiceJSONObject) object;
                    thumb = cityOrCountryVoiceJSONObject.thumb_md5;
                    name = cityOrCountryVoiceJSONObject.name;
                }
                if (name != null) {
                    holder.textView.setText(name);
                }
                if (thumb != null) {
                    holder.imageView.setTag(thumb);
                    final String finalThumb = thumb;
                    MyApp.getInstance().loadMidImageUnlimted(thumb, holder.imageView, new OnImageDownloadedReturn() {
                        @Override
                        public void onSuccess(final Bitmap bmp, Object name, final ImageView iv, boolean isFromMemory) {
                            if (finalThumb.equals(holder.imageView.getTag())) {
                                // A null bitmap is ignored and the placeholder stays.
                                if (bmp == null) {
                                    return;
                                }
                                Bitmap bitmap = cropBitmapToSquare(bmp);
                                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), bitmap);
                                // A corner radius of half the square's width turns the image into
                                // a circle.
                                roundedDrawable.setCornerRadius(bitmap.getWidth() / 2);
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            holder.imageView.setImageDrawable(roundedDrawable);
                                        }
                                    });
                                }

                            }
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                }
            }
        }

        public class CityViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView textView;

            public CityViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewWithTag("textView");
                imageView = (ImageView) itemView.findViewWithTag("imageView");

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Voice tiles of object type 3 open the city voice screen when the
                        // complete data has a complex count above zero, and the spot voice screen
                        // otherwise, with the whole list and this position. Other voice tiles open
                        // the city voice screen. Non-voice items open DetailActivity.
                        Object object = source.get(getLayoutPosition());
                        if (object != null) {
                            if (object instanceof CityOrCountryVoiceJSONObject) {
                                CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject = (CityOrCountryVoiceJSONObject) object;
                                if (cityOrCountryVoiceJSONObject.object_type_id == 3) {
                                    int id = cityOrCountryVoiceJSONObject.complex_id;
                                    int type = cityOrCountryVoiceJSONObject.object_type_id;
                                    ITourData itData = TourDataTool.getCompleteTourDataForId(id, type);
                                    if (itData != null && itData.getComplexNum() > 0) {
                                        MyApp.startCityTrueVoiceActivity_CityOrCountryVoiceJSONObject((AppCompatActivity) getActivity(), cityOrCountryVoiceJSONObject, false);
                                    } else {
                                        MyApp.startSpotTrueVoiceActivity((AppCompatActivity) getActivity(), source, getLayoutPosition());
                                    }
                                } else {
                                    MyApp.startCityTrueVoiceActivity_CityOrCountryVoiceJSONObject((AppCompatActivity) getActivity(), cityOrCountryVoiceJSONObject, false);
                                }
                            } else {
                                getContext().startActivity(getToDeailActivityIntent((AppCompatActivity) getActivity(), object));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Pre-builds one page view per top item in update and reuses those cached views in
     * instantiateItem and destroyItem. The page count is therefore the number of built views, not
     * the number of items.
     */
    public class TopPagerAdapter extends PagerAdapter {


        /**
         * Asset file name for the single-mode cover. Items whose image equals it are decoded from
         * assets instead of downloaded.
         */
        public static final String countrycover = "appcover.jpg";

        private List<TopRecommendObject> items;
        private List<View> views;

        public TopPagerAdapter(List<TopRecommendObject> items) {
            this.items = items;
            views = new ArrayList<>();
        }

        @Override
        @SuppressLint("NewApi")
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = views.get(position);
            TextView topTextView = (TextView) view.findViewWithTag("top");
            TextView bottomTextView = (TextView) view.findViewWithTag("bottom");
            String desc = items.get(position).desc;
            // The description is split on CRLF. One line goes to the top text; two lines go to top
            // and bottom. Three or more lines leave both texts unset.
            String[] descArray = desc.split("\r\n");
            if (descArray.length == 1) {
                topTextView.setText(desc);
            } else if (descArray.length == 2) {
                topTextView.setText(descArray[0]);
                bottomTextView.setText(descArray[1]);
            }
            if (Build.VERSION.SDK_INT >= 21) {
                view.setTransitionName("image");
            }


            ImageView imageView = (ImageView) view.findViewWithTag("tag");
            imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());

            if (items.get(position).image.equals(countrycover)) {
                try {
                    InputStream image = MyApp.getInstance().getAssets().open(countrycover);
                    Bitmap bitmap = BitmapFactory.decodeStream(image);
                    imageView.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Downloads the page image and posts it to the UI thread only while the activity
                // exists. Exceptions from the post are swallowed.
                MyApp.getInstance().loadMidImageUnlimted(items.get(position).image, imageView, new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(final Bitmap bmp, Object name, final ImageView iv, boolean isFromMemory) {
                        try {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv.setImageBitmap(bmp);
                                    }
                                });
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }

            View topView = view.findViewWithTag("topView");
            topView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressLint("NewApi")
                public void onClick(View view) {
                    // Type 10 opens WebViewActivity with the item's id as the URL. Types 0 to 3
                    // open DetailActivity. Any other type does nothing.
                    TopRecommendObject topRecommendObject = items.get(position);
                    if (topRecommendObject.type == 10) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", topRecommendObject.id);
                        startActivity(intent);
                    } else if (topRecommendObject.type == 0 || topRecommendObject.type == 2 || topRecommendObject.type == 3 || topRecommendObject.type == 1) {
                        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
                        Intent intent = getToDeailActivityIntent(appCompatActivity, topRecommendObject);

                        getActivity().startActivity(intent);
                    }

                }
            });
            container.addView(view);
            return view;
        }

        /**
         * Only detaches the cached view, so the same view can be added again when the page
         * returns.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        /**
         * Calls update to rebuild the cached views. refreshView sets the adapter again afterwards,
         * which makes the pager read the new views and count.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            Log.d("zhouxi", "notifyDataSetChanged" + items.size());
            update();
        }

        /**
         * Rebuilds every page view: a full-size image tagged "tag", centred top and bottom texts,
         * and a highlight overlay tagged "topView". When items is empty, the previously built
         * views are kept.
         */
        public void update() {

            if (items.size() > 0) {
                views.clear();
                int len = items.size();
                for (int i = 0; i < len; i++) {
                    RelativeLayout rootView = new RelativeLayout(getContext());
                    rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setTag("tag");
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    rootView.addView(imageView);

                    LinearLayout linearLayout = new LinearLayout(getContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    RelativeLayout.LayoutParams linearLayoutLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    linearLayoutLayoutParams.leftMargin = DensityUtil.dip2px(16);
                    linearLayoutLayoutParams.rightMargin = DensityUtil.dip2px(16);
                    linearLayoutLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    linearLayout.setLayoutParams(linearLayoutLayoutParams);
                    linearLayout.setGravity(Gravity.CENTER);
                    rootView.addView(linearLayout);

                    TextView textViewTop = new TextView(getContext());
                    textViewTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    textViewTop.setTag("top");
                    textViewTop.setGravity(Gravity.CENTER);
                    textViewTop.setTextColor(getContext().getResources().getColor(android.R.color.white));
                    textViewTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.xunfei_activity_title));
                    linearLayout.addView(textViewTop);

                    TextView textViewBottom = new TextView(getContext());
                    textViewBottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    textViewBottom.setTag("bottom");
                    textViewBottom.setGravity(Gravity.CENTER);
                    textViewBottom.setTextColor(getContext().getResources().getColor(android.R.color.white));
                    textViewBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_size_small));
                    linearLayout.addView(textViewBottom);

                    View topView = new View(getContext());
                    RelativeLayout.LayoutParams topViewLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    topView.setLayoutParams(topViewLP);
                    topView.setTag("topView");
                    try {
                        int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                        TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(attrs);
                        Drawable drawable = typedArray.getDrawable(0);
                        typedArray.recycle();
                        topView.setBackgroundDrawable(drawable);
                    } catch (Exception ex) {

                    }
                    rootView.addView(topView);
                    views.add(rootView);
                }
            }
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    /**
     * Draws up to six square theme tiles with a caption bar. Each tap opens MoreActivity for that
     * theme.
     */
    public class ThemePlayAdapter extends RecyclerView.Adapter<ThemePlayAdapter.ThemePlayViewHolder> {

        /**
         * Built once, from the first tile's size, and shared by every caption bar this adapter
         * creates.
         */
        private Drawable textBg;

        @SuppressLint("NewApi")
        @Override
        public ThemePlayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LinearLayout rootView = new LinearLayout(parent.getContext());
            rootView.setLayoutParams(new ViewGroup.LayoutParams(smallGridWidthAndHeight, smallGridWidthAndHeight));
            rootView.setOrientation(LinearLayout.VERTICAL);
            rootView.setGravity(Gravity.CENTER);
            rootView.setTag("rootView");
            // setTransitionName requires API 21, which the check SDK_INT > 19 also lets through on
            // API 20.
            if (Build.VERSION.SDK_INT > 19) {
                rootView.setTransitionName("main");
            }

            int size = smallGridWidthAndHeight - DensityUtil.dip2px(8);
            RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
            relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(size, size));

            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag("image");

            RelativeLayout textBgLayout = new RelativeLayout(parent.getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(24));
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            textBgLayout.setLayoutParams(lp);

            TextView textView = new TextView(parent.getContext());
            RelativeLayout.LayoutParams textViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            textViewLp.addRule(RelativeLayout.CENTER_VERTICAL);
            textView.setLayoutParams(textViewLp);
            textView.setTextColor(getResources().getColor(android.R.color.white));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePX);
            textView.setTag("textView");
            View view = new View(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (textBg == null) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setColor(getResources().getColor(R.color.color_card_item_spot_name_shape_height));
                float r = size / ratio;
                gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, r, r, r, r});
                textBg = gradientDrawable;
            }
            textBgLayout.setBackgroundDrawable(textBg);

            view.setTag("view");
            textBgLayout.addView(textView);
            relativeLayout.addView(imageView);
            relativeLayout.addView(textBgLayout);
            relativeLayout.addView(view);

            View topView = new View(getContext());
            RelativeLayout.LayoutParams topViewLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            topView.setLayoutParams(topViewLP);
            topView.setTag("topView");
            try {
                int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(attrs);
                Drawable drawable = typedArray.getDrawable(0);
                typedArray.recycle();
                topView.setBackgroundDrawable(drawable);
            } catch (Exception ex) {

            }
            relativeLayout.addView(topView);


            rootView.addView(relativeLayout);
            return new ThemePlayViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(ThemePlayViewHolder holder, int position) {
            holder.image.setImageBitmap(ImageDownLoader.getDefaultBitmapRound());
            ThemePlayObject themePlayObject = themePlayObjectList.get(position);
            if (themePlayObject != null) {
                holder.textView.setText(themePlayObject.name);
                // String concatenation turns a null md5 into the text "null", so the tag and the
                // image key are never null.
                String thumb = "" + themePlayObject.thumb_file_md5;

                holder.image.setTag(thumb);

                MyApp.getInstance().loadMidImage(thumb, holder.image, new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(final Bitmap bmp, Object name, final ImageView iv, boolean isFromMemory) {
                        if (thumb.equals(holder.image.getTag())) {
                            Bitmap bitmap = cropBitmapToSquare(bmp);
                            RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), bitmap);
                            roundedDrawable.setCornerRadius(bitmap.getHeight() / ratio);
                            roundedDrawable.setAntiAlias(true);
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.image.setImageDrawable(roundedDrawable);
                                    }
                                });
                            }
                        }
                    }
                    @Override
                    public void onFailed() {

                    }
                });

            }
        }

        @Override
        public int getItemCount() {

            // Caps the tiles at 6, matching the two-row height refreshView sets.
            return themePlayObjectList.size() > 6 ? 6 : themePlayObjectList.size();
        }

        public class ThemePlayViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout rootView;
            public ImageView image;
            public TextView textView;
            public View view;

            public ThemePlayViewHolder(View itemView) {
                super(itemView);

                rootView = (LinearLayout) itemView.findViewWithTag("rootView");
                image = (ImageView) itemView.findViewWithTag("image");
                textView = (TextView) itemView.findViewWithTag("textView");
                view = (View) itemView.findViewWithTag("topView");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens MoreActivity with section 7, the theme's name as the title, and
                        // the theme's type in the "id" extra.
                        ThemePlayObject themePlayObject = themePlayObjectList.get(getLayoutPosition());
                        if (themePlayObject != null) {
                            AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
                            Intent intent = new Intent(appCompatActivity, MoreActivity.class);
                            intent.putExtra("data", 7);
                            intent.putExtra("title", themePlayObject.name);
                            intent.putExtra("id", themePlayObject.type);
                            appCompatActivity.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Draws up to six downloaded destinations with their name, a distance line and a rounded
     * image. When a tour's full data is not loaded yet, it starts the load instead.
     */
    class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {

        private List<DownloadDataBaseObject> dataSource;

        public DownloadAdapter(List<DownloadDataBaseObject> list) {
            this.dataSource = list;
        }

        @Override
        public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_main_fragment_destination, parent, false);

            // Each tile is one small cell wide and a cell plus 50 dp tall. The image square is 8
            // dp smaller than the cell, leaving the extra height for the two text lines.
            ViewGroup.LayoutParams rootLayoutParams = new ViewGroup.LayoutParams(smallGridWidthAndHeight, smallGridWidthAndHeight + DensityUtil.dip2px(50));
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            imageView.getLayoutParams().height = smallGridWidthAndHeight - DensityUtil.dip2px(8);
            imageView.getLayoutParams().width = imageView.getLayoutParams().height;
            view.setLayoutParams(rootLayoutParams);
            return new DownloadViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DownloadViewHolder holder, int position) {
            holder.textView_to.setText(null);

            holder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmapRound());
            DownloadDataBaseObject downloadDataBaseObject = dataSource.get(position);
            holder.textView.setText(downloadDataBaseObject.tour_name);
            ITourData itourData = TourDataTool.getCompleteTourDataForId(downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type);
            if (itourData != null) {
                GeoCoordinate geoCoordinate = GlobalParam.getInstance().getLocationRough();
                // A rough location with latitude or longitude within 0.01 of zero is treated as
                // unknown, and the distance line stays empty.
                if (Math.abs(geoCoordinate.getLatitude()) > 0.01 && Math.abs(geoCoordinate.getLongitude()) > 0.01) {
                    double nowLatitude = geoCoordinate.getLatitude();
                    double nowLongitude = geoCoordinate.getLongitude();
                    double poiLatitude = itourData.getTourLat();
                    double poiLongitude = itourData.getTourLng();
                    float[] results = new float[1];
                    // Location.distanceBetween writes the distance in metres into results[0]. It
                    // is truncated to whole metres before OtherUtil formats it.
                    android.location.Location.distanceBetween(nowLatitude, nowLongitude, poiLatitude, poiLongitude, results);
                    int fDis = (int) results[0];
                    SpannableStringBuilder strTmp = null;
                    if (fDis > -1) {
                        strTmp = new SpannableStringBuilder();
                        strTmp.append(getString(R.string.destance) + ":");
                        // Only the formatted distance is coloured with color_card_title; the
                        // "distance:" label keeps the default text colour.
                        String string = OtherUtil.FormatDistanceNew(fDis, "1");
                        SpannableString spannableString = new SpannableString(string);
                        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_card_title)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        strTmp.append(spannableString);
                    }
                    holder.textView_to.setText(strTmp);
                }

                final String thumb = itourData.getThumbName();
                holder.imageView.setTag(thumb);
                MyApp.getInstance().loadMidImageUnlimted(thumb, holder.imageView, new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(final Bitmap bmp, Object name, final ImageView iv, boolean isFromMemory) {
                        try {
                            Bitmap bitmap = cropBitmapToSquare(bmp);
                            RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), bitmap);
                            roundedDrawable.setCornerRadius(bitmap.getHeight() / ratio);
                            roundedDrawable.setAntiAlias(true);
                            if (getActivity() != null) {
                                Activity activity = getActivity();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv.setImageDrawable(roundedDrawable);
                                    }
                                });
                            }
                        } catch (Exception ex) {

                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            } else {
                // Without complete data the tile keeps its placeholder and starts a load. The
                // receiver registered in onCreate rebinds the matching tile when a DataDownAction
                // broadcast names this id and type.
                DataLoad.startDataLoad(downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type, 0);
            }
        }

        @Override
        public int getItemCount() {
            // Reports at most 6 tiles, and 0 when no list is set.
            int i = dataSource == null ? 0 : dataSource.size() < 6 ? dataSource.size() : 6;
            return i;
        }

        public class DownloadViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageView;
            public TextView textView;
            public TextView textView_to;

            public DownloadViewHolder(View itemView) {
                super(itemView);

                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                textView = (TextView) itemView.findViewById(R.id.textView);
                textView_to = (TextView) itemView.findViewById(R.id.textView_to);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens DetailActivity with the tour's id, type and name. Unlike
                        // getToDeailActivityIntent, it passes no image or image size.
                        DownloadDataBaseObject downloadDataBaseObject = dataSource.get(getLayoutPosition());
                        Intent intent = new Intent(view.getContext(), DetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", downloadDataBaseObject.tour_id);
                        bundle.putInt("type", downloadDataBaseObject.tour_type);
                        bundle.putString("name", downloadDataBaseObject.tour_name);
                        intent.putExtras(bundle);
                        view.getContext().startActivity(intent);
                    }
                });

            }
        }
    }

    /**
     * Holds the whole home page as one row. The first bind chooses and runs the data loader; later
     * binds leave the data alone.
     */
    public class AllAdapter extends RecyclerView.Adapter<AllAdapter.AllViewHolder> {
        boolean isLoaded;

        public AllAdapter() {
        }

        @Override
        public AllViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_main_fragment, parent, false);
            return new AllViewHolder(view);
        }

        @SuppressLint("NewApi")
        @Override
        public void onBindViewHolder(AllViewHolder holder, int position) {

            // Mode selection: app type 1 uses main scene type 1 for country, 0 for city and 2 for
            // scene. Any other app type loads the prebuilt index. isLoaded stops the delayed
            // rebind from refreshData from loading again.
            if (!isLoaded) {
                if (GlobalParam.getCurrentAppType() == 1) {
                    if (GlobalParam.getInstance().getAppMainSceneType() == 1) {
                        Log.d("zhouxi", "23333:loadCountry");
                        loadDataWhenCountryMode();
                    } else if (GlobalParam.getInstance().getAppMainSceneType() == 0) {
                        Log.d("zhouxi", "23333:loadCity");
                        loadDataWhenCityMode();
                    } else if (GlobalParam.getInstance().getAppMainSceneType() == 2) {
                        Log.d("zhouxi", "23333:loadScene");
                        loadDataWhenSceneMode();
                    }
                } else {
                    Log.d("zhouxi", "23333:loadWorld");
                    loadData();
                }
                isLoaded = true;

                Log.d("zhouxi", "6666555545:");
            }
        }

        @Override
        public int getItemCount() {
            // One row containing the entire page, so the outer RecyclerView only provides
            // scrolling.
            return 1;
        }

        /**
         * Finds every card and view of the page layout, stores them in the fragment's fields, and
         * wires their listeners. Code that touches these fields can run only after this
         * constructor has run.
         */
        public class AllViewHolder extends RecyclerView.ViewHolder {

            @SuppressLint("NewApi")
            public AllViewHolder(View itemView) {
                super(itemView);

                cv_top_msg = (CardView) itemView.findViewById(R.id.cv_top_msg);

                btn_close_top_msg = (Button) itemView.findViewById(R.id.btn_close_top_msg);
                btn_close_top_msg.setOnClickListener(MainFragment.this);

                tv_top_msg_body = (com.alnora.gzhgspb.ui.MarqueeTextView) itemView.findViewById(R.id.tv_top_msg_body);
                tv_top_msg_body.setOnClickListener(MainFragment.this);

                tv_top_msg_body.getPaint().setAntiAlias(true);

                cv_top = (CardView) itemView.findViewById(R.id.cv_top);

                cv_trip_note = (CardView) itemView.findViewById(R.id.cv_trip_note);
                ll_view_trip_note = (LinearLayout) itemView.findViewById(R.id.ll_view_trip_note);
                ll_view_trip_note.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ShowFootListV2.class);

                        startActivity(intent);
                    }
                });

                ll_make_trip_note = (LinearLayout) itemView.findViewById(R.id.ll_make_trip_note);
                ll_make_trip_note.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onMainFragmentLoaded != null) {
                            onMainFragmentLoaded.createTraceLine();
                        }
                    }
                });

                cv_all_btns = (CardView) itemView.findViewById(R.id.cv_all_btns);

                // Publish apps show the button card and hide the trip-note card; other apps do the
                // opposite.
                boolean bPublishApp = GlobalParam.isPublishApp(iCurrentId, iCurrentType);
                if (bPublishApp) {
                    // 发布版，不显示写游记的功能
                    cv_all_btns.setVisibility(View.VISIBLE);
                    cv_trip_note.setVisibility(View.GONE);
                } else {
                    cv_all_btns.setVisibility(View.GONE);
                    cv_trip_note.setVisibility(View.VISIBLE);
                }

                ll_my_story = (LinearLayout) itemView.findViewById(R.id.ll_my_story);
                ll_my_story.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ShowFootListV2.class);
                        startActivity(intent);
                    }
                });

                ll_main_notes = (LinearLayout) itemView.findViewById(R.id.ll_main_notes);
                ll_main_notes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gotoCityInfoActivity();
                    }
                });

                tv_main_notes = (TextView) itemView.findViewById(R.id.tv_main_notes);
                // Picks the guide label by the current type: 0 city, 1 country, 2 scene, 3 spot.
                // Other non-negative values set an empty text; -1 leaves the layout's text.
                if (iCurrentType >= 0) {
                    String strMainNotes = "";
                    if (iCurrentType == 0) {
                        strMainNotes = getResources().getString(R.string.txt_guide_city);
                    } else if (iCurrentType == 1) {
                        strMainNotes = getResources().getString(R.string.txt_guide_country);
                    } else if (iCurrentType == 2) {
                        strMainNotes = getResources().getString(R.string.txt_guide_scene);
                    } else if (iCurrentType == 3) {
                        strMainNotes = getResources().getString(R.string.txt_guide_spot);
                    }
                    tv_main_notes.setText(strMainNotes);
                }

                ll_reference = (LinearLayout) itemView.findViewById(R.id.ll_reference);
                ll_reference.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ITourData itMainData = MyApp.getInstance().getMainTourData("gotoCityInfoActivity");
                        if (itMainData != null) {
                            String strTitle = getString(R.string.txt_reference);
                            // Opens the reference URL that GlobalParam returns for the main tour's
                            // id and type. strTitle is read but not passed to the web view.
                            String strUrl = GlobalParam.getRefInfo(itMainData.getId(), itMainData.getTourType());
                            Intent intent_web = new Intent(getActivity(), WebViewActivity.class);
                            intent_web.putExtra("url", strUrl);
                            startActivity(intent_web);
                        }
                    }
                });
                ll_about_ios = (LinearLayout) itemView.findViewById(R.id.ll_about_ios);
                ll_about_ios.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String strTitle = getString(R.string.txt_ios_version);
                        String strURL = NetWorkTools.getBaseUrl();
                        // Appends "apple/index.html" to the base URL from NetWorkTools.
                        strURL = strURL + "apple/index.html";
                        MyApp.gotoWebViewActivity(getActivity(), strTitle, strURL);
                    }
                });
                vp_top = (CustomViewPager) itemView.findViewById(R.id.vp_top);
                ViewGroup.LayoutParams layoutParams = ((View) vp_top.getParent()).getLayoutParams();
                // The pager's container is half the screen width tall. For example, a 1080 px
                // screen gives 540 px.
                layoutParams.height = (int) (screenWidth() / 2.0);
                ll_vp_item = (LinearLayout) itemView.findViewById(R.id.ll_vp_item);

                View view_go_to_tour = itemView.findViewById(R.id.view_go_to_tour);
                view_go_to_tour.setOnClickListener(MainFragment.this);
                FrameLayout.LayoutParams view_go_to_tour_lp = (FrameLayout.LayoutParams) view_go_to_tour.getLayoutParams();
                float big_go_to_tour_view_height_and_width = context.getResources().getDimension(R.dimen.big_go_to_tour_view_height_and_width);
                // Places the go-to-tour button so its centre sits on the pager's bottom edge. For
                // example, a 540 px header and a 120 px button give a top margin of 540 − 60 =
                // 480.
                view_go_to_tour_lp.topMargin = layoutParams.height - (int) (big_go_to_tour_view_height_and_width / 2f);

                tv_temporature = (TextView) itemView.findViewById(R.id.tv_temporature);

                tv_date = (TextView) itemView.findViewById(R.id.tv_date);
                tv_date.setText(getNowMonthAndDayString());
                tv_audio_count = (TextView) itemView.findViewById(R.id.tv_audio_count);
                tv_spot_count = (TextView) itemView.findViewById(R.id.tv_spot_count);
                setAudioCountAndSpotCount();

                rv_recommend_scene = (RecyclerView) itemView.findViewById(R.id.rv_recommend_scene);
                rv_recommend_scene.setLayoutManager(new GridLayoutManager(getContext(), 2));
                rv_recommend_scene.setAdapter(recommendAdapter);

                cv_season = (CardView) itemView.findViewById(R.id.cv_season);
                tv_season_play = (TextView) itemView.findViewById(R.id.tv_season_play);
                rv_season = (RecyclerView) itemView.findViewById(R.id.rv_season);
                rv_season.setLayoutManager(new GridLayoutManager(getContext(), 3));
                rv_season.setAdapter(cityAdapter);
                v_season_more = itemView.findViewById(R.id.v_season_more);
                // Only non-type-1 apps get the season "more" action; type 1 hides its label
                // instead.
                if (GlobalParam.getCurrentAppType() != 1) {
                    v_season_more.setOnClickListener(MainFragment.this);
                } else {
                    View v = itemView.findViewById(R.id.tv_destination_more);
                    v.setVisibility(View.GONE);
                }

                cv_theme = (CardView) itemView.findViewById(R.id.cv_theme);
                rv_theme_play = (RecyclerView) itemView.findViewById(R.id.rv_theme_play);
                rv_theme_play.setLayoutManager(new GridLayoutManager(getContext(), 3));
                // The theme card is hidden in both branches. In type 1, the season card is also
                // hidden when the main tour type is 0 or 2.
                if (GlobalParam.getCurrentAppType() != 1) {
                    rv_theme_play.setAdapter(themePlayAdapter);
                    cv_theme.setVisibility(View.GONE);
                } else {
                    cv_theme.setVisibility(View.GONE);
                    ITourData itMain = MyApp.getInstance().getMainTourData("MainFragment AllViewHolder() 1");
                    if (itMain != null) {
                        if (itMain.getTourType() == 0 || itMain.getTourType() == 2) {
                            cv_season.setVisibility(View.GONE);
                        }
                    } else {
                        MyApp.saveLogAbsolute("mainfragment main null", "UncaughtExceptionHandler.txt");
                    }
                }
                v_theme_play_more = itemView.findViewById(R.id.v_theme_play_more);
                v_theme_play_more.setOnClickListener(MainFragment.this);

                cv_download = (CardView) itemView.findViewById(R.id.cv_download);
                rv_download = (RecyclerView) itemView.findViewById(R.id.rv_download);
                rv_download.setLayoutManager(new GridLayoutManager(getContext(), 3));

                // The download list and its adapter are created here, not in onCreate. The
                // broadcast receiver and refreshDownloadDestination both depend on them.
                downloadDataBaseObjects = new ArrayList<>();
                downloadAdapter = new DownloadAdapter(downloadDataBaseObjects);
                rv_download.setAdapter(downloadAdapter);

                cv_voice = (CardView) itemView.findViewById(R.id.cv_voice);
                v_voice_more = itemView.findViewById(R.id.v_voice_more);
                v_voice_more.setOnClickListener(MainFragment.this);

                rv_voice = (RecyclerView) itemView.findViewById(R.id.rv_voice);
                rv_voice.setLayoutManager(new GridLayoutManager(getContext(), 3));
                rv_voice.setAdapter(voiceAdapter);
                tv_voice_more = (TextView) itemView.findViewById(R.id.tv_voice_more);

                rv_recommend_scene.setNestedScrollingEnabled(false);
                rv_season.setNestedScrollingEnabled(false);
                rv_theme_play.setNestedScrollingEnabled(false);
                if (Build.VERSION.SDK_INT >= 21) {
                    vp_top.setNestedScrollingEnabled(false);

                    cv_top.setNestedScrollingEnabled(false);
                    cv_season.setNestedScrollingEnabled(false);
                    cv_theme.setNestedScrollingEnabled(false);
                    cv_download.setNestedScrollingEnabled(false);
                    rv_download.setNestedScrollingEnabled(false);

                    cv_voice.setNestedScrollingEnabled(false);
                    rv_voice.setNestedScrollingEnabled(false);
                }


                vp_top.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        settemSelect(ll_vp_item, position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        if (swipeRefreshLayout != null) {
                            // State 1 is ViewPager's dragging state. Swipe-refresh is disabled
                            // while a page is dragged and enabled again once the pager is idle or
                            // settling.
                            if (state == 1) {
                                swipeRefreshLayout.setEnabled(false);
                            } else {
                                swipeRefreshLayout.setEnabled(true);
                            }
                        }
                    }
                });

                v_download_more = itemView.findViewById(R.id.v_download_more);
                tv_download_more = (TextView) itemView.findViewById(R.id.tv_download_more);
            }

        }
    }

    /**
     * Opens CityInfoActivity for the main tour, using the guide label set in AllViewHolder as its
     * title. Without main data it does nothing.
     */
    private void gotoCityInfoActivity() {
        ITourData itMainData = MyApp.getInstance().getMainTourData("gotoCityInfoActivity");

        if (itMainData != null) {
            Intent intent_info = new Intent(getActivity(), CityInfoActivity.class);
            intent_info.putExtra("id", itMainData.getId());
            intent_info.putExtra("type", itMainData.getTourType());
            intent_info.putExtra("title", tv_main_notes.getText());
            startActivity(intent_info);
        }
    }

    /**
     * Builds the pattern M<yue>d<ri> from resources, so today's date prints as the month number
     * without padding, the first string, the day number, then the second string.
     */
    private String getNowMonthAndDayString() {
        java.util.Date date = new java.util.Date();
        String df = String.format("M%sd%s", getContext().getString(R.string.yue), getContext().getString(R.string.ri));

        java.text.SimpleDateFormat simpleDateFormat = new SimpleDateFormat(df, Locale.getDefault());
        String finish = simpleDateFormat.format(date);
        return finish;

    }

    private WeatherUtil weatherUtil;

    /**
     * Requests weather for the main tour's coordinates only when main data exists and the network
     * is up. Otherwise the label shows the unknown text right away.
     */
    private void getWeather() {
        ITourData itMainData = MyApp.getInstance().getMainTourData("getWeather");
        boolean networkStatus = MyApp.getInstance().getNetworkStatus();
        if (itMainData != null) {
            if (networkStatus) {
                weatherUtil = new WeatherUtil(itMainData.getTourLat(), itMainData.getTourLng());
                cityName = itMainData.getTourName();
                weatherUtil.setWeatherUtilInterface(this);
                weatherUtil.startGetWeather();
            } else {
                onGetWeatherFailed();
            }
        } else {
            onGetWeatherFailed();
        }
    }

    @Override
    public void onGetWeatherSuccess(String json) {
        try {
            JSONArray lives = new JSONObject(json).getJSONArray("lives");
            if (lives.length() > 0) {
                JSONObject live = lives.getJSONObject(0);
                String temperature = live.getString("temperature");
                String weather = live.getString("weather");
                String city;
                if (cityName != null) {
                    city = cityName;
                } else {
                    city = "";
                }

                String strTmp = "";

                // Type-1 apps whose main scene is not a country omit the place name. For example,
                // temperature "21" with weather "Sunny" gives "21℃, Sunny" here, and otherwise the
                // city name followed by ", 21℃, Sunny".
                if (GlobalParam.getCurrentAppType() == 1 && (GlobalParam.getInstance().getAppMainSceneType() != 1)) {
                    strTmp = String.format("%s\u2103, %s", temperature, weather);
                } else {
                    strTmp = String.format("%s, %s\u2103, %s", city, temperature, weather);
                }
                final String string = strTmp;
                // The callback may arrive after the fragment has left its activity, in which case
                // the label is not updated.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_temporature.setText(string);
                    }
                });
            } else {
                onGetWeatherFailed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onGetWeatherFailed();
        }
    }

    @Override
    public void onGetWeatherFailed() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_temporature.setText(context.getString(R.string.unknown));
            }
        });
    }

    /**
     * Fills the audio and spot counters from TourDataTool totals for the main tour data.
     * AllViewHolder calls this as soon as the two text views are found.
     */
    private void setAudioCountAndSpotCount() {

        ITourData itDataMain = MyApp.getInstance().getMainTourData("testmode");

        int iCountAudioNum = TourDataTool.getAudioNumTotal(itDataMain);
        int iCountSpotNum = TourDataTool.getSpotNumTotal(itDataMain);

        int audioCount = iCountAudioNum;
        int spotCount = iCountSpotNum;

        tv_audio_count.setText(String.format(context.getString(R.string.audio_count), audioCount));
        tv_spot_count.setText(String.format(context.getString(R.string.spot_count2), spotCount));
    }

    /**
     * Container context captured in onCreateView. The message, weather and header code read it
     * rather than calling getContext.
     */
    private Context context;

    /**
     * Re-requests weather only when the label is empty or shows the unknown text, so a shown
     * temperature is not fetched again.
     */
    public void reloadWeather() {
        if (tv_temporature != null && (tv_temporature.getText().equals("") || tv_temporature.getText().equals(context.getString(R.string.unknown)))) {
            getWeather();
        }
    }

    /**
     * Runs on the Timer thread and hands each 5-second tick to handler_set_msg, so the banner
     * views are changed on the handler's thread.
     */
    private TimerTask autoMsgTask = new TimerTask() {
        @Override
        public void run() {
            handler_set_msg.sendEmptyMessage(0x0);
        }
    };

    /**
     * Index in msgArray of the message currently shown, or -1 before the first one. The banner tap
     * in onClick reads it.
     */
    private int iPosition = -1;

    /**
     * Created without a looper argument, so it runs on the thread that constructs the fragment.
     * Each tick hides the banner when there are no messages, shows the single message, or moves to
     * the next one.
     */
    Handler handler_set_msg = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int iAll = msgArray.size();

            MyApp.saveLog("------> autoMsgTask called iAll=" + iAll + " iPosition=" + iPosition, "handlerSetMsg.txt");

            if (iAll == 0) {
                MyApp.saveLog("0 autoMsgTask iAll=" + iAll + " iPosition=" + iPosition, "handlerSetMsg.txt");
                if (cv_top_msg != null) {
                    cv_top_msg.setVisibility(View.GONE);
                }
            } else if (iAll == 1) {
                MyApp.saveLog("1 autoMsgTask iAll=" + iAll + " iPosition=" + iPosition, "handlerSetMsg.txt");
                // With one message, the position is pinned to 0. The card is shown only while the
                // on-flag allows it.
                if (cv_top_msg != null && tv_top_msg_body != null && b_cv_top_msg_on == true) {
                    MyApp.saveLog("1-1 autoMsgTask iAll=" + iAll + " iPosition=" + iPosition, "handlerSetMsg.txt");
                    iPosition = 0;
                    cv_top_msg.setVisibility(View.VISIBLE);
                    tv_top_msg_body.setText(msgArray.get(iPosition)[0]);
                }
            } else {
                // With several messages the position advances and wraps. For example, with 3
                // messages starting at -1, the sequence is 0, 1, 2, 0. It keeps advancing even
                // while the card is closed.
                iPosition++;
                if (iPosition >= iAll) {
                    iPosition = 0;
                }
                MyApp.saveLog("2 or more autoMsgTask iAll=" + iAll + " iPosition=" + iPosition, "handlerSetMsg.txt");

                if (cv_top_msg != null && tv_top_msg_body != null && b_cv_top_msg_on == true) {
                    MyApp.saveLog("2-1 or more autoMsgTask iAll=" + iAll + " iPosition=" + iPosition, "handlerSetMsg.txt");
                    cv_top_msg.setVisibility(View.VISIBLE);
                    tv_top_msg_body.setText(msgArray.get(iPosition)[0]);
                }
            }
        }
    };

    /**
     * Static, so closing the banner affects every instance of this fragment in the process. No
     * code in this class sets it back to true.
     */
    private static boolean b_cv_top_msg_on = true;
    private Timer timerAutoMessage;
    /**
     * False until the first onResume finishes, so setTopMessage runs only on later resumes.
     */
    boolean bResumed = false;

}

/*
 * Builds a list of tour spots from the route data and shows each as a row with a thumbnail,
 * distance, a played or playing marker and a play control. onCreateView keeps only tour types 2
 * and 3 and sorts them by distance when a rough location fix exists. onViewCreated then binds the
 * adapter to that same list. A row tap opens DetailActivity, and a play-control tap starts either
 * recorded audio (played locally, or downloaded first) or TTS speech of the spot's brief text. The
 * fields play_md5, iTourId_Play, play_status and nowPlayProgress mark the one playing row for
 * onBindViewHolder; a Handler poll refreshes that row every 200 ms until playback ends, and
 * resetCurrentPosition then clears them.
 */
package com.alnora.gzhgspb.total.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.floatwindow.FenceTool;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.happytour.utils.RingPlayer;
import com.alnora.gzhgspb.image.RoundedImageView;
import com.alnora.gzhgspb.newmodule.view.IOSProgressView;
import com.alnora.gzhgspb.rangeaudio.PointTag;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.service.NetWorkTools;
import com.alnora.gzhgspb.total.DetailActivity;
import com.alnora.gzhgspb.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;
import com.alnora.gzhgspb.trace.DateUtil;
import com.alnora.gzhgspb.tts.DownloadAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AllSpotFragment extends MyFragment {
    private RecyclerView recyclerView;
    private SpotAdapter adapter;
    Context context;
    private ProgressBar progressBar;
    /**
     * Filled in onCreateView and passed by reference to SpotAdapter, so the adapter and the play
     * lookups index the same rows.
     */
    private List<ITourData> dataSource = new ArrayList<>();
    private LinearLayout content;
    private RelativeLayout rl_height;
    private int defalutHeight;
    private int itemHeight;
    private TextView no_spot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popupwindow_guiderspotlist, container, false);

        //景点的来源
        List<ITourData> iTourDataList = FenceTool.readRouteLineData();

        // onCreateView can run again on the same fragment instance when its view is recreated;
        // clearing first keeps spots from being added twice.
        dataSource.clear();
        for (int i=0;i<iTourDataList.size() ; i++){
            ITourData itData = iTourDataList.get(i);
            MyApp.saveLog(i+" itdata=" +itData.getTourName()+" "+itData.getTourType(),"loadSpotList.log");
            // Spots of any other tour type are logged but not shown.
            if (itData.getTourType() == 2 || itData.getTourType() == 3) {
                dataSource.add(itData);
            }
        }

        GeoCoordinate coord= GlobalParam.getInstance().getLocationRough();
        // A coordinate within 0.01 degree of zero on either axis counts as no fix, and the list
        // keeps route order; for example, latitude 0.005 skips the sort.
        if (Math.abs(coord.getLatitude())>0.01 && Math.abs(coord.getLongitude())>0.01) {
            Collections.sort(dataSource, new SortDistance());
        }

        Log.e("AllSpotFragment" , " onCreateView dataSource.size()=" +dataSource.size());
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = view.getContext();
        rl_height =(RelativeLayout)view.findViewById(R.id.rl_height);

        content = (LinearLayout) view.findViewById(R.id.content);

        // Setting a listener makes the container clickable, so taps on its blank area are consumed
        // here and do nothing.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);// 去掉动画
        no_spot = (TextView)view.findViewById(R.id.no_spot);
        Log.e("AllSpotFragment" , " onCreateView 31");
        no_spot.setText(String.format(context.getString(R.string.no_spot), DefinitionAdv.getRadiusKm()));
        Log.e("AllSpotFragment" , " onCreateView 32");
        // The adapter constructor decodes its placeholder bitmap through context, so context must
        // be assigned before this line.
        adapter = new SpotAdapter(dataSource);
        Log.e("AllSpotFragment" , " onCreateView 33");
        recyclerView.setAdapter(adapter);

        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        Log.e("AllSpotFragment" , " onCreateView2 dataSource.size()=" +dataSource.size());
    }

    /**
     * Null selections are ignored; thumb_id is always sent as -1.
     */
    private void startSceneOrSpotPlaceShow(ITourData selectObject) {
        if (selectObject == null)  return;
        Intent intent=new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("id", selectObject.getId());
        intent.putExtra("type", selectObject.getTourType());
        intent.putExtra("thumb_id",-1);
        intent.putExtra("name",selectObject.getTourName());
        intent.putExtra("name_en",selectObject.getTourNameEn());
        startActivity(intent);
    }

    /**
     * Clears the GlobalParam point-tag list that onBindViewHolder queries to decide whether a row
     * shows the played marker; every other view id is ignored.
     */
    View.OnClickListener onclicklistener =new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_clear_tts_list:
                    GlobalParam.getInstance().clearPointTagList();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * The item's audio flag alone picks the route: a recorded file or TTS of its text. A null item
     * does nothing.
     */
    public void clickItem(int pos,ITourData obj){
        if (obj != null) {
            //音频文件  录音
            if(obj.isAudioFlag()) {
                startAudioPlay(obj);
            } else {
                //文本   tts播报
                startTtsPlay(obj);
            }
        }
    }

    /**
     * Scale for the row progress view; nowPlayProgress is kept on this 0 to 100 range.
     */
    protected static int  SEEK_BAR_MAX = 100;

    private float nowPlayProgress;                          //当前播放文件的进度值
    private String play_md5;                                //当前播放文件的md5串
    /**
     * Set to 0 while a play is being prepared, 2 while progress polling runs, and 1 after a reset;
     * onBindViewHolder passes it to the playing row's progress view.
     */
    private int play_status;                                //播放状态


    /**
     * Tour id of the item being spoken by TTS, or -1 when none. It plays the role for TTS rows
     * that play_md5 plays for audio rows.
     */
    private int iTourId_Play = -1;
    /**
     * Runs from the delayed play runnables. The flag is set first, because mUpdateSeekBar ignores
     * its first tick at 400 ms unless play_refresh is true.
     */
    private void startSeekBarProgress(){
        play_refresh = true;
        mHandler.postDelayed(mUpdateSeekBar, 400);
        play_status = 2;
        updateSeekBarProgressOrStatus();

        Log.e("AllSpotFragment1111","updateSeekBarProgressOrStatus() called");
    }

    /**
     * Finds the playing row by audio md5 when play_md5 is set, otherwise by TTS tour id, and
     * redraws only that row. It does nothing when no row matches.
     */
    private void updateSeekBarProgressOrStatus(){
        int pos = -1;

        if(play_md5 != null){
            for (int i=0; i<dataSource.size(); i++){

                ITourData itData = dataSource.get(i);

                String file_md5 = itData.getAudioMd5();

                if(file_md5.equals(play_md5)){
                    pos = i;
                    break;
                }

            }
        }else if(iTourId_Play > -1){
            for (int i=0; i<dataSource.size(); i++){
                ITourData itData = dataSource.get(i);
                if(itData != null) {
                    int iTourId = itData.getTourId();
                    if(iTourId == iTourId_Play){
                        pos = i;
                        break;
                    }
                }
            }
        }

        if(pos > -1){
            adapter.notifyItemChanged(pos);
        }

    }

    /**
     * Same search as updateSeekBarProgressOrStatus, returning the row index or -1 instead of
     * redrawing.
     */
    private int getCurrentPosition(){
        int pos = -1;

        if(play_md5 != null){
            for (int i=0; i<dataSource.size(); i++){

                ITourData itData = dataSource.get(i);

                String file_md5 = itData.getAudioMd5();

                if(file_md5.equals(play_md5)){
                    pos = i;
                    break;
                }

            }
        }else if(iTourId_Play > -1){
            for (int i=0; i<dataSource.size(); i++){
                ITourData itData = dataSource.get(i);
                if(itData != null) {
                    int iTourId = itData.getTourId();
                    if(iTourId == iTourId_Play){
                        pos = i;
                        break;
                    }
                }
            }
        }

        return pos;
    }


    long lastUserTouchTimer = 0;
    /**
     * Records the time of each progress poll tick.
     */
    private void updatetimer()
    {
        lastUserTouchTimer = DateUtil.getMillis();
    }
    private boolean play_refresh = false;
    /**
     * Plays a spot's recorded audio: straight from the local file when it exists, otherwise after
     * downloading it to that same local path.
     */
    private void startAudioPlay(ITourData obj){
        int id = obj.getId();
        int type = obj.getTourType();
        int data_type = NetWorkTools.Audio_Data_Type_Main;

        // The redraw uses whichever play_md5 or tour id is current at this moment, so it touches
        // the previously playing row, not the tapped one.
        play_status = 0;
        updateSeekBarProgressOrStatus();

        //本地文件
        String path = TourDataTool.getLocalAudioPath(id, type);
        File file = new File(path);

        if (!file.exists()) {     //播放网络文件

            // Reset clears play_md5, so the tapped item's md5 is assigned after it. An offline
            // failure therefore still redraws the tapped row with status 1 and zero progress.
            resetCurrentPosition();

            play_md5 = obj.getAudioMd5();

            //下载音频文件
            String strUrl = NetWorkTools.getAudioUrl(play_md5, id, type, data_type);

            int iNetwork = MyApp.checkNetworkStatus();
            //无网络时不下载
            if(iNetwork == 0) {

                Toast.makeText(getActivity(), getResources().getString(R.string.no_network_play), Toast.LENGTH_SHORT).show();
                play_status = 1;
                nowPlayProgress = 0;
                updateSeekBarProgressOrStatus();

            }else{

                DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask(strUrl,
                        path,
                        null,
                        new ServerConnectionReturn() {
                    @Override
                    public void ServerConnectionReturn(IOStatusObject ioStatusObject) {

                        Log.e("AllSpotFragment","ServerConnectionReturn ServerConnectionReturn  called " + "ioStatusObject.getStatus()=" + ioStatusObject.getStatus());
                        MyApp.saveLog("ServerConnectionReturn ServerConnectionReturn  called " + "ioStatusObject.getStatus()=" + ioStatusObject.getStatus() , "logtts.txt");


                        String strPathFinal = ioStatusObject.savePath;
                        ///播放录音
                        if (ioStatusObject.getStatus() == 111) {

                            MyApp.saveLog("真人语音存在， 下载成功  strPathFinal=" + strPathFinal , "logtts.txt");

                            Log.e("AllSpotFragment","真人语音存在， 下载成功  strPathFinal=" + strPathFinal );
                            Log.e("AllSpotFragment","真人语音存在，   currentPlayPath=" + RingPlayer.getShareRingPlayer().currentPlayPath);

                            MyApp.StopAllMediaPlay("startAudioPlay1");

                            //播放真人
                            if(!RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(strPathFinal))
                            {
                                resetCurrentPosition();
                                play_md5 = obj.getAudioMd5();

                                final  String pathIt =  strPathFinal;
                                // Playback and progress polling start 200 ms later on the
                                // fragment's handler, not inside the download callback.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        RingPlayer.getShareRingPlayer().onlinePlay(pathIt,0,DefinitionAdv.sScenicName,0);
                                        startSeekBarProgress();
                                    }
                                }, 200);
                            }
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            RingPlayer.getShareRingPlayer().currentPlayPath = "";
                            resetCurrentPosition();
                            MyApp.saveLog("真人语音没有下载成功  strPathFinal=" + strPathFinal , "logtts.txt");
                        }
                    }

                });

                // The callback runs later, after the download finishes, and acts on whatever play
                // state exists at that time.
                downloadAsyncTask.execute();
            }

        }else{
            //播放本地文件
            Log.d("XXBB","audio path "+path);

            MyApp.StopAllMediaPlay("startAudioPlay2");
            // This branch does not reset before comparing, so currentPlayPath still holds the
            // previous play's file. A second tap on the row that is playing therefore only clears
            // the state instead of replaying it.
            if(!RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(path))
            {
                resetCurrentPosition();
                play_md5 = obj.getAudioMd5();

                final  String pathIt = path;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RingPlayer.getShareRingPlayer().onlinePlay(pathIt,0,DefinitionAdv.sScenicName,0);
                        startSeekBarProgress();
                    }
                }, 200);

            } else {
                RingPlayer.getShareRingPlayer().currentPlayPath = "";
                resetCurrentPosition();
            }

        }
    }

    /**
     * Speaks the spot's brief text, or clears the state if the same tour is already the TTS item.
     */
    private void startTtsPlay(ITourData obj){

        if (obj == null){
            MyApp.saveLogAbsolute("startTtsPlay  null" , "UncaughtExceptionHandler.txt");
            return;
        }

        // When ThreeNetWorkCondition reports that the item cannot be played, the user sees the
        // no-network message and nothing is spoken.
        boolean cannotPlay = MyApp.ThreeNetWorkCondition(obj);

        if (cannotPlay) {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_network_play), Toast.LENGTH_SHORT).show();
            resetCurrentPosition();
            return;
        }
        MyApp.StopAllMediaPlay("startTtsPlay");


        if( iTourId_Play != obj.getTourId() )
        {

            resetCurrentPosition();
            final String strTTSText = obj.getTtsBrief();
            // Assigned after the reset, which writes -1. With play_md5 now null, the next lookup
            // matches the tapped row by tour id.
            iTourId_Play = obj.getTourId();
            play_status = 0;
            updateSeekBarProgressOrStatus();

            // Speech and polling begin 2500 ms later; until then the tapped row is drawn with
            // status 0.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("AllSpotFragment1111", "TTS text  strTTSText=" + strTTSText);
                    MyApp.getInstance().getTtsService().startSpeakDirect(strTTSText);
                    startSeekBarProgress();
                }
            }, 2500);


        } else {
            // Tapping the tour that is currently spoken acts as a stop: it only clears the play
            // state.
            resetCurrentPosition();
        }
    }



    protected final Handler mHandler = new Handler();
    /**
     * Ticks already queued do nothing once play_refresh is false, which is how a reset or a new
     * tap ends an old poll loop.
     */
    protected final Runnable mUpdateSeekBar = new Runnable() {
        @Override
        public void run() {
            if (play_refresh) {
                updateSeekBar();
            }
        }
    };

    /**
     * One poll step. Recorded audio is checked before TTS, and each active case reposts itself 200
     * ms later. Audio progress is scaled by 100 onto SEEK_BAR_MAX, so a playProgress of 0.42
     * becomes 42.
     */
    protected void updateSeekBar(){

        updatetimer();

        Log.d("AllSpotFragment","updateSeekBar called");
        if(RingPlayer.getShareRingPlayer().state() == 1) {
            nowPlayProgress = RingPlayer.getShareRingPlayer().playProgress() * 100.0F;

            play_status = 2;
            updateSeekBarProgressOrStatus();

            mHandler.postDelayed(mUpdateSeekBar, 200);
        } else if (MyApp.getInstance().isNowMediaPlaying()){
            // TTS progress is used directly as a percentage, without scaling.
            nowPlayProgress = MyApp.getInstance().getTtsService().getPercent();

            play_status = 2;
            updateSeekBarProgressOrStatus();

            mHandler.postDelayed(mUpdateSeekBar, 200);
        } else {
            // With neither source playing, nothing is reposted and the reset clears the row, which
            // ends the loop.
            resetCurrentPosition();
        }
        Log.e("AllSpotFragment","updateSeekBar nowPlayProgress=" +nowPlayProgress);
    }




    /**
     * The row index is looked up before play_md5 and iTourId_Play are cleared; otherwise the
     * lookup would return -1 and the old row would keep showing progress.
     */
    private void resetCurrentPosition(){
        int pos = getCurrentPosition();

        play_refresh = false;
        play_status = 1;
        play_md5 = null;
        iTourId_Play = -1;
        nowPlayProgress = 0;
        RingPlayer.getShareRingPlayer().currentPlayPath = "";

        if(pos > -1){
            adapter.notifyItemChanged(pos);
        }

    }





    @Override
    public void onResume() {
        super.onResume();
        MyApp.saveLog("AllSpotFragment onResume called" , "logtts.txt");
    }


    /**
     * Binds each spot to a row and draws the play control from the fragment's shared play state.
     */
    class SpotAdapter extends RecyclerView.Adapter<SpotAdapter.MyViewHolder> {
        private List<ITourData> list;
        /**
         * A single decoded bitmap is shared by every row as the placeholder while its thumbnail
         * loads.
         */
        private Bitmap defaultpicture;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_main,ll_main2;
            public RoundedImageView iv_ico;
            public TextView tv_spot_tile;
            public TextView spot_distance;
            public TextView spot_played;
            public IOSProgressView playView;


            public MyViewHolder(View itemView) {
                super(itemView);
                this.ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                this.ll_main2 = (LinearLayout) itemView.findViewById(R.id.ll_main2);
                this.iv_ico = (RoundedImageView) itemView.findViewById(R.id.iv_ico);
                this.tv_spot_tile = (TextView) itemView.findViewById(R.id.tv_spot_tile);
                this.spot_distance = (TextView) itemView.findViewById(R.id.spot_distance);
                this.spot_played = (TextView) itemView.findViewById(R.id.spot_played);
                this.playView = (IOSProgressView) itemView.findViewById(R.id.playView);

                ll_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The layout position indexes list, which is the same object as
                        // dataSource.
                        int position = getLayoutPosition();
                        ITourData iTourData = list.get(position);
                        startSceneOrSpotPlaceShow(iTourData);
                    }
                });

                ll_main2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getLayoutPosition();
                        ITourData iTourData = list.get(position);
                        startSceneOrSpotPlaceShow(iTourData);
                    }
                });


                playView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cleared before the new play, so any tick still queued from the previous
                        // play does nothing; startSeekBarProgress sets it again once the new play
                        // starts.
                        play_refresh = false;
                        int pos = getLayoutPosition();
                        Log.d("XXBB","pos "+pos);
                        clickItem(pos,dataSource.get(pos));
                    }
                });
            }
        }

        public SpotAdapter(List<ITourData> datas) {
            this.list = datas;
            defaultpicture = BitmapFactory.decodeResource(context.getResources(), R.drawable.defaultpicture);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_spot_item, parent, false);
            final MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final ITourData iTourData = list.get(position);

            // A null entry leaves the recycled row showing whatever it was last bound to.
            if(iTourData == null) {
                return ;
            }

            holder.tv_spot_tile.setText(iTourData.getTourName());

            final String strImageThumb = iTourData.getThumbName();
            final ImageView imageView = holder.iv_ico;
            // The tag records which thumbnail the view was last asked to show. The frequent
            // progress redraws therefore skip reloading an image that is already set.
            boolean isMySet = (imageView.getTag() != null && imageView.getTag().equals(strImageThumb));

            if (!isMySet) {

                //默认设置成默认图标
                holder.iv_ico.setImageBitmap(defaultpicture);
                // The tag is set before the async load so the callback can tell whether this view
                // has since been rebound to another spot.
                imageView.setTag(strImageThumb);

                MyApp.getInstance().loadMidImageUnlimted(strImageThumb,imageView,new OnImageDownloadedReturn(){
                    @Override
                    public void onSuccess(final Bitmap bmp, Object objectStatus, final ImageView iv, boolean isFromMemory) {
                        // A result for a view now tagged with another thumbnail, or arriving after
                        // the fragment has left its activity, is dropped.
                        if(iv.getTag() != null && iv.getTag().equals(strImageThumb) && getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(bmp);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed() {
                    }
                });

            }



            GeoCoordinate geoCoordinate = GlobalParam.getInstance().getLocationRough();
            // Without a location fix the distance text is not set here.
            if (Math.abs(geoCoordinate.getLatitude())>0.01 && Math.abs(geoCoordinate.getLongitude())>0.01) {
                double nowLatitude = geoCoordinate.getLatitude();
                double nowLongitude = geoCoordinate.getLongitude();
                double poiLatitude = iTourData.getTourLat();
                double poiLongitude =  iTourData.getTourLng();


                float[] results = new float[1];
                // Location.distanceBetween writes the distance in metres into results[0], which is
                // truncated to whole metres; for example, 1234.7 becomes 1234.
                Location.distanceBetween(nowLatitude, nowLongitude,
                        poiLatitude, poiLongitude, results);

                int fDis = (int) results[0];
                String strTmp = "";
                if (fDis>-1) {
                    strTmp =   context.getString(R.string.destance) + OtherUtil.FormatDistanceNew(fDis, "1");
                }
                Log.e("AllSpotFragment" , " onBindViewHolder strTmp=" + strTmp);
                holder.spot_distance.setText(strTmp);
            }


            // The tag is looked up by parent id and tour name. Any tag found marks the spot as
            // played, or as playing when media is playing and the TTS service's current tour has
            // this tour id.
            PointTag mPointTag = GlobalParam.getInstance().getPointTag(iTourData.getParentId(),iTourData.getTourName());
            if (mPointTag==null) {
                // INVISIBLE rather than GONE keeps the marker's space, so rows keep the same
                // layout.
                holder.spot_played.setVisibility(View.INVISIBLE);
            } else {

                String strText = AllSpotFragment.this.context.getResources().getString(R.string.txt_spot_played);
                if (MyApp.isMediaPlaying()){

                    ITourData td = MyApp.getInstance().getTtsService().getTourData();


                    if (null != td  && td.getTourId() == iTourData.getTourId() ) {
                        strText = AllSpotFragment.this.context.getResources().getString(R.string.txt_spot_playing);
                    }

                }

                holder.spot_played.setText(strText);

                holder.spot_played.setVisibility(View.VISIBLE);
            }


            String audio_file_md5 = iTourData.getAudioMd5();

            Log.e("AllSpotFragment"," name=" +iTourData.getThumbName()+ " onBindViewHolder audio_file_md5=" + audio_file_md5+ " " + play_md5 );

            // A row counts as the playing one if it matches either the audio md5 or the TTS tour
            // id.
            if((play_md5 != null && play_md5.equals(audio_file_md5))
                    ||  iTourData.getTourId() == iTourId_Play) {  //显示进度条

                // Progress is only written while polling (status 2). During status 0 the view
                // keeps its last progress and only its status changes.
                if (play_status == 2) {
                    holder.playView.setProgress(nowPlayProgress, SEEK_BAR_MAX);
                }

                holder.playView.setStatus(play_status);

            } else {
                // Other rows are forced to zero progress and status 1, because a recycled holder
                // may still show an earlier play's progress.
                holder.playView.setProgress(0.0F, SEEK_BAR_MAX);
                holder.playView.setStatus(1);
            }

        }

    }

    /**
     * Orders spots by increasing getToSelfDistance; for example, spots at 120 and 80 compare as 1,
     * so the 80 spot comes first.
     */
    public class SortDistance implements Comparator<ITourData> {

        @Override
        public int compare(ITourData sp1, ITourData sp2) {

            // A three-way comparison with 0 on ties. Collections.sort is stable, so spots at equal
            // distance keep their route order.
            return((sp1.getToSelfDistance() <sp2.getToSelfDistance())? -1: (sp1.getToSelfDistance() >sp2.getToSelfDistance()) ? 1:0 );

        }
    }

    private class ViewHolder{
        TextView tvTitle;
        TextView tvDetail;
    }
}

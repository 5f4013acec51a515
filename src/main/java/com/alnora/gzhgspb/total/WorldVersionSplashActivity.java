/*
 * Runs the startup splash: it starts location, loads embedded scene and voice data in the
 * background, gets the home page data from a fresh cache or the server, queues a few home images
 * for download, then opens MainActivity. Loading starts either when the location broadcast arrives
 * or when LoadHomePageTask stops waiting for a fix; the shared isLoadData flag makes sure only the
 * first of these starts it. Each downloaded image is reported by a broadcast that removes its
 * entry from downList. Once the list is empty, or after a 4.5 second timeout, gotoMainActivity is
 * called. If no data can be had, an error layout with a retry action is shown instead.
 */
package com.alnora.gzhgspb.total;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.DebugTool;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;
import com.alnora.gzhgspb.happytour.utils.ZipUtil_data;
import com.alnora.gzhgspb.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.alnora.gzhgspb.runnable.DownImageObject;
import com.alnora.gzhgspb.runnable.NewImageDownloadRunnable;
import com.alnora.gzhgspb.service.AmapWifiInfo;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.download.DownloadDataBaseObject;
import com.alnora.gzhgspb.total.download.DownloadService;
import com.alnora.gzhgspb.total.fragment.DownloadAdapter;
import com.alnora.gzhgspb.total.fragment.MainActivityDataReturn;
import com.alnora.gzhgspb.total.model.ModelCityObject;
import com.alnora.gzhgspb.total.model.ModelSceneObject;
import com.alnora.gzhgspb.total.model.RecommendObject;
import com.alnora.gzhgspb.total.model.RouteObject;
import com.alnora.gzhgspb.total.model.ThemePlayObject;
import com.alnora.gzhgspb.total.model.TopRecommendObject;
import com.alnora.gzhgspb.total.model.UserObject;
import com.alnora.gzhgspb.total.network.GetAllDataAsyncTask;
import com.alnora.gzhgspb.total.network.LoginAsyncTask;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn2;
import com.alnora.gzhgspb.trace.TraceCollection;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WorldVersionSplashActivity extends MyActivity {

	/**
	 * Name of the serialized home data file under the cache path; several methods spell out the
	 * same literal "index_data", so the two must stay equal.
	 */
	public static final String cacheName = "index_data";
	AnimationDrawable animationDrawable;
	/**
	 * Becomes true once server or cached home data has been loaded; it is handed to MainActivity
	 * as an extra.
	 */
	private boolean isGetNewData = false;
	/**
	 * Set only by the loginFailed callback when the stored credentials are rejected; it is handed
	 * to MainActivity with the other flag.
	 */
	private boolean isNeedReLogin = false;
	private ImageView splashimg;
	private LinearLayout ll_no_network; // 没网络时用户点击的部分

	/**
	 * Keeps the error layout from being added to rl_main more than once; repeated error calls
	 * reuse the view already added.
	 */
	private boolean isViewAdded; // 没网络或者服务器异常时的布局是否已添加至父布局
	/**
	 * Grid cell size in pixels, set by measureGrid in onCreate; used as the DownloadAdapter cell
	 * size and to size the download RecyclerView.
	 */
	private int smallGridWidthAndHeight;// 小图片的大小
	/**
	 * Created while the activity is constructed on the main thread, so the delayed runnables run
	 * on the UI thread.
	 */
	private final Handler handler = new Handler();
	// 接收定位成功和图片下载完成的广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive after finish() are dropped, so a late image or location event
			// cannot restart loading or open MainActivity again.
			if (!WorldVersionSplashActivity.this.isFinishing()) {
				String action = intent.getAction();
				DebugTool.getElapseTime("收到 广播。。。" + action);

				if (action.equals("AmapWifiLocationAction")) {
					DebugTool.getElapseTime("收到 定位成功广播。。。");
					Log.e("zzy","收到 定位成功广播。。。");
					// Shares isLoadData with LoadHomePageTask, so the location broadcast and the
					// polling task never both start a load.
					if(!isLoadData){
						isLoadData = true;
						startLoadHomePage();
					}


				}else if (action.equals("NewImageDownAction")) {
					String downUrl = intent.getStringExtra("NewImageDownActionUrl");
					DebugTool.getElapseTime("downUrl="+downUrl);
					// The URL may be null; downImageFinish ignores a null URL.
					downImageFinish(downUrl);
				}

			}
		}
	};

	/**
	 * Stops the download-complete path from calling gotoMainActivity twice; the 4.5 second timeout
	 * path does not check it.
	 */
	boolean isDownFinish = false;// 判断下载首页图片是否下载完成
	private void measureGrid(){
		float leftRightMargin = getResources().getDimension(R.dimen.card_left_right_margin);	// 左右边距
		// The screen width minus both side margins, split over three columns. For example, a 1080
		// px screen with 30 px margins gives (1080 - 60) / 3 = 340 px per cell.
		float spleteSpace = (screenWidth()-2 * leftRightMargin) / 3;	// 一行3个GridItem时每个的宽度
		smallGridWidthAndHeight = (int) spleteSpace;	// 设置小图的宽度和高度

	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT>=21) {
			// 5.0及以上
			getWindow().setStatusBarColor(Color.parseColor("#000000"));
		}
		// Must run before any error view is built, because that view reads
		// smallGridWidthAndHeight.
		measureGrid();	// 计算小图的宽度和高度

		MyApp.getInstance().initSystemParam();
		// 初始化景点数据及语音数据
		(new SceneReadTask()).execute(new Object[1]);
		(new SpeakerLoadTask()).execute(new Object[1]);

		// The receiver is registered before location starts, so the location success broadcast
		// cannot be missed.
		registerBoradcastReceiver();
		
		//启动定位
		String strPath = DefinitionAdv.getDefaultLocationSimulatorPath();
		// App type 2 with a non-empty simulator path uses the simulated route service; every other
		// case starts real Wi-Fi location.
		if(GlobalParam.getCurrentAppType()== 2){
			if(strPath.equals("")) {
				// 使用高德定位
				MyApp.startWifiLocation();
			} else {
				// 使用模拟路径
				MyApp.getInstance().startFloatWindowService();
			}
		} else {
			MyApp.startWifiLocation();
		}

		DebugTool.getElapseTime("startWifiLocation called ");

		// set default param
		GlobalParam.getInstance().setScenicAreaRecordFoots(false);
		setContentView(R.layout.activity_worldversionsplash);

		splashimg = (ImageView)findViewById(R.id.splashimg);

		if(splashimg!= null  ) {
			Log.e("XXBB","splashimg not null ");
			splashimg.setVisibility(View.VISIBLE);
			splashimg.setImageResource(R.drawable.animation);
			splashimg.setScaleType(ImageView.ScaleType.FIT_XY);
			// The animation resource is expected to be an AnimationDrawable; the cast fails
			// otherwise.
			animationDrawable = (AnimationDrawable) splashimg.getDrawable();
			animationDrawable.start();
		} else {
			Log.e("XXBB","splashimg is null ");
		}

		// Starts LoadHomePageTask, which waits for a location fix before loading.
		initData();
	}

	// 注册图片下载完成和定位成功广播
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("NewImageDownAction");
		myIntentFilter.addAction("AmapWifiLocationAction");

		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}


	/**
	 * Removes the first queued entry whose URL matches without regard to case. addDownTask keeps
	 * URLs unique, so each broadcast removes at most one entry.
	 */
	private void downImageFinish(String url) {
		if (url != null) {
			for (int i = 0; i < downList.size(); i++) {
				if (downList.get(i).downUrl.equalsIgnoreCase(url)) {
					downList.remove(i);
					break;
				}
			}

			Log.e("newTest3","downImageFinish  www："+downList.size());
			if (downList.size() < 1 && !isDownFinish) {
				isDownFinish = true;
				gotoMainActivity();
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播注册
		if (null != mBroadcastReceiver) {
			try {
				unregisterReceiver(mBroadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private int backPressCount = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press only shows a toast and consumes the key; any later press quits
			// the app, because the counter is never reset.
			if (backPressCount == 0) {
				backPressCount++;
				Toast.makeText(this, this.getString(R.string.app_exit_info), Toast.LENGTH_SHORT).show();
				return true;
			} else {
				MyApp.getInstance().quitApplication();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void gotoMainActivity() {
		// 获取数据标记传递到主Activity中
		if (!isFinishing()) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("isGetNewData", isGetNewData);
			intent.putExtra("isNeedReLogin", isNeedReLogin);
			startActivity(intent);
			overridePendingTransition(R.anim.empty, R.anim.empty);
			finish();
		}
	}


	private void initData() {

		LoadHomePageTask loadHomePageTask = new LoadHomePageTask();
		loadHomePageTask.execute(new Object[1]);
	}

	public void startLoadHomePage() {
		// The flag is set here as well, so a direct call also blocks the other trigger.
		isLoadData = true;
		String cachePath = MyApp.getInstance().getCachePath()+ File.separator+ "index_data";

		File file = new File(cachePath);
		if(file.exists()){
			long timer = System.currentTimeMillis()-file.lastModified();
			// The cache counts as fresh when it was modified less than ExpiredTimer (7,200,000 ms)
			// ago. For example, 30 minutes gives 1,800,000 ms, which is below the limit, so
			// loadCache is tried; if it returns false, the code goes on to the network.
			if(timer<ExpiredTimer){
				boolean bTmp = loadCache();
				if(bTmp){
					return ;
				}
			}
		}

		GetAllDataAsyncTask getAllDataAsyncTask = new GetAllDataAsyncTask(MyApp.getInstance().getMonth(),
				new ServerConnectionReturn2() {
					@Override
					public void ServerConnectionReturn2(Object o) {
						MainActivityDataReturn mainActivityDataReturn = (MainActivityDataReturn) o;
						int status = mainActivityDataReturn.getStatus();
						if (status== MainActivityDataReturn.STATUS_OK) {
							List<Object> lists = mainActivityDataReturn.getLists();

							File file = new File(MyApp.getInstance().getCachePath());
							file.delete();
							double lat = 0;
							double lng = 0;
							// Expected layout of lists: indexes 0 to 7 hold data lists, index 8
							// holds the AmapWifiInfo and index 9 holds the voice list.
							if(lists.size() >=9){
								AmapWifiInfo amapWifiInfo = (AmapWifiInfo) lists.get(8);
								if(amapWifiInfo!=null){
									lat = amapWifiInfo.getLat();
									lng = amapWifiInfo.getLng();
								}
							}
							//有个特殊情况，有时虽然返回了内容，但是返回的Object没有数据，
							// 此时这种情况认为是服务器异常，不能保存缓存，并且进入服务器异常页面
							boolean isDataAllNone = false;
							int noneCount = 0;
							// Counts the empty lists among the first eight; all eight empty is
							// treated as a server fault.
							for(int i = 0 ;i<8;i++){
								List<Object> datas= (List<Object>) lists.get(i);
								if(datas.size()==0){
									noneCount++;
								}
							}
							if(noneCount == 8){
								isDataAllNone = true;
							}

							// The cache is written only when both coordinates are at least 0.01
							// degrees from zero and the data is not all empty. For example, lat
							// 0.005 skips the save, but images are still queued and isGetNewData
							// stays true.
							if(!(Math.abs(lat)<0.01)&& !(Math.abs(lng)<0.01)&& !isDataAllNone){

								// 获取所有成功后存入缓存
								saveObject(lists, MyApp.getInstance().getCachePath(), cacheName);
								// 读取缓存
								MyApp.getInstance().indexObjectList = (List<Object>) getObject(MyApp.getInstance().getCachePath(), "index_data");
								TourDataTool.initRecommendData(lists);
							}

							// isGetNewData ends up false only when all eight lists were empty, and
							// that false leads to the error view.
							isGetNewData = true;
							if(isDataAllNone){
								isGetNewData = false;
							}
							if(!isDataAllNone){
								// 加载一些图片到缓存
								initIndexPagePictures(lists);
							}

						} else {
							// On a server failure the cache is read whatever its age, because
							// loadCache does not check ExpiredTimer.
							isGetNewData = loadCache();
						}
						if(!isGetNewData){
							loadNoNetWorkOrServerErrorView();
						}
					}
				},
				null);
		getAllDataAsyncTask.execute();
	}

	private void loadNoNetWorkOrServerErrorView() {
		View view = null;
		// A positive network status picks the layout with the offline download list; otherwise the
		// plain no-network layout is used.
		if (MyApp.checkNetworkStatus() > 0) {
			view = LayoutInflater.from(this).inflate(R.layout.view_network_error2, null);
		} else {
			view = LayoutInflater.from(this).inflate(R.layout.view_network_error, null);
		}

		RelativeLayout rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		if (!isViewAdded) {
			rl_main.addView(view);
			isViewAdded = true;
		} else {
			// On repeat calls the newly inflated view is dropped and the one already in rl_main is
			// found and reused.
			view = findViewById(R.id.ll_no_network);
		}

		view.getLayoutParams().width = android.widget.RelativeLayout.LayoutParams.MATCH_PARENT;
		view.getLayoutParams().height = android.widget.RelativeLayout.LayoutParams.MATCH_PARENT;

		ll_no_network = (LinearLayout) view.findViewById(R.id.ll_no_network);
		if (MyApp.checkNetworkStatus() > 0) {
			Button btn_download = (Button) view.findViewById(R.id.btn_download);
			btn_download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// 跳到单个版本下载界面
					Intent intent = new Intent(view.getContext(), SingleVersionListActivity.class);
					startActivity(intent);
				}

			});

			RecyclerView rv_download = (RecyclerView) findViewById(R.id.rv_download);

			rv_download.setLayoutManager(new GridLayoutManager(this, 3));
			// Only entries whose isDownload() is true are shown as offline options.
			List<DownloadDataBaseObject> allObjects = DownloadService.getDownloadList();

			List<DownloadDataBaseObject> isDownloadObjects = new ArrayList<>();

			for(int i = 0;i<allObjects.size();i++){
				DownloadDataBaseObject downloadDataBaseObject = allObjects.get(i);
				if(downloadDataBaseObject.isDownload()){
					isDownloadObjects.add(downloadDataBaseObject);
				}
			}

			if(isDownloadObjects.size()>0){

				DownloadAdapter downloadAdapter = new DownloadAdapter(isDownloadObjects,WorldVersionSplashActivity.this,
						smallGridWidthAndHeight,50);
				rv_download.setAdapter(downloadAdapter);

				// More than three items need two rows of (cell + 50 dp), otherwise one row. For
				// example, with a 340 px cell and 50 dp = 150 px, the height is 980 or 490 px.
				if (isDownloadObjects.size() > 3) {
					rv_download.getLayoutParams().height = (smallGridWidthAndHeight + DensityUtil.dip2px(50)) * 2;
				} else {
					rv_download.getLayoutParams().height = smallGridWidthAndHeight + DensityUtil.dip2px(50);
				}
			}else{
				RelativeLayout rl_download_scene = (RelativeLayout) findViewById(R.id.rl_download_scene);
				rl_download_scene.setVisibility(View.GONE);
			}



		}

		ll_no_network.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 有网络,删缓存，重试.没网络，闪烁提示
				if (MyApp.checkNetworkStatus() > 0) {
					// 删除缓存

					String cacheDataPath = MyApp.getInstance().getCachePath() + File.separator + "index_data";

					File f = new File(cacheDataPath);

					if(f.exists()){
						f.delete();
					}
					ll_no_network.setVisibility(View.GONE);
					MyApp.startWifiLocation();
					// Clearing isLoadData lets either the new location broadcast or the new task
					// start loading again.
					isLoadData = false;
					LoadHomePageTask loadHomePageTask = new LoadHomePageTask();
					loadHomePageTask.execute(new Object[1]);

				} else {
					ll_no_network.setVisibility(View.GONE);
					// With no network the panel is hidden and shown again after 500 ms, making it
					// blink.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ll_no_network.setVisibility(View.VISIBLE);
						}
					}, 500);
				}
			}
		});
		ll_no_network.setVisibility(View.VISIBLE);
	}

	// 加载缓存数据
	private  boolean loadCache(){

		// Returns true only when the cached list exists, has more than two entries and its index 1
		// list is non-empty. isGetNewData is set as soon as the list is read, even when the method
		// then returns false.
		List<Object> lists = (List<Object>) getObject(MyApp.getInstance().getCachePath(), "index_data");
		if(lists!=null){// 读取缓存成功
			isGetNewData = true;
				// initIndexPagePictures reads index 9, so the cached list must have at least ten
				// entries.
				if(lists.size()>2){
					List<RecommendObject> tmpList = (List<RecommendObject>) lists.get(1);
					if (tmpList!=null&&tmpList.size()>0){

						MyApp.getInstance().indexObjectList = (List<Object>) getObject(MyApp.getInstance().getCachePath(), "index_data");
						TourDataTool.initRecommendData(MyApp.getInstance().indexObjectList);
						// 加载一些图片到缓存
						initIndexPagePictures(lists);
						return true;

					}

			}

		}
		return false;
	}
	boolean isLoadData = false;
	/**
	 * Two hours in milliseconds: 2 × 3600 × 1000.
	 */
	long ExpiredTimer = 2*3600*1000;// 首页数据有效时长

	// 待下载的首页图片
	public List<DownImageObject> downList = new ArrayList<>();

	/**
	 * 加载一些图片到缓存
	 */
	private void initIndexPagePictures(List<Object> lists) {

		// A null or empty list queues no images and goes straight to the stored-login attempt.
		if (lists != null && lists.size() > 0) {
			List<TopRecommendObject> topRecommendObjectList = (List<TopRecommendObject>) lists.get(0);

			List<RecommendObject> recommendObjectList = (List<RecommendObject>) lists.get(1);// 精品推荐

			List<ModelCityObject> cityObjectList = (List<ModelCityObject>) lists.get(2);// 推荐目的地

			List<ThemePlayObject> themePlayObjectList = (List<ThemePlayObject>) lists.get(3);// 推荐主题

			List<CityOrCountryVoiceJSONObject> cityOrCountryVoiceJSONObjects = (List<CityOrCountryVoiceJSONObject>) lists
					.get(9);

			// Trims each section: 2 top items, 5 recommendations, 6 cities, 6 themes and 6 voice
			// entries. getSomeList clears the list it is given, so these lists inside lists are
			// emptied and only the returned copies keep items.
			topRecommendObjectList = (List<TopRecommendObject>) getSomeList(topRecommendObjectList, 2);

			recommendObjectList = (List<RecommendObject>) getSomeList(recommendObjectList, 5);

			cityObjectList = (List<ModelCityObject>) getSomeList(cityObjectList, 6);

			themePlayObjectList = (List<ThemePlayObject>) getSomeList(themePlayObjectList, 6);
			cityOrCountryVoiceJSONObjects = (List<CityOrCountryVoiceJSONObject>) getSomeList(cityOrCountryVoiceJSONObjects,
					6);

			// The queue is cleared so that a retry starts from a fresh list.
			downList.clear();
			Log.e("newTest3","topRecommendObjectList\t");
			// Queues at most 2 top, 5 recommended, 3 city and 3 voice images; the trimmed theme
			// list is never queued.
			getImageDownObject(topRecommendObjectList,2);

			Log.e("newTest3","recommendObjectList\t");
			getImageDownObject(recommendObjectList, 5);
			Log.e("newTest3","cityObjectList\t");
			getImageDownObject(cityObjectList, 3);

			getImageDownObject(cityOrCountryVoiceJSONObjects, 3);

			startDownImage();
		}else{
			tryToLogin();
		}

	}

	private void startDownImage(){
		// With nothing left to download, MainActivity opens at once.
		if (downList.size() < 1) {
			Log.e("newTest3","无图片下载异常");
			gotoMainActivity();
		} else {
			// 图片未全部下载完成时，超时后直接进入主界面
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					gotoMainActivity();
				}
			}, 4500);
			// 开始下载数据....
			for(int i = 0;i<downList.size();i++){
				// Each finished task is expected to be reported through the NewImageDownAction
				// broadcast, which downImageFinish handles.
				NewImageDownloadRunnable.startTask(downList.get(i).downUrl, downList.get(i).savePath);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private List< ? extends Object> getSomeList(List< ? extends Object> oldList, int num) {
		List<Object> newList = new ArrayList<Object>();
		if(num <= oldList.size()){
			for (int i = 0; i < num; i++) {
				newList.add(oldList.get(i));
			}
		}else{
			newList.addAll( oldList);
		}
		oldList.clear();
		return newList;
	}
	/**
	 * 根据不同 类型的数据获取图片并添加到 List 中；
	 * @param toList 用于存放图片名称的集合
	 * @param sourceList 不同类型数据的集合
	 */
	private void getImageNameString(List<String> toList, List< ? extends Object> sourceList) {
		if (toList != null && sourceList != null) {
			for (int i = 0; i < sourceList.size(); i++) {
				Object object = sourceList.get(i);
				String imageName = null;
				if (object instanceof TopRecommendObject) {
					TopRecommendObject topRecommendObject = (TopRecommendObject) object;
					imageName = topRecommendObject.image;
				} else if (object instanceof ModelSceneObject) {
					ModelSceneObject modelSceneObject = (ModelSceneObject) object;
					imageName = modelSceneObject.getThumb_file_md5();
				} else if (object instanceof ModelCityObject) {
					ModelCityObject modelCityObject = (ModelCityObject) object;
					imageName = modelCityObject.getThumb_file_md5();
				} else if (object instanceof ThemePlayObject) {
					// 不更新主题图片
				} else if (object instanceof RouteObject) {
					// 不更新路线图片
				} else if (object instanceof RecommendObject) {// 精品推荐
					RecommendObject recommendObject = (RecommendObject) object;
					imageName =  recommendObject.thumb_file_md5;
				}
				if (imageName != null) {
					toList.add(imageName);

				}
			}
		}
	}

	/**
	 * @param downImageObject 加入单个下载任务列表。
	 *
	 */
	private void addDownTask(DownImageObject downImageObject) {
		// Skips an entry whose URL is already queued (compared without regard to case), and skips
		// it when its save file already exists, so only missing images are downloaded.
		if (downImageObject != null) {

			for (int i = 0; i < downList.size(); i++) {
				if(downList.get(i).downUrl.equalsIgnoreCase(downImageObject.downUrl)){
					return;
				}

			}
			String sc = downImageObject.savePath;// 图片保存路径

			File file = new File(sc);
			if (!file.exists()) {
				downList.add(downImageObject);
			}

		}
	}

	/**
	 * Receives the md5 of every created download object, including entries that addDownTask skips.
	 */
	private List<String> md5s = new ArrayList<>();
	/**
	 * @param dataObjectList 包含图片名的数据列表集合
	 * @param count  如果大于数据的长度，则使用数据的长度值，否则使用count的值
	 */
	private void getImageDownObject(List< ? extends Object> dataObjectList, int count) {

		if (dataObjectList != null) {
			// Takes at most count items, stopping early when the list is shorter.
			for (int i = 0; i < count; i++) {
				if (i >= dataObjectList.size()) {
					break;
				}

				DownImageObject downImageObject = new DownImageObject();

				Object object = dataObjectList.get(i);
				if (object instanceof TopRecommendObject) {

					TopRecommendObject topRecommendObject = (TopRecommendObject) object;
					downImageObject = GlobalParam.createDownImageObject(topRecommendObject.image);
				} else if (object instanceof ModelSceneObject) {
					ModelSceneObject modelSceneObject = (ModelSceneObject) object;
					downImageObject = GlobalParam.createDownImageObject(modelSceneObject.getThumb_file_md5());
				} else if (object instanceof ModelCityObject) {
					ModelCityObject modelCityObject = (ModelCityObject) object;
					downImageObject = GlobalParam.createDownImageObject(modelCityObject.getThumb_file_md5());
				} else if (object instanceof ThemePlayObject) {
					ThemePlayObject themePlayObject = (ThemePlayObject) object;
					downImageObject = GlobalParam.createDownImageObject(themePlayObject.thumb_file_md5);
				} else if (object instanceof RouteObject) {
					RouteObject routeObject = (RouteObject) object;
					downImageObject = GlobalParam.createDownImageObject(routeObject.getThumb_file_md5());
				} else if (object instanceof RecommendObject) {// 精品推荐
					RecommendObject recommendObject = (RecommendObject) object;
					downImageObject = GlobalParam.createDownImageObject(recommendObject.thumb_file_md5);
				}else if (object instanceof  CityOrCountryVoiceJSONObject){
					downImageObject = GlobalParam.createDownImageObject(((CityOrCountryVoiceJSONObject)object).thumb_md5);
				}
				// A null result from createDownImageObject is skipped.
				if (downImageObject != null) {
					md5s.add(downImageObject.md5);
					addDownTask(downImageObject);
				}
			}
		}
	}

	/**
	 * Logs in again with the stored credentials; every outcome opens MainActivity, and only a
	 * rejected login sets isNeedReLogin.
	 */
	private void tryToLogin(){
		boolean isLogin = MyApp.getInstance().isLogin();
		if(isLogin){
			// 获取登录信息
			UserObject userObject = MyApp.getInstance().getUserObject();

			// Relies on getUserObject returning a user whenever isLogin() is true.
			int u_type = userObject.getU_type();
			String name = userObject.getUser_phone();
			String pw = userObject.getPw();
			LoginAsyncTask loginAsyncTask = new LoginAsyncTask(u_type, name, pw,
					MyApp.getInstance().getDeviceId_2());
			loginAsyncTask.setLoginInterface(new LoginAsyncTask.LoginInterface() {

				@Override
				public void netWorkError(int errorCode) {
					gotoMainActivity();
				}

				@Override
				public void loginSuccess(UserObject userObject) {
					// 登录成功
					// 保存登录信息
					MyApp.getInstance().saveUserObject(userObject);

				gotoMainActivity();
				}

				@Override
				public void loginFailed(int errorCode) {
					isNeedReLogin = true;
				gotoMainActivity();
				}

			});
			loginAsyncTask.execute();
		}else{
		gotoMainActivity();
		}

	}

	class LoadHomePageTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object[] arg0) {
			MyApp.saveLogAbsolute("LoadHomePageTask start...", "atask.log");
			// 等待定位成功，最多约8秒
			Boolean bWait=true;
			Date lastDate = new Date();
			while(bWait==true){
				Date currDate = new Date();
				AmapWifiInfo amapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("LoadHomePageTask");
				// A fix counts when both |lat| and |lng| exceed 0.01. Without one, the loop checks
				// about once a second and stops after more than 8000 ms, which is about nine
				// checks.
				if((Math.abs(amapWifiInfo.getLat())>0.01)&&(Math.abs(amapWifiInfo.getLng())>0.01)){
					bWait = false;
				}else{
					if(currDate.getTime()-lastDate.getTime()>8000){
						bWait=false;
					}else{
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Starts loading only if the location broadcast has not already done so; here it runs
			// on the task's background thread.
			if(!isLoadData){
				startLoadHomePage();
			}
			MyApp.saveLogAbsolute("LoadHomePageTask stop...", "atask.log");
			return null;
		}

	}

	class SpeakerLoadTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object[] arg0) {
			MyApp.saveLogAbsolute("SpeakerLoadTask start...", "atask.log");

			String strSrcFile = DefinitionAdv.DATA_EMBED_PACK_SPEAKER;
			String saveFilepath = DefinitionAdv.getAudioPath();
			String dirFilter = "";

			String strXd = saveFilepath+"xd";
			String strGsm = saveFilepath+"gsm";
			String strLr = saveFilepath+"lr";

			// The embedded speaker pack is unzipped into the audio path when any of the xd, gsm or
			// lr entries is missing; the empty filter is passed as is.
			if (!FileUtil.fileExist(strXd) || !FileUtil.fileExist(strGsm) || !FileUtil.fileExist(strLr)) {
				try {
					// 生成语音文件
					ZipUtil_data.unZipFile_asset(saveFilepath, strSrcFile, dirFilter);
				} catch (Exception e) {
					e.printStackTrace();
				}
				MyApp.saveLogAbsolute("SpeakerLoadTask stop...", "atask.log");

			}
			return null;
		}

	}

	class SceneReadTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object[] arg0) {
			// Loads regions, the country list and the footprint collection once at startup, off
			// the UI thread.
			MyApp.saveLogAbsolute("SceneReadTask start...", "atask.log");
			// 程序启动时读取景点信息
			DataLoad.loadAllRegion();
			// 读取国家列表
			DataLoad.loadAllCountry();
			// 初始化足迹表
			TraceCollection.getInstance();

			MyApp.saveLogAbsolute("SceneReadTask stop...", "atask.log");
			return null;
		}

	}
}

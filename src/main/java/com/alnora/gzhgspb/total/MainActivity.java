package com.alnora.gzhgspb.total;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.alnora.gzhgspb.AudioTourSetActivity;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.ShowFootListV2;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.floatwindow.FenceTool;
import com.alnora.gzhgspb.happytour.utils.GooglePlayUtil;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.download.DownloadActivity;
import com.alnora.gzhgspb.total.download.DownloadFragmentPagerAdapter;
import com.alnora.gzhgspb.total.download.DownloadService;
import com.alnora.gzhgspb.total.fragment.MainActivityDataReturn;
import com.alnora.gzhgspb.total.fragment.MainFragment;
import com.alnora.gzhgspb.total.fragment.MyFragment;
import com.alnora.gzhgspb.total.fragment.NewDestinationFragment;
import com.alnora.gzhgspb.total.fragment.RouteFragment;
import com.alnora.gzhgspb.total.fragment.RouteMainFragment;
import com.alnora.gzhgspb.total.model.UserObject;
import com.alnora.gzhgspb.total.network.GetAllDataAsyncTask;
import com.alnora.gzhgspb.total.network.LoginAsyncTask;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn2;
import com.alnora.gzhgspb.total.user.FavoritiesActivity;
import com.alnora.gzhgspb.total.user.LoginActivity;
import com.alnora.gzhgspb.total.user.ModifyInfomationActivity;
import com.alnora.gzhgspb.total.user.RouteLineCollectActivity;
import com.alnora.gzhgspb.total.user.UserFeedbackActivity;
import com.alnora.gzhgspb.tts.AudioPlayUtil;
import com.yeecailib.googlepayment.util.IabHelper;
import com.yeecailib.googlepayment.util.IabResult;
import com.yeecailib.googlepayment.util.Inventory;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：首页（MainFragment，路线版为RouteMainFragment）、目的地、线路三个标签，菜单进入搜索、用户、收藏、下载、设置、反馈、关于
 */
public class MainActivity extends MyActivity implements MainFragment.OnMainFragmentLoaded {

    // 谷歌内购（仅谷歌版），PayMethodSelectGroupForGoogleActivity使用
    public static IabHelper mHelper;

    private static final int MENU_SEARCH = 1;
    private static final int MENU_USER = 2;
    private static final int MENU_FAVORITE = 3;
    private static final int MENU_ROUTE_COLLECT = 4;
    private static final int MENU_DOWNLOAD = 5;
    private static final int MENU_SETTING = 6;
    private static final int MENU_FEEDBACK = 7;
    private static final int MENU_ABOUT = 8;

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MainFragment mainFragment;

    private boolean isGetNewData = false;
    private boolean isNeedReLogin = false;
    private long lastBackPressTime = 0;

    // 激活状态变化时刷新首页的试用/激活提示
    private BroadcastReceiver activateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mainFragment != null && mainFragment.isAdded()) {
                mainFragment.setTopMessage();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isGetNewData = getIntent().getBooleanExtra("isGetNewData", false);
        isNeedReLogin = getIntent().getBooleanExtra("isNeedReLogin", false);

        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.total_color_primary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshHomeData();
            }
        });

        List<MyFragment> fragments = new ArrayList<MyFragment>();
        if (GlobalParam.getCurrentAppType() == GlobalParam.App_Type_Single_Mode
                && GlobalParam.getInstance().getAppMainSceneType() == 13) {
            // 路线版首页
            RouteMainFragment routeMainFragment = new RouteMainFragment();
            routeMainFragment.setTitle(getString(R.string.tab_home));
            fragments.add(routeMainFragment);
        } else {
            mainFragment = new MainFragment();
            mainFragment.setTitle(getString(R.string.tab_home));
            mainFragment.setOnMainFragmentLoaded(this);
            mainFragment.setSwipeRefreshLayout(swipeRefreshLayout);
            fragments.add(mainFragment);
        }
        NewDestinationFragment newDestinationFragment = new NewDestinationFragment();
        newDestinationFragment.setTitle(getString(R.string.tab_destination));
        fragments.add(newDestinationFragment);
        RouteFragment routeFragment = new RouteFragment();
        routeFragment.setTitle(getString(R.string.tab_route));
        fragments.add(routeFragment);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setAdapter(new DownloadFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        tabLayout.setupWithViewPager(viewPager);
        // 只有首页可以下拉刷新
        swipeRefreshLayout.setEnabled(mainFragment != null);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                swipeRefreshLayout.setEnabled(position == 0 && mainFragment != null);
            }
        });

        registerReceiver(activateReceiver, new IntentFilter(AudioPlayUtil.ACTIVATEREFRESH));
        // 启动页已读取地区、国家和首页数据，开始按位置刷新围栏（自动讲解）
        FenceTool.setFenceLock(false);
        // 下载服务常驻，下载时的广播才有接收者
        DownloadService.startDownloadService(this);

        if (GooglePlayUtil.isGoogleVersion(this)) {
            initGooglePayment();
        }
        if (isNeedReLogin) {
            reLogin();
        }
        // 启动页没有取到首页数据时重新获取
        if (!isGetNewData && mainFragment != null
                && GlobalParam.getCurrentAppType() == GlobalParam.App_Type_World_Mode) {
            swipeRefreshLayout.setRefreshing(true);
            refreshHomeData();
        }
    }

    /**
     * 重新获取首页数据：总版从服务器读取（不用缓存），单行本只刷新已下载列表
     */
    private void refreshHomeData() {
        if (GlobalParam.getCurrentAppType() != GlobalParam.App_Type_World_Mode) {
            mainFragment.refreshDownloadDestination();
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        GetAllDataAsyncTask getAllDataAsyncTask = new GetAllDataAsyncTask(MyApp.getInstance().getMonth(),
                new ServerConnectionReturn2() {
                    @Override
                    public void ServerConnectionReturn2(Object o) {
                        if (isFinishing()) {
                            return;
                        }
                        MainActivityDataReturn mainActivityDataReturn = (MainActivityDataReturn) o;
                        // 服务器返回了内容但各项都没有数据时，同启动页一样视为服务器异常
                        boolean isDataAllNone = true;
                        if (mainActivityDataReturn.getStatus() == MainActivityDataReturn.STATUS_OK) {
                            for (int i = 0; i < 8; i++) {
                                if (((List<Object>) mainActivityDataReturn.getLists().get(i)).size() > 0) {
                                    isDataAllNone = false;
                                }
                            }
                        }
                        if (!isDataAllNone) {
                            List<Object> lists = mainActivityDataReturn.getLists();
                            saveObject(lists, MyApp.getInstance().getCachePath(), WorldVersionSplashActivity.cacheName);
                            MyApp.getInstance().indexObjectList = lists;
                            TourDataTool.initRecommendData(lists);
                            mainFragment.loadData();
                        } else {
                            Toast.makeText(MainActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, null, false);
        getAllDataAsyncTask.execute();
    }

    /**
     * 启动页用保存的账号登录失败时再登录一次；服务器拒绝时清除账号，请用户重新登录
     */
    private void reLogin() {
        UserObject userObject = MyApp.getInstance().getUserObject();
        if (userObject == null) {
            return;
        }
        LoginAsyncTask loginAsyncTask = new LoginAsyncTask(userObject.getU_type(), userObject.getUser_phone(),
                userObject.getPw(), MyApp.getInstance().getDeviceId_2());
        loginAsyncTask.setLoginInterface(new LoginAsyncTask.LoginInterface() {
            @Override
            public void loginSuccess(UserObject userObject) {
                MyApp.getInstance().saveUserObject(userObject);
                supportInvalidateOptionsMenu();
            }

            @Override
            public void loginFailed(int status) {
                MyApp.getInstance().deleteUserData();
                supportInvalidateOptionsMenu();
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            }

            @Override
            public void netWorkError(int host_error) {
            }
        });
        loginAsyncTask.execute();
    }

    /**
     * 谷歌版：连接内购服务，查询已购买的商品，有则按购买的期限激活
     */
    private void initGooglePayment() {
        mHelper = new IabHelper(this, OtherAppUtil.getGooglePublicKey());
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                MyApp.saveLog("Setup finished: " + result, "googlepayment.txt");
                if (!result.isSuccess() || mHelper == null) {
                    return;
                }
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            MyApp.saveLog("Query inventory finished: " + result, "googlepayment.txt");
            if (mHelper == null || result.isFailure()) {
                return;
            }
            int iDaysLeft = GooglePlayUtil.getDaysLeft(MainActivity.this, inventory);
            MyApp.saveLog("iDaysLeft = " + iDaysLeft, "googlepayment.txt");
            if (iDaysLeft >= 0) {
                OtherAppUtil.setExpireDateByDays(iDaysLeft);
                OtherAppUtil.setActivateCode("");
                AudioPlayUtil.sendActivateAction();
            }
        }
    };

    @Override
    public void onMainFragmentLoaded() {
        swipeRefreshLayout.setRefreshing(false);
        // 首页显示时就给出试用/激活提示
        mainFragment.setTopMessage();
    }

    @Override
    public void createTraceLine() {
        // 游记列表，并弹出新建游记
        Intent intent = new Intent(this, ShowFootListV2.class);
        intent.putExtra("addfootline", true);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.add(0, MENU_SEARCH, 0, getString(R.string.search));
        searchItem.setIcon(R.drawable.abc_ic_search_api_mtrl_alpha);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        String strUser = getString(R.string.menu_login);
        UserObject userObject = MyApp.getInstance().getUserObject();
        if (userObject != null) {
            strUser = userObject.getUser_name();
            if (strUser == null || strUser.equals("")) {
                strUser = userObject.getUser_phone();
            }
        }
        menu.add(0, MENU_USER, 1, strUser);
        menu.add(0, MENU_FAVORITE, 2, getString(R.string.my_favorite));
        menu.add(0, MENU_ROUTE_COLLECT, 3, getString(R.string.my_line));
        menu.add(0, MENU_DOWNLOAD, 4, getString(R.string.my_download));
        menu.add(0, MENU_SETTING, 5, getString(R.string.txt_guide_setting));
        menu.add(0, MENU_FEEDBACK, 6, getString(R.string.userback));
        menu.add(0, MENU_ABOUT, 7, getString(R.string.txt_about));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isLogin = MyApp.getInstance().isLogin();
        Class<?> target;
        switch (item.getItemId()) {
            case MENU_SEARCH:
                target = SearchActivity.class;
                break;
            case MENU_USER:
                target = isLogin ? ModifyInfomationActivity.class : LoginActivity.class;
                break;
            case MENU_FAVORITE:
                target = isLogin ? FavoritiesActivity.class : LoginActivity.class;
                break;
            case MENU_ROUTE_COLLECT:
                target = isLogin ? RouteLineCollectActivity.class : LoginActivity.class;
                break;
            case MENU_DOWNLOAD:
                target = DownloadActivity.class;
                break;
            case MENU_SETTING:
                target = AudioTourSetActivity.class;
                break;
            case MENU_FEEDBACK:
                target = UserFeedbackActivity.class;
                break;
            case MENU_ABOUT:
                target = AboutActivity.class;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, target));
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 登录、退出或修改昵称后更新菜单中的用户名
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        if (now - lastBackPressTime > 2000) {
            lastBackPressTime = now;
            Toast.makeText(this, getString(R.string.app_exit_info), Toast.LENGTH_SHORT).show();
        } else {
            MyApp.getInstance().quitApplication();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(activateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}

/*
 * Builds a route's home screen as a row of image buttons that open a travel-notes list, a
 * question-and-answer screen, a voice download or voice list screen, and the guide map in normal
 * or simulated mode. Each method fetches the current tour again from MyApp.getMainTourData and
 * casts it to RouteDataObject rather than keeping it in a field. The download button's image
 * depends on whether TourDataTool reports all audio for the tour as complete. That flag is set in
 * onViewCreated and refreshed in onResume and when the fragment becomes visible, and those
 * refreshes only switch the image to the voice list. Button heights come from a quarter of the
 * screen width and each image's aspect ratio. The simulator button opens a dialog whose two
 * buttons both start the map in simulation, one from the start city and one from the end city.
 */
package com.alnora.gzhgspb.total.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.NewGuidMapActivity_SdkMapNew;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.ShowFootListV2;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.RouteDataObject;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.total.QAActivity;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;
import com.alnora.gzhgspb.total.widget.DialogPlus;
import com.alnora.gzhgspb.tts.AudioPlayAsyncTask;
import com.alnora.gzhgspb.tts.TourGuider;
import com.alnora.gzhgspb.tts.VoiceDataReturn;

import java.util.List;

/**
 * Des:路线的首页  Fragemnt
 */
public class RouteMainFragment extends MyFragment implements View.OnClickListener {
    private ImageView iv_cover;//封面图片
    private ImageView iv_youji;  //游记
    private ImageView iv_qaalone;
    private ImageView iv_autotour;//自动游览
    private ImageView iv_audiodown;//语音下载
    private ImageView iv_simulator;
    /**
     * Holds only the AlertDialog built by createRelocationDialog1, so a later call can dismiss the
     * previous one before building another; the DialogPlus from createRelocationDialog is never
     * stored here.
     */
    private AlertDialog mInfoDialog;

    /**
     * Loaded once in onViewCreated and kept so that later callbacks can swap the download button's
     * image and size the buttons without reloading resources.
     */
    BitmapDrawable drawable_youji = null;
    BitmapDrawable drawable_audiolist = null;
    BitmapDrawable drawable_offlinedownload = null;
    BitmapDrawable drawable_autotour = null;
    BitmapDrawable drawable_simulator = null;
    BitmapDrawable drawable_qaalone = null;
    /**
     * True when TourDataTool reports every audio item of the current tour as complete; it chooses
     * both the download button's image and which voice screen a click opens.
     */
    boolean bAudioCompleted = false;
    /**
     * Spots whose audio loadAudio plays one after another; while this is null, loadAudio does
     * nothing.
     */
    private List<ITourData> spotList = null;

    private static boolean bShiftDone = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("RouteMainFragment", "onCreateView1");
        // Only finds views and attaches click listeners here; images and heights are applied in
        // onViewCreated, after the tour data has been checked.
        View view = inflater.inflate(R.layout.view_route_main_fragment, container, false);

        iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
        iv_youji = (ImageView) view.findViewById(R.id.iv_youji);
        iv_youji.setOnClickListener(this);
        iv_audiodown = (ImageView) view.findViewById(R.id.iv_audiodown);
        iv_audiodown.setOnClickListener(this);
        iv_qaalone = (ImageView) view.findViewById(R.id.iv_qaalone);
        iv_qaalone.setOnClickListener(this);
        iv_autotour = (ImageView) view.findViewById(R.id.iv_autotour);
        iv_autotour.setOnClickListener(this);
        iv_simulator = (ImageView) view.findViewById(R.id.iv_simulator);
        iv_simulator.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.e("RouteMainFragment", "onCreateView2");

        ITourData itDataInfo = MyApp.getInstance().getMainTourData("RouteMainFragment");

        // Without a main tour, the method logs and returns early, so the buttons keep their click
        // listeners but get no images and no computed heights.
        if (itDataInfo == null) {
            MyApp.saveLogAbsolute("RouteMainFragment onViewCreated main null", "UncaughtExceptionHandler.txt");
            return;
        }

        RouteDataObject info = (RouteDataObject) itDataInfo;
        // The first value of the flag; onResume and setUserVisibleHint recompute it later, because
        // audio may finish downloading while this fragment stays alive.
        bAudioCompleted = TourDataTool.isAllAudioDataCompleteByTourId(info.getTourId());

        drawable_youji = (BitmapDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.youji);
        drawable_offlinedownload = (BitmapDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.offlinedownload);
        drawable_audiolist = (BitmapDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.audiolist);
        drawable_autotour = (BitmapDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.autotour);
        drawable_simulator = (BitmapDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.simulator);
        drawable_qaalone = (BitmapDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.qaalone);

        iv_youji.setImageDrawable(drawable_youji);
        if (bAudioCompleted) {
            iv_audiodown.setImageDrawable(drawable_audiolist);
        } else {
            iv_audiodown.setImageDrawable(drawable_offlinedownload);
        }
        iv_autotour.setImageDrawable(drawable_autotour);
        iv_simulator.setImageDrawable(drawable_simulator);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // 每个按钮占屏幕宽度的四分之一，高度按图片宽高比计算
        float tmp = displayMetrics.widthPixels / 4f;
        // Worked example: on a 1080 px wide screen tmp is 270; a 200x100 image has ratio 2.0, so
        // that button's height becomes 135 px.
        setHeight(iv_youji, (int) (tmp / measureWidthHeightRatio(drawable_youji)));
        setHeight(iv_audiodown, (int) (tmp / measureWidthHeightRatio(drawable_audiolist)));
        setHeight(iv_autotour, (int) (tmp / measureWidthHeightRatio(drawable_autotour)));
        setHeight(iv_simulator, (int) (tmp / measureWidthHeightRatio(drawable_autotour)));
        // The cast applies before the division, so the division is integer division: with tmp
        // 270.5 and an intrinsic width of 150, (int)120.5 is 120, and 120 / 2 gives an offset of
        // 60.
        int Xset=(int)(tmp - drawable_qaalone.getIntrinsicWidth()) / 2;
        iv_qaalone.setX(Xset);
    }


    /**
     * Plays spot audio in sequence: the callback of each task starts the task for index + 1, so
     * the next clip begins only after the previous one returns, and the chain stops once index
     * reaches spotList.size().
     */
    private void loadAudio(int index) {
            if (spotList != null && index < spotList.size()) {
                ITourData itData = spotList.get(index);
                VoiceDataReturn vdReturn = TourGuider.getInfoDirect(itData, OtherUtil.getLangType(itData.getTtsBrief()));
                AudioPlayAsyncTask audioPlayAsyncTask = new AudioPlayAsyncTask(vdReturn, new ServerConnectionReturn() {
                    @Override
                    public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                        MyApp.saveLog("loadAudio   " + index, "Logsort1.txt");
                        loadAudio(index+1);
                    }
                });
                audioPlayAsyncTask.execute();
            }
    }

    /**
     * Returns intrinsic width divided by intrinsic height (200x100 gives 2.0), or 0 when the
     * drawable is null; callers divide a width by this value to get a height.
     */
    private float measureWidthHeightRatio(Drawable d) {
        float ratio = 0;
        if(d != null) {
            ratio = (float) d.getIntrinsicWidth() / d.getIntrinsicHeight();
        }
        return ratio;
    }

    /**
     * Changes the height on the view's existing LayoutParams object; a null view is ignored.
     */
    private void setHeight(View view, int height) {
        if(view != null) {
            ViewGroup.LayoutParams LP = view.getLayoutParams();
            LP.height = height;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            case R.id.iv_qaalone:
                intent = new Intent(getActivity(), QAActivity.class);
                startActivity(intent);
                Log.e("RouteMainFragment", "iv_qaalone called");
                break;
            case R.id.iv_audiodown:
                // The tour and the completion flag are read again at click time, so a download
                // that finished after the screen was drawn still opens the list.
                ITourData itDataInfo = MyApp.getInstance().getMainTourData("iv_audiodown");

                if (itDataInfo != null) {
                    int iMainType = itDataInfo.getTourType();
                    bAudioCompleted = TourDataTool.isAllAudioDataCompleteByTourId(itDataInfo.getTourId());

                    if (bAudioCompleted) {
                        // When audio is complete, opens the voice screen with the constant 2, the
                        // tour's id, type and name, and false.
                        MyApp.startCityTrueVoiceActivity_with_input(getActivity(), 2, itDataInfo.getId(), iMainType, itDataInfo.getTourName(), false);
                    } else {
                        // When audio is incomplete, passes the whole tour object with true to the
                        // other voice-screen entry point.
                        MyApp.startCityTrueVoiceActivity_ITourData(getActivity(), itDataInfo, true);
                    }
                } else {
                    MyApp.saveLogAbsolute("iv_audiodown main null", "UncaughtExceptionHandler.txt");
                }

                Log.e("RouteMainFragment", "iv_truevoice called");
                break;
            case R.id.iv_youji:
                intent = new Intent(getActivity(), ShowFootListV2.class);
                startActivity(intent);
                Log.e("RouteMainFragment", "iv_youji called");
                break;
            case R.id.iv_simulator:
                // Asks the user to choose a starting city before the simulated tour starts; the
                // map opens only from the dialog's buttons.
                createRelocationDialog();
                Log.e("RouteMainFragment", "iv_autotour called");
                break;
            case R.id.iv_autotour:
                // Opens the map in normal mode, with both the simulator and from-start flags
                // false.
                gotoTour(false, false);
                Log.e("RouteMainFragment", "iv_autotour called");
                break;
        }
    }


    /**
     * AlertDialog version of the same simulation-choice dialog; unlike createRelocationDialog, it
     * stores the dialog in mInfoDialog.
     */
    public void createRelocationDialog1() {
        String strFromCity = "";
        String strToCity = "";

        ITourData itDataInfo = MyApp.getInstance().getMainTourData("RouteMainFragment");

        if (itDataInfo == null) {
            MyApp.saveLogAbsolute("createRelocationDialog1 main null", "UncaughtExceptionHandler.txt");
            return;
        }
        RouteDataObject tourDataObject = (RouteDataObject) itDataInfo;

        if (tourDataObject != null) {
            // A missing start or end city leaves its name as an empty string, so the formatted
            // button label is built with an empty name.
            if (tourDataObject.itCityStart != null) {
                strFromCity = tourDataObject.itCityStart.getTourName();
            }
            if (tourDataObject.itCityEnd != null) {
                strToCity = tourDataObject.itCityEnd.getTourName();
            }
        }

        dismissInfoDialog();
        String strTextBody = getString(R.string.txt_movetoappsimulation);
        String strTextButton = getString(R.string.txt_trysimulation);
        // One button template is formatted twice, once with each city name, so the two labels
        // differ only in the city.
        String strTextOk = String.format(strTextButton, strFromCity);
        String strTextCancel = String.format(strTextButton, strToCity);

        mInfoDialog = new AlertDialog.Builder(getContext(),R.style.dialog_material_design)
                .setIcon(R.drawable.icon)
                .setTitle(getString(R.string.text_tips))
                .setMessage(strTextBody)
                .setPositiveButton(strTextOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoTour(true, true);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(strTextCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoTour(true, false);
                        dialog.dismiss();
                    }
                })
                .create();

        mInfoDialog.show();
        //按钮文字不转大写
        Button bPositive = mInfoDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (bPositive != null) {
            bPositive.setAllCaps(false);
        }
        // The same variable is reused for the negative button so that it also keeps its text's
        // original case.
        bPositive = mInfoDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (bPositive != null) {
            bPositive.setAllCaps(false);
        }
    }

    /**
     * DialogPlus version of the simulation-choice dialog, opened by the simulator button; the
     * dialog is not stored, so dismissInfoDialog does not affect it.
     */
    public void createRelocationDialog() {
        String strFromCity = "";
        String strToCity = "";

        ITourData itDataInfo = MyApp.getInstance().getMainTourData("RouteMainFragment");

        if (itDataInfo == null) {
            MyApp.saveLogAbsolute("createRelocationDialog main null", "UncaughtExceptionHandler.txt");
            return;
        }
        RouteDataObject tourDataObject = (RouteDataObject) itDataInfo;

        if (tourDataObject != null) {
            if (tourDataObject.itCityStart != null) {
                strFromCity = tourDataObject.itCityStart.getTourName();
            }
            if (tourDataObject.itCityEnd != null) {
                strToCity = tourDataObject.itCityEnd.getTourName();
            }
        }

        // Closes any AlertDialog still open from createRelocationDialog1 before this dialog is
        // shown.
        dismissInfoDialog();
        String strTextBody = getString(R.string.txt_movetoappsimulation);
        String strTextButton = getString(R.string.txt_trysimulation);
        String strTextOk = String.format(strTextButton, strFromCity);
        String strTextCancel = String.format(strTextButton, strToCity);

        DialogPlus dialogPlus = new DialogPlus(getActivity());
        // The user must press one of the buttons or the close control, because a touch outside
        // does not dismiss the dialog.
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_modify_title));
        dialogPlus.setDesc(strTextBody);
        dialogPlus.setPositiveButtonText(strTextOk);
        dialogPlus.setNegativeButtonText(strTextCancel);
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.setClose(true);
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialog) {
                // The start-city button runs the simulation with isFromStart true; the end-city
                // button below passes false.
                gotoTour(true, true);
                dialog.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialog) {
                gotoTour(true, false);
                dialog.dismiss();
            }
        });
        dialogPlus.show();
    }

    private void dismissInfoDialog() {
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
        }
    }

    /**
     * Opens the guide map, passing the two flags as the "issimulator" and "isFromStart" extras;
     * when there is no main tour, it logs and opens nothing.
     */
    private void gotoTour(boolean isSimulator, boolean isFromStart) {
        ITourData itData = MyApp.getInstance().getMainTourData("RouteMainFrag gotoTour");

        if (itData != null) {
            int id = -1;
            int type = itData.getTourType();
            // Only for tour type 13 is the tour cast to RouteDataObject to read its id; for any
            // other type, id stays -1.
            if (type == 13) {
                RouteDataObject object = (RouteDataObject) itData;
                id = object.getId();
            }

            // The tour is recorded as the last selected spot only when a non-negative id was
            // found, so for other types the stored selection is left unchanged.
            if (id>=0) {
                TourDataTool.setLast_select_spot(id, type, "RouteMainFragment gotoTour");
            }
            Intent intent = new Intent(getContext(), NewGuidMapActivity_SdkMapNew.class);
            intent.putExtra("issimulator", isSimulator);
            intent.putExtra("isFromStart", isFromStart);
            getContext().startActivity(intent);
        } else {
            MyApp.saveLogAbsolute("gotoTour 1111 main null", "UncaughtExceptionHandler.txt");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("routefragment","setUserVisibleHint isVisibleToUser = " + isVisibleToUser);
        if (isVisibleToUser) {
            ITourData itDataInfo = MyApp.getInstance().getMainTourData("RouteMainFragment");
            if (itDataInfo != null) {
                if (iv_audiodown!=null) {
                    RouteDataObject info = (RouteDataObject) itDataInfo;
                    if (info != null) {
                        bAudioCompleted = TourDataTool.isAllAudioDataCompleteByTourId(info.getTourId());
                        // The image is only switched to the voice list here; an incomplete tour
                        // keeps whatever image it had.
                        if (bAudioCompleted) {
                            iv_audiodown.setImageDrawable(drawable_audiolist);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ITourData itDataInfo = MyApp.getInstance().getMainTourData("RouteMainFragment");
        if (itDataInfo != null) {
            if (iv_audiodown!=null) {
                RouteDataObject info = (RouteDataObject) itDataInfo;
                if (info != null) {
                    // If the cast gave no object, the flag keeps its previous value for the check
                    // below.
                    bAudioCompleted = TourDataTool.isAllAudioDataCompleteByTourId(info.getTourId());
                }
                if (bAudioCompleted) {
                    iv_audiodown.setImageDrawable(drawable_audiolist);
                }
            }
        }
    }
}

/*
 * Shows a card of explorable spots under upView, with a full-screen PopupWindowBackView behind it
 * and an add-spot entry that closes the card and calls OnAddSpotPressListener.
 * setExploreSpotPlaces sorts the incoming spots by distance from the rough location when that
 * location is known. It then copies them into the list shared with SpotExploreAdapter. show adds
 * or reuses the back view in upView's root view before showing. The dismiss listener hides and
 * detaches the back view again and restores upView's saved background. Tapping a card opens
 * SpotExploreActivity for that spot's parent.
 */
package com.alnora.gzhgspb.map.popupwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.spotrectification.SpotExploreActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @功能描述 : 景点探索弹出卡片
 */
public class SpotExplorePopupwindow extends PopupWindow {

    private Context context;

    private View upView;

    private RecyclerView recyclerView;

    private SpotExploreAdapter spotExploreAdapter;

    private List<SpotPlace> exploreSpotPlaces;

    /**
     * Saved in the constructor and reapplied on every dismiss.
     */
    private Drawable oldDrawable;

    private OnAddSpotPressListener onAddSpotPressListener;

    private LinearLayout ll_addspot;

    private TextView tvTitle;
    private TextView tvDesc ;
    private TextView tvPart1;
    private TextView tvPart2;


    public SpotExplorePopupwindow(View upView) {
        this.upView = upView;
        context = upView.getContext();
        oldDrawable = upView.getBackground();

        init();
    }

    public void setOnAddSpotPressListener(OnAddSpotPressListener listener) {
        onAddSpotPressListener = listener;
    }

    public interface OnAddSpotPressListener {
        void onAddSpotPress();
    }

    private void init() {

        exploreSpotPlaces = new ArrayList<>();

        View view = LayoutInflater.from(context).inflate(R.layout.layout_spotexplore, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(upView.getContext().getResources().getDrawable(android.R.color.transparent));
        setAnimationStyle(R.style.right_popup_anim);

        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                upView.setBackgroundDrawable(oldDrawable);
                // The back view is detached on every dismissal, so show has to add it again the
                // next time.
                hideBackView();
            }
        });

        initView(view);
    }
    public void hideBackView(){
        // Only acts when a back view is found for upView. It is hidden first and then removed from
        // the root view.
        PopupWindowBackView backView = PopupWindowBackView.getPopupWindowBackView(upView);
        if (backView != null) {
            if (backView.getVisibility() != View.GONE) {
                backView.setVisibility(View.GONE);
            }
            ((ViewGroup) upView.getRootView()).removeView(backView);
        }
    }

    private void initView(View rootView) {
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvDesc = (TextView) rootView.findViewById(R.id.tvDesc);
        tvPart1 = (TextView) rootView.findViewById(R.id.tvPart1);
        tvPart2 = (TextView) rootView.findViewById(R.id.tvPart2);
        // The header texts are fixed here once. Later updates only toggle tvPart1 and the list.
        tvTitle.setText(context.getResources().getString(R.string.txt_poi_add));
        tvDesc.setText(context.getResources().getString(R.string.newselectguid));
        tvPart2.setText(context.getResources().getString(R.string.text_click_to_add));

        ll_addspot = (LinearLayout) rootView.findViewById(R.id.ll_addspot);
        ll_addspot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card closes before the callback runs. With no listener, the tap only closes
                // it.
                SpotExplorePopupwindow.this.dismiss();
                if(onAddSpotPressListener != null) {
                    onAddSpotPressListener.onAddSpotPress();
                }
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_spots);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        spotExploreAdapter = new SpotExploreAdapter(exploreSpotPlaces);
        recyclerView.setAdapter(spotExploreAdapter);

        spotExploreAdapter.setOnItemClickListener(new SpotExploreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SpotExplorePopupwindow.this.dismiss();
                SpotPlace spotPlace = exploreSpotPlaces.get(position);
                /**
                 * 启动景点探索页面
                 */
                Log.e("test", spotPlace.getTourName());
                Intent intent = new Intent();
                intent.setClass(context,SpotExploreActivity.class);
                // The extras carry the parent's id and type, the tapped index within the
                // distance-sorted list, and the spot's tour id.
                intent.putExtra("target_id",spotPlace.getParentId());
                intent.putExtra("object_type_id",spotPlace.getParentType());
                intent.putExtra("position",position);
                intent.putExtra("id",spotPlace.getTourId());
                context.startActivity(intent);
            }
        });

        LinearLayout ll_root = (LinearLayout) rootView.findViewById(R.id.ll_root);
        ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout ll_disabled = (LinearLayout)rootView.findViewById(R.id.ll_disabled);
        // Setting a click listener, even a null one, marks the view clickable. Taps on this panel
        // are therefore consumed by it instead of falling through to views behind it, such as
        // ll_root, which dismisses.
        ll_disabled.setOnClickListener(null);
    }

    public void setExploreSpotPlaces(List<SpotPlace> list) {
        // Each break leaves this labeled block, skipping the sort but still copying the list
        // below. Sorting needs the rough location to be ready and both coordinates to be at least
        // 0.01 degrees from zero. For example, a latitude of 0.004 skips it.
        sortByDistance:
        if (exploreSpotPlaces != null) {

            GlobalParam gp = GlobalParam.getInstance();
            if (!GlobalParam.getInstance().locationReady_rough()) {
                break sortByDistance;
            }

            double mLat = gp.getLocationRough().getLatitude();
            double mLng = gp.getLocationRough().getLongitude();
            if (Math.abs(mLat) < 0.01 || Math.abs(mLng) < 0.01) {
                break sortByDistance;
            }

            // Distances are in metres from Location.distanceBetween and are stored on each
            // SpotPlace. A spot whose parent data is not found keeps whatever distance it already
            // had.
            for (int i = 0; i < list.size(); i++) {
                int target_id = list.get(i).getParentId();
                int object_type_id = list.get(i).getParentType();
                ITourData td = MyApp.getInstance().getTourData(object_type_id, target_id);
                if (td != null) {
                    float results[] = new float[1];
                    Location.distanceBetween(mLat, mLng, td.getTourLat(), td.getTourLng(), results);
                    float distance = results[0];
                    list.get(i).setDistance(distance);
                }
            }
            // This sorts the caller's own list in place, nearest first.
            Collections.sort(list, new ISpotPlaceSort());
        }

        // The shared list is refilled in place so the adapter, which holds the same instance, sees
        // the new items after the notify.
        exploreSpotPlaces.clear();
        for (int i=0;i<list.size();i++) {
            exploreSpotPlaces.add(list.get(i));
        }
        spotExploreAdapter.notifyDataSetChanged();
        // An empty list hides the cards and tvPart1, while the header texts stay as they are.
        if (exploreSpotPlaces.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            tvPart1.setVisibility(View.GONE);
        }else {
            recyclerView.setVisibility(View.VISIBLE);
            tvPart1.setVisibility(View.VISIBLE);
        }
        reSet();
    }

    public void reSet() {
        recyclerView.scrollToPosition(0);
    }

    class ISpotPlaceSort implements Comparator<SpotPlace> {//实现java.util.Comparator接口

        @Override
        public int compare(SpotPlace td1, SpotPlace td2) {
            int order = 0;
            // Orders by ascending distance. For td1 = 120 and td2 = 45, 45 - 120 = -75 is below
            // zero, so 1 is returned and td2 comes first. Two zero distances compare equal.
            if (td1.getDistance() == 0 && td2.getDistance() == 0) {
                return 0;
            }
            float results1[] = {td1.getDistance()};
            float results2[] = {td2.getDistance()};

            if (results2[0] - results1[0] > 0) {
                //td2距离大于td1，td1排在前面
                order = -1;
            } else if (results2[0] - results1[0] < 0) {
                order = 1;
            } else {
                order = 0;
            }
            return order;
        }

    }

    public void show() {
        // An existing back view is brought to the front and made visible. Otherwise a new one is
        // created at full size and added to upView's root view, which is cast to ViewGroup.
        PopupWindowBackView backView =
                PopupWindowBackView.getPopupWindowBackView(upView);
        if (backView != null) {
            backView.bringToFront();
            if (backView.getVisibility() != View.VISIBLE)
                backView.setVisibility(View.VISIBLE);
        }else{
            backView = new PopupWindowBackView(context);
            backView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewGroup) upView.getRootView()).addView(backView);
            backView.bringToFront();
        }
        //显示在upView下方，向上偏移6dp
        showAsDropDown(upView,0,-DensityUtil.dip2px(upView.getContext(), 6));
    }

}

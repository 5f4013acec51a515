/*
 * Shows a horizontally scrolling card of spots that resemble another, anchored below upView, and
 * opens the detail screen of a tapped spot. While the card is showing, upView's background is
 * switched to the close drawable. The background saved in the constructor is put back when the
 * popup dismisses. setExploreSpotPlaces copies new data into the list shared with
 * SpotExploreAdapter. It also switches the header texts between the layout defaults and an
 * add-place prompt when that list is empty.
 */
package com.alnora.gzhgspb.map.popupwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;
import com.alnora.gzhgspb.total.DetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @功能描述 : 相似景点弹出卡片
 */
public class SpotAlikePopupwindow extends PopupWindow {

    private Context context;

    private View upView;

    private RecyclerView recyclerView;

    private SpotExploreAdapter spotExploreAdapter;

    private List<SpotPlace> alikeSpotPlaces;

    /**
     * Captured once in the constructor. Every dismissal restores this drawable, even if upView's
     * background was changed elsewhere after construction.
     */
    private Drawable oldDrawable;

    private OnAddSpotPressListener onAddSpotPressListener;

    private LinearLayout ll_addspot;

    private TextView tvTitle;
    private TextView tvDesc;
    /**
     * Header texts read from the layout in initView. They are put back after an empty list has
     * replaced them with the add-place prompt.
     */
    private CharSequence defaultTitle;
    private CharSequence defaultDesc;


    public SpotAlikePopupwindow(View upView) {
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

        alikeSpotPlaces = new ArrayList<>();

        View view = LayoutInflater.from(context).inflate(R.layout.layout_spotalike, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(upView.getContext().getResources().getDrawable(android.R.color.transparent));
        setAnimationStyle(R.style.right_popup_anim);

        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Undoes the background change made in show. It runs however the popup closes,
                // including after a card tap.
                upView.setBackgroundDrawable(oldDrawable);
            }
        });

        initView(view);
    }

    private void initView(View rootView) {
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvDesc = (TextView) rootView.findViewById(R.id.tvDesc);
        defaultTitle = tvTitle.getText();
        defaultDesc = tvDesc.getText();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_spots);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter keeps this same list instance, so setExploreSpotPlaces edits it in place
        // with clear and addAll and then notifies, rather than assigning a new list.
        spotExploreAdapter = new SpotExploreAdapter(alikeSpotPlaces);
        recyclerView.setAdapter(spotExploreAdapter);

        // This must be set before the RecyclerView creates any holders, because the adapter hands
        // its current listener to each holder when the holder is built.
        spotExploreAdapter.setOnItemClickListener(new SpotExploreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SpotAlikePopupwindow.this.dismiss();
                // Dismissing does not touch the list, so the position lookup after it still finds
                // the tapped spot.
                SpotPlace spotPlace = alikeSpotPlaces.get(position);
                /**
                 * 启动景点详情页面
                 */
                Log.e("test", spotPlace.getTourName());
                Intent intent = new Intent();
                intent.setClass(context,DetailActivity.class);
                intent.putExtra("id",spotPlace.getId());
                intent.putExtra("type",spotPlace.getTourType());
                intent.putExtra("thumb_id",-1);
                intent.putExtra("name",spotPlace.getTourName());
                intent.putExtra("name_en",spotPlace.getTourNameEn());
                context.startActivity(intent);
            }
        });

    }

    public void setExploreSpotPlaces(List<SpotPlace> list) {
        // A null list is ignored. An empty one hides the cards and shows the add-place prompt, and
        // a non-empty one restores the layout texts. In both cases the list scrolls back to the
        // first card.
        if (list != null) {
            alikeSpotPlaces.clear();
            alikeSpotPlaces.addAll(list);
            spotExploreAdapter.notifyDataSetChanged();
            if (alikeSpotPlaces.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                tvTitle.setText(context.getResources().getString(R.string.txt_poi_add));
                tvDesc.setText(context.getResources().getString(R.string.newselectguid));
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                tvTitle.setText(defaultTitle);
                tvDesc.setText(defaultDesc);
            }
            reSet();
        }
    }

    public void reSet() {
        recyclerView.scrollToPosition(0);
    }


    public void show() {
        //显示在upView下方，向上偏移6dp
        showAsDropDown(upView,0,-DensityUtil.dip2px(upView.getContext(), 6));
        // The anchor's background is swapped only after the popup is shown, and the dismiss
        // listener restores it.
        upView.setBackgroundResource(R.drawable.btn_close);

    }

}

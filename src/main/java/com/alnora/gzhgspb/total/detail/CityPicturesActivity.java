/*
 * Shows a two-column grid of one tour item's images and opens ShowPictureActivity for a tapped
 * cell. onCreate calls initData, initView and prepareRecyclerView in that order. initData looks up
 * imgList from the intent's "id" and "type" extras, or calls finish. initView builds the toolbar
 * and RecyclerView in code, and prepareRecyclerView then wraps imgList in the adapter. The adapter
 * sizes each card from half the screen width and loads images asynchronously, using the ImageView
 * tag to drop results that arrive after the view was rebound.
 */
package com.alnora.gzhgspb.total.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.total.MyActivity;
import com.alnora.gzhgspb.total.imagedownloader.OnImageDownloadedReturn;

import java.io.Serializable;
import java.util.List;

public class CityPicturesActivity extends MyActivity {

    private RecyclerView recyclerView;
    private CityPicturesAdapter cityPicturesAdapter;
    /**
     * Image strings for the current item; the adapter reads them, and press hands the same list to
     * the viewer.
     */
    private List<String> imgList;
    private int id, type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("GMap", "CityPicturesActivity onCreate...");
        initData();
        initView();
        prepareRecyclerView();
    }

    private void initData() {
        Intent intent = getIntent();
        // -1 is the default when the extra is absent, and the check below treats it as invalid.
        id = intent.getIntExtra("id", -1);
        type = intent.getIntExtra("type", -1);

        if (id != -1 && type >= 0) {
            // type and id are combined through getTourDataId into the key passed to
            // getCompleteTourDataForId.
            ITourData td = TourDataTool.getCompleteTourDataForId(TourDataTool.getTourDataId(type, id));
            if (td != null)
                imgList = td.getImageList();

            // Also reached when the lookup returns null or the item has no image list.
            if (imgList == null)
                finish();
        } else {
            finish();
        }
    }

    private void initView() {
        LinearLayout rootView = new LinearLayout(this);
        ViewGroup.LayoutParams rootViewLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootViewLP);
        rootView.setOrientation(LinearLayout.VERTICAL);

        // Inflated without a parent so it can be added by hand; it is added before the
        // RecyclerView, so it sits above the grid in the vertical root.
        Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.view_toolbar, null);
        rootView.addView(toolbar);
        toolbar.setTitle(getString(R.string.city_pic));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = new RecyclerView(this);
        LinearLayout.LayoutParams rvLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(rvLP);
        // Two columns match the card width of screenWidth() / 2 computed in the adapter.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setHasFixedSize(true);
        rootView.addView(recyclerView);

        setContentView(rootView);
    }

    private void prepareRecyclerView() {
        cityPicturesAdapter = new CityPicturesAdapter(imgList);
        recyclerView.setAdapter(cityPicturesAdapter);
    }

    /**
     * Called from a view holder's click listener with the holder's layout position. The cast to
     * Serializable succeeds only if the list from getImageList is a Serializable implementation.
     */
    private void press(int position) {
        Intent intent = new Intent(this, ShowPictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("list", (Serializable) imgList);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public class CityPicturesAdapter extends RecyclerView.Adapter<CityPicturesAdapter.CityPicturesViewHolder> {

        private List<String> imgs;
        private int viewWidth, viewHeight;

        public CityPicturesAdapter(List<String> imgs) {
            this.imgs = imgs;
            // Stable ids are simply the positions (see getItemId).
            setHasStableIds(true);
            // For a 1080 px wide screen, viewWidth = 540 and viewHeight = (int)(540 * 3 / 4d) =
            // 405, giving a 4:3 card.
            viewWidth = screenWidth() / 2;
            viewHeight = (int) ((float) viewWidth * 3 / 4d);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return imgs.size();
        }

        @Override
        public void onBindViewHolder(CityPicturesViewHolder holder, int position) {
            final ImageView imageView = holder.imageView;
            // Resets a recycled view to the default bitmap so it does not show the previous row's
            // image while the new one loads.
            imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());

            final String img = imgs.get(position);
            // The callback below compares against this tag. The "iv" tag from onCreateViewHolder
            // is overwritten here, which is harmless because the holder already found the view by
            // that tag.
            imageView.setTag(img);

            MyApp.getInstance().loadMidImage(img, imageView, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(final Bitmap bmp, Object name, final ImageView iv, boolean isFromMemory) {
                    // only apply the bitmap if the view has not been rebound to another image
                    if (imageView.equals(iv) && iv.getTag() != null && iv.getTag().equals(img)) {
                        // The callback may arrive off the UI thread, so the bitmap is posted to
                        // it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bmp);
                            }
                        });
                    }
                }

                // On failure the default bitmap set above stays in place.
                @Override
                public void onFailed() {

                }
            });
        }

        @Override
        public CityPicturesViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

            // CardView is a FrameLayout, so its children use FrameLayout.LayoutParams and are
            // stacked: the image first, then a transparent overlay on top.
            CardView cardView = new CardView(parent.getContext());
            LinearLayout.LayoutParams cardViewMargin = new LinearLayout.LayoutParams(viewWidth, viewHeight);
            int margin = DensityUtil.dip2px(4);
            cardViewMargin.bottomMargin = margin;
            cardViewMargin.topMargin = margin;
            cardViewMargin.leftMargin = margin;
            cardViewMargin.rightMargin = margin;
            cardView.setLayoutParams(cardViewMargin);
            // setCardElevation and setRadius take pixel values, so these are 4 px and 2 px rather
            // than dp.
            cardView.setCardElevation(4);
            cardView.setRadius(2);

            ImageView imageView = new ImageView(parent.getContext());
            FrameLayout.LayoutParams ivLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(ivLayoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The tag lets the view holder find this child with findViewWithTag.
            imageView.setTag("iv");
            cardView.addView(imageView);

            // The overlay sits above the image, so it takes the taps and draws the selectable
            // pressed highlight over the picture.
            View view = new View(parent.getContext());
            FrameLayout.LayoutParams viewLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(viewLP);
            view.setTag("view");
            view.setClickable(true);
            // Resolves the theme's selectableItemBackground; any exception is swallowed, leaving
            // the overlay without a background.
            try {
                TypedValue outValue = new TypedValue();
                getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                view.setBackgroundResource(outValue.resourceId);
            } catch (Exception e) {
            }
            cardView.addView(view);

            return new CityPicturesViewHolder(cardView);
        }

        public class CityPicturesViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;
            private View view;

            public CityPicturesViewHolder(View itemView) {
                super(itemView);
                // Looks children up by the tags set in onCreateViewHolder; this must run before
                // onBindViewHolder replaces the image view's tag.
                imageView = (ImageView) itemView.findViewWithTag("iv");
                view = itemView.findViewWithTag("view");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition gives the cell's current position at tap time, which
                        // press forwards to ShowPictureActivity.
                        press(CityPicturesViewHolder.this.getLayoutPosition());
                    }
                });
            }

        }

    }

}

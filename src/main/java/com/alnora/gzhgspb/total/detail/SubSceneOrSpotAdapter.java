/*
 * Shows a list of mixed items (HotSpot, ITourData or ComplexObject) as square cards, each with a
 * thumbnail and a name bar along the bottom. The constructor sizes each card from the screen width
 * and sets the RecyclerView's side margins and height, which is one card tall for fewer than two
 * items and two cards tall otherwise. Binding picks an image key and a caption by item type, then
 * loads the image asynchronously. The callback applies the bitmap only if the ImageView's tag
 * still holds that key, so a recycled card never shows an image meant for another item. Clicks on
 * a card go to the listener with the card's position, the list and the thumbnail view. After
 * changing the list, call notifyDataSetChangedAndResizeView so the height follows the item count.
 */
package com.alnora.gzhgspb.total.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.ComplexObject;
import com.alnora.gzhgspb.data.HotSpot;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.gzhgspb.total.model.OnRecyclerOnClickListener;

import java.util.List;

public class SubSceneOrSpotAdapter extends RecyclerView.Adapter<SubSceneOrSpotAdapter.SubSceneOrSpotViewHolder> {
    private List<? extends Object> dataSource;
    private Activity activity;
    private OnRecyclerOnClickListener onRecyclerOnClickListener;
    /**
     * Side length in pixels of each square card, which is half the screen width less 8dp.
     */
    private int itemWidthAndHeight = 0;
    private int screenWidth = 0;
    private DisplayMetrics displayMetrics;
    private RecyclerView recyclerView;

    public SubSceneOrSpotAdapter(Activity activity, List<? extends Object> dataSource, RecyclerView recyclerView) {
        this.dataSource = dataSource;
        this.activity = activity;
        this.recyclerView = recyclerView;

        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        // For example, a 1080px-wide screen at density 3 gives 540 - 24 = 516px per card.
        itemWidthAndHeight = screenWidth / 2 - dp2Px(8);

        if(recyclerView!=null) {
            // The cast requires the RecyclerView's parent to be a LinearLayout, or it throws
            // ClassCastException; resizeView relies on the same cast.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.leftMargin = dp2Px(12);
            lp.rightMargin = dp2Px(12);
            recyclerView.setLayoutParams(lp);
        }
        // Because getItemId returns the position, the stable ids are simply the item positions.
        setHasStableIds(true);

        // This must run after itemWidthAndHeight is set, because the height it assigns is derived
        // from that value.
        resizeView();
    }

    public void notifyDataSetChangedAndResizeView() {
        resizeView();
        notifyDataSetChanged();
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel by adding 0.5 before truncating. For
     * example, at density 1.5, 3dp gives 4.5 + 0.5 = 5px.
     */
    public int dp2Px(float value) {
        final float scale = displayMetrics.density;
        return (int) (value * scale + 0.5f);
    }

    public void SetOnRecyclerOnClickListener(OnRecyclerOnClickListener onRecyclerOnClickListener) {
        this.onRecyclerOnClickListener = onRecyclerOnClickListener;
    }

    private void resizeView(){
        if(recyclerView!=null){
            int count = getItemCount();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            // An empty or single-item list gets one card's height, and any larger count is capped
            // at two rows. With 516px cards, that is 516px or 1032px.
            if(count<2){
                lp.height = itemWidthAndHeight;
            }else{
                lp.height = itemWidthAndHeight*2;
            }
            recyclerView.setLayoutParams(lp);
        }
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final SubSceneOrSpotViewHolder holder, int i) {
        // Resets the recycled view to the default bitmap first, so the previous item's picture is
        // not shown while the new one loads.
        holder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());

        String image_md5 = null;
        String text = null;

        Object object = dataSource.get(i);

        if(object instanceof HotSpot){
            HotSpot hotSpot = (HotSpot)object;
            image_md5 = hotSpot.thumb_image_file_md5;
            if(image_md5 == null||image_md5.isEmpty())
                image_md5 = hotSpot.thumb_image_file_id+"";
            Log.d("devtrace","load_image_md5:"+image_md5);
            text = hotSpot.name;
        }else if(object instanceof ITourData){
            ITourData iTourData = (ITourData)object;
            image_md5 = iTourData.getThumbName();
            text = iTourData.getTourName();
        }else if(object instanceof ComplexObject){
            ComplexObject objectTmp = (ComplexObject) object;
            image_md5 = objectTmp.thumb;
            text = objectTmp.title;
        }

        // A null caption clears the text, so a recycled card keeps no earlier item's name.
        if(text!=null){
            holder.textView.setText(text);
        }else{
            holder.textView.setText(null);
        }

        final String finalImageName = image_md5;

        if(image_md5!=null) {
            Log.d("devtrace","loadImage:"+image_md5);
            final ImageView imageView = holder.imageView;
            // Tags the view with the key it now expects; the download callback compares against
            // this tag to drop late results for an earlier binding.
            imageView.setTag(finalImageName);
            //download image & show image
            MyApp.getInstance().loadMidImageUnlimted(image_md5, imageView, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(final Bitmap bmp, Object o, final ImageView imageViewTmp, boolean isFromMemory) {
                    if (imageView.equals(imageViewTmp)) {
                        if (holder.imageView.getTag()!=null&&holder.imageView.getTag().equals(finalImageName)) {
                            // Posting to the UI thread makes setImageBitmap run there, whichever
                            // thread delivers the callback.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(bmp);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailed() {
                    holder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());
                }
            });
        }else{
            // Items of any other type, or with no image key, keep the default bitmap.
            holder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());
        }




    }

    @SuppressLint("NewApi")
    @Override
    public SubSceneOrSpotViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // The root is a square LinearLayout holding a CardView with 4dp margins, which holds a
        // RelativeLayout. That layout stacks the full-size image, a 24dp caption bar along the
        // bottom and a click overlay.
        LinearLayout linearLayout = new LinearLayout(viewGroup.getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(itemWidthAndHeight, itemWidthAndHeight));
        linearLayout.setGravity(Gravity.CENTER);


        CardView cardView = new CardView(viewGroup.getContext());
        // Here -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(-1, -1);
        int margin = dp2Px(4);
        linearParams.bottomMargin = margin;
        linearParams.topMargin = margin;
        linearParams.rightMargin = margin;
        linearParams.leftMargin = margin;
        cardView.setLayoutParams(linearParams);
        cardView.setCardElevation(0);
        cardView.setRadius(dp2Px(2));
        RelativeLayout relativeLayout = new RelativeLayout(viewGroup.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        relativeLayout.setLayoutParams(layoutParams);
        // The string tags set on these views are how SubSceneOrSpotViewHolder finds them with
        // findViewWithTag, so renaming a tag here breaks the holder.
        relativeLayout.setTag("main");

        ImageView imageView = new ImageView(viewGroup.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag("imageView");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            imageView.setTransitionName("img");

        relativeLayout.addView(imageView);

        RelativeLayout rl_tv_shape = new RelativeLayout(viewGroup.getContext());
        rl_tv_shape.setBackgroundColor(this.activity.getResources().getColor(R.color.color_card_item_spot_name_shape_height));
        RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(-1, dp2Px(24));
        rlLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl_tv_shape.setLayoutParams(rlLP);
        relativeLayout.addView(rl_tv_shape);


        TextView textView = new TextView(viewGroup.getContext());

        RelativeLayout.LayoutParams lpContent = new RelativeLayout.LayoutParams(-2, -2);
        lpContent.addRule(RelativeLayout.CENTER_VERTICAL);
        int m = dp2Px(8);
        lpContent.leftMargin = m;
        textView.setLayoutParams(lpContent);
        textView.setTag("textView");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activity.getResources().getDimension(R.dimen.card_item_spot_name_shape_name_text_size));
        textView.setTextColor(this.activity.getResources().getColor(android.R.color.white));

        rl_tv_shape.addView(textView);

        View view = new View(viewGroup.getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        int[] attrs = new int[]{android.R.attr.selectableItemBackground};
        // Reads the theme's selectableItemBackground so the overlay shows the standard touch
        // feedback. The TypedArray is recycled once its drawable has been read.
        TypedArray typedArray = this.activity.getTheme().obtainStyledAttributes(attrs);
        Drawable backgroundDrawable = typedArray.getDrawable(0);
        typedArray.recycle();
        view.setBackgroundDrawable(backgroundDrawable);
        view.setTag("view");

        // The overlay is added last so it lies on top of the image and caption bar and receives
        // the clicks.
        relativeLayout.addView(view);

        cardView.addView(relativeLayout);
        linearLayout.addView(cardView);
        return new SubSceneOrSpotViewHolder(linearLayout);
    }


    public class SubSceneOrSpotViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;
        public View view;

        public SubSceneOrSpotViewHolder(View root) {
            super(root);
            imageView = (ImageView) root.findViewWithTag("imageView");
            textView = (TextView) root.findViewWithTag("textView");
            view = root.findViewWithTag("view");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRecyclerOnClickListener != null)
                        onRecyclerOnClickListener.onRecyclerOnClick(getLayoutPosition(), dataSource, imageView);
                }
            });
        }
    }
}

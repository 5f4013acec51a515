/*
 * Shows a drop-down grid of spot categories under an anchor view and lets the user switch each one
 * on or off. A tap reads the category's current state from the "cheselected" preferences, passes
 * the opposite state to GlobalParam.spotTypeSelected, updates the item's checked flag, redraws the
 * grid and tells the listener. An id with no stored value counts as on. The grid adapter reads the
 * same preference to choose the selected or unselected icon and the text colour. It fills icons
 * from the ImageDownLoader cache when the grid first shows items and each time scrolling stops,
 * and it shares one list with the popup, filled through setData.
 */
package com.alnora.gzhgspb.map.popupwindow;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnora.gzhgspb.ForJson.Spotindex;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.service.GlobalParam;

import java.io.File;
import java.util.ArrayList;

public class POICategoriesPopupwindow extends PopupWindow {
    private Context context;
    private View upView;
    /**
     * Anchor background captured at construction; show() swaps it for the close drawable and the
     * dismiss listener puts it back.
     */
    private Drawable oldDrawable;
    /**
     * The adapter reads this same list object as listSpot, so it must be changed in place and
     * never reassigned.
     */
    private ArrayList<Spotindex> spotindexs;
    private GridView gridView;
	private PhotoWallAdapter adapter;
	private OnSpotCategoriesChangedListener mCategoriesChangedListener;
	
	public void setOnSpotCategoriesChangedListener(OnSpotCategoriesChangedListener l) {
		mCategoriesChangedListener = l;
	}
	
    public POICategoriesPopupwindow(View upView) {
        this.upView = upView;
        context = upView.getContext();
		oldDrawable = upView.getBackground();
        spotindexs=new ArrayList<Spotindex>();
        init();
    }

    private void init() {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_poicategories, null);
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
			}
		});
		
		initView(view);
    }


	private void initView(View rootView) {
		gridView = (GridView) rootView.findViewById(R.id.gv_pois);
		adapter = new PhotoWallAdapter(context, gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The default is true, so a category with no stored entry counts as selected and
				// the first tap turns it off.
				SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);

				boolean isfist = true;
				Spotindex mSpotindex = spotindexs.get(position);
				if (preferences.getBoolean(mSpotindex.getId()+"", isfist)) {
					isfist= false;
					 GlobalParam.spotTypeSelected(spotindexs.get(position), false);
				} else{
					 isfist = true;
					GlobalParam.spotTypeSelected(spotindexs.get(position), true);
				}
			
				// isfist now holds the new state: false after turning a selected category off,
				// true after turning it on.
				spotindexs.get(position).setChecked(isfist);
				// getView picks the icon and colour from the preference, not from the checked flag
				// set above.
				adapter.notifyDataSetChanged();
				if(mCategoriesChangedListener != null)  {
					mCategoriesChangedListener.onSpotCategoriesChanged();
				}

			}
		});
		
	}

    
    /**
     * Copies the given spots into the shared list in place; a null argument leaves the current
     * list and grid untouched.
     */
    public void setData(ArrayList<Spotindex> mspotindex){
    	   if (mspotindex != null) {
    		   spotindexs.clear();
    		   spotindexs.addAll(mspotindex);
				adapter.notifyDataSetChanged();
			}

    }
    public void show(){
        // Drops the popup under the anchor, shifted up 6dp so it overlaps the anchor's bottom
        // edge.
        showAsDropDown(upView, 0, -DensityUtil.dip2px(upView.getContext(), 6));
		upView.setBackgroundResource(R.drawable.btn_close);
    }

    public void hide(){
        dismiss();
    }
    
    public interface  OnSpotCategoriesChangedListener {
    	public void onSpotCategoriesChanged();
    }


	/**
	 * Grid adapter over the popup's spot list that also listens to the grid's scrolling, so cached
	 * icons are set only for items on screen.
	 */
	public class PhotoWallAdapter extends BaseAdapter implements
			AbsListView.OnScrollListener {

		/**
		 * Last visible range reported by onScroll, reused when scrolling settles.
		 */
		private int mFirstVisibleItem;
		private int mVisibleItemCount;
		/**
		 * 记录是否首次显示，用于解决不滚动屏幕时不会加载图片的问题。
		 */
		private boolean isFirstEnter = true;
		private final Context context;
		final ImageDownLoader mImageDownLoader;
		final String Pb_Marker = "pb";
		final String Tv_Marker = "tv";
		ArrayList<Spotindex> listSpot;
		private final GridView mGridView;
		AnimationDrawable animationDrawable;

		public PhotoWallAdapter(Context context, GridView mGridView) {
			super();

			this.context = context;
			this.mGridView = mGridView;
			// Points at the outer list instead of copying it, so setData changes show up here
			// after notifyDataSetChanged.
			listSpot = spotindexs;
			mImageDownLoader = ImageDownLoader.getInstance();
			mGridView.setOnScrollListener(this);
		}

		@Override
		public int getCount() {
			return listSpot.size();
		}

		@Override
		public Object getItem(int position) {
			return listSpot.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.type_web_select, parent, false);
				holder = new ViewHolder();

				holder.type_icon = (ImageView) convertView
						.findViewById(R.id.type_icon);
				holder.type_text = (TextView) convertView
						.findViewById(R.id.type_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Spotindex info = listSpot.get(position);
			String spot_url = "";
			SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
			// Same rule as the click handler: a missing preference means selected, giving the
			// selected icon and transparent text.
			if (preferences.getBoolean(info.getId()+"", true)) {
				spot_url = DefinitionAdv.getMainResourcefolder()+ "/" +info.getSpot_icon_web_select();
				holder.type_text.setTextColor(context.getResources().getColor(
						R.color.transparent));
			} else {
				spot_url = DefinitionAdv.getMainResourcefolder()+ "/" +info.getSpot_icon_web();
				holder.type_text.setTextColor(context.getResources().getColor(
						R.color.huise));
			}
			// The icon path is also the view's tag, so showImage can find this ImageView with
			// findViewWithTag; folder "/res" and icon "a.png" give the tag "/res/a.png".
			holder.type_icon.setTag(spot_url);

			holder.type_text.setText(info.getName());
			// Clears the bitmap a recycled row may still hold before the new icon is looked up.
			holder.type_icon.setImageBitmap(null);

			final String temp = holder.type_icon.getTag().toString();
			File file1 = new File(temp);

			// The cache is asked only when the file exists on disk; otherwise the icon stays empty
			// here.
			if (file1.exists()) {
				final Bitmap bitmap = ImageDownLoader.getInstance().showCacheBitmap(spot_url);
				if(bitmap!=null){
					holder.type_icon.setImageBitmap(bitmap);
				}
			}

			return convertView;
		}

		public final class ViewHolder {
			ImageView type_icon;
			TextView type_text;
		}

		/**
		 * 滚动状态改变时调用
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 仅当GridView静止时才去加载图片
			if (scrollState == SCROLL_STATE_IDLE) {
				showImage(mFirstVisibleItem, mVisibleItemCount);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
			// 加载图片应该由onScrollStateChanged里调用，但首次显示时onScrollStateChanged并不会调用，
			// 因此在这里为首次显示加载图片。
			if (isFirstEnter && visibleItemCount > 0) {

				// onScrollStateChanged is not called on first display, so the first onScroll with
				// visible items loads them once.
				showImage(mFirstVisibleItem, mVisibleItemCount);
				isFirstEnter = false;
			}

		}

		/**
		 * 加载图片
		 */
		private void showImage(int firstVisibleItem, int visibleItemCount) {
			String spot_url = "";
			for (int i = firstVisibleItem; i < firstVisibleItem
					+ visibleItemCount; i++) {
				// Rebuilds each visible item's icon path with the same preference rule as getView
				// and uses it to find the bound ImageView; an item whose view is not found by that
				// tag is skipped.
				Spotindex info = listSpot.get(i);
				SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
				if (preferences.getBoolean(info.getId()+"", true)) {
					spot_url = DefinitionAdv.getMainResourcefolder()+ "/" +info.getSpot_icon_web_select();
				} else {
					spot_url = DefinitionAdv.getMainResourcefolder()+ "/" +info.getSpot_icon_web();
				}
				final ImageView mImageView = (ImageView) mGridView
						.findViewWithTag(spot_url);
				if (mImageView == null) {
					continue;
				}
				mImageView.setImageBitmap(null);
				
				// On a cache miss the lookup is retried only if the file exists, and the result is
				// stored in the memory cache before it is shown.
				Bitmap bitmap = mImageDownLoader.showCacheBitmap(spot_url);
				if (bitmap == null) {
					if (FileUtil.fileExist(spot_url)) {
						bitmap = mImageDownLoader.showCacheBitmap(spot_url);
					}
					mImageDownLoader.addBitmapToMemoryCache(spot_url, bitmap);
					if (mImageView != null && bitmap != null) {
						mImageView.setImageBitmap(bitmap);
					}
				}else{
					mImageView.setImageBitmap(bitmap);
				}
				
	
			}
		}

	}
}

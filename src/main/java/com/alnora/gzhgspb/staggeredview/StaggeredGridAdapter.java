/*
 * Binds a list of ITourData into staggered-grid cards, each showing a name, a description, a star
 * rating and a thumbnail. The constructor works out a column width from the screen width and a
 * placeholder height from the default bitmap. onBindViewHolder first shows the placeholder at that
 * height, then starts an image load. If the view's tag still matches when the load succeeds, the
 * callback swaps in the bitmap on the UI thread and resizes the view to the bitmap's aspect ratio
 * at column width. onCreateViewHolder copies the click listener into each holder, so
 * setOnItemClickListener must be called before holders are created.
 */
package com.alnora.gzhgspb.staggeredview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SubObject;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.image.ImageTools;
import com.alnora.gzhgspb.total.imagedownloader.OnImageDownloadedReturn;

import java.util.List;

public class StaggeredGridAdapter extends
		RecyclerView.Adapter<StaggeredGridAdapter.MyViewHolder> {

	@Override
	public void onViewRecycled(MyViewHolder holder) {
		super.onViewRecycled(holder);
	}

	/**
	 * getItemCount reads this list's size on every call, so changes to the list need a matching
	 * notify call on the adapter.
	 */
	private List<ITourData> sceneList;

	private Context context;

	public interface OnItemClickListener {
		public void onItemClick(ITourData tour, int layoutpostion);
	}

	private OnItemClickListener onItemClickListener;

	private Bitmap defaultBitmap;

	/**
	 * Stays 0 when there is no default bitmap, so placeholders would then get zero height.
	 */
	private int defaultImageHeight;

	public StaggeredGridAdapter(Context context, List<ITourData> sceneList,
			RecyclerView recyclerView) {
		super();
		this.sceneList = sceneList;
		recyclerView.addOnScrollListener(new MyScrollListener());
		defaultBitmap = ImageDownLoader.getDefaultBitmap();
		this.context = context;
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Half the screen width minus two 4dp gaps; for example, a 1080px screen with dp2Px(4)
			// = 12 gives 540 - 24 = 516. The width stays 0 when the context is not an Activity.
			width = dm.widthPixels / 2
					- ImageTools.dp2Px(4.0F) * 2;
		}

		if (defaultBitmap != null) {
			// Casting to float before dividing keeps the ratio from truncating to 0. For example,
			// a 300x200 default bitmap with a display width of 360 gives 200/300*360 = 240.
			defaultImageHeight = (int) ((float) defaultBitmap.getHeight() / defaultBitmap
					.getWidth() * DefinitionAdv.spotshowimgwidth);
		}

	}

	private int width;

	class MyScrollListener extends RecyclerView.OnScrollListener {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
		}
	}

	@Override
	public int getItemCount() {
		return sceneList.size();
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		// A null entry leaves the holder's previous content in place.
		final ITourData td = sceneList.get(position);
		if (td != null) {
			holder.imageView.setImageBitmap(defaultBitmap);
			ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
			// Resets the height a recycled view may still carry from an earlier loaded image.
			lp.height = defaultImageHeight;

			String name = td.getTourName();
			holder.contentView.setText(name);
			String desc = td.getDesc();
			// For SubObject entries, sub_desc replaces the description from getDesc.
			if (td instanceof SubObject) {

				SubObject sobject = (SubObject) td;
				if (sobject != null) {
					desc = sobject.sub_desc;
				}

			}
			Log.e("StaggeredGridAdapter", "desc:" + desc);
			holder.news_context.setText(desc);
			double score = td.getTourScore();
			// Scores are divided by 20 to get the star value, so 80 gives 4.0 stars; zero or
			// negative scores show no stars.
			if (score > 0) {
				score = score / 20;
				holder.ratingBar.setRating((float) score);
			} else {

				if (score > 0) {
					score = score / 20;
					holder.ratingBar.setRating((float) score);
				} else {
					holder.ratingBar.setRating(0);
				}

			}

			final String thumbID = td.getThumbName();
			final ImageView imageView = holder.imageView;
			// The tag records which thumbnail this view currently wants, so a load that finishes
			// after the view was rebound can be recognised and ignored.
			imageView.setTag(thumbID);

			MyApp.getInstance().loadMidImageUnlimted(
					thumbID,
					imageView,
					new OnImageDownloadedReturn() {

						@Override
						public void onSuccess(final Bitmap bmp, Object t,
								final ImageView iv, boolean isFromMemory) {
							// The tag is compared with the id this bind captured; after recycling
							// it holds another id, and the stale bitmap is dropped.
							if (bmp != null && iv.getTag() != null
									&& iv.getTag().equals(thumbID)) {
								// With a non-Activity context the bitmap is never applied.
								if (context instanceof Activity) {
									((Activity) context)
											.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													imageView.setImageBitmap(bmp);
													// The height keeps the bitmap's aspect ratio at
													// column width; a 400x600 bitmap with width 516
													// gives 1.5 * 516 = 774.
													int vHeight = (int) ((float) bmp
															.getHeight()
															/ bmp.getWidth() * width);
													imageView
															.getLayoutParams().height = vHeight;
												}
											});
								}

							}

						}

						// On failure the placeholder set during binding stays.
						@Override
						public void onFailed() {

						}
					});

		}
	}

	@SuppressLint("InflateParams")
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing the parent with attachToRoot false gives the inflated root proper layout params
		// without adding it to the parent.
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.infos_list, parent, false);

		MyViewHolder viewHolder = new MyViewHolder(view, onItemClickListener);

		return viewHolder;
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.onItemClickListener = itemClickListener;
	}

	public class MyViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		public ImageView imageView;

		public TextView contentView;
		public TextView news_context;
		public RatingBar ratingBar;
		public TextView tv_count;
		public OnItemClickListener listener;

		public MyViewHolder(View itemView, OnItemClickListener listener) {
			super(itemView);
			this.listener = listener;
			imageView = (ImageView) itemView.findViewById(R.id.news_pic);
			contentView = (TextView) itemView.findViewById(R.id.news_title);
			news_context = (TextView) itemView.findViewById(R.id.news_context);
			ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
			tv_count = (TextView) itemView.findViewById(R.id.tv_count);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				// The layout position is read at click time, so the reported item is the one shown
				// now, even if the holder has been recycled.
				listener.onItemClick(sceneList.get(this.getLayoutPosition()),
						this.getLayoutPosition());
			}
		}
	}
}

/*
 * Shows a vertical list of tour routes and opens route screens when a card or a header button is
 * tapped. Behaviour splits on GlobalParam.getCurrentAppType(): when it is 1 the list holds only
 * route cards filled from the main tour data, and the loading and failure views stay in the
 * layout. For any other type a header row with two buttons sits at position 0, routes come from
 * element 7 of the app's index object list, and the loading views are removed. onCreateView builds
 * the adapter over the shared routeObjects list, then onViewCreated calls loadData, which fills
 * that list and notifies the adapter.
 */
package com.alnora.gzhgspb.total.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.NewGuidMapActivity_SdkMapNew;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SceneObject;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.RouteLine.RouteLineListActivity;
import com.alnora.gzhgspb.total.RouteLine.RouteLineViewActivity;
import com.alnora.gzhgspb.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.gzhgspb.total.model.DecodeJSONObject;
import com.alnora.gzhgspb.total.model.OnLocalForeignRoutePressListener;
import com.alnora.gzhgspb.total.model.OnRecyclerOnClickListener;
import com.alnora.gzhgspb.total.model.RouteObject;
import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.widget.MyRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as the listener for both the adapter's header buttons and its card taps, so all navigation
 * starts from this fragment.
 */
public class RouteFragment extends MyFragment implements OnLocalForeignRoutePressListener, OnRecyclerOnClickListener {
	private MyRecyclerView rv_main;
	private RouteAdapter routeAdapter;
	/**
	 * True between onCreateView and onDestroyView, so loadData only notifies the adapter while it
	 * exists.
	 */
	private boolean isViewLoaded = false;
	/**
	 * Shared by reference with RouteAdapter and GetRouteLineAsyncTask, so any change here shows up
	 * in the list after the next notify call.
	 */
	private List<RouteObject> routeObjects = new ArrayList<>();

	/**
	 * These three views are removed and set to null in onCreateView unless the app type is 1, so
	 * code touching them must run only for type 1.
	 */
	private ProgressBar countryLoadingProgressBar;
	private TextView countryLoadingFailTextView;
	private Button countryLoadingFailRetryButton;


	/**
	 * 读取数据
	 */
	private void loadData() {
		Log.d("RouteTag", "23333:不知道在不在运行");
		if (GlobalParam.getCurrentAppType() == 1) {

			// Loads only into an empty list, so repeated calls, such as from the retry button, do
			// not add the routes a second time.
			if (routeObjects.size() == 0) {
				ITourData tempTd = MyApp.getInstance().getMainTourData("RouteFrag loadData");
				if (tempTd != null) {
					routeObjects.addAll(TourDataTool.readRouteFromITourData(tempTd));
					Log.d("readRouteFromITourData", "23333:routeObjects.size()" + routeObjects.size());
					if (tempTd.getTourType() == 2) {
					}
					if (tempTd.getTourType() == 0) {

					}
					if (tempTd.getTourType() == 1) {

					}
				} else {
					MyApp.saveLogAbsolute("routefragment loadData main null", "UncaughtExceptionHandler.txt");
				}
				if (isViewLoaded) {
					routeAdapter.notifyDataSetChanged();
				}
			}
			// Reached on every type-1 call, even when the main tour data was null and nothing was
			// loaded.
			countryLoadingProgressBar.setVisibility(View.GONE);
		} else {
			// For other app types the list is cleared and refilled each call, replacing its
			// contents with the routes held at index 7.
			List<Object> objects = MyApp.getInstance().indexObjectList;
			if (objects != null) {
				routeObjects.clear();
				routeObjects.addAll((List) objects.get(7));
				if (isViewLoaded) {
					routeAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.layout_route, container, false);
		rv_main = (MyRecyclerView) view.findViewById(R.id.rv_main);
		rv_main.setBackgroundColor(Color.parseColor("#dfdfdf"));
		rv_main.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		((SimpleItemAnimator) rv_main.getItemAnimator()).setSupportsChangeAnimations(false);
		routeAdapter = new RouteAdapter(routeObjects, rv_main);
		routeAdapter.setOnLocalForeignRoutePressListener(this);
		routeAdapter.setOnRecyclerOnClickListener(this);
		rv_main.setAdapter(routeAdapter);
		countryLoadingProgressBar = (ProgressBar) view.findViewById(R.id.countryLoadingProgressBar);
		countryLoadingFailTextView = (TextView) view.findViewById(R.id.countryLoadingFailTextView);
		countryLoadingFailRetryButton = (Button) view.findViewById(R.id.countryLoadingFailRetryButton);
		countryLoadingFailTextView.setVisibility(View.GONE);
		countryLoadingFailRetryButton.setVisibility(View.GONE);
		// Outside app type 1 the loading views are detached from their parent and their fields are
		// set to null.
		if (GlobalParam.getCurrentAppType() != 1) {
			((ViewGroup) countryLoadingProgressBar.getParent()).removeView(countryLoadingProgressBar);
			countryLoadingProgressBar = null;
			((ViewGroup) countryLoadingFailTextView.getParent()).removeView(countryLoadingFailTextView);
			countryLoadingFailTextView = null;
			((ViewGroup) countryLoadingFailRetryButton.getParent()).removeView(countryLoadingFailRetryButton);
			countryLoadingFailRetryButton = null;
		} else {
			countryLoadingFailRetryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadData();
				}
			});
		}
		isViewLoaded = true;
		Log.d("RouteTag", "onCreateView called");
		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d("RouteTag", "onViewCreated called");
		// Runs after onCreateView has built the adapter and set isViewLoaded, so loadData can
		// notify it straight away.
		loadData();
	}

	@Override
	public void onLocalRoutePress(View v) {
		gotoRouteLine(0, v);
	}

	@Override
	public void onForeignRoutePress(View v) {
		gotoRouteLine(1, v);
	}

	@Override
	public void onRecyclerOnClick(int position, Object... objects) {
		// Maps the adapter position to a list index: for type 1 the index equals the position,
		// otherwise the header is skipped, so position 3 gives routeObjects index 2.
		int truePos = position;
		if (GlobalParam.getCurrentAppType() == 1) {
			truePos++;
		}
		// The clicked card passes its press view and image view as the two extra arguments.
		gotoRouteLineView(getActivity(), routeObjects.get(truePos - 1), (View) objects[0], (View) objects[1]);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isViewLoaded = false;
	}

	/**
	 * Chooses the screen for a route. A route of type 2 whose parent type is 2 opens the routes of
	 * its parent scene: one route goes straight to RouteLineViewActivity, and several go to
	 * RouteLineListActivity starting at index 0. A type-2 route with another parent type, or with
	 * a scene that fails to load, opens nothing. Every other route type opens
	 * RouteLineViewActivity with the route itself.
	 */
	@SuppressLint("NewApi")
	public static void gotoRouteLineView(Activity context, RouteObject routeObject, View... views) {
		Log.e("gotoRouteLineView", routeObject.getName() + "," + views.length);
		Log.e("RouteLineListActivity", "route.getRouteType()=" + routeObject.getRouteType());
		Log.e("RouteLineListActivity", "route.getParentType()=" + routeObject.getParentType());
		Log.e("RouteLineListActivity", "route.getParentId()=" + routeObject.getParentId());
		if (routeObject.getRouteType() == 2) {
			if (routeObject.getParentType() == 2) {
				SceneObject sceneObject = DataLoad.loadSceneObject(routeObject.getParentId());
				if (sceneObject != null) {
					List<RouteObject> sceneRouteObjectList = TourDataTool.readSceneRouteFromScene(sceneObject);
					if (sceneRouteObjectList.size() == 1) {
						Intent intent = new Intent(context, RouteLineViewActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("route", sceneRouteObjectList.get(0));
						intent.putExtras(bundle);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, RouteLineListActivity.class);
						intent.putExtra("position", 0);
						intent.putExtra("routelist", (Serializable) sceneRouteObjectList);
						context.startActivity(intent);
					}
				}
			}
		} else {
			Intent intent = new Intent(context, RouteLineViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("route", routeObject);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	/**
	 * Opens the route list with a tab position, 0 from the first header button and 1 from the
	 * second.
	 */
	private void gotoRouteLine(int position, View v) {
		Log.e("RouteTag", "" + position);
		Intent intent = new Intent(getActivity(), RouteLineListActivity.class);
		intent.putExtra("position", position);
		getActivity().startActivity(intent);
	}

	public class RouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * View types for the header row and for route cards; getItemViewType returns 0 when the
		 * list is empty.
		 */
		private short TYPE_HEAD = 3;
		private short TYPE_DATA = 2;
		/**
		 * Written by the scroll listener and read by the image callback, which applies a
		 * downloaded bitmap only while the list is idle.
		 */
		private short scrollState = RecyclerView.SCROLL_STATE_IDLE;
		private List<RouteObject> list;
		/**
		 * Thumbnail cache keyed by thumb file id, created on the first bind and guarded by its own
		 * lock in both the bind path and the download callback.
		 */
		private ArrayMap<String, Bitmap> loadedMap;

		public RouteAdapter(List<RouteObject> routeObjectList, RecyclerView recyclerView) {
			list = routeObjectList;
			Log.d("RouteTag", "RouteAdapter list=" + list.size());
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				int oldFirst, oldLast;

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

				}

				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					// The stored state lets the image callback hold back image updates during a
					// fling or a drag.
					scrollState = (short) newState;

					if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
						LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
						int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
						int lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
						// When scrolling stops on a new visible range, those rows are rebound so
						// they pick up bitmaps cached while images were held back.
						if (oldFirst != firstItemPosition || oldLast != lastItemPosition) {
							// Position 0 is left out of the refresh: first 0 and last 3 give
							// notifyItemRangeChanged(1, 3). oldFirst keeps this raised value.
							if (firstItemPosition == 0) {
								firstItemPosition++;
							}
							notifyItemRangeChanged(firstItemPosition, lastItemPosition - firstItemPosition + 1);

							oldFirst = firstItemPosition;
							oldLast = lastItemPosition;
						}
					}

				}
			});
		}

		@Override
		public int getItemViewType(int position) {
			if (list == null || list.size() == 0) {
				return 0;
			}

			// For type 1 every row is a card; otherwise row 0 is the header and the rest are
			// cards.
			if (GlobalParam.getCurrentAppType() == 1) {
				return TYPE_DATA;
			} else {
				if (position == 0) {
					return TYPE_HEAD;
				}
				return TYPE_DATA;
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder temp = null;

			if (viewType == TYPE_HEAD) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_route_head, parent, false);
				temp = new HeadViewHolder(view, onLocalForeignRoutePressListener);
			} else if (viewType == TYPE_DATA) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_route_adapter, parent, false);
				temp = new RouteViewHolder(view, onLocalForeignRoutePressListener, onRecyclerOnClickListener);
			}
			return temp;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof RouteViewHolder) {
				final RouteViewHolder vh = (RouteViewHolder) holder;
				int pos = position;
				// No shift is needed for type 1; otherwise one is subtracted to skip the header,
				// so position 1 binds list index 0.
				if (GlobalParam.getCurrentAppType() == 1) {

				} else {
					pos--;
				}
				final RouteObject routeObject = list.get(pos);

				if (loadedMap == null) {
					loadedMap = new ArrayMap<>();
				}
				Log.d("RouteTag", "onBindViewHolder position =" + position);
				final String thumb_file_id = routeObject.getThumb_file_id();

				// The tag marks which thumbnail the recycled ImageView currently wants, so a late
				// download for an earlier route is not stored or shown.
				vh.iv_route.setTag(thumb_file_id);
				Bitmap cachedBmp;
				synchronized (loadedMap) {
					cachedBmp = loadedMap.get(thumb_file_id);
				}
				// Shows the cached bitmap at once, or the default placeholder, before the download
				// call runs.
				if (cachedBmp != null) {
					vh.iv_route.setImageBitmap(cachedBmp);
				} else {
					vh.iv_route.setImageBitmap(ImageDownLoader.getDefault_bmp640_400());
				}

				MyApp.getInstance().loadMidImageUnlimted(thumb_file_id, vh.iv_route, new OnImageDownloadedReturn() {
					@Override
					public void onSuccess(final Bitmap bmp, Object name, ImageView iv, boolean isFromMemory) {
						// Caches the bitmap only when the callback is for this holder's view and
						// the tag still matches the requested id.
						if (vh.iv_route.equals(iv)) {
							if (vh.iv_route.getTag() != null && vh.iv_route.getTag().equals(thumb_file_id)) {
								synchronized (loadedMap) {
									loadedMap.put(thumb_file_id, bmp);
								}
							}
						}
						// While scrolling, the view is left alone; the bitmap is already in
						// loadedMap and the idle refresh rebinds the row from it.
						if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {

							if (getActivity() != null) {
								// The view change is posted to the UI thread, and the tag is
								// checked again there because the row may have been rebound
								// meanwhile.
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (vh.iv_route.getTag() != null && vh.iv_route.getTag().equals(thumb_file_id)) {
											vh.iv_route.setImageBitmap(bmp);
										}
									}
								});
							}
						}
					}

					@Override
					public void onFailed() {

					}
				});

				vh.tv_title.setText(routeObject.getName());

				String strDesc = routeObject.getRoute_desc();
				vh.tv_detail.setText(strDesc);
			}
		}

		@Override
		public int getItemCount() {
			// An empty or null list gives no rows, so no header is shown either. Other types add
			// one row for the header, so 5 routes give 6 rows.
			if (list == null || list.size() == 0) {
				return 0;
			} else {
				if (GlobalParam.getCurrentAppType() == 1) {
					return list.size();
				} else {
					return list.size() + 1;
				}
			}
		}

		public class RouteViewHolder extends RecyclerView.ViewHolder {
			public RelativeLayout rl_main;
			public ImageView iv_route;
			public View view_press;
			public TextView tv_title, tv_detail, tv_enter_guide;

			public RouteViewHolder(View itemView, OnLocalForeignRoutePressListener lForNListener, final OnRecyclerOnClickListener onRecyclerOnClickListener) {
				super(itemView);
				rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
				iv_route = (ImageView) itemView.findViewById(R.id.iv_route);
				view_press = itemView.findViewById(R.id.view_press);
				// The click passes the layout position, which onRecyclerOnClick turns back into a
				// list index for the current app type.
				if (onRecyclerOnClickListener != null) {
					view_press.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Log.e("onRecyclerOnClickListener", "onRecyclerOnClickListener called");
							onRecyclerOnClickListener.onRecyclerOnClick(getLayoutPosition(), view_press, iv_route);
						}
					});
				}
				tv_title = (TextView) itemView.findViewById(R.id.tv_title);
				tv_detail = (TextView) itemView.findViewById(R.id.tv_detail);
				tv_enter_guide = (TextView) itemView.findViewById(R.id.tv_enter_guide);
				tv_enter_guide.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				tv_enter_guide.getPaint().setAntiAlias(true);
				// Before opening the guide map, a type-2 main tour data is cast to SceneObject and
				// recorded as the last selected spot. The row's layout position is sent as
				// "routeid". The link is set to INVISIBLE right after this.
				tv_enter_guide.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ITourData tempTd = MyApp.getInstance().getMainTourData("RouteFrag RouteViewHolder");
						if (tempTd != null) {
							if (tempTd.getTourType() == 2) {
								SceneObject nowSceneObject = (SceneObject) tempTd;
								TourDataTool.setLast_select_spot(nowSceneObject.getId(), nowSceneObject.getTourType(), "DetailActivity R.id.floatingActionButton");
							}

						} else {
							MyApp.saveLogAbsolute("tv_enter_guide.setOnClickListener main null", "UncaughtExceptionHandler.txt");
						}
						Intent intent = new Intent(getActivity(), NewGuidMapActivity_SdkMapNew.class);
						Bundle bundle = new Bundle();
						bundle.putInt("routeid", getLayoutPosition());
						intent.putExtras(bundle);
						getActivity().startActivity(intent);
					}
				});
				tv_enter_guide.setVisibility(View.INVISIBLE);

				// Card height is 0.73 of the width, so a 1080-pixel screen gives a 788-pixel-tall
				// card.
				ViewGroup.LayoutParams main_lp = rl_main.getLayoutParams();
				main_lp.width = screenWidth();
				main_lp.height = (int) (screenWidth() * 0.73);
				rl_main.setLayoutParams(main_lp);

			}
		}

		public class HeadViewHolder extends RecyclerView.ViewHolder {
			public LinearLayout ll_top, ll_guonei, ll_guowai;

			public HeadViewHolder(View itemView, final OnLocalForeignRoutePressListener lForNListener) {
				super(itemView);

				ll_top = (LinearLayout) itemView.findViewById(R.id.ll_top);
				ll_guonei = (LinearLayout) itemView.findViewById(R.id.ll_guonei);
				ll_guowai = (LinearLayout) itemView.findViewById(R.id.ll_guowai);
				// The header is a third of the screen width tall, so 1080 pixels give 360.
				ViewGroup.LayoutParams top_lp = ll_top.getLayoutParams();
				top_lp.width = screenWidth();
				top_lp.height = (int) (screenWidth() / 3.0f);
				ll_top.setLayoutParams(top_lp);

				// The two buttons share the width equally with 8dp outer margins; each gives half
				// a margin to the gap between them, so the gap is 8dp in total.
				int head_layout_margin = DensityUtil.dip2px(8);

				LinearLayout.LayoutParams guonei_lp = (LinearLayout.LayoutParams) ll_guonei.getLayoutParams();
				guonei_lp.weight = 1;
				guonei_lp.topMargin = head_layout_margin;
				guonei_lp.bottomMargin = head_layout_margin;
				guonei_lp.leftMargin = head_layout_margin;
				guonei_lp.rightMargin = head_layout_margin / 2;
				ll_guonei.setLayoutParams(guonei_lp);

				LinearLayout.LayoutParams guowai_lp = (LinearLayout.LayoutParams) ll_guowai.getLayoutParams();
				guowai_lp.weight = 1;
				guowai_lp.topMargin = head_layout_margin;
				guowai_lp.bottomMargin = head_layout_margin;
				guowai_lp.leftMargin = head_layout_margin / 2;
				guowai_lp.rightMargin = head_layout_margin / 1;
				ll_guowai.setLayoutParams(guowai_lp);
				// The buttons get click handlers only when a listener was set before the holder
				// was created.
				if (lForNListener != null) {
					ll_guonei.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							lForNListener.onLocalRoutePress(view);
						}
					});
					ll_guowai.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							lForNListener.onForeignRoutePress(view);
						}
					});
				}
			}
		}

		/**
		 * Set by the fragment before the adapter is attached, and passed into each holder when it
		 * is created.
		 */
		private OnLocalForeignRoutePressListener onLocalForeignRoutePressListener;

		public void setOnLocalForeignRoutePressListener(OnLocalForeignRoutePressListener onLocalForeignRoutePressListener) {
			this.onLocalForeignRoutePressListener = onLocalForeignRoutePressListener;
		}

		private OnRecyclerOnClickListener onRecyclerOnClickListener;

		public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener onRecyclerOnClickListener) {
			this.onRecyclerOnClickListener = onRecyclerOnClickListener;
		}
	}

	/**
	 * Loads routes from the server for the main tour data's id and appends them to routeObjects.
	 * It touches the loading views, so it needs the app-type-1 layout where those views still
	 * exist.
	 */
	class GetRouteLineAsyncTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			countryLoadingProgressBar.setVisibility(View.VISIBLE);
			countryLoadingFailRetryButton.setVisibility(View.GONE);
			countryLoadingFailTextView.setVisibility(View.GONE);
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			ITourData tempTd = MyApp.getInstance().getMainTourData("RouteFrag GetRouteLineAsyncTask");
			if (tempTd != null) {
				IOStatusObject icIoStatusObject = new ConnectServerObject().getRouteLineUsePID(tempTd.getId());
				// Only a status of 111 is parsed; a JSON error is printed and leaves the list as
				// it was.
				if (icIoStatusObject.getStatus() == 111) {
					String rawString = icIoStatusObject.getRaw();
					try {
						JSONArray jsonArray = new JSONArray(rawString);
						routeObjects.addAll(DecodeJSONObject.decodeRouteObejct(jsonArray));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				MyApp.saveLogAbsolute("GetRouteLineAsyncTask main null", "UncaughtExceptionHandler.txt");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			countryLoadingProgressBar.setVisibility(View.GONE);
			// An empty list after the request shows the failure text and the retry button;
			// otherwise the adapter is refreshed.
			if (routeObjects.size() > 0) {
				routeAdapter.notifyDataSetChanged();
			} else {
				countryLoadingFailRetryButton.setVisibility(View.VISIBLE);
				countryLoadingFailTextView.setVisibility(View.VISIBLE);
			}

		}
	}
}

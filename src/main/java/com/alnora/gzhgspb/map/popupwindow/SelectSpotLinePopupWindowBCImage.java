/*
 * Shows a popup that slides up from the bottom and lists tour routes in a vertical RecyclerView,
 * with one row marked as selected. Callers fill it with setData, mark a row with setSelection and
 * register an OnSpotRouteSelectedListener. The inner adapter reads the shared routes list,
 * lastSelection and isShowDemo each time it binds a row. A row tap reports the position to the
 * listener first and only then moves the selection, so the listener runs before the radio buttons
 * are rebound.
 */
package com.alnora.gzhgspb.map.popupwindow;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.Route;

import java.util.ArrayList;
import java.util.List;

/**
 * @功能描述 : 选择游览路线弹出窗口
 */
public class SelectSpotLinePopupWindowBCImage extends MyPopupWindow implements View.OnClickListener {
	private Context context;
	private RecyclerView rv_line;
	private List<Route> routes;
	private SpotLineAdapter spotLineAdapter;
	/**
	 * Index into routes of the checked row. It starts at 0, so the first route shows as checked
	 * until setSelection moves it.
	 */
	private int lastSelection = 0;
	/**
	 * When false, the preview button never becomes visible, even on the checked row of a route
	 * that has tours.
	 */
	private boolean isShowDemo = true;
	private OnSpotRouteSelectedListener listener;
	private String TAG = this.getClass().getName();

	public interface OnSpotRouteSelectedListener {
		void onSpotRouteSelect(int position);
		void onSpotRouteSelectAndPreview(int position);
	}

	public void setShowDemo(boolean status)
	{
		isShowDemo = status;
	}
	public SelectSpotLinePopupWindowBCImage(View upView) {
		setPressView(upView);
		context = upView.getContext();
		routes = new ArrayList<>();
		init();
	}



	private void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_selectspotline_bc_image, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
		setAnimationStyle(R.style.bottom_popup_anim);

		rv_line = (RecyclerView) view.findViewById(R.id.rv_line);
		((SimpleItemAnimator)rv_line.getItemAnimator()).setSupportsChangeAnimations(false);
		rv_line.setLayoutManager(new LinearLayoutManager(rv_line.getContext()));
		spotLineAdapter = new SpotLineAdapter();
		rv_line.setAdapter(spotLineAdapter);

		LinearLayout ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
		ll_root.setOnClickListener(this);
		TextView title_text_view = (TextView)view.findViewById(R.id.title_text_view) ;
		title_text_view.setText(context.getString(R.string.select_spot_line_popup_window_bcimage_title));
		View view_close = (View) view.findViewById(R.id.view_close);
		view_close.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_root:
				// 点击空白处消失
				dismiss();
				break;
			case R.id.view_close:

				dismiss();
				break;
		}
	}


	/**
	 * A null argument is ignored and the current rows stay. Otherwise the items are copied into
	 * the popup's own list, so later edits to the caller's list do not appear until setData runs
	 * again. lastSelection is left unchanged.
	 */
	public void setData(List<Route> route) {
		if (route != null) {
			routes.clear();
			routes.addAll(route);
			spotLineAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置选中的行程
	 */
	public void setSelection(int position){
		// Both rows are rebound: the old one so its radio clears and the new one so it checks. If
		// the position has not changed, the same row is simply rebound twice.
		int oldPos = lastSelection;
		lastSelection = position;
		spotLineAdapter.notifyItemChanged(oldPos);
		spotLineAdapter.notifyItemChanged(lastSelection);
	}
	public void setOnSpotRouteSelectedListener(OnSpotRouteSelectedListener listener){
		this.listener = listener;
	}

	/**
	 * 弹出位置
	 */
	@Override
	public void show() {
		Log.e(TAG,"show");
		// The vertical offset is minus half the anchor's height minus the theme's action bar size,
		// which pulls the popup up over the anchor. For example, a 120 px anchor and a 56 px
		// action bar give -60 - 56 = -116.
		int height = getPressView().getBottom() - getPressView().getTop();

		TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
		// getDimension falls back to 0 when the theme has no actionBarSize, which leaves only the
		// half-height shift.
		int top_bar_height = (int) styledAttributes.getDimension(0, 0);
		styledAttributes.recycle();

		int halfHeight = height/2;
		showAsDropDown(getPressView(), 0, -halfHeight-top_bar_height);
	}


	public class SpotLineAdapter extends RecyclerView.Adapter<SpotLineAdapter.ViewHolder> {

		public SpotLineAdapter() {
		}

		/**
		 * 指定item的个数
		 */
		@Override
		public int getItemCount() {
			return routes.size();
		}

		/**
		 * 绑定每个item的路线数据和选中状态
		 */
		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			Route route = routes.get(position);
			String name = route.getName();
			int count = route.getTourIdList().size();
			int time = route.getTimer();
			// For a route with no tours the preview button is GONE and the row shrinks. Otherwise
			// it is INVISIBLE and keeps its space, and it turns VISIBLE below only on the checked
			// row when isShowDemo is set.
			if (count == 0) {
				holder.btn_preview.setVisibility(View.GONE);

				holder.tv_desc.setVisibility(View.GONE);
			} else {
				holder.btn_preview.setVisibility(View.INVISIBLE);
				holder.tv_desc.setVisibility(View.VISIBLE);
			}
			holder.tv_name.setText(name);

			// The format gets the time first and the tour count second, in that order.
			String strTmp = String.format(holder.tv_name.getContext().getString(R.string.txt_label_duration_whole), time, count);
			holder.tv_desc.setText(strTmp);
			boolean checked = position == lastSelection;
			holder.rb_selected.setChecked(checked);
			if(checked&&count>0&&isShowDemo){
				holder.btn_preview.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 动态指定item的布局layout. 返回的view被包装成ViewHolder,
		 * 参阅{ViewHolder}.
		 */
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spotline_bc_image,
					parent, false);
			ViewHolder holder = new ViewHolder(view );
			return holder;
		}

		/**
		 * 自定义的ViewHolder，持有每个Item的的所有界面元素，
		 * 并处理元素的点击事件。
		 */
		 class ViewHolder extends RecyclerView.ViewHolder
				implements View.OnClickListener  {


			 public AppCompatRadioButton rb_selected;
			 public TextView tv_name;
			 public TextView tv_desc;
			 public Button btn_preview;

			public ViewHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(this);
				rb_selected = (AppCompatRadioButton)itemView.findViewById(R.id.rb_selected);
				rb_selected.setOnClickListener(this);
				tv_name = (TextView)itemView.findViewById(R.id.tv_name);
				tv_desc = (TextView)itemView.findViewById(R.id.tv_desc);
				btn_preview = (Button)itemView.findViewById(R.id.btn_preview);
				btn_preview.setOnClickListener(this);

			}


			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.btn_preview:

						// The selection moves only when a listener is registered, but the popup
						// closes in either case.
						if(listener!=null){
							listener.onSpotRouteSelectAndPreview(getLayoutPosition());
							setSelection(getLayoutPosition());
						}
						dismiss();
						break;
					default:

						// With no listener a tap does nothing. After a selection the popup stays
						// open unless the tapped row is position 0, which closes it.
						if(listener!=null){
							int position = getLayoutPosition();
							listener.onSpotRouteSelect(position);
							Log.v("lineming","position="+position);
							setSelection(position);
							if(position == 0){
								dismiss();
							}
						}

						break;

				}
			}

		}
	}
}

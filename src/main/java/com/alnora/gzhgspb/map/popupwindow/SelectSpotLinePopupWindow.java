/*
 * Shows a drop-down list of routes under an anchor view, with a dimming layer behind it, and
 * reports which route the user picks or wants to preview. show() reuses or adds a
 * PopupWindowBackView on the anchor's root before dropping the popup, and the dismiss listener
 * removes that layer again. setData fills the list shared with the adapter, then sizes the list
 * and popup to the rows, and setSelection moves the checked radio button. Row and radio taps call
 * onSpotRouteSelect; the preview button calls onSpotRouteSelectAndPreview.
 */
package com.alnora.gzhgspb.map.popupwindow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.Route;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectSpotLinePopupWindow extends PopupWindow {
    private Context context;
    private View upView;
    private Drawable oldDrawable;
    private LinearLayout main;
    private List<Route> routes;
    private ListView lv_line;
    private SpotLineAdapter spotLineAdapter;
    /**
     * Position whose radio button is checked; starts at the first route and changes only through
     * setSelection.
     */
    private int lastSelection = 0;
    private OnSpotRouteSelectedListener listener;
	/**
	 * When false the preview button never becomes visible, even on the selected row of a route
	 * with tours.
	 */
	private boolean isShowDemo = true;
	private String TAG = getClass().getName();
	
	public void setShowDemo(boolean isShowDemo) {
		this.isShowDemo = isShowDemo;
	}
	
    public interface OnSpotRouteSelectedListener{
        void onSpotRouteSelect(int Index);
		void onSpotRouteSelectAndPreview(int position);
    }

    public SelectSpotLinePopupWindow(View upView) {
        this.upView = upView;
        context = upView.getContext();
		oldDrawable = upView.getBackground();
        routes=new ArrayList<Route>();
        init();
    }


    private void init() {
        View view = LayoutInflater.from(upView.getContext())
                .inflate(R.layout.layout_selectspotline, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Initial height of 180dp; setSize replaces it once data arrives.
        setHeight(DensityUtil.dip2px(upView.getContext(), 180));
        setFocusable(true);
        setBackgroundDrawable(upView.getContext().getResources().getDrawable(android.R.color.transparent));
        setAnimationStyle(R.style.right_popup_anim);
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				Log.e("test", "dismiss");
				upView.setBackgroundDrawable(oldDrawable);				
				// Runs on every dismissal, whether from hide(), a row tap or a tap outside the
				// list, so the dim layer goes away with the popup.
				hideBackView();
			}
		});
		
		main = (LinearLayout) view.findViewById(R.id.main);
		lv_line = (ListView) view.findViewById(R.id.lv_line);
		spotLineAdapter = new SpotLineAdapter(routes);
		lv_line.setAdapter(spotLineAdapter);
		
		LinearLayout ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
		// Taps on the area around the list close the popup.
		ll_root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// Setting even a null click listener makes the view clickable, so taps landing on main are
		// consumed there rather than passed on to a parent such as ll_root.
		main.setOnClickListener(null);

    }

	/**
	 * Hides the dim layer and detaches it from the anchor's root view; does nothing if none is
	 * attached.
	 */
	public void hideBackView() {
		PopupWindowBackView backView = PopupWindowBackView.getPopupWindowBackView(upView);
		if (backView != null) {
			if (backView.getVisibility() != View.GONE) {
				backView.setVisibility(View.GONE);
			}
			((ViewGroup)upView.getRootView()).removeView(backView);
		}
	}
    
    /**
     * Replaces the routes in place, since the adapter holds the same list, then resizes; a null
     * argument leaves everything as it was.
     */
    public void setData(List<Route> route){
    	   if (route != null) {
    		   routes.clear();
    		   routes.addAll(route);
    		   spotLineAdapter.notifyDataSetChanged();
    		   setSize();
			}
    }
    
    private void setSize() {
		int count = spotLineAdapter.getCount();
		int listViewHeight  = 0;
		// More than three routes: the list is made three and a half rows tall so the half row
		// hints that it scrolls; rows of 100px give 350px.
		if (count > 3) {
			View listItem = spotLineAdapter.getView(0, null, lv_line);
			// Measures the first row with both specs unspecified, so its natural size, and uses
			// that height for every row.
			listItem.measure(0, 0); 
			listViewHeight = (int) (listItem.getMeasuredHeight()*3 + 0.5*listItem.getMeasuredHeight());
			ViewGroup.LayoutParams layoutParams = lv_line.getLayoutParams();
			layoutParams.height = listViewHeight;
			lv_line.setLayoutParams(layoutParams);

		} else if( count <=3 && count > 0){
			View listItem = spotLineAdapter.getView(0, null, lv_line);
			listItem.measure(0, 0); 
			listViewHeight = count*listItem.getMeasuredHeight();
			ViewGroup.LayoutParams layoutParams = lv_line.getLayoutParams();
			layoutParams.height = listViewHeight;
			lv_line.setLayoutParams(layoutParams);
		}
		// The popup is 4dp taller than the list.
		setHeight(DensityUtil.dip2px(upView.getContext(), 4)+listViewHeight);
    }
    
  
    public void setSelection(int position) {
    	lastSelection = position;
    	spotLineAdapter.notifyDataSetChanged();
	}
    
    public void setOnSpotRouteSelectedListener(OnSpotRouteSelectedListener listener) {
    	this.listener = listener;
    }

    public void show(){
    	Log.e(TAG,"show");
    	// Reuses a dim layer already on the root, bringing it to the front and making it visible,
    	// or adds a new full-size one before the popup shows.
    	PopupWindowBackView backView = PopupWindowBackView.getPopupWindowBackView(upView);
    	if(backView!=null){
    		backView.bringToFront();
    		if (backView.getVisibility() != View.VISIBLE)  backView.setVisibility(View.VISIBLE);
    	}else{

			final PopupWindowBackView newBackView = new PopupWindowBackView(context);


    		newBackView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    		((ViewGroup) upView.getRootView()).addView(newBackView);
    		newBackView.bringToFront();


    	}
        // Shifted up 6dp so the popup overlaps the bottom of the anchor.
        showAsDropDown(upView, 0, -DensityUtil.dip2px(upView.getContext(), 6));
      
    }

    public void hide(){
        dismiss();
    }
    
    public class SpotLineAdapter extends BaseAdapter{
    	private List<Route> routes;
    	
    	public SpotLineAdapter(List<Route> routes) {
    		this.routes = routes;
		}

		@Override
		public int getCount() {
			return routes.size();
		}

		@Override
		public Object getItem(int position) {
			return routes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder  holder;
			if(convertView==null){
				holder = new ViewHolder ();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spotline, null);
				holder.rb_selected = (AppCompatRadioButton) convertView.findViewById(R.id.rb_selected);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.btn_preview = (Button) convertView.findViewById(R.id.btn_preview);
				convertView.setTag(holder);
			}
			else {
            	holder = (ViewHolder) convertView.getTag();
        	}
			
			// Listeners are set on every bind because rows are recycled and each click must use
			// the row's current position.
			holder.btn_preview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onSpotRouteSelectAndPreview(position);
						setSelection(position);
					}
					// The popup closes after a preview tap even when no listener is set.
					hide();
				}
			});
			
			View.OnClickListener selectedClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Without a listener a row tap does nothing, not even moving the selection;
					// tapping the first route also closes the popup.
					if (listener != null) {
						listener.onSpotRouteSelect(position);
						Log.v("lineming", "position=" + position);
						setSelection(position);
						if (position==0) {
							hide();
						}
					}
					
				}
			};
			
			convertView.setOnClickListener(selectedClickListener);
			holder.rb_selected.setOnClickListener(selectedClickListener);
			
			Route route = routes.get(position);
			String name = route.getName();
			int count = route.getTourIdList().size();
			int time = route.getTimer();
			
			// Routes without tours hide the preview button and description; otherwise the button
			// is INVISIBLE, keeping its space, and is shown only on the selected row.
			if (count==0) {
				holder.btn_preview.setVisibility(View.GONE);
				holder.tv_desc.setVisibility(View.GONE);
			}else {
				holder.btn_preview.setVisibility(View.INVISIBLE);
				holder.tv_desc.setVisibility(View.VISIBLE);
			}
			holder.tv_name.setText(name);
			
			// The label is formatted with the duration first and the tour count second.
			String strTmp = String.format(parent.getContext().getString(R.string.txt_label_duration_whole), time,  count);
			holder.tv_desc.setText(strTmp);
			
			boolean selected = false;
			if (position == lastSelection) {
				selected = true;
			}
			
			holder.rb_selected.setChecked(selected);
			if (selected && count > 0 && isShowDemo) {
				holder.btn_preview.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
		
		public class ViewHolder{
			public TextView tv_name;
			public TextView tv_desc;
			public Button btn_preview;
			public AppCompatRadioButton rb_selected;
		}
		
    }
}

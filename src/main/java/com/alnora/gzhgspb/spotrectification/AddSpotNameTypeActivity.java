/*
 * This is step one of four in adding a point: the user types a name and picks a type from an icon
 * grid. Both go into the shared DefinitionAdv.spNew record, and then the flow moves to
 * AddSpotLocationRangeActivity. The type list is copied from the SpotIndexForTypeSeriable
 * singleton into webtypeselectlist, and the grid adapter copies it again, so positions in the two
 * lists match. A tapped type's id is stored on spNew, and the grid is redrawn so that item shows
 * its "select" icon. The keyboard opens after a 300 ms timer, and an upload broadcast with event
 * 259 closes the screen.
 */
package com.alnora.gzhgspb.spotrectification;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.BaseFragmentActivity;
import com.alnora.gzhgspb.ForJson.SpotIndexForTypeSeriable;
import com.alnora.gzhgspb.ForJson.Spotindex;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.ui.StatusBarTint;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AddSpotNameTypeActivity extends BaseFragmentActivity implements OnClickListener{
    private Button btn_submit;   
    private RelativeLayout rl_bg;
    private EditText et_text;
    public static SpotPlace spNew;
    private String strSpotName;
    /**
     * This list has the same order as the adapter's listSpot, which is copied from it at
     * construction, so a grid position indexes both.
     */
    ArrayList<Spotindex> webtypeselectlist = new ArrayList<>();
    GridView gridview;
    PhotoWallAdapter adapter;
    private InputMethodManager imm;
    private String TAG = "AddSpotNameTypeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.layout_add_spot_name_type);
        initView();
        initButtonReceiver();
        // When the user comes back from step two, the stored name is prefilled.
        String strName = DefinitionAdv.spNew.getTourName();
        if(!strName.equals("")){
        	et_text.setText(strName);
        }     
        initMarkerTypeSelected();
        // 延时弹出键盘
     	Timer timer = new Timer();
     	// The task runs once, after 300 ms, on the Timer's own thread and fetches imm again before
     	// showing the keyboard.
     	timer.schedule(new TimerTask() {
     		@Override
     		public void run() {
     			imm = (InputMethodManager) et_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
     			imm.showSoftInput(et_text, 0);
     		}
     	}, 300);
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == btn_submit.getId()) {
			// imm is already set in initView, so it is available here before the timer fires.
			imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
			strSpotName = ""+et_text.getText();
			strSpotName = strSpotName.trim();
			// A name that is empty or only whitespace shows a toast and keeps the user on this
			// step. The type is not checked.
			if (strSpotName.isEmpty()) {
				String strTmp = getResources().getString(R.string.txt_poi_name_not_ready);
				Toast.makeText(this, strTmp, Toast.LENGTH_LONG).show();
			}else {
		    	((SpotPlace) DefinitionAdv.spNew).name = strSpotName;
				Intent intent = new Intent(this, AddSpotLocationRangeActivity.class);
		        startActivity(intent);
		        finish();
				
			}	
		}else if (v.getId() == rl_bg.getId()) {
			et_text.requestFocus();
			// The flag value 2 is InputMethodManager.SHOW_FORCED.
			imm.showSoftInput(et_text, 2);
		}
		
	}
	
    private void initView() {
       	et_text = (EditText)findViewById(R.id.et_text);
       	// imm is fetched here so the back button and onClick can use it before the timer task
       	// runs.
       	imm = (InputMethodManager) et_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
       	rl_bg = (RelativeLayout)findViewById(R.id.rl_bg);
       	rl_bg.setOnClickListener(this);
    }

    // 自定义actionbar
    private void initActionBar(){
        StatusBarTint.tintActivity(this);
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_nextbtn);
        TextView txt_title = (TextView) actionBar.getCustomView().findViewById(R.id.txt_title);
        txt_title.setText(getString(R.string.txt_poi_add)+"(1/4)");
        ImageButton menu_back = (ImageButton)actionBar.getCustomView().findViewById(R.id.menu_back);
        menu_back.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
				// Unlike step two, back here uses the default onBackPressed.
				AddSpotNameTypeActivity.this.onBackPressed();
            }
        });
        btn_submit = (Button) actionBar.getCustomView().findViewById(R.id.btn_submit);
        btn_submit.setText(getString(R.string.next));
        btn_submit.setOnClickListener(this);
    }

    private void initMarkerTypeSelected() {
        GlobalParam.getDisplaySpotindex();
        
		// Clearing first keeps a second call from duplicating entries.
		webtypeselectlist.clear();
		SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable
				.getInstance();
		webtypeselectlist.addAll(mSpotIndexForTypeSeriable.mSpotIndex);
		typeselect();
	}
    
    private void typeselect() {
		gridview = (GridView) findViewById(R.id.gd_spots);
		adapter = new PhotoWallAdapter(this, gridview);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Log.v(TAG,"position = "+position);
				// The position maps to the type id through webtypeselectlist. notifyDataSetChanged
				// then redraws every cell, so only the matching id gets the select icon.
				int type = webtypeselectlist.get(position).getId();
				Log.v(TAG,"type = "+type);
				DefinitionAdv.spNew.tour_data_type = type;
				adapter.notifyDataSetChanged();
			} 
		}); 
	}
	
	/**
	 * Adapter over a snapshot of the type list, taken when it is created. Each cell shows the
	 * type's icon file from the main resource folder, plus its name.
	 */
	public class PhotoWallAdapter extends BaseAdapter {
        private final Context context;
        final ImageDownLoader mImageDownLoader;
        ArrayList<Spotindex> listSpot;
        AnimationDrawable animationDrawable;

        final String Pb_Marker="pb";
        final String Tv_Marker="tv";
        public PhotoWallAdapter(Context context, GridView mGridView) {
            this.context = context;
            mImageDownLoader = ImageDownLoader.getInstance();
            listSpot = new ArrayList<Spotindex>();
            // The list is fresh, so clearing it has no effect. After addAll it holds every type in
            // webtypeselectlist.
            listSpot.clear();
            listSpot.addAll(webtypeselectlist);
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
            final ViewHolder holder;

            // Recycled cells reuse their ViewHolder, avoiding repeated findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.type_web_select,parent,false);
                holder = new ViewHolder();
                holder.type_icon=(ImageView)convertView.findViewById(R.id.type_icon);
                holder.type_text= (TextView) convertView.findViewById(R.id.type_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Spotindex info = listSpot.get(position);
            String path;
            // The selected type gets its "web_select" icon and transparent text. Every other type
            // gets its "web" icon and grey text.
            if (info.getId() == DefinitionAdv.spNew.tour_data_type) {
            	path= DefinitionAdv.getMainResourcefolder()+"/"+info.getSpot_icon_web_select();
            	holder.type_text.setTextColor(getResources().getColor(R.color.transparent));
            	Log.v(TAG,position+" matched path = "+path);
			}else {
				path= DefinitionAdv.getMainResourcefolder()+"/"+info.getSpot_icon_web();
				holder.type_text.setTextColor(getResources().getColor(R.color.huise));
			}
            holder.type_icon.setTag(path);
            holder.type_text.setText(info.getName());
            // Clearing the bitmap first stops a recycled cell from showing the previous item's
            // icon when the file is missing or the cache returns null.
            holder.type_icon.setImageBitmap(null);
            File f = new File(path);
            // The icon loads only if the file exists on disk. Otherwise, or when showCacheBitmap
            // returns null, the cell stays blank.
            if(f.exists()){
            	Bitmap bitmap = ImageDownLoader.getInstance().showCacheBitmap(path);
            	Log.v(TAG,"position="+position+" bmp path = "+path);
	            if (bitmap != null) {
	            	Log.v(TAG," 非空 "+position+" bmp getWidth = "+bitmap.getWidth());
	            	holder.type_icon.setImageBitmap(bitmap);
				} else {
					Log.v(TAG," 空 ");
				}
            }
            
           
            return convertView;
        }

        /**
         * Holds the icon and text views of one inflated cell, stored as the cell's tag.
         */
        public final class ViewHolder {
            ImageView type_icon;
            TextView type_text;
        }
    }
	public ButtonBroadcastReceiver bReceiver;
    public void initButtonReceiver(){
        bReceiver=new ButtonBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(); 
        intentFilter.addAction("Upload_Broadcast") ;
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
        // this screen.
        registerReceiver(bReceiver, intentFilter);
        Log.v("devtest","initButtonReceiver called");
    }
    @Override
	protected void onDestroy() {
	    if (bReceiver != null) {
	        try {
	            unregisterReceiver(bReceiver);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    super.onDestroy();
	}

	public class ButtonBroadcastReceiver extends BroadcastReceiver{
	    @Override 
	    public void onReceive(Context context, Intent intent) {    
	        String action = intent.getAction();  
	        Log.v("devtest","onReceive called");
	        if(action.equals("Upload_Broadcast")){
	            // A missing extra yields 0, which matches no case and is ignored.
	            int id=intent.getIntExtra("Upload_Event_Type", 0);
	            switch (id) {  
	                case 257:
	                    Log.v("devtest","Upload_Nofity_Show");
	                    break;  
	                case 258:
	                    Log.v("devtest","Upload_Nofity_Update");
	                    break;   
	                case 259:
	                	 Log.v("devtest","Upload_Nofity_Close sdd");
	                	 // Event 259 shows a success toast and finishes this step.
	                	 String strTmp = getResources().getString(R.string.txt_submit_success);
	                	 Toast.makeText(AddSpotNameTypeActivity.this, strTmp, Toast.LENGTH_SHORT).show();
	                     AddSpotNameTypeActivity.this.finish(); 
	                     break;
	                default:  
	                    break;  
	            }
	        }
	    }  
	}

}

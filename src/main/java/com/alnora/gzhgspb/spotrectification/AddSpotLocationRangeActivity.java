/*
 * This is step two of four in adding a point: the user either keeps the rough current location or
 * picks a point on a map activity, then enters a range. On submit, the radius and coordinates go
 * into the shared DefinitionAdv.spNew record, and the flow moves on to AddSpotImageActivity. Until
 * then, the fields lastLat and lastLng hold the chosen point; the radio buttons, the values
 * already on spNew, and the map's result all update them. Back returns explicitly to
 * AddSpotNameTypeActivity, and an upload broadcast with event 259 closes the screen.
 */
package com.alnora.gzhgspb.spotrectification;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.BaseFragmentActivity;
import com.alnora.gzhgspb.MoveToGetGps_SdkMap;
import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.ui.StatusBarTint;

public class AddSpotLocationRangeActivity extends BaseFragmentActivity implements OnCheckedChangeListener, OnClickListener{
    private String TAG = "AddSpotLocationRangeActivity";
    private RadioButton r_use_now;
    private RadioButton r_use_other;
    private RadioGroup rg_select;
    private Button btn_submit;    
    private TextView tv_getgps; 
    private TextView tv_location;
    private EditText et_scope;
    private RelativeLayout rl_set_true_location;
    /**
     * These coordinates are written to spNew on submit. The "use now" radio button sets them from
     * the rough location, setCurrentPosition sets them from spNew, and the map result sets them in
     * onActivityResult.
     */
    public double lastLng = 0;
    public double lastLat = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is built first because btn_submit lives in its custom view, and onClick
        // compares ids against it.
        initActionBar();
        setContentView(R.layout.layout_add_location_range);
        initView();
        initButtonReceiver();
        // This must run after initView, because it checks rg_select; it may override the rough
        // location set when initView checks r_use_now.
        setCurrentPosition();
        setCurrentRange();
    }

    private void initView() {
        tv_location = (TextView)findViewById(R.id.tv_location);
        tv_getgps = (TextView)findViewById(R.id.tv_getgps);
        et_scope = (EditText)findViewById(R.id.et_scope);
        rg_select = (RadioGroup)findViewById(R.id.rg_select);
        r_use_now = (RadioButton)findViewById(R.id.r_use_now);
        r_use_other = (RadioButton)findViewById(R.id.r_use_other);
        rl_set_true_location = (RelativeLayout)findViewById(R.id.rl_set_true_location);
        rl_set_true_location.setOnClickListener(this);
        // The row that opens the map stays hidden until "use other" is chosen.
        rl_set_true_location.setVisibility(View.GONE);
        rg_select.setOnCheckedChangeListener(this);
        // The listener is attached on the line above, so this check fires onCheckedChanged and
        // loads the rough location into lastLat and lastLng.
        r_use_now.setChecked(true);
    }  
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Log.e("test", ""+checkedId);
		// In the "other" branch the coordinates stay unchanged, so an earlier map pick remains
		// until the map returns a new one.
		if(checkedId == r_use_other.getId()){
			String strTmp = getResources().getString(R.string.txt_select_true_location);
			tv_location.setText(strTmp);
			tv_getgps.setText(getResources().getString(R.string.txt_getgps));
			rl_set_true_location.setVisibility(View.VISIBLE);
		}else{
			rl_set_true_location.setVisibility(View.GONE);
			// Switching back to "use now" overwrites any picked point with the rough location.
			GlobalParam gp = GlobalParam.getInstance();
			lastLat = gp.getLocationRough().getLatitude();
			lastLng = gp.getLocationRough().getLongitude();
		}
		
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == rl_set_true_location.getId()) {
			btnPosition();
		}else if(v.getId() == btn_submit.getId()){
			String strRange = ""+et_scope.getText();
			strRange = strRange.trim();
			// A blank or unparsable range falls back to 50. For example, " 120 " becomes 120.0 and
			// "abc" becomes 50.
			double dRange = 50;
			if (!strRange.isEmpty()) {
				try {
					dRange = Double.valueOf(strRange);
				} catch (NumberFormatException e) {
					dRange = 50;
				}
			}
			// Later steps read these values from the shared record. finish() removes this step
			// from the back stack.
			DefinitionAdv.spNew.setTourRadius(dRange);
			DefinitionAdv.spNew.latitude = lastLat;
			DefinitionAdv.spNew.longitude = lastLng;
			Intent intent = new Intent(this, AddSpotImageActivity.class);
            startActivity(intent);
            finish();
		}
		
	}
    // 自定义actionbar
    private void initActionBar(){
        StatusBarTint.tintActivity(this);
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_nextbtn);
        TextView txt_title = (TextView) actionBar.getCustomView().findViewById(R.id.txt_title);
        // The title carries the step counter "(2/4)".
        txt_title.setText(getString(R.string.txt_poi_add)+"(2/4)");
        ImageButton menu_back = (ImageButton)actionBar.getCustomView().findViewById(R.id.menu_back);
        menu_back.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	// Step one called finish() when it opened this screen, so back recreates it rather
            	// than popping to it.
            	BackPressed();
            }
        });
        btn_submit = (Button) actionBar.getCustomView().findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        btn_submit.setText(getString(R.string.next));
    }
    private void BackPressed() {
		Intent intent = new Intent(this, AddSpotNameTypeActivity.class);
        startActivity(intent);
        finish();
	}  
    private void setCurrentPosition()
    {
    	GlobalParam gp = GlobalParam.getInstance();
    	Logv(TAG,"DefinitionAdv.spNew.getLat() = "+DefinitionAdv.spNew.getTourLat());
    	Logv(TAG,"gp.getLastLat() = "+gp.getLastLat());
    	Logv(TAG,"gp.getLastLng() = "+gp.getLastLng());
    	Logv(TAG,"gp.getLocationRough().getLatitude()= "+gp.getLocationRough().getLatitude());
    	Logv(TAG,"gp.getLocationRough().getLongitude() = "+gp.getLocationRough().getLongitude());
    	// a latitude of 0 or >= 998 means no position has been chosen yet
    	if ((DefinitionAdv.spNew.getTourLat()== 0)||(DefinitionAdv.spNew.getTourLat()>=998)) {
    		Logv(TAG,"getLat() == 0");
    		lastLat = gp.getLocationRough().getLatitude();
    		lastLng = gp.getLocationRough().getLongitude();
		}else{
			Logv(TAG,"getLat() != 0");
			// Checking r_use_other fires onCheckedChanged, which replaces tv_location with the
			// prompt. setSelectLocation must therefore run afterwards to show the coordinates.
			rg_select.check(r_use_other.getId());
			lastLat = DefinitionAdv.spNew.getTourLat();
			lastLng = DefinitionAdv.spNew.getTourLng();
			setSelectLocation();
		}
    }
    private void setCurrentRange()
    {
    	double dRadius = DefinitionAdv.spNew.getTourRadius();
    	// The field is filled only for a positive radius, so with a stored 0 it stays empty and
    	// the submit fallback of 50 applies.
    	if (dRadius>0) {
    		et_scope.setText(""+dRadius);
		}
    }
    public void btnPosition() {    	
		String strLoc = (String)getResources().getText(R.string.locationreciept);		
		// The $LAN and $LON placeholders in the resource text are replaced by the current
		// coordinates before the toast is shown.
		strLoc = strLoc.replace("$LAN",""+lastLat);
		strLoc = strLoc.replace("$LON",""+lastLng);
		Toast.makeText(this, strLoc, Toast.LENGTH_SHORT).show();

		Intent intents = new Intent(this, MoveToGetGps_SdkMap.class);
		Bundle bundle = new Bundle();
		// The keys "lastlat" and "lasting" are the same ones read back in onActivityResult.
		bundle.putDouble("lastlat", lastLat);
		bundle.putDouble("lasting", lastLng);
		
		
		intents.putExtras(bundle);
		startActivityForResult(intents, ADDSPOTREMOVE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ADDSPOTREMOVE:
                // Only ADDSPOTREMOVE_RETURN is accepted, so any other result code keeps the
                // previous coordinates.
                if (ADDSPOTREMOVE_RETURN == resultCode)
                {
                    Bundle b = data.getExtras();
                    lastLat = b.getDouble("lastlat");//收值
                    lastLng = b.getDouble("lasting");
                    setSelectLocation();
                }
                break;

            default:
                break;
        }
    }
    
    public static final int ADDSPOTREMOVE = 1031;
    public static final int ADDSPOTREMOVE_RETURN = 1041;
    
    /**
     * Stores the point on spNew immediately, then shows it truncated.
     */
    private void setSelectLocation()
    {
    	DefinitionAdv.spNew.latitude = lastLat;
    	DefinitionAdv.spNew.longitude = lastLng;
    	
    	//选择坐标点
    	String strLat = ""+lastLat;
    	// The value is cut to 9 characters, not rounded: 23.1291234567 shows as 23.129123, and
    	// -113.264385 shows as -113.2643.
    	if (strLat.length()>9) {
    		strLat = strLat.substring(0,9);
		}
    	String strLng = ""+lastLng;
    	if (strLng.length()>9) {
    		strLng = strLng.substring(0,9);
		}
		tv_location.setText("GPS ("+strLat+","+strLng+")");
		tv_getgps.setText(getResources().getString(R.string.txt_getgps_again));
    }	

	
	@Override
	protected void onDestroy() {
	    // Unregistering is guarded, and any exception it throws is only printed.
	    if (bReceiver != null) {
	        try {
	            unregisterReceiver(bReceiver);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    super.onDestroy();
	}
    public ButtonBroadcastReceiver bReceiver;
    public void initButtonReceiver(){
        bReceiver=new ButtonBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(); 
        // Only this action is delivered to the receiver, so onReceive sees just
        // "Upload_Broadcast".
        intentFilter.addAction("Upload_Broadcast") ;
        registerReceiver(bReceiver, intentFilter);
        Log.v("devtest","initButtonReceiver called");
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	//按下键盘上返回按钮  
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	// The back key routes to step one. The method returns false for every key without
        	// calling super.
        	BackPressed();
        }
        return false;

    }
	public class ButtonBroadcastReceiver extends BroadcastReceiver{
	    @Override 
	    public void onReceive(Context context, Intent intent) {    
	        String action = intent.getAction();  
	        Log.v("devtest","onReceive called");
	        if(action.equals("Upload_Broadcast")){
	            // A missing extra gives 0 and falls through to the default case, which does
	            // nothing.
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
	                	 // Event 259 shows a success toast and closes this step.
	                	 String strTmp = getResources().getString(R.string.txt_submit_success);
	                	 Toast.makeText(AddSpotLocationRangeActivity.this, strTmp, Toast.LENGTH_SHORT).show();
	                     AddSpotLocationRangeActivity.this.finish(); 
	                     break;
	                default:  
	                    break;  
	            }
	        }
	    }  
	}
	private void Logv(String logFileName,String strContent)
	{
		// Appends strContent to a log file named after the tag, for example
		// "AddSpotLocationRangeActivity.log".
		MyApp.saveLog(strContent,logFileName+".log");
	}


}

/*
 * Shows a feedback form with a title field, a contact field and a message field, and posts the
 * input to the server. On tap, the send button checks the fields and the network, then starts a
 * worker thread. That thread builds a JSON string, URL-encodes it as the form value json, and
 * posts it. The worker reports back only through sendMessage, whose handler runs the toasts and
 * button changes. A response containing "success" thanks the user and closes the screen; any other
 * outcome shows an error and re-enables the button. Tapping the toolbar more than ten times calls
 * MyApp.shiftToMyLocation.
 */
package com.alnora.gzhgspb;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alnora.gzhgspb.dialog.CustomAlertDialog;
import com.alnora.gzhgspb.forshare.ShareClientNew;
import com.alnora.gzhgspb.happytour.utils.GenUtil;
import com.alnora.gzhgspb.service.NetWorkTools;
import com.alnora.gzhgspb.trace.DateUtil;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserBackActivity extends BaseAppCompatActivity
{

	private CustomAlertDialog mInfoDialog;
	private static String TAG = "UserBackActivity";
	
    private EditText ev_title;
	private EditText ev_connect;
	private EditText ev_context;
	private Button send;
	private CharSequence sendText;
	/**
	 * Counts toolbar taps; the eleventh tap triggers the action and resets the count to 0.
	 */
	int clickNum = 0;
	/**
	 * Message codes passed from the worker thread to handler.
	 */
	public static final int sendend = 1001;
    public static final int sendfale = 1002;
    public static final int senderror = 1003;
    
    private View.OnClickListener onclicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.send:
					// The dialog appears only when all three fields are empty; text in any one
					// field lets the send go ahead.
					if (ev_title.getText().toString().length() <= 0 && ev_connect.getText().toString().length() <= 0 && ev_context.getText().toString().length() <= 0) {
						// Any earlier dialog is dismissed first, so repeated taps do not stack
						// dialogs.
						dismissInfoDialog();
						mInfoDialog = new CustomAlertDialog(UserBackActivity.this);
						String t1 = getResources().getString(R.string.contentempty);
						Log.v("test", "t1 " + t1);
					 	mInfoDialog.setIcon(R.drawable.icon);
				        mInfoDialog.setMessage(t1);
				        mInfoDialog.setPositiveName(R.string.btn_ok);
				        mInfoDialog.setNegativeButtonGone();
				        mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mInfoDialog.cancel();
							}
						});
				        if (!isFinishing()) {
				        	mInfoDialog.show();	
				        }
					}else {
						int netWorkStatusCode = MyApp.checkNetworkStatus(MyApp.getInstance());
						// With no network, the method returns before the button is disabled, so
						// the user can try again.
						if(netWorkStatusCode == 0){ // 无网络
							sendMessage(sendfale);
		    				return;
						}
						
						send.setText(getResources().getString(R.string.sending));
						// The button is disabled and relabelled while sending, which blocks a
						// second send; only the senderror path restores it.
						send.setClickable(false);
						new Thread(new Runnable() {

    						@Override
    						public void run() {
    							// escapeJson makes quotes, backslashes and control characters in
    							// the user's text safe inside the hand-built JSON string.
    							String title = escapeJson(ev_title.getText().toString());
    							String connect = escapeJson(ev_connect.getText().toString());
    							String context = escapeJson(ev_context.getText().toString());
    							
    							String model = Build.MODEL;
    							
    							String version = "";
    							try {
    								// Stays empty if the package lookup fails, and is sent that
    								// way.
    								version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    							} catch (PackageManager.NameNotFoundException e) {
    								e.printStackTrace();
    							} // 版本名
    							
    							String time = DateUtil.gettimetake();
    							GenUtil.print(TAG, time);
    							
    							String parameter = "{\"time\":\"" + time + "\",\"model\":\"" + model + "\",\"version\":\"" + version
    									+ "\",\"title\":\""  + title + "\",\"connect\":\""
    									+ connect + "\",\"context\":\"" + context + "\"}";
	    						
	    						String setusrurl = NetWorkTools.getBaseUrl() + "tour/userback" + "?id=" + DateUtil.gettime() 
	    									+ "&packname=" + MyApp.getInstance().getPackageName();
	    						
	    						Log.e("mypackage", "setusrurl=" + setusrurl);
	    						Log.e("mypackage", "json=" + parameter);
	    						
	    						String param = "";
	    						try {
	    							// If encoding throws, param stays empty and an empty body is
	    							// posted.
	    							param = "json=" + URLEncoder.encode(parameter, "UTF-8");
	    						} catch (UnsupportedEncodingException e) {
	    							e.printStackTrace();
	    						}
	    						Log.e("mypackage", "param=" + param);

    							//使用HttpPost传送数据
    							String responsedata = ShareClientNew.CallHttpPost(setusrurl, param);
    							// An empty response counts as an error; otherwise "success"
    							// anywhere in the body counts as success.
    							if (!responsedata.equals("")) {
    								if (responsedata.indexOf("success") != -1) {
    									sendMessage(sendend);
    								} else {
    									sendMessage(senderror);
    								}
    							}else {
    								sendMessage(senderror);
    							}
    							GenUtil.print(TAG, "responsedata:" + responsedata);
    						}
						}).start();
					}
					break;

				default:
					break;
			}
		}
	};
	
	/**
	 * Created while the activity is constructed, so it runs on that thread's looper and can touch
	 * views that the worker thread cannot.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after the screen starts closing are ignored, so no toast or
			// finish() runs on a closing activity.
			if (isFinishing()) {
				return;
			}
			switch (msg.what)
        	{
        	case sendfale:
        		Toast.makeText(UserBackActivity.this, getResources().getString(R.string.txt_network_status_info), Toast.LENGTH_SHORT).show();
        		break;
        	case sendend:
        		Toast.makeText(UserBackActivity.this, getResources().getString(R.string.thanksforback), Toast.LENGTH_SHORT).show();
        		finish();
        		break;
        	case senderror:
        		Toast.makeText(UserBackActivity.this, getResources().getString(R.string.errorback), Toast.LENGTH_SHORT).show();
        		// sendText is the label saved in onCreate, restored here after the "sending" text.
        		send.setText(sendText);
        		send.setClickable(true);
        		break;
        	default:
        		break;
        	}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_back);
		
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle(getString(R.string.userback));
		mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		setSupportActionBar(mToolbar);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mToolbar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickNum++;
				if (clickNum > 10) {
					clickNum = 0;
					MyApp.getInstance().shiftToMyLocation(UserBackActivity.this);
				}
			}
		});
		
		ev_title = (EditText) findViewById(R.id.ev_title);
		ev_connect = (EditText) findViewById(R.id.ev_connect);
		ev_context = (EditText) findViewById(R.id.ev_context);
		send = (Button) findViewById(R.id.send);
		// Saves the original label so it can be restored after a failed send.
		sendText = send.getText();
		send.setOnClickListener(onclicklistener);
	}
	
	/**
	 * 转义字符串中的json特殊字符（不含首尾引号）
	 */
	private static String escapeJson(String value) {
		// JSONObject.quote adds surrounding quotes and escapes the content, and the substring
		// strips those quotes. For example, a"b becomes "a\"b" and then a\"b.
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}
	
	/**
	 * 发送消息
	 * @param type 消息类型
	 */
	private void sendMessage(int type) {
		Message localMessage = handler.obtainMessage();
		localMessage.what = type;
		handler.sendMessage(localMessage);
	}
	
	
	/**
	 * 关闭 mInfoDialog
	 */
	private void dismissInfoDialog() {
		if (mInfoDialog != null) {
			mInfoDialog.dismiss();
		}
	}
}

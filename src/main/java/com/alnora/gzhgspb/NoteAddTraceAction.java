/*
 * Screen for writing a note on a trace. OK wraps the text in a type-2 TraceAction stamped with the
 * current time and returns it to the caller; back or the back icon leaves. initActionBar must run
 * before the listeners are attached, because menu_back and oktoadd are found in the action bar's
 * custom view. The screen holds one CustomAlertDialog at a time, and each new dialog first
 * dismisses the previous one.
 */
package com.alnora.gzhgspb;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alnora.gzhgspb.dialog.CustomAlertDialog;
import com.alnora.gzhgspb.happytour.utils.BaseTools;
import com.alnora.gzhgspb.trace.DateUtil;
import com.alnora.gzhgspb.trace.TraceAction;
import com.alnora.gzhgspb.ui.StatusBarTint;

public class NoteAddTraceAction extends BaseActivity {
	ImageButton menu_back;
	ImageButton oktoadd;
	EditText ev_desc;
	private CustomAlertDialog mInfoDialog;

	boolean bEmptyOk=false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			forcancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener onclicklistener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.menu_back:
				forcancel();
				break;
			case R.id.oktoadd:
				String notcontext = ev_desc.getText().toString();                  
                
                // Empty text is accepted only when the caller passed emptyok as true; otherwise a
                // dialog with a single OK button shows the contentempty message.
                if((notcontext.length() > 0)||(bEmptyOk==true))
                {
                	long tmpTimer=DateUtil.getMillis();
                	TraceAction actions=new TraceAction();
                	actions.setType(2);

            		actions.setTimeStamp(tmpTimer);
            		actions.setActionNote(notcontext);
            		
            		Intent intent=getIntent();
                	// The TraceAction goes back under the "action" extra with result code 2000;
                	// without an intent the activity still finishes, but sets no result.
                	if(intent!=null)
                	{                    		
                		intent.putExtra("action", actions);
                		NoteAddTraceAction.this.setResult(2000,intent);
                	}
                	NoteAddTraceAction.this.finish();
                	NoteAddTraceAction.this.exitActivityAnimation();
                }
                else {
                	dismissInfoDialog();
    				mInfoDialog = new CustomAlertDialog(NoteAddTraceAction.this);
    				String t1= getResources().getString(R.string.contentempty);
    				Log.v("test", "t1 "+t1);
    				mInfoDialog.setIcon(R.drawable.icon);
    				mInfoDialog.setMessage(t1);
    				mInfoDialog.setPositiveName(R.string.btn_ok);
    				mInfoDialog.setNegativeButtonGone();

    				mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
    					public void onClick(View v) {
    						mInfoDialog.cancel();
    					}
    				});
    				if(isFinishing()==false)
    					mInfoDialog.show();
    			}
				break;
			default:
				break;
			}
		}
	};

	private void dismissInfoDialog() {
		if (mInfoDialog != null)
			mInfoDialog.dismiss();
	}
	/**
	 * With an empty field it leaves at once. With text it asks first, and only the positive button
	 * finishes; the negative button just closes the dialog.
	 */
	public void forcancel()
	{
		if(ev_desc.getText().toString().length() <= 0)
		{	
		finish();
		exitActivityAnimation();
		}else
		{
			dismissInfoDialog();
			mInfoDialog = new CustomAlertDialog(NoteAddTraceAction.this);
			String t1= getResources().getString(R.string.suretogiveup);
			Log.v("test", "t1 "+t1);
			mInfoDialog.setIcon(R.drawable.icon);
			mInfoDialog.setMessage(t1);
			mInfoDialog.setPositiveName(R.string.btn_ok);
			mInfoDialog.setNegativeName(R.string.text_dialog_cancle);

			mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mInfoDialog.cancel();
					finish();
					exitActivityAnimation();
				}
			});
			mInfoDialog.setNegativeClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mInfoDialog.dismiss();
				}
			});
			if(isFinishing()==false)
				mInfoDialog.show();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.noteaddfortraceaction);
		menu_back.setOnClickListener(onclicklistener);
		oktoadd.setOnClickListener(onclicklistener);
		ev_desc= (EditText)findViewById(R.id.ev_desc);
		 Bundle bundle = getIntent().getExtras();
			if(bundle!=null)
			{
				String strTmp=bundle.getString("editnote");
				// Prefills only notes longer than one character; emptyok defaults to false when
				// absent.
				if(strTmp!=null&&strTmp.length()>1)
					ev_desc.setText(strTmp);
				bEmptyOk=bundle.getBoolean("emptyok", false);
			
			}

		BaseTools.showKeyBoard(ev_desc, 300);

	}

	private void initActionBar() {
		StatusBarTint.tintActivity(this);
		ActionBar actionBar = getActionBar();

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_ok);
		TextView txt_title =(TextView) actionBar.getCustomView()
				.findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.addnote));
		menu_back = (ImageButton) actionBar.getCustomView().findViewById(
				R.id.menu_back);

		oktoadd = (ImageButton) actionBar.getCustomView().findViewById(
				R.id.oktoadd);

	}
}

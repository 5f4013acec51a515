/*
 * Hosts a GuideInfoFragment in a full-screen FrameLayout and passes it the id, type and title from
 * the intent extras. When an extra is missing, the defaults are -1, -1 and "".
 */
package com.alnora.gzhgspb.total.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alnora.gzhgspb.total.MyActivity;

public class CityInfoActivity extends MyActivity {
    private int id;
    private int type;
    private String strTitle;
    private FrameLayout rootView;
    private GuideInfoFragment guideInfoFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=this.getIntent();
        id=intent.getIntExtra("id", -1);
        type=intent.getIntExtra("type", -1);
        strTitle=intent.getStringExtra("title");
        if(strTitle==null)
            strTitle="";

        RelativeLayout relativeLayout=new RelativeLayout(this);
        ViewGroup.LayoutParams localLayoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(localLayoutParams);

        rootView=new FrameLayout(this);
        // The container id is fixed so that, after the activity is recreated, the fragment manager
        // restores the fragment into this same container and can find it by this id.
        int viewId=288572501;
        rootView.setId(viewId);
        RelativeLayout.LayoutParams mlp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(mlp);

        relativeLayout.addView(rootView);

        setContentView(relativeLayout);


        // On a fresh start this is null. After recreation, the restored fragment is looked up and
        // reused instead of a new one being created.
        guideInfoFragment=savedInstanceState==null?null:(GuideInfoFragment)getSupportFragmentManager().findFragmentById(viewId);
        boolean isNewFragment=guideInfoFragment==null;
        if(isNewFragment)
            guideInfoFragment=new GuideInfoFragment();
        // init and setIdAndType run on both new and restored fragments, so a restored fragment
        // also gets the current intent values.
        guideInfoFragment.init(true, null);

        guideInfoFragment.setIdAndType(id, type,strTitle);

        // The fragment is added only when new, because a restored fragment is already attached and
        // adding it again would place a second copy in the container.
        if(isNewFragment)
            getSupportFragmentManager().beginTransaction().add(viewId,guideInfoFragment).commit();
    }
}

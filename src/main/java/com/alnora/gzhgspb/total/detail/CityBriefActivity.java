/*
 * Shows a scrollable plain-text brief with a list of references under it, both taken from the
 * launching intent's extras. initData must run before initView, because initView reads brief and
 * refs and needs refs to be non-null. The screen is built in code as a toolbar followed by a
 * ScrollView that holds the text and a RecyclerView of references. Nested scrolling on the list is
 * turned off where supported, so the outer ScrollView does all the scrolling.
 */
package com.alnora.gzhgspb.total.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.RefObject;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;
import com.alnora.gzhgspb.total.MyActivity;
import com.alnora.gzhgspb.total.widget.SyLinearLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CityBriefActivity extends MyActivity {

    /**
     * The brief text from the "data" extra.
     */
    private String brief;
    /**
     * The references from the "ref" extra. After initData this is never null.
     */
    List<RefObject> refs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("HHEE","CityBriefActivity onCreate ... ");
        initData();
        initView();
    }

    /**
     * Reads both extras. A missing brief closes the activity, and a missing or wrongly typed
     * reference list becomes an empty list.
     */
    private void initData(){
        Intent intent=this.getIntent();
        brief=intent.getStringExtra("data");
        if (brief==null){
            // finish() only schedules the activity to close. Execution continues through the rest
            // of initData and through initView with a null brief.
            this.finish();
        }
        try{
            // If there are no extras, the getExtras() call throws, and a non-list value fails the
            // cast. Both errors are swallowed by the empty catch, which leaves refs null until the
            // check below.
            Serializable serializable= (Serializable) intent.getExtras().getSerializable("ref");
            refs = (List<RefObject>) serializable;
            if (refs==null)
                refs=new ArrayList<>();
        }catch (Exception e){
        }
        // The list may still be null after the catch block, so it is checked again here.
        if (refs==null)
            refs=new ArrayList<>();
    }

    @SuppressLint("NewApi")
    private void initView(){
        LinearLayout rootView=new LinearLayout(this);
        rootView.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams mlp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(mlp);
        Toolbar toolbar= (Toolbar)LayoutInflater.from(this).inflate(R.layout.view_toolbar,null);
        rootView.addView(toolbar);

        toolbar.setTitle(getString(R.string.city_abstract));
            // The second setTitle replaces the first, so the toolbar shows the tab_brief string.
            toolbar.setTitle(getString(R.string.tab_brief));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //让文字滚动
        ScrollView s=new ScrollView(this);
        LinearLayout.LayoutParams svlp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        s.setLayoutParams(svlp);


        LinearLayout layout=new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(lp);

        TextView textView=new TextView(this);
        LinearLayout.LayoutParams tvllp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Converts 16 dp to pixels once, and this value is reused for every margin on the screen.
        int dp16= DensityUtil.dip2px(16);
        tvllp.rightMargin=dp16;
        tvllp.leftMargin=dp16;
        tvllp.topMargin=dp16;
        textView.setLayoutParams(tvllp);
        textView.setTextSize(16);
        textView.setTextColor(getResources().getColor(R.color.color_editttext_selected));
        textView.setText(brief);
        layout.addView(textView);

        // An empty list gets one default RefObject, so the condition below holds and the reference
        // section is always built.
        if (refs.size()==0)
            refs.add(new RefObject());

            if (refs!=null && refs.size()>0){
                View view=LayoutInflater.from(this).inflate(R.layout.layout_ref,null);
                LinearLayout.LayoutParams lParam=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                lParam.rightMargin=dp16;
                lParam.leftMargin=dp16;
                lParam.bottomMargin=dp16;

                view.setLayoutParams(lParam);

                // The reference list sits inside layout_ref, shown under the brief text with 16 dp
                // side and bottom margins.
                RecyclerView rv_ref= (RecyclerView) view.findViewById(R.id.rv_ref);
                RefAdapter refAdapter=new RefAdapter(refs);
                SyLinearLayoutManager syLinearLayoutManager = new SyLinearLayoutManager(rv_ref.getContext());
                rv_ref.setLayoutManager(syLinearLayoutManager);
                rv_ref.setAdapter(refAdapter);
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP)
                    rv_ref.setNestedScrollingEnabled(false); // 由外层ScrollView负责滚动
                layout.addView(view);
            }else{
                tvllp.bottomMargin=dp16;
            }
        // Final hierarchy: a vertical rootView holds the toolbar and the ScrollView, and the
        // ScrollView holds one vertical layout with the text and the reference view.
        s.addView(layout);
        rootView.addView(s);
        setContentView(rootView);
    }
}

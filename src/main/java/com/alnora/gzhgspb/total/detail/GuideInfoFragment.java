/*
 * Shows an HTML guide page in a WebView built in code, either for a place given by id and type or
 * for a TraceLine. Callers pick the source with setIdAndType or initTraceLine, and set toolbar
 * visibility and the click listener with init. All of these must come before the view is created,
 * because onCreateView reads those fields and ends by calling initWebView to load the page.
 * Loading gets a local HTML file through DataLoad and opens it as a file URL. A progress spinner
 * shows until the WebViewClient reports the page finished, and a "no guide info" text shows when
 * no file exists; resetTraceLine regenerates and reloads the trace page.
 */
package com.alnora.gzhgspb.total.detail;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;
import com.alnora.gzhgspb.total.fragment.MyFragment;
import com.alnora.gzhgspb.total.model.GuideInfoObject;
import com.alnora.gzhgspb.trace.TraceLine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"ValidFragment", "SetJavaScriptEnabled"})
public class GuideInfoFragment extends MyFragment {

    // Place id and type used to find guide data. The type also picks the toolbar title word.
    private int id;
    private int type;
    // Share and edit buttons, present only in the trace toolbar.
    private LinearLayout ll_edit, ll_share;
    private TextView noGuideInfoTextView;
    private Toolbar toolbar;

    // Guide entries loaded from DataLoad when no prebuilt guide.html exists. They are used to
    // generate the HTML.
    private List<GuideInfoObject> dataSource;
    private ProgressBar progressBar;
    private WebView webView;
    private LinearLayout contentView;
    private OnGuideInfoClickListener listener = null;
    // 同时显示了上方标题栏的情况下 标题栏显示的字符串
    private String strToolbarName = "";

    // Set by initTraceLine. When non-null, the fragment uses the trace toolbar and the title has
    // no place-type word.
    private TraceLine mTraceLine = null;

    private int dataType = 1;//1为guide  2为trace

    private boolean isShowToolBar = true;//工具栏是否显示

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = new ArrayList<>();
    }

    // Must be called before onCreateView: the flag decides toolbar visibility, root height, and
    // the WebView's order and sizing.
    public void init(boolean isShowToolBar, OnGuideInfoClickListener listener) {
        this.listener = listener;
        this.isShowToolBar = isShowToolBar;
    }

    // Switches to guide mode. It takes effect at the next initWebView, which onCreateView calls.
    public void setIdAndType(int id, int type) {
        Log.e("getGuideHtmlMode", "setIdAndType..  id" + id + "  type " + type);
        this.id = id;
        this.type = type;
        setDataType(1);
    }

    // Same as the two-argument form, but a non-empty name replaces the built toolbar title.
    public void setIdAndType(int id, int type, String name) {
        Log.e("getGuideHtmlMode", "setIdAndType..  id" + id + "  type " + type);
        this.id = id;
        this.type = type;
        strToolbarName = name;
        setDataType(1);
    }

    // Switches to trace mode. The line must be set before onCreateView for the trace toolbar to be
    // used.
    public void initTraceLine(TraceLine line) {
        mTraceLine = line;
        setDataType(2);
    }

    public void setDataType(int type) {
        this.dataType = type;
    }

    // Dispatches on dataType; any value other than 1 or 2 loads nothing.
    public void initWebView() {
        if (dataType == 1) {
            initGuideData();
        } else if (dataType == 2) {
            initTraceData();
        }
    }

    // Rebuilds the trace HTML through initTraceData, then clears the WebView cache and history and
    // reloads, so the new file is shown instead of a cached copy. Before the view exists, only the
    // file is rebuilt.
    public void resetTraceLine() {
        MyApp.saveLog("resetTraceLine called ", "resetTraceLine.log");
        initTraceData();
        if (webView != null) {
            MyApp.saveLog("resetTraceLine webView.reload() ", "resetTraceLine.log");
            webView.clearCache(true);
            webView.clearHistory();
            webView.reload();
        }
    }

    // Does nothing without a TraceLine.
    public void initTraceData() {

        if (mTraceLine != null) {


            // Deletes the previous trace HTML file before DataLoad builds a new one, so the old
            // file is never loaded.
            String tempTraceLineHtmlPath = mTraceLine.getTraceLineHtmlPath();
            File tempTraceLineFile = new File(tempTraceLineHtmlPath);
            if(tempTraceLineFile.exists()){

                tempTraceLineFile.delete();
            }

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
            }
            // The content area is made visible before the path is known. The spinner then shows
            // while the file loads, and onPageFinished hides it.
            String filePath = DataLoad.getFullTraceHtmlMode(mTraceLine);

            MyApp.saveLog("initTraceData called filePath=" + filePath, "resetTraceLine.log");
            if (filePath != null && new File(filePath).exists()) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (webView != null) {
                    webView.loadUrl("file://" + filePath);
                }
            } else {
                // When no file results, the "no guide info" text is shown centred over the content
                // area.
                if (noGuideInfoTextView != null) {
                    noGuideInfoTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // Uses a prebuilt guide.html in the place's home folder if present; otherwise it first loads
    // guide entries for type and id into dataSource. In both cases DataLoad.getFullGuideHtmlMode
    // then gives the file to load, and a missing file shows the "no guide info" text. Unlike
    // initTraceData, it calls webView directly, so it must run after onCreateView has built the
    // view.
    public void initGuideData() {
        String filePath = DefinitionAdv.getFullGuideModeHomeFolder(id, type);
        filePath = filePath + "guide.html";
        if (filePath == null || !new File(filePath).exists()) {
            dataSource.addAll(DataLoad.getGuideInfoObject(type, id));
            // The spinner is hidden and the content shown only when some entries were found.
            if (dataSource.size() > 0) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (contentView != null) {
                    contentView.setVisibility(View.VISIBLE);
                }
            }
        }
        filePath = DataLoad.getFullGuideHtmlMode(dataSource, id, type);
        if (filePath != null && new File(filePath).exists()) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            webView.loadUrl("file://" + filePath);
        } else {
            if (noGuideInfoTextView != null) {
                noGuideInfoTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // Empty chrome client, so the WebView keeps the default WebChromeClient behaviour.
    private WebChromeClient webChromeClient = new WebChromeClient() {

    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads in this same WebView rather than being handed to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the spinner once any page finishes loading.
            if (progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.GONE);
        }
    };


    @SuppressLint({"InflateParams", "NewApi", "ResourceAsColor"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("getGuideHtmlMode", "onCreateView..");
        LinearLayout rootView = new LinearLayout(getContext());
        rootView.setOrientation(LinearLayout.VERTICAL);
        int rootHeight = LinearLayout.LayoutParams.MATCH_PARENT;
        if (!isShowToolBar) {
            rootHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        rootView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rootHeight));

        // Trace mode inflates the footer-style toolbar, whose share and edit buttons report
        // SHARE_CLICK or EDIT_CLICK to the listener. Guide mode inflates the plain toolbar.
        if (mTraceLine != null) {
            // 轨迹类型下 添加自定义工具栏
            toolbar = (Toolbar) getActivity().getLayoutInflater().inflate(R.layout.view_toolbar_foot, null);
            ll_share = (LinearLayout) toolbar.findViewById(R.id.ll_share);
            ll_edit = (LinearLayout) toolbar.findViewById(R.id.ll_edit);
            ll_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("HHEE", "btn_share click;");
                    if (listener != null)
                        listener.onClick(OnGuideInfoClickListener.SHARE_CLICK);
                }
            });
            ll_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("HHEE", "btn_edit click;");
                    if (listener != null)
                        listener.onClick(OnGuideInfoClickListener.EDIT_CLICK);
                }
            });
        } else {
            // 添加系统默认toolbar
            toolbar = (Toolbar) getActivity().getLayoutInflater().inflate(R.layout.view_toolbar, null);
        }
        rootView.addView(toolbar);
        //没有标题栏则不显示
        if (!isShowToolBar) {
            toolbar.setVisibility(View.GONE);
        }

        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams relativeLayoutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(relativeLayoutLayoutParams);
        rootView.addView(relativeLayout);

        contentView = new LinearLayout(getContext());
        RelativeLayout.LayoutParams contentViewLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(contentViewLayoutParams);
        contentView.setOrientation(LinearLayout.VERTICAL);
        relativeLayout.addView(contentView);

        webView = new WebView(getContext());
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        WebSettings webSettings = webView.getSettings();
        // JavaScript, DOM storage and database are enabled, and caching is off, so each load reads
        // the local file afresh.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        LinearLayout.LayoutParams recyclerViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // With a toolbar, the WebView takes the remaining height above the bottom column. Without
        // one, it keeps at least 200dp and comes after the bottom column.
        if (isShowToolBar) {
            recyclerViewLayoutParams.weight = 1;
        }
        webView.setLayoutParams(recyclerViewLayoutParams);
        if (!isShowToolBar)
            webView.setMinimumHeight(DensityUtil.dip2px(200));
        LinearLayout bottomLinearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams bottomLinearLayoutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomLinearLayout.setLayoutParams(bottomLinearLayoutLayoutParams);
        bottomLinearLayout.setOrientation(LinearLayout.VERTICAL);
        if (isShowToolBar) {
            contentView.addView(webView);
            contentView.addView(bottomLinearLayout);
        } else {
            contentView.addView(bottomLinearLayout);
            contentView.addView(webView);
        }

        //toolbar init ok
        setToolbarTextString(null);
        progressBar = new ProgressBar(getContext());
        RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(56),
                DensityUtil.dip2px(56));
        progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressBarLayoutParams);
        relativeLayout.addView(progressBar);
        noGuideInfoTextView = new TextView(getContext());
        RelativeLayout.LayoutParams noGuideInfoTextViewLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        noGuideInfoTextViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        noGuideInfoTextView.setLayoutParams(noGuideInfoTextViewLayoutParams);
        noGuideInfoTextView.setSingleLine();
        noGuideInfoTextView.setText(getContext().getResources().getString(R.string.spot_no_guide_info));
        noGuideInfoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_size_mid));
        noGuideInfoTextView.setTextColor(getContext().getResources().getColor(R.color.total_color_primary));
        noGuideInfoTextView.setVisibility(View.GONE);
        relativeLayout.addView(noGuideInfoTextView);
        // Loading starts here, after webView, spinner and text exist, so the loaders' view null
        // checks pass.
        initWebView();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // Builds the title only when the toolbar is shown. It takes a place word from type (0 city, 1
    // country, 2 scene, 3 spot, empty in trace mode) plus the guide string, and appends "——" and
    // item when item is non-null. A non-empty strToolbarName replaces all of this. For example,
    // type 3 with a null item gives the spot string followed by the guide string.
    private void setToolbarTextString(String item) {
        if (isShowToolBar) {
            toolbar.setTitle("");
            String spotName;

            if (null != mTraceLine) {
                spotName = "";
            } else if (type == 0) {
                spotName = getString(R.string.city);
            } else if (type == 2) {
                spotName = getString(R.string.scene);
            } else if (type == 3) {
                spotName = getString(R.string.spot);
            } else if (type == 1) {
                spotName = getString(R.string.country);
            } else {
                spotName = null;
            }
            String d = getString(R.string.guide);

            if (strToolbarName.equals("")) {
                if (item != null) {
                    toolbar.setTitle(spotName + d + "——" + item);
                } else {
                    toolbar.setTitle(spotName + d);
                }
            } else {
                toolbar.setTitle(strToolbarName);
            }
            toolbar.setTitleTextColor(getResources().getColor(R.color.color_orange));
            // Tints the back arrow orange to match the title colour.
            Drawable black = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            black.setColorFilter(getResources().getColor(R.color.color_orange), PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(black);
            // Only an AppCompatActivity gets the toolbar as its action bar and a back action. In
            // other hosts, the arrow is shown with no click handler.
            if (getActivity() instanceof AppCompatActivity) {
                final AppCompatActivity activity = (AppCompatActivity) getActivity();
                activity.setSupportActionBar(toolbar);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onBackPressed();
                    }
                });
            }
        }
    }

    // Callback for the trace toolbar buttons; onClick receives SHARE_CLICK or EDIT_CLICK.
    public interface OnGuideInfoClickListener {
        int SHARE_CLICK = 1;
        int EDIT_CLICK = 2;

        void onClick(int type);
    }
}

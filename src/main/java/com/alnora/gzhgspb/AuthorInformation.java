/*
 * Builds the author profile screen. A toolbar back arrow calls onBackPressed and a button opens
 * the feedback flow. The header background is decoded from an asset under "mainresourse", named by
 * the "img" extra. The avatar bitmap comes from NewImageUtil, is stored in the shared
 * ImageDownLoader memory cache and is shown in the head view. Name, homepage, contact and intro
 * texts are read from an asset key/value file, with '#' turned into line breaks for two of them.
 */
package com.alnora.gzhgspb;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.happytour.utils.Configure;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.GenUtil;
import com.alnora.gzhgspb.happytour.utils.feedBackUtil;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.image.NewImageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

//展示作者信息
public class AuthorInformation extends BaseAppCompatActivity {

    /**
     * Log tag passed to GenUtil.print.
     */
    private String TAG = "AuthorInformation";

    ImageView authorhead;
    TextView txt_name;
    TextView txt_homepage;
    TextView txt_qq;
    TextView txt_ausay;

    private Button btn_userfeedback;
    InputStream isAuthorPic = null;
    List<String> all_text = new ArrayList<String>();

    /**
     * Does all of its work synchronously on the UI thread: it reads the asset image, builds the
     * avatar and reads four config values before the first frame is drawn.
     */
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authorinformation);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The navigation icon is set before the toolbar becomes the support action bar, and its
        // click listener is attached afterwards.
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        all_text.clear();
        authorhead = (ImageView) findViewById(R.id.authorhead);
        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_homepage = (TextView) findViewById(R.id.txt_homepage);
        txt_qq = (TextView) findViewById(R.id.txt_qq);
        txt_ausay = (TextView) findViewById(R.id.txt_ausay);
        btn_userfeedback = (Button) findViewById(R.id.btn_feedback);
        btn_userfeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                feedBackUtil.gotoFeedback(AuthorInformation.this);
            }
        });

        final RelativeLayout topbg = (RelativeLayout) findViewById(R.id.authorbk);

        // The "img" extra names a file inside the "mainresourse" asset folder; with no extras or
        // no such key, strImg stays the empty string.
        Bundle bundle = this.getIntent().getExtras();
        String strImg = "";
        if (bundle != null) {
            strImg = bundle.getString("img", "");
        }

        GenUtil.print(TAG, "strImg = " + strImg);

        InputStream isAuthorPic = null;
        // An IOException is only printed, so isAuthorPic stays null and execution goes on to
        // decode the background from it.
        try {

        	isAuthorPic = getAssets().open("mainresourse" + File.separator + strImg);
        } catch (IOException e) {
            e.printStackTrace();
        }

        final Drawable drawableTop = Drawable.createFromStream(isAuthorPic, null);
        final ImageDownLoader mImageDownLoader = ImageDownLoader.getInstance();
        topbg.setBackground(drawableTop);

        GenUtil.print(TAG, DefinitionAdv.SUMMERPALACE_AUTHOR_PATH + DefinitionAdv.SUMMERPALACE_AUTHOR_ICO);

        Bitmap bmp = NewImageUtil.makeAuthorPic(AuthorInformation.this);

        // Stores the freshly built bitmap under the SUMMERPALACE_AUTHOR_ICO key in the singleton's
        // memory cache before it is shown.
        mImageDownLoader.addBitmapToMemoryCache(DefinitionAdv.SUMMERPALACE_AUTHOR_ICO, bmp);

        authorhead.setImageBitmap(bmp);

        // The file name comes from the string resource R.string.authorinfo, so the config read can
        // differ with the device's resource configuration.
        String strFilePath = DefinitionAdv.SUMMERPALACE_AUTHOR_FOLDER + File.separator + getResources().getString(R.string.authorinfo);
        String strAuthorName = Configure.getValueFromAsset(this, strFilePath, "aut_name", "utf-8");
        String  homepage = Configure.getValueFromAsset(this, strFilePath, "aut_url", "utf-8");
        // replaceAll takes a regex, but '#' has no special meaning there, so "line one#line two"
        // becomes two lines.
        String author_say = Configure.getValueFromAsset(this, strFilePath, "aut_context", "utf-8").replaceAll("#", "\n");
        String qqandemail = Configure.getValueFromAsset(this, strFilePath, "aut_mailbox", "utf-8").replaceAll("#", "\n");

        txt_name.setText(strAuthorName);
        txt_qq.setText(qqandemail);
        txt_homepage.setText(homepage);
        txt_ausay.setText(author_say);
    }

}

/*
 * Shows one full-screen zoomable picture with a centered progress bar until it loads. The view
 * tree is built in code. After creation the image is requested through the app's big-image loader.
 * On success the loaded bitmap is shown, then replaced where possible by a fresh decode of the
 * cached file, whose sample size depends on the VM heap growth limit. That limit is kept in a
 * static field shared by all instances, and taps on the picture go to the listener passed to
 * setOnClickListener.
 */
package com.alnora.gzhgspb.total.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.happytour.touch.PhotoView;
import com.alnora.gzhgspb.happytour.touch.PhotoViewAttacher;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.gzhgspb.total.network.ConnectServerObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("ValidFragment")
public class PictureFragment extends MyFragment implements PhotoViewAttacher.OnViewTapListener {

    private ProgressBar progressBar;
    private PhotoView imageView;
    private View.OnClickListener onClickListener;
    private String imgMD5;
    /**
     * Holds the bitmap decoded from the cached file by showBigbitmap; it is decoded again only
     * when null or recycled.
     */
    public Bitmap bigBitmap;
    /**
     * VM heap growth limit in megabytes, shared by all instances; 0 means it has not been read
     * successfully yet.
     */
    private static int heapSize;

    public PictureFragment(String img) {
        super();
        imgMD5 = img;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout relativeLayout = new RelativeLayout(container.getContext());
        // -1 is MATCH_PARENT, so the container and the PhotoView fill the fragment.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
        relativeLayout.setLayoutParams(layoutParams);

        imageView = new PhotoView(container.getContext());
        RelativeLayout.LayoutParams imageViewLP = new RelativeLayout.LayoutParams(-1, -1);
        imageView.setLayoutParams(imageViewLP);
        relativeLayout.addView(imageView);
        imageView.setOnViewTapListener(this);

        progressBar = new ProgressBar(container.getContext());
        RelativeLayout.LayoutParams pgLayoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(48), DensityUtil.dip2px(48));
        // Rule 13 is CENTER_IN_PARENT, which keeps the 48dp bar centered over the image.
        pgLayoutParams.addRule(13);
        progressBar.setLayoutParams(pgLayoutParams);
        relativeLayout.addView(progressBar);
        return relativeLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        MyApp.getInstance().loadBigImage(
                imgMD5,
                imageView,
                new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(final Bitmap bmp, Object imageMD5, ImageView iv, boolean isFromMemory) {
                        // Skips the update when the fragment is no longer attached to an Activity.
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(bmp);
                                    // The file decode runs here on the UI thread; if it fails,
                                    // bigBitmap stays null and the loader's bitmap remains shown.
                                    showBigbitmap();
                                    if (bigBitmap != null && !bigBitmap.isRecycled()) {
                                        imageView.setImageBitmap(bigBitmap);
                                    }
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                    }

                    @Override
                    public void onFailed() {
                        // Unlike onSuccess, this sets the views without switching to the UI
                        // thread.
                        imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());
                        progressBar.setVisibility(View.GONE);
                    }
                }
        );
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // Taps are ignored until a listener has been set.
        if (onClickListener != null)
            onClickListener.onClick(view);
    }

    private void showBigbitmap() {
        // Read the VM heap growth limit once to choose the decode sample size
        if (heapSize == 0) {
            String exeLine = "cat /system/build.prop";
            try {
                Process process = Runtime.getRuntime().exec(exeLine);
                InputStream inputStream = process.getInputStream();
                String prop = ConnectServerObject.readInputStream(inputStream);
                String find = "dalvik.vm.heapgrowthlimit=";
                int start = prop.indexOf(find);
                int stop = prop.indexOf("\n", start);
                // Takes the text after the key up to the next newline and drops the m, so
                // dalvik.vm.heapgrowthlimit=192m gives 192.
                String size = prop.substring(start + find.length(), stop).replace("m", "");
                heapSize = DataLoad.getIntVal(size);
            } catch (IOException e1) {
                // After any failure heapSize stays 0, so the next call reads the file again and
                // this call decodes with sample size 3.
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }


        if (bigBitmap == null || bigBitmap.isRecycled()) {
            // The cached copy sits in the image folder under the name held in imgMD5; if the file
            // is missing, bigBitmap stays null.
            File file = new File(DefinitionAdv.AUDIOTOUR_PATH + "/image/" + imgMD5);
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inSampleSize = 2;
                // A limit of 256 MB or more decodes at full size, 128 to 255 MB at half size, and
                // below 128 MB (including an unread 0) at sample size 3. With RGB_565 at 2 bytes
                // per pixel, a 4000x3000 image at sample size 2 becomes 2000x1500, about 6 MB.
                if (heapSize >= 256) {
                    options.inSampleSize = 1;
                } else if (heapSize < 128) {
                    options.inSampleSize = 3;
                }
                bigBitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Fills a RecyclerView grid with at most six downloaded tours. Each cell shows the tour name, the
 * distance from the rough current location and a square thumbnail with rounded corners. Binding
 * looks up the full tour data by id and type. When that data is absent, binding only starts a data
 * load and leaves the placeholder image. Thumbnails load asynchronously, are center-cropped and
 * rounded in the callback, then posted to the UI thread through the Activity context. Tapping a
 * cell opens DetailActivity with that tour's id, type and name.
 */
package com.alnora.gzhgspb.total.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.service.GeoCoordinate;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.DetailActivity;
import com.alnora.gzhgspb.total.download.DownloadDataBaseObject;
import com.alnora.gzhgspb.total.imagedownloader.OnImageDownloadedReturn;

import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {
    private List<DownloadDataBaseObject> dataSource;
    private Context context;
    /**
     * Side length in pixels of one grid cell; onCreateViewHolder sizes every cell and its image
     * from it.
     */
    private int smallGridWidthAndHeight;
    /**
     * Divisor applied to the cropped thumbnail's height to get the corner radius, so a larger
     * value gives rounder-looking but smaller corners.
     */
    private int ratio;

    public DownloadAdapter(List<DownloadDataBaseObject> dataSource, Context context, int smallGridWidthAndHeight, int ratio) {
        this.dataSource = dataSource;
        this.context = context;
        this.smallGridWidthAndHeight = smallGridWidthAndHeight;
        this.ratio = ratio;
    }

    public class DownloadViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;
        public TextView textView_to;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            textView = (TextView) itemView.findViewById(R.id.textView);
            textView_to = (TextView) itemView.findViewById(R.id.textView_to);
            // The listener looks up the item at click time via getLayoutPosition, so it stays
            // correct when this holder is rebound to another row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadDataBaseObject view = dataSource.get(getLayoutPosition());
                    Intent intent = new Intent(v.getContext(), DetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", view.tour_id);
                    bundle.putInt("type", view.tour_type);
                    bundle.putString("name", view.tour_name);
                    intent.putExtras(bundle);
                    v.getContext().startActivity(intent);
                }
            });
        }
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_main_fragment_destination, parent, false);

        // The cell is the grid side wide and 50dp taller to leave room for the name and distance
        // text. The image is a square 8dp smaller than the side: a 300 px side, with 8dp
        // converting to 16 px, gives a 284 px image.
        ViewGroup.LayoutParams rootLayoutParams = new ViewGroup.LayoutParams(smallGridWidthAndHeight, smallGridWidthAndHeight + DensityUtil.dip2px(50));
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        imageView.getLayoutParams().height = smallGridWidthAndHeight - DensityUtil.dip2px(8);
        imageView.getLayoutParams().width = imageView.getLayoutParams().height;
        view.setLayoutParams(rootLayoutParams);
        return new DownloadViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Shows at most six items: a list of 9 gives 6, a list of 4 gives 4, and a null list gives
        // 0.
        return dataSource == null ? 0 : dataSource.size() < 6 ? dataSource.size() : 6;
    }

    @Override
    public void onBindViewHolder(final DownloadViewHolder holder, int position) {
        // Clears the distance and resets the image first because holders are reused; without this
        // a recycled cell would keep the previous tour's distance and picture until the new values
        // arrive.
        holder.textView_to.setText(null);
        holder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());

        final DownloadDataBaseObject downloadDataBaseObject = dataSource.get(position);
        holder.textView.setText(downloadDataBaseObject.tour_name);

        // Null means the tour's full data is not available yet; the else branch then only starts
        // loading it, so this cell shows just the name and the default bitmap.
        ITourData itourData = TourDataTool.getCompleteTourDataForId(downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type);
        if (itourData != null) {
            GeoCoordinate geoCoordinate = GlobalParam.getInstance().getLocationRough();
            if (Math.abs(geoCoordinate.getLatitude()) > 0.01 && Math.abs(geoCoordinate.getLongitude()) > 0.01) { // 除去未定位
                double nowLatitude = geoCoordinate.getLatitude();
                double nowLongitude = geoCoordinate.getLongitude();
                double poiLatitude = itourData.getTourLat();
                double poiLongitude = itourData.getTourLng();
                float[] results = new float[1];
                // results[0] receives the distance in meters, which is truncated to whole meters
                // below.
                Location.distanceBetween(nowLatitude, nowLongitude, poiLatitude, poiLongitude, results);

                int fDis = (int) results[0];

                SpannableStringBuilder strTmp = null;
                if (fDis > -1) {
                    strTmp = new android.text.SpannableStringBuilder();
                    strTmp.append(this.context.getString(R.string.destance) + ":");

                    // The colored span covers only the formatted distance, leaving the label
                    // before it in the default color.
                    String string = OtherUtil.FormatDistanceNew(fDis, "1");
                    SpannableString spannableString = new SpannableString(string);

                    spannableString.setSpan(
                            new ForegroundColorSpan(this.context.getResources().getColor(R.color.color_card_title)),
                            0,
                            spannableString.length(),
                            android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    strTmp.append(spannableString);
                }
                holder.textView_to.setText(strTmp);
            }


            String thumb = itourData.getThumbName();
            holder.imageView.setTag(thumb);
            MyApp.getInstance().loadMidImageUnlimted(thumb, holder.imageView,
                    new OnImageDownloadedReturn() {
                        @Override
                        public void onSuccess(Bitmap bmp, Object name, final ImageView iv, boolean isFromMemory) {
                            try {
                                // Any exception while cropping or building the drawable is
                                // swallowed, so the default bitmap stays in place.
                                Bitmap bitmap = cropBitmapToSquare(bmp);
                                final RoundedBitmapDrawable roundedBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                                // Integer division: a 300 px square with ratio 10 gets a 30 px
                                // radius.
                                roundedBitmapDrawable.setCornerRadius(bitmap.getHeight() / ratio);
                                roundedBitmapDrawable.setAntiAlias(true);
                                // The drawable is set on the UI thread through the Activity; with
                                // any other kind of Context the placeholder is kept.
                                if (context instanceof Activity) {
                                    Activity activity = (Activity) context;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            iv.setImageDrawable(roundedBitmapDrawable);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
        } else
            DataLoad.startDataLoad(downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type, 0);
    }

    /**
     * Center-crops to a square whose side is the shorter edge. For a 400x300 landscape image, the
     * first step starts at x = 50 and yields 300x300, so the second step uses a y offset of 0. For
     * a 300x500 portrait image, the first step is skipped and the second starts at y = 100, giving
     * 300x300.
     */
    private Bitmap cropBitmapToSquare(Bitmap bmp) {
        if (bmp.getWidth() >= bmp.getHeight()) {
            bmp = Bitmap.createBitmap(
                    bmp,
                    bmp.getWidth() / 2 - bmp.getHeight() / 2,
                    0,
                    bmp.getHeight(),
                    bmp.getHeight()
            );
        }
        return Bitmap.createBitmap(
                bmp,
                0,
                bmp.getHeight() / 2 - bmp.getWidth() / 2,
                bmp.getWidth(),
                bmp.getWidth()
        );
    }
}

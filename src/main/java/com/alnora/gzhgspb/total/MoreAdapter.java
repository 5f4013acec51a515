/*
 * Binds the shared list of scenes, cities and themes to square grid cells that each hold a
 * thumbnail and a name. The list is the same object MoreActivity appends to, so the adapter only
 * reads it and relies on the activity's notify calls. Thumbnails start as a default bitmap and are
 * swapped in when MyApp's loader calls back, guarded by a tag so that a reused cell does not show
 * another item's image. Taps go to a listener that must be set before holders are built.
 */
package com.alnora.gzhgspb.total;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.total.imagedownloader.ImageDownloaderClass;
import com.alnora.gzhgspb.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.gzhgspb.total.model.ModelCityObject;
import com.alnora.gzhgspb.total.model.ModelSceneObject;
import com.alnora.gzhgspb.total.model.OnRecyclerOnClickListener;
import com.alnora.gzhgspb.total.model.ThemePlayObject;

import java.util.List;

public class MoreAdapter extends RecyclerView.Adapter<MoreAdapter.MoreViewHolder> {
    private List<Object> list;
    private MoreActivity moreActivity;
    private OnRecyclerOnClickListener onRecyclerOnClickListener;
    public MoreAdapter(List<Object> list,MoreActivity moreActivity){
        this.list=list;
        this.moreActivity=moreActivity;
    }

    @Override
    public MoreViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Each cell is a square half the shorter screen side, so two cells fit across the
        // two-column grid in either orientation; a 1080×1920 screen gives 540×540 cells.
        int minScreen = moreActivity.screenWidth() <= moreActivity.screenHeight() ? moreActivity.screenWidth() : moreActivity.screenHeight();
        int wh=minScreen/2;
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_more_holder, viewGroup, false);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(wh,wh));
        MoreViewHolder moreViewHolder = new MoreViewHolder(itemView, onRecyclerOnClickListener);

        return  moreViewHolder;
    }

    @Override
    public void onBindViewHolder(final MoreViewHolder holder, int position) {
        // Reset first, because a reused holder still shows the previous item's image, tag and
        // text, and an item of an unhandled type would otherwise keep them.
        holder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());
        holder.imageView.setTag(null);
        holder.textView.setText(null);
        String thumb_file_md5 = null;
        String name = null;
        Object object = list.get(position);

        if (object instanceof ModelSceneObject) {
            ModelSceneObject sceneObject = (ModelSceneObject) object;
            thumb_file_md5 = sceneObject.getThumb_file_md5();
            name = sceneObject.getName();
        } else if (object instanceof ModelCityObject) {
            ModelCityObject cityObject = (ModelCityObject) object;
            thumb_file_md5 = cityObject.getThumb_file_md5();
            name = cityObject.getName();
        }else if(object instanceof ThemePlayObject){
            ThemePlayObject themePlayObject=(ThemePlayObject)object;
            thumb_file_md5=themePlayObject.thumb_file_md5;
            name=themePlayObject.name;
        }

        //-----------------图片
        if (thumb_file_md5 != null) {
            // The tag records which image this holder now expects. The callback only draws while
            // the tag still matches, so a download that finishes after the holder was rebound to
            // another item is dropped.
            final String finalImageName = DefinitionAdv.getImageSavePath(thumb_file_md5, ImageDownloaderClass.mid);
            holder.imageView.setTag(finalImageName);
            MyApp.getInstance().loadMidImageUnlimted(thumb_file_md5, holder.imageView, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(final Bitmap bmp, Object name, final ImageView iv, boolean isFromMemory) {
                    if (finalImageName.equals(iv.getTag())) {
                        // Posted to the UI thread so the bitmap is set there, whichever thread
                        // delivers the callback.
                        moreActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.imageView.setImageBitmap(bmp);
                            }
                        });
                    }
                }

                @Override
                public void onFailed() {

                }
            });
        }

        //-------------文字
        if (name != null) {
            holder.textView.setText(name);
        }

    }

    @Override
    public void onViewRecycled(MoreViewHolder holder) {
        // Clears the image when the holder leaves the screen; onBindViewHolder sets the default
        // bitmap again on reuse.
        holder.imageView.setImageResource(0);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MoreViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView textView;
        private View view;
        public MoreViewHolder(View itemView, final OnRecyclerOnClickListener onRecyclerOnClickListener) {
            super(itemView);
            // Views are looked up by tag rather than id, so the layout must tag them "imageView"
            // and "textView".
            imageView=(ImageView)itemView.findViewWithTag("imageView");
            textView=(TextView)itemView.findViewWithTag("textView");
            view=itemView.findViewById(R.id.view);
            // The listener is captured here, so a listener set after this holder was created never
            // reaches it.
            if(onRecyclerOnClickListener!=null){
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the position, the item at that position and the thumbnail view;
                        // MoreActivity reads the item from args[0].
                        onRecyclerOnClickListener.onRecyclerOnClick(getLayoutPosition(),list.get(getLayoutPosition()),imageView);
                    }
                });
            }
        }
    }

    private int lastPosition=-1;
    public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener onRecyclerOnClickListener){
        this.onRecyclerOnClickListener=onRecyclerOnClickListener;
    }
}

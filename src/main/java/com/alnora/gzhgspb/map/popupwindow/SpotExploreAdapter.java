/*
 * Binds SpotPlace items to horizontal cards that show the spot name, the name of its parent tour
 * data and an icon. When the icon file exists locally it is loaded through the ImageDownLoader
 * cache. Otherwise it is downloaded into that path or replaced by a default picture. The list is
 * held by reference, so owners change it in place and then notify. Clicks reach an
 * OnItemClickListener along with the holder's position.
 */
package com.alnora.gzhgspb.map.popupwindow;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.image.RoundedImageView;

import java.io.File;
import java.util.List;

public class SpotExploreAdapter extends RecyclerView.Adapter<SpotExploreAdapter.ViewHolder> {

    final ImageDownLoader mImageDownLoader;

    private List<SpotPlace> exploreSpotPlaces;

    private OnItemClickListener listener;

    public SpotExploreAdapter(List<SpotPlace> exploreSpotPlaces) {
        this.exploreSpotPlaces = exploreSpotPlaces;
        mImageDownLoader = ImageDownLoader.getInstance();
    }

    @Override
    public int getItemCount() {
        return exploreSpotPlaces.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SpotPlace spotPlace = exploreSpotPlaces.get(position);
        int target_id = spotPlace.getParentId();
        int object_type_id = spotPlace.getParentType();
        // The parent is looked up by type and id. When nothing is found, neither name text is set
        // for this row.
        ITourData td = MyApp.getInstance().getTourData(object_type_id,target_id);
        if(td != null) {
            holder.tv_name.setText(spotPlace.getTourName());
            holder.tv_scene_name.setText(td.getTourName());
        }

        String path = spotPlace.getSpotIconPath();
        Bitmap bitmap ;
        // When loading the cached bitmap runs out of memory, the trace is printed, a GC is
        // requested and the load is retried once. A second failure, or a null bitmap, leaves the
        // image view as it was.
        if(new File(path).exists()){
            try {
                bitmap = ImageDownLoader.getInstance().showCacheBitmap(path);
                if (bitmap != null) {
                    holder.iv_spot.setImageBitmap(bitmap);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                try{
                    bitmap = ImageDownLoader.getInstance().showCacheBitmap(path);
                    if (bitmap != null) {
                        holder.iv_spot.setImageBitmap(bitmap);
                    }
                } catch (OutOfMemoryError e1) {
                    System.gc();
                }
            }
        }else {
            // With no local file, a thumb name of exactly 32 characters is passed to setUrl as a
            // download URL, together with the target path and the default drawable as placeholder.
            // Any other length shows the default picture directly.
            String md5 = spotPlace.getThumbName();
            if (md5.length() == 32 ) {
                holder.iv_spot.setUrl(DefinitionAdv.getImageDownloadUrl(spotPlace.getThumbName(), 2), path,R.drawable.defaultpicture);
            } else {
                holder.iv_spot.setImageResource(R.drawable.defaultpicture);
            }
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Because it is inflated with a null parent, the item root's layout_ attributes are not
        // applied, and the RecyclerView's layout manager supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_explore_spot, null);

        // The listener is captured here. setOnItemClickListener therefore has to be called before
        // holders are created, and later calls do not reach holders that already exist.
        ViewHolder viewHolder = new ViewHolder(view, listener);

        return viewHolder;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView iv_spot;

        public TextView tv_name;

        public TextView tv_scene_name;

        public ViewHolder(final View itemView, final OnItemClickListener listener) {
            super(itemView);
            iv_spot = (RoundedImageView) itemView.findViewById(R.id.iv_spot);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_scene_name = (TextView) itemView.findViewById(R.id.tv_scene_name);

            mListener = listener;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The reported position is used by the owners as an index into the same
                        // list they passed to this adapter.
                        mListener.onItemClick(itemView, getPosition());
                    }
                }
            });
        }

        private OnItemClickListener mListener;

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}

/*
 * Builds a short menu for an ITourData item (guide info, pictures, directions) and shows it as
 * icon-and-label rows in a RecyclerView. The constructor decides which entries exist, sizes the
 * RecyclerView and attaches itself to it. Row clicks map each entry id to the matching OnInfoClick
 * callback.
 */
package com.alnora.gzhgspb.total.detail;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ITourDataInfoAdapter extends RecyclerView.Adapter<ITourDataInfoAdapter.ITourDataInfoViewHolder> {
    /**
     * Entry ids in display order: 0 is info, 1 is pictures, 2 is directions.
     */
    private List<Item> items;
    private OnInfoClick oninfoClick;
    private ITourData iTourData;
    private RecyclerView recyclerView;
    private int itemHeight;
    private int tourType;

    @SuppressLint("NewApi")
    public ITourDataInfoAdapter(ITourData iTourData, RecyclerView recyclerView, OnInfoClick onInfoClick) {
        this.oninfoClick = onInfoClick;
        items = new ArrayList<>();
        this.iTourData = iTourData;
        this.recyclerView = recyclerView;
        tourType = iTourData.getTourType();
        if (iTourData.getGuideNum() > 0) {
            Item commentItem = new Item();
            commentItem.id = 0;
            items.add(commentItem);
        }
        List<String> imagelist = iTourData.getImageList();
        if (imagelist != null && imagelist.size() > 0) {
            Item commentItem = new Item();
            commentItem.id = 1;
            items.add(commentItem);
        }
        Item commentItem = new Item();
        commentItem.id = 2;
        items.add(commentItem);
        // One row's height: 48dp converted to pixels.
        itemHeight = DensityUtil.dip2px(48);
        if (recyclerView != null) {
            // Entry 2 is always added, so this holds whenever a RecyclerView is given, and its
            // height is set to one row.
            if (items.size() > 0) {
                recyclerView.getLayoutParams().height = itemHeight;
            }
            recyclerView.setNestedScrollingEnabled(false);
            // The adapter attaches itself here, so callers need not call setAdapter.
            recyclerView.setAdapter(ITourDataInfoAdapter.this);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ITourDataInfoViewHolder holder, int position) {
        final Item item = items.get(position);
        if (item != null) {
            if (item.id == 0) {
                holder.img.setImageResource(R.drawable.ic_con_info);
                holder.text.setText(holder.text.getContext().getString(R.string.city_info));
            } else if (item.id == 1) {
                holder.img.setImageResource(R.drawable.ic_con_photo);
                holder.text.setText(holder.text.getContext().getString(R.string.city_pic));
            } else if (item.id == 2) {
                holder.img.setImageResource(R.drawable.bt_contents_nav2);
                holder.text.setText(holder.text.getContext().getString(R.string.zenmequ));
            }

        }
    }


    @Override
    public ITourDataInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_detail_info_adapter, parent, false);
        return new ITourDataInfoViewHolder(v);
    }

    public class ITourDataInfoViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public ImageView img;
        public LinearLayout ll_press;

        public ITourDataInfoViewHolder(View itemView) {
            super(itemView);
            ll_press = (LinearLayout) itemView.findViewById(R.id.ll_press);
            text = (TextView) itemView.findViewById(R.id.text);
            img = (ImageView) itemView.findViewById(R.id.img);
            // Looks up the entry at the holder's current layout position and calls info, image or
            // navi. Navi also receives the clicked view.
            ll_press.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Item item = items.get(getLayoutPosition());
                    if (item.id == 0) {
                        oninfoClick.info();
                    } else if (item.id == 1) {
                        oninfoClick.image();
                    } else if (item.id == 2) {
                        oninfoClick.navi(v);
                    }
                }
            });
        }
    }


    /**
     * Receives row clicks. The listener given to the constructor must be non-null whenever a row
     * can be clicked, since clicks call it directly.
     */
    public interface OnInfoClick {
        void info();

        void image();

        void navi(View view);

    }

    /**
     * One menu entry, identified only by its id code.
     */
    public class Item {
        public int id;
    }
}

/*
 * Shows a list of CommentObject entries as RecyclerView rows with avatar, name, comment text and
 * formatted time. Each bind first shows a default avatar, then asks MyApp to download the user's
 * head image, and swaps it in only if the ImageView still belongs to that user. Row clicks reach
 * the OnRecyclerOnClickListener only after setPress(true) is called and a listener is set;
 * setPress rebinds rows so the flag takes effect. notifiISLogin refreshes the cached logged-in
 * user and rebinds.
 */
package com.alnora.gzhgspb.total.detail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.gzhgspb.total.model.CommentObject;
import com.alnora.gzhgspb.total.model.OnRecyclerOnClickListener;
import com.alnora.gzhgspb.total.model.UserObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public  class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    private List<CommentObject> commentObjectList;
    private Activity activity;
    /**
     * Decides whether onBindViewHolder attaches row click handlers. It stays false until
     * setPress(true).
     */
    private boolean canPress = false;
    private OnRecyclerOnClickListener onRecyclerOnClickListener;
    private Drawable defaultDrawable;
    private UserObject userObject;
    private SimpleDateFormat simpleDateFormat;

    public CommentAdapter(Activity activity, List<CommentObject> commentObjectList) {
        this.activity = activity;
        this.commentObjectList = commentObjectList;
        setHasStableIds(true);
        defaultDrawable = activity.getResources().getDrawable(R.drawable.btn_user_userdefault);
        userObject = MyApp.getInstance().getUserObject();
        // Formats times as hour:minute:second, then three spaces, then month-day-year, in the
        // device locale.
        simpleDateFormat = new SimpleDateFormat("HH:mm:ss   MM-dd-yyyy", Locale.getDefault());
    }






    /**
     * Stores the flag and rebinds every visible row, so click handlers are attached on the next
     * bind. Any exception from the refresh is ignored.
     */
    public void setPress(boolean b) {
        canPress = b;
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
        }

    }

    public boolean isCanPress() {
        return canPress;
    }

    public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener onRecyclerOnClickListener) {
        this.onRecyclerOnClickListener = onRecyclerOnClickListener;
    }

    /**
     * Returns the list size, or 0 when the list is null or empty, so subclasses can size
     * themselves without touching a null list.
     */
    public int getDataSetCount() {
        int i=0;
        if ( commentObjectList != null && commentObjectList.size() > 0){
            i=commentObjectList.size();
        }
        return i;
    }

    /**
     * Acts only when MyApp reports a login: it re-reads the user object and rebinds all rows. When
     * logged out, nothing changes.
     */
    public void notifiISLogin(){
        if(MyApp.getInstance().isLogin()){
            userObject = MyApp.getInstance().getUserObject();
            notifyDataSetChanged();
        }
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onViewRecycled(CommentViewHolder holder) {
        super.onViewRecycled(holder);
        if(holder.iv_head_image.getTag()!=null){
            holder.iv_head_image.setImageBitmap(null);
        }
        holder.tv_name.setText("");
        holder.tv_time.setText("");
        holder.tv_desc.setText("");
    }

    /**
     * Holds the views of one row. The listener passed in is stored here, but clicks are wired in
     * onBindViewHolder.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public OnRecyclerOnClickListener onRecyclerOnClickListener;
        public TextView tv_name,tv_desc,tv_time;
        public LinearLayout ll_main;
        public ImageView iv_head_image;

        public CommentViewHolder(View itemView, OnRecyclerOnClickListener onRecyclerOnClickListener) {
            super(itemView);
            ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_head_image = (ImageView) itemView.findViewById(R.id.iv_head_image);
            tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            this.onRecyclerOnClickListener = onRecyclerOnClickListener;
        }
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_comment_view, parent, false);
        return new CommentViewHolder(v, onRecyclerOnClickListener);
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, final int position) {
        final CommentObject obj = commentObjectList.get(position);
        holder.iv_head_image.setImageDrawable(defaultDrawable);
        holder.tv_desc.setText(obj.getComment_desc());
        holder.tv_time.setText(simpleDateFormat.format(new Date(obj.getTime())));
        holder.tv_name.setText(obj.getUser_name());
        // A user id of 18 shows the guest string instead of the stored user name.
        if(obj.getUser_id()==18){
            holder.tv_name.setText(holder.tv_name.getContext().getString(R.string.guest));;
        }
        // The tag records which user's avatar this ImageView currently expects. The download
        // callback checks it.
        holder.iv_head_image.setTag((Integer)obj.getUser_id());
        MyApp.getInstance().downloadHeadImage(obj.getUser_id(), holder.iv_head_image, new OnImageDownloadedReturn() {
            @Override
            public void onSuccess(final Bitmap bmp, Object name,final ImageView iv, boolean isFromMemery) {
                // Applies the bitmap only if the view is still tagged with this comment's user and
                // is still this holder's avatar, so a recycled view rebound to another user keeps
                // its own image. The rounded drawable is set on the UI thread.
                if(iv.getTag().equals(obj.getUser_id()) && holder.iv_head_image.equals(iv)){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv.setImageDrawable(MyApp.getInstance().getRoundedDrawable(bmp));
                        }
                    });
                }
            }

            @Override
            public void onFailed() {

            }

        });

        // Attaches the click handler only when pressing is enabled and a listener exists. A click
        // passes the bound position and comment.
        if (canPress && onRecyclerOnClickListener != null)
            holder.ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRecyclerOnClickListener.onRecyclerOnClick(position, obj);
                }
            });
    }

    @Override
    public int getItemCount() {
        return commentObjectList.size();
    }
}

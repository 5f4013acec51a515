/*
 * Shows a popup listing the names of played point tags held by the GlobalParam singleton, anchored
 * to the view that opened it. Construction inflates the layout, wires the list and buttons, and
 * loads the list; show reloads it, so each opening reflects the current global list.
 * setPlayedPointTag refreshes both the local copy the adapter reads and the visibility of the
 * empty text, list and clear button. A row tap closes the popup and reports the row position to an
 * OnPlayedItemPressListener. Every dismissal first resets the press button's isChangeDrawable
 * flag, then forwards to the caller's dismiss listener.
 */
package com.alnora.gzhgspb.map.popupwindow;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.rangeaudio.PointTag;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.ui.PlayButtonGeneral;

import java.util.ArrayList;
import java.util.List;

public class TTSPlayedPopupWindowBCImage extends MyPopupWindow implements PopupWindow.OnDismissListener, View.OnClickListener {

    private RecyclerView								rv_spots;
    private TextView									ll_nospot;
    private Button										bt_clear_tts_list;
    private PlayedAdapter								adapter;
    /**
     * Private copy of the global list that the adapter reads; setPlayedPointTag fills it in place,
     * so the adapter always holds the same list object.
     */
    private List<PointTag> 								playedPointtag;

    private Context										context;
    /**
     * Caller's dismiss listener, called from onDismiss after the window's own handling, since the
     * window keeps itself as the real PopupWindow listener.
     */
    private PopupWindow.OnDismissListener	    		selfOnDismissListener;

    private OnPlayedItemPressListener					mListener;

    // the play button not need to change image.
    private boolean	notPlayButton = false;

    public TTSPlayedPopupWindowBCImage(View pressView) {
        setPressView(pressView);
        context = getPressView().getContext();
        playedPointtag = new ArrayList<PointTag>();
        init();
    }

    public TTSPlayedPopupWindowBCImage(View pressView, boolean notPlayButton) {
        setPressView(pressView);
        context = getPressView().getContext();
        playedPointtag = new ArrayList<PointTag>();
        init();
        // Assigned after init, which does no harm because the flag is only read in onDismiss.
        this.notPlayButton = notPlayButton;
    }

    public void setOnPlayedItemPressListener(OnPlayedItemPressListener listener) {
        mListener = listener;
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_ttsplayed_bc_image, null);
        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));

        setAnimationStyle(R.style.bottom_popup_anim);
        // Calls the superclass setter because this class overrides setOnDismissListener to store
        // the caller's listener instead; registering itself here keeps onDismiss running on every
        // dismissal.
        super.setOnDismissListener(this);

        initView(view);

        // initView must run first, since setPlayedPointTag toggles the views and notifies the
        // adapter that initView creates.
        setPlayedPointTag(GlobalParam.getInstance().getPointTagList());

    }

    @Override
    public void onDismiss() {
        // Unless notPlayButton is true, the press view is cast to PlayButtonGeneral, so any other
        // kind of press view needs the two-argument constructor with true.
        if (!notPlayButton)
        {
            ((PlayButtonGeneral) getPressView()).isChangeDrawable = true;
        }
        if (selfOnDismissListener != null)
        	selfOnDismissListener.onDismiss();
    }

    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        selfOnDismissListener = onDismissListener;
    }

    private void initView(View rootView) {
        rv_spots = (RecyclerView) rootView.findViewById(R.id.rv_spots);
        rv_spots.setLayoutManager(new LinearLayoutManager(rv_spots.getContext()));
        ll_nospot = (TextView) rootView.findViewById(R.id.ll_nospot);
        adapter = new PlayedAdapter();
        rv_spots.setAdapter(adapter);

        bt_clear_tts_list = (Button)rootView.findViewById(R.id.bt_clear_tts_list);


        bt_clear_tts_list.setOnClickListener(this);

        TextView textView = (TextView)rootView.findViewById(R.id.title_text_view);
        textView.setText(context.getString(R.string.play_history_title));

        View view_close = rootView.findViewById(R.id.view_close);
        view_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_clear_tts_list:
                GlobalParam.getInstance().clearPointTagList();
                // Re-reads the now-cleared global list, so the empty text shows and the list and
                // clear button hide.
                setPlayedPointTag(GlobalParam.getInstance().getPointTagList());
                break;
            case R.id.view_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setPlayedPointTag(ArrayList<PointTag> playedPointTag) {
        // The check is on the field, which both constructors set before init, not on the argument;
        // a null argument would fail in addAll.
        if(playedPointtag!=null) {
            playedPointtag.clear();
            playedPointtag.addAll(playedPointTag);
            Log.e("zhouxi", "123321:数据有多少" + playedPointtag.size());
            // Empty case: the list is made INVISIBLE and keeps its space, while the clear button
            // is GONE and takes none; the adapter is notified only in the non-empty branch.
            if (playedPointtag.size() == 0) {
                ll_nospot.setVisibility(View.VISIBLE);
                rv_spots.setVisibility(View.INVISIBLE);
                bt_clear_tts_list.setVisibility(View.GONE);


            } else {
                ll_nospot.setVisibility(View.GONE);
                bt_clear_tts_list.setVisibility(View.VISIBLE);
                rv_spots.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Maps a position from OnPlayedItemPressListener back to its tag; out-of-range input returns
     * null, e.g. position 3 when only 3 tags are held.
     */
    public PointTag getPlayedPointTag(int iPosition) {
        if (iPosition >= 0 && iPosition < playedPointtag.size()) {
            return playedPointtag.get(iPosition);
        } else {
            return null;
        }
    }

    @Override
    public void show() {
        // Reloads before showing so that tags played since the last opening are listed.
        setPlayedPointTag(GlobalParam.getInstance().getPointTagList());

        int height = getPressView().getBottom() - getPressView().getTop();

        int top_bar_height = 0;

        //计算上边距
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.actionBarSize });
        // getDimension yields pixels; the default 0 applies when the theme defines no action bar
        // size.
        top_bar_height = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        int halfHeight = height / 2;
        // showAsDropDown places the popup under the anchor's bottom-left corner; the negative
        // offset lifts it by half the anchor's height plus the action bar size, e.g. a 120 px
        // button and a 168 px bar give a y offset of -60 - 168 = -228.
        showAsDropDown(getPressView(), 0, -1*halfHeight-top_bar_height);
    }


    public class PlayedAdapter extends RecyclerView.Adapter<PlayedAdapter.ViewHolder> {

        @Override
        public int getItemCount() {
            // Counts the outer class's copy, which setPlayedPointTag updates before calling
            // notifyDataSetChanged.
            return playedPointtag.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            PointTag pt = playedPointtag.get(position);
            String strSpotName = pt.getPlayName();

            holder.tv_item.setText(strSpotName);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_played_bc_image, parent, false);
            return new ViewHolder(view);
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView tv_item;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_item = (TextView) itemView.findViewById(R.id.tv_item);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // 如果OnPlayedItemPressListener不为null，则触发其onPlayedItemPress方法
                if (mListener != null) {
                    dismiss();
                    // dismiss runs first, so onDismiss and the caller's dismiss listener fire
                    // before the listener receives the layout position, an index into the same
                    // list that getPlayedPointTag reads.
                    mListener.onPlayedItemPress(getLayoutPosition());
                }
            }
        }
    }

    /**
     * Implemented by the caller to react to a row tap; with no listener set, tapping a row does
     * nothing.
     */
    public interface OnPlayedItemPressListener {
        void onPlayedItemPress(int position);
    }
}

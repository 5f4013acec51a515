/*
 * Binds a list of TraceAction entries to rows of an Android list. When isCoord is true a single
 * map row comes first, then one row per action, then a single bottom row with add buttons; each
 * row is inflated, recycled and filled in getView. Row clicks go through buttonListener, which
 * maps the clicked view id to an event code, sends an app-wide broadcast carrying the action's
 * index in dataSource, and updates iPosition to remember which row has its add panel open. getView
 * reads iPosition back on every bind, so the open panel survives recycling. Deletion is done here
 * directly: the entry is removed from the local list and from ShowFootPrint_SdkMap, and the list
 * is redrawn.
 */
package com.alnora.gzhgspb.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.ShowFootPrint_SdkMap;
import com.alnora.gzhgspb.happytour.utils.AudioUtil;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.ImageUtil;
import com.alnora.gzhgspb.happytour.utils.RingPlayer;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.image.RoundedImageView;
import com.alnora.gzhgspb.service.NetWorkTools;
import com.alnora.gzhgspb.trace.DateUtil;
import com.alnora.gzhgspb.trace.TraceAction;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapter owns its own copy of the actions, so the visible order and size come from
 * dataSource, never from the caller's list.
 */
public class CustomFootLineAdapter extends BaseAdapter {

    static final int ANIMATION_DURATION = 200;
    /**
     * Event codes sent as FOOT_LINE_EVENT_TYPE in the click broadcast; several are also stored as
     * view tags in CreateView, but the click handler picks the code from the view id, not the tag.
     */
    public static final int Item_Add_Foot = 1107;
    public static final int Item_Add_Note = 1108;
    public static final int Item_Add_Photo = 1109;
    public static final int Item_Add_Record = 1110;

    public static final int Item_Delete = 1102;
    public static final int Item_ImageView = 1104;
    public static final int Item_Modify = 1103;
    public static final int Item_Play = 1105;
    public static final int Item_Rotate = 1106;
    public static final int Item_exchange_next = 1112;
    public static final int Item_exchange_prev = 1111;
    public static final int Item_toparea = 1113;
    public static final int Item_add_foot = 1114;

    /**
     * Row data in display order; row positions map to indices here after subtracting one when the
     * map row is shown.
     */
    final List<TraceAction> dataSource = new ArrayList<TraceAction>();
    /**
     * When true, every data row hides its delete button, and a picture missing from the local
     * cache is fetched from a share URL instead of leaving the icon blank.
     */
    final boolean dataType;
    private LayoutInflater mInflater;
    public TopButtonPressListener listener;
    private Context mContext;
    /**
     * Adds the map row at position 0, shifting every data row down by one.
     */
    final boolean isCoord;

    /**
     * Format string read from resources in the constructor and applied to the spot tag shown
     * beside the time.
     */
    String sAgeFormat = "";
    /**
     * Passed to every path and URL lookup so each action resolves files that belong to this line.
     */
    final String lineMd5;

    /**
     * List position of the row whose add panel is open, or -1 when none is; set only by
     * buttonListener and read by getView.
     */
    int iPosition = -1;

    public interface OnFootLineClickListener {
        void onClick(int position, int type);
    }

    /**
     * Inflated once in the constructor and returned as-is for the map and bottom rows, so these
     * two rows are never recycled into data rows.
     */
    View layoutMap;
    View layoutBottom;

    /**
     * Copies data rather than keeping the reference, so later edits to the caller's list are
     * ignored until resetData is called.
     */
    public CustomFootLineAdapter(Context c, List<TraceAction> data, String md5, boolean type, boolean isCoord) {
        this.mContext = c;
        this.dataSource.clear();
        this.dataSource.addAll(data);
        Log.e("lineimg", "dataSource.size()=" + dataSource.size());
        this.dataType = type;

        this.isCoord = isCoord;
        this.lineMd5 = md5;
        this.mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating both fixed rows up front means getView can hand them out without a recycled
        // view.
        layoutMap = mInflater.inflate(R.layout.foot_list_item_2, null);
        layoutBottom = mInflater.inflate(R.layout.foot_list_item_bottom, null);

        sAgeFormat = mContext.getResources().getString(R.string.tv_periphery);

    }

    /**
     * Replaces the contents without calling notifyDataSetChanged, so the caller must do that to
     * redraw.
     */
    public void resetData(List<TraceAction> data) {
        this.dataSource.clear();
        this.dataSource.addAll(data);
    }

    @Override
    public int getCount() {

        // One extra row for the bottom bar, plus one for the map when isCoord is set; for example
        // 3 actions with isCoord gives 5 rows: map at 0, data at 1 to 3, bottom at 4.
        return dataSource == null ? 0 : (isCoord ? dataSource.size() + 2 : dataSource.size() + 1);

    }

    @Override
    public Object getItem(int position) {

        // Indexes dataSource with the position exactly as given and returns null for any position
        // outside the list, including the bottom row.
        return (dataSource != null && position >= 0 && position < dataSource.size()) ? dataSource.get(position) : null;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Converts a list position to a data index; with isCoord, position 3 gives 2.
     */
    public int getPos(int position) {
        int index = position;

        if (isCoord)
            index--;//为了多一个地图

        // Clamps the map row's result, so position 0 with isCoord gives 0 rather than -1.
        index = index < 0 ? 0 : index;

        return index;
    }

    /**
     * Same shift as getPos but without the clamp, so the map row yields -1 and the bottom row
     * yields dataSource.size().
     */
    public int getDataPos(int position) {
        int index = position;

        if (isCoord)
            index--;//为了多一个地图

        return index;
    }

    /**
     * Builds a fresh data row and stores its ViewHolder as the view tag, which getView reads back
     * when the row is recycled.
     */
    public View CreateView() {
        ViewHolder holder = new ViewHolder();

        View convertView = mInflater.inflate(R.layout.foot_list_item, null);

        holder.img_icon = (RoundedImageView) convertView.findViewById(R.id.img_icon);
        holder.ll_addfoot_detail = (LinearLayout) convertView.findViewById(R.id.ll_addfoot_detail);
        holder.tv_note = (TextView) convertView.findViewById(R.id.tv_note);
        holder.tv_timer = (TextView) convertView.findViewById(R.id.tv_timer);
        holder.img_delete = (ImageView) convertView.findViewById(R.id.img_delete);
        holder.img_exchange_next = (ImageView) convertView.findViewById(R.id.img_exchange_next);
        holder.img_exchange_prev = (ImageView) convertView.findViewById(R.id.img_exchange_prev);
        holder.img_rotate = (ImageView) convertView.findViewById(R.id.img_rotate);
        holder.img_add_foot = (ImageView) convertView.findViewById(R.id.img_add_foot);
        holder.img_add_note = (ImageView) convertView.findViewById(R.id.img_add_note);
        holder.img_add_photo = (ImageView) convertView.findViewById(R.id.img_add_photo);
        holder.img_add_record = (ImageView) convertView.findViewById(R.id.img_add_record);
        holder.img_audio = (ImageView) convertView.findViewById(R.id.img_audio);
        holder.tv_audio_info = (TextView) convertView.findViewById(R.id.tv_audio_info);
        holder.layout_audio = (RelativeLayout) convertView.findViewById(R.id.layout_audio);
        holder.rl_toparea = (RelativeLayout) convertView.findViewById(R.id.rl_toparea);

        holder.img_icon.setTag(Item_ImageView);
        holder.img_delete.setTag(Item_Delete);
        holder.img_exchange_prev.setTag(Item_exchange_prev);
        holder.img_exchange_next.setTag(Item_exchange_next);
        holder.img_audio.setTag(Item_Play);
        holder.img_rotate.setTag(Item_Rotate);
        holder.img_add_foot.setTag(Item_Add_Foot);
        holder.img_add_note.setTag(Item_Add_Note);
        holder.img_add_photo.setTag(Item_Add_Photo);
        holder.img_add_record.setTag(Item_Add_Record);

        // The tag is what lets a recycled view skip the findViewById lookups.
        convertView.setTag(holder);

        return convertView;
    }

    /**
     * Chooses one of three row kinds by position: map row, bottom row, or a data row that is
     * recycled or created and then fully reset and refilled from its TraceAction.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int width = DefinitionAdv.getScreenWidth();
        Log.e("ShowFootPrint_SdkMap", "  position  " + position);
        Log.e("refreshme", "  position  " + position + "   iposition  " + iPosition);

        // The map row gets a minimal holder with only the go button, wired to the listener's
        // gotoMap.
        if (isCoord && position == 0) {
            Log.e("ShowFootPrint_SdkMap", " isCoord&&position==0 ");
            convertView = layoutMap;

            final ViewHolder holder = new ViewHolder();

            holder.img_audio = (ImageView) convertView.findViewById(R.id.img_go);
            convertView.setTag(holder);
            holder.img_audio.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.gotoMap();
                }
            });
        } else if (position == getCount() - 1) {
            // The last position is always the bottom row, whether or not the map row is shown;
            // with no actions and isCoord false it is the only row.
            Log.e("refreshme", " ===========> position==getCount()-1 ");
            // A new holder is built on every bind because the same shared view is returned each
            // time.
            convertView = layoutBottom;

            final ViewHolder holder = new ViewHolder();

            convertView.setTag(holder);

            holder.img_add_foot = (ImageView) convertView.findViewById(R.id.img_add_foot);
            holder.img_add_note = (ImageView) convertView.findViewById(R.id.img_add_note);
            holder.img_add_photo = (ImageView) convertView.findViewById(R.id.img_add_photo);
            holder.img_add_record = (ImageView) convertView.findViewById(R.id.img_add_record);
            holder.ll_totop = (LinearLayout) convertView.findViewById(R.id.ll_totop);
            holder.rl_toparea = (RelativeLayout) convertView.findViewById(R.id.rl_toparea);
            holder.ll_addfoot_detail = (LinearLayout) convertView.findViewById(R.id.ll_addfoot_detail);

            // Tags set here mirror those of data rows; the click handler still reads the view id.
            holder.img_add_foot.setTag(Item_Add_Foot);
            holder.img_add_note.setTag(Item_Add_Note);
            holder.img_add_photo.setTag(Item_Add_Photo);
            holder.img_add_record.setTag(Item_Add_Record);

            // The bottom row's listeners carry its list position, so the broadcast index equals
            // dataSource.size(), e.g. 3 when three actions are listed.
            holder.img_add_foot.setOnClickListener(new buttonListener(holder, position));
            holder.img_add_note.setOnClickListener(new buttonListener(holder, position));
            holder.img_add_photo.setOnClickListener(new buttonListener(holder, position));
            holder.img_add_record.setOnClickListener(new buttonListener(holder, position));
            holder.rl_toparea.setOnClickListener(new buttonListener(holder, position));

            // The to-top strip is handled by the listener directly and sends no broadcast.
            holder.ll_totop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onTopButtonPress();
                }
            });
            // Restores the open or closed add panel from iPosition, because the shared bottom view
            // may still show a state left by a click.
            if (position == iPosition) {
                // 点击了我，ll_addfoot_detail出来
                Log.e("refreshme", "====");
                holder.img_add_foot.setVisibility(View.INVISIBLE);

                holder.ll_addfoot_detail.setVisibility(View.VISIBLE);
            } else {
                Log.e("refreshme", "not ====");
                holder.img_add_foot.setVisibility(View.VISIBLE);
                Log.e("refreshme", "not ==== 2");
                holder.ll_addfoot_detail.setVisibility(View.INVISIBLE);
                Log.e("refreshme", "not ====3 ");
            }

        } else {
            final ViewHolder holder;
            // A brand-new row comes from CreateView with its holder already attached.
            if (convertView == null) {
                Log.e("ShowFootPrint_SdkMap", " CreateView。。。s");
                convertView = CreateView();
                holder = (ViewHolder) convertView.getTag();

            } else {
                ViewHolder recycled = (ViewHolder) convertView.getTag();

                // The shared map and bottom views carry holders without the data-row fields, so
                // they are replaced by a new data row instead of being reused.
                if (convertView == layoutMap || convertView == layoutBottom) {
                    Log.e("ShowFootPrint_SdkMap", " convertView==layoutMap ");
                    convertView = CreateView();
                    recycled = (ViewHolder) convertView.getTag();

                }
                holder = recycled;
            }

            // Listeners are rebuilt on every bind so each one carries this row's current position;
            // a recycled view would otherwise report its old position.
            holder.img_icon.setOnClickListener(new buttonListener(holder, position));
            // Delete does not go through buttonListener or the broadcast; it removes the entry at
            // once.
            holder.img_delete
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            deleteCell(position);
                        }

                    });
            holder.img_exchange_prev.setOnClickListener(new buttonListener(holder, position));
            holder.img_exchange_next.setOnClickListener(new buttonListener(holder, position));
            holder.img_rotate.setOnClickListener(new buttonListener(holder, position));
            holder.img_add_foot.setOnClickListener(new buttonListener(holder, position));
            holder.img_add_note.setOnClickListener(new buttonListener(holder, position));
            holder.img_add_photo.setOnClickListener(new buttonListener(holder, position));
            holder.img_add_record.setOnClickListener(new buttonListener(holder, position));
            holder.img_audio.setOnClickListener(new buttonListener(holder, position));
            holder.tv_note.setOnClickListener(new buttonListener(holder, position));
            holder.rl_toparea.setOnClickListener(new buttonListener(holder, position));

            // Shift from list position to data index; with isCoord, position 1 is the first
            // action.
            int pos = position;
            if (isCoord) {
                pos = pos - 1;//为了多一个地图
            }

            TraceAction action = dataSource.get(pos);
            // The rotate button is hidden for types above zero and shown for zero and below.
            if (action.getType() > 0) {
                holder.img_rotate.setVisibility(View.INVISIBLE);
            } else {
                holder.img_rotate.setVisibility(View.VISIBLE);
            }

            // Default audio path; for type 1 it is replaced below, and the final value drives both
            // the play icon and the duration text.
            String audioPath = action.getActionAudioPath(lineMd5);
            // Keeps the add panel open on the row recorded in iPosition and closed everywhere
            // else, since recycled views keep whatever visibility they had.
            if (position == iPosition) {
                // 点击了我，ll_addfoot_detail出来
                holder.img_add_foot.setVisibility(View.INVISIBLE);
                holder.ll_addfoot_detail.setVisibility(View.VISIBLE);
            } else {
                holder.img_add_foot.setVisibility(View.VISIBLE);
                holder.ll_addfoot_detail.setVisibility(View.INVISIBLE);
            }

            // Clears the icon and hides the audio block so a recycled row shows nothing from the
            // action it showed before.
            holder.img_icon.setVisibility(View.VISIBLE);
            holder.img_icon.setImageBitmap(null);
            holder.img_icon.setImageHeight(0);
            holder.layout_audio.setVisibility(View.GONE);

            if (dataType) {
                holder.img_delete.setVisibility(View.INVISIBLE);// 分享类型就不要这个按钮了
            }
            // Both move buttons are re-enabled first because a recycled row may have been an end
            // row; with one action both end up disabled.
            holder.img_exchange_next.setEnabled(true);
            holder.img_exchange_prev.setEnabled(true);

            if (pos == 0) {
                holder.img_exchange_prev.setEnabled(false);
            }
            if (pos == dataSource.size() - 1) {
                holder.img_exchange_next.setEnabled(false);
            }

            // Holds the bitmap actually shown; stays null when neither the cache nor a type branch
            // supplies one.
            Bitmap bmpTemp = null;

            // Type 0 shows a picture and shows the audio block only when the action has a nonzero
            // record timestamp.
            if (action.getType() == 0) {
                if (action.getRecordTimeStamp() != 0)
                    holder.layout_audio.setVisibility(View.VISIBLE);

                String picpath = action.getActionImagePath(lineMd5);

                // Only the cached bitmap is used here; nothing is decoded from disk in this
                // branch.
                Bitmap bmp = ImageDownLoader.getInstance().showCacheBitmap(picpath, true, false);
                if (bmp != null) {
                    // Cuts to a square with the shorter side, e.g. an 800 by 600 bitmap is cut to
                    // 600 by 600.
                    int iSize = Math.min(bmp.getWidth(), bmp.getHeight());
                    bmpTemp = ImageUtil.cutBitmap(bmp, iSize, iSize, false);
                }
                if (bmpTemp != null) {
                    holder.img_icon.setVisibility(View.VISIBLE);
                    holder.img_icon.setImageBitmap(bmpTemp);
                } else {
                    // Without a cached bitmap, only shared lines fetch the picture by URL; other
                    // rows keep the cleared icon.
                    if (dataType) {
                        holder.img_icon.setVisibility(View.VISIBLE);
                        int resid = R.drawable.def_load;
                        // The guard keeps a zero width out of the division; for a 4000 by 3000
                        // image on a 1080-wide screen the height becomes 3000 * 1080 / 4000 = 810.
                        if (action.getImageWidth() >= 1 && action.getImageHeight() >= 1) {
                            holder.img_icon.setImageWidth(width);
                            holder.img_icon.setImageHeight(action.getImageHeight() * width / action.getImageWidth());
                        }
                        // Portrait images pick the second placeholder resource.
                        if (action.getImageWidth() < action.getImageHeight()) {
                            resid = R.drawable.def_load2;
                        }

                        // URL is the share base, the line key, then the action timestamp with a
                        // .jpg suffix; the local path is passed as well.
                        String url = NetWorkTools.getShareUrl() + lineMd5 + "/" + action.getTimeStamp() + ".jpg";

                        holder.img_icon.setUrl(url, picpath, resid);
                    }
                }
            } else if (action.getType() == 1) {

                // Type 1 always shows the audio block and looks for its file in the foot folder,
                // named by timestamp with an .amr suffix.
                holder.layout_audio.setVisibility(View.VISIBLE);

                audioPath = DefinitionAdv.getFootfolder(lineMd5) + action.getTimeStamp() + (".amr");

                Resources res = MyApp.getInstance().getResources();
                bmpTemp = BitmapFactory.decodeResource(res, R.drawable.icon_place_holder);

                holder.img_icon.setImageBitmap(bmpTemp);
            } else if (action.getType() == 2) {
                Resources res = MyApp.getInstance().getResources();
                bmpTemp = BitmapFactory.decodeResource(res, R.drawable.icon_text_holder);

                holder.img_icon.setImageBitmap(bmpTemp);
            }

            // Shows pause only when the shared player is on this row's exact path (case ignored)
            // and reports state 1; every other row shows play.
            if (RingPlayer
                    .getShareRingPlayer().currentPlayPath
                    .equalsIgnoreCase(audioPath)
                    && RingPlayer.getShareRingPlayer().state() == 1) {
                holder.img_audio.setImageResource(R.drawable.re_pause);
            } else {
                holder.img_audio.setImageResource(R.drawable.re_play);
            }

            // Duration is read from the file only when the audio block is visible, and cleared
            // otherwise so recycled rows drop the old text.
            if (holder.layout_audio.getVisibility() == View.VISIBLE) {
                int iDuration = AudioUtil.getAudioDuration(audioPath);

                holder.tv_audio_info
                        .setText(AudioUtil.getDurationFormat(iDuration));
            } else {
                holder.tv_audio_info.setText("");
            }

            holder.tv_note.setText(action.getActionNote());
            String strTVTimer = DateUtil.getFootLineTimeSimpleString(action.getTimeStamp());

            // The two fixed tag values are skipped; any other tag is formatted and appended after
            // the time.
            if (!action.getSpotTag().equalsIgnoreCase("DefSpotTag") && !action.getSpotTag().equalsIgnoreCase("NoFindSpotTag")) {
                String strTag = String.format(sAgeFormat, action.getSpotTag());

                // Text of 10 or more characters keeps only its first 9, e.g. 12 characters become
                // 9.
                if (strTag.length() >= 10) {
                    strTag = strTag.substring(0, 9);
                }

                strTVTimer += " " + strTag;
            }

            holder.tv_timer.setText(strTVTimer);

            Log.e("refreshme", "position=" + position + " iPosition="
                    + iPosition);
        }

        return convertView;
    }

    /**
     * Receives the map row's go tap and the bottom row's to-top tap; both are ignored while it is
     * null.
     */
    public void setTopButtonPressListener(TopButtonPressListener mButtonPressListener) {
        listener = mButtonPressListener;
    }

    public interface TopButtonPressListener {
        void onTopButtonPress();

        void gotoMap();
    }

    /**
     * Values of 1000 or more are divided by 1000 and given the km suffix, e.g. 2345 becomes 2.35;
     * smaller values keep the other suffix, e.g. 512.5 stays 512.5.
     */
    public String FormatDistance(float fDistance) {
        DecimalFormat format = new DecimalFormat("0.##");

        String s;
        float fResult = fDistance;

        if (fResult >= 1000) {
            fResult = fResult / (float) 1000;
            s = format.format(fResult)
                    + mContext.getResources().getString(R.string.spot_dist_km);
        } else {
            s = format.format(fResult)
                    + mContext.getResources().getString(R.string.spot_dist_mi);
        }

        return s;
    }

    /**
     * Splits seconds into hours, minutes and seconds, e.g. 3725 gives 1, 2 and 5.
     */
    public String FormatDuration_foot(int iDuration) {
        int iHour = iDuration / 3600;
        int iMinute = (iDuration % 3600) / 60;
        int iSecond = iDuration % 60;

        String strDuration;

        // With at least one hour the text is hours, a dot and minutes, dropping seconds, so 3725
        // gives 1.2 and the hour suffix; otherwise minutes, a dot and seconds, so 125 gives 2.5
        // and the minute suffix.
        if (iHour > 0)
            strDuration = iHour
                    + "."
                    + iMinute
                    + mContext.getResources()
                    .getString(R.string.hour);
        else
            strDuration = iMinute
                    + "."
                    + iSecond
                    + mContext.getResources().getString(
                    R.string.minute);

        return strDuration;

    }

    /**
     * Holds the row position and holder from bind time, so both must be replaced on each bind to
     * stay current.
     */
    class buttonListener implements View.OnClickListener {
        private int position;
        private ViewHolder mViewHolder;

        public buttonListener(ViewHolder view, int pos) {
            this.position = pos;
            this.mViewHolder = view;
        }


        @Override
        public void onClick(View view) {
            int tag = -1;
            // Maps the clicked view id to an event code; ids not listed leave the code at -1 and
            // nothing is broadcast.
            switch (view.getId()) {
                case R.id.img_icon: // 点击ListItem VIew

                    tag = Item_ImageView;
                    break;

                case R.id.img_exchange_prev:
                    tag = Item_exchange_prev;
                    break;

                case R.id.img_exchange_next:
                    // 往下
                    tag = Item_exchange_next;

                    break;

                case R.id.img_audio:

                    tag = Item_Play;

                    break;

                case R.id.tv_note:

                    tag = Item_Modify;

                    break;
                case R.id.img_rotate:

                    tag = Item_Rotate;

                    break;

                // Opens the add panel on this row at once, without waiting for a redraw; iPosition
                // is set below so a later bind keeps it open.
                case R.id.img_add_foot:
                    tag = Item_add_foot;
                    Log.e("refreshme", "img_add_foot　iPosition = " + iPosition);
                    mViewHolder.ll_addfoot_detail.setVisibility(View.VISIBLE);
                    mViewHolder.img_add_foot.setVisibility(View.GONE);
                    break;
                // Each add choice closes the panel and shows the add button again before the event
                // goes out.
                case R.id.img_add_note:
                    // 发送广播
                    tag = Item_Add_Note;
                    mViewHolder.ll_addfoot_detail.setVisibility(View.GONE);
                    mViewHolder.img_add_foot.setVisibility(View.VISIBLE);
                    break;
                case R.id.img_add_photo:
                    // 发送广播
                    tag = Item_Add_Photo;
                    mViewHolder.ll_addfoot_detail.setVisibility(View.GONE);
                    mViewHolder.img_add_foot.setVisibility(View.VISIBLE);
                    break;
                case R.id.img_add_record:
                    // 发送广播
                    tag = Item_Add_Record;
                    mViewHolder.ll_addfoot_detail.setVisibility(View.GONE);
                    mViewHolder.img_add_foot.setVisibility(View.VISIBLE);
                    break;
                case R.id.rl_toparea:
                    // 变成 隐藏
                    tag = Item_toparea;
                    mViewHolder.ll_addfoot_detail.setVisibility(View.GONE);
                    mViewHolder.img_add_foot.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            // Any click other than the add button clears iPosition, so at most one row keeps its
            // panel open.
            if (tag == Item_add_foot) {
                iPosition = position;
            } else {
                iPosition = -1;
            }

            // The iPosition update above runs even for unknown ids, but only a known code leads to
            // a broadcast.
            if (tag != -1) {
                // Converts back to a data index so receivers get the index into dataSource, not
                // the list row.
                int pos = position;
                if (isCoord) {
                    pos = pos - 1;
                }

                // The event is broadcast app-wide through MyApp rather than handed to a listener
                // on this adapter.
                Intent mIntent = new Intent("WEB_INTERFACE_EVNET");
                mIntent.putExtra("WEBINFTERFACE_TYPE", 1015);

                mIntent.putExtra("FOOT_LINE_EVENT_ID", pos);
                Log.e("test", "OnClickListener FOOT_LINE_EVENT_ID " + pos);
                mIntent.putExtra("FOOT_LINE_EVENT_TYPE", tag);

                // sendBroadcast returns before receivers run, so the player state read below is
                // the state from before this click is handled.
                MyApp.getInstance().sendBroadcast(mIntent);

                // The bound check skips the bottom row, whose index equals the list size.
                if (tag == Item_Play) {
                    if (pos < dataSource.size()) {
                        TraceAction action = dataSource.get(pos);
                        String audioPath = action
                                .getActionAudioPath(lineMd5);

                        // If another path (or none) was current, the icon switches to pause; if
                        // this path was already current, it switches to play.
                        if (!RingPlayer
                                .getShareRingPlayer().currentPlayPath
                                .equalsIgnoreCase(audioPath)) {
                            mViewHolder.img_audio.setImageResource(R.drawable.re_pause);
                        } else {
                            mViewHolder.img_audio.setImageResource(R.drawable.re_play);
                        }


                    }

                }
            }
        }
    }

    /**
     * Caches the child views of one row; the map and bottom rows fill only the fields they
     * contain.
     */
    private class ViewHolder {
        private LinearLayout ll_totop;
        private RoundedImageView img_icon;
        private TextView tv_note;
        private TextView tv_timer;
        private ImageView img_delete;
        private ImageView img_exchange_prev;
        private ImageView img_exchange_next;
        private ImageView img_audio;
        private TextView tv_audio_info;
        private ImageView img_rotate;
        private ImageView img_add_foot;
        private ImageView img_add_note;
        private ImageView img_add_photo;
        private ImageView img_add_record;
        private RelativeLayout layout_audio;
        private RelativeLayout rl_toparea;
        private LinearLayout ll_addfoot_detail;
    }

    /**
     * Takes a list position and shifts it for the map row, so with isCoord position 2 removes data
     * index 1.
     */
    private void deleteCell(int index) {
        int indexData = index;

        if (isCoord)
            indexData--;//为了多一个地图

        // The same data index is removed here and passed to ShowFootPrint_SdkMap, so both must
        // hold entries in the same order.
        dataSource.remove(indexData);
        ShowFootPrint_SdkMap.deleteItemOnly(indexData);

        Log.e("deleteCell", "deleteCell index= " + index);
        Log.e("deleteCell", "deleteCell indexData= " + indexData);

        // Redraw rebinds every row, giving each listener its new position after the shift.
        notifyDataSetChanged();
    }

    private void deleteCell(final View v, final int index) {
        Animation.AnimationListener al = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                int indexData = index;

                if (isCoord)
                    indexData--;//为了多一个地图

                dataSource.remove(indexData);
                ShowFootPrint_SdkMap.deleteItemOnly(indexData);

                ViewHolder tag = (ViewHolder) v.getTag();
                Log.e("deleteCell", "deleteCell index= " + index);
                Log.e("deleteCell", "deleteCell indexData= " + indexData);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        };

        collapse(v, al);
    }

    private void collapse(final View v, Animation.AnimationListener al) {
        final int initialHeight = v.getMeasuredHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                    Log.e("test", "View.GONE called ok");
                } else {
                    v.getLayoutParams().height = initialHeight
                            - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                    Log.e("deleteCell", "View.GONE called no ");
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (al != null) {
            anim.setAnimationListener(al);
        }
        anim.setDuration(CustomFootLineAdapter.ANIMATION_DURATION);
        v.startAnimation(anim);
    }

}

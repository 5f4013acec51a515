/*
 * Binds a list of TraceLineAdapterObject entries to list rows, and each entry's adapter type picks
 * its row. Types 99 and 100 get one of two shared title views, and 101 gets a shared empty
 * placeholder. Every other type gets a recycled footprint row filled from its TraceLine: a cover
 * image from the ImageDownLoader cache, or a default drawable with an online fetch for type 103,
 * plus the title, icon, elapsed time and formatted distance and duration. The delete and share
 * buttons on each row report the row position and a click code to the OnFootListClickListener
 * given at construction.
 */
package com.alnora.gzhgspb.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.image.ImageDownLoader;
import com.alnora.gzhgspb.image.RoundedImageView;
import com.alnora.gzhgspb.trace.DateUtil;
import com.alnora.gzhgspb.trace.TraceLine;
import com.alnora.gzhgspb.trace.TraceLineAdapterObject;

import java.text.DecimalFormat;
import java.util.List;

public class CustomFootListViewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
    private Context mContext;//运行上下文
    /**
     * Kept as the same list the caller passed, so edits the caller makes to it are what the
     * adapter reads; a null list makes getCount return 0.
     */
    final List<TraceLineAdapterObject> dataSource;             // 可控制的数据源
    /**
     * Inflated once in the constructor and returned for every type 101 row, so all empty rows
     * share this one view.
     */
    public View layoutEmpty;
    View layoutTitle;
    /**
     * Second instance of the title layout, holding the network footline text for type 100 rows,
     * kept apart from layoutTitle so each header keeps its own text.
     */
    View layoutNetworkTitle;
    final OnFootListClickListener listener; //监听回掉事件

    /***
     * 构造函数
     *
     * @param c
     * @param resource
     */
    public CustomFootListViewAdapter(Context c, List<TraceLineAdapterObject> resource, OnFootListClickListener listener) {
        super();
        this.listener = listener;
        mContext = c;
        dataSource=resource;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Header and empty views are inflated once with no parent and handed back for every
        // matching row instead of going through the ViewHolder recycling path.
        layoutEmpty = mInflater.inflate(R.layout.showfootlistitem_empty, null);
        layoutTitle = mInflater.inflate(R.layout.showfootlistitem_title, null);
        TextView textView = (TextView) layoutTitle.findViewById(R.id.tv_myfootstep);
        if(textView != null) textView.setText(MyApp.getInstance().getApplicationContext().getString(R.string.myfootline));

        layoutNetworkTitle = mInflater.inflate(R.layout.showfootlistitem_title, null);
        TextView textView1 = (TextView) layoutNetworkTitle.findViewById(R.id.tv_myfootstep);
        if(textView1 != null) textView1.setText(MyApp.getInstance().getApplicationContext().getString(R.string.network_footline));

        ImageDownLoader.getInstance();
    }

    @Override
    public int getCount() {
        return dataSource == null ? 0 : dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing for a null list or a position outside 0..size-1.
        return dataSource == null || position < 0 || position >= dataSource.size() ? null : dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item across insertions or
        // deletions.
        return position;
    }

    /**
     * Caches the child views of one footprint row so a recycled row skips the findViewById
     * lookups; it is stored as the row's tag.
     */
    private class  ViewHolder{
        private RoundedImageView mimageView;//保存miconView对象
        private TextView tvTitle;//保存景点的名字的对象
        private TextView alltime;//景点的总时间
        private TextView alldistance;//景点的总里程
        private TextView systime;//显示系统的时间
        private TextView footplacename;//显示结束的地址名字
        private RelativeLayout rl_image;
        private ImageView ivUser_icon;
        private ImageView btn_delete;
        private ImageView btn_share;
    }

    /**
     * 重写adapter的getView方法
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Image area height is the screen width divided by DefinitionAdv.dRatio, truncated to int;
        // it sizes both the empty placeholder and each row's image container.
        int sw = DefinitionAdv.getScreenWidth();
        int iImgHeight = (int) (sw / DefinitionAdv.dRatio);

        final TraceLineAdapterObject obj = dataSource.get(position);
        if(obj.getAdapterType() == 99){
            //myfootstep 带定位的标题
            convertView = layoutTitle;
        }else if (obj.getAdapterType() == 100) {
            //redbook 不带定位的标题
            convertView = layoutNetworkTitle;
        }else if (obj.getAdapterType() == 101) {
            //空
            RelativeLayout tmp = (RelativeLayout)layoutEmpty.findViewById(R.id.ifempty);
            if(tmp != null){
                RelativeLayout.LayoutParams lp =  new RelativeLayout.LayoutParams(sw, iImgHeight);
                tmp.setLayoutParams(lp);
            }
            convertView = layoutEmpty;
        }else {
            //足迹条目
            if(convertView != null){
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if(viewHolder == null){
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.showfootlistitemv2, null);
                viewHolder.mimageView = (RoundedImageView) convertView.findViewById(R.id.iv_ico);// 得到封面图片对象
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_spot_tile);// 得到标题对象
                viewHolder.alltime = (TextView) convertView.findViewById(R.id.tv_spot_time);// 得到总时间对象
                viewHolder.alldistance = (TextView) convertView.findViewById(R.id.tv_spot_distance);// 总里程对象
                viewHolder.systime = (TextView) convertView.findViewById(R.id.systime);// 系统的时间对象
                viewHolder.footplacename = (TextView) convertView.findViewById(R.id.footplacename);
                viewHolder.rl_image = (RelativeLayout) convertView.findViewById(R.id.rl_image);
                viewHolder.ivUser_icon = (ImageView) convertView.findViewById(R.id.user_icon);
                viewHolder.btn_delete = (ImageView) convertView.findViewById(R.id.btn_delete);
                viewHolder.btn_share = (ImageView) convertView.findViewById(R.id.btn_share);
                // The image container is sized only when the row is first created; recycled rows
                // keep the size set then.
                RelativeLayout.LayoutParams lp =  new RelativeLayout.LayoutParams(sw, iImgHeight);
                viewHolder.rl_image.setLayoutParams(lp);
                convertView.setTag(viewHolder);
            }

            final TraceLine line=obj.getTraceLine();//得到足迹路线数据
            String picpath=line.getFrontCoverPath();//获取足迹的保存在本地的封面图路径
            // New listeners are set on every bind so a recycled row reports its current position,
            // not the one it was created for.
            viewHolder.btn_delete.setOnClickListener(new buttonListener(position));
            viewHolder.btn_share.setOnClickListener(new buttonListener(position));

            Bitmap bmp=null;
            if(picpath!=null){
                Log.e("HHEE", "foot picpath:"+picpath);
                bmp= ImageDownLoader.getInstance().showCacheBitmap(picpath);//从缓存中读取封面图
            }
            // A cache hit shows the stored cover; otherwise the default cover goes up first, and
            // only type 103 entries go on to request the cover from its URL, also passing the
            // local path and a loading drawable.
            if(bmp!=null) {//显示本地保存的封面图
                viewHolder.mimageView.setImageBitmap(bmp);
            }else {//封面图还没有保存到手机上，先显示默认的图
                viewHolder.mimageView.setImageResource(R.drawable.cover2);
                if(obj.getAdapterType() == 103){//type = 103的有服务器网址的情况下去下载在线的足迹
                    viewHolder.mimageView.setUrl(line.getFrontCoverUrl(), line.getFrontCoverPath(),R.drawable.def_load);
                }
            }
            viewHolder.tvTitle.setText(line.getLineTitle());//显示路线的名称
            viewHolder.ivUser_icon.setImageBitmap(line.getFrontIcon(mContext));//获取头像
            String times=DateUtil.gettimetake(line.getTimer());//计算当前时间之前
            viewHolder.systime.setText(times);//显示

            String dis = FormatDistance(line.getSumDist());//计算距离格式
            // getSumTimer is divided by 1000 and cast to int before formatting, so it is treated
            // as milliseconds and fractional seconds are dropped.
            String hmm = FormatDuration_foot((int)(line.getSumTimer()/1000));//计算时间
            viewHolder.alltime.setText(hmm);//总时间
            viewHolder.alldistance.setText(dis);//总里程

            viewHolder.footplacename.setText(line.FormatDistance());
        }
        return convertView;
    }

    //计算里程
    public String FormatDistance(float fDistance) {//单位：M 转换为 米 或 公里 并格式化输出
        // Values of 1000 or more are divided by 1000 and get the km suffix, smaller ones keep the
        // metre suffix; the 0.## pattern drops trailing zeros, e.g. 2500 gives 2.5 plus the km
        // string and 350 gives 350 plus the metre string.
        DecimalFormat df = new DecimalFormat("0.##");
        float fResult = fDistance;
        String sRet = "";

        if (fResult >= 1000.0f) {
            fResult = fResult / 1000.0f;
            sRet = df.format(fResult) + mContext.getResources().getString(R.string.spot_dist_km);
        } else {
            sRet = df.format(fResult) + mContext.getResources().getString(R.string.spot_dist_mi);
        }

        return sRet;
    }

    //耗费的时间
    public String FormatDuration_foot(int iDuration)
    //单位：秒 转换为 (XX.XX小时)-(XX.XX分钟) 并格式化输出
    {
        // Only iHour decides the unit, and the output divides the whole duration rather than its
        // parts, e.g. 5400 s gives iHour 1 and 1.5 plus the hour string, while 90 s gives iHour 0
        // and 1.5 plus the minute string.
        int iHour = iDuration / 3600;
        int iMinute = (iDuration % 3600) / 60;
        int iSecond = iDuration % 60;

        String strDuration="";
        if (iHour > 0) {
            strDuration = new DecimalFormat("0.##").format(iDuration / 3600.0) + mContext.getResources().getString(R.string.hour);
        }
        else {
            strDuration = new DecimalFormat("0.##").format(iDuration / 60.0) + mContext.getResources().getString(R.string.minute);
        }

        return strDuration;
    }

    /**
     * Created on each bind with the row position; the clicked view's id picks the code passed to
     * the listener.
     */
    class buttonListener implements View.OnClickListener{
        private int position;
        public buttonListener(int pos){
            position = pos;
        }
        @Override
        public void onClick(View view){
            int tag = -1;
            switch (view.getId()){
                case R.id.btn_share:
                    tag = OnFootListClickListener.SHARE_CLICK;
                    break;
                case R.id.btn_delete:
                    tag = OnFootListClickListener.DELETE_CLICK;
                    break;
                default:
                    break;
            }
            // Only the share and delete ids map to a code here, so an unknown id leaves tag at -1
            // and nothing is reported; EDIT_CLICK is never sent from this class.
            if(tag > 0 && listener != null) listener.onClick(position, tag);
        }
    }

    //ListItem事件接口
    public interface OnFootListClickListener {
        /**
         * Click codes passed as the second onClick argument; all are positive, which matches the
         * tag > 0 check in buttonListener.
         */
        public final int SHARE_CLICK = 1;
        public final int EDIT_CLICK = 2;
        public final int DELETE_CLICK = 3;

        // listItem按钮点击
        public void onClick(int position, int tag);
    }
}

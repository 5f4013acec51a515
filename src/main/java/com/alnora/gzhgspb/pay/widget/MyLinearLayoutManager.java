package com.alnora.gzhgspb.pay.widget;

import android.content.Context;

import com.alnora.gzhgspb.total.widget.SyLinearLayoutManager;

/**
 * 支付页列表：按全部子项的大小测量（wrap_content）
 */
public class MyLinearLayoutManager extends SyLinearLayoutManager {

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}

/*
 * Displays serial codes with expiry date and number, showing either a status label for used codes
 * or a share button for unused ones. Share taps reach the optional listener as a row position, and
 * the first row is drawn in bold.
 */
package com.alnora.gzhgspb.pay.widget;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.pay.object.SerialNumberObject;

import java.util.List;

public class ShowSerialNumberAdapter extends RecyclerView.Adapter {
    private List<SerialNumberObject> serialNumberObjectList;

    /**
     * Optional; share taps are dropped while it is null.
     */
    private ShowSerialNumberAdapter.ShowSerialNumberAdapterListener listener;
    public interface ShowSerialNumberAdapterListener{
        void onShareButtonPress(int position);
    }
    public void setShowSerialNumberAdapterListener(ShowSerialNumberAdapterListener showSerialNumberAdapterListener) {
        listener = showSerialNumberAdapterListener;
    }
    /**
     * The list is kept as given, so its order is the display order and row 0 is whatever the
     * caller put first.
     */
    public ShowSerialNumberAdapter(List<SerialNumberObject> list) {
        serialNumberObjectList = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_show_serial_number, parent, false);
        ShowSerialNumberAdapter.ShowSerialNumberViewHolder showSerialNumberViewHolder = new ShowSerialNumberAdapter.ShowSerialNumberViewHolder(view);
        return showSerialNumberViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ShowSerialNumberAdapter.ShowSerialNumberViewHolder){
            ShowSerialNumberAdapter.ShowSerialNumberViewHolder viewHolder = (ShowSerialNumberAdapter.ShowSerialNumberViewHolder)holder;

            SerialNumberObject serialNumberObject = serialNumberObjectList.get(position);
            viewHolder.tv_exp_date.setText(serialNumberObject.strExpDate);
            viewHolder.tv_serial_number.setText(serialNumberObject.serialNumber);
            // Used codes show their status label and lose the share button; unused ones hide the
            // label and offer sharing. For entries built by DataUtil.getCodes, a used code always
            // carries either the expired or the used label.
            if (serialNumberObject.isUsed) {
                //已经使用
                viewHolder.tv_is_used.setText(serialNumberObject.strStatusLabel);
                viewHolder.tv_is_used.setVisibility(View.VISIBLE);

                viewHolder.btn_share.setVisibility(View.GONE);
            } else {
                //尚未使用
                viewHolder.tv_is_used.setVisibility(View.GONE);
                viewHolder.btn_share.setVisibility(View.VISIBLE);
            }

            // Both branches set every typeface because holders are reused; otherwise a recycled
            // first row would leave bold text in later rows.
            if (position == 0) {
                viewHolder.tv_is_used.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                viewHolder.tv_exp_date.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                viewHolder.tv_serial_number.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            } else {
                viewHolder.tv_is_used.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                viewHolder.tv_exp_date.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                viewHolder.tv_serial_number.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return serialNumberObjectList != null ? serialNumberObjectList.size() : 0;
    }

    public class ShowSerialNumberViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_exp_date;
        public TextView tv_serial_number;
        public TextView tv_is_used;
        public Button btn_share;

        /**
         * Looks up the four views once per holder, so binding only sets text and visibility.
         */
        public ShowSerialNumberViewHolder(View itemView) {
            super(itemView);
            tv_exp_date = (TextView)itemView.findViewById(R.id.tv_exp_date);
            tv_serial_number = (TextView)itemView.findViewById(R.id.tv_serial_number);
            tv_is_used = (TextView)itemView.findViewById(R.id.tv_is_used);

            btn_share = (Button)itemView.findViewById(R.id.btn_share);
            // getLayoutPosition is read at tap time so the position matches the row as currently
            // laid out.
            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShareButtonPress(getLayoutPosition());
                    }
                }
            });
        }
    }
}

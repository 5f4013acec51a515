/*
 * Shows a list of payment methods as icon-and-name rows and passes row taps to an optional
 * listener as a position. The first row also shows a recommendation line built from its name.
 */
package com.alnora.gzhgspb.pay.widget;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.pay.object.PaymentMethodObject;

import java.util.List;

public class PaymentMethodAdapter extends RecyclerView.Adapter {


    /**
     * Optional; set through setPaymentMethodOnClickListener and may stay null.
     */
    private PaymentMethodAdapter.PaymentMethodOnClickListener paymentMethodOnClickListener;
    public interface PaymentMethodOnClickListener{
        void onPaymentMethodItemOnClick(int position);
    }
    public void setPaymentMethodOnClickListener(PaymentMethodOnClickListener listener) {
        paymentMethodOnClickListener = listener;
    }

    private List<PaymentMethodObject> list;
    /**
     * The caller's list is used as is, so later changes to it need a notify call to show up.
     */
    public PaymentMethodAdapter(List<PaymentMethodObject> dataSource) {
        list = dataSource;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_payment_method, parent, false);
        PaymentMethodAdapter.PaymentMethodViewHolder PaymentMethodViewHolder = new PaymentMethodAdapter.PaymentMethodViewHolder(view);
        return PaymentMethodViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PaymentMethodAdapter.PaymentMethodViewHolder){
            PaymentMethodAdapter.PaymentMethodViewHolder viewHolder = (PaymentMethodAdapter.PaymentMethodViewHolder)holder;

            PaymentMethodObject PaymentMethodObject = list.get(position);
            viewHolder.imageView.setImageResource(PaymentMethodObject.icon_resid);
            viewHolder.tv_name.setText(PaymentMethodObject.name);
            // The recommend line must be hidden again for other rows because holders are reused;
            // the format string receives the method name.
            if (position == 0) {
                viewHolder.tv_recommend.setVisibility(View.VISIBLE);
                viewHolder.tv_recommend.setText(String.format(viewHolder.itemView.getContext().getString(R.string.recommend_use_payment_method), PaymentMethodObject.name));
            } else {
                viewHolder.tv_recommend.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return list != null ? list.size() : 0;
    }

    class PaymentMethodViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView tv_name;
        public TextView tv_recommend;


        PaymentMethodViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.imageView);
            tv_name = (TextView)itemView.findViewById(R.id.tv_name);
            tv_recommend = (TextView) itemView.findViewById(R.id.tv_recommend);
            // Click handling is set once per holder; getLayoutPosition gives the row's current
            // position, and taps are ignored while no listener is set.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (paymentMethodOnClickListener != null) {
                        paymentMethodOnClickListener.onPaymentMethodItemOnClick(getLayoutPosition());
                    }
                }
            });
        }
    }
}

/*
 * Lists products as rows with amount, name and a checkbox, keeping one row selected through
 * positionChecked. A checkbox tap stores the new position, tells the optional listener and rebinds
 * all rows so that only that row stays checked.
 */
package com.alnora.gzhgspb.pay.widget;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.pay.object.Biz_content;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter {
    /**
     * Index of the selected row, read in onBindViewHolder; it starts at the first row and is
     * public so callers can read or preset it.
     */
    public int positionChecked = 0;


    private String strMoneyUnit = "";
    private ProductAdapter.ProductOnClickListener productOnClickListener;
    public interface ProductOnClickListener{
        void onProductItemOnClick(int position);
    }
    public void setProductOnClickListener(ProductAdapter.ProductOnClickListener listener) {
        productOnClickListener = listener;
    }

    /**
     * Held exactly as passed in, so changes the caller makes are seen on the next bind.
     */
    private List<Biz_content> list;
    public ProductAdapter(List<Biz_content> dataSource) {
        list = dataSource;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_product, parent, false);
        ProductViewHolder ProductViewHolder = new ProductViewHolder(view);
        return ProductViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProductViewHolder){
            ProductViewHolder viewHolder = (ProductViewHolder) holder;

            Biz_content biz_content = list.get(position);
            // Both states are set because a reused holder may still show an old check.
            if (position == positionChecked) {
                viewHolder.checkBox_adapter.setChecked(true);
            } else {
                viewHolder.checkBox_adapter.setChecked(false);
            }
            // With a single product the checkbox is hidden but keeps its space, as INVISIBLE does.
            if (list.size() == 1) {
                viewHolder.checkBox_adapter.setVisibility(View.INVISIBLE);
            }
            // An empty amount label falls back to the total amount followed by the money unit from
            // OtherAppUtil.
            String strAmount = biz_content.getTotal_amount_label();
            if (strAmount.equals("")) {
                strAmount = biz_content.getTotal_amount() + OtherAppUtil.getMoneyUnit();
            }
            viewHolder.tv_amount_adapter.setText(strAmount);
            viewHolder.tv_goods_name_adapter.setText(biz_content.getBody());




        }


    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_amount_adapter;
        public TextView tv_goods_name_adapter;
        public CheckBox checkBox_adapter;




        ProductViewHolder(View itemView) {
            super(itemView);
            tv_amount_adapter = (TextView)itemView.findViewById(R.id.tv_amount_adapter);
            tv_goods_name_adapter = (TextView)itemView.findViewById(R.id.tv_goods_name_adapter);
            checkBox_adapter = (CheckBox)itemView.findViewById(R.id.checkBox_adapter);

            // Only the checkbox selects; tapping elsewhere in the row does nothing here.
            checkBox_adapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(ProductViewHolder.class.getSimpleName(), "getLayoutPosition()=" + getLayoutPosition());

                    positionChecked = getLayoutPosition();
                    if (productOnClickListener != null) {
                        productOnClickListener.onProductItemOnClick(positionChecked);
                    }
                    // Rebinding every row is what clears the check on the previously selected row.
                    notifyDataSetChanged();
                }
            });
        }
    }
}

package com.alnora.gzhgspb.total.detail;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnora.gzhgspb.data.RefObject;
import com.alnora.gzhgspb.total.util.WebViewActivity;

import java.util.List;

/**
 * 简介下面的参考资料列表，有链接的点击后打开网页
 */
public class RefAdapter extends RecyclerView.Adapter<RefAdapter.RefViewHolder> {
    private List<RefObject> refs;

    public RefAdapter(List<RefObject> refs) {
        this.refs = refs;
    }

    @Override
    public RefViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        return new RefViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RefViewHolder holder, int position) {
        final RefObject ref = refs.get(position);
        holder.tv_name.setText(ref.name);
        if (ref.url.isEmpty()) {
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), WebViewActivity.class);
                    intent.putExtra("url", ref.url);
                    v.getContext().startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return refs.size();
    }

    public class RefViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;

        public RefViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}

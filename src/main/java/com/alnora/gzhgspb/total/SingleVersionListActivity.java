package com.alnora.gzhgspb.total;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.DensityUtil;
import com.alnora.gzhgspb.happytour.utils.XMEnDecrypt;
import com.alnora.gzhgspb.total.network.ConnectServerObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SingleVersionListActivity extends MyActivity {
    private RecyclerView recyclerView;
    /**
     * Filled once by initData. The adapter and the click handler both index into it by position.
     */
    private List<ListObject> list;
    private MyGridAdapter myGridAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_version_list);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Three cells per row. onCreateViewHolder fixes each cell's height at 48 dp.
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 3));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        list = new ArrayList<>();
        myGridAdapter = new MyGridAdapter();
        recyclerView.setAdapter(myGridAdapter);

        initData();
    }

    private void initData() {
        InputStream inputStream = null;
        InputStream isEnecript = null;
        try {
            inputStream = getAssets().open("apps.csv");
            isEnecript = XMEnDecrypt.XMDecrypt(inputStream);
            String s = ConnectServerObject.readInputStream(isEnecript);

            // String.split drops trailing empty strings, so a final newline adds no item. A blank
            // line in the middle has no comma, so temp[1] throws and the catch below ends the
            // loop.
            String[] item = s.split("\n");
            for(int i=0; i<item.length; i++) {
                String[] temp = item[i].split(",");
                ListObject listObject = new ListObject();
                // trim removes surrounding spaces and a trailing carriage return. For example, the
                // line "Foo , a.b.c" ending in a carriage return gives the name "Foo" and the
                // package "a.b.c".
                listObject.name = temp[0].trim();
                listObject.packageName = temp[1].trim();

                list.add(listObject);
            }

            // Tells the adapter, which was attached in onCreate while the list was still empty, to
            // rebind with the parsed rows. This call is skipped if parsing throws.
            myGridAdapter.notifyDataSetChanged();

        } catch (IOException  e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (isEnecript != null)
                    isEnecript.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class ListObject {
        public String name;
        public String packageName;
    }

    private void toDownload(String packageName) {
        // The market scheme asks an installed store app to show the listing for the given package
        // id.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private class MyGridAdapter extends RecyclerView.Adapter<MyGridAdapter.MyGridViewHolder> {
        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(MyGridViewHolder holder, int position) {
            holder.textView.setText(list.get(position).name);
        }

        @Override
        public MyGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout linearLayout = new LinearLayout(parent.getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(48));
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setGravity(Gravity.CENTER);

            TextView textView = new TextView(parent.getContext());
            ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setTextColor(getResources().getColor(R.color.color_orange));
            textView.setTextSize(16);
            textView.setLayoutParams(layoutParams1);
            // setFlags replaces all of the paint's flags with underline alone, so anti-aliasing
            // has to be switched back on in the next line.
            textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            textView.getPaint().setAntiAlias(true);
            // The fixed id lets MyGridViewHolder find this TextView again through findViewById.
            textView.setId(0x112233);

            linearLayout.addView(textView);

            return new MyGridViewHolder(linearLayout);
        }

        public class MyGridViewHolder extends RecyclerView.ViewHolder{
            public TextView textView;
            public MyGridViewHolder(View itemView) {
                super(itemView);

                textView = (TextView) itemView.findViewById(0x112233);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition gives the row's current position in the layout, which
                        // picks the matching list entry.
                        final int pos = getLayoutPosition();
                        String packageName = list.get(pos).packageName;

                        toDownload(packageName);
                    }
                });
            }
        }
    }
}

/*
 * Shows a one-column list of question-and-answer pairs read from the bundled asset QA.txt.
 * onCreate attaches the inner MyAdapter to a GridView first, then parses the asset as a JSON array
 * into the shared list field and notifies the adapter, so rows appear only once parsing is done.
 * MyAdapter reads that same list on every call, and ViewHolder caches the two TextViews of each
 * inflated row so that recycled rows skip the view lookups.
 */
package com.alnora.gzhgspb.total;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.total.network.ConnectServerObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QAActivity extends MyActivity {

    /**
     * Each entry is a two-element array: index 0 holds the question title from "name" and index 1
     * its answer from "desc". The adapter reads entries by position.
     */
    private ArrayList<String[]> list = new ArrayList<String[]>();

    GridView listView;
    private MyAdapter myAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_qa);
        Log.e("RouteMainFragment","onCreateView1");
        listView = (GridView) findViewById(R.id.list);
        myAdapter = new MyAdapter(this);
        listView.setAdapter(myAdapter);
        // With a single column the grid lays its rows out like a vertical list.
        listView.setNumColumns(1);

        Log.e("RouteMainFragment","onCreateView2");

        // Any failure stops the loop, whether the asset is missing or an object lacks "name" or
        // "desc". Entries added before the failure stay in the list and are still shown.
        try {
            InputStream inputStream = MyApp.getInstance().getAssets().open("QA.txt");
            String jsonString = ConnectServerObject.readInputStream(inputStream);

            JSONArray jsonObj = new JSONArray(jsonString);
            for (int i=0;i<jsonObj.length();i++) {
                JSONObject tempJson = jsonObj.getJSONObject(i);

                String name = tempJson.getString("name");
                String detail = tempJson.getString("desc");

                Log.e("QAoutput","name="+name);
                Log.e("QAoutput","desc="+detail);

                String[] temp = {name,detail};
                list.add(temp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e2) {
            e2.printStackTrace();
        }

        Log.e("RouteMainFragment","onCreateView2 list="+list.size());
        // The adapter was attached before parsing, so it must be told that the data changed before
        // it redraws with the loaded entries.
        myAdapter.notifyDataSetChanged();
        myAdapter.notifyDataSetInvalidated();
    }

    /** 问答列表适配器 */
    private class MyAdapter extends BaseAdapter {

        private Context context;

        public MyAdapter(Context c) {
            this.context = c;
        }

        @Override
        public int getCount() {
            return list != null? list.size():0;
        }

        @Override
        public Object getItem(int position) {
            return list != null && position >= 0 && position < list.size()? list.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so an id follows the row's place in the list
            // rather than its content.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A new row is inflated only when there is no view to recycle. Its TextViews are
            // stored in the tag so that later reuse takes them from the holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.view_qa_adapter,null);

                holder.tvTitle  = (TextView)convertView.findViewById(R.id.tv_title);
                holder.tvDetail = (TextView)convertView.findViewById(R.id.tv_detail);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }



            Log.e("RouteMainFragment","position="+position);
            // Rows are numbered from 1, so position 0 shows as "1. " followed by the question
            // title.
            int iIndex = position + 1;
            // A position outside the list leaves a recycled row's previous text in place.
            if (position >= 0 && position < list.size()) {
                String[] tempString = list.get(position);

                holder.tvTitle.setText(iIndex+ ". "+tempString[0]);
                holder.tvDetail.setText(tempString[1]);

                Log.e("RouteMainFragment",position+" onCreateView2 list.get(position)[0]="+tempString[0]);
            }

            return convertView;
        }

    }

    /**
     * Holds the title and detail TextViews of one inflated row and is attached to that row as its
     * tag.
     */
    private class ViewHolder {
        TextView tvTitle;
        TextView tvDetail;
    }
}

/*
 * Shows the spinner's choices as a list inside an AlertDialog instead of the platform drop-down,
 * and applies the picked row back to the spinner. A click builds a fresh adapter over the
 * caller-supplied list, shows the dialog and places it from a y offset built from the set height,
 * the status bar, the item count and the screen density. A row tap goes through setSelectionItems,
 * which records the index, notifies the listener, selects it on the spinner and closes the dialog.
 * The dialog and the current index are static, so every instance of this spinner shares them, and
 * the highlighted row follows whichever spinner was set last.
 */
package com.alnora.gzhgspb.spinner;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;
import com.alnora.gzhgspb.happytour.utils.GenUtil;

import java.util.ArrayList;

/**
 * setList must be called before the first click, since performClick reads the list's size without
 * a null check.
 */
public class SpinnerOnlyForSelect extends Spinner {

    int itemheight;
    /**
     * Static, so at most one dialog is tracked across all instances; performClick replaces it and
     * a row tap dismisses it and clears it back to null.
     */
    public static AlertDialog dialog = null;

    /**
     * 记录当前的下标
     */
    @SuppressWarnings("static-access")
    public static int currentIndex = 0;
    ListView listview;

    private ArrayList<String> list;

    TextView label;
    /**
     * Only stored and returned here; the dialog built below does not read it.
     */
    int titleresid = R.string.foot_select_spinner;

    private static String TAG = "SpinnerOnlyForSelect";

    public SpinnerOnlyForSelect(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Base vertical offset in pixels, added first in performClick's y position; it stays 0 until
     * setHeight is called.
     */
    int heightsss;

    public void setHeight(int height) {
        this.heightsss = height;
    }

    public int getTitleresid() {
        return titleresid;
    }

    public void setTitleresid(int titleresid) {
        this.titleresid = titleresid;
    }

    /**
     * Gets the new index after currentIndex is updated and before the spinner's own selection
     * changes.
     */
    public interface OnSpinnerChangedListener {

        public void onSpinnerChanged(int index);

    }

    private OnSpinnerChangedListener mOnSpinnerChangedListener = null;

    public void setOnSpinnerChangedListener(OnSpinnerChangedListener listener) {
        mOnSpinnerChangedListener = listener;
    }

    /**
     * Replaces the default drop-down; an empty list returns false and shows nothing, otherwise a
     * new dialog, list view and adapter are built on every click.
     */
    @Override
    public boolean performClick() {
        if (list.size() < 1) {
            return false;
        } else {

            Context context = getContext();
            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.spinner_list_select, null);
            listview = (ListView) view.findViewById(R.id.formcustomspinner_list);
            ListviewAdapter adapters = new ListviewAdapter(context, getList());
            listview.setAdapter(adapters);
            listview.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GenUtil.print(TAG, "onItemClick ");
                    setSelectionItems(position);

                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });

            // The window attributes are read after show(), when the dialog window exists.
            dialog = new AlertDialog.Builder(context, R.style.dialog).create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            WindowManager m = (WindowManager) getContext().getSystemService(
                    Context.WINDOW_SERVICE);
            int height = m.getDefaultDisplay().getHeight();

            float scale = MyApp.getInstance().getResources().getDisplayMetrics().density;

            lp.x = 0;
            // Example: 4 items, density 2.0, heightsss 100, status bar 50, display height 1920
            // gives 4*71/2 = 142 (integer division), 142*2.0/2 = 142, then 100+50+142-960 = -668.
            lp.y = (int) (heightsss + DefinitionAdv.getStatusBarHeight() + (list.size() * 71 / 2) * scale / 2 - height / 2);
            dialogWindow.setAttributes(lp);
            // The inflated list is added with the same layout params that positioned the window.
            dialog.addContentView(view, lp);
            return true;
        }

    }

    /**
     * Out-of-range positions are ignored with no callback; for a valid one the listener fires
     * before setSelection, so it sees currentIndex already set.
     */
    @SuppressWarnings("static-access")
    public void setSelectionItems(int pos) {

        GenUtil.print(TAG, "setSelectionItems pos " + pos + " size " + list.size());

        if (pos >= 0 && pos < list.size()) {
            currentIndex = pos;
            if (mOnSpinnerChangedListener != null) {
                mOnSpinnerChangedListener.onSpinnerChanged(currentIndex);
            }
            setSelection(pos);

        }

    }

    public ArrayList<String> getList() {
        return list;
    }

    public void setList(ArrayList<String> list) {
        this.list = list;
    }

    public class ListviewAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> list;

        public ListviewAdapter(Context context, ArrayList<String> list) {
            super();
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {

            return list.size();
        }

        /**
         * Returns the position, not the string at that position.
         */
        @Override
        public Object getItem(int position) {
            GenUtil.print(TAG, "getItem " + position);
            return position;
        }

        @Override
        public long getItemId(int position) {
            GenUtil.print(TAG, "getItemId " + position);
            return position;
        }

        @Override
        public View getView(int position, View arg1, ViewGroup arg2) {
            GenUtil.print(TAG, "list.size():" + list.size() + ";arg1:" + arg1);
            ViewHolder viewHolder = null;

            // A new row is inflated only when there is no view to reuse; reused views carry their
            // ViewHolder as the tag.
            if (arg1 == null && list.size() != 0) {

                viewHolder = new ViewHolder();
                arg1 = LayoutInflater.from(context).inflate(R.layout.spinner_dialog_item,
                        null);
                viewHolder.itemText = (TextView) arg1.findViewById(R.id.itemText);
                viewHolder.bgcolor = (RelativeLayout) arg1.findViewById(R.id.bgcolor);
                arg1.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) arg1.getTag();
            }

            GenUtil.print(TAG, "da-----------------------:" + viewHolder.bgcolor.getHeight());
            // Row height times half the item count, e.g. 6 items gives height*3; the value is only
            // stored in the field.
            itemheight = viewHolder.bgcolor.getHeight() * (list.size() / 2);
            viewHolder.itemText.setText(list.get(position));
            // Every row is first reset to the normal color, so a reused view that was highlighted
            // before loses the selected color.
            viewHolder.bgcolor.setBackgroundColor(getResources().getColor(
                    R.color.color_actionbar));

            // currentIndex is static, so the highlighted row is the last index set by any
            // instance.
            if (SpinnerOnlyForSelect.currentIndex == position) {
                viewHolder.bgcolor.setBackgroundColor(getResources().getColor(
                        R.color.color_selected));
            }
            return arg1;
        }

        public class ViewHolder {
            public TextView itemText;
            public RelativeLayout bgcolor;
        }

    }

}

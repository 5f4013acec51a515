/*
 * Reuses CommentAdapter but shows at most the first three comments.
 */
package com.alnora.gzhgspb.total.detail;

import android.app.Activity;

import com.alnora.gzhgspb.total.model.CommentObject;

import java.util.List;

public  class DetailCommentAdapter extends CommentAdapter {


    public DetailCommentAdapter(Activity activity, List<CommentObject> commentObjectList) {
        super(activity,commentObjectList);
    }

    @Override
    public int getItemCount() {
        // Caps the count at three. For example, 5 comments give 3 rows, 2 give 2, and a null list
        // gives 0.
        int i=getDataSetCount();
        i=i>3?3:i;
        return i;
    }

}

/*
 * Lists the comments for one item, identified by the "type" and "id" extras, and lets a logged-in
 * user post new ones. onCreate reads the extras and the cached user, builds the views, uses
 * changeView to choose between the login prompt and the input bar, then requests the first page.
 * MyRecyclerView's loadMore callback requests each following page. nowPage counts the pages that
 * yielded comments: it sets the next page number and tells updateAdapterView whether to replace or
 * append. The comments list is shared with CommentAdapter and changed only here, each change
 * followed by a notify call. A successful post is inserted locally at the top of the list instead
 * of reloading from the server.
 */
package com.alnora.gzhgspb.total.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.total.MyActivity;
import com.alnora.gzhgspb.total.model.CommentObject;
import com.alnora.gzhgspb.total.model.UserObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;
import com.alnora.gzhgspb.total.user.LoginActivity;
import com.alnora.gzhgspb.total.widget.MyRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows and sends comments.
 */
public class CommentActivity extends MyActivity implements View.OnClickListener, MyRecyclerView.onLoadMoreListener {
    
    
    private String title;
    /**
     * -1 marks an extra that was absent from the launch bundle.
     */
    private int id = -1, type = -1;
    private MyRecyclerView recyclerView;
    /**
     * ll_not_login is the tap-to-log-in prompt, ll_login holds the input and send button, and
     * ll_load is the footer shown while later pages load.
     */
    private LinearLayout ll_not_login, ll_login, ll_load;
    private AppCompatButton btn_send;
    private AppCompatEditText et_edit;
    private ProgressBar send_progressBar, load_progressBar;
    
    private CommentAdapter commentAdapter;
    
    private static final int LOGIN = 1;
    private UserObject userObject;
    /**
     * Number of pages loaded so far; the next request asks for nowPage + 1.
     */
    private int nowPage = 0;
    /**
     * Same instance the adapter displays; it is mutated in place and never reassigned after
     * initView.
     */
    private List<CommentObject> comments;
    private TextView tv_no_comment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        type = bundle.getInt("type", -1);
        id = bundle.getInt("id", -1);
        title = bundle.getString("name");

        // Only id is checked; a missing type stays -1 and is still passed to the server tasks.
        if (id == -1) {
            finish();
        }
        
        // Null when nobody is logged in; it is fetched again after returning from LoginActivity.
        userObject = MyApp.getInstance().getUserObject();

        initView();
        changeView();
        loadData(nowPage);
    }

    private void initView() {
        setContentView(R.layout.activity_comment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        
        ll_not_login = (LinearLayout) findViewById(R.id.ll_not_login);
        ll_not_login.setOnClickListener(this);
        ll_login = (LinearLayout) findViewById(R.id.ll_login);
        send_progressBar = (ProgressBar) findViewById(R.id.send_progressBar);
        send_progressBar.setVisibility(View.GONE);
        btn_send = (AppCompatButton) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        et_edit = (AppCompatEditText) findViewById(R.id.et_edit);
        load_progressBar = (ProgressBar) findViewById(R.id.load_progressBar);
        load_progressBar.setVisibility(View.GONE);
        
        recyclerView = (MyRecyclerView) findViewById(R.id.recyclerView);
        // Not fixed size, since pages are appended and posted comments inserted over time.
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setLoadMoreListener(this);
        
        comments = new ArrayList<>();
        commentAdapter = new CommentAdapter(this, comments);
        recyclerView.setAdapter(commentAdapter);
        
        ll_load = (LinearLayout) findViewById(R.id.ll_load);
        ll_load.setVisibility(View.GONE);
        tv_no_comment = (TextView) findViewById(R.id.tv_no_comment);
        hideNoComment();
    }
    
    private void showNoComment(){
        if (tv_no_comment.getVisibility() != View.VISIBLE)
            tv_no_comment.setVisibility(View.VISIBLE);
    }
    
    private void hideNoComment(){
        if (tv_no_comment.getVisibility() != View.GONE)
            tv_no_comment.setVisibility(View.GONE);
    }
    
    private void changeView(){
        // The input bar needs both the app's login flag and a cached user; either one alone shows
        // the login prompt.
        boolean isLogin = MyApp.getInstance().isLogin() && userObject != null;
        
        
        if (isLogin) {
            ll_not_login.setVisibility(View.GONE);
            ll_login.setVisibility(View.VISIBLE);
            // The adapter is told of the login through notifiISLogin; it is not notified when
            // logged out.
            if (commentAdapter != null)
                commentAdapter.notifiISLogin();
        } else {
            ll_not_login.setVisibility(View.VISIBLE);
            ll_login.setVisibility(View.GONE);
        }
    }
    
    private void gotoLoginActivity(){
        Intent intent = new Intent(this, LoginActivity.class);
        // The result comes back to onActivityResult under the LOGIN request code.
        startActivityForResult(intent, LOGIN);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_not_login:
                gotoLoginActivity();
                break;
            case R.id.btn_send:
                sendMessage(et_edit.getText().toString().trim());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored; the user is re-read from MyApp either way, so a cancelled login
        // simply leaves the prompt shown.
        if (requestCode == LOGIN) {
            userObject = MyApp.getInstance().getUserObject();
            changeView();
        }
    }
    
    private void loadData(final int page){
        // Server pages are 1-based: with nowPage 0 this requests page 1, and after one successful
        // page it requests page 2.
        final int loadPage = page + 1;
        // The first page shows the central progress bar; later pages show the footer in ll_load.
        if (loadPage == 1)
            load_progressBar.setVisibility(View.VISIBLE);
        else
            ll_load.setVisibility(View.VISIBLE);
            
        GetCommentAsyncTask getCommentAsyncTask = new GetCommentAsyncTask(id, type, loadPage, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                // Only status 111 is parsed; any other status skips straight to hiding the loading
                // indicators.
                if (ioStatusObject.getStatus() == 111) {
                    String raw = ioStatusObject.getRaw();
                    List<CommentObject> commentObjects = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(raw);
                        // the first page starts with an extra entry that is skipped
                        if (loadPage == 1) {
                            JSONArray trimmedArray = new JSONArray();
                            // Copies entries from index 1 on, so a first page of 11 entries yields
                            // at most 10 comments.
                            for (int i = 1; i < jsonArray.length(); i++) {
                                trimmedArray.put(jsonArray.get(i));
                            }
                            jsonArray = trimmedArray;
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Entries whose ids come out as -1 are dropped by the check below.
                            int comment_id = DataLoad.getIntVal(jsonObject.getString("comment_id"));
                            int user_id = DataLoad.getIntVal(jsonObject.getString("user_id"));
                            String comment_desc = jsonObject.getString("comment_desc");
                            long time = -1;
                            // A time that is not a number stays -1, and that entry is dropped.
                            try{time = Long.parseLong(jsonObject.getString("time"));}catch (NumberFormatException e){}
                            String image = jsonObject.getString("image");
                            String user_phone = jsonObject.getString("user_phone");
                            String user_name = jsonObject.getString("user_name");
                            
                            if (comment_id != -1 && user_id != -1 && comment_desc != null && time != -1 && 
                                    image != null && user_phone != null && user_name != null) {
                                CommentObject commentObject = new CommentObject(comment_id, user_id, comment_desc, time, image, user_phone, user_name);
                                commentObjects.add(commentObject);
                            }
                        }
                    } catch (JSONException e) {
                        // The try wraps the whole loop, so a JSON error stops parsing but keeps
                        // the comments already collected. The empty-state text appears only when
                        // such an error hits the first request.
                        if (page == 0) {
                            showNoComment();
                        }
                    }
                    
                    // Sorted ascending by comment_id and then reversed, so ids 3, 7, 5 end up as
                    // 7, 5, 3. The ordering applies within this page only.
                    Collections.sort(commentObjects, new Comparator<CommentObject>() {
                        @Override
                        public int compare(CommentObject lhs, CommentObject rhs) {
                            return Integer.valueOf(lhs.getComment_id()).compareTo(Integer.valueOf(rhs.getComment_id()));
                        }
                    });
                    
                    Collections.reverse(commentObjects);
                    
                    // nowPage is incremented before updateAdapterView, which relies on it being 1
                    // for the first page. An empty page leaves nowPage unchanged, so the next
                    // loadMore asks for the same page again; the toast appears only after at least
                    // one page has loaded.
                    if (commentObjects.size() > 0) {
                        nowPage++;
                        updateAdapterView(commentObjects);
                    } else {
                        if (nowPage != 0)
                            Toast.makeText(CommentActivity.this, "没有了", Toast.LENGTH_SHORT).show();
                    }
                }

                // Indicators are hidden on every callback, whatever the status.
                if (load_progressBar.getVisibility() == View.VISIBLE)
                    load_progressBar.setVisibility(View.GONE);

                if (ll_load.getVisibility() == View.VISIBLE)
                    ll_load.setVisibility(View.GONE);
            }
        });
        getCommentAsyncTask.execute();
    }
    
    private void updateAdapterView(List<CommentObject> newCommentObject) {
        // The first page replaces the list with a full refresh; later pages are appended with a
        // range insert. For example, 10 existing plus 10 new gives notifyItemRangeInserted(10,
        // 10).
        if (nowPage == 1) {
            comments.clear();
            comments.addAll(newCommentObject);
            commentAdapter.notifyDataSetChanged();
        } else {
            int oldSize = comments.size();
            comments.addAll(newCommentObject);
            commentAdapter.notifyItemRangeInserted(oldSize, newCommentObject.size());
        }
        // Only load-more pages end with loadFinish, which is posted 1000 ms later through the
        // view's handler.
        if (nowPage > 1)
            recyclerView.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.loadFinish(null);
                }
            }, 1000);
    }
    
    private void sendMessage(final String message){
        // Both an empty message and a missing user produce the same "cannot be empty" toast.
        if (message == null || message.isEmpty() || userObject == null) {
            Toast.makeText(this, getString(R.string.comment_cannot_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Sends the user's type, phone and password with the message; send_progressBar is handed
        // to the task.
        SubmitCommentAsyncTask submitCommentAsyncTask = new SubmitCommentAsyncTask(
                id, type, userObject.getU_type(), userObject.getUser_phone(), userObject.getPw(), message, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {

                // Status 111 is required first, and then the JSON "status" must equal 190. A parse
                // failure leaves status at -1, which goes to the failure toast.
                if (ioStatusObject.getStatus() == 111) {
                    String raw = ioStatusObject.getRaw();
                    int status = -1;
                    try {
                        JSONObject jsonObject = new JSONObject(raw);
                        status = jsonObject.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    if (status == 190) {
                        et_edit.setText(null);
                        // Reports RESULT_OK to the caller so it can tell that a comment was added.
                        setResult(RESULT_OK);

                        // No server id is known for the new comment, so it gets Integer.MAX_VALUE,
                        // the current time and an empty image.
                        CommentObject commentObject = new CommentObject(Integer.MAX_VALUE,
                                userObject.getUser_id(), message, System.currentTimeMillis(), "",
                                userObject.getUser_phone(), userObject.getUser_name());
                        // Inserted at the top without touching nowPage, so later page requests are
                        // unaffected.
                        comments.add(0, commentObject);
                        recyclerView.smoothScrollToPosition(0);
                        commentAdapter.notifyDataSetChanged();
                        
                        hideNoComment();
                    } else {
                        sendCommentFail();
                    }
                } else {
                    sendCommentFail();
                }
                
                // Restores the send button after every outcome, undoing the hide done just after
                // execute.
                if (btn_send.getVisibility() != View.VISIBLE)
                    btn_send.setVisibility(View.VISIBLE);
            }
        }, send_progressBar);
        
        submitCommentAsyncTask.execute();
        // Hidden while the request runs so the message cannot be sent twice.
        btn_send.setVisibility(View.INVISIBLE);
    }
    
    private void sendCommentFail(){
        Toast.makeText(this, getString(R.string.comment_send_fail), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void loadMore() {
        loadData(nowPage);
    }
    
}

/*
 * Sends a user's comment, with its ids, type codes and credentials, to the server through
 * ConnectServerObject.comment on a background thread. While it runs, an optional progress bar is
 * shown. The server's IOStatusObject then goes to the ServerConnectionReturn callback on the UI
 * thread. The Integer result is always null, so the status travels through the ioStatusObject
 * field, which is written in doInBackground and read in onPostExecute.
 */
package com.alnora.gzhgspb.total.detail;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

public class SubmitCommentAsyncTask extends AsyncTask<Void,Integer,Integer> {

    private int id, o_type, u_type;
    private String name, pw, comment;
    private ServerConnectionReturn serverConnectionReturn;
    private ProgressBar progressBar;

    private IOStatusObject ioStatusObject;

    public SubmitCommentAsyncTask(int id, int o_type, int u_type, String name, String pw, String comment,
                                  ServerConnectionReturn serverConnectionReturn,ProgressBar progressBar){
        this.id = id;
        this.o_type = o_type;
        this.u_type = u_type;
        this.name = name;
        this.pw = pw;
        this.comment = comment;
        this.serverConnectionReturn = serverConnectionReturn;
        this.progressBar = progressBar;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(!isCancelled()&&progressBar!=null){
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if(!isCancelled()){
            // If the task is cancelled before this point, no request is made and ioStatusObject
            // stays null.
            ioStatusObject = new ConnectServerObject().comment(id, o_type, u_type, name, pw, comment);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if(!isCancelled()){
            if (serverConnectionReturn != null) {
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
            if(progressBar!=null){
                // The progress bar is hidden only after the callback has run.
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}

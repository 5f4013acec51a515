/*
 * Fetches one page of comments for an item id and type off the UI thread and hands the server
 * reply to a ServerConnectionReturn on the UI thread. The background step waits 500 ms, stores the
 * ConnectServerObject reply in a field, and onPostExecute delivers that field unless the task was
 * cancelled.
 */
package com.alnora.gzhgspb.total.detail;

import android.os.AsyncTask;

import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

public class GetCommentAsyncTask extends AsyncTask<Void, Integer, Integer> {
    private IOStatusObject ioStatusObject;
    private int id ,type,page;
    ServerConnectionReturn serverConnectionReturn;

    public GetCommentAsyncTask(int id, int type,int page,
                               ServerConnectionReturn serverConnectionReturn) {
        super();
        this.id = id;
        this.type = type;
        this.page=page;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isCancelled())
            return;

    }

    @Override
    protected Integer doInBackground(Void... arg) {
        // A task cancelled before it runs skips the request, leaving ioStatusObject null.
        if (isCancelled())
            return null;
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {

        }
        // The reply is kept in the field rather than returned; doInBackground always returns null.
        ioStatusObject = new ConnectServerObject().commentList(id, type, page);
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (isCancelled())
            return;
        if (serverConnectionReturn != null)
            serverConnectionReturn.ServerConnectionReturn(ioStatusObject);

    }
}

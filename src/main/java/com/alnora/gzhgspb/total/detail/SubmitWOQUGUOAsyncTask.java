/*
 * Calls ConnectServerObject.addBeen with an id and type on a background thread, then passes the
 * returned IOStatusObject to the ServerConnectionReturn callback on the UI thread. The Integer
 * result is always null, so the status is carried in the ioStatusObject field from doInBackground
 * to onPostExecute.
 */
package com.alnora.gzhgspb.total.detail;

import android.os.AsyncTask;

import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

public class SubmitWOQUGUOAsyncTask extends AsyncTask<Void,Integer,Integer> {

    private int id;
    private int type;
    private ServerConnectionReturn serverConnectionReturn;

    private IOStatusObject ioStatusObject;

    public SubmitWOQUGUOAsyncTask(int id, int type, ServerConnectionReturn serverConnectionReturn){
        this.id = id;
        this.type = type;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if(!isCancelled()){
            ioStatusObject = new ConnectServerObject().addBeen(id, type);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // The callback is skipped when the task was cancelled, so a caller gets no status for a
        // cancelled submission.
        if(!isCancelled()){
            if (serverConnectionReturn != null) {
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
        }
    }
}

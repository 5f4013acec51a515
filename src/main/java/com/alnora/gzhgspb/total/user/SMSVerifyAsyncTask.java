/*
 * Sends phone, zone, key and code to ConnectServerObject.smsVervify on a worker thread and stores
 * the resulting IOStatusObject in a field. onPostExecute then hands that object to the
 * ServerConnectionReturn on the UI thread, unless the task was cancelled.
 */
package com.alnora.gzhgspb.total.user;

import android.os.AsyncTask;

import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

public class SMSVerifyAsyncTask extends AsyncTask<Void, Integer, Integer> {

    private IOStatusObject ioStatusObject;
    private ServerConnectionReturn serverConnectionReturn;

    private String phone;
    private String zone;
    private String key;
    private String code;

    public SMSVerifyAsyncTask(String phone, String zone, String key, String code, ServerConnectionReturn serverConnectionReturn) {
        this.phone = phone;
        this.zone = zone;
        this.key = key;
        this.code = code;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!isCancelled()) {

        }
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        if (!isCancelled()) {
            // Skipped if the task is already cancelled, which leaves ioStatusObject null.
            ioStatusObject = new ConnectServerObject().smsVervify(phone, zone, key, code);
        }
        // The result travels through the ioStatusObject field, not through this return value.
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (!isCancelled()) {
            serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
        }
    }
}

/*
 * Sends a password reset with phone, zone, password and verification code on a background thread,
 * then hands the server's IOStatusObject to the callback on the main thread.
 */
package com.alnora.gzhgspb.total.user;

import android.os.AsyncTask;

import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

/**
 * 通过手机号、验证码重置密码
 */

public class ResetPwAsyncTask extends AsyncTask<Void, Integer, Integer> {

    private ServerConnectionReturn serverConnectionReturn;
    /**
     * Set in doInBackground and read in onPostExecute. The Integer result is always null, so this
     * field carries the reply between the two.
     */
    private IOStatusObject ioStatusObject;
    private String phone, zone, pw, code;

    public ResetPwAsyncTask(String phone, String zone, String pw, String code, ServerConnectionReturn serverConnectionReturn) {
        this.phone = phone;
        this.zone = zone;
        this.pw = pw;
        this.code = code;
        this.serverConnectionReturn = serverConnectionReturn;
    }


    @Override
    protected Integer doInBackground(Void... params) {
        if (!isCancelled()) {
            ConnectServerObject connectServerObject = new ConnectServerObject();
            ioStatusObject = connectServerObject.resetPw(phone, zone, pw, code);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // The callback gets ioStatusObject as doInBackground left it.
        if (!isCancelled()) {
            serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
        }
    }
}

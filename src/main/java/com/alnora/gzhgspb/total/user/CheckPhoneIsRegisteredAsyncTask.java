/*
 * Asks the server on a background thread whether a phone number with its country code is
 * registered. The raw IOStatusObject is then passed to a ServerConnectionReturn on the UI thread,
 * and the caller parses the status itself. If the task is cancelled before doInBackground runs, no
 * request is made and the callback is skipped.
 */
package com.alnora.gzhgspb.total.user;

import android.os.AsyncTask;

import com.alnora.gzhgspb.total.network.ConnectServerObject;
import com.alnora.gzhgspb.total.network.IOStatusObject;
import com.alnora.gzhgspb.total.network.ServerConnectionReturn;

public class CheckPhoneIsRegisteredAsyncTask extends AsyncTask<Void,Integer,Integer>{

        private String locateCode;//国家代码
        private String phone;//输入的手机号
        private IOStatusObject ioStatusObject;
        private ServerConnectionReturn serverConnectionReturn;
        /**
         * A copy of the caller's boolean, since Java passes primitives by value; the changes in
         * onPreExecute and onPostExecute touch only this task's field.
         */
        private boolean isGetCodeButtonCanPress;

        public CheckPhoneIsRegisteredAsyncTask(String locateCode,String phone,ServerConnectionReturn serverConnectionReturn,boolean isGetCodeButtonCanPress){
            this.locateCode=locateCode;
            this.phone=phone;
            this.serverConnectionReturn=serverConnectionReturn;
            this.isGetCodeButtonCanPress=isGetCodeButtonCanPress;
        }
        @Override
        protected Integer doInBackground(Void... voids) {
            if(!isCancelled()){
                ConnectServerObject connectServerObject=new ConnectServerObject();
                // Left null if the task was cancelled before this point.
                ioStatusObject=connectServerObject.verifyPhone(locateCode,phone);
            }
            return null;
        }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isGetCodeButtonCanPress=false;
    }

    @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // The callback runs only for a task that was not cancelled, so it always receives the
            // object set in doInBackground.
            if(!isCancelled()){
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
            isGetCodeButtonCanPress=true;
        }
}

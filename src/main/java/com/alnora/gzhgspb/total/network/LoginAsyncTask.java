/*
 * Runs a login request on a background thread and reports the outcome to a listener on the UI
 * thread. doInBackground calls ConnectServerObject.login. When the transport status is 111, it
 * parses the raw reply as JSON, and a JSON status of 130 with usable fields builds a UserObject.
 * onPostExecute then picks one callback: loginSuccess when a user was built, netWorkError for
 * status 222 or 333, and otherwise loginFailed with the last status seen. Results travel through
 * the userObject and status fields, not the task's return value.
 */
package com.alnora.gzhgspb.total.network;

import android.os.AsyncTask;
import android.util.Log;

import com.alnora.gzhgspb.data.DataLoad;
import com.alnora.gzhgspb.total.model.UserObject;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAsyncTask extends AsyncTask<Void, Integer, Integer> {

    private String name, pw, device;
    private int u_type;
    private LoginInterface loginInterface;
    private UserObject userObject;
    /**
     * Holds the transport status first and is overwritten by the JSON "status" once a reply is
     * parsed, so onPostExecute reports whichever was set last.
     */
    private int status;
    public interface LoginInterface{
        void loginSuccess(UserObject userObject);
        void loginFailed(int status);
        void netWorkError(int host_error);
    }
    /**
     * Must be set before the task finishes; with no listener, onPostExecute makes no callback at
     * all.
     */
    public void setLoginInterface(LoginInterface li){
        loginInterface = li;
    }
    public LoginAsyncTask(int u_type, String name, String pw, String device){
        this.u_type=u_type;
        this.name=name;
        this.pw=pw;
        this.device=device;
    }
    @Override
    protected Integer doInBackground(Void... params) {
        if(!isCancelled()) {
            ConnectServerObject connectServerObject = new ConnectServerObject();
            IOStatusObject ioStatusObject = connectServerObject.login(u_type, name, pw, device);
            status = ioStatusObject.getStatus();
            // Only transport status 111 leads to parsing; any other value, such as 222 or 333, is
            // left in status for onPostExecute.
            if (status == 111) {
                String string = ioStatusObject.getRaw();
                Log.e("zhouxi", status + "," + string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    status = DataLoad.getIntVal(jsonObject.getString("status"));
                    if (status == 130) {
                        String user_name = change(jsonObject.getString("user_name"));
                        String user_address = change(jsonObject.getString("user_address"));
                        String user_email = change(jsonObject.getString("user_email"));
                        int country_code = DataLoad.getIntVal(jsonObject.getString("country_code"));
                        String user_phone = change(jsonObject.getString("user_phone"));
                        String head = change(jsonObject.getString("head"));
                        int user_id = DataLoad.getIntVal(jsonObject.getString("user_id"));
                        // The ints are checked against -1; if either fails, userObject stays null
                        // and onPostExecute reports loginFailed(130).
                        if (user_name != null && user_address != null && user_email != null && country_code != -1 && user_phone != null && head != null && user_id != -1) {
                            userObject = new UserObject(user_name, user_address, user_email, country_code, user_phone, head, user_id, pw);
                            userObject.setU_type(u_type);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Always null; onPostExecute reads the fields set above instead.
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if(loginInterface!=null){
            if(userObject!=null){
                loginInterface.loginSuccess(userObject);
            }else{
                if(status==222||status==333){
                    loginInterface.netWorkError(status);
                }else{
                    loginInterface.loginFailed(status);
                }
            }
        }
    }
    /**
     * Removes every occurrence of the substring "null", not just a whole "null" value: "null"
     * becomes "" and "annulled" becomes "aned".
     */
    private String change(String string){
        return string.replace("null","");
    }
}

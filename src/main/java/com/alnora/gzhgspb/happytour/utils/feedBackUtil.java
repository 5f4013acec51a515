/*
 * Opens the feedback screen when MyApp.checkNetworkStatus reports status 1 or 2; otherwise it
 * shows a long toast with the network-issue text instead of starting the activity.
 */
package com.alnora.gzhgspb.happytour.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.UserBackActivity;

public class feedBackUtil {
    public static void gotoFeedback(Context context){
        int status = MyApp.checkNetworkStatus();
        if(status == 1 || status == 2){
            Intent intent = new Intent(context, UserBackActivity.class);
            context.startActivity(intent);
        }else{
            String strTmp= context.getResources().getString(R.string.txt_network_issue);
            Toast toast = Toast.makeText(context, strTmp, Toast.LENGTH_LONG);
            toast.show();
        }
    }
}

/*
 * Builds share text and links for the app or for one scene, city or country, and shows dialogs
 * that either hand the text to the system share flow or copy it to the clipboard. shareWorldApp
 * resolves a tour item to an id and type and passes them to shareMyApp, which builds the text with
 * getShareOrigin and shares it through SystemShareUtil. getShareOrigin and getShareURL build the
 * link the same way: a store URL when GooglePlayUtil reports a store build, otherwise a resource
 * template filled with id, type and package name. The two dialog methods take prepared text, URL
 * and image path and act only when a button is pressed.
 */
package com.alnora.gzhgspb.total.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.CityObject;
import com.alnora.gzhgspb.data.CountryObject;
import com.alnora.gzhgspb.data.ITourData;
import com.alnora.gzhgspb.data.SceneObject;
import com.alnora.gzhgspb.happytour.utils.AppInfo;
import com.alnora.gzhgspb.happytour.utils.GooglePlayUtil;
import com.alnora.gzhgspb.service.GlobalParam;
import com.alnora.gzhgspb.total.widget.DialogPlus;

public class YeecaiShareUtil {

    /**
     * A null item, or a tour type other than 0, 1 or 2, leaves the id at -1. A null item also
     * leaves the type at -1. Both values are still passed on to shareMyApp.
     */
    public static void shareWorldApp(Context context,ITourData itData){
        int iId=-1;
        int iType=-1;
        if(itData==null){
            Log.e("mingming"  , "it is null");
        }else {
            iType=itData.getTourType();
            // Each tour type code selects the concrete class to cast to: 2 is SceneObject, 0 is
            // CityObject and 1 is CountryObject. A mismatched object throws ClassCastException.
            if(iType== 2){
                SceneObject so = (SceneObject) itData;
                iId=so.getId();

            }else if(iType== 0){
                CityObject co = (CityObject) itData;
                iId=co.getId();
            }else if(iType== 1){
                CountryObject co = (CountryObject) itData;
                iId=co.getId();
            }
        }
        shareMyApp(context,iId,iType);
    }



    /**
     * Uses the app name as the share title and the text from getShareOrigin as the body.
     */
    public static void shareMyApp( Context context,int iId,int iType)
    {
        String strAppName= context.getString(R.string.app_name);
        String strText=getShareOrigin(context,iId,iType);
        SystemShareUtil.shareText(context,strText,strAppName);
    }

    public static String getShareAppName(Context context){
        String strAppName= context.getString(R.string.app_name);
        return strAppName;
    }

    /**
     * The package name starts from a fixed fallback and is replaced by the installed package's
     * name when the lookup succeeds. A failed lookup is only printed, so the fallback is used.
     */
    public static String getShareOrigin(Context context,int iId,int iType){
        String packageNames="com.alnora.gzhgspb";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageNames=info.packageName;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        //判断是否是单品
        String strText;
        if(GlobalParam.getCurrentAppType()==1) {
            strText = context.getString(R.string.txt_share_text_single);
        }else{
            strText = context.getString(R.string.txt_share_text);
        }
        String strAppName= context.getString(R.string.app_name);
        String strURL;
        // Store builds ignore iId and iType entirely. Only the template link carries them, in the
        // order id, type, package name.
        if( GooglePlayUtil.isGoogleVersion(context) ){
            strURL=GooglePlayUtil.getGoogleApkURL(context,packageNames);
        }else{
            strURL=context.getString(R.string.txt_other_app_share);
            strURL=String.format(strURL, iId, iType, packageNames);
        }
        Log.e("GMap"," url "+strURL);
        // The share text template receives the URL as its first argument and the app name as its
        // second.
        strText=String.format(strText, strURL,strAppName);
        Log.e("GMap"," origin "+strText);
        return strText;
    }
    /**
     * Builds the same link as getShareOrigin, without the app-type text choice and without
     * wrapping it in share text.
     */
    public static String getShareURL(Context context,int iId,int iType){
        String packageNames="com.alnora.gzhgspb";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageNames=info.packageName;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        String strAppName= context.getString(R.string.app_name);
        String strURL;
        if( GooglePlayUtil.isGoogleVersion(context) ){
            strURL=GooglePlayUtil.getGoogleApkURL(context,packageNames);
        }else{
            strURL=context.getString(R.string.txt_other_app_share);
            strURL=String.format(strURL, iId, iType, packageNames);
        }
        return strURL;
    }


    /**
     * Shows a dialog that cannot be dismissed by touching outside it. The positive button shares
     * through SystemShareUtil.showShare, and the negative button copies strText to the clipboard.
     * Copying uses strText, not strURL.
     */
    public static void shareAll(final Context context,final String strAppName,final  String strText,final String strURL,final String strImgPath) {

        final DialogPlus dialogPlus = new DialogPlus(context);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(context.getString(R.string.txt_select_mode));
        dialogPlus.setDesc(strText);
        dialogPlus.setPositiveButtonText(context.getString(R.string.txt_share_snet));
        dialogPlus.setNegativeButtonText(context.getString(R.string.txt_copy_url));
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.setClose(true);
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                AppInfo appInfo=new AppInfo(context);
                String strImgPathLocal=strImgPath;
                // strImgPath must not be null, because equals is called on it. An empty path falls
                // back to the app icon path from AppInfo.
                if(strImgPath.equals("")) {
                   strImgPathLocal=appInfo.getAppIconPath();
                }
                SystemShareUtil.showShare(context,strURL,strText,strImgPathLocal,strAppName);
                dialogPlus.dismiss();
            }
            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                ClipboardManager mClipboard=(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                Log.e("shareapp", "share app called shareurl=" + strText);
                ClipData clip = ClipData.newPlainText("urllink", strText);
                // Set it as primary clip data to copy text to system clipboard
                mClipboard.setPrimaryClip(clip);
                Toast.makeText(context,context.getResources().getString(R.string.txt_copy_url_msg), Toast.LENGTH_SHORT).show();
                dialogPlus.dismiss();
            }
        });

        dialogPlus.show();
    }


    /**
     * Works like shareAll, plus an optional checkbox that carries an activation code. When the box
     * is ticked, sharing sends only the formatted code text, while copying appends that text to
     * strText after a CRLF.
     */
    public static void shareAll_with_code(final Context context,final String strAppName,final  String strText,final String strURL,final String strImgPath,final  String activate_code,final boolean isChecked) {

        final DialogPlus dialogPlus = new DialogPlus(context);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(context.getString(R.string.txt_select_mode));
        dialogPlus.setDesc(strText);


        // With an empty activate_code the checkbox label and initial state are not set here. Both
        // button handlers still read getCheck().isChecked() from the dialog.
        if(!activate_code.equals(""))
        {
            dialogPlus.setCheckText(context.getString(R.string.txt_code_together) + activate_code,false);
            dialogPlus.getCheck().setChecked( isChecked );
        }

        dialogPlus.setPositiveButtonText(context.getString(R.string.txt_share_snet));
        dialogPlus.setNegativeButtonText(context.getString(R.string.txt_copy_url));
        dialogPlus.setEditTextStatus(false, "");
        dialogPlus.setClose(true);
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                AppInfo appInfo=new AppInfo(context);
                String strImgPathLocal=strImgPath;
                if(strImgPath.equals("")) {
                    strImgPathLocal=appInfo.getAppIconPath();
                }
                String strTextSend=strText;
                Log.e("shareapp", "share app check " + dialogPlus.getCheck().isChecked());
                if( dialogPlus.getCheck().isChecked() )
                {
                    Log.e("shareapp","share app inside check");
                    String code=context.getString(R.string.txt_code_template);
                    code=String.format(code,activate_code);
                    // This replaces the share text entirely rather than appending to it, unlike
                    // the copy branch below.
                    strTextSend= code ;
                }

                Log.e("shareapp", "share app strTextSend " + strTextSend);
                SystemShareUtil.showShare(context,strURL,strTextSend,strImgPathLocal,strAppName);
                dialogPlus.dismiss();
            }
            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                String strTextSend=strText;
                Log.e("shareapp", "share app check " + dialogPlus.getCheck().isChecked());
                if( dialogPlus.getCheck().isChecked() )
                {
                    Log.e("shareapp","share app inside check");
                    String code=context.getString(R.string.txt_code_template);
                    code=String.format(code,activate_code);
                    // Example: with text T and code text C, the clipboard receives T, then "\r\n",
                    // then C.
                    strTextSend= strTextSend+"\r\n"+code ;
                }

                Log.e("shareapp", "share app strTextSend " + strTextSend);




                ClipboardManager mClipboard=(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                Log.e("shareapp", "share app called shareurl=" + strTextSend);

                ClipData clip = ClipData.newPlainText("urllink", strTextSend);
                // Set it as primary clip data to copy text to system clipboard
                mClipboard.setPrimaryClip(clip);
                Toast.makeText(context,context.getResources().getString(R.string.txt_copy_url_msg), Toast.LENGTH_SHORT).show();
                dialogPlus.dismiss();
            }
        });

        dialogPlus.show();
    }

}

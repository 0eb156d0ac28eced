/*
 * Bridges JavaScript in a WebView to native code: the page calls these annotated methods to start
 * QR scanning, pass login values and report its version. scanCode and scanCode_retailer launch
 * QrScanActivity with a "type" extra, plus "textID" for retailer scans, or show an incompatibility
 * dialog below Android 5.0. checkVersion compares the fixed app version "2.6" with the page's
 * version through VersionCompare. When the page's version is higher, it shows an update dialog
 * that loads the store listing in the WebView.
 */
package pririro.star.jswpaints.in.Services;

import pririro.star.jswpaints.in.Activities.QrScanActivity;
import pririro.star.jswpaints.in.R;
import pririro.star.jswpaints.in.Utils.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

public class WebJavascriptInterface {

    WebView webView;
    Activity activity;

    public WebJavascriptInterface(Activity activity, WebView mWebView) {
        this.activity=activity;
        this.webView=mWebView;

    }

    /**
     * Callable from page JavaScript; msg is only logged, and the scan is launched with type
     * "normal".
     */
    @android.webkit.JavascriptInterface
    public void scanCode(String msg){

        Log.e("scanCode",msg);

        boolean continew=true;

        // CameraX, which QrScanActivity uses, needs API 21 (Lollipop) or later; older devices get
        // the dialog instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

        }
        else {
            continew=false;
        }

        if (continew) {

            Intent intent = new Intent(activity, QrScanActivity.class);
            intent.putExtra("type","normal");
            // The scan result comes back later as a "qr-code-scan" local broadcast, not as a
            // return value of this call.
            webView.getContext().startActivity(intent);
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Device not Compatible");
            builder.setMessage("QR scan functionality is not supported by your device");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    @android.webkit.JavascriptInterface
    public void scanCode_retailer(String msg,String textID){

        Log.e("scanCode",msg);

        boolean continew=true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

        }
        else{
            continew=false;
        }
        if (continew) {
            Intent intent = new Intent(activity, QrScanActivity.class);
            intent.putExtra("type","retailer");
            // textID is passed through untouched and returns in the scan broadcast.
            intent.putExtra("textID",textID);
            webView.getContext().startActivity(intent);
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Device not Compatible");
            builder.setMessage("QR scan functionality is not supported by your device");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Only logs; the login values passed from the page are not used here.
     */
    @android.webkit.JavascriptInterface
    public void callLogin(String loginId, String pswd){
        Log.e("Login Click","...............................................s");
    }

    /**
     * Hands both values to the Utils setters as given, with no checks, so empty strings pass
     * through too.
     */
    @android.webkit.JavascriptInterface
    public void save(String username, String pswd){
        Utils.setLoginId(username);
        Utils.setPswd(pswd);
    }

    @android.webkit.JavascriptInterface
    public void checkVersion(String version){
        Log.e("redirect Url",version);



        // A result of 2 means the page's version is higher than "2.6"; results of 0, 1 or -1 show
        // nothing.
        int updateAvailable=VersionCompare("2.6",version);

        if(updateAvailable==2) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.UPDATE_MESSAGE_TITLE);
            builder.setMessage(R.string.UPDATE_MESSAGE);
            // Non-cancelable, so back presses and outside taps do not dismiss it, and update is
            // the only button.
            builder.setCancelable(false);
            builder.setPositiveButton("update", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.e("Update dialog", "update btn");
                    try {
                        // WebView must be used on the UI thread; runOnUiThread ensures that and
                        // runs at once when already on it.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("https://play.google.com/store/apps/details?id=pririro.star.jswpaints.in");
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });

            builder.show();

        }

    }

    /**
     * Returns 0 when the versions are equal after padding, 1 when v1 is greater, 2 when v2 is
     * greater, and -1 if no segment differs but the strings are not equal.
     */
    public int VersionCompare(String v1,String v2) {

        //fill with 0

        int versionDelimiter=v1.length()-v1.replace(".", "").length();
        // Counts the dots in each version; the one with fewer gets ".0" appended per missing dot,
        // e.g. "2.6" against "2.6.1" becomes "2.6.0", so the segments line up.
        int v2Delimiter=v2.length()-v2.replace(".", "").length();

        if(versionDelimiter!=v2Delimiter){

            int number=Math.abs(versionDelimiter-v2Delimiter);

            if (versionDelimiter>v2Delimiter){
                for (int i=1;i<=number;i++){
                    v2=v2+".0";
                }
            }
            else {
                for (int i=1;i<=number;i++){
                    v1=v1+".0";
                }
            }

        }

        if (v1.equals(v2)) {
            return 0;
        }

        String[] str1=v1.split("\\.");
        String[] str2=v2.split("\\.");

        for (int l=0;l<str1.length;l++){

            char[] chars= str1[l].toCharArray();
            int length = chars.length;

            String f_str="";

            int str1Part=0;

            for (int i =0 ; i < length; i++) {

                char ch = chars[i];
                // A letter becomes its two-digit alphabet position (a→01, b→02, j→10) while digits
                // stay as they are, so "6b" encodes as "602".
                if(Character.isLetter(ch)){
                    int alphaIndex=ch-'a';
                    alphaIndex++; //position of alphabet from a(1)

                    if (alphaIndex<10){
                        f_str=f_str+"0"+alphaIndex;
                    }
                    else {
                        f_str=f_str+String.valueOf(alphaIndex);
                    }


                }
                else {
                    f_str=f_str+String.valueOf(ch);
                }
            }

            char[] chars1= str2[l].toCharArray();
            int length1 = chars1.length;

            String s_str="";

            int str2Part=0;

            for (int i =0 ; i < length1; i++) {

                char ch = chars1[i];
                if(Character.isLetter(ch)){
                    int alphaIndex=ch-'a';
                    alphaIndex++; //position of alphabet from a(1)
                    if (alphaIndex<10){
                        s_str=s_str+"0"+alphaIndex;
                    }
                    else {
                        s_str=s_str+String.valueOf(alphaIndex);
                    }
                }
                else {
                    s_str=s_str+String.valueOf(ch);
                }
            }


            // The leading 1 keeps leading zeros significant, so "06" (106) and "6" (16) differ. It
            // also makes "6" against "10" compare 16 with 110, so 10 counts as greater.
            f_str="1"+f_str;
            s_str="1"+s_str;

            // parseInt throws NumberFormatException when an encoded segment with its leading 1
            // exceeds the int range, e.g. eleven digits.
            str1Part= Integer.parseInt(f_str);
            str2Part= Integer.parseInt(s_str);

            // The first differing segment decides the result; later segments are not examined.
            if (str1Part!=str2Part){
                if (str1Part> str2Part){
                    return 1; // v1 is greater
                }
                else {
                    return 2; // v2 is greater
                }
            }
        }

        return -1;
    }
}

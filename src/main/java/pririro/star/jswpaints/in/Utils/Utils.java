/*
 * Static helpers shared by the app's screens: a login id and password held in static fields, three
 * SharedPreferences files, dialog builders, a network check, a slide-in animation and URL
 * matching. The credentials file maps each account id to its password. Its entries are written
 * when a home page is reached and listed for auto-login, while appData and a third file hold other
 * string values. Every read of a missing key returns an empty string, and every write uses commit,
 * so the value is stored when the call returns.
 */
package pririro.star.jswpaints.in.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import java.util.Map;

public class Utils {
    /**
     * Held only in memory for the process: shared between screens but lost on restart, and null
     * until their setters run.
     */
    private static String loginId;
    private static String pswd;

    public static String getLoginId() {
        return loginId;
    }

    public static void setLoginId(String loginId) {
        Utils.loginId = loginId;
    }

    public static String getPswd() {
        return pswd;
    }

    public static void setPswd(String pswd) {
        Utils.pswd = pswd;
    }

    /**
     * Stores one account with the id as key; saving the same id again replaces its password, and
     * commit writes synchronously on the calling thread.
     */
    public static void  saveCredentials(Context context,String key,String value){
        SharedPreferences sharedPreferences=context.getSharedPreferences("credentials",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString(key,value);
        editor.commit();
    }
    public static void  saveDataByKey(Context context,String key,String value){
        SharedPreferences sharedPreferences=context.getSharedPreferences("appData",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString(key,value);
        editor.commit();
    }
    public static String getDataByKey(Context context,String key){
        SharedPreferences sharedPreferences=context.getSharedPreferences("appData",Context.MODE_PRIVATE);
        return sharedPreferences.getString(key,"");
    }

    /**
     * Returns every saved id-to-password pair; callers should treat the map as read-only, and an
     * empty map means no saved accounts.
     */
    public static Map<String,?> getCredentials(Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("credentials",Context.MODE_PRIVATE);
        return sharedPreferences.getAll();
    }
    /**
     * Removes keys one at a time, each with its own commit, so a failure partway leaves the
     * earlier removals in place.
     */
    public static void removeAllCredentials(Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("credentials",Context.MODE_PRIVATE);
        Map<String,?> savedCredentials=sharedPreferences.getAll();
        for(String item:savedCredentials.keySet()){
            sharedPreferences.edit().remove(item).commit();

        }
    }
    public static String getCredential(Context context,String key){
        SharedPreferences sharedPreferences=context.getSharedPreferences("credentials",Context.MODE_PRIVATE);
        return sharedPreferences.getString(key,"");
    }

    /**
     * setValue, getValue and removeValue share a third preferences file, separate from credentials
     * and appData.
     */
    public static void  setValue(Context context,String key,String value){
        SharedPreferences sharedPreferences=context.getSharedPreferences("Exxon",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString(key,value);
        editor.commit();
    }
    public static String getValue(Context context,String key){
        SharedPreferences sharedPreferences=context.getSharedPreferences("Exxon",Context.MODE_PRIVATE);
        return sharedPreferences.getString(key,"");
    }

    /**
     * Returns true only when an active network exists and is both connected and available; no
     * active network gives false, so a true result means a usable connection is present.
     */
    public static boolean isOffline(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null &&
                networkInfo.isConnected() &&
                networkInfo.isAvailable();
    }

    /**
     * Slides the view in from the left over one second, overriding the platform animation's own
     * duration.
     */
    public static void animateLeft(Context context,WebView view) {
        Animation animation= AnimationUtils.loadAnimation(context,android.R.anim.slide_in_left);
        animation.setDuration(1000);
        view.startAnimation(animation);
    }
    /**
     * Case-insensitive suffix match that stops at the first hit, e.g. fragment login.aspx matches
     * a path ending in /Login.aspx; an empty array returns false.
     */
    public static boolean checkUrl(String[] urls,String env){
        boolean found=false;
        for(int i=0;i<urls.length;i++){
            if(env.toLowerCase().endsWith(urls[i].toLowerCase())) {
                found=true;
                break;
            }
        }
        return found;
    }
    /**
     * Same as checkUrl but matches anywhere in the string, so a fragment also matches URLs with
     * query strings or more path after it.
     */
    public static boolean checkUrlContains(String[] urls,String env){
        boolean found=false;
        for(int i=0;i<urls.length;i++){
            if(env.toLowerCase().contains(urls[i].toLowerCase())) {
                found=true;
                break;
            }
        }
        return found;
    }
    public static void removeValue(Context context,String key){
        SharedPreferences sharedPreferences=context.getSharedPreferences("Exxon",Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(key).commit();
    }

    /**
     * The positive button runs the callback and the negative one only dismisses, so alertCallback
     * must be non-null by the time the positive button is pressed.
     */
    public static void showAlert(Context context, String title, String message, String positiveBtn,String negativeBtn,AlertCallback alertCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertCallback.onCallback();
            }
        });
        builder.setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    /**
     * finishAffinity finishes this activity and every one below it in the same task, while close
     * finishes only the given activity.
     */
    public static void closeApp(Activity context){
        context.finishAffinity();
    }
    public static void close(Activity activity){
        activity.finish();
    }
    /**
     * Single-button variant; the builder stays cancelable, so back or an outside touch still
     * dismisses it without running the callback.
     */
    public static void showAlert(Context context, String title, String message, String positiveBtn, AlertCallback alertCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertCallback.onCallback();
            }
        });
        builder.show();
    }
    /**
     * Run by the positive button of either showAlert, on the UI thread as dialog clicks are.
     */
    public interface AlertCallback{
        void onCallback();
    }
    /**
     * Same comparison as WebViewListner.VersionCompare, with the same 0, 1, 2 and -1 results, but
     * as an instance method it needs a Utils object to call.
     */
    public int VersionCompare(String v1, String v2)
    {
        int v1Dots = v1.length() - v1.replace(".", "").length();
        int v2Dots = v2.length() - v2.replace(".", "").length();

        // Padding example: 3 against 3.1.2 gets two .0 segments, making 3.0.0 before the split.
        if(v1Dots != v2Dots)
        {
            int diff = Math.abs(v1Dots - v2Dots);
            if(v1Dots > v2Dots)
            {
                for(int i = 1; i <= diff; i++)
                    v2 += ".0";
            }
            else
            {
                for(int i = 1; i <= diff; i++)
                    v1 += ".0";
            }
        }

        if(v1.equals(v2))
            return 0;

        String[] v1Str = v1.split("\\.");
        String[] v2Str = v2.split("\\.");
        int length = v1Str.length;

        for(int i = 0; i < length; i++)
        {
            String sChar = v1Str[i];
            int charLength = sChar.length();

            // Segment 10a encodes as 1001, since a becomes 01, and the prefix added below makes it
            // 11001.
            String sCodes = "";
            for(int j = 0; j < charLength; j++)
            {
                int uChar = sChar.charAt(j);
                if(Character.isLetter((char) uChar)){
                    int chNo=(uChar-97)+1;
                    sCodes+=(chNo<10) ? "0"+chNo : String.valueOf(chNo);
                }else
                    sCodes+=String.valueOf((char)uChar);
            }

            sChar = v2Str[i];
            charLength = sChar.length();

            String sCodes1 = "";
            for(int n = 0; n < charLength; n++)
            {
                int un = sChar.charAt(n);
                if(Character.isLetter((char)un)){
                    int chNo=(un-97)+1;
                    sCodes1+=(chNo<10) ? "0"+chNo : String.valueOf(chNo);
                }else
                    sCodes1+=String.valueOf((char)un);
            }
            v1Str[i]="1"+sCodes;
            v2Str[i]="1"+sCodes1;
            int p1 = Integer.parseInt(v1Str[i]);
            int p2 = Integer.parseInt(v2Str[i]);
            // Segments compare as numbers, not text, e.g. 1.10 against 1.9 gives 110 versus 19 in
            // the second segment, so 1 is returned.
            if(p1 != p2)
            {
                if(p1 > p2)
                    return 1;
                else
                    return 2;
            }
        }

        return -1;
    }
}

/*
 * Drives a WebView login and scanning flow by reacting to page-load events. While a page loads,
 * the content view is swapped for a loading view. When the page finishes, its version element is
 * compared with the app's own version to force an update. The URL is then matched against
 * comma-separated lists from string resources to decide between three actions: offering saved
 * accounts for auto-login, wiring a scan button to a page-side scanner object, or rebinding the
 * retailer scan buttons. Clicks to login pages stay in this view, while other links open
 * MainActivity; reaching a home page first stores the pending login through Utils, and load errors
 * open NoConnectionActivity.
 */
package pririro.star.jswpaints.in.Services;

import pririro.star.jswpaints.in.Activities.MainActivity;
import pririro.star.jswpaints.in.Activities.NoConnectionActivity;
import pririro.star.jswpaints.in.R;
import pririro.star.jswpaints.in.Utils.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.Map;

public class WebViewListner extends WebViewClient {
    Activity context;
    WebView webView,loadingView;
    /**
     * Element ids of the login form and buttons, read once from string resources and spliced
     * inside single quotes in the injected scripts, so they must be plain ids.
     */
    String userId,password,loginBtn,scanBtn;
    /**
     * Keys of the saved credentials in the order the account dialog shows them, kept as a field so
     * the item listener can turn the clicked index back into a key.
     */
    String[] itemList;
    boolean isPinSet;
    public WebViewListner(Activity activity, WebView webView, WebView loadindView){
        this.context=activity;
        this.webView=webView;
        this.loadingView=loadindView;
        userId=activity.getString(R.string.Login_Text_User_Ctrl);
        password=activity.getString(R.string.Login_Text_Pwd_Ctrl);
        loginBtn=activity.getString(R.string.Login_Button);
        scanBtn=activity.getString(R.string.Scan_Button);
        isPinSet=Utils.getValue(activity,"PIN")!="";
    }
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Hides the page while it loads so half-rendered content is not seen; the loading view
        // stands in until the page becomes visible or finishes.
        webView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }
    @Override
    public void onPageCommitVisible(WebView view, String url) {
        // onPageCommitVisible is only called from API 23, which is why onPageFinished repeats the
        // same visibility swap; the slide-in animation runs only here.
        this.webView.setVisibility(View.VISIBLE);
        this.loadingView.setVisibility(View.GONE);
        Utils.animateLeft(context,view);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        this.webView.setVisibility(View.VISIBLE);
        this.loadingView.setVisibility(View.GONE);
        // Each resource holds comma-separated URL fragments, lowercased so that matching ignores
        // case.
        String[] loginPage=context.getString(R.string.Login_Page).toLowerCase().split(",");
        String[] scanPage=context.getString(R.string.SCAN_PAGE).toLowerCase().split(",");
        String[] scanRetailerPage=context.getString(R.string.SCAN_PAGE_RETAILER).toLowerCase().split(",");
        // evaluateJavascript hands the result back JSON-encoded: a missing element or empty result
        // arrives as the text null, and a string arrives wrapped in double quotes, which is why
        // both cases are handled below.
        view.evaluateJavascript("javascript:(function(){return(document.getElementById('"+this.context.getString(R.string.VERSION_ID)+"').innerHTML);})();",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log.e("Version No",s);
                        if(!s.equals("null")){
                            String localVersion=context.getString(R.string.VERSION_NO);
                            s=s.replace("\"","");
                            // Result 2 means the page's version is higher, e.g. local 1.2 against
                            // page 1.2.1 gives 2, so the non-cancelable update prompt appears;
                            // equal or older versions show nothing.
                            if(VersionCompare(localVersion,s)==2) {
                                AlertDialog.Builder confirmAlert = new AlertDialog.Builder(context);
                                confirmAlert.setTitle(R.string.UPDATE_MESSAGE_TITLE);
                                confirmAlert.setMessage(R.string.UPDATE_MESSAGE);
                                confirmAlert.setCancelable(false);

                                confirmAlert.setPositiveButton("update", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.e("Update dialog","update btn");

                                        try{
                                            // Opens the app's store listing and finishes every
                                            // activity of this task, so the outdated app does not
                                            // stay running behind the store.
                                            context.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=pririro.star.jswpaints.in"));
                                                    context.startActivity(intent);
                                                    context.finishAffinity();
                                                }
                                            });
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                confirmAlert.show();
                            }
                        }
                    }
                });
        //start login
        if(Utils.checkUrl(loginPage,url.toLowerCase())) {
            int length=0;
            Map<String,?> savedCredentials=Utils.getCredentials(context);
            if(savedCredentials.size()>0){
                itemList=new String[savedCredentials.size()];
                // Order follows the key set of the preferences map, which is not sorted, so the
                // list order may differ between runs.
                for (String s:savedCredentials.keySet())
                    itemList[length++]=s;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Select Account");
                // Cancel only closes the dialog and leaves the form untouched.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setItems(itemList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selectedText=itemList[which];
                        // Looks up the password stored under the chosen account id; an unknown key
                        // yields an empty string.
                        String passW=Utils.getCredential(context,selectedText);
                        // Quote the values so they are inserted as JavaScript string literals
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // Fills the user id, then the password, then clicks login, queued in
                            // that order so the click comes after both fields are set.
                            view.evaluateJavascript("javascript:document.getElementById('" + userId + "').value="+JSONObject.quote(selectedText)+";", null);
                            view.evaluateJavascript("javascript:document.getElementById('" + password + "').value="+JSONObject.quote(passW)+";", null);
                            view.evaluateJavascript("javascript:document.getElementById('" + loginBtn + "').click();", null);
                        } else {
                            // Before KitKat evaluateJavascript is unavailable, so the same
                            // javascript: scripts run through loadUrl with no extra headers.
                            view.loadUrl("javascript:document.getElementById('" + userId + "').value="+JSONObject.quote(selectedText)+";", null);
                            view.loadUrl("javascript:document.getElementById('" + password + "').value="+JSONObject.quote(passW)+";", null);
                            view.loadUrl("javascript:document.getElementById('" + loginBtn + "').click();", null);
                        }
                    }
                });
                AlertDialog alertDialog=builder.create();
                alertDialog.setCancelable(true);
                alertDialog.show();
            }
        }else if(Utils.checkUrl(scanPage,url.toLowerCase())){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Adds a click listener on btnScan that calls scanCode('message') on the page
                // object app1.
                view.evaluateJavascript(" document.getElementById('btnScan').addEventListener(\"click\", function(){\n" +
                                "         app1.scanCode('message');\n" +
                                "        })"
                        , null);
            } else {
                view.loadUrl(" document.getElementById('btnScan').addEventListener(\"click\", function(){\n" +
                        "         app.scanCode('message');\n" +
                        "\n" +
                        "        })", null);
            }
        }else if(Utils.checkUrlContains(scanRetailerPage,url.toLowerCase())){
            // The retailer page is matched by substring rather than suffix. The first three
            // scripts each run 500 ms later; removing the inline onclick handlers first keeps the
            // page's own handler from firing alongside the scanner.
            view.evaluateJavascript("setTimeout(function(){document.querySelectorAll(\"[id^=btn_]\").forEach(e=>e.removeAttribute(\"onclick\"))},500);",null);
            // Hides the first element with class CameraFixed through the page's jQuery $; the
            // important priority overrides stylesheet rules.
            view.evaluateJavascript("setTimeout(function(){$('.CameraFixed')[0].style.setProperty(\"display\", \"none\", \"important\");},500);",null);
            // Each button btn_N gets a listener that asks app1.scanCode_retailer to fill txt_N,
            // the suffix taken after the last underscore, e.g. btn_3 targets txt_3.
            view.evaluateJavascript("setTimeout(function(){document.querySelectorAll(\"[id^=btn_]\").forEach(e=>e.addEventListener(\"click\",()=>app1.scanCode_retailer(\"message\",\"txt_\"+e.id.split(\"_\").pop())))},500);",null);
            // Rows added through addRow get none of the handlers above, so each addRow click
            // repeats the strip-and-bind pass 500 ms later.
            view.evaluateJavascript("document.getElementById(\"addRow\").addEventListener(\"click\",function(){setTimeout(function(){document.querySelectorAll(\"[id^=btn_]\").forEach(e=>e.removeAttribute(\"onclick\"));document.querySelectorAll(\"[id^=btn_]\").forEach(e=>e.addEventListener(\"click\",()=>app1.scanCode_retailer(\"message\",\"txt_\"+e.id.split(\"_\").pop())));},500)});",null);
        }

    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Log.e("jshdgd","//////////////////OnReceiveError");
        // Any reported resource error opens NoConnectionActivity, passing the current page URL as
        // SERVER_URL.
        Intent intent = new Intent(this.context, NoConnectionActivity.class);
        intent.putExtra("SERVER_URL", view.getUrl());
        this.context.startActivity(intent);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                String[] loginPage = this.context.getString(R.string.Login_Page).toLowerCase().split(",");
                String[] homePage = this.context.getString(R.string.Home_Page).toLowerCase().split(",");

                // Login URLs load in this same view; checkUrl lowercases both sides itself, so the
                // raw url works here.
                if(Utils.checkUrl(loginPage,url)){
                    view.loadUrl(url);
                    return true;
                }else if(Utils.checkUrlContains(homePage,url.toLowerCase())) {
                    Utils.saveCredentials(this.context, Utils.getLoginId(), Utils.getPswd());
                    Intent nextActivity = new Intent(view.getContext(), MainActivity.class);
                    nextActivity.putExtra("SERVER_URL", url);
                    view.getContext().startActivity(nextActivity);
                }else{
                    Intent nextActivity = new Intent(view.getContext(), MainActivity.class);
                    nextActivity.putExtra("SERVER_URL", url);
                    view.getContext().startActivity(nextActivity);
                }
                // Returning true stops this WebView from loading any non-login URL itself;
                // MainActivity receives it instead.
                return true;
            }catch (Exception e){
                e.printStackTrace();
            }
            // If anything above throws, false lets the WebView load the URL normally.
            return false;
    }
    /**
     * Returns 0 when the versions are equal after padding, 1 when v1 is higher, 2 when v2 is
     * higher, and -1 when the strings differ but every segment encodes to the same number.
     */
    public int VersionCompare(String v1, String v2)
    {
        int v1Dots = v1.length() - v1.replace(".", "").length();
        int v2Dots = v2.length() - v2.replace(".", "").length();

        // Pads the version with fewer dots with .0 segments so both split into the same count,
        // e.g. 1.2 against 1.2.1 becomes 1.2.0.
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

            // Letters become two-digit codes (a is 01, b is 02) and other characters are kept as
            // they are, so segment 2b encodes as 202.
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
            // Prefixing 1 keeps a leading zero from being lost in parseInt, e.g. segment a gives
            // 101 rather than 1; any non-digit left over, or a segment too long for an int, makes
            // parseInt throw.
            v1Str[i]="1"+sCodes;
            v2Str[i]="1"+sCodes1;
            int p1 = Integer.parseInt(v1Str[i]);
            int p2 = Integer.parseInt(v2Str[i]);
            // The first differing segment decides the result; later segments are not examined.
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

/*
 * Hosts the web portal in a WebView. It picks the server URL, then either hands off to
 * NoConnectionActivity, depending on Utils.isOffline, or wires the page client and the app1 bridge
 * and loads the URL. A local broadcast receiver, registered at the end of onCreate and removed in
 * onDestroy, writes codes from the QR scanner into fields of the loaded page.
 */
package pririro.star.jswpaints.in.Activities;

import pririro.star.jswpaints.in.R;
import pririro.star.jswpaints.in.Services.WebJavascriptInterface;
import pririro.star.jswpaints.in.Services.WebViewListner;
import pririro.star.jswpaints.in.Utils.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    WebView webView,loadingView;

    // Puts the code that QrScanActivity broadcasts into the page's field
    private final BroadcastReceiver qrReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String fieldId;
            // A type of "retailer" in any letter case targets the field named by the textID extra;
            // any other or missing type falls back to the Scan_Text_Ctrl resource id.
            if("retailer".equalsIgnoreCase(intent.getStringExtra("type"))){
                fieldId=intent.getStringExtra("textID");
            }
            else {
                fieldId=getString(R.string.Scan_Text_Ctrl);
            }
            // JSONObject.quote makes the code a double-quoted JS string, so AB'12 is written as
            // "AB'12" and its single quote stays inside the value.
            webView.evaluateJavascript("javascript:document.getElementById('" + fieldId + "').value="+JSONObject.quote(intent.getStringExtra("qr-code"))+";", null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView=findViewById(R.id.webView);
        loadingView=findViewById(R.id.loadingView);

        // An explicit SERVER_URL extra, as sent by NoConnectionActivity's retry or by the client
        // when it opens a new page, wins over the default from resources.
        String SERVER_URL="";
        if (getIntent().hasExtra("SERVER_URL")){
            SERVER_URL = getIntent().getExtras().getString("SERVER_URL");
        }
        else {
            SERVER_URL=getString(R.string.SERVER_URL);
        }

        // When Utils.isOffline returns false, the URL is passed on to NoConnectionActivity and
        // this activity finishes; the return skips the WebView setup and receiver registration
        // below.
        if(!Utils.isOffline(this)){
            Intent intent = new Intent(this, NoConnectionActivity.class);
            intent.putExtra("SERVER_URL", SERVER_URL);
            startActivity(intent);
            finish();
            return;
        }

        // The loading page shows in its own WebView, and WebViewListner swaps the two views'
        // visibility as page events arrive.
        loadingView.loadUrl("file:///android_asset/loading.html");
        WebSettings settings=webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewListner(this, webView, loadingView));
        // Page scripts reach native code through the name app1, as in app1.scanCode.
        webView.addJavascriptInterface(new WebJavascriptInterface(this, webView), "app1");
        webView.loadUrl(SERVER_URL);

        LocalBroadcastManager.getInstance(this).registerReceiver(qrReceiver, new IntentFilter("qr-code-scan"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(qrReceiver);
        super.onDestroy();
    }
}

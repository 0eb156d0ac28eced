/*
 * Robolectric tests for MainActivity's launch paths and its scan receiver. The online test checks
 * the default URL, JavaScript and the attached client and bridge. The offline test follows the
 * redirect to NoConnectionActivity and its retry back to MainActivity, checking that the URL
 * survives both hops. The scan test sends the scanner's broadcast and reads the script that runs
 * in the page.
 */
package pririro.star.jswpaints.in.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pririro.star.jswpaints.in.R;
import pririro.star.jswpaints.in.Services.WebJavascriptInterface;
import pririro.star.jswpaints.in.Services.WebViewListner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static WebView page(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    @Test
    public void onlineLaunchLoadsThePortalWithClientAndApp1() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = page(activity);

        // With no SERVER_URL extra, the URL comes from the SERVER_URL string resource.
        assertEquals(activity.getString(R.string.SERVER_URL), shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getWebViewClient() instanceof WebViewListner);
        assertTrue(shadowOf(webView).getJavascriptInterface("app1") instanceof WebJavascriptInterface);
    }

    @Test
    public void offlineLaunchOpensNoConnectionWhoseRetryStartsMainAgain() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network is what drives MainActivity into the NoConnection branch
        // here.
        shadowOf(manager).setActiveNetworkInfo(null);
        Intent start = new Intent().putExtra("SERVER_URL", "http://localhost:8080/Orders");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();

        // getNextStartedActivity pops the intent Robolectric recorded instead of starting it, so
        // the next screen must be built from that intent by hand.
        Intent noConnection = shadowOf(main).getNextStartedActivity();
        assertEquals(NoConnectionActivity.class.getName(), noConnection.getComponent().getClassName());
        assertEquals("http://localhost:8080/Orders", noConnection.getStringExtra("SERVER_URL"));
        assertTrue(main.isFinishing());

        // Built from the recorded intent, so it receives the same SERVER_URL extra.
        NoConnectionActivity screen = Robolectric.buildActivity(NoConnectionActivity.class, noConnection).setup().get();
        assertEquals("file:///android_asset/no_Internet.html",
                shadowOf((WebView) screen.findViewById(R.id.noInternet)).getLastLoadedUrl());
        screen.findViewById(R.id.retry).performClick();
        Intent retry = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), retry.getComponent().getClassName());
        assertEquals("http://localhost:8080/Orders", retry.getStringExtra("SERVER_URL"));
        // The retry also sets Noconnection to true on its intent, and the error screen finishes
        // itself.
        assertTrue(retry.getBooleanExtra("Noconnection", false));
        assertTrue(screen.isFinishing());
    }

    /**
     * LocalBroadcastManager delivers through a handler on the main looper, so the looper is idled
     * before reading the last script evaluated in the page.
     */
    private static String scanned(Activity activity, Intent broadcast) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page(activity)).getLastEvaluatedJavascript();
    }

    @Test
    public void scanBroadcastPutsTheCodeIntoTheRightField() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The type normal falls back to the txtScanCode field, and the quote in AB'12 stays inside
        // the double-quoted value.
        String normal = scanned(activity, new Intent("qr-code-scan").putExtra("qr-code", "AB'12").putExtra("type", "normal"));
        assertEquals("javascript:document.getElementById('txtScanCode').value=\"AB'12\";", normal);

        // A retailer scan writes into the field named by textID instead.
        String retailer = scanned(activity, new Intent("qr-code-scan").putExtra("qr-code", "X9")
                .putExtra("type", "retailer").putExtra("textID", "txt_3"));
        assertEquals("javascript:document.getElementById('txt_3').value=\"X9\";", retailer);
    }

    @Test
    public void testScreenOpens() {
        // Only checks that testActivity starts without finishing.
        testActivity activity = Robolectric.buildActivity(testActivity.class).setup().get();
        assertFalse(activity.isFinishing());
    }
}

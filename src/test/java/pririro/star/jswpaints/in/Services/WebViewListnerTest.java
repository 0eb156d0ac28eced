/*
 * Robolectric tests for the page client and the app1 bridge taken from a started MainActivity.
 * Page events are fed to the client directly. Scripts the client runs on page finish go to a
 * RecordingWebView, which keeps them and their callbacks so a test can check them and answer as
 * the page would. Started activities, dialogs and stored credentials are read back through
 * Robolectric shadows and Utils.
 */
package pririro.star.jswpaints.in.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import pririro.star.jswpaints.in.Activities.MainActivity;
import pririro.star.jswpaints.in.Activities.NoConnectionActivity;
import pririro.star.jswpaints.in.Activities.QrScanActivity;
import pririro.star.jswpaints.in.R;
import pririro.star.jswpaints.in.Utils.Utils;

/** The client and app1 as MainActivity binds them to its page. */
@RunWith(RobolectricTestRunner.class)
public class WebViewListnerTest {
    /**
     * Base of the portal URLs; the paths /Login, /Home, /QrScan and /RetailerScan each lead the
     * client to different behaviour in the tests below.
     */
    private static final String PORTAL = "http://localhost:8080";

    /** A page that keeps every script run in it, with its callback. */
    static class RecordingWebView extends WebView {
        final List<String> scripts = new ArrayList<>();
        final List<ValueCallback<String>> callbacks = new ArrayList<>();

        RecordingWebView(MainActivity activity) {
            super(activity);
        }

        /**
         * Does not call the superclass, so no script really runs; each callback sits at the same
         * index as its script.
         */
        @Override
        public void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            callbacks.add(callback);
        }
    }

    private MainActivity activity;
    private WebView webView, loadingView;
    private WebViewListner listener;
    private WebJavascriptInterface app1;
    private RecordingWebView page;

    /**
     * Each test starts a fresh MainActivity and takes the client and app1 that onCreate attached
     * to its page.
     */
    @Before
    public void openPortal() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        loadingView = activity.findViewById(R.id.loadingView);
        listener = (WebViewListner) shadowOf(webView).getWebViewClient();
        app1 = (WebJavascriptInterface) shadowOf(webView).getJavascriptInterface("app1");
        // A separate page used only as the target of onPageFinished, so its recorded scripts are
        // the client's alone.
        page = new RecordingWebView(activity);
    }

    /**
     * Each call pops one recorded intent and returns null when none is left.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void loadErrorOpensNoConnectionWithTheFailingUrl() {
        // The request and error are null, so the URL in the intent comes from the page's last
        // loadUrl.
        webView.loadUrl(PORTAL + "/Orders");
        listener.onReceivedError(webView, null, null);

        Intent intent = started();
        assertEquals(NoConnectionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PORTAL + "/Orders", intent.getStringExtra("SERVER_URL"));
    }

    @Test
    public void loadingViewShowsWhileThePageLoads() {
        // Starting a load hides the page and shows the loading view; commit-visible reverses that
        // and animates the page in.
        listener.onPageStarted(webView, PORTAL + "/Orders", null);
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, loadingView.getVisibility());

        listener.onPageCommitVisible(webView, PORTAL + "/Orders");
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, loadingView.getVisibility());
        assertTrue("slides in", webView.getAnimation() != null);

        // A later finish on the recording page leaves the portal page shown.
        listener.onPageStarted(webView, PORTAL + "/Orders", null);
        listener.onPageFinished(page, PORTAL + "/Orders");
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, loadingView.getVisibility());
    }

    /**
     * Each call finishes the page again and appends more scripts, but index 0 is always the first
     * run's lblVersion read, so every call answers that same callback with the raw JS result
     * given, either a quoted string or null.
     */
    private AlertDialog pageVersion(String version) {
        listener.onPageFinished(page, PORTAL + "/Orders");
        assertTrue(page.scripts.get(0).contains("getElementById('lblVersion')"));
        page.callbacks.get(0).onReceiveValue(version);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void pageVersionNewerThanOursAsksForAnUpdateThatOpensTheStore() {
        // The value arrives JSON-encoded, as evaluateJavascript returns it; equal, null and older
        // versions bring no dialog, and only "2.7" does.
        assertNull(pageVersion("\"2.6\""));
        assertNull(pageVersion("null"));
        assertNull("page older than the app", pageVersion("\"2.5\""));

        AlertDialog dialog = pageVersion("\"2.7\"");
        // The update dialog cannot be cancelled by back press or an outside touch; its positive
        // button opens the store listing through an ACTION_VIEW intent and finishes the activity.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(activity.getString(R.string.UPDATE_MESSAGE_TITLE), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's handler runs through the main looper, so the looper is idled before the
        // started intent is checked.
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=pririro.star.jswpaints.in", store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void app1CheckVersionAgainst26LoadsTheStoreInThePage() {
        // Unlike the page check, the bridge's update button loads the store URL into the portal
        // WebView itself instead of starting an activity.
        app1.checkVersion("2.6");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        app1.checkVersion("2.7");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=pririro.star.jswpaints.in",
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void loginPageOffersSavedAccountsAndFillsTheChosenOne() {
        // With no saved account, the login page shows no chooser.
        listener.onPageFinished(page, PORTAL + "/Login");
        assertNull("no account saved, no dialog", ShadowAlertDialog.getLatestAlertDialog());

        Utils.saveCredentials(activity, "ravi", "pw'1");
        Utils.saveCredentials(activity, "asha", "pw2");
        listener.onPageFinished(page, PORTAL + "/Login");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select Account", shadowOf(dialog).getTitle());
        CharSequence[] accounts = shadowOf(dialog).getItems();
        assertEquals(2, accounts.length);

        // The item order is not assumed, so ravi's index is looked up first; choosing it fills the
        // user name and password as double-quoted strings, keeping the quote in pw'1 inside, then
        // clicks btnLogin.
        int ravi = "ravi".contentEquals(accounts[0]) ? 0 : 1;
        int before = page.scripts.size();
        shadowOf(dialog).clickOnItem(ravi);
        assertEquals(List.of(
                "javascript:document.getElementById('txtUserName').value=\"ravi\";",
                "javascript:document.getElementById('txtPassword').value=\"pw'1\";",
                "javascript:document.getElementById('btnLogin').click();"),
                page.scripts.subList(before, page.scripts.size()));
    }

    @Test
    public void savedLoginIsStoredOnReachingHome() {
        // app1.save only holds the login; it reaches Utils storage when the client sees navigation
        // to /Home, which it also hands to a new MainActivity with that URL.
        app1.save("ravi", "secret");
        assertTrue(listener.shouldOverrideUrlLoading(webView, PORTAL + "/Home?id=4"));

        assertEquals("secret", Utils.getCredential(activity, "ravi"));
        Intent next = started();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PORTAL + "/Home?id=4", next.getStringExtra("SERVER_URL"));
    }

    @Test
    public void loginPageLoadsInPlaceAndOtherPagesOpenANewMain() {
        // /Login loads in the same WebView and starts nothing; other URLs also return true but
        // open a new MainActivity, and with no held login nothing is stored.
        assertTrue(listener.shouldOverrideUrlLoading(webView, PORTAL + "/Login"));
        assertEquals(PORTAL + "/Login", shadowOf(webView).getLastLoadedUrl());
        assertNull(started());

        assertTrue(listener.shouldOverrideUrlLoading(webView, PORTAL + "/Orders"));
        Intent next = started();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PORTAL + "/Orders", next.getStringExtra("SERVER_URL"));
        assertTrue(Utils.getCredentials(activity).isEmpty());
    }

    @Test
    public void scanPageButtonCallsScanCodeWhichStartsTheScanner() {
        // On /QrScan the second script binds btnScan to app1.scanCode('message'), and scanCode
        // starts QrScanActivity with type normal.
        listener.onPageFinished(page, PORTAL + "/QrScan");
        assertTrue(page.scripts.get(1).contains("getElementById('btnScan')"));
        assertTrue(page.scripts.get(1).contains("app1.scanCode('message')"));

        app1.scanCode("message");
        Intent scan = started();
        assertEquals(QrScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("normal", scan.getStringExtra("type"));
    }

    @Test
    public void retailerPageButtonsCallScanCodeRetailerWithTheirTextField() {
        // /RetailerScan runs five scripts; the fourth binds each button to scanCode_retailer with
        // txt_ plus the last part of its id split on _, so an id ending in _3 targets txt_3.
        listener.onPageFinished(page, PORTAL + "/RetailerScan?shop=7");
        assertEquals(5, page.scripts.size());
        assertTrue(page.scripts.get(3).contains("app1.scanCode_retailer(\"message\",\"txt_\"+e.id.split(\"_\").pop())"));

        app1.scanCode_retailer("message", "txt_3");
        Intent scan = started();
        assertEquals(QrScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("retailer", scan.getStringExtra("type"));
        assertEquals("txt_3", scan.getStringExtra("textID"));
    }

    @Test
    public void versionCompareSaysWhichIsNewerInEveryCopy() {
        // Each case is two versions and the expected result: 0 for equal (2.6 matches 2.6.0), 1
        // when the first is newer (2.10 beats 2.9, so parts compare as numbers), and 2 when the
        // second is newer, including 2.6a against 2.6b; the copies in the client, app1 and Utils
        // must all agree.
        String[][] cases = {{"2.6", "2.6.0", "0"}, {"2.10", "2.9", "1"}, {"2.6", "3.0", "2"}, {"2.6a", "2.6b", "2"}};
        for (String[] c : cases) {
            int expected = Integer.parseInt(c[2]);
            String pair = c[0] + " vs " + c[1];
            assertEquals(pair, expected, listener.VersionCompare(c[0], c[1]));
            assertEquals(pair, expected, app1.VersionCompare(c[0], c[1]));
            assertEquals(pair, expected, new Utils().VersionCompare(c[0], c[1]));
        }
    }
}

/*
 * Robolectric tests for Utils' stored values and alert helpers, run against a testActivity. They
 * check that credentials, per-key data and plain values live in separate stores. They also check
 * that alert callbacks fire only from the positive button.
 */
package pririro.star.jswpaints.in.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import pririro.star.jswpaints.in.Activities.testActivity;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * JUnit makes a new test instance for each method, so each test gets its own activity.
     */
    private final testActivity activity = Robolectric.buildActivity(testActivity.class).setup().get();

    @Test
    public void storedValuesAreSavedReadAndRemovedEachInItsOwnStore() {
        // ravi is used both as a credential user and as a data key, to show that clearing
        // credentials leaves the data entry alone.
        Utils.saveCredentials(activity, "ravi", "pw1");
        Utils.saveCredentials(activity, "asha", "pw2");
        Utils.saveDataByKey(activity, "ravi", "appData");
        Utils.setValue(activity, "PIN", "1234");
        assertEquals("pw2", Utils.getCredential(activity, "asha"));
        assertEquals(2, Utils.getCredentials(activity).size());
        assertEquals("appData", Utils.getDataByKey(activity, "ravi"));
        assertEquals("1234", Utils.getValue(activity, "PIN"));

        Utils.removeAllCredentials(activity);
        Utils.removeValue(activity, "PIN");
        assertTrue(Utils.getCredentials(activity).isEmpty());
        // A missing credential or value reads back as an empty string, not null.
        assertEquals("", Utils.getCredential(activity, "ravi"));
        assertEquals("", Utils.getValue(activity, "PIN"));
        assertEquals("appData", Utils.getDataByKey(activity, "ravi"));
    }

    /**
     * The button's click handler runs through the main looper, so the looper is idled before the
     * callback count is checked.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alertsCallBackOnlyFromThePositiveButton() {
        int[] calls = {0};
        Utils.showAlert(activity, "Logout", "Sure?", "Yes", "No", () -> calls[0]++);
        AlertDialog twoButtons = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sure?", shadowOf(twoButtons).getMessage());
        // The negative button dismisses the dialog without calling back.
        click(twoButtons, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, calls[0]);
        assertTrue(shadowOf(twoButtons).hasBeenDismissed());

        // The four-argument overload shows only a positive button; its negative button exists but
        // is GONE.
        Utils.showAlert(activity, "Saved", "Done", "Ok", () -> calls[0]++);
        AlertDialog oneButton = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, oneButton.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(oneButton, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, calls[0]);
    }
}

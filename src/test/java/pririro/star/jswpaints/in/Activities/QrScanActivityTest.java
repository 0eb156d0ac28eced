/*
 * Robolectric tests for the camera permission flow of QrScanActivity. Each test starts the scanner
 * the way the page does, through MainActivity's app1.scanCode and the intent it records. A test
 * judges whether camera setup ran by whether the shared CameraXViewModel's provider LiveData has
 * an observer.
 */
package pririro.star.jswpaints.in.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import pririro.star.jswpaints.in.R;
import pririro.star.jswpaints.in.Services.WebJavascriptInterface;

@RunWith(RobolectricTestRunner.class)
public class QrScanActivityTest {

    /** The scanner, started as the page's app1.scanCode starts it. */
    private static QrScanActivity scanner() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((WebJavascriptInterface) shadowOf((WebView) main.findViewById(R.id.webView)).getJavascriptInterface("app1")).scanCode("message");
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(QrScanActivity.class, intent).setup().get();
    }

    /**
     * ViewModelProvider returns the view model already held in the activity's store, so an
     * observer on its LiveData shows that the activity started camera setup.
     */
    private static boolean cameraSetUp(QrScanActivity activity) {
        return new ViewModelProvider(activity, ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()))
                .get(CameraXViewModel.class).getProcessCameraProvider().hasObservers();
    }

    private static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void withoutTheCameraItAsksAndSetsUpOnceAllowed() {
        QrScanActivity activity = scanner();
        // Without the permission, the activity asks with request code 1001 and does not observe
        // the provider yet.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        assertFalse(cameraSetUp(activity));

        // The permission is granted in the shadow app before onRequestPermissionsResult is called,
        // in the order the system uses; the result array carries two grants.
        grantCamera();
        activity.onRequestPermissionsResult(1001, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(cameraSetUp(activity));
    }

    @Test
    public void withTheCameraItSetsUpThroughTheViewModel() {
        grantCamera();
        QrScanActivity activity = scanner();

        // With the permission already granted, no request is made and setup happens straight away.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(cameraSetUp(activity));
        assertTrue(activity.findViewById(R.id.scanner_view) != null);
    }
}

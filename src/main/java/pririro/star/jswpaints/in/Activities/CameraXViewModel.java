/*
 * Keeps one CameraX camera provider per view model and hands it out as LiveData, so an observer
 * gets the provider once CameraX has finished starting.
 */
package pririro.star.jswpaints.in.Activities;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

public class CameraXViewModel extends AndroidViewModel {
    private MutableLiveData<ProcessCameraProvider> cameraProviderLiveData;

    public CameraXViewModel(@NonNull Application application) {
        super(application);
    }

    // Hands on the camera provider once CameraX has it ready
    public LiveData<ProcessCameraProvider> getProcessCameraProvider() {
        // Created lazily on the first call, so only one getInstance request is made, and later
        // calls return the same LiveData.
        if (cameraProviderLiveData == null) {
            cameraProviderLiveData = new MutableLiveData<>();
            ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(getApplication());
            // The listener runs on the main executor because setValue must be called on the main
            // thread; if the future fails the error is only logged and observers are never called.
            cameraProviderFuture.addListener(() -> {
                try {
                    cameraProviderLiveData.setValue(cameraProviderFuture.get());
                } catch (Exception e) {
                    Log.e("CameraXViewModel", "camera provider failed", e);
                }
            }, ContextCompat.getMainExecutor(getApplication()));
        }
        return cameraProviderLiveData;
    }
}

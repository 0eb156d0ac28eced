/*
 * Scans a barcode with the back camera and returns the decoded text through a local broadcast.
 * onCreate reads the "type" extra, plus "textID" for retailer scans, then either sets up the
 * camera or asks for permission; the permission callback runs the same setup again. setUpCamera
 * waits for a ProcessCameraProvider from CameraXViewModel, then binds a preview and an analysis
 * use case to this activity's lifecycle. Each analyzed frame goes through ML Kit, and the first
 * decoded value is broadcast with the original extras before the analyzer is cleared and the
 * activity finishes.
 */
package pririro.star.jswpaints.in.Activities;

import pririro.star.jswpaints.in.R;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Image;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

public class QrScanActivity extends AppCompatActivity {
    /**
     * Read from the launch intent in onCreate; WebJavascriptInterface passes "normal" or
     * "retailer", and the value is echoed in the result broadcast.
     */
    String type;
    /**
     * Only read when type is retailer, and sent back unchanged in the result broadcast.
     */
    String textID;
    private ProcessCameraProvider cameraProvider;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * Back camera; setUpCamera builds cameraSelector from this value, so changing it switches the
     * lens used for scanning.
     */
    private int lensFacing = CameraSelector.LENS_FACING_BACK;
    @SuppressLint("RestrictedApi")
    private Preview previewUseCase;
    @SuppressLint("RestrictedApi")
    private ImageAnalysis analysisUseCase;
    private CameraSelector cameraSelector;
    private PreviewView previewView;

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this activity's own
     * request.
     */
    private int REQUEST_CODE_PERMISSIONS = 1001;
    /**
     * Both permissions are requested together, but only CAMERA is checked afterwards.
     */
    private final String[] REQUIRED_PERMISSIONS =
            new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
    private static final String TAG = null;
    Boolean checkBindP;

    @SuppressLint("UnsafeOptInUsageError")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_scan);
        previewView = findViewById(R.id.scanner_view);
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);



        type=getIntent().getStringExtra("type");

        if(type.equalsIgnoreCase("retailer")){
            textID=getIntent().getStringExtra("textID");
        }

        if (isCameraPermissionGranted()) {
            Log.e("setupcamera","setupcamera");
            setUpCamera();
        } else {
            ActivityCompat.requestPermissions(
                    QrScanActivity.this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        }

    }
    private int getScreenAspectRatio() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        Log.e(TAG, String.valueOf(metrics));
        return aspectRatio(metrics.widthPixels, metrics.heightPixels);
    }

    private int aspectRatio(int width, int height) {
        double previewRatioRoundOff = (double) Math.max(width, height) / Math.min(width, height) - 1.0D;
        if (Math.abs(previewRatioRoundOff) <= Math.abs(previewRatioRoundOff)) {
            Log.e(TAG, String.valueOf(0));
            Log.e(TAG, String.valueOf(1));
            return AspectRatio.RATIO_4_3;
        }
        Log.e(TAG, String.valueOf(0));
        Log.e(TAG, String.valueOf(1));
        return AspectRatio.RATIO_16_9;
    }

    /**
     * Does nothing until setUpCamera's observer has stored a provider, because binding needs one.
     */
    private void bindCameraUseCases() {
        Log.e("bind", "bindCamerausecases");
        if (this.cameraProvider != null) {
            this.checkBindP =false ;
            bindAnalyseUseCase();
        }

    }
    private void bindPreviewUseCase() {

        if (this.cameraProvider == null) {
            return;
        }
        if (this.previewUseCase != null) {
            cameraProvider.unbind(this.previewUseCase);
        }

        this.previewUseCase = new Preview.Builder().build();



        previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());

        this.cameraProvider.bindToLifecycle(this, this.cameraSelector, previewUseCase);
    }
    /**
     * Unbinds any earlier preview and analysis use cases first, so a repeated call replaces the
     * bindings instead of adding to them.
     */
    private void bindAnalyseUseCase(){
        if (this.analysisUseCase != null) {
            cameraProvider.unbind(analysisUseCase);
        }

        if (this.previewUseCase !=null){
            cameraProvider.unbind(this.previewUseCase);
        }
        this.previewUseCase = new Preview.Builder().build();

        previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());

        // 720x1280 is only a target; CameraX picks the nearest size the camera supports.
        this.analysisUseCase = new ImageAnalysis.Builder().setTargetResolution(new Size(720, 1280)).build();

        // The analyzer runs on the main executor, so each frame's ML Kit request is started from
        // the UI thread.
        analysisUseCase.setAnalyzer(ContextCompat.getMainExecutor(this), new ImageAnalysis.Analyzer(){

            @Override
            public void analyze(@NonNull ImageProxy imageProxy) {
                processImageProxy(imageProxy);
            }
        });

        // Binding both to this activity's lifecycle makes CameraX start and stop the camera along
        // with the activity.
        this.cameraProvider.bindToLifecycle(this, this.cameraSelector,
                previewUseCase, analysisUseCase);

    }

    /**
     * Builds an InputImage from the frame and its rotation so ML Kit sees the frame upright, then
     * scans it asynchronously. A new scanner client is created for each frame and closed once its
     * task finishes.
     */
    private void processImageProxy(ImageProxy imageProxy) {


        BarcodeScanner barcodeScanner= BarcodeScanning.getClient();

        Image mediaImage = imageProxy.getImage();

        InputImage inputImage = InputImage.fromMediaImage(mediaImage,imageProxy.getImageInfo().getRotationDegrees());

        barcodeScanner.process(inputImage)
                .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                    @Override
                    public void onSuccess(List<Barcode> barcodes) {

                        // Only the first barcode is used; a frame with none simply ends, and the
                        // next frame is analyzed.
                        if(barcodes.size()>0){
                            String qr_result= barcodes.get(0).getRawValue();
                            sendMessage(qr_result);
                        }
                        barcodes.clear();

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure( Exception e) {
                        Log.e("reading_failure","failed to read qrcode.....");

                        imageProxy.close();
                        mediaImage.close();
                        barcodeScanner.close();

                    }
                }).addOnCompleteListener(new OnCompleteListener<List<Barcode>>() {
                    @Override
                    public void onComplete(@NonNull Task<List<Barcode>> task) {
                        Log.e("completed","completed scanning the barcode");


                        // Closing the ImageProxy is what lets ImageAnalysis deliver the next
                        // frame; the complete listener runs after either success or failure.
                        mediaImage.close();
                        imageProxy.close();
                        barcodeScanner.close();
                    }
                });
    }

    /**
     * Checks CAMERA only; the storage permission in REQUIRED_PERMISSIONS does not gate scanning.
     */
    private boolean isCameraPermissionGranted() {
        return ContextCompat.checkSelfPermission(this.getBaseContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Re-reads the permission state instead of grantResults; if the camera is denied, no
        // preview is bound and only a log entry is written.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (this.isCameraPermissionGranted()) {
                Log.e( TAG,"premsission is granted.....");
                setUpCamera();
            } else {
                Log.e(TAG,"no camera permission");
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    private void setUpCamera() {
        this.cameraSelector = new CameraSelector.Builder().requireLensFacing(this.lensFacing).build();

        ViewModelProvider viewModelProvider = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(this.getApplication()));
        // observe ties the callback to this activity, so the provider arrives only while the
        // activity is at least started, and the observer is removed when the activity is
        // destroyed.
        viewModelProvider.get(CameraXViewModel.class).getProcessCameraProvider().observe(this, camera_provider-> {
            cameraProvider=camera_provider;
            Log.e("provider","checking.........");


            // Permission is checked again here because the provider can arrive after setUpCamera
            // returns.
            if (this.isCameraPermissionGranted()) {
                this.bindCameraUseCases();
            }
        });
    }

    /**
     * Delivers the result only inside this app, with action "qr-code-scan" and extras "qr-code",
     * "type" and, for retailer scans, "textID".
     */
    private void sendMessage(String message) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("qr-code-scan");
        intent.putExtra("qr-code", message);
        intent.putExtra("type",type);
        if(type.equalsIgnoreCase("retailer")){
            intent.putExtra("textID",textID);

        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // Clearing the analyzer stops later frames from sending more broadcasts before finish
        // takes effect.
        analysisUseCase.clearAnalyzer();
        previewView.removeAllViews();

        this.finish();

    }


}

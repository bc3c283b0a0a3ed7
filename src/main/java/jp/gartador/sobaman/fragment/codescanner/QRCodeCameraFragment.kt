/*
 * Scans QR codes from the back camera with CameraX and acts on the first code it reads. setupViews
 * loads the frame and torch images, and startCamera binds a preview and an analysis use case to
 * the private CameraLifecycleOwner. Each analysis frame goes to BarcodeAnalyzer, which reports
 * back through onBarcodesDetected or onScanFailed. The scanHandled flag and the owner's lifecycle
 * state together gate scanning: a handled result stops the camera, and only an error dialog's
 * close button clears the flag and starts the camera again. A non-empty OMISE_MESSAGE argument
 * sends the value back to the web page; otherwise TICKET_QRCODE_SCAN chooses between the ticket
 * check and the stamp lookup.
 */
package jp.gartador.sobaman.fragment.codescanner

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import jp.gartador.sobaman.R
import jp.gartador.sobaman.RootActivityImpl
import jp.gartador.sobaman.common.fragment.AbstractCommonFragment
import jp.gartador.sobaman.common.method.BitmapScaler
import app.prefs.AppPreferences
import app.prefs.AssetBitmapLoader
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Implements BarcodeScanCallback so the analyzer can call onBarcodesDetected and onScanFailed on
 * it; the host activity must be a RootActivityImpl, because onCreate casts it.
 */
class QRCodeCameraFragment : AbstractCommonFragment(),BarcodeScanCallback {

    /**
     * Set once in onCreate and dereferenced with !! throughout, so the other methods assume
     * onCreate has run.
     */
    private var rootActivity: RootActivityImpl? = null

    /**
     * Cleared in every onStart and set when onResume asks for the camera permission, so without a
     * rationale the request is made at most once between starts.
     */
    private var permissionRequested = false

    /**
     * Read from the OMISE_MESSAGE argument; when it is non-empty, every scan result goes back to
     * the web page and the ticket and stamp modes are skipped.
     */
    private var omiseMessage: String? = null

    /**
     * Read from TICKET_QRCODE_SCAN; true selects the ticket format check and false the stamp
     * lookup.
     */
    private var ticketScan: Boolean = false

    /**
     * Set by the first barcode handled so that later callbacks are ignored; only the close buttons
     * of the error dialogs set it back to false.
     */
    private var scanHandled = false

    /**
     * Assigned in setupViews during onCreateView; startCamera needs it, and the fragment lifecycle
     * runs onCreateView before onResume calls startCamera.
     */
    private var previewView: PreviewView? = null

    /**
     * Null until a bind succeeds, so torch clicks before then change only the button's icon.
     */
    private var cameraControl: CameraControl? = null

    /**
     * Drives CameraX in place of the fragment itself, so scanning can be stopped and restarted
     * after a result without leaving the screen.
     */
    private val lifecycleOwner = CameraLifecycleOwner()

    /**
     * A single thread hands frames to the analyzer one at a time and in order; it is shut down in
     * onDestroy.
     */
    private val executorService: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

    /**
     * Created on first use with this fragment as the callback and limited to the QR code format;
     * the null third argument is passed as is.
     */
    private val analyzer: BarcodeAnalyzer by lazy { BarcodeAnalyzer(this, Barcode.FORMAT_QR_CODE, null) }

    /**
     * Runs on executorService for each frame; a frame without an underlying image is skipped.
     */
    @SuppressLint("UnsafeOptInUsageError")
    private val analyzerListener = ImageAnalysis.Analyzer { imageProxy ->
        imageProxy.image?.let {
            // Passing the frame's rotation lets ML Kit read codes in any device orientation.
            val image = InputImage.fromMediaImage(it, imageProxy.imageInfo.rotationDegrees)
            // The proxy is closed from the analyzer's callback rather than here, so the frame
            // stays valid until processing hands it back; CameraX delivers no new frame while this
            // one is open.
            analyzer.process(image) { imageProxy.close() }
        }
    }

    /**
     * Loads the frame overlay and both torch icons from files under the common URL path, then
     * scales each by the activity's touch scale before showing it.
     */
    private fun setupViews(view : View){
        (view.findViewById<View>(R.id.qrcode_background) as ImageView).let { backgroundView ->
            val bmpFile = File(AppPreferences.getInstance(rootActivity!!.applicationContext).getUrlCommon()
                    + "qr/qr_frame.png")
            previewView = view.findViewById<View>(R.id.preview_view) as PreviewView
            var bitmap: Bitmap = AssetBitmapLoader.loadBitmap(bmpFile.absolutePath)
            // Scaling multiplies both sides by the same factor, so a 400x300 image with a scale of
            // 1.5 becomes 600x450; at exactly 1.0 the loaded bitmap is used unchanged.
            if( rootActivity!!.getTouchScaleZ() != 1.0f ) {
                bitmap = BitmapScaler.img_resize(bitmap,
                    (bitmap.width.toFloat()*rootActivity!!.getTouchScaleZ()).toDouble(),
                    (bitmap.height.toFloat()*rootActivity!!.getTouchScaleZ()).toDouble())
            }
            backgroundView.setImageBitmap(bitmap)
        }
        (view.findViewById<View>(R.id.lightButton) as ImageButton).let { lightButton ->
            val lightOffFile = File(AppPreferences.getInstance(rootActivity!!.applicationContext).getUrlCommon()
                    + "qr/btn_light_off.png")
            var lightOffBitmap: Bitmap = AssetBitmapLoader.loadBitmap(lightOffFile.absolutePath)
            if( rootActivity!!.getTouchScaleZ() != 1.0f ) {
                lightOffBitmap = BitmapScaler.img_resize(lightOffBitmap,
                    (lightOffBitmap.width.toFloat()*rootActivity!!.getTouchScaleZ()).toDouble(),
                    (lightOffBitmap.height.toFloat()*rootActivity!!.getTouchScaleZ()).toDouble())
            }
            val lightOffDrawable = BitmapDrawable(resources, lightOffBitmap)
            val lightOnFile = File(AppPreferences.getInstance(rootActivity!!.applicationContext).getUrlCommon()
                    + "qr/btn_light_on.png")
            var lightOnBitmap: Bitmap = AssetBitmapLoader.loadBitmap(lightOnFile.absolutePath)
            if( rootActivity!!.getTouchScaleZ() != 1.0f ) {
                lightOnBitmap = BitmapScaler.img_resize(lightOnBitmap,
                    (lightOnBitmap.width.toFloat()*rootActivity!!.getTouchScaleZ()).toDouble(),
                    (lightOnBitmap.height.toFloat()*rootActivity!!.getTouchScaleZ()).toDouble())
            }
            val lightOnDrawable = BitmapDrawable(resources, lightOnBitmap)

            // The activated state shows the on icon and every other state shows the off icon, so
            // toggling isActivated switches the picture without setting drawables again.
            val stateList = StateListDrawable()
            stateList.addState(intArrayOf(android.R.attr.state_activated),
                lightOnDrawable)
            stateList.addState(intArrayOf(-android.R.attr.state_activated),
                lightOffDrawable)

            lightButton.setImageDrawable(stateList)
            lightButton.setOnClickListener {
                // The torch follows the button's current state and the state is flipped
                // afterwards, so the icon shows what was just requested.
                if (lightButton.isActivated) {
                    cameraControl?.enableTorch(false)
                } else {
                    cameraControl?.enableTorch(true)
                }
                lightButton.isActivated = !lightButton.isActivated
            }
        }
    }

    private fun hasCameraPermission() =
        PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(rootActivity!!,
            Manifest.permission.CAMERA)

    private fun startCameraIfPermitted() {
        if (hasCameraPermission())
            startCamera()
    }

    private fun startCamera() {
        // Getting the provider is asynchronous; binding runs in the listener on the main thread
        // once the provider is ready, so cameraControl is not yet set when startCamera returns.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(rootActivity!!)
        cameraProviderFuture.addListener({
            cameraProviderFuture.get().let { cameraProvider ->
                val preview = Preview.Builder()
                    .build()
                    .apply {
                        setSurfaceProvider(previewView!!.surfaceProvider)
                    }

                val imageAnalysis = ImageAnalysis.Builder()
                    .build()
                    .apply {
                        setAnalyzer(executorService, analyzerListener)
                    }

                try {
                    // Removing earlier bindings first keeps each onResume from binding a second
                    // preview and analysis pair.
                    cameraProvider.unbindAll()
                    // The camera runs only while lifecycleOwner is at least STARTED, which is how
                    // onStopLifecycle and onStartLifecycle pause and resume scanning.
                    val camera = cameraProvider.bindToLifecycle(
                        lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageAnalysis
                    )
                    this@QRCodeCameraFragment.cameraControl = camera.cameraControl
                } catch (ex: Throwable) {
                    // A failed bind is only logged, and cameraControl keeps its earlier value.
                    Log.e(tag, "Use case binding failed", ex)
                }
            }
        }, ContextCompat.getMainExecutor(rootActivity!!))
    }

    /**
     * Shows a short toast and leaves scanHandled and the camera as they were, so scanning
     * continues.
     */
    override fun onScanFailed() {
        Toast.makeText(rootActivity,
            getString(R.string.error_qrcode_scan_failed),
            Toast.LENGTH_SHORT).show()
    }

    /**
     * Handles at most the first barcode in the list, since both the break at the end and the flag
     * stop the loop after one code.
     */
    override fun onBarcodesDetected(result: List<Barcode>) {
        for (code in result) {
            if (scanHandled) {
                return
            }
            // Set before any branch, so a later callback returns at once even while a dialog is
            // open.
            scanHandled = true
            // Web mode takes precedence over both ticket and stamp handling.
            if(returnResultToWeb(code)){
                return
            }
            if(ticketScan){
                // QRコード文字列確認(半角小文字英数字)
                if(code.rawValue != null && code.rawValue!!.matches("[0-9a-z]+([0-9a-z])".toRegex())) {
                    // After a valid ticket the camera stays stopped and scanHandled stays true;
                    // only the analytics event records the value here.
                    lifecycleOwner.onStopLifecycle()

                    val bundle = android.os.Bundle()
                    bundle.putString("QRCODE_ID", code.rawValue)
                    analytics.logEvent(
                        "TicketQRCodeCameraFragment",
                        "qrcode_ticket", bundle
                    )
                } else {
                    lifecycleOwner.onStopLifecycle()

                    val title = getString(R.string.dialog_error_title)
                    val message = getString(R.string.dialog_qrcode_exist_error)
                    val button = getString(R.string.dialog_button_close)

                    // The dialog cannot be cancelled, so the close button is the only way to
                    // resume scanning; it moves the owner to STARTED, which is enough for CameraX
                    // to run.
                    AlertDialog.Builder(rootActivity!!)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(button) { dialog, which ->
                        // after dialog allow read QR Code.
                        scanHandled = false
                        lifecycleOwner.onStartLifecycle()
                    }
                    .show().setCancelable(false)
                }
            } else {
                // A result of "-1" is treated as no matching stamp; the raw value may be null and
                // is passed as is.
                val stampid = BitmapScaler.lookupStampId(rootActivity!!,code.rawValue)

                // QRコードstamp取得
                if (stampid != "-1") {
                    lifecycleOwner.onStopLifecycle()
                    // send stampid
                    val bundle = android.os.Bundle()
                    bundle.putString("QRCODE_ID", stampid)
                    analytics.logEvent(
                        tag,
                        "qrcode_stamp", bundle
                    )

                } else {
                    lifecycleOwner.onStopLifecycle()

                    val title = getString(R.string.dialog_error_title)
                    val message = getString(R.string.dialog_qrcode_exist_error)
                    val button = getString(R.string.dialog_button_close)

                    // Built on the fragment's activity rather than rootActivity; its button again
                    // resets the flag and restarts the camera.
                    AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(button) { dialog, which ->
                            // after dialog allow read QR Code.
                            scanHandled = false
                            lifecycleOwner.onStartLifecycle()
                        }
                        .show().setCancelable(false)
                }
            }
            break
        }
    }

    /**
     * Returns true when the result was sent to the web page, which ends handling with the camera
     * stopped and scanHandled left true.
     */
    private fun returnResultToWeb(code: Barcode?): Boolean{
        // when opened with OMISE_MESSAGE, hand the scanned value back to the web page
        if (!TextUtils.isEmpty(omiseMessage)) {
            // A null code returns false, so onBarcodesDetected goes on to ticket or stamp handling.
            if(code == null) return false;
            lifecycleOwner.onStopLifecycle()
            val qrCodeWeb = code.rawValue;
            val bundle = android.os.Bundle()

            bundle.putString("OMISE_MESSAGE", omiseMessage)
            bundle.putString("QRCODE_RESULT", qrCodeWeb)
            // Hands both the original OMISE_MESSAGE and the raw value to the host activity under
            // the route that returns the result to the web fragment.
            rootActivity!!.onMoveRequest(
                tag,
                "move_returns_result_qrcode_to_fragment_web", bundle
            )
            analytics.logEvent(
                "QRCodeCameraFragment",
                "page_back", null
            )
            return true
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set before anything logs with tag or passes it to the host.
        tag = "QRCodeCameraFragment"

        rootActivity = activity as RootActivityImpl

        val extras = arguments
        if (extras != null) {
            // Each key is read only when present, so missing arguments leave the defaults of null
            // and false.
            if (extras.containsKey("OMISE_MESSAGE")) {
                omiseMessage = extras.getString("OMISE_MESSAGE")
            }
            if (extras.containsKey("TICKET_QRCODE_SCAN")) {
                ticketScan = extras.getBoolean("TICKET_QRCODE_SCAN", false)
            }
        }

        // CREATED keeps the camera off until onResume moves the owner to RESUMED.
        lifecycleOwner.onCreateLifecycle()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The loading dialog covers the synchronous bitmap loading and scaling done in setupViews.
        rootActivity!!.showLoadingDialog(true)
        val view = inflater.inflate(R.layout.fragment_qrcode, container, false)
        setupViews(view)
        rootActivity!!.showLoadingDialog(false)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroying the owner first makes CameraX drop its bindings before the analyzer is
        // released and the executor stops taking work.
        lifecycleOwner.onDestroyLifecycle()
        analyzer.release()
        executorService.shutdown()
    }

    override fun onResume() {
        super.onResume()

        if ( null == rootActivity ) {
            return
        }

        rootActivity!!.clearPendingFlag()

        val fragmentNavigation = rootActivity!!.navigationFragment
        if (fragmentNavigation != null) {
            // Sets fixed state values on the four navigation tabs each time the scanner is shown.
            fragmentNavigation.setTabState1(1)
            fragmentNavigation.setTabState2(1)
            fragmentNavigation.setTabState3(2)
            fragmentNavigation.setTabState4(2)
        }

        if (rootActivity!!.detailFragment != null) {
            rootActivity!!.setFragmentVisible(false)
        }

        val requestPermissions = arrayOf(Manifest.permission.CAMERA)
        // With permission the camera starts at once; otherwise a request is made when a rationale
        // should be shown or when none has been made since the last onStart.
        if (hasCameraPermission()) {
            startCameraIfPermitted()
        } else if (
            ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.CAMERA)
            || !permissionRequested
        ) {
            permissionRequested = true
            ActivityCompat.requestPermissions(activity!!, requestPermissions, rootActivity!!.requestCode)
        }
        // The bind queued above may finish before or after this call; CameraX starts the bound use
        // cases whenever the owner is at least STARTED, so the order does not matter.
        lifecycleOwner.onResumeLifecycle()
    }

    override fun onStart() {
        super.onStart()

        // Resetting here lets a return to the fragment ask for the permission again.
        permissionRequested = false
    }

    override fun onStop() {
        super.onStop()

        // Stops the camera together with the fragment; onResume later sets RESUMED again and
        // rebinds.
        lifecycleOwner.onStopLifecycle()
    }

    /**
     * A lifecycle driven by hand from the fragment's callbacks and scan results, separate from the
     * fragment's own lifecycle.
     */
    inner class CameraLifecycleOwner: LifecycleOwner {

        private val lifecycleRegistry = LifecycleRegistry(this)

        fun onCreateLifecycle() {
            lifecycleRegistry.currentState = Lifecycle.State.CREATED
        }

        fun onResumeLifecycle() {
            // Assigning currentState moves the registry through every state in between, so going
            // from CREATED to RESUMED also passes STARTED.
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }

        fun onStartLifecycle() {
            // After a stop, ON_START moves the owner from CREATED back to STARTED.
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        }

        fun onStopLifecycle() {
            // ON_STOP brings the owner down to CREATED, which stops the camera but keeps its
            // bindings.
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        }

        /** DESTROYED lets the camera provider release the camera bound to this owner. */
        fun onDestroyLifecycle() {
            lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        }

        /**
         * CameraX reads this lifecycle to decide when the bound camera runs.
         */
        override val lifecycle: Lifecycle = lifecycleRegistry

    }


}

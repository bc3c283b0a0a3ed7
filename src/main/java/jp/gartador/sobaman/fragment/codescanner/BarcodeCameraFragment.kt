/*
 * Shows a camera preview with a frame overlay and a cancel button, feeds each camera frame to the
 * ML Kit analyzer, and acts on the first accepted code. CameraX is bound to a private lifecycle
 * owner rather than to the fragment, so the code can stop the camera as soon as a code is taken
 * and restart it after an error dialog. A scanned value goes one of three ways: back to the web
 * page when a message argument was given, into the stored card number, or into the member-barcode
 * flow. onCreate must run first, since it loads the accepted format and the message that later
 * steps read.
 */
package jp.gartador.sobaman.fragment.codescanner

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast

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

import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

import app.prefs.AppPreferences
import app.prefs.AssetBitmapLoader

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import jp.gartador.sobaman.R
import jp.gartador.sobaman.RootActivityImpl
import jp.gartador.sobaman.common.fragment.AbstractCommonFragment
import jp.gartador.sobaman.common.method.BitmapScaler

class BarcodeCameraFragment : AbstractCommonFragment(), BarcodeScanCallback {

    private var rootActivity: RootActivityImpl? = null
    /**
     * Set once a permission request has been made during this stay in the foreground; onStart
     * clears it, so each return to the foreground can ask again.
     */
    private var permissionRequested: Boolean = false
    /**
     * Comes from the OMISE_MESSAGE argument. When present, any scan or cancel sends the result
     * back to the web page along with it, instead of using the card or member flows.
     */
    private var omiseMessage: String? = null
    /**
     * True only when the configured barcode type is "0"; only member-barcode mode reads it.
     */
    private var acceptAnyFormat: Boolean = false
    /**
     * Keeps more than one code from being handled: once true, later detections are ignored until a
     * format mismatch or the error dialog's OK button clears it.
     */
    private var scanInProgress: Boolean = false

    private var previewView: PreviewView? = null
    /**
     * Runs the CameraX frame analyzer off the main thread and is shut down in onDestroy.
     */
    private val executorService: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    /**
     * The scanner always looks for the same nine formats whatever the configured type; the
     * configured barcodeFormat is only compared after a code is detected.
     */
    private val analyzer: BarcodeAnalyzer by lazy {
        BarcodeAnalyzer(
            this,
            Barcode.FORMAT_CODE_128,
            intArrayOf(
                Barcode.FORMAT_CODE_39, Barcode.FORMAT_CODE_93, Barcode.FORMAT_CODABAR, Barcode.FORMAT_EAN_8,
                Barcode.FORMAT_EAN_13, Barcode.FORMAT_UPC_A, Barcode.FORMAT_UPC_E, Barcode.FORMAT_PDF417
            ),
        )
    }
    /**
     * Holds FORMAT_CODE_128 until loadBarcodeFormat runs in onCreate.
     */
    private var barcodeFormat: Int = Barcode.FORMAT_CODE_128
    /**
     * CameraX is bound to this owner, and the fragment sets its states, so the camera can be
     * stopped and restarted without the fragment's own lifecycle changing.
     */
    private val lifecycleOwner: FragmentLifecycleOwner = FragmentLifecycleOwner()

    // Maps the configured barcode type to the ML Kit format code that is accepted
    private fun loadBarcodeFormat() {
        // Any unknown type falls back to FORMAT_CODE_128, the same code the "0" case uses.
        barcodeFormat = when (RootActivityImpl.webConfig.getBarcodeType()) {
            "0" -> {
                // Type "0" keeps CODE_128 as the nominal format but also sets acceptAnyFormat.
                acceptAnyFormat = true
                Barcode.FORMAT_CODE_128
            }
            "1" -> Barcode.FORMAT_EAN_13
            "2" -> Barcode.FORMAT_CODABAR
            "3" -> Barcode.FORMAT_CODE_39
            "4" -> Barcode.FORMAT_EAN_8
            else -> Barcode.FORMAT_CODE_128
        }
    }

    /**
     * Returns false and does nothing when no message was passed, which tells callers to apply
     * their own handling. Otherwise it returns true after either showing the format error dialog
     * or sending the message and value back to the web fragment and going back a page. A null
     * barcode, as from cancel, sends an empty string as the result.
     */
    private fun handleBarcodeResult(barcode: Barcode?): Boolean {
        if (TextUtils.isEmpty(omiseMessage)) {
            return false
        }

        val resultValue = if (barcode != null) {
            // The format check is skipped when the app settings allow any format. On a mismatch
            // the camera is stopped while the dialog is open.
            if (!RootActivityImpl.appSettings.isAnyFormatAllowed() && barcode.format != barcodeFormat) {
                lifecycleOwner.markStopped()
                showBarcodeFormatErrorDialog()
                return true
            }
            barcode.rawValue
        } else {
            ""
        }

        // Stops the camera before handing the result on; scanInProgress stays true, so further
        // detections are also ignored.
        lifecycleOwner.markStopped()
        val bundle = Bundle().apply {
            putString("OMISE_MESSAGE", omiseMessage)
            putString("BARCODE_RESULT", resultValue)
        }
        rootActivity!!.onMoveRequest(
            tag,
            "move_returns_result_barcode_to_fragment_web",
            bundle
        )
        navigationHelper.sendAction("BarCodeCameraFragment", "page_back", null)
        return true
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out. OK clears scanInProgress and
     * sends ON_START, which moves the private lifecycle from CREATED to STARTED, so CameraX runs
     * the camera again and scanning resumes.
     */
    private fun showBarcodeFormatErrorDialog() {
        val title = getString(R.string.dialog_error_title)
        val message = getString(R.string.dialog_error_message_barcode_format)
        val buttonText = getString(R.string.dialog_button_ok)
        AlertDialog.Builder(rootActivity!!)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(buttonText) { _, _ ->
                scanInProgress = false
                lifecycleOwner.markStarted()
            }
            .show()
            .setCancelable(false)
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun createImageAnalysisAnalyzer(): ImageAnalysis.Analyzer {
        // Each frame is wrapped with its rotation so ML Kit reads it upright. The ImageProxy is
        // closed only when the scan completes, and until then CameraX delivers no newer frame to
        // this analyzer.
        return ImageAnalysis.Analyzer { imageProxy ->
            val mediaImage = imageProxy.image ?: return@Analyzer
            val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
            analyzer.process(image) {
                imageProxy.close()
            }
        }
    }

    /**
     * Loads the overlay frame and the cancel icon from files under the common URL path. When the
     * activity's touch scale differs from 1.0, each is resized by that factor; for example, a
     * 200x100 bitmap at scale 1.5 becomes 300.0 by 150.0.
     */
    private fun setupViews(view: View) {
        val context = rootActivity!!
        val backgroundView: ImageView = view.findViewById(R.id.barcode_background)
        val backgroundPath =
            AppPreferences.getInstance(context.applicationContext).getUrlCommon() +
                "member/reader_frame.png"
        var backgroundFile = File(backgroundPath)

        previewView = view.findViewById<View>(R.id.preview_view) as PreviewView

        var backgroundBitmap: Bitmap = AssetBitmapLoader.loadBitmap(backgroundFile.absolutePath)
        if (rootActivity!!.getTouchScaleZ() != 1.0f) {
            backgroundBitmap = BitmapScaler.img_resize(
                backgroundBitmap,
                (backgroundBitmap.width * rootActivity!!.getTouchScaleZ()).toDouble(),
                (backgroundBitmap.height * rootActivity!!.getTouchScaleZ()).toDouble()
            )
        }
        backgroundView.setImageBitmap(backgroundBitmap)

        val cancelButton: ImageButton = view.findViewById(R.id.cancel)
        val cancelPath =
            AppPreferences.getInstance(context.applicationContext).getUrlCommon() +
                "member/reader-cancel.png"
        val cancelFile = File(cancelPath)
        var cancelBitmap: Bitmap = AssetBitmapLoader.loadBitmap(cancelFile.absolutePath)
        if (rootActivity!!.getTouchScaleZ() != 1.0f) {
            cancelBitmap = BitmapScaler.img_resize(
                cancelBitmap,
                (cancelBitmap.width * rootActivity!!.getTouchScaleZ()).toDouble(),
                (cancelBitmap.height * rootActivity!!.getTouchScaleZ()).toDouble()
            )
        }
        cancelButton.setImageBitmap(cancelBitmap)
        cancelButton.setOnClickListener(this::onCancelClicked)
    }

    /**
     * With a message present, cancel returns an empty result to the web page. Otherwise it stops
     * the camera and sends navigation_left with argument 1 to the navigation fragment.
     */
    private fun onCancelClicked(view: View) {
        if (!handleBarcodeResult(null)) {
            lifecycleOwner.markStopped()
            navigationHelper.sendAction("NavigationFragment", "navigation_left", 1)
        }
    }

    private fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(rootActivity!!, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
    }

    private fun startCameraIfPermitted() {
        if (hasCameraPermission()) {
            startCamera()
        }
    }

    /**
     * The camera provider is obtained asynchronously, and binding runs on the main thread once it
     * is ready.
     */
    private fun startCamera() {
        val context = rootActivity!!
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        cameraProviderFuture.addListener(
            { bindCameraUseCases(cameraProviderFuture) },
            ContextCompat.getMainExecutor(context)
        )
    }

    /**
     * unbindAll clears any earlier binding, such as one from a previous onResume, before the
     * preview and analysis are bound to the back camera under the private lifecycle owner, which
     * then decides when frames flow. A binding failure is logged and leaves the camera off.
     */
    private fun bindCameraUseCases(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        val cameraProvider = cameraProviderFuture.get()
        val preview = Preview.Builder().build()
        preview.setSurfaceProvider(previewView!!.surfaceProvider)
        val imageAnalysis = ImageAnalysis.Builder().build()
        imageAnalysis.setAnalyzer(executorService, createImageAnalysisAnalyzer())
        try {
            cameraProvider.unbindAll()
            cameraProvider.bindToLifecycle(
                lifecycleOwner,
                CameraSelector.DEFAULT_BACK_CAMERA,
                preview,
                imageAnalysis
            )
        } catch (throwable: Throwable) {
            Log.e(tag, "Use case binding failed", throwable)
        }
    }

    /**
     * Called when ML Kit fails on a frame; shows a short toast and leaves the camera running.
     */
    override fun onScanFailed() {
        Toast.makeText(
            rootActivity,
            getString(R.string.error_barcode_scan_failed),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Only the first barcode in the list is examined, because every path through the loop body
     * ends in a return. The cases are tried in order: the web-return path first, then the
     * card-number path when not in member-barcode mode, then the member-barcode path.
     */
    override fun onBarcodesDetected(result: List<Barcode>) {
        for (barcode in result) {
            if (scanInProgress) {
                return
            }
            // Set before handling so that results arriving later are ignored; a card-number
            // code of another format clears it.
            scanInProgress = true

            if (handleBarcodeResult(barcode)) {
                return
            } else if (!rootActivity!!.memberBarcodeMode) {
                // When multiple card formats are allowed, a UPC-A, Codabar or EAN-13 code is taken
                // as the card number whatever the configured format.
                if (rootActivity!!.allowMultipleCardFormats) {
                    if (barcode.format == Barcode.FORMAT_UPC_A ||
                        barcode.format == Barcode.FORMAT_CODABAR ||
                        barcode.format == Barcode.FORMAT_EAN_13
                    ) {
                        val barcodeValue = barcode.rawValue ?: return
                        // A 12-digit code is padded to 13 digits with a leading zero
                        val value = if (barcodeValue.length == 12) {
                            "0${barcode.rawValue}"
                        } else {
                            barcodeValue
                        }
                        lifecycleOwner.markStopped()
                        // Stores the padded value (for example, 490123456789 is stored as
                        // 0490123456789) and then asks for the card number to be updated from
                        // InputBarcode.
                        RootActivityImpl.memberInfo.setCardNumber(value)
                        sendAction(tag, "update_card_number", "InputBarcode")
                    } else {
                        scanInProgress = false
                    }
                } else if (barcode.format == barcodeFormat) {
                    val barcodeValue = barcode.rawValue ?: return
                    // Same 12-to-13-digit padding as in the branch above.
                    val value = if (barcodeValue.length == 12) {
                        "0${barcode.rawValue}"
                    } else {
                        barcodeValue
                    }
                    lifecycleOwner.markStopped()
                    RootActivityImpl.memberInfo.setCardNumber(value)
                    sendAction(tag, "update_card_number", "InputBarcode")
                } else {
                    // Another format: the next code is read.
                    scanInProgress = false
                }
            } else if (acceptAnyFormat || barcode.format == barcodeFormat) {
                // Member-barcode mode: accepts the configured format, or any format when the type
                // is "0".
                val barcodeValue = barcode.rawValue
                if (barcodeValue != null) {
                    val value = if (barcodeValue.length == 12) {
                        "0" + barcode.rawValue
                    } else {
                        barcodeValue
                    }
                    lifecycleOwner.markStopped()
                    // The open_input_barcode_flg resource picks the route. "0" sends
                    // insert_membership_number to the activity with a payload such as
                    // 0490123456789,-1, and any other value moves to the member barcode screen
                    // with the value.
                    if (getString(R.string.open_input_barcode_flg) == "0") {
                        rootActivity!!.sendAction(
                            tag,
                            "insert_membership_number",
                            "$value,-1,"
                        )
                    } else {
                        rootActivity!!.onMoveRequest(tag, "move_member_barcode", value)
                    }
                }
                return
            } else {
                scanInProgress = false
            }
            return
        }
    }

    /**
     * Runs before any scanning. It sets the tag used in logs and actions, reads the optional
     * message, loads the accepted format, and moves the private lifecycle to CREATED, a state in
     * which CameraX keeps the camera off.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tag = "BarCodeCameraFragment"
        rootActivity = activity as RootActivityImpl
        val arguments = arguments
        if (arguments != null && arguments.containsKey("OMISE_MESSAGE")) {
            omiseMessage = arguments.getString("OMISE_MESSAGE")
        }
        loadBarcodeFormat()
        lifecycleOwner.markCreated()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The loading dialog stays up while setupViews reads and scales the bitmaps.
        rootActivity!!.showLoadingDialog(true)
        val view = inflater.inflate(R.layout.fragment_barcode, container, false)
        setupViews(view)
        rootActivity!!.showLoadingDialog(false)
        return view
    }

    /**
     * The camera is released first through the private lifecycle, then the ML Kit scanner and its
     * executor, then the frame executor.
     */
    override fun onDestroy() {
        super.onDestroy()
        lifecycleOwner.markDestroyed()
        analyzer.release()
        executorService.shutdown()
    }

    /**
     * Each resume resets the navigation buttons, hides the detail fragment, and then either
     * requests camera permission or starts the camera. The private lifecycle moves to RESUMED
     * last, whether or not the permission is held.
     */
    override fun onResume() {
        super.onResume()
        val root = rootActivity
        if (root != null) {
            root.clearPendingFlag()
            val navigationFragment = root.navigationFragment
            if (navigationFragment != null) {
                navigationFragment.setLeftButtonType(0)
                navigationFragment.setRightButtonType(0)
                navigationFragment.setLeftButtonStyle(2)
                navigationFragment.setRightButtonStyle(2)
            }
            if (root.detailFragment != null) {
                root.setFragmentVisible(false)
            }

            val permissions = arrayOf(Manifest.permission.CAMERA)
            if (!hasCameraPermission()) {
                // A request is made when the system says a rationale should be shown, or when none
                // has been made since onStart; otherwise no permission dialog is shown.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.CAMERA) ||
                    !permissionRequested
                ) {
                    permissionRequested = true
                    ActivityCompat.requestPermissions(
                        activity!!,
                        permissions,
                        root.requestCode
                    )
                }
            } else {
                startCameraIfPermitted()
            }
            lifecycleOwner.markResumed()
        }
    }

    override fun onStart() {
        super.onStart()
        permissionRequested = false
    }

    /**
     * Keeps the camera stopped while the fragment is not visible; onResume moves the private
     * lifecycle back to RESUMED.
     */
    override fun onStop() {
        super.onStop()
        lifecycleOwner.markStopped()
    }

    /**
     * A lifecycle whose state changes only through the fragment's calls. markCreated, markResumed
     * and markDestroyed jump straight to a state, while markStarted and markStopped send events:
     * ON_STOP from RESUMED drops to CREATED, and ON_START from CREATED goes to STARTED.
     */
    inner class FragmentLifecycleOwner : LifecycleOwner {
        private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

        fun markCreated() {
            lifecycleRegistry.currentState = Lifecycle.State.CREATED
        }

        fun markResumed() {
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }

        fun markStarted() {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        }

        fun markStopped() {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        }

        /** DESTROYED lets the camera provider release the camera bound to this owner. */
        fun markDestroyed() {
            lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        }

        override val lifecycle: Lifecycle
            get() = lifecycleRegistry
    }
}

/*
 * Wraps an ML Kit barcode scanner that looks for one main format plus optional extra formats, and
 * reports each frame's outcome to a callback. The scanner and its single-thread executor are
 * created lazily on first use. process may be called once per frame. release comes last, because
 * it closes the scanner and shuts the executor down.
 */
package jp.gartador.sobaman.fragment.codescanner

import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage

import java.util.Arrays
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class BarcodeAnalyzer(
    private val callback: BarcodeScanCallback?,
    private val format: Int,
    private val additionalFormats: IntArray?
) {
    private val scanner: BarcodeScanner by lazy { buildScanner() }
    private val executor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    private fun buildScanner(): BarcodeScanner {
        val builder = if (additionalFormats != null) {
            BarcodeScannerOptions.Builder()
                .setExecutor(executor)
                .setBarcodeFormats(format, *Arrays.copyOf(additionalFormats, additionalFormats.size))
        } else {
            BarcodeScannerOptions.Builder()
                .setExecutor(executor)
                .setBarcodeFormats(format)
        }
        val options = builder.build()
        return BarcodeScanning.getClient(options)
    }

    fun release() {
        scanner.close()
        executor.shutdown()
    }

    /**
     * The completion hook runs on both success and failure, so a caller can free the frame
     * whatever the outcome. With a null callback, results and failures are dropped.
     */
    fun process(inputImage: InputImage, onComplete: (() -> Unit)?) {
        scanner
            .process(inputImage)
            .addOnCompleteListener { onComplete?.invoke() }
            .addOnSuccessListener { result ->
                callback?.onBarcodesDetected(result)
            }
            .addOnFailureListener {
                callback?.onScanFailed()
            }
    }
}

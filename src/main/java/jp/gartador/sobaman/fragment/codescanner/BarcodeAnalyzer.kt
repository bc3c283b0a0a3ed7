package jp.gartador.sobaman.fragment.codescanner

import b4.a_2
import b4.b_2
import b4.c_2

import java.util.Arrays
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Wraps a barcode scanner limited to the given formats and reports results to the callback.
 */
class BarcodeAnalyzer(
    private val callback: BarcodeScanCallback?,
    private val format: Int,
    private val additionalFormats: IntArray?
) {
    /**
     * Built on first use, with its own single-thread executor.
     */
    private val scanner: a_2 by lazy { buildScanner() }
    private val executor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    private fun buildScanner(): a_2 {
        // The first format is passed separately, followed by the extra formats.
        val builder = if (additionalFormats != null) {
            b_2.a_2()
                .c(executor)
                .b(format, *Arrays.copyOf(additionalFormats, additionalFormats.size))
        } else {
            b_2.a_2()
                .c(executor)
                .b(format)
        }
        val options = builder.a()
        return c_2.a(options)
    }

    fun release() {
        scanner.close()
        executor.shutdown()
    }

    /**
     * onComplete is called on both success and failure, so the caller can always free the frame.
     */
    fun process(inputImage: f4.a_2, onComplete: (() -> Unit)?) {
        scanner
            .g0(inputImage)
            .addOnCompleteListener { onComplete?.invoke() }
            .addOnSuccessListener { result ->
                callback?.onBarcodesDetected(result)
            }
            .addOnFailureListener {
                callback?.onScanFailed()
            }
    }
}

package jp.gartador.sobaman.fragment.codescanner

import com.google.mlkit.vision.barcode.common.Barcode

/**
 * What BarcodeAnalyzer reports: the barcodes found in a frame, or a failed scan.
 */
interface BarcodeScanCallback {
    fun onBarcodesDetected(result: List<Barcode>)

    fun onScanFailed()
}

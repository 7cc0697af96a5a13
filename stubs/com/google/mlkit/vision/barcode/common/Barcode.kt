// Stand-in for ML Kit's Barcode, which is served only as an Android AAR: one symbol that the
// stand-in BarcodeScanner decoded.
package com.google.mlkit.vision.barcode.common

class Barcode(val format: Int, val rawBytes: ByteArray?, val rawValue: String?) {
    companion object {
        const val FORMAT_PDF417 = 2048
    }
}

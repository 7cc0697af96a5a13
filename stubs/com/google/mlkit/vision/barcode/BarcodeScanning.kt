// Stand-in for ML Kit barcode scanning, which is served only as an Android AAR with native code:
// the scanner decodes PDF-417 with zxing core, from the picture's pixels as the frame is given
// (turned by its rotation, never inverted).
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import standin.Frame
import standin.decodePdf417

class BarcodeScannerOptions private constructor(internal val formats: Set<Int>) {
    class Builder {
        private var formats = setOf<Int>()

        fun setBarcodeFormats(format: Int, vararg moreFormats: Int): Builder {
            formats = setOf(format) + moreFormats.toSet()
            return this
        }

        fun build(): BarcodeScannerOptions = BarcodeScannerOptions(formats)
    }
}

class BarcodeScanner internal constructor(private val options: BarcodeScannerOptions) {
    fun process(image: InputImage): Task<List<Barcode>> = Task.run {
        if (Barcode.FORMAT_PDF417 !in options.formats) return@run emptyList()
        decodePdf417(Frame.of(image.bitmap, image.rotationDegrees).luminance())
            .map { Barcode(Barcode.FORMAT_PDF417, it.rawBytes, it.text) }
    }
}

object BarcodeScanning {
    @JvmStatic
    fun getClient(options: BarcodeScannerOptions): BarcodeScanner = BarcodeScanner(options)
}

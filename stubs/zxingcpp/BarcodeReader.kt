// Stand-in for zxing-cpp's Android wrapper, which no registry serves: it reads PDF-417 with
// zxing core. tryDownscale only speeds zxing-cpp up on large frames and has no effect here.
package zxingcpp

import android.graphics.Bitmap
import android.graphics.Rect
import standin.Frame
import standin.decodePdf417

class BarcodeReader(private val options: Options) {

    /** PDF-417 is the only format this stand-in reads, so every read looks for it. */
    enum class Format { PDF_417 }

    data class Options(
        val formats: Set<Format> = emptySet(),
        val tryHarder: Boolean = false,
        val tryRotate: Boolean = false,
        val tryInvert: Boolean = false,
        val tryDownscale: Boolean = false,
    )

    class Result(val format: Format, val bytes: ByteArray?, val text: String?)

    /** Reads [cropRect] of [bitmap] (an empty Rect is the whole frame), turned [rotation] degrees clockwise. */
    fun read(bitmap: Bitmap, cropRect: Rect = Rect(), rotation: Int = 0): List<Result> {
        val turns = if (options.tryRotate) listOf(rotation, rotation + 90) else listOf(rotation)
        for (turn in turns) {
            val source = Frame.of(bitmap, turn, cropRect).luminance()
            val sources = if (options.tryInvert) listOf(source, source.invert()) else listOf(source)
            for (s in sources) {
                val found = decodePdf417(s, options.tryHarder)
                if (found.isNotEmpty()) return found.map { Result(Format.PDF_417, it.rawBytes, it.text) }
            }
        }
        return emptyList()
    }
}

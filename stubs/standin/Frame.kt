// Shared by the stand-ins in stubs/: the pixels of a bitmap, cropped and turned as a reader sees
// them, and PDF-417 decoding of them by zxing core.
package standin

import android.graphics.Bitmap
import android.graphics.Rect
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.pdf417.PDF417Reader

/** ARGB pixels, row by row, of a [width] x [height] picture. */
internal class Frame(val pixels: IntArray, val width: Int, val height: Int) {

    fun luminance(): LuminanceSource = RGBLuminanceSource(width, height, pixels)

    companion object {
        /** The pixels inside [crop] (the whole bitmap when it is null or empty), turned [rotation] degrees clockwise. */
        fun of(bitmap: Bitmap, rotation: Int, crop: Rect? = null): Frame {
            val r = crop?.takeUnless { it.isEmpty } ?: Rect(0, 0, bitmap.width, bitmap.height)
            var w = r.width()
            var h = r.height()
            var px = IntArray(w * h)
            bitmap.getPixels(px, 0, w, r.left, r.top, w, h)
            repeat(Math.floorMod(rotation / 90, 4)) {
                // A quarter turn clockwise: the pixel at (x, y) goes to (h - 1 - y, x).
                val turned = IntArray(w * h)
                for (y in 0 until h) for (x in 0 until w) turned[x * h + (h - 1 - y)] = px[y * w + x]
                px = turned
                w = h.also { h = w }
            }
            return Frame(px, w, h)
        }
    }
}

/** Every PDF-417 symbol that zxing core finds in [source]; none is an empty list. */
internal fun decodePdf417(source: LuminanceSource, tryHarder: Boolean = false): List<Result> {
    val hints = if (tryHarder) mapOf(DecodeHintType.TRY_HARDER to true) else emptyMap()
    return try {
        PDF417Reader().decodeMultiple(BinaryBitmap(HybridBinarizer(source)), hints).toList()
    } catch (_: ReaderException) {
        emptyList()
    }
}

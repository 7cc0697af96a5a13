package za.co.renvivio.diskcore

import android.graphics.Bitmap
import android.graphics.Rect
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import zxingcpp.BarcodeReader

/**
 * PDF417 barcode decoder. Tries ML Kit first, then zxing-cpp on the whole
 * frame and finally on a centre crop. Picks the raw payload bytes (read as
 * ISO-8859-1) when available, falling back to the decoded text only when
 * the barcode lib returned no byte payload.
 */
object Pdf417Ensemble {

    private val mlkit: BarcodeScanner by lazy {
        BarcodeScanning.getClient(
            BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_PDF417)
                .build(),
        )
    }

    private val zxing: BarcodeReader by lazy {
        BarcodeReader(
            BarcodeReader.Options(
                formats = setOf(BarcodeReader.Format.PDF_417),
                tryHarder = true,
                tryRotate = true,
                tryInvert = true,
                tryDownscale = true,
            ),
        )
    }

    suspend fun decode(bitmap: Bitmap, rotation: Int): String? {
        mlKitPayload(bitmap, rotation)?.let { return it }
        zxingPayload(bitmap, rotation, cropRect = null)?.let { return it }

        val crop = centreCrop(bitmap) ?: return null
        zxingPayload(bitmap, rotation, cropRect = crop)?.let { return it }
        return null
    }

    private suspend fun mlKitPayload(bitmap: Bitmap, rotation: Int): String? {
        val image = InputImage.fromBitmap(bitmap, rotation)
        val barcode = suspendCancellableCoroutine<Barcode?> { cont ->
            mlkit.process(image)
                .addOnSuccessListener { list ->
                    cont.resume(list.firstOrNull { it.format == Barcode.FORMAT_PDF417 })
                }
                .addOnFailureListener { cont.resume(null) }
        } ?: return null
        return payloadOf(barcode.rawBytes, barcode.rawValue)
    }

    private fun zxingPayload(bitmap: Bitmap, rotation: Int, cropRect: Rect?): String? {
        val results = try {
            zxing.read(bitmap, cropRect ?: Rect(), rotation)
        } catch (_: Throwable) {
            return null
        }
        val hit = results.firstOrNull {
            // Results with neither bytes nor non-blank text are skipped so a later result can
            // still match.
            it.format == BarcodeReader.Format.PDF_417 && (it.bytes != null || !it.text.isNullOrBlank())
        } ?: return null
        return payloadOf(hit.bytes, hit.text)
    }

    /**
     * Prefer the raw ISO-8859-1 reading of the byte payload; only fall
     * back to the text when bytes are missing or empty.
     */
    private fun payloadOf(rawBytes: ByteArray?, text: String?): String? {
        if (rawBytes != null && rawBytes.isNotEmpty()) {
            // ISO-8859-1 maps each byte to exactly one char, so every byte value survives
            // one-to-one in the string.
            val s = String(rawBytes, Charsets.ISO_8859_1)
            // Non-empty bytes that read as blank yield null here; the text is not consulted in
            // that case.
            return s.takeIf { it.isNotBlank() }
        }
        return text?.takeIf { it.isNotBlank() }
    }

    private fun centreCrop(bitmap: Bitmap): Rect? {
        val w = bitmap.width
        val h = bitmap.height
        // Frames under 40 px on either side skip the crop pass entirely.
        if (w < 40 || h < 40) return null
        // For example, 1000x800 gives margins 120 and 96, so the crop is Rect(120, 96, 880, 704),
        // 760x608 pixels.
        val marginX = (w * 0.12f).toInt()
        val marginY = (h * 0.12f).toInt()
        val rect = Rect(marginX, marginY, w - marginX, h - marginY)
        return if (rect.width() > 0 && rect.height() > 0) rect else null
    }
}

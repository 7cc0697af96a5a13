/*
 * Reads a licence disk from a bitmap by decoding its PDF-417 barcode and, in the full path, OCRing
 * the printed fields from the same image and rotation. analyze parses the payload only when one
 * was decoded, then compares the barcode and OCR fields against today. readBarcode skips OCR and
 * derives expiry status from the barcode alone.
 */
package za.co.renvivio.diskcore

import android.graphics.Bitmap
import com.google.mlkit.vision.common.InputImage
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import za.co.renvivio.diskcore.model.BarcodeFields
import za.co.renvivio.diskcore.model.DiskVerdict
import za.co.renvivio.diskcore.model.OcrFields

/** One-shot analyzer: decodes the barcode and OCRs the printed fields. */
object LicenseDiskAnalyzer {

    data class Result(
        val barcodePayload: String?,
        val barcode: BarcodeFields,
        val ocr: OcrFields,
        val verdict: DiskVerdict?,        // null when no barcode was read
    ) {
        val barcodeFound: Boolean get() = !barcodePayload.isNullOrBlank()
    }

    suspend fun analyze(
        bitmap: Bitmap,
        rotation: Int = 0,
        today: LocalDate = LocalDate.now(),
    ): Result {
        val payload = Pdf417Ensemble.decode(bitmap, rotation)
        val input = InputImage.fromBitmap(bitmap, rotation)
        val ocr = LicenseDiskOcrExtractor.extract(input)
        // OCR runs before this check, so a result without a barcode still carries the OCR fields,
        // with a null verdict.
        if (payload.isNullOrBlank()) {
            return Result(payload, BarcodeFields(), ocr, null)
        }
        val barcode = LicenseDiskBarcodeParser.parse(payload)
        val verdict = LicenseDiskComparator.compare(barcode, ocr, today)
        return Result(payload, barcode, ocr, verdict)
    }

    /**
     * Barcode-only path: decodes the PDF-417 and checks the barcode
     * licence expiry, skipping OCR entirely.
     */
    data class BarcodeResult(
        val barcode: BarcodeFields,
        val expired: Boolean,             // barcode licence expiry is before today
        val daysToExpiry: Long?,          // barcode expiry vs today
    ) {
        val found: Boolean get() = !barcode.isEmpty()
    }

    suspend fun readBarcode(
        bitmap: Bitmap,
        rotation: Int = 0,
        today: LocalDate = LocalDate.now(),
    ): BarcodeResult {
        val payload = Pdf417Ensemble.decode(bitmap, rotation)
        if (payload.isNullOrBlank()) {
            return BarcodeResult(BarcodeFields(), false, null)
        }
        val barcode = LicenseDiskBarcodeParser.parse(payload)
        // An expiry string LocalDate.parse rejects becomes null, which gives expired false and
        // null days instead of an exception.
        val expiry = barcode.licenseExpiry?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
        val expired = expiry?.isBefore(today) ?: false
        // An expiry five days before today gives -5 and expired true, and an expiry equal to today
        // gives 0 and expired false.
        val days = expiry?.let { ChronoUnit.DAYS.between(today, it) }
        return BarcodeResult(barcode, expired, days)
    }
}

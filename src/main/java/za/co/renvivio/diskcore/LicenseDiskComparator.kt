/*
 * Scores four licence-disk fields by comparing barcode values with OCR-read values, then folds the
 * per-field statuses into one verdict plus expiry facts. compare calls comparePlate once and
 * compareField three times. Each comparison normalizes both sides and yields MISSING, PASS, WARN
 * for paired confusable differences, or MISMATCH. compare then counts non-missing fields, picks
 * the verdict by precedence and measures the barcode expiry against today.
 */
package za.co.renvivio.diskcore

import java.time.LocalDate
import java.time.temporal.ChronoUnit
import za.co.renvivio.diskcore.model.BarcodeFields
import za.co.renvivio.diskcore.model.DiskVerdict
import za.co.renvivio.diskcore.model.FieldComparison
import za.co.renvivio.diskcore.model.FieldStatus
import za.co.renvivio.diskcore.model.OcrFields
import za.co.renvivio.diskcore.model.Verdict

/**
 * LicenseDiskComparator: compares the barcode fields of a licence disk with the
 * OCR-read printed fields and produces a verdict.
 *
 * A field that differs only by OCR-confusable characters (eg. 0/O, 1/I) scores WARN,
 * never PASS and never MISMATCH.
 */
object LicenseDiskComparator {

    /**
     * Each pair is listed in both directions, so the lookup works whichever side holds the digit.
     */
    private val CONFUSABLE = mapOf(
        '0' to 'O', 'O' to '0',
        '1' to 'I', 'I' to '1',
        '5' to 'S', 'S' to '5',
        '8' to 'B', 'B' to '8',
        '2' to 'Z', 'Z' to '2',
        '6' to 'G', 'G' to '6',
    )

    /**
     * True only for equal lengths with at least one difference where every differing position is a
     * listed pair; AB0 against ABO gives true, A0X against AOY gives false because X and Y are not
     * paired.
     */
    private fun differsOnlyByConfusables(a: String, b: String): Boolean {
        if (a.length != b.length) return false
        var anyDiff = false
        for (i in a.indices) {
            if (a[i] == b[i]) continue
            val pair = CONFUSABLE[a[i]]
            if (pair != null && pair == b[i]) anyDiff = true else return false
        }
        return anyDiff
    }

    private fun compareField(field: String, barcode: String?, printed: String?, plateLike: Boolean): FieldComparison {
        val nb = if (plateLike) Normalize.plate(barcode) else Normalize.token(barcode)
        val np = if (plateLike) Normalize.plate(printed) else Normalize.token(printed)
        // A null or blank side becomes empty after normalization and yields MISSING before any
        // comparison.
        if (nb.isEmpty() || np.isEmpty()) {
            return FieldComparison(field, barcode, printed, FieldStatus.MISSING)
        }
        return if (nb == np) {
            FieldComparison(field, barcode, printed, FieldStatus.PASS)
        } else if (differsOnlyByConfusables(nb, np)) {
            FieldComparison(
                field, barcode, printed, FieldStatus.WARN,
                "differs only by OCR-confusable characters, verify by eye"
            )
        } else {
            FieldComparison(field, barcode, printed, FieldStatus.MISMATCH)
        }
    }

    private fun comparePlate(barcodePlate: String?, ocrPlates: List<String>): FieldComparison {
        if (barcodePlate.isNullOrBlank() || ocrPlates.isEmpty()) {
            return FieldComparison("Numberplate", barcodePlate, ocrPlates.firstOrNull(), FieldStatus.MISSING)
        }
        val ranked = ocrPlates.map { compareField("Numberplate", barcodePlate, it, plateLike = true) }
        // Keeps the candidate whose status comes earliest in FieldStatus declaration order; ties
        // go to the first plate in OCR order.
        return ranked.minByOrNull { it.status.ordinal } ?: ranked.first()
    }

    fun compare(barcode: BarcodeFields, ocr: OcrFields, today: LocalDate = LocalDate.now()): DiskVerdict {
        val comparisons = listOf(
            comparePlate(barcode.registerNumber, ocr.plates),
            compareField("VIN", barcode.vin, ocr.vin, plateLike = true),
            compareField("Make", barcode.make, ocr.make, plateLike = false),
            compareField("Expiry", barcode.licenseExpiry, ocr.licenseExpiry, plateLike = false),
        )

        val compared = comparisons.count { it.status != FieldStatus.MISSING }
        val hasMismatch = comparisons.any { it.status == FieldStatus.MISMATCH }
        val hasWarn = comparisons.any { it.status == FieldStatus.WARN }

        // A mismatch outranks too few fields: one PASS with three MISSING gives INCOMPLETE, but
        // one MISMATCH with three MISSING gives MISMATCH.
        val verdict = when {
            hasMismatch -> Verdict.MISMATCH
            compared < 2 -> Verdict.INCOMPLETE
            hasWarn -> Verdict.WARN
            else -> Verdict.PASS
        }

        // Only yyyy-MM-dd text parses, otherwise expired is false and daysToExpiry null; an expiry
        // ten days before today gives -10 and expired, today itself gives 0 and not expired.
        val exp = barcode.licenseExpiry?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
        return DiskVerdict(
            verdict = verdict,
            expired = exp?.isBefore(today) == true,
            comparisons = comparisons,
            comparedFieldCount = compared,
            daysToExpiry = exp?.let { ChronoUnit.DAYS.between(today, it) },
        )
    }
}

/*
 * Checks how LicenseDiskComparator matches barcode fields against printed ones. It also checks how
 * the per-field statuses fold into one verdict and how days to expiry are counted from a given
 * date.
 */
package za.co.renvivio.diskcore

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import za.co.renvivio.diskcore.model.BarcodeFields
import za.co.renvivio.diskcore.model.FieldStatus
import za.co.renvivio.diskcore.model.OcrFields
import za.co.renvivio.diskcore.model.Verdict

class LicenseDiskComparatorTest {

    private val barcode = BarcodeFields(
        registerNumber = "ABC123GP", vin = "AHTBB3HE300712345", make = "TOYOTA", licenseExpiry = "2027-04-30",
    )
    /**
     * Only the second plate matches once its space and dash are dropped, so a match among any of
     * the printed plates is enough for PASS.
     */
    private val ocr = OcrFields(
        plates = listOf("XY12ZZGP", "ABC 123-GP"), vin = "AHTBB3HE300712345", make = "TOYOTA", licenseExpiry = "2027-04-30",
    )
    /**
     * This is ten days before the expiry 2027-04-30, so daysToExpiry is 10.
     */
    private val today = LocalDate.of(2027, 4, 20)

    @Test
    fun passesWhenEveryFieldMatches() {
        val verdict = LicenseDiskComparator.compare(barcode, ocr, today)
        assertEquals(Verdict.PASS, verdict.verdict)
        // Plate, VIN, make and expiry are present on both sides, so all four are compared.
        assertEquals(4, verdict.comparedFieldCount)
        assertTrue(verdict.comparisons.all { it.status == FieldStatus.PASS })
        assertFalse(verdict.expired)
        assertEquals(10L, verdict.daysToExpiry)
    }

    @Test
    fun warnsWhenAFieldDiffersOnlyByConfusableCharacters() {
        // The letter O twice in place of the digit 0 gives WARN, both for the VIN and for the
        // whole disk, rather than MISMATCH.
        val verdict = LicenseDiskComparator.compare(barcode, ocr.copy(vin = "AHTBB3HE3OO712345"), today)
        assertEquals(Verdict.WARN, verdict.verdict)
        assertEquals(FieldStatus.WARN, verdict.comparisons.single { it.field == "VIN" }.status)
    }

    @Test
    fun mismatchWinsOverIncompleteAndOneComparedFieldIsIncomplete() {
        val plateOnly = BarcodeFields(registerNumber = "ABC123GP")
        val mismatch = LicenseDiskComparator.compare(plateOnly, OcrFields(plates = listOf("XYZ789GP")), today)
        // With only the plate compared, a differing plate still gives MISMATCH. A matching lone
        // plate gives INCOMPLETE.
        assertEquals(Verdict.MISMATCH, mismatch.verdict)
        val incomplete = LicenseDiskComparator.compare(plateOnly, OcrFields(plates = listOf("ABC123GP")), today)
        assertEquals(Verdict.INCOMPLETE, incomplete.verdict)
        assertEquals(1, incomplete.comparedFieldCount)
    }

    @Test
    fun expiryIsReadFromTheBarcodeOnlyInIsoForm() {
        // 2027-05-03 is three days past 2027-04-30, so daysToExpiry is -3 and the disk counts as
        // expired.
        val expired = LicenseDiskComparator.compare(barcode, ocr, LocalDate.of(2027, 5, 3))
        assertTrue(expired.expired)
        assertEquals(-3L, expired.daysToExpiry)
        // A day-first date is not read as an expiry, so expired stays false and daysToExpiry is
        // null.
        val notIso = LicenseDiskComparator.compare(barcode.copy(licenseExpiry = "30/04/2027"), ocr, today)
        assertFalse(notIso.expired)
        assertNull(notIso.daysToExpiry)
    }
}

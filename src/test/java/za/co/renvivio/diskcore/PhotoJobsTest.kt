/*
 * Runs LicenseDiskAnalyzer, Pdf417Ensemble and LicenseDiskOcrExtractor under Robolectric on PNG
 * pictures from the test resources. The tests check the decoded payload, the verdict, the
 * barcode's expiry and the printed fields. Each test passes its own date, so the expiry results do
 * not change with the day the tests run.
 */
package za.co.renvivio.diskcore

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.mlkit.vision.common.InputImage
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import za.co.renvivio.diskcore.model.FieldStatus
import za.co.renvivio.diskcore.model.OcrFields
import za.co.renvivio.diskcore.model.Verdict

/** The photo jobs on the pictures in src/test/resources, ML Kit's and zxing-cpp's stand-ins doing the work. */
@RunWith(RobolectricTestRunner::class)
class PhotoJobsTest {

    /**
     * Every barcode picture is expected to decode to this payload. Its plate, VIN, make and expiry
     * agree with printed, so disk_pass should get PASS.
     */
    private val payload = "%MVL1CC46%4025%12345678ABCD%ABC123GP%TOYOTA%AHTBB3HE300712345%2027-04-30%"
    private val printed = OcrFields(
        plates = listOf("ABC123GP"), vin = "AHTBB3HE300712345", make = "TOYOTA", licenseExpiry = "2027-04-30",
    )
    private val beforeExpiry = LocalDate.of(2027, 4, 20)

    /**
     * Loads a picture by name from the root of the test classpath, adding ".png".
     */
    private fun picture(name: String): Bitmap =
        BitmapFactory.decodeStream(javaClass.getResourceAsStream("/$name.png"))

    @Test
    fun analyzePassesTheMatchingDisk() = runBlocking {
        val result = LicenseDiskAnalyzer.analyze(picture("disk_pass"), 0, beforeExpiry)
        assertEquals(payload, result.barcodePayload)
        val verdict = result.verdict!!
        assertEquals(Verdict.PASS, verdict.verdict)
        // Comparisons are expected in a fixed order: plate, VIN, make, expiry.
        assertEquals(listOf("Numberplate", "VIN", "Make", "Expiry"), verdict.comparisons.map { it.field })
        assertTrue(verdict.comparisons.all { it.status == FieldStatus.PASS })
    }

    @Test
    fun analyzeFindsTheDifferingPrintedPlate() = runBlocking {
        val verdict = LicenseDiskAnalyzer.analyze(picture("disk_mismatch"), 0, beforeExpiry).verdict!!
        assertEquals(Verdict.MISMATCH, verdict.verdict)
        assertEquals(FieldStatus.MISMATCH, verdict.comparisons.single { it.field == "Numberplate" }.status)
    }

    @Test
    fun analyzeWithoutBarcodeKeepsTheOcrFields() = runBlocking {
        val result = LicenseDiskAnalyzer.analyze(picture("disk_no_barcode"), 0, beforeExpiry)
        // Without a barcode there is no verdict, but the printed fields are still read. rawTokens
        // is emptied before comparing, so only the parsed fields are checked.
        assertNull(result.verdict)
        assertFalse(result.barcodeFound)
        assertEquals(printed, result.ocr.copy(rawTokens = emptyList()))
    }

    @Test
    fun readBarcodeChecksTheExpiryAgainstToday() = runBlocking {
        val before = LicenseDiskAnalyzer.readBarcode(picture("disk_pass"), 0, beforeExpiry)
        assertTrue(before.found)
        assertFalse(before.expired)
        // 2027-04-20 is ten days before the barcode's 2027-04-30, and 2027-05-03 is three days
        // after it, giving -3.
        assertEquals(10L, before.daysToExpiry)
        val after = LicenseDiskAnalyzer.readBarcode(picture("disk_pass"), 0, LocalDate.of(2027, 5, 3))
        assertTrue(after.expired)
        assertEquals(-3L, after.daysToExpiry)
        assertFalse(LicenseDiskAnalyzer.readBarcode(picture("disk_no_barcode"), 0, beforeExpiry).found)
    }

    @Test
    fun decodeFallsBackToZxingForLightBarsOnADarkGround() = runBlocking {
        // The test name says that, with light bars on a dark ground, decoding has to fall back to
        // zxing to get the payload.
        assertEquals(payload, Pdf417Ensemble.decode(picture("barcode_inverted"), 0))
    }

    @Test
    fun extractReadsThePrintedFields() = runBlocking {
        val ocr = LicenseDiskOcrExtractor.extract(InputImage.fromBitmap(picture("disk_no_barcode"), 0))
        // Reads the same picture as analyzeWithoutBarcodeKeepsTheOcrFields and expects the same
        // fields, going to the extractor directly through an unrotated InputImage.
        assertEquals(printed, ocr.copy(rawTokens = emptyList()))
    }
}

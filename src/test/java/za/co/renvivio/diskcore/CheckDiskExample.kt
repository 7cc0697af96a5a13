package za.co.renvivio.diskcore

import android.graphics.BitmapFactory
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's example: checks the disk in the picture named by -Dimage=PATH (turned by -Drotation,
 * 0 by default) and prints what the library found. Run it with
 * `mvn -B test -Dtest=CheckDiskExample -Dimage=disk.png`.
 */
@RunWith(RobolectricTestRunner::class)
class CheckDiskExample {

    @Test
    fun checkDisk() = runBlocking {
        val path = System.getProperty("image") ?: error("name the picture with -Dimage=PATH")
        val rotation = System.getProperty("rotation")?.toInt() ?: 0
        val bitmap = BitmapFactory.decodeFile(path) ?: error("cannot read a picture from $path")

        val result = LicenseDiskAnalyzer.analyze(bitmap, rotation)
        println("payload: ${result.barcodePayload}")
        println("barcode: ${Json.encodeToString(result.barcode)}")
        println("ocr: ${Json.encodeToString(result.ocr)}")
        println("verdict: ${Json.encodeToString(result.verdict)}")

        val expiry = LicenseDiskAnalyzer.readBarcode(bitmap, rotation)
        println("found: ${expiry.found}, expired: ${expiry.expired}, daysToExpiry: ${expiry.daysToExpiry}")
    }
}

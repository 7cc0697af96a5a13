/*
 * Checks the kotlinx.serialization JSON form of the model types: enum values written as their
 * constant names, lossless round trips, and defaults for keys left out.
 */
package za.co.renvivio.diskcore.model

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class JsonTest {

    @Test
    fun verdictEncodesByConstantNameAndDecodesBack() {
        val verdict = DiskVerdict(
            verdict = Verdict.WARN,
            expired = false,
            comparisons = listOf(FieldComparison("VIN", "AHTBB3HE300712345", "AHPEV9WN6TE696450", FieldStatus.WARN, "verify")),
            comparedFieldCount = 1,
            daysToExpiry = 10,
        )
        val json = Json.encodeToString(verdict)
        // Both Verdict and FieldStatus are written as quoted constant names such as "WARN", not as
        // numbers.
        assertTrue(json.contains("\"verdict\":\"WARN\"") && json.contains("\"status\":\"WARN\""))
        assertEquals(verdict, Json.decodeFromString<DiskVerdict>(json))
    }

    @Test
    fun omittedOptionalKeysDecodeToTheirDefaults() {
        // daysToExpiry and the comparison's note are left out, so decoding succeeds only because
        // both have defaults.
        val json = """{"verdict":"PASS","expired":false,"comparedFieldCount":0,""" +
            """"comparisons":[{"field":"Make","barcodeValue":null,"printedValue":null,"status":"MISSING"}]}"""
        val verdict = Json.decodeFromString<DiskVerdict>(json)
        assertEquals(null, verdict.daysToExpiry)
        assertEquals(null, verdict.comparisons.single().note)
        // An empty object decodes, so every property of BarcodeFields and OcrFields has a default,
        // and these match their no-argument constructors.
        assertEquals(BarcodeFields(), Json.decodeFromString<BarcodeFields>("{}"))
        assertEquals(OcrFields(), Json.decodeFromString<OcrFields>("{}"))
    }
}

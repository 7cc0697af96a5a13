/*
 * Checks that LicenseDiskOcrExtractor turns recognised text tokens into plates, VIN, make and
 * expiry.
 */
package za.co.renvivio.diskcore

import org.junit.Assert.assertEquals
import org.junit.Test
import za.co.renvivio.diskcore.model.OcrFields

class LicenseDiskOcrExtractorTest {

    @Test
    fun extractsFieldsFromLowercaseTokensLeavingOutIdNumbers() {
        val tokens = listOf(
            "abc123gp", "8001015009087", "ABC123GP", "toyota", "ahtbb3he300712345", "2026-01-31", "2026/02/28", " 2027.04.30 ",
        )
        // rawTokens come back trimmed and upper-cased, with the all-digit token dropped. The plate
        // seen twice is listed once. Of the three dates, 2027-04-30 (the last and latest) is the
        // expected expiry, rewritten with dashes.
        val expected = OcrFields(
            plates = listOf("ABC123GP"),
            vin = "AHTBB3HE300712345",
            make = "TOYOTA",
            licenseExpiry = "2027-04-30",
            rawTokens = listOf("ABC123GP", "ABC123GP", "TOYOTA", "AHTBB3HE300712345", "2026-01-31", "2026/02/28", "2027.04.30"),
        )
        assertEquals(expected, LicenseDiskOcrExtractor.extractFromTokens(tokens))
    }
}

/*
 * Checks how LicenseDiskBarcodeParser splits a payload into named fields, which separator it
 * picks, and its plate, make and VIN tests.
 */
package za.co.renvivio.diskcore

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import za.co.renvivio.diskcore.model.BarcodeFields

class LicenseDiskBarcodeParserTest {

    @Test
    fun parsesEveryFieldOfAPercentSeparatedPayload() {
        val payload = "%abc123d%MVL1CC46%8001015009087%AHTBB3HE300712345%2019-05-01%12345678ABCD%" +
            "2027-04-30%XY12ZZGP%toyota%"
        // Split on "%", the payload gives 11 pieces, counting the empty ones before the first sign
        // and after the last. The lowercase "abc123d" and "toyota" are expected upper-cased.
        // Tokens given no field go to extras in payload order, and the all-digit token appears in
        // neither.
        val expected = BarcodeFields(
            registerNumber = "XY12ZZGP",
            licenseNumber = "ABC123D",
            vin = "AHTBB3HE300712345",
            make = "TOYOTA",
            licenseExpiry = "2027-04-30",
            licenseDiskNumber = "12345678ABCD",
            extras = listOf("MVL1CC46", "2019-05-01"),
            separatorUsed = "%",
            fieldsCount = 11,
        )
        assertEquals(expected, LicenseDiskBarcodeParser.parse(payload))
    }

    @Test
    fun fallsBackToAMixedTokenThatIsNoFormatCodeWhenNoRowIsAPlate() {
        // "AB12CD34" is taken as the register number, while "MVL1CC46", also letters and digits,
        // stays in extras.
        val fields = LicenseDiskBarcodeParser.parse("MVL1CC46|4025|AB12CD34|TOYOTA")
        assertEquals("AB12CD34", fields.registerNumber)
        assertEquals("|", fields.separatorUsed)
        assertEquals(listOf("MVL1CC46", "4025"), fields.extras)
    }

    @Test
    fun splitsByLineWithoutPercentOrBarAndGivesNothingForABlankPayload() {
        val fields = LicenseDiskBarcodeParser.parse("ABC123GP\nTOYOTA")
        assertEquals("\n", fields.separatorUsed)
        assertEquals("ABC123GP", fields.registerNumber)
        assertEquals("TOYOTA", fields.make)
        // A payload of only whitespace is expected to give empty fields.
        assertTrue(LicenseDiskBarcodeParser.parse("  ").isEmpty())
    }

    @Test
    fun recognisesPlatesMakesAndVins() {
        assertTrue(LicenseDiskBarcodeParser.looksLikeSaPlate("CA12345"))
        assertFalse(LicenseDiskBarcodeParser.looksLikeSaPlate("ABC12"))
        assertTrue(LicenseDiskBarcodeParser.isKnownMake("toyota"))
        // The token is 17 characters but holds an "I", a letter VINs never use.
        assertFalse(LicenseDiskBarcodeParser.isVin("AHTBB3IE300712345"))
    }
}

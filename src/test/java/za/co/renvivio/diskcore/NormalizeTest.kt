/*
 * Checks that plate and VIN normalising drop spaces and dashes and upper-case, while token trims
 * and upper-cases but keeps them.
 */
package za.co.renvivio.diskcore

import org.junit.Assert.assertEquals
import org.junit.Test

class NormalizeTest {

    @Test
    fun platesAndVinsLoseSeparatorsWhileTokensOnlyTrim() {
        assertEquals("AB123", Normalize.plate("ab 12-3"))
        assertEquals("AHTBB3HE300712345", Normalize.vin(" ahtbb3-he30071 2345"))
        assertEquals("AB 12-3", Normalize.token(" ab 12-3 "))
    }
}

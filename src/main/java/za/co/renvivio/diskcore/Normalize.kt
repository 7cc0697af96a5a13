package za.co.renvivio.diskcore

/** Normalizes disk/plate identifiers for comparison: uppercase, strip separators/whitespace. */
object Normalize {
    /**
     * Strips whitespace and hyphens, e.g. "ab 12-3" becomes "AB123".
     */
    private val STRIP = Regex("[\\s\\-]")
    fun plate(s: String?): String = (s ?: "").uppercase().replace(STRIP, "")
    fun vin(s: String?): String = (s ?: "").uppercase().replace(STRIP, "")
    /**
     * Only trims, so inner spaces and hyphens remain.
     */
    fun token(s: String?): String = (s ?: "").trim().uppercase()
}

package za.co.renvivio.diskcore.model

import kotlinx.serialization.Serializable

/**
 * OCR output. Everything optional: every field has a default.
 */
@Serializable
data class OcrFields(
    val plates: List<String> = emptyList(),
    val vin: String? = null,
    val make: String? = null,
    val licenseExpiry: String? = null,
    val rawTokens: List<String> = emptyList(),
)

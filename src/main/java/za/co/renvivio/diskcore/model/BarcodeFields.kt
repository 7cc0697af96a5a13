package za.co.renvivio.diskcore.model

import kotlinx.serialization.Serializable

/**
 * Fields parsed from a delimited licence disk barcode.
 *
 * All fields are optional so that partially parsed payloads can still be represented.
 */
@Serializable
data class BarcodeFields(
    /** Licence plate / register number. */
    val registerNumber: String? = null,
    /** Licence number. */
    val licenseNumber: String? = null,
    /** Vehicle identification number. */
    val vin: String? = null,
    /** Vehicle make. */
    val make: String? = null,
    /** Licence expiry date as printed in the barcode. */
    val licenseExpiry: String? = null,
    /** Licence disk number as printed in the barcode. */
    val licenseDiskNumber: String? = null,
    /** Tokens that could not be attributed to a known field. */
    val extras: List<String> = emptyList(),
    /** Which separator pattern produced the split, empty when none. */
    val separatorUsed: String = "",
    /** Number of fields the parser recovered. */
    val fieldsCount: Int = 0,
) {
    /** True when none of the main fields (disk number aside) was parsed. */
    fun isEmpty(): Boolean =
        registerNumber == null &&
            licenseNumber == null &&
            vin == null &&
            make == null &&
            licenseExpiry == null
}

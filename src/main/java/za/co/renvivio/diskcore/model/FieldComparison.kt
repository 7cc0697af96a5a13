/*
 * Serializable record of one field's barcode and printed values, its status and an optional note.
 */
package za.co.renvivio.diskcore.model

import kotlinx.serialization.Serializable

@Serializable
data class FieldComparison(
    val field: String,
    val barcodeValue: String?,
    val printedValue: String?,
    val status: FieldStatus,
    val note: String? = null,
)

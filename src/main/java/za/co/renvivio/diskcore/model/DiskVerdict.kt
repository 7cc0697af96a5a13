/*
 * Serializable result bundling a verdict, expiry state and the per-field comparisons behind it.
 */
package za.co.renvivio.diskcore.model

import kotlinx.serialization.Serializable

@Serializable
data class DiskVerdict(
    val verdict: Verdict,
    val expired: Boolean,
    val comparisons: List<FieldComparison>,
    val comparedFieldCount: Int,
    val daysToExpiry: Long? = null,
)

/*
 * Four outcomes a single field comparison can record, from pass to missing.
 */
package za.co.renvivio.diskcore.model

enum class FieldStatus { PASS, WARN, MISMATCH, MISSING }

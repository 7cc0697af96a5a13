/*
 * Declares a fixed set of four verdicts; ordinal order follows declaration.
 */
package za.co.renvivio.diskcore.model

enum class Verdict { PASS, WARN, MISMATCH, INCOMPLETE }

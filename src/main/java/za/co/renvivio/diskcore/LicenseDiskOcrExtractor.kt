package za.co.renvivio.diskcore

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import za.co.renvivio.diskcore.model.OcrFields

/**
 * LicenseDiskOcrExtractor: reads the printed fields of a licence disk with ML Kit
 * text recognition. [extractFromTokens] holds the token parsing, [extract] runs the
 * live ML Kit call.
 */
object LicenseDiskOcrExtractor {

    /**
     * Excludes I, O and Q, as VINs do not use them.
     */
    private val VIN_RE = Regex("^[A-HJ-NPR-Z0-9]{17}$")
    private val SA_ID_RE = Regex("^\\d{13}$")
    private val DATE_ANY = Regex("(\\d{4})[-/.](\\d{2})[-/.](\\d{2})")

    /** Parses plates, VIN, make and expiry from a list of OCR tokens. */
    fun extractFromTokens(rawTokens: List<String>): OcrFields {
        // Tokens are uppercased first, so the uppercase-only regexes also match lowercase OCR
        // text.
        val toks = rawTokens.map { it.trim().uppercase() }.filter { it.isNotEmpty() }

        // Never treat an embedded SA ID number as the plate.
        val safe = toks.filterNot { SA_ID_RE.matches(it) }

        // Lines and their elements can yield the same text twice, so duplicates are removed.
        val plates = safe.filter { LicenseDiskBarcodeParser.looksLikeSaPlate(it) }.distinct()
        val vin = safe.firstOrNull { VIN_RE.matches(it) }
        val make = safe.firstOrNull { LicenseDiskBarcodeParser.isKnownMake(it) }
        // Take the last date-like pattern in reading order, as yyyy-MM-dd.
        val licenseExpiry = DATE_ANY.findAll(safe.joinToString(" "))
            .lastOrNull()
            ?.let { "${it.groupValues[1]}-${it.groupValues[2]}-${it.groupValues[3]}" }

        // The stored tokens also leave out ID numbers.
        return OcrFields(plates = plates, vin = vin, make = make, licenseExpiry = licenseExpiry, rawTokens = safe)
    }

    /** Live path: runs ML Kit on [image] and feeds the result through [extractFromTokens]. */
    suspend fun extract(image: InputImage): OcrFields {
        val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        val text = try {
            suspendCancellableCoroutine { cont ->
                recognizer.process(image)
                    .addOnSuccessListener { cont.resume(it) }
                    .addOnFailureListener { cont.resumeWithException(it) }
            }
        } finally {
            recognizer.close()
        }

        // Collect tokens: whole lines with spaces removed, plus the raw elements.
        val tokens = buildList {
            for (block in text.textBlocks) {
                for (line in block.lines) {
                    // With spaces removed, a plate split into several elements can still match as
                    // one token.
                    add(line.text.replace(" ", ""))
                    for (el in line.elements) add(el.text)
                }
            }
        }
        return extractFromTokens(tokens)
    }
}

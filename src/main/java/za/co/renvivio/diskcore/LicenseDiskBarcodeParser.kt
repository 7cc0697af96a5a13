/*
 * Parses a license-disk barcode payload into named vehicle fields. It splits the payload into
 * rows, blanks 13-digit rows, and upper-cases the rows that are left. It then claims rows in a
 * fixed order: VIN, expiry date, disk number, plate numbers, then make. A shared set of consumed
 * row indexes lets each row fill at most one field, so an earlier step wins any row a later
 * pattern would also match. Rows left unclaimed are returned as extras.
 */
package za.co.renvivio.diskcore

import za.co.renvivio.diskcore.model.BarcodeFields

/**
 * South African vehicle license-disk barcode payload parser.
 */
object LicenseDiskBarcodeParser {

    /**
     * Only checks for exactly 13 digits; parse uses it to blank such rows before any field
     * matching.
     */
    private val SA_ID_RE = Regex("^\\d{13}$")
    private val DATE_RE = Regex("^\\d{4}-\\d{2}-\\d{2}$")
    private val VIN_RE = Regex("^[A-HJ-NPR-Z0-9]{17}$", RegexOption.IGNORE_CASE)
    private val LICENSE_DISK_RE = Regex("^\\d{6,8}[A-Z][A-Z0-9]{3,6}$", RegexOption.IGNORE_CASE)
    /**
     * Anchored only at the start and used with containsMatchIn, so it rejects any row that begins
     * with MVL plus a digit, or with 4025 plus one more character.
     */
    private val FORMAT_CODE_RE = Regex("^(MVL\\d|4025[A-Z0-9])", RegexOption.IGNORE_CASE)
    /**
     * Checks only the end of a row; parse uses it to rank plate candidates that end in a province
     * code above bare plates.
     */
    private val PROVINCE_SUFFIX_RE =
        Regex("(KZN|GP|WC|EC|FS|LP|MP|NC|NW)$", RegexOption.IGNORE_CASE)

    private val PLATE_RES = listOf(
        Regex("^[A-Z]{2}\\d{2}[A-Z]{2}(GP|WC|EC|FS|KZN|LP|MP|NC|NW)$", RegexOption.IGNORE_CASE),
        Regex("^[A-Z]{3}\\d{3}(GP|WC|EC|FS|KZN|LP|MP|NC|NW)$", RegexOption.IGNORE_CASE),
        Regex("^[A-Z]{3}\\d{3}[A-Z]$", RegexOption.IGNORE_CASE),
        Regex("^(CA|WP|EC|FS|KZN|LP|MP|NC|NW|GP)\\d{1,5}$", RegexOption.IGNORE_CASE)
    )

    /**
     * All entries are upper case because parse and isKnownMake compare them with upper-cased text.
     */
    private val KNOWN_MAKES = setOf(
        "VW", "VOLKSWAGEN", "AUDI", "BMW", "MERCEDES", "MERC", "MERCEDES-BENZ",
        "FORD", "TOYOTA", "HYUNDAI", "KIA", "MAZDA", "HONDA", "NISSAN",
        "LEXUS", "RENAULT", "PEUGEOT", "OPEL", "CHEVROLET", "CITROEN", "FIAT",
        "SUZUKI", "MITSUBISHI", "SUBARU", "JAGUAR", "LANDROVER", "PORSCHE", "VOLVO",
        "JEEP", "CHRYSLER", "DODGE", "GMC", "ISUZU", "TATA", "DAIHATSU", "PROTON",
        "SEAT", "SKODA", "ALFA", "MINI", "GWM", "HAVAL", "CHERY", "MG",
        "DATSUN", "FOTON"
    )

    /** True if [value] fits one of the SA plate patterns. */
    fun looksLikeSaPlate(value: String): Boolean = PLATE_RES.any { it.matches(value) }

    fun isKnownMake(value: String): Boolean = value.uppercase() in KNOWN_MAKES

    fun isVin(value: String): Boolean = VIN_RE.matches(value)

    fun parse(payload: String): BarcodeFields {
        if (payload.isBlank()) return BarcodeFields()

        // Checked in order, so "%" wins even when "|" also appears; newline is used only when
        // neither is present.
        val sep = when {
            payload.contains("%") -> "%"
            payload.contains("|") -> "|"
            else -> "\n"
        }

        // Rows of exactly 13 digits are blanked so they never land in a field or in extras, but
        // they still count toward fieldsCount.
        val fields = payload.split(sep).map { it.trim() }.map { row ->
            if (row.isNotEmpty() && SA_ID_RE.matches(row)) "" else row
        }
        // Every index below points into this list, not into fields, and every value returned is
        // upper case.
        val nonempty = fields.filter { it.isNotEmpty() }.map { it.uppercase() }
        val consumed = HashSet<Int>()

        val vin = takeFirst(nonempty, consumed) { VIN_RE.matches(it) }

        // Expiry: the last unconsumed ISO date.
        var licenseExpiry = ""
        // DATE_RE checks only the shape. With rows "2020-01-01" and "2025-06-30", expiry is
        // 2025-06-30 and the earlier date ends up in extras.
        val dateIdx = nonempty.indices.filter { it !in consumed && DATE_RE.matches(nonempty[it]) }
        if (dateIdx.isNotEmpty()) {
            val last = dateIdx.last()
            licenseExpiry = nonempty[last]
            consumed += last
        }

        val licenseDiskNumber = takeFirst(nonempty, consumed) { LICENSE_DISK_RE.matches(it) }

        var registerNumber = ""
        var licenseNumber = ""

        val plateIdx = nonempty.indices.filter { it !in consumed && looksLikeSaPlate(nonempty[it]) }
        if (plateIdx.isNotEmpty()) {
            // Prefer the candidate ending in a province code as the register number; a bare
            // plate then becomes the license number.
            val provIdx = plateIdx.filter { PROVINCE_SUFFIX_RE.containsMatchIn(nonempty[it]) }
            val bareIdx = plateIdx.filter { it !in provIdx }
            var registerPick: Int
            var licensePick: Int?
            if (provIdx.isNotEmpty() && bareIdx.isNotEmpty()) {
                // E.g. "ABC123D" then "ABC123GP" gives register ABC123GP and license ABC123D.
                registerPick = provIdx[0]; licensePick = bareIdx[0]
            } else {
                // Reached when every candidate has a province suffix or none does: the first
                // becomes the register number and the second, if there is one, the license number.
                registerPick = plateIdx[0]; licensePick = if (plateIdx.size >= 2) plateIdx[1] else null
            }
            registerNumber = nonempty[registerPick]; consumed += registerPick
            if (licensePick != null) { licenseNumber = nonempty[licensePick]; consumed += licensePick }
        } else {
            // Fallback: a short mixed letter/digit token that isn't a format code.
            registerNumber = takeFirst(nonempty, consumed) { row ->
                row.length in 5..9 &&
                    row.any { it.isDigit() } &&
                    row.any { it.isLetter() } &&
                    !FORMAT_CODE_RE.containsMatchIn(row)
            }
        }

        val make = takeFirst(nonempty, consumed) { it in KNOWN_MAKES }

        // Unclaimed rows keep their payload order.
        val extras = nonempty.indices.filter { it !in consumed }.map { nonempty[it] }

        return BarcodeFields(
            registerNumber = registerNumber.takeIf { it.isNotEmpty() },
            licenseNumber = licenseNumber.takeIf { it.isNotEmpty() },
            vin = vin.takeIf { it.isNotEmpty() },
            make = make.takeIf { it.isNotEmpty() },
            licenseExpiry = licenseExpiry.takeIf { it.isNotEmpty() },
            licenseDiskNumber = licenseDiskNumber.takeIf { it.isNotEmpty() },
            extras = extras,
            separatorUsed = sep,
            fieldsCount = fields.size
        )
    }

    /**
     * Scans from the lowest index, marks the first match as consumed and returns it. It returns ""
     * when nothing matches, which parse turns into null.
     */
    private fun takeFirst(
        nonempty: List<String>,
        consumed: HashSet<Int>,
        predicate: (String) -> Boolean
    ): String {
        for (i in nonempty.indices) {
            if (i in consumed) continue
            if (predicate(nonempty[i])) {
                consumed += i
                return nonempty[i]
            }
        }
        return ""
    }
}

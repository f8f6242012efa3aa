/*
 * Trims a composable name and enforces maxLength before the name is used. Blank names are logged
 * as errors and rejected with null, over-long names are logged and cut, and all other names pass
 * through trimmed.
 */
package ai.belmetor.apm.compose.compose_spans.model.transform

import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.library.map.Mapper

/**
 * Class responsible for normalizing
 * a given string name and mapping it
 * to be ready for processing.
 *
 * @param maxLength the maximum permissible length for composable names
 */
internal class ComposableNameMapper(
    private val maxLength: Int,
    private val logger: InternalLogger
) : Mapper<String?, String?> {

    fun normalizeName(from: String): String? {
        val trimmedName = from.trim()

        when {
            trimmedName.isEmpty() -> {
                logger.e(
                    "Composable screen trace wasn't created. Composable screen" +
                        " trace name can't be empty or null."
                )
                return null
            }

            trimmedName.length > maxLength -> {
                // The placeholders are filled by plain text replacement, and the message shows the
                // untrimmed input while the cut is applied to the trimmed name.
                logger.i(
                    ("Composable screen trace name \"\$s\" was truncated as it was too long." +
                        " Please limit composable names to \$L characters.")
                        .replace("\$s", from)
                        .replace("\$L", maxLength.toString())
                )
                // With maxLength 5, "  Profile " yields "Profi".
                return trimmedName.substring(0, maxLength)
            }

            else -> return trimmedName
        }
    }

    override fun map(from: String?): String? = normalizeName(from as String)
}

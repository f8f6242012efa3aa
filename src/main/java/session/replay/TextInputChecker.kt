/*
 * Marks a view as sensitive in two stages: bitmask tests on the EditText's input type first, then,
 * only if those find nothing, a lookup of each autofill hint. Views that are not EditText never
 * count as sensitive.
 */
package session.replay

import android.text.InputType.TYPE_CLASS_PHONE
import android.text.InputType.TYPE_MASK_CLASS
import android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
import android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
import android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
import android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
import android.text.InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
import android.text.InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
import android.view.View
import android.widget.EditText

/**
 * Decides whether a view is a text input holding sensitive data, by its input type or its
 * autofill hints.
 */
internal object TextInputChecker {
    fun isSensitiveView(view: View): Boolean {
        // Phone is matched on the masked class, while each variation flag is tested with a nonzero
        // AND.
        return if (view is EditText) {
            // First check for sensitive input types in a broad sense.
            val it = view.inputType
            ((it and TYPE_MASK_CLASS) == TYPE_CLASS_PHONE ||
                (it and TYPE_TEXT_VARIATION_PASSWORD) != 0 ||
                (it and TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) != 0 ||
                (it and TYPE_TEXT_VARIATION_WEB_PASSWORD) != 0 ||
                (it and TYPE_NUMBER_VARIATION_PASSWORD) != 0 ||
                (it and TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) != 0 ||
                (it and TYPE_TEXT_VARIATION_EMAIL_ADDRESS) != 0) || run {
                // autofillHints can be null; null and empty arrays both give false.
                val hints: Array<String>? = view.autofillHints
                if (!hints.isNullOrEmpty()) {
                    for (hint in hints) {
                        if (hint in sensitiveAutofillHints.value) {
                            // Returns from isSensitiveView itself on the first matching hint.
                            return true
                        }
                    }
                    false
                } else {
                    false
                }
            }
        } else {
            false
        }
    }

    /**
     * Built from SensitiveFieldNames only when a hint check first runs; a match on input type
     * short-circuits before that.
     */
    private val sensitiveAutofillHints = lazy(SensitiveFieldNames)
}

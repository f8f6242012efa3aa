package app.hex

import number.IntegerValue
import text.StringUtils
import value.NumericValue

// Hex digits of the integer value padded to 32 characters with '0', or "" for any other value.
fun NumericValue.toPaddedHex(): String {
    // Any value that is not an IntegerValue stops here, before any formatting is done.
    val long = (this as? IntegerValue)?.bigIntegerValue() ?: return ""
    return StringUtils.pad(long.toString(16), 32, '0') ?: ""
}

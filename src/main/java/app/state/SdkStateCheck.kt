package app.state

import java.security.MessageDigest

object SdkStateCheck {
  /**
   * Lowercase hex SHA-256 of the UTF-8 bytes of [value].
   */
  @JvmStatic
  fun hash(value: String): String =
    MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("", transform = ByteToHexFormatter)
}

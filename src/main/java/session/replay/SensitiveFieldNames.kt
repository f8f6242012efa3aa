/*
 * Supplies the set of field names treated as sensitive; each call builds and returns a new set
 * instance.
 */
package session.replay

internal object SensitiveFieldNames : () -> Set<String> {
    override fun invoke(): Set<String> {
        return setOf(
            "creditCardExpirationDate",
            "creditCardExpirationDay",
            "creditCardExpirationMonth",
            "creditCardExpirationYear",
            "creditCardNumber",
            "creditCardSecurityCode",
            "emailAddress",
            "name",
            "password",
            "phone",
            "postalAddress",
            "postalCode",
            "username",
        )
    }
}

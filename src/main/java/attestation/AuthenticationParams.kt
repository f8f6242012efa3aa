/*
 * Inputs for authentication: user and site ids are required, and the other certificate name fields
 * default to null.
 */
package attestation

data class AuthenticationParams(
	val userId: String,
	val siteId: String,
	val altName: String? = null,
	val commonName: String? = null,
	val email: String? = null,
	val countryName: String? = null,
	val stateOrProvince: String? = null,
	val localityName: String? = null,
	val organizationName: String? = null,
	val organizationUnitName: String? = null
)

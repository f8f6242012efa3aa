// Stand-in for Braintree v5 core (UserCanceledException under its short name).
package g5

class S_2(message: String?) : Exception(message)

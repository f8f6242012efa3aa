// Stand-in for Braintree v5 core (UserCanceledException).
package com.braintreepayments.api.core

class UserCanceledException(message: String?) : Exception(message)

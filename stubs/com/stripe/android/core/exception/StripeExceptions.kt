// Stand-in for Stripe Android (the exceptions of com.stripe.android.core.exception).
package com.stripe.android.core.exception

abstract class StripeException(message: String?, cause: Throwable? = null) : Exception(message, cause)

class APIConnectionException(message: String? = null, cause: Throwable? = null) : StripeException(message, cause)

class APIException(message: String? = null, cause: Throwable? = null) : StripeException(message, cause)

// Stand-in for Stripe Android (com.stripe.android.exception.CardException).
package com.stripe.android.exception

import com.stripe.android.core.exception.StripeException

class CardException(message: String?, val code: String? = null, val declineCode: String? = null) :
    StripeException(message)

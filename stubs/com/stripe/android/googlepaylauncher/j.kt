// Stand-in for Stripe Android: GooglePayPaymentMethodLauncher under its short name.
package com.stripe.android.googlepaylauncher

typealias j = GooglePayPaymentMethodLauncher

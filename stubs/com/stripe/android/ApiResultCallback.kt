// Stand-in for Stripe Android (com.stripe.android.ApiResultCallback).
package com.stripe.android

interface ApiResultCallback<in ResultType> {
    fun onSuccess(result: ResultType)

    fun onError(e: Exception)
}

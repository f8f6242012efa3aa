// Stand-in for Braintree v5 card (CardClient, Card, CardTokenizeCallback, CardResult): an offline gateway that charges nothing.
package com.braintreepayments.api.card

import android.content.Context
import com.braintreepayments.api.core.Authorization

class CardClient(context: Context, private val authorization: String) {
    fun tokenize(card: Card, callback: CardTokenizeCallback) {
        val error = Authorization.error(authorization)
        callback.onCardResult(
            when {
                error != null -> CardResult.Failure(error)
                else -> answer?.invoke(card) ?: CardResult.Failure(Authorization.offline())
            }
        )
    }

    companion object {
        /** The gateway's answer to a card; null answers as an offline gateway does. Only tests set it. */
        @JvmStatic
        @Volatile
        var answer: ((Card) -> CardResult)? = null
    }
}

class Card {
    var number: String? = null
    var expirationMonth: String? = null
    var expirationYear: String? = null
    var cvv: String? = null
    var postalCode: String? = null
}

interface CardTokenizeCallback {
    fun onCardResult(cardResult: CardResult)
}

sealed class CardResult {
    class Success(val nonce: CardNonce) : CardResult()

    class Failure(val error: Exception) : CardResult()
}

class CardNonce(val string: String, val cardType: String)

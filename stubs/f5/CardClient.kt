// Stand-in for Braintree v5 card (CardClient, Card, CardTokenizeCallback, CardResult under their short names): an offline gateway that charges nothing.
package f5

import android.content.Context
import com.braintreepayments.api.core.Authorization

/** CardClient. */
class h(context: Context, private val authorization: String) {
    /** tokenize(card, callback). */
    fun g(card: d, callback: k_2) {
        val error = Authorization.error(authorization)
        callback.a(
            when {
                error != null -> j.a_2(error)
                else -> answer?.invoke(card) ?: j.a_2(Authorization.offline())
            }
        )
    }

    companion object {
        /** The gateway's answer to a card; null answers as an offline gateway does. Only tests set it. */
        @JvmStatic
        @Volatile
        var answer: ((d) -> j)? = null
    }
}

/** Card. */
class d {
    var number: String? = null
    var expirationMonth: String? = null
    var expirationYear: String? = null
    var cvv: String? = null
    var postalCode: String? = null

    fun r(number: String?) { this.number = number }

    fun o(expirationMonth: String?) { this.expirationMonth = expirationMonth }

    fun q(expirationYear: String?) { this.expirationYear = expirationYear }

    fun n(cvv: String?) { this.cvv = cvv }

    fun v(postalCode: String?) { this.postalCode = postalCode }
}

/** CardTokenizeCallback. */
interface k_2 {
    fun a(cardResult: j)
}

/** CardResult. */
sealed class j {
    /** Success. */
    class b_2(private val nonce: CardNonce) : j() {
        fun a(): CardNonce = nonce
    }

    /** Failure. */
    class a_2(private val error: Exception) : j() {
        fun a(): Exception = error
    }
}

class CardNonce(private val string: String, private val cardType: String) {
    /** getString(). */
    fun a(): String = string

    /** getCardType(). */
    fun e(): String = cardType
}

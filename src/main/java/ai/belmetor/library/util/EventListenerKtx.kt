package ai.belmetor.library.util

import ai.belmetor.library.apm_okhttp_event_listener.BelmetorApmOkHttpEventListener
import ai.belmetor.library.common.composition.Composite
import ai.belmetor.library.common.composition.nextChild
import okhttp3.EventListener

internal fun EventListener.Factory.wrapInInstabugListenerFactory(): EventListener.Factory =
    when {
        // A Belmetor factory is returned as is so it is never wrapped twice.
        this is BelmetorApmOkHttpEventListener.Factory -> {
            this
        }

        // A composite may already hold a Belmetor factory deeper in its chain.
        this is Composite<*> -> {
            // Walk the composite chain looking for an already installed Belmetor factory
            var child: Any? = this
            var found = false
            while (child != null) {
                if (child is BelmetorApmOkHttpEventListener.Factory) {
                    found = true
                    break
                }
                // The walk ends when nextChild returns null.
                child = child.nextChild()
            }
            // Wraps only when no Belmetor factory was found anywhere in the chain.
            if (found) this else BelmetorApmOkHttpEventListener.Factory(this)
        }

        else -> {
            BelmetorApmOkHttpEventListener.Factory(this)
        }
    }

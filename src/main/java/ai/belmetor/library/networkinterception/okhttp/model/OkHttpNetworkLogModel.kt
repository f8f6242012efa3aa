/*
 * Extends NetworkLogModel with a list of OkHttpEvent records and a Builder that edits one model
 * instance in place; build() fills request and response from their sub-builders and returns that
 * same instance, while newBuilder() first copies the model.
 */
package ai.belmetor.library.networkinterception.okhttp.model

import ai.belmetor.library.networkinterception.model.NetworkLogModel

class OkHttpNetworkLogModel : NetworkLogModel {

    /**
     * The copy constructor assigns the origin's list reference, so a copy and its origin share one
     * list object and an event added through either shows in both.
     */
    var events: MutableList<OkHttpEvent>? = null
        private set

    private constructor(clientId: Int, url: String) : super(clientId, url)

    private constructor(origin: NetworkLogModel) : super(origin) {
        if (origin is OkHttpNetworkLogModel) {
            events = origin.events
        }
    }

    override fun newBuilder(): Builder = Builder(OkHttpNetworkLogModel(this))

    class Builder : NetworkLogModel.Builder {

        private val model: OkHttpNetworkLogModel

        constructor(model: OkHttpNetworkLogModel) : super(model) {
            this.model = model
        }

        constructor(clientId: Int, url: String) : this(OkHttpNetworkLogModel(clientId, url))

        constructor(networkLogModel: NetworkLogModel) : this(OkHttpNetworkLogModel(networkLogModel))

        override fun build(): OkHttpNetworkLogModel = model.apply {
            request = requestBuilder?.build()
            response = responseBuilder?.build()
        }

        override fun setDurationMus(durationMus: Long): Builder {
            // Keeps the largest duration seen: with 500 stored, 300 is ignored and 800 replaces
            // it.
            if (durationMus > this.durationMus) {
                super.setDurationMus(durationMus)
            }
            return this
        }

        @Synchronized
        override fun setStartTimeStampMs(startTimeStampMs: Long): Builder {
            // Keeps the earliest positive start time: a stored value of 0 or less is always
            // replaced, so setting 1000, then 1200, then 900 leaves 900; synchronization makes
            // each check-and-set atomic.
            if (this.startTimestampMs <= 0 || startTimeStampMs < this.startTimestampMs) {
                super.setStartTimeStampMs(startTimeStampMs)
            }

            return this
        }

        fun getOkHttpEvents(): MutableList<OkHttpEvent>? = model.events

        fun setOkHttpEvents(events: MutableList<OkHttpEvent>?): Builder {
            model.events = events
            return this
        }
    }
}

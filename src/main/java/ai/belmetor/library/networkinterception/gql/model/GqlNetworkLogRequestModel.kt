/*
 * Extends the request model with a GraphQL query string that survives copying. newBuilder wraps a
 * fresh copy made by the private copy constructor, which carries the query over only when the
 * source is itself a GQL request model.
 */
package ai.belmetor.library.networkinterception.gql.model

import ai.belmetor.library.networkinterception.model.NetworkLogRequestModel

internal class GqlNetworkLogRequestModel : NetworkLogRequestModel {
    private var query: String? = null

    private constructor() : super()

    private constructor(origin: NetworkLogRequestModel) : super(origin) {
        (origin as? GqlNetworkLogRequestModel)?.let {
            query = it.query
        }
    }

    public override fun newBuilder(): Builder = Builder(GqlNetworkLogRequestModel(this))

    fun getQuery(): String? = query

    class Builder(private val holder: GqlNetworkLogRequestModel) : NetworkLogRequestModel.Builder(holder) {
        constructor() : this(GqlNetworkLogRequestModel())
        constructor(baseModel: NetworkLogRequestModel) : this(GqlNetworkLogRequestModel(baseModel))

        /**
         * Returns the held instance itself, so setters called after build still change the built
         * model.
         */
        override fun build(): GqlNetworkLogRequestModel = holder

        fun setQuery(query: String?) = apply {
            holder.query = query
        }

        fun getQuery(): String? = holder.getQuery()
    }
}

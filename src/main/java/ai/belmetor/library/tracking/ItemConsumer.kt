package ai.belmetor.library.tracking

import ai.belmetor.library.model.UserStep

/**
 * Holds the items it was given and hands out a copy of them.
 */
internal interface ItemConsumer<T> {
    fun getSteps(): List<T>
}

internal typealias UserStepsSource = ItemConsumer<UserStep>

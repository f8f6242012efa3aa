/*
 * Passes power-management signals into a trace cache model: once a limit is stored it can only
 * tighten, and low power mode is only ever switched on here.
 */
package ai.belmetor.apm.uitrace

import ai.belmetor.apm.cache.model.TraceCacheModel
import ai.belmetor.apm.util.powermanagement.PowerManagementCallback

class ModelPowerManagementCallback(private val model: TraceCacheModel) : PowerManagementCallback {

    override fun applyLimit(limit: Int) {
        // A stored -1 means no limit yet, so the incoming one is taken; otherwise stored 30 and
        // incoming 50 keeps 30.
        val newLimit = if (model.getLimit() != -1) {
            Math.min(limit, model.getLimit())
        } else {
            limit
        }
        model.setLimit(newLimit)
    }

    override fun onLowPowerModeChanged(isActive: Boolean) {
        if (isActive) {
            model.setLowPowerModeEnabled(true)
        }
    }
}

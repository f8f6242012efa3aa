/*
 * Each call returns a new ModelPowerManagementCallback wrapping the trace cache model passed in.
 */
package ai.belmetor.apm.uitrace

import ai.belmetor.apm.cache.model.TraceCacheModel
import ai.belmetor.library.factory.ParameterizedFactory

class PowerManagementCallbackFactory : ParameterizedFactory<ModelPowerManagementCallback, TraceCacheModel> {

    override fun create(type: TraceCacheModel): ModelPowerManagementCallback {
        return ModelPowerManagementCallback(type)
    }
}

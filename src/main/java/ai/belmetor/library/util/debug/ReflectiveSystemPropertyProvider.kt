/*
 * Reads an Android system property by reflection in three steps: it loads the SystemProperties
 * class, looks up its static get(String), and invokes it with the key. Each step runs in
 * runCatching. A failure is reported and logged with the same tag, and the chain then yields null
 * instead of throwing.
 */
package ai.belmetor.library.util.debug

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage

internal class ReflectiveSystemPropertyProvider : SystemPropertyProvider {

    override fun getProperty(key: String): String? {
        return runCatching {
                Class.forName("android.os.SystemProperties")
            }.onFailure {
                val errorMessage = constructErrorMessage(null, it)
                InstabugCore.reportError(it, errorMessage)
                BelmetorSDKLogger.e("BELMETOR-Core", errorMessage, it)
            }
            .getOrNull()
            ?.let {
                runCatching {
                        it.getDeclaredMethod(
                            "get",
                            String::class.java
                        )
                    }
                    .onFailure {
                        val errorMessage = constructErrorMessage(null, it)
                        InstabugCore.reportError(it, errorMessage)
                        BelmetorSDKLogger.e("BELMETOR-Core", errorMessage, it)
                    }
                    .getOrNull()
            }
            ?.let {
                runCatching {
                        // The receiver is null because get is static. A result that cannot be cast
                        // to String counts as a failure and is reported like the others.
                        it.invoke(null, key) as String
                    }
                    .onFailure {
                        val errorMessage = constructErrorMessage(null, it)
                        InstabugCore.reportError(it, errorMessage)
                        BelmetorSDKLogger.e("BELMETOR-Core", errorMessage, it)
                    }
                    .getOrNull()
            }
    }
}

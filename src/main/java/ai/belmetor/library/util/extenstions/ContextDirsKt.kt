@file:JvmName("ContextDirsKt")

package ai.belmetor.library.util.extenstions

import ai.belmetor.library.util.parameterizedNullRetryLazy
import android.content.Context
import java.io.File

/**
 * One holder serves every Context passed to it. getExternalFilesDir(null) can be null when
 * external storage is unavailable.
 */
private val externalFilesDirLazy =
    parameterizedNullRetryLazy { ctx: Context -> ctx.getExternalFilesDir(null) }

/**
 * ctx.filesDir resolves to the Context member, because members take precedence over extensions, so
 * this does not call itself.
 */
private val filesDirLazy =
    parameterizedNullRetryLazy { ctx: Context -> ctx.filesDir }

/**
 * Returns the external files directory for this [Context], or null if not available.
 */
internal val Context.externalFilesDir: File?
    get() = externalFilesDirLazy.get(this)

/**
 * Returns the internal files directory for this [Context], or null if not available.
 */
internal val Context.filesDir: File?
    get() = filesDirLazy.get(this)

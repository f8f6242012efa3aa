/*
 * Hands out one NonFatalsManager, created on first request, whose lambda fetches the diagnostics
 * database each time it runs, so every queued task tries to open the database again.
 */
package ai.belmetor.library.diagnostics.nonfatals.di

import ai.belmetor.library.diagnostics.diagnostics_db.DiagnosticsDbManager
import ai.belmetor.library.diagnostics.nonfatals.NonFatalsHandler
import ai.belmetor.library.diagnostics.nonfatals.NonFatalsManager

object NonFatalsServiceLocator {
    private val handler: NonFatalsHandler by lazy {
        NonFatalsManager { DiagnosticsDbManager.getInstance() }
    }

    @JvmStatic
    fun getNonFatalsHandler(): NonFatalsHandler? = handler
}

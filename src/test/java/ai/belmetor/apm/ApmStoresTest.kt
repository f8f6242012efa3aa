/*
 * Checks the APM caches against the database the app's start opens, and checks how a cold launch
 * record is built from its stages. Each test first calls start. The session, metadata and launch
 * caches are then used directly. UI traces go through UiTraceHandlerImpl, which writes to the
 * trace cache and the session counters it is given. The expected numbers are worked out from the
 * inputs, so a change to a limit or a stage value means redoing its assertions.
 */
package ai.belmetor.apm

import ai.belmetor.apm.cache.handler.applaunch.AppLaunchCacheImpl
import ai.belmetor.apm.cache.handler.session.SessionCache
import ai.belmetor.apm.cache.handler.session.SessionMetaDataCacheHandlerImpl
import ai.belmetor.apm.cache.handler.uitrace.UiTraceCacheHandlerImpl
import ai.belmetor.apm.cache.model.AppLaunchCacheRecord
import ai.belmetor.apm.cache.model.CachedSession
import ai.belmetor.apm.cache.model.TraceCacheModel
import ai.belmetor.apm.configuration.ConfigurationProviderImpl
import ai.belmetor.apm.lifecycle.AppLaunchDataRepository
import ai.belmetor.apm.lifecycle.AppLaunchMetricsCollector
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.model.AppLaunchStage
import ai.belmetor.apm.model.AppLaunchStageDetails
import ai.belmetor.apm.uitrace.handler.UiTraceHandlerImpl
import ai.belmetor.library.internal.utils.stability.handler.exception.ExceptionHandler
import ai.belmetor.library.model.common.Session
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.util.LimitConstraintApplier
import com.mellador.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

/**
 * The APM stores in the SDK database the app's start opens, and the launch timing rule.
 */
@RunWith(RobolectricTestRunner::class)
class ApmStoresTest {

    /**
     * The cast fails the test at once if the configured application is not MainApplication; the
     * returned value is not used.
     */
    private fun start() = RuntimeEnvironment.getApplication() as MainApplication

    @Test
    fun sessionsAreStoredEndedAndCountedOverTheLimit() {
        start()
        val cache = SessionCache(ExceptionHandler(), InternalLogger(null))
        // The first insert's returned row is kept so it can be ended, looked up and trimmed later;
        // a new session's end reason is -1, as asserted below.
        val first = cache.insert(Session { "core-1" })!!
        cache.insert(Session { "core-2" })
        cache.insert(Session { "core-3" })
        assertEquals("core-1", first.coreId)
        assertEquals(-1, first.endReason)

        val ended = first.run {
            // Copies every field of the stored row, with 500 as the value that getSession is later
            // expected to return as the duration.
            CachedSession(id, coreId, os, appVersion, uuid, 500, startTimestampMicros, startNanoTime, version, 0, -1)
        }
        cache.saveEndedSession(ended)
        assertEquals(500L, cache.getSession(first.id)!!.duration)
        assertEquals(first.id, cache.findSession(first.uuid!!)!!.id)

        // Three sessions against a limit of 2 leave one over; trim(2) then removes the first one
        // inserted, so the count drops to 0.
        assertEquals(1, cache.getOverflowCount(2))
        cache.trim(2)
        assertNull(cache.getSession(first.id))
        assertEquals(0, cache.getOverflowCount(2))
    }

    @Test
    fun sessionCountersAddSetAndLeaveNoNegativeSessionDrops() {
        start()
        val metaData = SessionMetaDataCacheHandlerImpl()
        // The expected values show the two adds summing into uiTracesCount (5 + 3 = 8), while the
        // 2 from setUiTraceCount is read back as droppedUiTracesCount.
        metaData.addUiTraceCount("s", 5)
        metaData.addUiTraceCount("s", 3)
        metaData.setUiTraceCount("s", 2)
        metaData.addToSlowFramesTotalCount("s", 4)
        val counters = metaData.getSessionMetaData("s")!!
        assertEquals(8, counters.uiTracesCount)
        assertEquals(2, counters.droppedUiTracesCount)
        // The expected 1 fits 8 traces, less the limit of 5, less the 2 already dropped; for 4
        // slow frames against 9 the same difference is negative, and 0 is expected instead.
        assertEquals(1, counters.calculateDroppedUiTracesSessionLevel(5))
        assertEquals(0, counters.calculateDroppedSlowFramesSessionLevel(9))

        // After clear, the session's metadata is still returned, with its counts at 0.
        metaData.clear()
        assertEquals(0, metaData.getSessionMetaData("s")!!.uiTracesCount)
    }

    @Test
    fun aColdLaunchIsTimedFromAppCreationToActivityStartAndTrimmedPerSession() {
        start()
        // The expected results fit these differences: the duration 800 is 900 from ACTIVITY_START
        // less 100 from APP_CREATION, "200" is 300 less 100, and "300" is 900 less 600; the start
        // time is APP_CREATION's 1_000.
        val stages = mapOf(
            AppLaunchStage.APP_CREATION to AppLaunchStageDetails(1_000, 100, 300),
            AppLaunchStage.ACTIVITY_CREATION to AppLaunchStageDetails(1_300, 400, 600),
            AppLaunchStage.ACTIVITY_START to AppLaunchStageDetails(1_600, 600, 900),
        )
        val repository = object : AppLaunchDataRepository {
            override fun getAppLaunchStages() = stages
            override fun isEalEnabled() = false
        }
        val record = AppLaunchMetricsCollector().buildRecord("MainActivity", "cold", repository)!!
        assertEquals(1_000L, record.startTimeStampMicro)
        assertEquals(800L, record.durationMicro)
        assertEquals("200", record.metrics!!["ap_on_c_mus"])
        assertEquals("300", record.metrics!!["ac_on_st_mus"])
        // Without an ACTIVITY_START stage, no record is built.
        assertNull(AppLaunchMetricsCollector().buildRecord("MainActivity", "cold", object : AppLaunchDataRepository {
            override fun getAppLaunchStages() = stages - AppLaunchStage.ACTIVITY_START
            override fun isEalEnabled() = false
        }))

        val launches = AppLaunchCacheImpl()
        repeat(3) {
            launches.insertAppLaunch("launch", AppLaunchCacheRecord().apply { sessionId = "s"; type = "cold"; metrics = record.metrics })
        }
        // Three launches for session s against a limit of 2: one is removed, and the two that are
        // left keep the metrics copied from the built record.
        assertEquals(1, launches.applySessionLimit("launch", 2, "s"))
        assertEquals(listOf("200", "200"), launches.getAppLaunches("launch").map { it.metrics!!["ap_on_c_mus"] })
    }

    @Test
    fun endedUiTracesAreCountedOnceAndTrimmedToTheSessionLimit() {
        start()
        val atMostTwo = object : LimitConstraintApplier {
            override fun applyConstraints(originalLimit: Long) = minOf(originalLimit, 2L)
            override fun applyConstraints(originalLimit: Int) = minOf(originalLimit, 2)
        }
        // Every call on this proxy returns null, so the configuration gets a network provider
        // without any settings of its own.
        val networkConfiguration = Proxy.newProxyInstance(
            javaClass.classLoader,
            arrayOf(IBGNetworkInterceptionConfigurationProvider::class.java),
        ) { _, _, _ -> null } as IBGNetworkInterceptionConfigurationProvider
        val configuration = ConfigurationProviderImpl(atMostTwo, networkConfiguration)
        val metaData = SessionMetaDataCacheHandlerImpl()
        val traces = UiTraceCacheHandlerImpl()
        val handler = UiTraceHandlerImpl(traces, metaData, configuration, InternalLogger(configuration))

        // Each trace is handled twice after it gets an elapsed time. The counts show each trace is
        // counted once: 3 traces give uiTracesCount 3, and the limit of 2 from atMostTwo leaves 2
        // stored and 1 dropped.
        repeat(3) {
            val trace = TraceCacheModel().apply { sessionId = "u" }
            handler.cacheTrace(trace)
            trace.elapsedTimeMicro = 10
            assertTrue(handler.handleCacheModel(trace))
            assertTrue(handler.handleCacheModel(trace))
        }
        val counters = metaData.getSessionMetaData("u")!!
        assertEquals(3, counters.uiTracesCount)
        assertEquals(1, counters.droppedUiTracesCount)
        assertEquals(2, traces.getTraceCountBySession("u"))
    }
}

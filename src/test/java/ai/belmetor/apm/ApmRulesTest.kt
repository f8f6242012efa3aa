/*
 * Checks three rules with objects built by hand. A sanitizer chain stops at the first sanitizer
 * that drops a log. W3C trace ids are made, captured and kept for syncing only as their switches
 * allow. App flows obey the feature switch, the attribute limit and restarts. Interfaces these
 * tests use only in part come from stub as dynamic proxies that answer by method name.
 */
package ai.belmetor.apm

import ai.belmetor.apm.appflow.configuration.AppFlowConfigurationsImpl
import ai.belmetor.apm.appflow.handler.AppFlowCacheHandler
import ai.belmetor.apm.appflow.handler.FlowCacheStoreImpl
import ai.belmetor.apm.appflow.usecases.EndAppFlowUseCase
import ai.belmetor.apm.appflow.usecases.SetFlowAttributeUseCase
import ai.belmetor.apm.appflow.usecases.StartAppFlowUseCase
import ai.belmetor.apm.cache.handler.session.SessionMetaDataCacheHandlerImpl
import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.configuration.ConfigurationProviderImpl
import ai.belmetor.apm.handler.session.SessionHandler
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.model.APMNetworkLog
import ai.belmetor.apm.model.DefaultAPMNetworkLog
import ai.belmetor.apm.model.TimedValue
import ai.belmetor.apm.networkinterception.external_network_trace.W3CExternalNetworkTraceIdFactory
import ai.belmetor.apm.networkinterception.external_network_trace.W3CExternalTraceIdProvider
import ai.belmetor.apm.sanitization.CompositeSanitizer
import ai.belmetor.library.AppLaunchIDProvider
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.util.LimitConstraintApplier
import com.mellador.MainApplication
import java.lang.reflect.Proxy
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The rules APM's network traces and app flows rest on.
 */
@RunWith(RobolectricTestRunner::class)
class ApmRulesTest {

    /**
     * Builds a proxy of interface T in which every call returns answer applied to the called
     * method's name.
     */
    private inline fun <reified T> stub(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, method, _ -> answer(method.name) } as T

    @Test
    fun aSanitizerThatDropsALogEndsTheChain() {
        val chain = CompositeSanitizer<APMNetworkLog>()
        // The first sanitizer appends a marker to the url, and the null added next does not stop
        // the chain, so the url comes back with "?checked".
        chain.add { log -> log?.apply { url = "$url?checked" } }
        chain.add(null)
        assertEquals("https://a.example/x?checked", chain.sanitize(DefaultAPMNetworkLog().apply { url = "https://a.example/x" })?.url)
        // Once a sanitizer returns null, the chain returns null without calling the later
        // sanitizer, which would throw if it were reached.
        chain.add { null }
        chain.add { error("a dropped log reaches no later sanitizer") }
        assertNull(chain.sanitize(DefaultAPMNetworkLog().apply { url = "https://a.example/x" }))
    }

    @Test
    fun w3cTraceIdsFollowTheirSwitches() {
        val switches = mutableMapOf<String, Boolean>()
        // Each switch the configuration is asked for is read from this map by method name, and is
        // false until it is set.
        val configuration = stub<ApmConfigurationProvider> { switches[it] ?: false }
        // The provider's two fixed number sources make the generated traceparent the same on every
        // call, so later ids can be compared.
        val factory = W3CExternalNetworkTraceIdFactory(configuration, W3CExternalTraceIdProvider({ 255 }, { 0x1234 }))
        // With the W3C switch off, no id is made.
        assertNull(factory.create(null))

        switches["isW3CNetworkExternalTraceIdEnabled"] = true
        val generated = factory.create(null)!!
        // A generated id is sent as a traceparent header but is not kept for syncing while
        // attaching generated ids is off.
        assertEquals(listOf("traceparent" to "00-000000ff00001234000000ff00001234-4942472d00001234-01"), generated.headers)
        assertNull(generated.syncableGeneratedTraceId)
        // An id already present on the request is marked captured, adds no header, and is not kept
        // for syncing while attaching captured ids is off.
        val captured = factory.create("00-abc-def-01")!!
        assertTrue(captured.isCaptured)
        assertNull(captured.headers)
        assertNull(captured.syncableCapturedTraceId)

        switches["isAttachingGeneratedW3CExternalTraceIdEnabled"] = true
        switches["isAttachingCapturedW3CExternalTraceIdEnabled"] = true
        // With both attach switches on, each id is kept for syncing: the generated one as its full
        // id and the captured one as given.
        assertEquals(generated.fullyGeneratedId, factory.create(null)!!.syncableGeneratedTraceId)
        assertEquals("00-abc-def-01", factory.create("00-abc-def-01")!!.syncableCapturedTraceId)
    }

    @Test
    fun flowsRunUntilEndedTakeFewAttributesAndARestartEndsTheRunningOne() {
        // Flow storage uses the app's database, so the application is created first.
        RuntimeEnvironment.getApplication() as MainApplication
        val noConstraints = object : LimitConstraintApplier {
            override fun applyConstraints(originalLimit: Long) = originalLimit
            override fun applyConstraints(originalLimit: Int) = originalLimit
        }
        val apm = ConfigurationProviderImpl(noConstraints, stub<IBGNetworkInterceptionConfigurationProvider> { null })
        val flows = AppFlowConfigurationsImpl(apm)
        val logger = InternalLogger(apm)
        // Clearing the store means the counts below see only the flows this test makes.
        val store = FlowCacheStoreImpl(flows).apply { clear() }
        val handler = AppFlowCacheHandler(store, SessionMetaDataCacheHandlerImpl(), stub<SessionHandler> { null }, flows, logger, AppLaunchIDProvider)
        val start = StartAppFlowUseCase(handler, apm, flows, logger)
        val attribute = SetFlowAttributeUseCase(handler, apm, flows, logger)
        val end = EndAppFlowUseCase(handler, apm, flows, logger)

        // APM is not yet available and flows are not enabled, so this start records nothing.
        start(TimedValue("checkout"))
        assertNull(handler.getFlowCountByName("checkout"))
        apm.setApmFeatureAvailable(true)
        // max_attributes 1 lets each flow keep one attribute.
        flows.parse(JSONObject("""{"app_flows":{"enabled":true,"max_attributes":1}}"""))
        start(TimedValue("checkout"))
        attribute(TimedValue(Triple("checkout", "plan", "gold")))
        // Coupon would be a second attribute, over the limit of one, so it is not kept.
        attribute(TimedValue(Triple("checkout", "coupon", "spring")))
        // This 61-character value for plan is not taken, and gold stays.
        attribute(TimedValue(Triple("checkout", "plan", "x".repeat(61))))
        start(TimedValue("search"))
        // Starting search while a search is running force-ends the first one and opens a second.
        start(TimedValue("search"))
        end(TimedValue("checkout"))
        end(TimedValue("search"))
        // No search is running any more, so this end adds nothing, and three flows remain:
        // checkout, the force-ended search and the ended search.
        end(TimedValue("search"))
        // Starting session 42 moves the three ended flows into it and returns their count.
        assertEquals(3, handler.startNewSession("42"))

        // Sorting by id puts the flows in the order they were started, which the name and
        // force-ended lists below follow.
        val stored = handler.get("42").sortedBy { it.id }
        assertEquals(listOf("checkout", "search", "search"), stored.map { it.name })
        assertEquals(mapOf("plan" to "gold"), stored[0].attributes)
        assertEquals(listOf(false, true, false), stored.map { it.forceEnded })
        assertTrue(stored.all { it.endedAt >= it.firstActiveAt })
        // Checkout has ended and been stored, so an attribute for it is not added and the call
        // returns false.
        assertFalse(handler.addFlowLongAttribute("checkout", 1L)!!)
    }
}

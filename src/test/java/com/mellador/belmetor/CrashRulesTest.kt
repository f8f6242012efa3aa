/*
 * Checks ignored non-fatal rules taken from a features JSON. The rules are parsed by
 * IgnoredNonFatalsParser, saved through one CrashSettingsStore and read back by another, then
 * matched against error JSON by the matcher extensions. Each call creates a new store, so the
 * round trip goes through persisted settings rather than one object's fields.
 */
package com.mellador.belmetor

import ai.belmetor.crash.configurations.CrashSettingsStore
import ai.belmetor.crash.configurations.utilities.IgnoredNonFatalsParser
import ai.belmetor.crash.nonFatals.ignorenonfatalsvalidation.hasNoCriteria
import ai.belmetor.crash.nonFatals.ignorenonfatalsvalidation.matchesAppVersion
import ai.belmetor.crash.nonFatals.ignorenonfatalsvalidation.matchesMessage
import ai.belmetor.crash.nonFatals.ignorenonfatalsvalidation.matchesName
import ai.belmetor.crash.nonFatals.ignorenonfatalsvalidation.matchesOriginalText
import com.mellador.MainApplication
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CrashRulesTest {

    @Test
    fun ignoredNonFatalRulesAreParsedKeptAcrossRestartsAndMatched() {
        RuntimeEnvironment.getApplication() as MainApplication
        // A freshly started app is expected to hold no rules.
        assertFalse(CrashSettingsStore().hasRules())
        // There are three rules: a name with a message regex, a stack line limited to an
        // app-version list, and an empty object.
        val features = """{"crashes":{"ignored_non_fatals":[
            {"en":"java.lang.IllegalStateException","em_regex":"^boom.*"},
            {"gs":"at a.B.c(B.java:1)","app_versions":["0.0.0-none"]},
            {}]}}"""
        val rules = IgnoredNonFatalsParser.parseIgnoredNonFatals(features)!!
        CrashSettingsStore().setExcludedList(rules)
        // Read back by a new store, as after a restart.
        val kept = CrashSettingsStore().getIgnoredNonFatals()!!
        assertEquals(rules, kept)
        assertTrue(CrashSettingsStore().hasRules())
        // hasNoCriteria answers true for the two rules that have fields and false for the empty
        // one.
        assertEquals(listOf(true, true, false), kept.map { it.hasNoCriteria() })

        // The message "boom here" matches the regex "^boom.*"; "quiet" below does not.
        val error = JSONObject("""{"error":{"name":"java.lang.IllegalStateException","message":"boom here"}}""")
        val byName = kept[0]
        assertTrue(byName.matchesName(error) && byName.matchesMessage(error))
        assertFalse(byName.matchesMessage(JSONObject("""{"error":{"message":"quiet"}}""")))
        // An object without error.name, even one that has a name under another key, is expected
        // not to match.
        assertFalse(byName.matchesName(JSONObject("""{"e_name":"java.lang.RuntimeException"}""")))

        val bySignature = kept[1]
        // The running app's version is not "0.0.0-none", so the version condition fails.
        assertFalse(bySignature.matchesAppVersion())
        // length is 18, the length of the original text; appending " more" below makes the
        // original text fail to match.
        val original = JSONObject().put("original", "at a.B.c(B.java:1)").put("length", 18)
        assertTrue(bySignature.matchesOriginalText(original))
        assertFalse(bySignature.matchesOriginalText(original.put("original", "at a.B.c(B.java:1) more")))
    }
}

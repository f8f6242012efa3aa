package ai.belmetor.bug

import ai.belmetor.bug.view.DisclaimerHost
import ai.belmetor.bug.view.disclaimer.Disclaimer
import ai.belmetor.bug.view.disclaimer.DisclaimerAdapter
import ai.belmetor.bug.view.disclaimer.DisclaimerDetailsFragment
import ai.belmetor.bug.view.disclaimer.DisclaimerFragment
import android.os.Bundle
import android.os.Build
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.mellador.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DisclaimerScreensTest {
    /** A report screen as the form will be: it hosts the disclaimer list and opens a tapped disclaimer's details. */
    class ReportHost : FragmentActivity(), DisclaimerHost, DisclaimerFragment.Callbacks {
        private var shownTitle: CharSequence = "Report a bug"

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.instabug_activity)
        }

        override fun getToolbarTitle() = shownTitle

        override fun setToolbarTitle(title: String) {
            shownTitle = title
        }

        override fun onDisclaimerSelected(disclaimer: Disclaimer) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.instabug_fragment_container, DisclaimerDetailsFragment.newInstance(disclaimer))
                .addToBackStack(null).commit()
        }
    }

    @Test
    fun theReportDataListShowsTheStateAndOpensALogsDetails() {
        RuntimeEnvironment.getApplication() as MainApplication
        val host = Robolectric.buildActivity(ReportHost::class.java).setup().get()
        host.supportFragmentManager.beginTransaction()
            .replace(R.id.instabug_fragment_container, DisclaimerFragment.newInstance()).commit()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Report data", host.toolbarTitle)

        val list = host.findViewById<ListView>(R.id.instabug_disclaimer_list)!!
        val rows = (list.adapter as DisclaimerAdapter).let { a -> (0 until a.count).map { a.getItem(it) } }
        assertEquals("OS Level ${Build.VERSION.SDK_INT}", rows.single { it.title == "os" }.body)
        val log = rows.indexOfFirst { it.title == "console_log" }
        list.performItemClick(null, rows.indexOfFirst { !it.isClickable }, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(host.findViewById<TextView>(R.id.instabug_disclaimer_details))
        list.performItemClick(null, log, log.toLong())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(rows[log].body, host.findViewById<TextView>(R.id.instabug_disclaimer_details)!!.text.toString())
    }
}

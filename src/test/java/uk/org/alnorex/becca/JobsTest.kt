/*
 * Runs the jobs through Robolectric: each activity is set up with the intent the previous one
 * started, and links are pushed straight into the web view's client as if the page proposed them.
 * The session is keyed by the application, so within a test all activities share one web view, and
 * its shadow's last loaded URL shows where each hand-off landed.
 */
package uk.org.alnorex.becca

import android.content.Intent
import android.os.Looper
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import com.basecamp.turbolinks.TurbolinksSession
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The jobs of shared/jobs.md, through the activities as Android starts them.
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    private val host = "https://app.example"

    /**
     * setup() runs the activity through create, start and resume; the default empty intent carries
     * no extras, as a plain launch would.
     */
    private fun start(c: Class<out AppCompatActivity>, i: Intent = Intent()) =
        Robolectric.buildActivity(c, i).setup().get()

    private fun view(a: AppCompatActivity) = TurbolinksSession.getDefault(a).webView

    private fun web(a: AppCompatActivity) = shadowOf(view(a))

    /**
     * Calls the client directly; the session client passes the URL to whichever adapter was bound
     * last.
     */
    private fun propose(a: AppCompatActivity, url: String) = web(a).webViewClient.shouldOverrideUrlLoading(view(a), url)

    // Robolectric plays the next load back through the client.
    private fun load(a: AppCompatActivity, url: String) {
        // Finish callbacks fire for the current page before the next URL is proposed.
        web(a).performSuccessfulPageLoadClientCallbacks()
        propose(a, url)
        // Runs anything the callbacks queued on the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Pops the activity just started and checks its class and that the sender is finishing.
     */
    private fun next(a: AppCompatActivity, c: Class<*>): Intent {
        val i = shadowOf(a).nextStartedActivity
        assertEquals(c.name, i.component!!.className)
        assertTrue(a.isFinishing)
        return i
    }

    @Test
    fun launchVisitsHost() {
        val a = start(WelcomeActivity::class.java)
        assertFalse(a.supportActionBar!!.isShowing)
        assertEquals("becca_android", view(a).settings.userAgentString)
        assertSame(a.findViewById(R.id.turbolinks_view), view(a).parent)
        assertEquals(host, web(a).lastLoadedUrl)
    }

    @Test
    fun welcomeTermsRoundTrip() {
        val a = start(WelcomeActivity::class.java)
        // Visiting /about first makes it the current page, so it travels as the return URL and Up
        // brings it back.
        propose(a, "$host/about")
        propose(a, "$host/terms")
        val s = start(SupportActivity::class.java, next(a, SupportActivity::class.java))
        val bar = s.supportActionBar!!
        assertEquals("$host/terms", web(s).lastLoadedUrl)
        // The bar stays hidden on the page Support opens with; only after a later load does it
        // show, titled from the web view and with Up enabled.
        assertFalse(bar.isShowing)
        load(s, "$host/privacy")
        assertEquals("$host/privacy", web(s).lastLoadedUrl)
        assertTrue(bar.isShowing)
        assertEquals(view(s).title, bar.title)
        assertNotEquals(0, bar.displayOptions and ActionBar.DISPLAY_HOME_AS_UP)
        s.onSupportNavigateUp()
        assertEquals("$host/about", web(start(WelcomeActivity::class.java, next(s, WelcomeActivity::class.java))).lastLoadedUrl)
    }

    @Test
    fun dailyAppPrivacyRoundTrip() {
        val w = start(WelcomeActivity::class.java)
        propose(w, "$host/daily")
        val a = start(AppActivity::class.java, next(w, AppActivity::class.java))
        assertEquals("$host/daily", web(a).lastLoadedUrl)
        propose(a, "$host/about")
        propose(a, "$host/privacy")
        val s = start(SupportActivity::class.java, next(a, SupportActivity::class.java))
        assertEquals("$host/privacy", web(s).lastLoadedUrl)
        s.onSupportNavigateUp()
        assertEquals("$host/about", web(start(AppActivity::class.java, next(s, AppActivity::class.java))).lastLoadedUrl)
    }

    @Test
    fun pageLoadIdentifiesUser() {
        val a = start(WelcomeActivity::class.java)
        val app = a.application as BECCAApplication
        load(a, "$host/about")
        assertEquals("javascript:window.UID", web(a).lastEvaluatedJavascript)
        // The callback gets JSON: a quoted string gives its text, while null parses to
        // JSONObject.NULL and clears the id.
        web(a).lastEvaluatedJavascriptCallback.onReceiveValue("\"u-7\"")
        assertEquals("u-7", app.userId)
        web(a).lastEvaluatedJavascriptCallback.onReceiveValue("null")
        assertNull(app.userId)
    }

    @Test
    fun upGoesBackInWelcome() {
        val a = start(WelcomeActivity::class.java)
        // With history in the web view, Up goes back a page instead of leaving Welcome.
        web(a).setCanGoBack(true)
        a.onSupportNavigateUp()
        assertEquals(1, web(a).goBackInvocations)
    }
}

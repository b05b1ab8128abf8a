/*
 * Serves as the entry screen. It loads HOST, or a return URL passed back from SupportActivity, in
 * the default Turbolinks session. After each page finishes, it reads window.UID through JavaScript
 * and hands the result to the application's identifyUser. Proposed visits are routed by URL: daily
 * pages open AppActivity, terms or privacy pages open SupportActivity with the current page as the
 * return URL, and all others stay in this session.
 */
package uk.org.alnorex.becca

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import com.basecamp.turbolinks.TurbolinksAdapter
import com.basecamp.turbolinks.TurbolinksSession
import com.basecamp.turbolinks.TurbolinksView

class WelcomeActivity : AppCompatActivity(), TurbolinksAdapter {
    private var turbolinksView: TurbolinksView? = null;
    private val HOST = "https://app.example"
    private val INTENT_URL:String = "intentUrl"
    private val INTENT_RETURN_URL:String = "intentReturnUrl"
    private val INTENT_ACTIVITY_CONTEXT:String = "intentActivityContext"
    /**
     * This is assigned in onCreate before the first visit; reading it any earlier throws.
     */
    private lateinit var location:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide();
        setContentView(R.layout.activity_welcome)

        TurbolinksSession.getDefault(this).webView.settings.setUserAgentString("becca_android");

        turbolinksView = findViewById(R.id.turbolinks_view);

        location = HOST
        // A return URL is present when SupportActivity navigates up back to here; without one, the
        // screen starts at HOST.
        if (intent.getStringExtra(INTENT_RETURN_URL) != null) {
            location = intent.getStringExtra(INTENT_RETURN_URL)
        }

        TurbolinksSession.getDefault(this)
          .activity(this)
          .adapter(this)
          .view(turbolinksView)
          .visit(location);
    }

    override fun onPageFinished() {
        Log.d("TURBOLINKS", "WelcomeActivity: onPageFinished")


        // This runs after every finished page. The callback receives the value as a JSON-encoded
        // string, so an unset UID arrives as the text "null" rather than a Kotlin null.
        TurbolinksSession.getDefault(this).webView.evaluateJavascript("javascript:window.UID", {
            s ->
            (application as BECCAApplication).identifyUser(s)
        })
    }

    override fun visitCompleted() {
        Log.d("TURBOLINKS", "WelcomeActivity: visitCompleted")
    }

    override fun onReceivedError(errorCode: Int) {
    }

    override fun pageInvalidated() {
    }

    override fun requestFailedWithStatusCode(statusCode: Int) {
    }

    override fun onSupportNavigateUp():Boolean {
        // Hides the up button, then steps the web view back one page before the default up
        // handling runs.
        supportActionBar?.setDisplayHomeAsUpEnabled(false);
        TurbolinksSession.getDefault(this).webView.goBack();
        return super.onSupportNavigateUp();
    }

    override fun visitProposedToLocationWithAction(location: String, action: String?) {
        Log.d("TURBOLINKS", "visitProposedToLocationWithAction WelcomeActivity " + location + " " + action)

        // Needs at least one character before "/daily" and matches anywhere in the URL. For
        // example, "x/daily?d=1" matches, but a bare "/daily" does not. This check runs first, so
        // it wins over the terms and privacy check.
        if (Regex(".+/daily").containsMatchIn(location)) {
            val nextIntent = Intent(this, AppActivity::class.java)
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME)
            startActivity(nextIntent)
            finish()
        } else if (location.contains("terms") || location.contains("privacy")) {
            val nextIntent = Intent(this, SupportActivity::class.java)
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME)
            nextIntent.putExtra(INTENT_URL, location)
            // webView.url is the page now showing, not the proposed one, so navigating up from
            // SupportActivity returns here.
            nextIntent.putExtra(INTENT_RETURN_URL, TurbolinksSession.getDefault(this).webView.url)
            // This literal must equal the string SupportActivity compares against when it chooses
            // where up navigation goes.
            nextIntent.putExtra(INTENT_ACTIVITY_CONTEXT, "WelcomeActivity")
            startActivity(nextIntent)
            finish()
        } else {
            TurbolinksSession.getDefault(this)
                    .activity(this)
                    .adapter(this)
                    .view(turbolinksView)
                    .visit(location);
        }
    }
}

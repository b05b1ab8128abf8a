/*
 * Shows one web page in a Turbolinks view, loading the URL that the launching intent carries, and
 * sends every later link tap back through the same default session. The action bar starts hidden;
 * once a visit completes it is shown with the page title. Navigating up opens WelcomeActivity or
 * AppActivity, depending on the context extra, passes the return URL along, and then finishes this
 * activity.
 */
package uk.org.alnorex.becca

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import com.basecamp.turbolinks.TurbolinksAdapter
import com.basecamp.turbolinks.TurbolinksSession
import com.basecamp.turbolinks.TurbolinksView

class SupportActivity : AppCompatActivity(), TurbolinksAdapter {
    private var turbolinksView: TurbolinksView? = null;
    /**
     * These extra keys must match the strings the sender uses; WelcomeActivity declares the same
     * three values.
     */
    private val INTENT_URL:String = "intentUrl"
    private val INTENT_RETURN_URL:String = "intentReturnUrl"
    private val INTENT_ACTIVITY_CONTEXT:String = "intentActivityContext"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_support)
        supportActionBar?.hide();
        supportActionBar?.setDisplayHomeAsUpEnabled(true);

        // The user agent is set on the shared web view before any visit, so every request from
        // this screen carries it.
        TurbolinksSession.getDefault(this).webView.settings.setUserAgentString("becca_android");


        turbolinksView = findViewById(R.id.turbolinks_view);

        // get the URL passed in by the launching activity
        var location = intent.getStringExtra(INTENT_URL)


        // Binding the activity, adapter and view here points the default session's callbacks at
        // this activity before it visits the passed URL.
        TurbolinksSession.getDefault(this)
                .activity(this)
                .adapter(this)
                .view(turbolinksView)
                .visit(location);
    }

    override fun onPageFinished() {
        Log.d("TURBOLINKS", "SupportActivity: onPageFinished")
    }

    override fun visitCompleted() {
        Log.d("TURBOLINKS", "SupportActivity: visitCompleted")
        supportActionBar?.show()
        // The title is read only after the visit completes, so it is the title of the page just
        // loaded.
        supportActionBar?.setTitle(TurbolinksSession.getDefault(this).webView.title)
    }

    override fun onReceivedError(errorCode: Int) {
    }

    override fun pageInvalidated() {
    }

    override fun requestFailedWithStatusCode(statusCode: Int) {
    }

    /**
     * Every proposed visit stays in this activity; unlike WelcomeActivity, no URL is routed
     * elsewhere.
     */
    override fun visitProposedToLocationWithAction(location: String, action: String?) {
        Log.d("TURBOLINKS", "visitProposedToLocationWithAction " + location + " " + action)
        TurbolinksSession.getDefault(this)
                .activity(this)
                .adapter(this)
                .view(turbolinksView)
                .visit(location);
    }

    override fun  onSupportNavigateUp():Boolean {


        var nextIntent: Intent = Intent(this, AppActivity::class.java)

        // Only the exact value "WelcomeActivity" selects that screen; a missing or different extra
        // keeps AppActivity.
        if (intent.getStringExtra(INTENT_ACTIVITY_CONTEXT) == "WelcomeActivity") {
            // If it came from WelcomeActivity, then go back there rather than to AppActivity
            nextIntent = Intent(this, WelcomeActivity::class.java)
        }
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME)
        // The return URL is forwarded unchanged, so WelcomeActivity can reopen the page that
        // linked here. It may be null when the extra was never set.
        nextIntent.putExtra(INTENT_RETURN_URL,  intent.getStringExtra(INTENT_RETURN_URL))
        startActivity(nextIntent)
        finish()
        return false;

    }
}

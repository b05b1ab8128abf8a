/*
 * Shows the signed-in pages in the shared Turbolinks web view and routes each link the page
 * proposes. onCreate binds the session to this activity and visits the intent's return URL, else
 * /daily on HOST. Later links are visited in place, but terms and privacy ones go to
 * SupportActivity with the current page as return URL, and this activity finishes.
 */
package uk.org.alnorex.becca

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import com.basecamp.turbolinks.TurbolinksAdapter
import com.basecamp.turbolinks.TurbolinksSession
import com.basecamp.turbolinks.TurbolinksView

/**
 * The signed-in app in the shared Turbolinks session. Terms and privacy open in SupportActivity.
 */
class AppActivity : AppCompatActivity(), TurbolinksAdapter {
    private var turbolinksView: TurbolinksView? = null;
    private val HOST = "https://app.example"
    private val INTENT_URL:String = "intentUrl"
    /**
     * Read in onCreate and written on hand-off, so going out to SupportActivity and pressing Up
     * comes back to the page that was left.
     */
    private val INTENT_RETURN_URL:String = "intentReturnUrl"
    private val INTENT_ACTIVITY_CONTEXT:String = "intentActivityContext"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide();
        setContentView(R.layout.activity_app)

        // Set on the shared web view, so it applies to whatever activity the session is bound to.
        TurbolinksSession.getDefault(this).webView.settings.setUserAgentString("becca_android");

        turbolinksView = findViewById(R.id.turbolinks_view);

        // SupportActivity's Up may return the page the user left from.
        TurbolinksSession.getDefault(this)
                .activity(this)
                .adapter(this)
                .view(turbolinksView)
                .visit(intent.getStringExtra(INTENT_RETURN_URL) ?: HOST + "/daily");
    }

    override fun onPageFinished() {
        Log.d("TURBOLINKS", "AppActivity: onPageFinished")
    }

    override fun visitCompleted() {
        Log.d("TURBOLINKS", "AppActivity: visitCompleted")
    }

    override fun onReceivedError(errorCode: Int) {
    }

    override fun pageInvalidated() {
    }

    override fun requestFailedWithStatusCode(statusCode: Int) {
    }

    override fun visitProposedToLocationWithAction(location: String, action: String?) {
        Log.d("TURBOLINKS", "visitProposedToLocationWithAction AppActivity " + location + " " + action)

        // Substring match on the whole URL, so a host, query or path holding terms or privacy
        // anywhere goes to SupportActivity.
        if (location.contains("terms") || location.contains("privacy")) {
            val nextIntent = Intent(this, SupportActivity::class.java)
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME)
            nextIntent.putExtra(INTENT_URL, location)
            // Read before any visit, so it is the page still showing: proposing /privacy from
            // /about passes /about.
            nextIntent.putExtra(INTENT_RETURN_URL, TurbolinksSession.getDefault(this).webView.url)
            nextIntent.putExtra(INTENT_ACTIVITY_CONTEXT, "AppActivity")
            startActivity(nextIntent)
            // Returning therefore creates a new AppActivity, which reopens the page from the
            // return URL extra.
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

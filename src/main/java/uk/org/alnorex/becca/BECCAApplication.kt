package uk.org.alnorex.becca

import android.app.Application
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Keeps the signed-in user's id, which WelcomeActivity reads from window.UID after each page load.
 */
class BECCAApplication : Application() {
    var userId: String? = null

    // s is the JSON text the web view returns: "null" when nobody is signed in.
    fun identifyUser(s: String) {
        userId = JSONTokener(s).nextValue().takeIf { it != JSONObject.NULL }?.toString()
    }
}

// Stand-in for Turbolinks, which no registry here serves: one shared web view whose client drives the adapter.
package com.basecamp.turbolinks

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

class TurbolinksSession private constructor(context: Context) {
    val webView = WebView(context)
    private var adapter: TurbolinksAdapter? = null

    init {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                adapter?.visitProposedToLocationWithAction(url, "advance")
                return true
            }

            override fun onPageFinished(view: WebView, url: String?) {
                adapter?.onPageFinished()
                adapter?.visitCompleted()
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                adapter?.onReceivedError(errorCode)
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, response: WebResourceResponse) {
                adapter?.requestFailedWithStatusCode(response.statusCode)
            }
        }
    }

    /**
     * The activity is ignored in this stub, unlike Turbolinks, which keeps it for its visits.
     */
    fun activity(activity: Activity) = this

    fun adapter(adapter: TurbolinksAdapter) = apply { this.adapter = adapter }

    fun view(view: TurbolinksView?) = apply {
        (webView.parent as? ViewGroup)?.removeView(webView)
        view?.addView(webView)
    }

    /**
     * A plain loadUrl here; Turbolinks instead runs a Turbolinks visit through its JavaScript
     * bridge once the page is ready.
     */
    fun visit(location: String) = webView.loadUrl(location)

    companion object {
        private var default: TurbolinksSession? = null

        // One session per Application.
        fun getDefault(context: Context): TurbolinksSession {
            val app = context.applicationContext
            if (default?.webView?.context != app) default = TurbolinksSession(app)
            return default!!
        }
    }
}

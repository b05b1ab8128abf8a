// Stand-in for Turbolinks, which no registry here serves: the callbacks the activities override.
package com.basecamp.turbolinks

interface TurbolinksAdapter {
    fun onPageFinished()
    fun onReceivedError(errorCode: Int)
    fun pageInvalidated()
    fun requestFailedWithStatusCode(statusCode: Int)
    fun visitCompleted()
    fun visitProposedToLocationWithAction(location: String, action: String?)
}

// Stand-in for Turbolinks, which no registry here serves: the layout holding the session's web view.
package com.basecamp.turbolinks

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class TurbolinksView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

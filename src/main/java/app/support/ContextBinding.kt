package app.support

import android.content.Context

/** A context bound to a kind; MultiDelegate(context) wraps one of kind 8. */
class ContextBinding(val context: Context, val kind: Int)

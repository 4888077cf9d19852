package app.ext

import android.view.View
import app.data.SafeClickListener
import app.listener.ActionLambda

// Click helpers over SafeClickListener: a click within its interval of the last accepted one is dropped.
// The three names do the same thing; each caller keeps the one it was written with.

fun View.onClick(action: (View) -> Unit) {
    setOnClickListener(SafeClickListener(ActionLambda(action)))
}

fun View.setOnSingleClickListener(action: (View) -> Unit) {
    onClick(action)
}

fun View.setClick(action: (View) -> Unit) {
    onClick(action)
}

package app.ext

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

object IntentLauncher {

    /**
     * Opens url outside the app (ACTION_VIEW). Throws ActivityNotFoundException when no app handles it.
     */
    fun launch(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Runs action on clicks of view, through the same safe click listener as View.onClick.
     */
    fun setClickAction(view: View, action: (View) -> Unit) {
        view.onClick(action)
    }
}

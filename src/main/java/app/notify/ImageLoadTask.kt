/*
 * Runnable that starts a Glide bitmap load of a notification image. The result arrives later
 * through NotificationIconTarget, which adds the picture to the style and posts the notification.
 */
package app.notify

import android.content.Context
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.util.Preconditions
import dralalia.app.service.FcmMessagingService

class ImageLoadTask(
    val context: Context,
    val imageUrl: String,
    val service: FcmMessagingService,
    val style: NotificationCompat.BigPictureStyle,
    val builder: NotificationCompat.Builder
) : Runnable {

    override fun run() {
        // Stops with this message if context is null, before any Glide call.
        Preconditions.checkNotNull(
            context,
            "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed)."
        )
        // Gets the request manager that Glide keeps for this context, and the load is tied to it.
        val requestManager = Glide.get(context).requestManagerRetriever.get(context)
        // Loads the image as a bitmap and hands it to the notification target
        val request = requestManager.asBitmap()
            .load(imageUrl)
        request.into(NotificationIconTarget(service, context, style, builder))
    }
}

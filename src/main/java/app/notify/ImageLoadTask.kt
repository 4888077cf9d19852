package app.notify

import android.content.Context
import com.bumptech.glide.g
import com.bumptech.glide.h_2
import dralalia.app.service.FcmMessagingService
import y.r_2
import y.u_2

class ImageLoadTask(
    val context: Context,
    val imageUrl: String,
    val service: FcmMessagingService,
    val style: r_2,
    val builder: u_2
) : Runnable {

    override fun run() {
        i2.a_2.g(
            context,
            "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed)."
        )
        val requestManager = com.bumptech.glide.b_2.b(context).m.b(context)
        // Loads the image as a bitmap and hands it to the notification target
        val request = g(requestManager.b, requestManager, requestManager.c).a(h_2.x)
        request.H = imageUrl
        request.I = true
        request.s(NotificationIconTarget(service, context, style, builder))
    }
}

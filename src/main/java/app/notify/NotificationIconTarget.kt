/*
 * Glide target for a notification picture. It puts the loaded bitmap into the shared big-picture
 * style and posts the notification again with the fixed NOTIFICATION_ID, so it updates the
 * notification already shown under that ID. A failed load is only logged, and the notification is
 * not reposted.
 */
package app.notify

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.core.app.NotificationCompat
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import dralalia.app.service.FcmMessagingService
import app.log.DebugLog

class NotificationIconTarget(
    val service: FcmMessagingService,
    context: Context,
    val style: NotificationCompat.BigPictureStyle,
    val builder: NotificationCompat.Builder
) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        DebugLog.log()
        // 이미지를 로딩한 이후에 다시 아이콘을 설정
        style.bigPicture(resource)
        val notificationManager = service.notificationManager
        // Posts nothing if the service has no notification manager.
        notificationManager?.notify(FcmMessagingService.NOTIFICATION_ID, builder.build())
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        DebugLog.log()
    }


    /**
     * Nothing is done when Glide clears this target.
     */
    override fun onLoadCleared(placeholder: Drawable?) = Unit
}

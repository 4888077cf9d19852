package app.notify

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.core.app.NotificationCompat
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import dralalia.app.service.FcmMessagingService
import app.log.DebugLog
import androidx.core.app.NotificationCompat.Builder as u_2
import androidx.core.app.NotificationCompat.BigPictureStyle as r_2

class NotificationIconTarget(
    val service: FcmMessagingService,
    context: Context,
    val style: r_2,
    val builder: u_2
) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val icon = resource as Bitmap
        DebugLog.log()
        // 이미지를 로딩한 이후에 다시 아이콘을 설정
        style.bigPicture(icon)
        val notificationManager = service.notificationManager
        notificationManager?.notify(0, builder.build())
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        DebugLog.log()
    }


    override fun onLoadCleared(placeholder: Drawable?) = Unit
}

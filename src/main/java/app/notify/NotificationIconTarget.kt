package app.notify

import android.content.Context
import android.graphics.Bitmap
import androidx.core.graphics.drawable.IconCompat
import dralalia.app.service.FcmMessagingService
import app.log.DebugLog
import y.r_2
import y.u_2

class NotificationIconTarget(
    val service: FcmMessagingService,
    context: Context,
    val style: r_2,
    val builder: u_2
) : O0.a_2() {

    override fun f(resource: Any) {
        val icon = resource as Bitmap
        DebugLog.b()
        // 이미지를 로딩한 이후에 다시 아이콘을 설정
        val compat = IconCompat(1)
        compat.b = icon
        style.e = compat
        val notificationManager = service.notificationManager
        notificationManager?.notify(0, builder.a())
    }

    override fun e() =
        DebugLog.b()


    override fun d() = Unit
}

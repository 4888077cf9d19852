/*
 * Receives Firebase Cloud Messaging tokens and messages. A new token is saved to shared
 * preferences. Each message's data payload is copied into a PushData. If the top running task
 * belongs to this app, the PushData is left in PushHolder and a broadcast is sent. Otherwise a
 * high-priority notification is built that opens MainActivity with the message's data as extras.
 * The channel is created once, remembered by a preferences flag, and a push_img key sends the
 * builder to an ImageLoadTask on the main thread instead of notifying here.
 */
package dralalia.app.service

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import app.data.RootDetector
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dralalia.app.R
import dralalia.app.rest.model.common.PushData
import dralalia.app.ui.activity.MainActivity
import app.log.DebugLog
import app.notify.ImageLoadTask
import push.PushHolder

// 푸쉬 서비스 동작
class FcmMessagingService : FirebaseMessagingService() {

    /**
     * Set only in the notification branch, where both cancelAll and the plain notify go through
     * it.
     */
    var notificationManager: NotificationManager? = null
    /**
     * Used both to create the channel and to build each notification. The channel is created only
     * while the preferences flag is false, so a new ID would not get created on devices that
     * already set the flag.
     */
    val channelId = "dralalia_channel"
    val channelName = "dralalia_channel_name"
    /**
     * These keys are read from the data payload, not from remote.notification.
     */
    val titleKey = "title"
    val bodyKey = "body"
    val pushImgKey = "push_img"

    companion object {
        /**
         * Every notification and its PendingIntent request code use this one ID, so each new push
         * replaces the previous notification.
         */
        const val NOTIFICATION_ID = 0
    }

    // 새 토큰 저장
    override fun onNewToken(token: String) {
        DebugLog.log()
        // commit() writes synchronously. When RootDetector.prefs is null the token is not stored.
        RootDetector.prefs?.edit()?.putString("FCM_TOKEN", token)?.commit()
    }

    // 푸쉬 메시지 수신
    override fun onMessageReceived(remote: RemoteMessage) {
        var pushDeeplinkImg: Uri? = null

        remote.notification
        remote.notification
        remote.notification
        remote.notification
        remote.notification
        val remoteNotification = remote.notification
        if (remoteNotification != null) {
            val imageUrl = remoteNotification.imageUrl?.toString()
            if (imageUrl != null) {
                pushDeeplinkImg = Uri.parse(imageUrl)
            }
        }

        pushDeeplinkImg.toString()
        remote.data.toString()
        DebugLog.log()
        remote.data.toString()
        DebugLog.log()
        val data = remote.data
        if (data != null) {
            for (key in data.keys) {
                data[key].toString()
                DebugLog.log()
            }
        }

        // 앱이 포그라운드 상태인지 확인
        val context = applicationContext
        val packageName = this.packageName
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only the first task is inspected. An empty list leaves topPackageName as "", which sends
        // the message to the notification branch.
        val recentTaskInfoList = activityManager.getRunningTasks(1)
        val activityBase = recentTaskInfoList.firstOrNull()?.topActivity
        val topActivity = recentTaskInfoList.firstOrNull()?.topActivity
        val topActivityName = topActivity?.className ?: ""
        activityBase?.packageName
        DebugLog.log()
        val topPackageName = activityBase?.packageName ?: ""
        // True only when the top task's package equals this app's package. The app then handles
        // the push itself and shows no notification.
        val packageBroadcast = topPackageName == packageName

        // 푸쉬데이터 취합
        val pushData = PushData()
        // Every field comes from the data payload, and a missing key leaves its field null.
        pushData.pushHistoryId = remote.data["push_history_id"]
        pushData.pushSubType = remote.data["push_sub_type"]
        pushData.pushType = remote.data["push_type"]
        pushData.body = remote.data["body"]
        pushData.link = remote.data["link"]
        pushData.image = remote.data["image"]
        pushData.title = remote.data["title"]
        pushData.pushImg = remote.data["push_img"]
        pushData.fromBackground = false
        if (packageBroadcast) {
            // The intent carries only an action, so receivers must take the data from PushHolder.
            val intent = Intent()
            intent.action = "dralalia.app.action.PUSH_RECEIVE_ACTION"
            // pushData is stored before sendBroadcast so a receiver finds it. A later push
            // overwrites it.
            val pushHolder = PushHolder.dataHolder
            pushHolder.pushData = pushData
            sendBroadcast(intent)
        } else {
            DebugLog.log()
            notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Removes this app's existing notifications first, so at most this new one is shown.
            notificationManager?.cancelAll()
            val notifyIntent = Intent(this, MainActivity::class.java)
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // RemoteMessage is Parcelable, so the whole message can travel as one extra alongside
            // the copied keys.
            notifyIntent.putExtra("PARAM_FCM_MESSAGE", remote)
            // MainActivity.handlePushExtras reads the message's data keys from the extras
            remote.data.forEach { (key, value) -> notifyIntent.putExtra(key, value) }

            // With null prefs this reads false every time, so the channel setup runs for each
            // message.
            val isOreoNotificationChannelCreated = RootDetector.prefs?.getBoolean("PREF_IS_OREO_NOTIFICATION_CHANNEL_CREATED", false) ?: false
            // 알림 채널이 아직 생성되지 않았으면 생성
            if (!isOreoNotificationChannelCreated) {
                DebugLog.log()
                val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                val notificationChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
                notificationChannel.enableLights(true)
                notificationChannel.enableVibration(true)
                notificationChannel.lightColor = Color.BLUE
                notificationChannel.description = getString(R.string.app_name)
                // Pattern values alternate wait and vibrate times: 500 ms off, then 500 ms on.
                notificationChannel.vibrationPattern = longArrayOf(500, 500)
                notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                manager.createNotificationChannel(notificationChannel)
                RootDetector.prefs?.edit()?.putBoolean("PREF_IS_OREO_NOTIFICATION_CHANNEL_CREATED", true)?.commit()
            }
            val builder = NotificationCompat.Builder(this, channelId)
            // 자동 취소
            builder.setAutoCancel(true)
            builder.setVibrate(longArrayOf(500, 500))
            builder.setWhen(System.currentTimeMillis())
            builder.setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_SOUND)
            // Falls back to 1 when the key or prefs is missing. This code only reads the count and
            // never changes it.
            val gcmCount = RootDetector.prefs?.getInt("PREF_GCM_COUNT", 1) ?: 1
            // 알림 개수
            builder.setNumber(gcmCount)

            // 작은 아이콘
            builder.setSmallIcon(R.mipmap.ic_launcher_dralalia)
            // 알림 색상
            builder.setColor(resources.getColor(R.color.white))
            // 큰 아이콘
            builder.setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            // Null when the data payload has no title key.
            builder.setTicker(remote.data[titleKey])
            // 제목, 내용, 클릭 시 실행할 인텐트
            builder.setContentTitle(remote.data[titleKey])
            builder.setContentText(remote.data[bodyKey])
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
            // FLAG_UPDATE_CURRENT gives the one pending intent (request code 0) the latest extras.
            builder.setContentIntent(PendingIntent.getActivity(this, NOTIFICATION_ID, notifyIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            builder.setColor(resources.getColor(R.color.white))
            // 카테고리 "msg", 최대 우선순위, 잠금화면 공개
            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE)
            builder.setPriority(NotificationCompat.PRIORITY_MAX)
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

            // 푸시 이미지가 있으면 이미지 로드 작업에 빌더를 넘겨 알림을 표시
            if (!TextUtils.isEmpty(remote.data[pushImgKey])) {
                DebugLog.log()

                // 이미지 스타일
                val style = NotificationCompat.BigPictureStyle()
                style.setBuilder(builder)
                // 스타일 제목과 요약 문구
                style.setBigContentTitle(remote.data[titleKey])
                style.setSummaryText(remote.data[bodyKey])
                builder.setStyle(style)
                val imageUrl = remote.data[pushImgKey]

                // The non-null assertion cannot fail here, because the isEmpty check above already
                // rejected null.
                val imageLoadTask = ImageLoadTask(context, imageUrl!!, this, style, builder)
                // The task gets the builder and style and runs later on the main thread.
                // onMessageReceived itself runs off the main thread.
                Handler(Looper.getMainLooper()).post(imageLoadTask)
            } else {
                // Uses the fixed ID, so this replaces any notification posted earlier.
                notificationManager?.notify(NOTIFICATION_ID, builder.build())
            }
        }
    }
}

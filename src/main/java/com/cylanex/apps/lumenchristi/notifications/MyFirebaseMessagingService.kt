/*
 * Handles push tokens and incoming messages from Firebase Cloud Messaging. A new token is posted
 * straight to PanelService's token endpoint, and the outcome is only logged. Each incoming message
 * is shown as a local notification whose tap opens NotificationActivity.
 */
package com.cylanex.apps.lumenchristi.notifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationCompat
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.cylanex.apps.lumenchristi.NotificationActivity
import com.cylanex.apps.lumenchristi.R
import com.cylanex.apps.lumenchristi.interfaces.PanelService
import com.cylanex.apps.lumenchristi.models.TokenResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * The token is only uploaded, not stored locally.
     */
    override fun onNewToken(token: String) {
        Log.d("token generated", "registration token received")
        sendRegistrationToServer(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val intent = Intent(this, NotificationActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // FLAG_ONE_SHOT lets this intent fire once; CLEAR_TOP closes any activities above an
        // existing NotificationActivity.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)
        val notificationBuilder= NotificationCompat.Builder(this)
        notificationBuilder.setContentTitle("New notification")
        // Null when the message has only a data payload, leaving no text.
        notificationBuilder.setContentText(remoteMessage.notification?.body)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
        notificationBuilder.setContentIntent(pendingIntent)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Fixed id 0 makes each new notification replace the previous one.
        notificationManager.notify(0, notificationBuilder.build())
    }


    private fun sendRegistrationToServer(token: String) {
        PanelService
            .create(this)
            .saveToken(token)
            .enqueue(object : Callback<TokenResponse> {
                override fun onFailure(call: Call<TokenResponse>?, t: Throwable?) {
                    Log.d("response",t.toString())
                }

                override fun onResponse(call: Call<TokenResponse>?, response: Response<TokenResponse>) {
                    // Retrofit gives a null body for non-2xx replies, so the raw response is
                    // logged.
                    if (response.body() != null) {
                        Log.d("Message", "token stored to remote server")
                    } else {
                        Log.d("errorResponse", response.raw().toString())
                    }
                }

            })
    }
}

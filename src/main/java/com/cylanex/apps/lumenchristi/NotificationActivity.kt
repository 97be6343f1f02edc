/*
 * Fetches notifications from the panel service and lists them in a RecyclerView under a toolbar
 * whose back icon closes the screen. onCreate sets up the toolbar, dividers and layout manager,
 * then calls listNotifications. That method queues an asynchronous request. The adapter is built
 * and attached only when a response with a body comes back, so the list stays empty until then and
 * after any failure.
 */
package com.cylanex.apps.lumenchristi

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log

import com.cylanex.apps.lumenchristi.adapters.NotificationAdapter
import com.cylanex.apps.lumenchristi.interfaces.PanelService
import com.cylanex.apps.lumenchristi.models.Notification
import com.cylanex.apps.lumenchristi.models.NotificationResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationActivity : Activity() {
    private lateinit var context: Context

    private lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var dividerItemDecoration: DividerItemDecoration

    private lateinit var recyclerView: RecyclerView
    private lateinit var notificationAdapter: NotificationAdapter

    /**
     * Replaced by the list from the response body. The adapter is then built over that same list
     * object.
     */
    var allNotification: MutableList<Notification> = ArrayList()

    private lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)

        // Kept in a field so the callback object inside listNotifications can pass this activity
        // to the adapter.
        context = this

        recyclerView = findViewById(R.id.recyclerView)
        toolbar = findViewById(R.id.toolbar)

        toolbar.title = getString(R.string.notifications)
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow)

        toolbar.setNavigationOnClickListener {
            finish()
        }

        // use a linear layout manager
        mLayoutManager = LinearLayoutManager(context)
        // Divider orientation follows the layout manager, which is vertical by default, so a line
        // is drawn between rows.
        dividerItemDecoration =
            DividerItemDecoration(recyclerView.context, mLayoutManager.orientation)

        recyclerView.addItemDecoration(dividerItemDecoration)

        recyclerView.layoutManager = mLayoutManager

        // Called last, so the RecyclerView already has its layout manager when the callback
        // attaches an adapter.
        listNotifications()
    }

    private fun listNotifications() {
        // enqueue runs the call in the background, and on Android Retrofit delivers the callbacks
        // on the main thread, which is why they can touch views directly.
        PanelService.create(this).getNotifications().enqueue(object : Callback<NotificationResponse> {
            override fun onResponse(
                call: Call<NotificationResponse>,
                response: Response<NotificationResponse>
            ) {
                // Retrofit gives a body only for a 2xx status that converted cleanly. Any other
                // response is only logged with its raw status line and URL, and no adapter is set.
                if (response.body() != null) {
                    val notificationResponse = response.body()!!

                    // The cast reuses the parsed list itself as adapter data rather than copying
                    // it.
                    allNotification = notificationResponse.messages as MutableList<Notification>

                    // A new adapter is created for each response. Row taps reach a listener that
                    // currently does nothing.
                    notificationAdapter = NotificationAdapter(context, allNotification, object :
                        NotificationAdapter.NotificationClickListener {
                        override fun onNotificationClick(notification: Notification) {

                        }
                    })

                    recyclerView.adapter = notificationAdapter
                    recyclerView.requestFocus()
                } else {
                    /*
                    To log what've returned
                     */
                    Log.d("errorResponse", response.raw().toString())
                }
            }

            override fun onFailure(call: Call<NotificationResponse>, t: Throwable) {
                // Network errors and conversion failures end up here and are only logged.
                Log.d("response", t.toString())
            }
        })
    }
}

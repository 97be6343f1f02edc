/*
 * Binds a list of notifications to rows of the notification_item layout, each showing the message
 * text and its created_at string. Every view holder remembers the notification it last bound, and
 * a tap on the row passes that notification to the optional click listener. Rows are inflated once
 * and rebound as the RecyclerView recycles them.
 */
package com.cylanex.apps.lumenchristi.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.cylanex.apps.lumenchristi.R
import com.cylanex.apps.lumenchristi.models.Notification

class NotificationAdapter(
    context: Context,
    data: List<Notification>,
    listener: NotificationClickListener
) :
    RecyclerView.Adapter<NotificationAdapter.NotificationEntryViewHolder>() {

    var context = context
    /**
     * getItemCount and onBindViewHolder read this reference directly, so it must not be replaced
     * or changed without notifying the adapter.
     */
    var data = data

    private val inflater = LayoutInflater.from(context)
    /**
     * Nullable, so a null listener makes taps do nothing.
     */
    private var notificationClickListener: NotificationClickListener? = listener

    interface NotificationClickListener {
        fun onNotificationClick(notification: Notification)
    }

    inner class NotificationEntryViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * Assigned in bindNotification before the row can be tapped, and overwritten each time the
         * holder is recycled.
         */
        private lateinit var notification: Notification
        private val notificationMessage: TextView = itemView.findViewById(R.id.notificationMessage)
        private val notificationPostDate: TextView =
            itemView.findViewById(R.id.notificationPostDate)

        init {
            itemView.setOnClickListener(this)
        }

        fun bindNotification(notification: Notification) {
            this.notification = notification
            // The date is shown exactly as the model holds it, with no formatting.
            notificationMessage.text = notification.message
            notificationPostDate.text = notification.created_at
        }

        override fun onClick(v: View?) {
            // Reports the notification stored at bind time, so no position lookup is needed.
            notificationClickListener?.onNotificationClick(this.notification)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationEntryViewHolder {
        // Passing the parent with attachToRoot false gives the row its layout params and leaves
        // adding it to RecyclerView.
        val view = inflater.inflate(R.layout.notification_item, parent, false)

        return NotificationEntryViewHolder(view)
    }

    override fun onBindViewHolder(holder: NotificationEntryViewHolder, position: Int) {
        holder.bindNotification(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }
}

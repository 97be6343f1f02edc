/*
 * Reply of the messages endpoint: a status flag plus entry list.
 */
package com.cylanex.apps.lumenchristi.models

class NotificationResponse(
    val status: Boolean,
    val messages: List<Notification>
)

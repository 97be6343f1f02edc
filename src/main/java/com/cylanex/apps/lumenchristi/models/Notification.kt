/*
 * One entry from the messages endpoint: its text and created_at value.
 */
package com.cylanex.apps.lumenchristi.models

class Notification (
     val message: String,
     val created_at: String
)

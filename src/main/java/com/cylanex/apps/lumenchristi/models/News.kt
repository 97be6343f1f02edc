/*
 * One news item; Gson fills each field from the same-named JSON key.
 */
package com.cylanex.apps.lumenchristi.models

class News (
     val title: String,
     val body: String,
     val excerpt: String,
     val image: String,
     val created_at: String
)

/*
 * Reply of the news endpoint: a status flag and parsed items.
 */
package com.cylanex.apps.lumenchristi.models

class NewsResponse (
    val status: Boolean,
    val news: List<News>
)

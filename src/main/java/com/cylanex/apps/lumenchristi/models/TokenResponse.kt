/*
 * Reply to a token upload: a status flag and token string.
 */
package com.cylanex.apps.lumenchristi.models

class TokenResponse (
    val status: Boolean,
    val token: String
)

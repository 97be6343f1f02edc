/*
 * Declares the app's HTTP endpoints and a factory that builds a Retrofit client for them. create
 * reads the base address from a string resource and parses JSON replies with Gson into the
 * response models; each method returns an unsent Call that the caller must enqueue or execute.
 */
package com.cylanex.apps.lumenchristi.interfaces

import android.content.Context
import com.google.gson.GsonBuilder
import com.cylanex.apps.lumenchristi.R
import com.cylanex.apps.lumenchristi.models.NewsResponse
import com.cylanex.apps.lumenchristi.models.NotificationResponse
import com.cylanex.apps.lumenchristi.models.TokenResponse
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface PanelService{

    @FormUrlEncoded
    @POST("token")
    fun saveToken(@Field("token") token: String): Call<TokenResponse>

    @GET("news")
    fun getNews() : Call<NewsResponse>

    @GET("messages")
    fun getNotifications() : Call<NotificationResponse>

    companion object Factory {
        fun create(context: Context): PanelService {
            val gson = GsonBuilder().create()
            // Each call builds a new client; relative paths such as "token" resolve against this
            // base, which Retrofit requires to end in a slash.
            val retrofit = Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()

            return retrofit.create(PanelService::class.java);
        }
    }
}

/*
 * Shows a list of news items fetched from the panel service and opens a detail screen when one is
 * tapped. `onCreate` builds the view hierarchy and then calls `listNews`, which queues an
 * asynchronous request. The adapter is created and attached to the recycler view only in the
 * success callback, so the list stays blank until a response with a body arrives. Tapping an item
 * copies its fields into string extras for `NewsDetailActivity`.
 */
package com.cylanex.apps.lumenchristi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import com.cylanex.apps.lumenchristi.adapters.NewsAdapter
import com.cylanex.apps.lumenchristi.interfaces.PanelService
import com.cylanex.apps.lumenchristi.models.News
import com.cylanex.apps.lumenchristi.models.NewsResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewsActivity : Activity() {
    private lateinit var newsAdapter: NewsAdapter
    private lateinit var context: Context
    private lateinit var recyclerView: RecyclerView
    /**
     * The whole list is replaced by each successful response rather than appended to.
     */
    var allNews:MutableList<News> = mutableListOf()
    private lateinit var toolbar: Toolbar
    private lateinit var dividerItemDecoration: DividerItemDecoration
    private lateinit var mLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_news)

        // The activity is kept as a field so the anonymous callback and click listener below can
        // build the adapter and intents.
        context = this

        recyclerView = findViewById(R.id.recyclerView)
        toolbar = findViewById(R.id.toolbar)
        toolbar.title = getString(R.string.news)
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow)
        toolbar.setNavigationOnClickListener { finish() }
        mLayoutManager = LinearLayoutManager(context)
        // The divider follows the layout manager's orientation, which is vertical by default.
        dividerItemDecoration = DividerItemDecoration(
            recyclerView.context,
            mLayoutManager.orientation
        )
        recyclerView.addItemDecoration(dividerItemDecoration)
        recyclerView.setLayoutManager(mLayoutManager)
        // Runs last because its callback assigns the adapter to the recycler view set up above.
        listNews()
    }

    private fun listNews() {
        PanelService.create(this).getNews().enqueue(object: Callback<NewsResponse> {
            override fun onResponse(call: Call<NewsResponse>, response: Response<NewsResponse>) {
                var responseBody = response.body()
                // Retrofit leaves the body null for non-success responses; the list is then left
                // as it was and only the raw response is logged.
                if(responseBody != null) {
                    allNews = responseBody.news as MutableList<News>
                    newsAdapter = NewsAdapter(context, allNews, object : NewsAdapter.NewsClickListener{
                        override fun onNewsClick(news: News) {
                            // These extra keys must match the ones `NewsDetailActivity` reads.
                            var intent = Intent(context, NewsDetailActivity::class.java)
                            intent.putExtra("TITLE", news.title)
                            intent.putExtra("BODY", news.body)
                            intent.putExtra("EXCERPT", news.excerpt)
                            intent.putExtra("IMAGE", news.image)
                            intent.putExtra("CREATED_AT", news.created_at)
                            startActivity(intent)
                        }
                    })
                    recyclerView.adapter = newsAdapter
                    recyclerView.requestFocus()
                }
                else {
                    Log.d("errorResponse", response.raw().toString())
                }
            }

            override fun onFailure(call: Call<NewsResponse>, t: Throwable) {
                // Network or parsing failures are only logged and nothing is shown to the user.
                Log.d("response", t.toString())
            }
        })
    }
}

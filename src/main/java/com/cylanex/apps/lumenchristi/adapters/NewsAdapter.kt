/*
 * Binds a list of news items to rows of the news_item layout. Each view holder keeps the item it
 * last bound and passes row taps to the click listener with that item. Images load through Picasso
 * from a base URL string resource followed by the item's image path, with the launcher icon shown
 * until the image arrives.
 */
package com.cylanex.apps.lumenchristi.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.cylanex.apps.lumenchristi.R
import com.cylanex.apps.lumenchristi.models.News

class NewsAdapter(context: Context, data: List<News>, listener: NewsClickListener) :
    RecyclerView.Adapter<NewsAdapter.NewsEntryViewHolder>() {

    var context = context
    /**
     * Read on every count and bind. Replacing it without a notify call leaves the RecyclerView
     * showing stale rows.
     */
    var data = data

    private val inflater = LayoutInflater.from(context)
    /**
     * Nullable, so setting it to null turns off tap handling without other changes.
     */
    private var newsClickListener: NewsClickListener? = listener

    interface NewsClickListener {
        fun onNewsClick(news: News)
    }

    inner class NewsEntryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * Set by bindNews. Holders are recycled, so this is the item the row currently shows.
         */
        private lateinit var news: News
        private val newsTitle = itemView.findViewById<TextView>(R.id.newsTitle)
        private val newsExcerpt = itemView.findViewById<TextView>(R.id.newsExcerpt)
        private val newsImage = itemView.findViewById<ImageView>(R.id.newsImage)
        private val newsPostDate = itemView.findViewById<TextView>(R.id.newsPostDate)

        init {
            itemView.setOnClickListener(this)
        }

        fun bindNews(news: News) {
            this.news = news
            newsTitle.text = news.title
            newsExcerpt.text = news.excerpt
            newsPostDate.text = news.created_at

            // Plain concatenation with no separator added, so the base string must end where the
            // image path begins. Picasso cancels an earlier pending load into the same reused
            // ImageView.
            Picasso.get().load(context.getString(R.string.image_url) + news.image)
                .placeholder(R.mipmap.ic_launcher)
                .into(newsImage)
        }

        override fun onClick(v: View?) {
            // Uses the item stored at bind time rather than looking up the adapter position.
            newsClickListener?.onNewsClick(this.news)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsEntryViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself. The parent only supplies
        // layout params.
        val view = inflater.inflate(R.layout.news_item, parent, false)

        return NewsEntryViewHolder(view)
    }

    override fun onBindViewHolder(holder: NewsEntryViewHolder, position: Int) {
        holder.bindNews(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }
}

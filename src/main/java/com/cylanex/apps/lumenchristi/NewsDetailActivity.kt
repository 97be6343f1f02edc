/*
 * Shows one news item, reading its title, body, date and image path from the intent extras that
 * `NewsActivity` sets. The text fields are filled at once. The image is fetched twice by Picasso
 * with the same URL: once into the visible image view, and once into an off-screen view used as
 * the collapsing toolbar's background. When the visible image loads, a Palette swatch taken from
 * it sets the toolbar title colour.
 */
package com.cylanex.apps.lumenchristi

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v7.graphics.Palette
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class NewsDetailActivity : Activity() {

    private lateinit var newsImageView: ImageView
    private lateinit var newsTitleTextView: TextView
    private lateinit var newsBodyTextView: TextView
    private lateinit var newsCreatedAtTextView: TextView
    private lateinit var toolbar: Toolbar
    private lateinit var collapseToolbar: CollapsingToolbarLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_news_detail)

        // `getStringExtra` returns null for a missing key, and a null image path is still appended
        // to the base URL below.
        var newsTitle = intent.getStringExtra("TITLE")
        var newsImage = intent.getStringExtra("IMAGE")
        var newsExcerpt = intent.getStringExtra("EXCERPT")
        var newsBody = intent.getStringExtra("BODY")
        var newsCreatedAt = intent.getStringExtra("CREATED_AT")

        newsImageView = findViewById(R.id.newsImage)
        newsTitleTextView = findViewById(R.id.newsTitle)
        newsBodyTextView = findViewById(R.id.newsBody)
        newsCreatedAtTextView = findViewById(R.id.newsCreatedAt)
        collapseToolbar = findViewById(R.id.collapseToolbar)
        toolbar = findViewById(R.id.toolbar)

        toolbar.setNavigationIcon(R.drawable.ic_back_arrow)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        // The image path from the news item is appended to the base URL held in the image_url
        // string resource. The title colour is taken from the news image once it has loaded, not
        // from the placeholder.
        Picasso
            .get().load(getString(R.string.image_url)+newsImage)
            .placeholder(R.mipmap.ic_launcher)
            .into(newsImageView, object: Callback{
                override fun onSuccess() {
                    var bitmap = (newsImageView.drawable as BitmapDrawable).bitmap
                    // The palette is generated synchronously inside the load callback.
                    // `getDarkVibrantColor` falls back to white when the image has no dark vibrant
                    // swatch.
                    val palette = Palette.from(bitmap).generate()
                    toolbar.setTitleTextColor(palette.getDarkVibrantColor( Color.WHITE))
                }

                // On error, the title keeps the toolbar's own colour.
                override fun onError(e: Exception?) {

                }
            })

        // The text is set without waiting for either image request.
        newsTitleTextView.text = newsTitle
        newsBodyTextView.text = newsBody
        newsCreatedAtTextView.text = newsCreatedAt
        toolbar.title = newsTitle

        // This view is never added to the layout; it serves only as a Picasso target so the loaded
        // drawable can be reused as a background.
        var imageView = ImageView(this)

        // Load the image off-screen and use it as the collapsing toolbar background once ready
        Picasso
            .get()
            .load(getString(R.string.image_url)+newsImage)
            .placeholder(R.mipmap.ic_launcher)
            .into(imageView, object: Callback{
                override fun onSuccess() {
                    // This replaces the toolbar's background with the downloaded drawable. The
                    // placeholder goes only to the off-screen view, so the background changes only
                    // on success.
                    collapseToolbar.background = imageView.drawable
                }

                // On failure the collapsing toolbar keeps its original background.
                override fun onError(e: Exception?) {

                }
            })


    }
}

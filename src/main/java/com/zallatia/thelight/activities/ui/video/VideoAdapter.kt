/*
 * Binds a list of Video records to RecyclerView rows inflated from single_gospel_video. Each row
 * shows the title, an artist line and a thumbnail that Picasso fetches from YouTube's image host
 * using the video's url field. Tapping the row opens YoutubeActivity with that value as the
 * video_url extra, and the share button opens a text/plain chooser. VideoHolder looks up its child
 * views once per inflated row, so binding only sets values and listeners.
 */
package com.zallatia.thelight.activities.ui.video

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.zallatia.thelight.R
import com.zallatia.thelight.activities.YoutubeActivity
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

class VideoAdapter(val context: Context, private val videos: List<Video>) :
    RecyclerView.Adapter<VideoAdapter.VideoHolder>() {

    /**
     * With attachToRoot false, inflate returns the row itself rather than parent, and RecyclerView
     * adds the row to the list itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VideoHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.single_gospel_video, parent, false)
        )


    override fun getItemCount() = videos.size

    override fun onBindViewHolder(holder: VideoHolder, position: Int) {

        val video = videos[position]
        holder.artist.text = "By : ${video.artist}"
        holder.title.text = video.title
        Picasso.get().load("https://img.youtube.com/vi/${video.url}/mqdefault.jpg").into(holder.image)

        // Listeners are set on every bind and replace the old ones, so a recycled holder acts on
        // the video now shown.
        holder.card.setOnClickListener {
            context.startActivity(Intent(context, YoutubeActivity::class.java).putExtra("video_url",video.url))
        }

        holder.share.setOnClickListener {
            val appUrl = "https://play.google.com/store/apps/details?id=${context.packageName}"
            val videoUrl = Uri.parse("https://www.youtube.com/watch?v="+video.url)
            val shareBody = "$videoUrl" + "\n" + "Watch more Gospel Music with : $appUrl"
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "The Light - Bible Study Application")
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
            context.startActivity(Intent.createChooser(shareIntent, "Share video via:"))
        }
    }

    class VideoHolder(view: View): RecyclerView.ViewHolder(view) {
        val image: RoundedImageView = view.findViewById(R.id.video_image)
        val title: TextView = view.findViewById(R.id.video_title)
        val artist: TextView = view.findViewById(R.id.video_artist)
        val card: LinearLayout = view.findViewById(R.id.video_card)
        val share: CardView = view.findViewById(R.id.video_share)
    }
}

/*
 * Feeds a RecyclerView from a fixed list of clips. onCreateViewHolder inflates one row layout, and
 * onBindViewHolder writes the clip's title and sets a tap handler. A tap starts YoutubeActivity
 * with the clip's url in the "video_url" extra, which is the key that activity reads.
 */
package com.zallatia.thelight.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zallatia.thelight.R
import com.zallatia.thelight.activities.YoutubeActivity
import com.zallatia.thelight.models.Clip

/**
 * Lists the Bible video clips by title; a tap plays the clip in YoutubeActivity.
 */
class ClipAdapter(val context: Context, private val clips: List<Clip>) :
    RecyclerView.Adapter<ClipAdapter.ClipHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ClipHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.single_clip, parent, false)
        )

    override fun getItemCount() = clips.size

    override fun onBindViewHolder(holder: ClipHolder, position: Int) {
        val clip = clips[position]
        holder.title.text = clip.title
        // The listener is set again on every bind, so a recycled row opens the clip now bound to
        // it, not the one it showed before.
        holder.card.setOnClickListener {
            context.startActivity(Intent(context, YoutubeActivity::class.java).putExtra("video_url", clip.url))
        }
    }

    class ClipHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.clip_title)
        val card: LinearLayout = view.findViewById(R.id.clip_card)
    }
}

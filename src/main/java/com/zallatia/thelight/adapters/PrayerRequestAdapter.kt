/*
 * Binds each prayer request to a row of five views. The holder looks the views up once, when the
 * row is inflated. Each bind fills them from the request at that position and starts Picasso
 * loading the poster's picture into the rounded image.
 */
package com.zallatia.thelight.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import com.zallatia.thelight.R
import com.zallatia.thelight.models.PrayerRequest

/**
 * Shows each prayer request with the poster's name and picture, its date and its reply count.
 */
class PrayerRequestAdapter(val context: Context, private val requests: List<PrayerRequest>) :
    RecyclerView.Adapter<PrayerRequestAdapter.PrayerRequestHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PrayerRequestHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.single_prayer_request, parent, false)
        )

    override fun getItemCount() = requests.size

    override fun onBindViewHolder(holder: PrayerRequestHolder, position: Int) {
        val request = requests[position]
        holder.name.text = request.name
        holder.date.text = request.date
        holder.request.text = request.request
        // replies is a string, so it is shown after the label as given, for example "Replies : 3".
        holder.replies.text = "Replies : ${request.replies}"
        // Picasso refuses an empty path, so a user without a picture keeps the placeholder.
        Picasso.get().load(request.picture.ifEmpty { null })
            .placeholder(R.drawable.image_placeholder).into(holder.picture)
    }

    /**
     * Looking the views up in the constructor means findViewById runs once per inflated row rather
     * than on every bind.
     */
    class PrayerRequestHolder(view: View) : RecyclerView.ViewHolder(view) {
        val picture: RoundedImageView = view.findViewById(R.id.request_picture)
        val name: TextView = view.findViewById(R.id.request_name)
        val date: TextView = view.findViewById(R.id.request_date)
        val request: TextView = view.findViewById(R.id.request_text)
        val replies: TextView = view.findViewById(R.id.request_replies)
    }
}

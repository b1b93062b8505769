/*
 * Shows a list of JcAudio tracks in a RecyclerView, inflating one row per entry and filling in its
 * title, and reports a tap on a row's card to a listener as that row's position. The listener is
 * held in the companion object, so all adapter instances share the last one set, and it must be
 * set before any tap.
 */
package com.zallatia.thelight.activities.ui.audio

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.jean.jcplayer.model.JcAudio
import com.zallatia.thelight.R

class AudioAdapter(val context: Context, private val audios: List<JcAudio>) :

    RecyclerView.Adapter<AudioAdapter.AudioHolder>() {

    companion object {
        /**
         * Lateinit, so a tap before any listener is set throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mListener: OnItemClickListener
    }


    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }


    fun setOnItemClickListener(listener: OnItemClickListener) {
        mListener = listener
    }


    class AudioHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.audio_title)
        val artist: TextView = itemView.findViewById(R.id.audio_artist)
        val audioCard: LinearLayout = itemView.findViewById(R.id.audio_card)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioAdapter.AudioHolder {

        val view = LayoutInflater.from(context)
            .inflate(R.layout.single_gospel_audio, parent, false)

        return AudioHolder(view)

    }


    override fun getItemCount(): Int {
        return audios.size
    }

    override fun onBindViewHolder(holder: AudioHolder, position: Int) {
        val audio = audios[position]
        holder.title.text = audio.title
        holder.audioCard.setOnClickListener {
            // Sends the position captured when this row was bound.
            mListener.onItemClick(position)
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


}

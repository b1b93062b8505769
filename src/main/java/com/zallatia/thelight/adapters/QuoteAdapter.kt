/*
 * Shows a fixed list of quotes in a RecyclerView. Each row is inflated from one layout, and its
 * three text views are found once in QuoteHolder. Each bind copies the quote's text and scripture
 * and puts a label before the poster's name.
 */
package com.zallatia.thelight.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zallatia.thelight.R
import com.zallatia.thelight.models.Quote

/**
 * Shows each quote with its scripture and the name of the user who posted it.
 */
class QuoteAdapter(val context: Context, private val quotes: List<Quote>) :
    RecyclerView.Adapter<QuoteAdapter.QuoteHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        QuoteHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.single_quote, parent, false)
        )

    override fun getItemCount() = quotes.size

    override fun onBindViewHolder(holder: QuoteHolder, position: Int) {
        val quote = quotes[position]
        holder.quote.text = quote.quote
        holder.scripture.text = quote.scripture
        // The label is added here rather than stored, so an empty name still shows "By : " alone.
        holder.name.text = "By : ${quote.name}"
    }

    class QuoteHolder(view: View) : RecyclerView.ViewHolder(view) {
        val quote: TextView = view.findViewById(R.id.quote_text)
        val scripture: TextView = view.findViewById(R.id.quote_scripture)
        val name: TextView = view.findViewById(R.id.quote_name)
    }
}

/*
 * Immutable record of one video's url key, title and artist text.
 */
package com.zallatia.thelight.activities.ui.video

class Video(val url: String, val title: String, val artist: String)

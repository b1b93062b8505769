/*
 * Holds an audio track's url, title and artist, set once in the constructor.
 */
package com.zallatia.thelight.activities.ui.audio

class Audio {
    val url: String
    val title: String
    val artist: String

    constructor(url: String, title: String, artist: String) {
        this.url = url
        this.title = title
        this.artist = artist
    }
}

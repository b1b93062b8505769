package com.zallatia.thelight.models

/**
 * A user's prayer request with its date, the poster's name and picture, and its reply count.
 */
class PrayerRequest(val request: String, val date: String, val name: String, val picture: String, val replies: String)

package com.zallatia.thelight.models

/**
 * A Bible quote posted by a user: its text, the scripture it comes from and the poster's name.
 */
class Quote(val quote: String, val scripture: String, val name: String)

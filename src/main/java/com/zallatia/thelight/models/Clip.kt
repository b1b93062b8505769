package com.zallatia.thelight.models

/**
 * A Bible video clip; url holds a bare YouTube video id, as Video.url does.
 */
class Clip(val title: String, val url: String)

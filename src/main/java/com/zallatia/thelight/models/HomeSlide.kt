package com.zallatia.thelight.models

/**
 * One page of the home screen's slider: the address of its image.
 */
class HomeSlide(val url: String)

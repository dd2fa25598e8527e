package com.doris.media.picker.model

/**
 * Stand-in for the picker library's media item: a picture file on the device.
 */
class MediaModel(val path: String)

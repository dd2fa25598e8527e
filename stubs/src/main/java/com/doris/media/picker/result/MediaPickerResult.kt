package com.doris.media.picker.result

/**
 * Stand-in for the picker library's result: whether a picture was picked and its file path.
 */
class MediaPickerResult(val isPicker: Boolean, val firstPath: String)

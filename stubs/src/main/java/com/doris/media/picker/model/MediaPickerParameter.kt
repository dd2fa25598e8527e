package com.doris.media.picker.model

/**
 * Stand-in for the private picker library's MediaPickerParameter (com.doris.media.picker): the
 * picker's options. The stand-in opens the system picker, which has its own theme.
 */
class MediaPickerParameter {
    var statusThemeDark = false

    fun statusThemeDark(): MediaPickerParameter {
        statusThemeDark = true
        return this
    }
}

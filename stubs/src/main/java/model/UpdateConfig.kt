package model

/**
 * Stand-in for UpdateAppUtils' UpdateConfig (package model): force = no way to dismiss the
 * update dialog; alwaysShow = a non-forced dialog shows on every check (else once per apk url).
 */
class UpdateConfig {
    var force = false
    var alwaysShow = true
}

/*
 * Holds app update details: name, version, change text, isRenew flag and apkUrl.
 */
package com.bratemex.dianzi.card.entity

class AppUpdateModel {
    var appName =""
    var versionName=""
    var renewContent=""
    var isRenew = 1
    var apkUrl=""
}

/*
 * Mutable values shared across the whole process; changes last until the process ends.
 */
package com.bratemex.dianzi.card.common

/** Customer-service settings shown on the About page. */
object ServiceConfig {
    @JvmStatic
    var isServiceEnabled = true

    @JvmStatic
    var customerServiceQq = "YOUR_SERVICE_QQ"
}

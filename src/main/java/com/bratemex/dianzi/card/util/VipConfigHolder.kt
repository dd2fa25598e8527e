/*
 * Holds one process-wide VipConfigModel; it stays null until code assigns it.
 */
package com.bratemex.dianzi.card.util

import com.bratemex.dianzi.card.loginAndVip.model.VipConfigModel

object VipConfigHolder {
    @JvmStatic
    var vipConfig: VipConfigModel? = null
}

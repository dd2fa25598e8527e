/*
 * A function object that prints the Int it is called with.
 */
package com.bratemex.dianzi.card.dialog

object VipExpireDialog1 : (Int) -> Unit {
 override fun invoke(p1: Int) {
     println(p1)
 }
}

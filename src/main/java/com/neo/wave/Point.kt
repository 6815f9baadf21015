/*
 * Models one wave vertex oscillating vertically about its fixed rest height.
 */
package com.neo.wave

import kotlin.math.sin

data class Point(
    val index: Int,

    val x: Float,
    var y: Float,

    val fixedY: Float = y,

    var curSpeed: Float = index.toFloat(),

    // 变率为10～15px
    val max: Double = Math.random() * 5 + 10
) {
    fun update(speed: Float) {
        curSpeed += speed
        // The offset stays within plus or minus max around fixedY.
        y = fixedY + (max * sin(curSpeed)).toFloat()
    }
}

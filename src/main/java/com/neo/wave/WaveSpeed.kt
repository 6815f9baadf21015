/*
 * Defines three speed presets, each holding a fixed float value.
 */
package com.neo.wave

enum class WaveSpeed(val value: Float) {
    SLOW(0.05f),
    NORMAL(0.15f),
    /**
     * FAST's value is six times SLOW's and double NORMAL's.
     */
    FAST(0.3f)
}

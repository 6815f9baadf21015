/*
 * Keeps the draw size as Compose state; Render builds one Wave per colour over it, moves them
 * through StepFrame and paints them on every frame. The waves are remembered against the size,
 * point count and colour count, so a change to any of these rebuilds them from scratch.
 */
package com.neo.wave

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color

/** Draws and moves the waves of a [WaveView] over the size given to [setup]. */
class WaveCanvas {
    // State, so a Render that ran before setup lays the waves out again once it has.
    private var size by mutableStateOf(Size.Zero)

    /** Lays the waves out over [width] x [height] px. */
    fun setup(width: Float, height: Float) {
        size = Size(width, height)
    }

    /**
     * Draws one [Wave] of [wavePointCount] points for each of [wavesColor], moved at [waveSpeed]
     * by [StepFrame], with [drawWaveDebug] over each when [isDebugMode].
     */
    @Composable
    fun Render(
        modifier: Modifier,
        wavePointCount: Int,
        wavesColor: List<Color>,
        waveSpeed: WaveSpeed,
        isDebugMode: Boolean
    ) {
        val waves = remember(size, wavePointCount, wavesColor.size) {
            wavesColor.map { Wave(wavePointCount, size.width, size.height) }
        }
        // The StepFrame callback moves every wave by waveSpeed, and the State it returns is what
        // the Canvas reads.
        val time = StepFrame { waves.forEach { it.update(waveSpeed) } }
        Canvas(modifier = modifier) {
            // Reading the frame time redraws the moved points on every frame.
            time.value
            // Waves and wavesColor have the same length, since waves is rebuilt whenever the
            // colour count changes.
            waves.forEachIndexed { index, wave ->
                drawWave(wave, wavesColor[index])
                if (isDebugMode) drawWaveDebug(wave)
            }
        }
    }

    /**
     * For example, margins 0.1 and 0.2 turn 0.95 into 0.8 and 0.05 into 0.1; coerceIn throws if
     * bottomMargin is greater than 1 - topMargin.
     */
    companion object {
        /**
         * [progress] kept within [bottomMargin] to 1 - [topMargin] (shares of the view's height), so
         * the wave stays in view.
         */
        fun calculateWaveProgress(bottomMargin: Float, topMargin: Float, progress: Float): Float =
            progress.coerceIn(bottomMargin, 1f - topMargin)
    }
}

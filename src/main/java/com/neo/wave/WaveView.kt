package com.neo.wave

import android.view.MotionEvent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

/** Composable view to render wave
 *
 * @param modifier Initial modifier for [WaveView]'s layout
 * @param waveColor Color of the wave of [WaveView]
 * @param wavePointCount Count of the wave point of [WaveView]
 * @param waveSpeed [WaveSpeed] of [WaveView]
 * @param progress Height wave progress (0f to 1f)
 * @param dragEnabled Whether drag gesture to change progress is allowed
 * @param isDebugMode Whether or not to draw debug data on [Canvas] of [WaveView]
 * @param onProgressUpdated Called when [WaveView]'s progress changes due to dragging gesture
 */
@ExperimentalComposeUiApi
@Composable
fun WaveView(
    modifier: Modifier = Modifier,
    waveColor: Color = Color.Red,
    wavePointCount: Int = 5,
    waveSpeed: WaveSpeed = WaveSpeed.NORMAL,
    progress: Float = 0f,
    dragEnabled: Boolean = true,
    isDebugMode: Boolean = false,
    onProgressUpdated: ((progress: Float) -> Unit) = {}
) {
    val density: Density = LocalDensity.current
    var waveProgress by remember {
        mutableStateOf(
            WaveCanvas.calculateWaveProgress(
                0F,
                0F,
                progress
            )
        )
    }
    var viewHeight by remember { mutableStateOf(0F) }
    // Remembered so the same WaveCanvas and its setup survive recomposition.
    val waveCanvas: WaveCanvas by remember { mutableStateOf(WaveCanvas()) }

    // Keyed on progress, so only a new value from the caller replaces a dragged one.
    LaunchedEffect(progress) {
        waveProgress = WaveCanvas.calculateWaveProgress(0F, 0F, progress)
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .clipToBounds()
                .pointerInteropFilter {
                    if (dragEnabled) {
                        when (it.action) {
                            MotionEvent.ACTION_UP,
                            MotionEvent.ACTION_MOVE -> {
                                // The touch y is measured from the top, so the progress is
                                // flipped: with viewHeight 800px, a touch at y = 200 gives (800 -
                                // 200) / 800 = 0.75.
                                waveProgress = WaveCanvas.calculateWaveProgress(
                                    0F, 0F, (viewHeight - it.y) / viewHeight
                                )
                                onProgressUpdated(waveProgress)
                            }
                        }
                    }
                    // Returning true for every event, ACTION_DOWN included, keeps this gesture's
                    // MOVE and UP events coming here, and consumes touches even when dragging is
                    // off.
                    return@pointerInteropFilter true
                },
            contentAlignment = Alignment.Center
        ) {
            // Keyed on Unit, so this runs once and viewHeight keeps the first measured size.
            LaunchedEffect(Unit) {
                val viewWidth = with(density) { maxWidth.toPx() }
                viewHeight = with(density) { maxHeight.toPx() }
                waveCanvas.setup(viewWidth, viewHeight)
            }
            // The wave is pushed down by the unfilled share: with maxHeight 400dp and waveProgress
            // 0.25, the offset is 300dp.
            waveCanvas.Render(
                modifier = Modifier
                    .fillMaxSize()
                    .offset(y = maxHeight * (1 - waveProgress)),
                wavePointCount = wavePointCount,
                wavesColor = listOf(waveColor),
                waveSpeed = waveSpeed,
                isDebugMode = isDebugMode
            )
        }
    }
}

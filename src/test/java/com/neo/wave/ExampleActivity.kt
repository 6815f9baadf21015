/*
 * Shows a full-screen WaveView whose level starts at half and is written back by its progress
 * callback, so a drag keeps the level it set.
 */
package com.neo.wave

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** The example: a blue [WaveView] over the screen, half full, kept where it is dragged to. */
class ExampleActivity : ComponentActivity() {
    @OptIn(ExperimentalComposeUiApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Remember keeps the level across recompositions, and a new value recomposes WaveView
            // with it.
            var level by remember { mutableFloatStateOf(0.5f) }
            WaveView(
                modifier = Modifier.fillMaxSize(),
                waveColor = Color.Blue,
                progress = level,
                onProgressUpdated = { level = it }
            )
        }
    }
}

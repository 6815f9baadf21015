/*
 * Runs a per-frame loop inside composition. The returned state holds the milliseconds since the
 * first frame, while the callback fires at most once per callbackTime of frame time.
 */
package com.neo.wave

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.withFrameMillis

@Composable
fun StepFrame(callbackTime: Long = 30, callback: (time: Long) -> Unit): State<Long> {
    val time = remember { mutableStateOf(0L) }
    // Zero means no call has fired yet, so the first frame always fires the callback.
    var lastTime = 0L
    // The effect runs once; it calls the latest callback, whose captures a recomposition renews.
    val currentCallback by rememberUpdatedState(callback)
    LaunchedEffect(Unit) {
        val start = withFrameMillis { it }
        while (true) {
            withFrameMillis {
                time.value = it - start
                // With callbackTime 30 and 16 ms frames, calls land on every second frame.
                if (lastTime == 0L || it - lastTime >= callbackTime) {
                    lastTime = it
                    currentCallback(it)
                }
            }
        }
    }
    return time
}

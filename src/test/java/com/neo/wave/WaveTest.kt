/*
 * Robolectric tests that put a composable into an activity, step its frames by hand and read the
 * drawn colours from the content view. Pixel checks use shares of the view's height measured from
 * the top, while progress counts from the bottom, so a level of 0.75 fills up to a quarter of the
 * way down.
 */
package com.neo.wave

import android.graphics.Bitmap
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import java.time.Duration
import kotlin.math.PI
import kotlin.math.sin
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * NATIVE graphics makes view.draw paint real pixels into the bitmaps the tests read.
 */
@OptIn(ExperimentalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WaveTest {
    private var controller: ActivityController<out ComponentActivity>? = null
    private val view: View get() = controller!!.get().findViewById(android.R.id.content)!!
    /**
     * Every value WaveView hands to its progress callback, in order.
     */
    private val reported = mutableListOf<Float>()
    /**
     * This is Compose state, so setting it after show recomposes the WaveView with the new
     * progress.
     */
    private var progress by mutableFloatStateOf(0f)

    // The wave asks for a frame on every frame, so frames are stepped by hand.
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    @After
    fun destroy() {
        controller?.pause()?.stop()?.destroy()
        frames(7)
    }

    /**
     * Each step moves the main looper's clock on 16 ms, about one frame, and runs whatever has
     * come due, including the paused frames.
     */
    private fun frames(count: Int) =
        repeat(count) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }

    private fun show(
        activity: Class<out ComponentActivity> = ComponentActivity::class.java,
        ui: (@Composable () -> Unit)? = null
    ) {
        controller = Robolectric.buildActivity(activity).setup()
        ui?.let { controller!!.get().setContent(content = it) }
        frames(5)
    }

    private fun wave(dragEnabled: Boolean = true, debug: Boolean = false) = show {
        WaveView(Modifier.fillMaxSize(), progress = progress, dragEnabled = dragEnabled, isDebugMode = debug) {
            reported += it
        }
    }

    /**
     * Draws the content view again into a new bitmap of its size, so each call shows the current
     * frame.
     */
    private fun shot() = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        .also { view.draw(android.graphics.Canvas(it)) }

    /** The colour mid-view at [share] of its height from the top. */
    private fun colorAt(share: Float) = Color(shot().getPixel(view.width / 2, (view.height * share).toInt()))

    /**
     * Walks every pixel row by row, with index i at x = i % width and y = i / width, and counts
     * exact ARGB matches.
     */
    private fun Bitmap.count(color: Color) =
        (0 until width * height).count { getPixel(it % width, it / width) == color.toArgb() }

    /** Touches mid-view at [share] of its height from the top. */
    private fun touch(action: Int, share: Float) {
        // The down and event times are 0; y may lie outside the view, as with 1.5 or -0.5, to test
        // clamping.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.width / 2f, view.height * share, 0))
        frames(2)
    }

    private fun drag(share: Float) {
        touch(MotionEvent.ACTION_DOWN, 0.5f)
        touch(MotionEvent.ACTION_MOVE, share)
    }

    @Test
    fun exampleShowsAMovingWaveFilledToItsLevel() {
        show(ExampleActivity::class.java)
        // The example starts at 0.5, so three quarters down is under the blue fill and a quarter
        // down is above it.
        assertEquals(Color.Blue, colorAt(0.75f))
        assertNotEquals(Color.Blue, colorAt(0.25f))
        val first = shot()
        frames(3)
        // Asks to be drawn again, and is drawn moved.
        assertTrue(view.isDirty)
        assertFalse(first.sameAs(shot()))
        assertEquals(0, first.count(Color.Yellow) + first.count(Color.Green))
    }

    @Test
    fun dragSetsTheLevelWithinTheView() {
        wave()
        assertNotEquals(Color.Red, colorAt(0.5f))
        drag(0.25f)
        // The down reports nothing. The move to a quarter down reports 1 - 0.25 = 0.75, and with
        // no colour given the fill is red.
        assertEquals(listOf(0.75f), reported)
        assertEquals(Color.Red, colorAt(0.5f))
        touch(MotionEvent.ACTION_MOVE, 1.5f)
        touch(MotionEvent.ACTION_UP, -0.5f)
        // 1.5 lies below the view and clamps to 0; the up at -0.5 lies above it and clamps to 1,
        // so ups report too.
        assertEquals(listOf(0.75f, 0f, 1f), reported)
    }

    @Test
    fun touchesChangeNothingWhenDragIsOff() {
        progress = 0.5f
        wave(dragEnabled = false)
        drag(0.25f)
        touch(MotionEvent.ACTION_UP, 0.25f)
        assertEquals(listOf<Float>(), reported)
        assertNotEquals(Color.Red, colorAt(0.4f))
    }

    @Test
    fun newProgressFromTheCallerReplacesADraggedLevel() {
        wave()
        drag(0.25f)
        assertEquals(Color.Red, colorAt(0.5f))
        progress = 0.25f
        frames(2)
        assertNotEquals(Color.Red, colorAt(0.5f))
        // Progress 0.25 lowers the fill to three quarters down, so mid-view is clear and 0.9 is
        // red.
        assertEquals(Color.Red, colorAt(0.9f))
    }

    @Test
    fun debugModeDrawsLinesAndDotsOverTheWave() {
        progress = 0.5f
        wave(debug = true)
        shot().run { assertTrue(count(Color.Yellow) > 100 && count(Color.Green) > 100) }
    }

    @Test
    fun drawWaveFillsUnderASmoothCurveInAnyCanvas() {
        show {
            Canvas(Modifier.fillMaxSize()) {
                // Down and up again: mid-view the curve bends to 65% of the height, not to the
                // point's 80%.
                val wave = Wave(3, size.width, size.height)
                wave.points.forEach { it.y = size.height * if (it.index == 1) 0.8f else 0.2f }
                drawWave(wave, Color.Red)
            }
        }
        assertNotEquals(Color.Red, colorAt(0.6f))
        assertEquals(Color.Red, colorAt(0.7f))
        assertEquals(Color.Red, colorAt(0.99f))
    }

    @Test
    fun waveSpreadsPointsThatSwingAroundTheirFixedY() {
        val wave = Wave(5, 400f, 100f)
        assertEquals(listOf(0f, 100f, 200f, 300f, 400f), wave.points.map { it.x })
        wave.update(WaveSpeed.FAST)
        // One FAST update puts each point at max * sin(index + 0.3), around y = 0 for this wave.
        wave.points.forEach { assertEquals(it.max * sin(it.index + 0.3), it.y.toDouble(), 0.01) }
        val point = Point(index = 0, x = 0f, y = 50f, max = 12.0)
        point.update((PI / 2).toFloat())
        // sin(PI / 2) is 1, so the full max of 12 is added to the base y of 50, giving 62.
        assertEquals(62f, point.y, 0.01f)
    }

    @Test
    fun stepFrameCountsTimeAndCallsBackAtMostOncePerCallbackTime() {
        var calls = 0
        lateinit var time: State<Long>
        show { time = StepFrame(callbackTime = 100) { calls++ } }
        assertEquals(1, calls)
        frames(62)
        assertTrue(calls in 8..11)
        // 62 frames of 16 ms make 992 ms on top of show's 80 ms. At most one call per 100 ms
        // allows 8 to 11 calls, and time comes to about one second.
        assertEquals(1000.0, time.value.toDouble(), 100.0)
    }
}

/*
 * Spreads oscillating points evenly across the canvas and fills the area below them. drawWave
 * joins the points with quadratic curves through midpoints and closes the shape along the bottom
 * edge. Calling update between draws advances the motion.
 */
package com.neo.wave

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

data class Wave(
    val pointCount: Int = 5,
    val canvasWidth: Float,
    val canvasHeight: Float
) {
    val points: MutableList<Point> = mutableListOf()

    init {
        // 点的间隙
        val xGap = canvasWidth / (pointCount - 1)
        for (i in 0 until pointCount) {
            points.add(
                Point(
                    index = i,
                    x = i * xGap,
                    y = 0f
                )
            )
        }
    }

    fun update(speed: WaveSpeed) {
        points.forEach {
            // All points get the same speed, but their index-based starting phases keep them out
            // of step.
            it.update(speed = speed.value)
        }
    }
}

fun DrawScope.drawWave(
    wave: Wave,
    color: Color,
) {
    val path = Path().apply {
        reset()
    }
    path.run {
        var prevPoint = wave.points.firstOrNull() ?: Point(0, 0f, 0f)
        moveTo(prevPoint.x, prevPoint.y)
        wave.points.forEachIndexed { index, point ->
            // The last point has no successor; the failed lookup is ignored
            runCatching {
                val nextPoint = wave.points[index + 1]
                // The curve bends toward the current point and ends at the midpoint between it and
                // its successor.
                val sX = (prevPoint.x + nextPoint.x) / 2
                val sY = (prevPoint.y + nextPoint.y) / 2
                quadraticBezierTo(point.x, point.y, sX, sY)
                prevPoint = nextPoint
            }
        }
        // After the loop, prevPoint is the last point, so this straight segment reaches it from
        // the final midpoint.
        lineTo(prevPoint.x, prevPoint.y)
        lineTo(wave.canvasWidth, wave.canvasHeight)
        lineTo(wave.points.firstOrNull()?.x ?: 0f, wave.canvasHeight)
        close()
    }
    drawPath(
        path = path,
        color = color,
    )
}

fun DrawScope.drawWaveDebug(wave: Wave, strokeWidth: Float = 5f, arcSize: Float = 20f) {
    wave.points.forEachIndexed { index, point ->
        runCatching {
            val nextPoint = wave.points[index + 1]
            drawLine(
                color = Color.Yellow,
                start = Offset(point.x, point.y),
                end = Offset(nextPoint.x, nextPoint.y),
                strokeWidth = strokeWidth,
            )
        }
        drawArc(
            color = Color.Green,
            startAngle = 0f,
            sweepAngle = 360f,
            useCenter = true,
            topLeft = Offset(x = point.x - (arcSize / 2), y = point.y - (arcSize / 2)),
            size = Size(arcSize, arcSize)
        )
    }
}

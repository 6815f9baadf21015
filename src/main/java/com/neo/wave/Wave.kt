package com.neo.wave

data class Wave(
    val pointCount: Int = 5,
    val canvasWidth: Float,
    val canvasHeight: Float
) {
    val points: MutableList<Point> = mutableListOf()

    /**
     * Width 400 with 5 points gives a gap of 100 and x from 0 to 400; pointCount 1 makes x NaN.
     */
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
            it.update(speed = speed.value)
        }
    }
}

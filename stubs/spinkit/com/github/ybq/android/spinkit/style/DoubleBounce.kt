// Stand-in for Android-SpinKit's DoubleBounce (the library is served by no registry reached here):
// two white circles that grow and shrink in turn.
package com.github.ybq.android.spinkit.style

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import com.github.ybq.android.spinkit.sprite.Sprite

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sin

class DoubleBounce : Sprite() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; alpha = 153 }

    override fun draw(canvas: Canvas) {
        val radius = min(bounds.width(), bounds.height()) / 2f
        for (phase in floatArrayOf(0f, 0.5f)) {
            val scale = abs(sin(PI * (fraction + phase))).toFloat()
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius * scale, paint)
        }
    }
}

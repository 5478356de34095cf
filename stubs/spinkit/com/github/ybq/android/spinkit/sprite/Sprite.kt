// Stand-in for Android-SpinKit's Sprite (the library is served by no registry reached here):
// a Drawable that animates itself while a ProgressBar runs it.
package com.github.ybq.android.spinkit.sprite

import android.animation.ValueAnimator
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable

abstract class Sprite : Drawable(), Animatable {
    /** Where the animation stands, from 0 to 1. */
    protected var fraction = 0f

    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 2000
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            fraction = it.animatedValue as Float
            invalidateSelf()
        }
    }

    override fun start() = animator.start()
    override fun stop() = animator.end()
    override fun isRunning() = animator.isRunning
    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}

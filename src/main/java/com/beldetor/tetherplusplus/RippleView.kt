/*
 * Each startRipple call adds a 2.4-second animator to a list, and each update of that animator
 * invalidates the view. onDraw paints one circle per animator still in the list. Animators remove
 * themselves when they end, so only running ripples are drawn.
 */
package com.beldetor.tetherplusplus

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Draws ripples that grow from the centre and fade out; each startRipple() call adds one.
 */
class RippleView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * A single Paint serves every ripple; only its alpha is changed per circle.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(33, 150, 243) }

    /** The progress, from 0 to 1, of each ripple still growing. */
    private val ripples = ArrayList<ValueAnimator>()

    fun startRipple() {
        val ripple = ValueAnimator.ofFloat(0f, 1f).setDuration(2400)
        ripple.addUpdateListener { invalidate() }
        ripple.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                ripples.remove(animation)
            }
        })
        ripples.add(ripple)
        ripple.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Radius and fade both follow progress. On a 200 by 100 view, a ripple halfway through has
        // radius 50 × 0.5 = 25 and alpha (0.5 × 255).toInt() = 127.
        val maxRadius = minOf(width, height) / 2f
        for (ripple in ripples) {
            val progress = ripple.animatedValue as Float
            paint.alpha = ((1 - progress) * 255).toInt()
            canvas.drawCircle(width / 2f, height / 2f, maxRadius * progress, paint)
        }
    }
}

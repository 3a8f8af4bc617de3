/*
 * Draws three dots in a horizontal row centered in the view. They are white or dark gray depending
 * on the shared colorMode field, which is separate from CrowView's.
 */
package com.meltatec.NPC.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** 标题栏右上角的"更多" */
class RightCornerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Only the exact string changeRightCorner selects white; anything else gives dark gray.
        paint.color = if (colorMode == "changeRightCorner") Color.WHITE else Color.DKGRAY
        val cx = width / 2f
        val cy = height / 2f
        // For example, at density 2 the radius is 4 px and the gap is 12 px, so the dots sit at
        // center x minus 12, center x and center x plus 12.
        val radius = 2 * resources.displayMetrics.density
        val gap = radius * 3
        canvas.drawCircle(cx - gap, cy, radius, paint)
        canvas.drawCircle(cx, cy, radius, paint)
        canvas.drawCircle(cx + gap, cy, radius, paint)
    }

    companion object {
        @JvmField
        var colorMode = ""
    }
}

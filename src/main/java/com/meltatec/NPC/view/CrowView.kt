/*
 * Draws a left-pointing chevron centered in the view with a round-capped stroke. Its color is
 * chosen on every draw from the shared colorMode field, so changing that field affects all
 * instances at their next redraw. Clicks are forwarded to an OnItemSelectListener.
 */
package com.meltatec.NPC.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/** 标题栏返回箭头 */
class CrowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Reused and reset on each draw rather than allocated inside onDraw.
     */
    private val path = Path()

    init {
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        // The stroke is 2 dp, converted to pixels by the display density.
        paint.strokeWidth = 2 * resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Only the exact value change selects white; any other string, including the empty
        // default, gives dark gray.
        paint.color = if (colorMode == "change") Color.WHITE else Color.DKGRAY
        val cx = width / 2f
        val cy = height / 2f
        // For example, a 100x60 view has center (50,30) and size 12, so the arrow runs from
        // (56,18) to (44,30) to (56,42).
        val size = Math.min(width, height) / 5f
        path.reset()
        path.moveTo(cx + size / 2, cy - size)
        path.lineTo(cx - size / 2, cy)
        path.lineTo(cx + size / 2, cy + size)
        canvas.drawPath(path, paint)
    }

    fun setOnItemSelectListener(listener: OnItemSelectListener) {
        // Replaces any click listener already set on the view.
        setOnClickListener { listener.onItemSelect() }
    }

    interface OnItemSelectListener {
        fun onItemSelect()
    }

    companion object {
        /**
         * One static value shared by every CrowView and exposed to Java as a plain field.
         */
        @JvmField
        var colorMode = ""
    }
}

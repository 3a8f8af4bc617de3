/*
 * A ViewPager that ignores all touch input, so pages change only when code sets the current item.
 */
package com.meltatec.NPC.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/** 不能左右滑动，只通过底部导航切换页面 */
class CustomScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    override fun onTouchEvent(ev: MotionEvent) = false

    /**
     * Not intercepting leaves touches to the child views inside each page.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent) = false
}

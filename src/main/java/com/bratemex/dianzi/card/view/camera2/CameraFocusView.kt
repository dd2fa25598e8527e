/*
 * Draws a yellow square outline over the camera preview around the last tap, until it is cleared
 * when focusing ends.
 */
package com.bratemex.dianzi.card.view.camera2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.qmuiteam.qmui.util.QMUIDisplayHelper

/**
 * 预览上层的对焦框：点击处画一个方框，对焦结束后清除
 */
class CameraFocusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    /**
     * Half the box side in pixels, which makes the box 72dp square.
     */
    private val half = QMUIDisplayHelper.dp2px(context, 36)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.YELLOW
        strokeWidth = QMUIDisplayHelper.dp2px(context, 1).toFloat()
    }

    /** 正在显示的对焦框，没有时为 null */
    var touchFocusRect: Rect? = null
        private set

    fun setTouchFoucusRect(x: Float, y: Float) {
        // Centres the box on the touch point; near the view's edges it can extend past them.
        touchFocusRect = Rect(x.toInt() - half, y.toInt() - half, x.toInt() + half, y.toInt() + half)
        invalidate()
    }

    /**
     * Clearing the rect and invalidating removes the box on the next draw.
     */
    fun disDrawTouchFocusRect() {
        touchFocusRect = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        touchFocusRect?.let { canvas.drawRect(it, paint) }
    }
}

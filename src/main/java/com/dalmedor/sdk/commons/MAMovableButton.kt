/*
 * A button the user can drag inside its parent or tap. ACTION_DOWN records where the finger landed
 * and how far the view sits from it. Once a move passes the system touch slop, the button follows
 * the finger, clamped to the parent. ACTION_UP clicks only when no drag happened in that gesture.
 */
package com.dalmedor.sdk.commons

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.Button

/**
 * A button the user can drag around its parent; a touch that does not move past the touch slop is
 * a click.
 */
class MAMovableButton(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {
    private var downRawX = 0f
    private var downRawY = 0f
    private var offsetX = 0f
    private var offsetY = 0f
    private var isDragging = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                // This offset keeps the grab point under the finger. For example, x 100 with rawX
                // 150 gives an offset of -50, so a move to rawX 300 puts x at 250.
                offsetX = x - event.rawX
                offsetY = y - event.rawY
                isDragging = false
                isPressed = true
            }
            MotionEvent.ACTION_MOVE -> {
                val slop = ViewConfiguration.get(context).scaledTouchSlop
                if (Math.abs(event.rawX - downRawX) > slop || Math.abs(event.rawY - downRawY) > slop) {
                    // Dragging stays on until the next ACTION_DOWN, so moving back to the start
                    // still ends the gesture without a click.
                    isDragging = true
                    isPressed = false
                }
                if (isDragging) {
                    val parent = parent as View
                    // Clamped to the parent's bounds. coerceAtLeast(0f) keeps the upper bound
                    // valid when the button is wider or taller than its parent, since coerceIn
                    // throws when the maximum is below the minimum.
                    x = (event.rawX + offsetX).coerceIn(0f, (parent.width - width).toFloat().coerceAtLeast(0f))
                    y = (event.rawY + offsetY).coerceIn(0f, (parent.height - height).toFloat().coerceAtLeast(0f))
                }
            }
            MotionEvent.ACTION_UP -> {
                isPressed = false
                if (!isDragging) performClick()
            }
            MotionEvent.ACTION_CANCEL -> isPressed = false
        }
        // Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
        return true
    }
}

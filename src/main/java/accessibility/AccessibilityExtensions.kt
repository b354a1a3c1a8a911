/*
 * Checks whether any accessibility service is enabled and, only if one is, schedules a view to
 * send a focus event and then take focus from touch after the given delay.
 */
package accessibility

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager

internal fun Context.isAccessibilityEnabled(): Boolean {
    val accessibilityManager =
        getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

    val serviceList =
        accessibilityManager.getEnabledAccessibilityServiceList(
            AccessibilityServiceInfo.FEEDBACK_ALL_MASK
        )

    return serviceList.isNotEmpty()
}

internal fun View.postDelayRequestFocusWhenAccessibilityRunning(
    context: Context,
    delayMillis: Long
) {
    if (context.isAccessibilityEnabled()) {
        // With no enabled service nothing is posted, so focus is left unchanged.
        postDelayed({
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            requestFocusFromTouch()
        }, delayMillis)
    }
}

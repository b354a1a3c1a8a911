@file:Suppress("UNUSED_PARAMETER")

package conversation

import androidx.appcompat.app.AppCompatActivity

/*
 * The conversation screens' activity-bound parts, as the graph builds them for each screen. The graph hands
 * the coordinator to the view-model factory's provider, which has no use for it: nothing reads them.
 */

class ScreenLauncher(activity: AppCompatActivity)

class ScreenPermissions(activity: AppCompatActivity)

/**
 * Plain constructor parameters are not properties, so none of these classes keeps what it is
 * given.
 */
class ScreenActionHandler(launcher: ScreenLauncher, permissions: ScreenPermissions)

class ScreenCoordinator(actionHandler: ScreenActionHandler, launcher: ScreenLauncher, permissions: ScreenPermissions)

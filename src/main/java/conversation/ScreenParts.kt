package conversation

import androidx.appcompat.app.AppCompatActivity

/*
 * The conversation screens' activity-bound parts, as the graph builds them for each screen. The graph hands
 * the coordinator to the view-model factory's provider, which has no use for it: nothing reads their members.
 */

class ScreenLauncher(val activity: AppCompatActivity)

class ScreenPermissions(val activity: AppCompatActivity)

class ScreenActionHandler(val launcher: ScreenLauncher, val permissions: ScreenPermissions)

class ScreenCoordinator(
    val actionHandler: ScreenActionHandler,
    val launcher: ScreenLauncher,
    val permissions: ScreenPermissions,
)

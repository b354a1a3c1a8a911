/*
 * Marker modules and static providers for the conversation screens' activity-bound objects: the
 * launcher and the permissions come from the activity, the action handler from those two, and the
 * coordinator from all three.
 */
package screen

import androidx.appcompat.app.AppCompatActivity
import conversation.ScreenActionHandler
import conversation.ScreenCoordinator
import conversation.ScreenLauncher
import conversation.ScreenPermissions

/** What the conversation screens' view-model factory is built from. */
class ScreenModule

/** The conversation screens' activity-bound parts. */
class ScreenActivityModule

object ScreenLauncherProvider {
    @JvmStatic
    fun provide(module: ScreenActivityModule, activity: AppCompatActivity) = ScreenLauncher(activity)
}

object ScreenPermissionsProvider {
    @JvmStatic
    fun provide(module: ScreenActivityModule, activity: AppCompatActivity) = ScreenPermissions(activity)
}

/**
 * Needs the launcher and the permissions, so those providers must run before this one.
 */
object ScreenActionHandlerProvider {
    @JvmStatic
    fun provide(module: ScreenActivityModule, launcher: ScreenLauncher, permissions: ScreenPermissions) =
        ScreenActionHandler(launcher, permissions)
}

/**
 * Receives the launcher and the permissions both directly and through actionHandler.
 */
object ScreenCoordinatorProvider {
    @JvmStatic
    fun provide(
        module: ScreenActivityModule,
        actionHandler: ScreenActionHandler,
        launcher: ScreenLauncher,
        permissions: ScreenPermissions,
    ) = ScreenCoordinator(actionHandler, launcher, permissions)
}

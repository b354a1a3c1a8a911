/*
 * Drives the messaging activities under Robolectric against an in-process MessagingBackendStub, as
 * a user would use them. Each test starts the SDK through Messaging.Instance.connect, usually
 * creates a user and a conversation through the kit, and then opens screens. Screens open either
 * through nativeMessaging.show, whose started intent is taken from the shadow application and
 * launched by hand, or directly through ConversationActivity.intent. The kit and the stub work on
 * other threads, so checks poll with waitFor, which pumps the main looper, and read the visible
 * TextView texts of the view tree. Every controller that is launched is recorded, so that stop can
 * tear the activities down before the stub is closed.
 */
package nativemessaging

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cc.uat.cdp.yesplay.R
import core.Messaging
import defaults.DefaultSettings
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import lorlavex.api.ConnectionStatus
import lorlavex.api.Result
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.backend.MessagingBackendStub
import zendesk.messaging.android.internal.conversationscreen.ConversationActivity
import zendesk.messaging.android.internal.conversationscreen.ImageViewerActivity
import zendesk.messaging.android.internal.conversationslistscreen.ConversationsListActivity

/**
 * The messaging screens, run as a user would: the SDK's start against the backend stand-in, messaging
 * opened by the host's one call, then taps and typing on the activities, read back from their view trees.
 */
@RunWith(RobolectricTestRunner::class)
class MessagingScreensTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own started stub,
     * and stop closes it.
     */
    private val backend = MessagingBackendStub().start()
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Every controller built by launch is appended here. One test finishes its conversation screen
     * itself, so it removes that controller first to keep it from being destroyed twice.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    @After
    fun stop() {
        // Reverse order destroys a screen before the screen that opened it. runCatching keeps one
        // failing teardown from skipping the others or the backend close.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        backend.close()
    }

    private fun start() = runBlocking {
        // Points the SDK's settings fetch at the stub's URL. The 30 second timeout turns a start
        // that hangs into a test failure instead of a stuck run.
        withTimeout(30_000) { Messaging.Instance.connect(app, "channel-key", DefaultSettings(settingsUrl = backend.settingsUrl)) }
    }

    /**
     * Anything other than Result.Success becomes an AssertionError that prints the result, so a
     * failed kit call fails the test at that call.
     */
    private fun <T> Result<T>.value(): T = (this as? Result.Success)?.value ?: throw AssertionError("Expected a success: $this")

    /** Starts the SDK with a user who has one conversation, and gives that conversation's id. */
    private fun startWithConversation(): String {
        start()
        val kit = Messaging.Instance.component.lorlaVex
        // The user is created first and the conversation second, and only the conversation's id is
        // returned.
        return runBlocking { kit.createUser(null).value(); kit.createConversation(null).value().id }
    }

    private fun openMessaging(): Activity {
        // Under Robolectric, starting an activity only records its intent. nextStartedActivity
        // takes that intent off the shadow application's queue so that launch can build the
        // screen.
        Messaging.Instance.component.nativeMessaging.show(app)
        return launch(shadowOf(app).nextStartedActivity)
    }

    private fun launch(intent: Intent): Activity {
        // Loads the activity class named in the intent's component by reflection, so any screen
        // the SDK starts can be built. The intent must be explicit, or the !! throws.
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<out Activity>
        return Robolectric.buildActivity(screen, intent).also { controllers += it }.setup().get()
    }

    /**
     * Opens the conversation screen directly with the SDK's own intent factory, without going
     * through the list.
     */
    private fun openConversation(conversationId: String): Activity = launch(ConversationActivity.intent(app, conversationId))

    /** Runs the main looper until [condition] holds; the kit and the stand-in work on their own threads. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // The deadline is 30 seconds of wall-clock time, checked before each round of pumping.
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
            // Each round runs 20 ms of queued and delayed main-looper work, then sleeps 20 ms of
            // real time so the background threads can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /**
     * Walks the tree depth first and leaves out any view that is not VISIBLE, together with its
     * whole subtree. For example, a label inside a GONE banner never counts.
     */
    private fun views(view: View): List<View> =
        if (view.visibility != View.VISIBLE) emptyList()
        else listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /**
     * Only TextViews and their subclasses contribute, each as its current text, in tree order.
     */
    private fun texts(root: View): List<String> = views(root).mapNotNull { (it as? TextView)?.text?.toString() }

    private fun Activity.texts(): List<String> = texts(window.decorView)

    private fun Activity.send(text: String) {
        findViewById<EditText>(R.id.composerInput).setText(text)
        findViewById<View>(R.id.sendButton).performClick()
    }

    /**
     * Each message the stub stored for the conversation yields its "text" entry, which is null for
     * a message without one.
     */
    private fun messageTexts(conversationId: String) = backend.conversation(conversationId).messages.map { it["text"] }

    @Test
    fun messagingOpensOnTheListWithTheUsersConversations() {
        val conversationId = startWithConversation()
        // The reply is posted before messaging opens, so the list row has to show it on its first
        // load.
        backend.postBusinessReply(conversationId, "Welcome aboard")
        val list = openMessaging()
        assertTrue(list is ConversationsListActivity)
        waitFor("the row") { "Welcome aboard" in list.texts() }
        assertTrue("Messaging stand-in" in list.texts())
    }

    @Test
    fun aNewConversationOpensTheConversationScreen() {
        startWithConversation()
        val list = openMessaging()
        // isShown needs the view and all its ancestors to be visible and attached, so this waits
        // until the list screen is actually laid out.
        waitFor("the list") { list.findViewById<View>(R.id.conversations_list_new_conversation).isShown }
        list.findViewById<View>(R.id.conversations_list_new_conversation).performClick()
        // peek leaves the intent on the queue, so the nextStartedActivity call below still returns
        // it.
        waitFor("the conversation screen") { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ConversationActivity::class.java.name, intent.component!!.className)
        val conversationIds = backend.user(Messaging.Instance.component.lorlaVex.user.value!!.id).conversationIds
        // Tapping new conversation must already have created a second conversation on the stub,
        // next to the one from startWithConversation.
        assertEquals(2, conversationIds.size)
        val screen = launch(intent)
        waitFor("the composer") { screen.findViewById<View>(R.id.composerInput).isEnabled }
        screen.send("In the new one")
        // Either conversation id is accepted, because the test does not pin which of the two is
        // the new one.
        waitFor("the text on the stand-in") { conversationIds.any { "In the new one" in messageTexts(it) } }
    }

    @Test
    fun twoTextsTypedAndSentReachTheStandInAndShowAsSent() {
        val conversationId = startWithConversation()
        val screen = openConversation(conversationId)
        waitFor("the composer") { screen.findViewById<View>(R.id.composerInput).isEnabled }
        screen.send("First")
        // Waiting for the first text to show before sending the second keeps their order on the
        // stub fixed, which the exact list comparison below relies on.
        waitFor("the first text shown") { "First" in screen.texts() }
        screen.send("Second")
        waitFor("both texts on the stand-in") { messageTexts(conversationId) == listOf("First", "Second") }
        // Both texts shown and no "Sending…" label left means that neither message is still
        // pending; the next line then needs at least one "Sent" label.
        waitFor("both shown as sent") { screen.texts().containsAll(listOf("First", "Second")) && "Sending…" !in screen.texts() }
        assertTrue(screen.texts().any { it.startsWith("Sent") })
    }

    @Test
    fun aReplyFromTheBusinessShows() {
        val conversationId = startWithConversation()
        val screen = openConversation(conversationId)
        waitFor("the conversation") { screen.findViewById<View>(R.id.composerInput).isEnabled }
        // The reply is posted only after the screen is ready, so it has to reach the open screen
        // rather than come with its first load.
        backend.postBusinessReply(conversationId, "How can we help?")
        waitFor("the reply") { "How can we help?" in screen.texts() }
    }

    @Test
    fun backOnTheListTheRowShowsTheLastMessage() {
        val conversationId = startWithConversation()
        val list = openMessaging()
        // The user has exactly one conversation, so one child in the recycler means its row is
        // bound.
        waitFor("the row") { list.findViewById<ViewGroup>(R.id.conversations_list_recycler).childCount == 1 }
        list.findViewById<ViewGroup>(R.id.conversations_list_recycler).getChildAt(0).performClick()
        waitFor("the conversation screen") { shadowOf(app).peekNextStartedActivity() != null }
        val screen = launch(shadowOf(app).nextStartedActivity)
        waitFor("the composer") { screen.findViewById<View>(R.id.composerInput).isEnabled }
        screen.send("Last words")
        waitFor("the text on the stand-in") { "Last words" in messageTexts(conversationId) }
        // Finishes the conversation screen by hand and removes its controller so that stop does
        // not destroy it again. The list controller, now the last one, is then restarted and
        // resumed, as after going back.
        controllers.removeAt(controllers.lastIndex).pause().stop().destroy()
        controllers.last().restart().resume()
        // The row may hold more than the message, so a substring match is used.
        waitFor("the row's last message") { list.texts().any { "Last words" in it } }
    }

    @Test
    fun aConversationFromTheListOpensWithItsMessages() {
        val conversationId = startWithConversation()
        backend.postBusinessReply(conversationId, "Earlier answer")
        val list = openMessaging()
        waitFor("the row") { list.findViewById<ViewGroup>(R.id.conversations_list_recycler).childCount == 1 }
        list.findViewById<ViewGroup>(R.id.conversations_list_recycler).getChildAt(0).performClick()
        waitFor("the conversation screen") { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        // run gives access to the conversationId extension that ConversationActivity's companion
        // defines on Intent.
        assertEquals(conversationId, ConversationActivity.run { intent.conversationId })
        val screen = launch(intent)
        waitFor("its messages") { "Earlier answer" in screen.texts() }
    }

    /**
     * Only CONNECTED_REALTIME counts as connected.
     */
    private fun connected() = Messaging.Instance.component.lorlaVex.connectionStatus == ConnectionStatus.CONNECTED_REALTIME

    @Test
    fun repliesSentWhileTheChannelIsDownShowAfterTheRetry() {
        val conversationId = startWithConversation()
        val screen = openConversation(conversationId)
        // Waits for the realtime channel as well as the composer, so that dropRealtime below cuts
        // a live connection.
        waitFor("the channel") { connected() && screen.findViewById<View>(R.id.composerInput).isEnabled }
        screen.send("Is there parking?")
        waitFor("the text on the stand-in") { "Is there parking?" in messageTexts(conversationId) }
        backend.dropRealtime()
        val banner = screen.findViewById<View>(R.id.connectionBanner)
        waitFor("the banner") { banner.isShown }
        // The reply is posted while realtime is down. Tapping the banner must then bring the reply
        // in, and the banner must hide afterwards.
        backend.postBusinessReply(conversationId, "Yes, balcony only")
        banner.performClick()
        waitFor("the reply") { "Yes, balcony only" in screen.texts() }
        assertFalse(banner.isShown)
    }

    @Test
    fun aConversationOpenedOfflineShowsTheBanner() {
        val conversationId = startWithConversation()
        waitFor("the channel") { connected() }
        // Realtime is dropped before the screen opens, so the banner has to show as soon as the
        // conversation loads.
        backend.dropRealtime()
        waitFor("the drop") { !connected() }
        val screen = openConversation(conversationId)
        waitFor("the conversation") { screen.findViewById<View>(R.id.composerInput).isEnabled }
        assertTrue(screen.findViewById<View>(R.id.connectionBanner).isShown)
    }

    /** Picks [file] through the conversation screen's attach button, the read permission granted. */
    private fun pick(screen: Activity, file: File) {
        // The permission is granted up front, so the attach click leads straight to the picker
        // rather than to a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        screen.findViewById<View>(R.id.attachButton).performClick()
        // Runs the posted work so that the click's startActivityForResult is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val picker = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun file(name: String, bytes: ByteArray) = File(app.cacheDir, name).apply { writeBytes(bytes) }

    @Test
    fun aPickedFileIsUploadedAndShows() {
        val conversationId = startWithConversation()
        val screen = openConversation(conversationId)
        waitFor("the composer") { screen.findViewById<View>(R.id.attachButton).isShown }
        pick(screen, file("notes.txt", "some notes".toByteArray()))
        // single below requires that exactly one upload exists, holding the file's bytes
        // unchanged.
        waitFor("the upload on the stand-in") { backend.uploads.any { it.conversationId == conversationId } }
        assertEquals("some notes", String(backend.uploads.single().bytes))
        waitFor("the file in the log") { screen.texts().any { "notes.txt" in it } }
    }

    @Test
    fun anImageOpensInTheViewer() {
        val conversationId = startWithConversation()
        val screen = openConversation(conversationId)
        waitFor("the composer") { screen.findViewById<View>(R.id.attachButton).isShown }
        // Maps png to image/png in the shadow MimeTypeMap, so the picked file's extension resolves
        // to an image type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        pick(screen, file("photo.png", PNG))
        // Looks for the first clickable ImageView in the message list. It is re-queried on each
        // call, so views that are rebound later are still found.
        fun image() = views(screen.findViewById(R.id.messageList)).filterIsInstance<ImageView>().firstOrNull { it.hasOnClickListeners() }
        waitFor("the image in the log") { image() != null }
        image()!!.performClick()
        val viewer = launch(shadowOf(app).nextStartedActivity)
        assertTrue(viewer is ImageViewerActivity)
        // A non-null drawable on the viewer's image view means the picked image was loaded.
        waitFor("the image full screen") { viewer.findViewById<ImageView>(R.id.imageViewerImage).drawable != null }
    }

    @Test
    fun aDeniedPermissionShowsItsNotice() {
        val screen = openConversation(startWithConversation())
        waitFor("the composer") { screen.findViewById<View>(R.id.attachButton).isShown }
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        screen.findViewById<View>(R.id.attachButton).performClick()
        // Robolectric records the permission request without answering it, so the test delivers
        // the denial itself with the recorded request code and permissions.
        val request = shadowOf(screen).lastRequestedPermission
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val notice = app.getString(R.string.conversation_denied_permission)
        // The notice is searched in the latest dialog's own decor view. The == true check treats
        // "no dialog yet" as not shown.
        waitFor("the notice") { ShadowDialog.getLatestDialog()?.window?.decorView?.let { notice in texts(it) } == true }
    }

    @Test
    fun withMessagingDisabledInTheSettingsNoScreenOpens() {
        // Set before start, so the settings the SDK fetches at start report messaging as disabled.
        backend.messagingEnabled = false
        start()
        Messaging.Instance.component.nativeMessaging.show(app)
        assertNull(shadowOf(app).nextStartedActivity)
        val list = launch(Intent(app, ConversationsListActivity::class.java))
        // Even when launched directly, the list screen has to finish itself at once.
        assertTrue(list.isFinishing)
    }

    @Test
    fun anEmptyTextIsNotSent() {
        val conversationId = startWithConversation()
        val screen = openConversation(conversationId)
        waitFor("the composer") { screen.findViewById<View>(R.id.composerInput).isEnabled }
        // Whitespace-only text must leave the send button disabled.
        screen.send("   ")
        assertFalse(screen.findViewById<View>(R.id.sendButton).isEnabled)
        // Gives any send 500 ms of looper time to happen before checking that the stub received
        // nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(emptyList<Any?>(), messageTexts(conversationId))
    }

    private companion object {
        /** A 1x1 PNG. */
        val PNG: ByteArray = java.io.ByteArrayOutputStream().also {
            javax.imageio.ImageIO.write(java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", it)
        }.toByteArray()
    }
}

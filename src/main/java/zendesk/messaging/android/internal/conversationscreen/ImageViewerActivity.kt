/*
 * Shows one conversation image full screen. onCreate takes the messaging graph from
 * Messaging.screens, injects the fields below from its image viewer component, themes the window
 * and sets a plain ImageView as the content. The URL is read from the extra that intent() puts in,
 * so the screen has something to show only when it is launched through intent(). A lifecycle-bound
 * coroutine resolves the URL to a file under cacheDir through the component's file storage use
 * case, decodes it on the IO dispatcher and sets the bitmap.
 */
package zendesk.messaging.android.internal.conversationscreen

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.conversation.ConversationScreenViewModelFactory
import cc.uat.cdp.yesplay.R
import config.ConversationConfig
import core.Messaging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import settings.MessagingSettings
import settings.UserColors

/**
 * Shows an image of the conversation full screen: the one its intent names, read into a local copy through
 * the screens' file storage. It finishes when no started messaging is there.
 */
class ImageViewerActivity : AppCompatActivity() {

    /**
     * These are set by inject() in onCreate before super.onCreate runs; reading one before that
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var viewModelFactory: ConversationScreenViewModelFactory
    internal lateinit var messagingSettings: MessagingSettings
    internal lateinit var alternateUserColors: UserColors
    internal lateinit var userColors: UserColors
    internal lateinit var conversationConfig: ConversationConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        val component = Messaging.screens
        // Without a started messaging graph nothing can be injected, so the activity only makes
        // the super.onCreate call Android requires and closes at once.
        if (component == null) {
            super.onCreate(savedInstanceState)
            finish()
            return
        }
        // Injection comes before super.onCreate, so the fields are already set when anything that
        // super.onCreate triggers reads them.
        component.imageViewerScreenComponentFactory().create(this, supportFragmentManager, savedInstanceState).inject(this)
        super.onCreate(savedInstanceState)
        applyMessagingTheme(conversationConfig, messagingSettings, userColors, alternateUserColors)

        val imageView = ImageView(this).apply {
            id = R.id.imageViewerImage
            scaleType = ImageView.ScaleType.FIT_CENTER
            setOnClickListener { finish() }
        }
        setContentView(imageView)
        // With no URL extra, the view stays empty and a tap still closes the screen.
        val url = intent.getStringExtra(EXTRA_IMAGE_URL) ?: return
        val fileStorageUseCase = component.fileStorageUseCase()
        lifecycleScope.launch {
            try {
                val file = fileStorageUseCase(url, cacheDir)
                // BitmapFactory.decodeFile returns null for a file it can't decode, and
                // setImageBitmap(null) then leaves the view blank instead of throwing.
                val bitmap = withContext(Dispatchers.IO) { BitmapFactory.decodeFile(file.path) }
                imageView.setImageBitmap(bitmap)
            } catch (e: Exception) {
                // A failure to fetch or decode is only logged with its URL; the screen stays open
                // and blank until tapped.
                Logger.warn(TAG, "Image not read from $url", e)
            }
        }
    }

    companion object {
        private const val TAG = "ImageViewerActivity"
        private const val EXTRA_IMAGE_URL = "IMAGE_URL"

        fun intent(context: Context, url: String): Intent =
            Intent(context, ImageViewerActivity::class.java).putExtra(EXTRA_IMAGE_URL, url)
    }
}

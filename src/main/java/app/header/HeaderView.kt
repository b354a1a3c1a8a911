/*
 * Inflates the header layout into this horizontal row, finds its back button, avatar, title and
 * description, and redraws them from each rendering. The back handler is read from the current
 * rendering at tap time, so render can change it after init.
 */
package app.header

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cc.uat.cdp.yesplay.R
import images.ImageLoader
import ui.Renderable

/**
 * The conversation's header: back button, avatar, title and description. The rendering's
 * onBackButtonClicked runs when the back button is tapped.
 */
class HeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs), Renderable<HeaderRendering> {

    private var rendering = HeaderRendering()
    private val backButton: ImageButton
    private val avatarView: ImageView
    private val titleView: TextView
    private val descriptionView: TextView
    private var imageUrl: String? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        View.inflate(context, R.layout.conversation_header, this)
        backButton = findViewById(R.id.headerBackButton)
        avatarView = findViewById(R.id.headerAvatar)
        titleView = findViewById(R.id.headerTitle)
        descriptionView = findViewById(R.id.headerDescription)
        backButton.setOnClickListener { rendering.onBackButtonClicked?.invoke() }
    }

    override fun render(renderingUpdate: (HeaderRendering) -> HeaderRendering) {
        rendering = renderingUpdate(rendering)
        val state = rendering.state
        titleView.text = state.title
        descriptionView.text = state.description
        descriptionView.visibility = if (state.description.isNullOrEmpty()) GONE else VISIBLE
        state.backgroundColor?.let { setBackgroundColor(it) }
        // The status bar colour is set only when the view's context is an Activity; otherwise the
        // value is ignored.
        state.statusBarColor?.let { (context as? Activity)?.window?.statusBarColor = it }
        state.titleColor?.let {
            titleView.setTextColor(it)
            descriptionView.setTextColor(it)
        }
        // imageUrl remembers the last URL loaded, so the avatar is reset and reloaded only when
        // the URL changes, not on every render.
        val url = state.imageUrl?.toString()
        if (url != imageUrl) {
            imageUrl = url
            // The placeholder is shown first, and it stays when the new URL is null or empty.
            avatarView.setImageResource(R.drawable.conversation_placeholder_icon)
            if (!url.isNullOrEmpty()) ImageLoader.load(url, avatarView)
        }
    }
}

/*
 * Builds one row of the conversations list from a layout resource and fills it from a
 * ConversationCellState each time render is called. The constructor inflates the layout into this
 * LinearLayout, sets padding and centring, and looks up the five child views once. render then
 * only writes text, colours, the avatar and the click handler into those views, so the same view
 * can be rendered again with another state.
 */
package cell

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cc.uat.cdp.yesplay.R
import images.ImageLoader

/**
 * One row of the conversations list: avatar, participant, last message, time and unread count.
 */
internal class ConversationCellView(context: Context) : LinearLayout(context) {

    private val avatarView: ImageView
    private val participantView: TextView
    private val lastMessageView: TextView
    private val timestampView: TextView
    private val unreadView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.conversation_cell, this, true)
        // PADDING_DP is in density-independent pixels: at density 2.0 the 12 dp becomes 24 pixels
        // on each side, truncated by toInt.
        val padding = (PADDING_DP * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        gravity = Gravity.CENTER_VERTICAL
        avatarView = findViewById(R.id.conversation_cell_avatar)
        participantView = findViewById(R.id.conversation_cell_participant)
        lastMessageView = findViewById(R.id.conversation_cell_last_message)
        timestampView = findViewById(R.id.conversation_cell_timestamp)
        unreadView = findViewById(R.id.conversation_cell_unread)
    }

    fun render(state: ConversationCellState) {
        // The placeholder until the avatar is read, and for a row without one.
        avatarView.setImageResource(R.drawable.conversation_cell_avatar_placeholder)
        // The tag is reset on every render, before any load for the new state's avatar starts;
        // without a URL the placeholder set above stays.
        avatarView.tag = null
        state.avatarUrl?.let { ImageLoader.load(it, avatarView) }
        participantView.text = state.participantName
        participantView.setTextColor(state.textColor)
        lastMessageView.text = state.lastMessage.orEmpty()
        lastMessageView.setTextColor(state.secondaryTextColor)
        timestampView.text = state.dateTimestamp.orEmpty()
        timestampView.setTextColor(state.secondaryTextColor)
        unreadView.text = state.unreadMessagesCount.toString()
        unreadView.backgroundTintList = ColorStateList.valueOf(state.badgeColor)
        // A count of 0 or below hides the badge with GONE, so it takes no space; its text and tint
        // are still set.
        unreadView.visibility = if (state.unreadMessagesCount > 0) View.VISIBLE else View.GONE
        // The listener is replaced on each render, so a click calls the onClick of the latest
        // state.
        setOnClickListener { state.onClick() }
    }

    private companion object {
        const val PADDING_DP = 12
    }
}

/*
 * Turns message and typing items into rows that are built again in code at each bind. The setters
 * only store callbacks and state in fields, and bind reads them, so a change shows once a row is
 * bound again. messageCell stacks three things: the author name, a line holding an optional avatar
 * and the bubble, and a status label. bubble picks the colours, builds the content for the message
 * kind and gives plain bubbles a shaped background. Text, image and file content gets postback
 * buttons under it when the message has any.
 */
package delegates

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import adapters.AdapterDelegate
import app.common.BubbleShape
import app.common.ConversationItem
import app.common.MessageDirection
import app.common.TailType
import app.common.ThemeColors
import app.conversation.FormStateFactory
import app.form.FieldEntry
import app.form.FieldGroup
import app.form.FormResponseView
import app.form.FormView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cc.uat.cdp.yesplay.R
import images.ImageInfo
import images.ImageLoader
import shapes.BubbleStyle
import shapes.CornerRadii
import uri.DefaultUriHandler
import uri.UriHandler
import zendesk.conversationkit.android.model.Field
import zendesk.conversationkit.android.model.MessageAction
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.MessageItem
import zendesk.conversationkit.android.model.MessageStatus

/**
 * Draws a message (author name, bubble, label under it) and the typing indicator. The bubble
 * holds the message's content: text, image, file, carousel, form or form response.
 */
class MessageContainerAdapterDelegate : AdapterDelegate<ConversationItem>() {

    /**
     * Copied into each form's updater at bind, so a form works on its own map and not on this one.
     */
    private var displayedForms: Map<String, FieldGroup> = emptyMap()
    private var onImageClick: (ImageInfo) -> Unit = {}
    /**
     * This listener, onImageClick, onFormSubmit and uriHandler are read when the tap happens, so a
     * newer value also serves rows bound earlier. onActionClick, onFieldChange and
     * onFormFocusChanged are instead passed by value at bind and stay as they were for rows
     * already drawn.
     */
    private var onMessageClick: (ConversationItem.MessageItem) -> Unit = {}
    private var onFormSubmit: (List<Field>, ConversationItem.MessageItem) -> Unit = { _, _ -> }
    private var onFieldChange: (FieldEntry, String) -> Unit = { _, _ -> }
    private var onFormFocusChanged: (Boolean) -> Unit = {}
    private var onActionClick: (String, String) -> Unit = { _, _ -> }
    private var uriHandler: UriHandler = DefaultUriHandler
    private var agentName: String = ""
    /**
     * While this is false the typing item binds to an empty frame.
     */
    private var typing: Boolean = false

    fun setDisplayedForms(value: Map<String, FieldGroup>) {
        displayedForms = value
    }

    fun setOnImageClickListener(value: (ImageInfo) -> Unit) {
        onImageClick = value
    }

    /**
     * Called when a failed message is tapped.
     */
    fun setOnMessageClickListener(value: (ConversationItem.MessageItem) -> Unit) {
        onMessageClick = value
    }

    fun setOnFormSubmitListener(value: (List<Field>, ConversationItem.MessageItem) -> Unit) {
        onFormSubmit = value
    }

    fun setOnFieldChangeListener(value: (FieldEntry, String) -> Unit) {
        onFieldChange = value
    }

    /**
     * Called with true when a form gains focus, false when it loses it.
     */
    fun setOnFormFocusChangeListener(value: (Boolean) -> Unit) {
        onFormFocusChanged = value
    }

    /**
     * Called with a postback button's action id and text.
     */
    fun setOnActionClickListener(value: (String, String) -> Unit) {
        onActionClick = value
    }

    fun setUriHandler(value: UriHandler) {
        uriHandler = value
    }

    fun setAgentName(value: String) {
        agentName = value
    }

    fun setTyping(typing: Boolean) {
        this.typing = typing
    }

    override fun isForViewType(item: ConversationItem): Boolean =
        item is ConversationItem.MessageItem || item is ConversationItem.TypingItem

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = CellViewHolder(parent)

    override fun onBindViewHolder(item: ConversationItem, holder: RecyclerView.ViewHolder) {
        val frame = (holder as CellViewHolder).frame
        // Clears what the recycled frame showed before, because each bind builds the row's views
        // again.
        frame.removeAllViews()
        when (item) {
            is ConversationItem.MessageItem -> frame.addView(messageCell(frame.context, item))
            is ConversationItem.TypingItem -> if (typing) frame.addView(typingCell(frame.context))
            else -> Unit
        }
    }

    private fun typingCell(context: Context): View = TextView(context).apply {
        text = context.getString(R.string.conversation_typing, agentName)
        setPadding(padding(context), padding(context), padding(context), padding(context))
    }

    private fun messageCell(context: Context, item: ConversationItem.MessageItem): View {
        val inbound = item.direction == MessageDirection.INBOUND
        val cell = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = if (inbound) Gravity.START else Gravity.END
            // The vertical padding is a quarter of the horizontal padding.
            setPadding(padding(context), padding(context) / 4, padding(context), padding(context) / 4)
        }
        item.authorName?.let { cell.addView(label(context, it, ThemeColors.getSecondaryTextColor())) }

        val line = LinearLayout(context).apply { gravity = Gravity.BOTTOM }
        // Only inbound messages that have an avatar URL get the avatar, sized as a square of the
        // icon dimension.
        if (inbound && item.avatarUrl != null) {
            val size = context.resources.getDimensionPixelSize(R.dimen.conversation_icon_size)
            line.addView(image(context, item.avatarUrl), LinearLayout.LayoutParams(size, size))
        }
        line.addView(bubble(context, item))
        cell.addView(line)

        // Items without bubble state get no label. A failed tail colours the label with the
        // theme's error colour, or with the bundled failed colour before a theme is applied.
        item.bubbleState?.let { state ->
            val color = if (state.tailType == TailType.FAILED) {
                context.themed(ThemeColors.getErrorColor(), R.color.conversation_failed_label)
            } else {
                ThemeColors.getSecondaryTextColor()
            }
            cell.addView(label(context, state.timestampLabel, color))
        }
        // Only failed messages get a click listener, and it is set on the whole cell.
        if (item.status is MessageStatus.Failed) cell.setOnClickListener { onMessageClick(item) }
        return cell
    }

    private fun bubble(context: Context, item: ConversationItem.MessageItem): View {
        // Outbound bubbles take the theme's accent; inbound ones, and outbound ones before a theme
        // is applied, the bundled colours.
        val themed = item.direction == MessageDirection.OUTBOUND && ThemeColors.getAccentColor() != 0
        // For example, an outbound message while the accent reads 0 gets the bundled outbound
        // colour and the bundled text colour; with a non-zero accent it gets the accent and the
        // on-accent colour.
        val bubbleColor = when {
            themed -> ThemeColors.getAccentColor()
            item.direction == MessageDirection.INBOUND -> ContextCompat.getColor(context, R.color.conversation_inbound_bubble)
            else -> ContextCompat.getColor(context, R.color.conversation_outbound_bubble)
        }
        val textColor = if (themed) ThemeColors.getOnAccentColor() else ContextCompat.getColor(context, R.color.conversation_bubble_text)
        // Carousel, form and form response return here, so they skip the background, corner radii
        // and padding below. Any other content kind shows the unsupported text.
        val content = when (val messageContent = item.message.content) {
            is MessageContent.Text -> textContent(context, messageContent, textColor)
            is MessageContent.Image -> imageContent(context, messageContent, textColor)
            is MessageContent.File -> fileContent(context, messageContent, textColor)
            is MessageContent.FileUpload -> text(context, messageContent.fileName, textColor)
            is MessageContent.Carousel -> return carouselContent(context, messageContent)
            is MessageContent.Form -> return formContent(context, messageContent, item)
            is MessageContent.FormResponse -> return formResponseContent(context, messageContent)
            else -> text(context, context.getString(R.string.conversation_unsupported), textColor)
        }
        // The radii are built from the large and small radius dimensions, the style for direction
        // and group position, and whether the content lays out left to right.
        val radii = CornerRadii.CornerRadiiBuilder(
            context.resources.getDimension(R.dimen.conversation_cell_radius),
            context.resources.getDimension(R.dimen.conversation_cell_small_radius),
            bubbleStyle(item.direction, item.shape),
            content.layoutDirection != View.LAYOUT_DIRECTION_RTL
        ).build()
        content.background = GradientDrawable().apply {
            setColor(bubbleColor)
            // GradientDrawable takes four x/y pairs in the order top-left, top-right,
            // bottom-right, bottom-left; each value is given twice, so every corner is circular.
            cornerRadii = floatArrayOf(
                radii.getLeft(), radii.getLeft(),
                radii.getTop(), radii.getTop(),
                radii.getRight(), radii.getRight(),
                radii.getBottom(), radii.getBottom(),
            )
        }
        content.setPadding(padding(context), padding(context), padding(context), padding(context))
        return content
    }

    private fun textContent(context: Context, content: MessageContent.Text, textColor: Int): View {
        val textView = text(context, content.text, textColor)
        linkify(textView)
        return withPostbacks(context, textView, content.actions)
    }

    private fun imageContent(context: Context, content: MessageContent.Image, textColor: Int): View {
        // The image is a fixed square. A tap passes its URL and media type to the image listener,
        // and a non-empty caption goes under it with its links made clickable.
        val size = context.resources.getDimensionPixelSize(R.dimen.conversation_image_size)
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val imageView = image(context, content.mediaUrl).apply {
            setOnClickListener { onImageClick(ImageInfo(content.mediaUrl, content.mediaType)) }
        }
        column.addView(imageView, LinearLayout.LayoutParams(size, size))
        if (!content.text.isNullOrEmpty()) column.addView(text(context, content.text, textColor).also(::linkify))
        return withPostbacks(context, column, content.actions)
    }

    private fun fileContent(context: Context, content: MessageContent.File, textColor: Int): View {
        // The name is the message text or, when that is null or empty, the part of the media URL
        // after its last slash.
        val name = content.text?.takeIf { it.isNotEmpty() } ?: content.mediaUrl.substringAfterLast('/')
        // The size is rounded up to whole kilobytes: 1500 gives (1500 + 1023) / 1024 = 2, shown as
        // " (2 KB)", and 1024 gives 1. A null size adds nothing.
        val size = content.mediaSize?.let { " (${(it + 1023) / 1024} KB)" }.orEmpty()
        return text(context, name + size, textColor).apply {
            // A tap hands the file's URL to the URI handler.
            setOnClickListener { uriHandler.onUriClicked(content.mediaUrl) }
        }
    }

    private fun carouselContent(context: Context, content: MessageContent.Carousel): View {
        val items = LinearLayout(context)
        // Cards sit side by side in one row that scrolls sideways.
        content.items.forEach { items.addView(carouselItem(context, it)) }
        return HorizontalScrollView(context).apply { addView(items) }
    }

    private fun carouselItem(context: Context, item: MessageItem): View {
        val size = context.resources.getDimensionPixelSize(R.dimen.conversation_image_size)
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding(context), padding(context), padding(context), padding(context))
            background = GradientDrawable().apply {
                setColor(ContextCompat.getColor(context, R.color.conversation_inbound_bubble))
                cornerRadius = context.resources.getDimension(R.dimen.conversation_cell_radius)
            }
        }
        // The image, when the card has one, is as wide as the card and half as tall.
        item.mediaUrl?.let { column.addView(image(context, it), LinearLayout.LayoutParams(size, size / 2)) }
        val textColor = ContextCompat.getColor(context, R.color.conversation_bubble_text)
        column.addView(text(context, item.title, textColor))
        item.description?.let { column.addView(text(context, it, textColor)) }
        // Only postback actions become buttons; other action kinds are not drawn.
        item.actions.filterIsInstance<MessageAction.Postback>().forEach { column.addView(context.postbackButton(it, onActionClick)) }
        return LinearLayout(context).apply {
            // The right padding spaces each card from the next, and the card's width is fixed to
            // the image size.
            setPadding(0, 0, padding(context), 0)
            addView(column, LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    private fun formContent(context: Context, content: MessageContent.Form, item: ConversationItem.MessageItem): View =
        FormView<Field>(context).apply {
            // The form id is the message id. A pending message marks the form pending, a failed
            // one makes it show its error, and a completed form reaches onFormSubmit together with
            // this message.
            render(
                FormStateFactory.createFormUpdater(
                    fields = content.fields,
                    onFormCompleted = { fields -> onFormSubmit(fields, item) },
                    onFormFocusChanged = onFormFocusChanged,
                    colorAccent = ThemeColors.getAccentColor(),
                    pending = item.status is MessageStatus.Pending,
                    onFormDisplayedFieldsChanged = onFieldChange,
                    mapOfDisplayedForm = displayedForms.toMutableMap(),
                    formId = item.id,
                    onActionColor = ThemeColors.getOnAccentColor(),
                    onDangerColor = ThemeColors.getErrorColor(),
                    focusedFieldBorderColor = ThemeColors.getAccentColor(),
                    fieldBorderColor = ThemeColors.getDisabledColor(),
                    textColor = ThemeColors.getTextColor(),
                    backgroundColor = ThemeColors.getBackgroundColor(),
                    showError = item.status is MessageStatus.Failed,
                )
            )
        }

    private fun formResponseContent(context: Context, content: MessageContent.FormResponse): View =
        FormResponseView(context).apply {
            // Shows the response's fields using the theme's disabled, background and text colours.
            render(
                FormStateFactory.createFieldsUpdater(
                    content.fields,
                    borderColor = ThemeColors.getDisabledColor(),
                    backgroundColor = ThemeColors.getBackgroundColor(),
                    textColor = ThemeColors.getTextColor(),
                )
            )
        }

    private fun withPostbacks(context: Context, content: View, actions: List<MessageAction>?): View {
        // A null action list, or one without postbacks, returns the content itself with no
        // wrapper.
        val postbacks = actions.orEmpty().filterIsInstance<MessageAction.Postback>()
        if (postbacks.isEmpty()) return content
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(content)
            postbacks.forEach { addView(context.postbackButton(it, onActionClick)) }
        }
    }

    // Web links in the text open through the UriHandler.
    private fun linkify(textView: TextView) {
        val spannable = SpannableString(textView.text)
        // addLinks returns false when the text holds no web URL; the text is then left as it was
        // and gets no movement method.
        if (!Linkify.addLinks(spannable, Linkify.WEB_URLS)) return
        // Each URLSpan is swapped for a ClickableSpan over the same range, so a tap goes to
        // uriHandler instead of the span's own handling.
        spannable.getSpans(0, spannable.length, URLSpan::class.java).forEach { span ->
            val start = spannable.getSpanStart(span)
            val end = spannable.getSpanEnd(span)
            spannable.removeSpan(span)
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = uriHandler.onUriClicked(span.url)
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = spannable
        // Without LinkMovementMethod the spans would not receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun text(context: Context, value: String, color: Int): TextView = TextView(context).apply {
        text = value
        // A colour of 0 means no theme yet, so the TextView keeps its default colour.
        if (color != 0) setTextColor(color)
    }

    private fun label(context: Context, value: String, color: Int): TextView = text(context, value, color).apply {
        textSize = 12f
    }

    private fun image(context: Context, url: String): ImageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
        // The placeholder is set before the load starts, so it shows unless the loader replaces
        // it.
        setImageResource(R.drawable.conversation_placeholder_image)
        ImageLoader.load(url, this)
    }

    private fun padding(context: Context): Int = context.resources.getDimensionPixelSize(R.dimen.conversation_cell_padding)

    /**
     * The branches cover every direction and shape, so a new MessageDirection or BubbleShape value
     * needs a branch here before the code compiles.
     */
    private fun bubbleStyle(direction: MessageDirection, shape: BubbleShape): BubbleStyle = when (direction) {
        MessageDirection.INBOUND -> when (shape) {
            BubbleShape.STANDALONE -> BubbleStyle.INBOUND_SINGLE
            BubbleShape.GROUP_TOP -> BubbleStyle.INBOUND_TOP
            BubbleShape.GROUP_MIDDLE -> BubbleStyle.INBOUND_MIDDLE
            BubbleShape.GROUP_BOTTOM -> BubbleStyle.INBOUND_BOTTOM
        }
        MessageDirection.OUTBOUND -> when (shape) {
            BubbleShape.STANDALONE -> BubbleStyle.OUTBOUND_SINGLE
            BubbleShape.GROUP_TOP -> BubbleStyle.OUTBOUND_TOP
            BubbleShape.GROUP_MIDDLE -> BubbleStyle.OUTBOUND_MIDDLE
            BubbleShape.GROUP_BOTTOM -> BubbleStyle.OUTBOUND_BOTTOM
        }
    }
}

/*
 * Holds the callbacks and screen state that a conversation screen needs, and uses a nested Builder
 * to assemble them. Each value starts in the Builder as a default, is replaced by chained setters
 * or updateState, and is read once by the outer constructor when build() runs. toBuilder()
 * reverses this: it loads every value of an existing rendering back into a new Builder, so a
 * caller can change one callback or the state and build a fresh instance while the original stays
 * unchanged.
 */
package app.conversation

import carousel.CarouselAction
import app.common.ConversationItem
import app.form.FieldEntry
import messagecell.DefaultMessageHandlers
import uri.DefaultUriHandler
import uri.UriHandler
import zendesk.conversationkit.android.model.Field
import zendesk.conversationkit.android.model.MessageAction

/**
 * Every property is initialised from the Builder's getters during construction. Setter calls made
 * on the same Builder afterwards do not reach an instance that was already built. Apart from
 * fallbackAction, the properties are read-only vals.
 */
class ConversationRendering(builder: Builder) {

    val formFocusChanged: (Boolean) -> Unit = builder.formFocusChanged
    val backButtonClicked: () -> Unit = builder.backButtonClicked
    val sendButtonClicked: (String) -> Unit = builder.sendButtonClicked
    val attachButtonClicked: (Int) -> Unit = builder.attachButtonClicked
    val replyActionSelected: (MessageAction.Reply) -> Unit = builder.replyActionSelected
    val failedMessageClicked: (ConversationItem) -> Unit = builder.failedMessageClicked
    val retryConnectionClicked: () -> Unit = builder.retryConnectionClicked
    val uriHandler: UriHandler = builder.uriHandler
    val carouselAction: (CarouselAction) -> Unit = builder.carouselAction
    val sendPostbackMessage: (String, String) -> Unit = builder.sendPostbackMessage
    val formCompleted: (List<Field>, ConversationItem) -> Unit = builder.formCompleted
    val typing: () -> Unit = builder.typing
    val composerTextChanged: (String) -> Unit = builder.composerTextChanged
    val deniedPermissionActionClicked: () -> Unit = builder.deniedPermissionActionClicked
    val deniedPermissionDismissed: () -> Unit = builder.deniedPermissionDismissed
    val formDisplayedFieldsChanged: (FieldEntry, String) -> Unit = builder.formDisplayedFieldsChanged
    val loadMoreMessages: (Double) -> Unit = builder.loadMoreMessages
    val retryLoadMoreClicked: (Double) -> Unit = builder.retryLoadMoreClicked
    /**
     * The setter is private, so only code inside this class could reassign it. Callers change the
     * fallback by calling toBuilder(), then setFallbackAction, then build(), which yields a new
     * instance.
     */
    var fallbackAction: () -> Unit = builder.fallbackAction
        private set
    val seeLatestClicked: () -> Unit = builder.seeLatestClicked
    val postbackFailedDismissed: () -> Unit = builder.postbackFailedDismissed
    /**
     * The screen state travels with the callbacks. It is changed only through Builder.updateState
     * followed by a rebuild.
     */
    val state: ConversationScreenState = builder.state

    /**
     * Produces a rendering holding only the Builder defaults: empty lambdas, the
     * DefaultMessageHandlers callbacks, DefaultUriHandler and a new ConversationScreenState.
     */
    constructor() : this(Builder())

    /**
     * Starts a Builder preloaded with all 22 values of this instance. For example,
     * rendering.toBuilder().setTyping(t).build() returns a new rendering whose typing is t and
     * whose other 21 values are the same references as before. The receiver is not modified.
     */
    fun toBuilder(): Builder = Builder(this)

    /**
     * Mutable staging area for one rendering. The private fields hold the pending values and the
     * public getters below expose them to the outer constructor. The Builder can be reused: each
     * build() reads whatever the fields hold at that moment.
     */
    class Builder {

        // Callbacks given an empty lambda default do nothing when invoked, so the screen can call
        // them without a null check even if they were never set.
        private var backButtonClickedValue: () -> Unit = {}
        private var sendButtonClickedValue: (String) -> Unit = {}
        private var attachButtonClickedValue: (Int) -> Unit = {}
        // These defaults are the values returned by DefaultMessageHandlers factory calls, and the
        // calls run each time a Builder is created. The copy constructor overwrites them.
        private var replyActionSelectedValue: (MessageAction.Reply) -> Unit = DefaultMessageHandlers.replyActionSelected()
        private var failedMessageClickedValue: (ConversationItem) -> Unit = DefaultMessageHandlers.failedMessageClicked()
        private var retryConnectionClickedValue: () -> Unit = DefaultMessageHandlers.retryConnectionClicked()
        // Stays DefaultUriHandler unless setUriHandler or the copy constructor replaces it.
        private var uriHandlerValue: UriHandler = DefaultUriHandler
        private var carouselActionValue: (CarouselAction) -> Unit = DefaultMessageHandlers.carouselAction()
        private var sendPostbackMessageValue: (String, String) -> Unit = DefaultMessageHandlers.sendPostbackMessage()
        private var formCompletedValue: (List<Field>, ConversationItem) -> Unit = DefaultMessageHandlers.formCompleted()
        private var formFocusChangedValue: (Boolean) -> Unit = {}
        private var formDisplayedFieldsChangedValue: (FieldEntry, String) -> Unit = { _, _ -> }
        private var typingValue: () -> Unit = {}
        private var composerTextChangedValue: (String) -> Unit = {}
        private var deniedPermissionActionClickedValue: () -> Unit = {}
        private var deniedPermissionDismissedValue: () -> Unit = {}
        private var loadMoreMessagesValue: (Double) -> Unit = {}
        private var retryLoadMoreClickedValue: (Double) -> Unit = {}
        private var fallbackActionValue: () -> Unit = {}
        private var seeLatestClickedValue: () -> Unit = {}
        private var postbackFailedDismissedValue: () -> Unit = {}
        // Each new Builder starts from its own freshly constructed ConversationScreenState.
        private var stateValue = ConversationScreenState()

        // Public entry point that starts from the defaults. The outer class's no-arg constructor
        // uses it.
        constructor()

        // Delegating to this() first runs all the field initialisers, including the
        // DefaultMessageHandlers calls, and then every one of them is overwritten. The assignments
        // are independent, so their order does not matter. Only references are assigned, so the
        // new Builder shares the same lambda and state objects as the rendering.
        internal constructor(rendering: ConversationRendering) : this() {
            backButtonClickedValue = rendering.backButtonClicked
            sendButtonClickedValue = rendering.sendButtonClicked
            attachButtonClickedValue = rendering.attachButtonClicked
            replyActionSelectedValue = rendering.replyActionSelected
            failedMessageClickedValue = rendering.failedMessageClicked
            retryConnectionClickedValue = rendering.retryConnectionClicked
            uriHandlerValue = rendering.uriHandler
            carouselActionValue = rendering.carouselAction
            sendPostbackMessageValue = rendering.sendPostbackMessage
            formCompletedValue = rendering.formCompleted
            formFocusChangedValue = rendering.formFocusChanged
            formDisplayedFieldsChangedValue = rendering.formDisplayedFieldsChanged
            typingValue = rendering.typing
            composerTextChangedValue = rendering.composerTextChanged
            deniedPermissionActionClickedValue = rendering.deniedPermissionActionClicked
            deniedPermissionDismissedValue = rendering.deniedPermissionDismissed
            loadMoreMessagesValue = rendering.loadMoreMessages
            retryLoadMoreClickedValue = rendering.retryLoadMoreClicked
            fallbackActionValue = rendering.fallbackAction
            seeLatestClickedValue = rendering.seeLatestClicked
            postbackFailedDismissedValue = rendering.postbackFailedDismissed
            stateValue = rendering.state
        }

        /**
         * Assigns [onAttachButtonClicked] to be called when the attach button is clicked.
         */
        fun setAttachButtonClicked(onAttachButtonClicked: (Int) -> Unit) = apply {
            // Each setter wraps its assignment in apply, so it returns this same Builder and calls
            // can be chained. Setting the same callback twice keeps only the last value.
            attachButtonClickedValue = onAttachButtonClicked
        }

        /**
         * Assigns [onBackButtonClicked] to be called when the back button is clicked.
         */
        fun setBackButtonClicked(onBackButtonClicked: () -> Unit) = apply {
            backButtonClickedValue = onBackButtonClicked
        }

        /**
         * Assigns [onCarouselAction] to be called when a carousel action is triggered.
         */
        fun setCarouselAction(onCarouselAction: (CarouselAction) -> Unit) = apply {
            carouselActionValue = onCarouselAction
        }

        /**
         * Assigns [onDeniedPermissionActionClicked] to be called when the denied permission action is clicked.
         */
        fun setDeniedPermissionActionClicked(onDeniedPermissionActionClicked: () -> Unit) = apply {
            deniedPermissionActionClickedValue = onDeniedPermissionActionClicked
        }

        /**
         * Assigns [onDeniedPermissionDismissed] to be called when the denied permission is dismissed.
         */
        fun setDeniedPermissionDismissed(onDeniedPermissionDismissed: () -> Unit) = apply {
            deniedPermissionDismissedValue = onDeniedPermissionDismissed
        }

        /**
         * Assigns [onFailedMessageClicked] to be called when the user taps on a failed message.
         */
        fun setFailedMessageClicked(onFailedMessageClicked: (ConversationItem) -> Unit) = apply {
            failedMessageClickedValue = onFailedMessageClicked
        }

        /**
         * Assigns [onFormCompleted] to be called when a form is completed.
         */
        fun setFormCompleted(onFormCompleted: (List<Field>, ConversationItem) -> Unit) = apply {
            formCompletedValue = onFormCompleted
        }

        /**
         * Assigns [onFormDisplayedFieldsChanged] to be called when the displayed fields on the form changes.
         */
        fun setFormDisplayedFieldsChanged(onFormDisplayedFieldsChanged: (FieldEntry, String) -> Unit) = apply {
            formDisplayedFieldsChangedValue = onFormDisplayedFieldsChanged
        }

        /**
         * Assigns [onFormFocusChanged] to be called when the focus on the form changes.
         */
        fun setFormFocusChanged(onFormFocusChanged: (Boolean) -> Unit) = apply {
            formFocusChangedValue = onFormFocusChanged
        }

        /**
         * Assigns [onLoadMoreMessages] to be called when more messages should be loaded.
         */
        fun setLoadMoreMessages(onLoadMoreMessages: (Double) -> Unit) = apply {
            // The Double argument is passed through untouched. This class neither produces it nor
            // checks it.
            loadMoreMessagesValue = onLoadMoreMessages
        }

        /**
         * Assigns [onMessageComposerTextChanged] to be called when the message composer text changes.
         */
        fun setComposerTextChanged(onMessageComposerTextChanged: (String) -> Unit) = apply {
            composerTextChangedValue = onMessageComposerTextChanged
        }

        /**
         * Assigns [onPostbackFailedDismissedListener] to be called when the postback failure notice is dismissed.
         */
        fun setPostbackFailedDismissed(onPostbackFailedDismissedListener: () -> Unit) = apply {
            postbackFailedDismissedValue = onPostbackFailedDismissedListener
        }

        /**
         * Assigns [onReplyActionSelected] to be called when a reply action of a message is tapped.
         */
        fun setReplyActionSelected(onReplyActionSelected: (MessageAction.Reply) -> Unit) = apply {
            replyActionSelectedValue = onReplyActionSelected
        }

        /**
         * Assigns [onRetryConnectionClickedListener] to be invoked when the retry connection button is clicked.
         */
        fun setRetryConnectionClicked(onRetryConnectionClickedListener: () -> Unit) = apply {
            retryConnectionClickedValue = onRetryConnectionClickedListener
        }

        /**
         * Assigns [onRetryLoadMoreClickedListener] to be invoked when the retry load more button is clicked.
         */
        fun setRetryLoadMoreClicked(onRetryLoadMoreClickedListener: (Double) -> Unit) = apply {
            // Takes the same (Double) -> Unit shape as setLoadMoreMessages but is stored
            // separately, so retrying and first-time loading can have different handlers.
            retryLoadMoreClickedValue = onRetryLoadMoreClickedListener
        }

        /**
         * Assigns [onFallbackAction] as the fallback action.
         */
        fun setFallbackAction(onFallbackAction: () -> Unit) = apply {
            // Writes the Builder field that the outer class's fallbackAction is initialised from
            // at build time. This is how the fallback of a built instance changes.
            fallbackActionValue = onFallbackAction
        }

        /**
         * Assigns [onSeeLatestClickedListener] to be invoked when the see latest button is clicked.
         */
        fun setSeeLatestClicked(onSeeLatestClickedListener: () -> Unit) = apply {
            seeLatestClickedValue = onSeeLatestClickedListener
        }

        /**
         * Assigns [onSendButtonClicked] to be called when the send button is clicked.
         */
        fun setSendButtonClicked(onSendButtonClicked: (String) -> Unit) = apply {
            sendButtonClickedValue = onSendButtonClicked
        }

        /**
         * Assigns [onSendPostbackMessage] to be called to send a postback message.
         */
        fun setSendPostbackMessage(onSendPostbackMessage: (String, String) -> Unit) = apply {
            sendPostbackMessageValue = onSendPostbackMessage
        }

        /**
         * Assigns [onTyping] to be called when the user is typing.
         */
        fun setTyping(onTyping: () -> Unit) = apply {
            typingValue = onTyping
        }

        /**
         * Assigns [uriHandler] to be used for handling uris.
         */
        fun setUriHandler(uriHandler: UriHandler) = apply {
            // Replaces the whole handler object, not a single callback. Every URI the rendering
            // hands off goes to the new handler.
            uriHandlerValue = uriHandler
        }

        // State is changed by transformation, not by assignment: the lambda receives the current
        // state and its result becomes the new state. Calls compose in order, so
        // updateState(f).updateState(g) leaves g(f(s)). If stateUpdate throws, the assignment
        // never happens and the previous state remains.
        fun updateState(stateUpdate: (ConversationScreenState) -> ConversationScreenState): Builder = apply {
            stateValue = stateUpdate(stateValue)
        }

        // Each call creates a new ConversationRendering from the Builder's current values. Two
        // builds with no change in between produce separate instances that share the same lambda
        // and state references.
        fun build(): ConversationRendering {
            return ConversationRendering(this)
        }

        // These read-only getters are what the outer constructor reads. Each one returns its
        // private field's current value, so a value set before build() is the value the rendering
        // receives.
        val attachButtonClicked: (Int) -> Unit
            get() = attachButtonClickedValue
        val backButtonClicked: () -> Unit
            get() = backButtonClickedValue
        val carouselAction: (CarouselAction) -> Unit
            get() = carouselActionValue
        val deniedPermissionActionClicked: () -> Unit
            get() = deniedPermissionActionClickedValue
        val deniedPermissionDismissed: () -> Unit
            get() = deniedPermissionDismissedValue
        val failedMessageClicked: (ConversationItem) -> Unit
            get() = failedMessageClickedValue
        val formCompleted: (List<Field>, ConversationItem) -> Unit
            get() = formCompletedValue
        val formDisplayedFieldsChanged: (FieldEntry, String) -> Unit
            get() = formDisplayedFieldsChangedValue
        val formFocusChanged: (Boolean) -> Unit
            get() = formFocusChangedValue
        val loadMoreMessages: (Double) -> Unit
            get() = loadMoreMessagesValue
        val composerTextChanged: (String) -> Unit
            get() = composerTextChangedValue
        val postbackFailedDismissed: () -> Unit
            get() = postbackFailedDismissedValue
        val replyActionSelected: (MessageAction.Reply) -> Unit
            get() = replyActionSelectedValue
        val retryConnectionClicked: () -> Unit
            get() = retryConnectionClickedValue
        // Returns the pending fallback, which the outer class copies into its privately settable
        // fallbackAction.
        val fallbackAction: () -> Unit
            get() = fallbackActionValue
        val retryLoadMoreClicked: (Double) -> Unit
            get() = retryLoadMoreClickedValue
        val seeLatestClicked: () -> Unit
            get() = seeLatestClickedValue
        val sendButtonClicked: (String) -> Unit
            get() = sendButtonClickedValue
        val sendPostbackMessage: (String, String) -> Unit
            get() = sendPostbackMessageValue
        val typing: () -> Unit
            get() = typingValue
        val uriHandler: UriHandler
            get() = uriHandlerValue
        // Returns the state after every updateState applied so far, or the initial
        // ConversationScreenState if updateState was never called.
        val state: ConversationScreenState
            get() = stateValue
    }
}

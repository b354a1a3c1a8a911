package app.form

import android.text.InputType

/**
 * A form field as the form view shows it: its [style] (label, placeholder, answer, colours), the
 * form's [value] made from that style, the input type and the callbacks set through [FieldMapper].
 */
sealed class FieldItem<T> {
    abstract val style: FieldStyle
    abstract val inputType: Int
    abstract val events: FieldEvents<T>
    abstract val value: T

    /** The answer as entered: the text, the email address or the selected option's value. */
    abstract val answer: String?

    abstract fun withAnswer(answer: String?): FieldItem<T>

    abstract fun withColors(textColor: Int, focusedBorderColor: Int, borderColor: Int, onDangerColor: Int): FieldItem<T>

    abstract fun withEvents(update: (FieldEvents<T>) -> FieldEvents<T>): FieldItem<T>

    /** Takes [answer] and reports the new value and the draft. */
    fun answered(answer: String?): FieldItem<T> = withAnswer(answer).also {
        // Callbacks come from the new item, which keeps the same events as before, because
        // withAnswer never touches them. The value is reported before the draft.
        it.events.onValueChanged(it.value)
        // This is the raw answer passed in, not it.answer. A select answer matching no option
        // clears the selection but still reaches the draft as given.
        it.events.onDraftChanged(answer)
    }

    /**
     * The answer lives inside style for every subtype; value and answer are read from it on each
     * access, never stored apart.
     */
    data class TextItem<T>(
        override val style: FieldStyle.Text,
        val normalize: (FieldStyle.Text) -> T,
        override val inputType: Int = InputType.TYPE_CLASS_TEXT,
        override val events: FieldEvents<T> = FieldEvents(),
    ) : FieldItem<T>() {
        /**
         * normalize runs again on every read of value, including once per answered call.
         */
        override val value: T get() = normalize(style)
        override val answer: String? get() = style.text
        override fun withAnswer(answer: String?) = copy(style = style.copy(text = answer))
        override fun withColors(textColor: Int, focusedBorderColor: Int, borderColor: Int, onDangerColor: Int) =
            copy(style = style.copy(textColor = textColor, focusedBorderColor = focusedBorderColor, borderColor = borderColor, onDangerColor = onDangerColor))
        override fun withEvents(update: (FieldEvents<T>) -> FieldEvents<T>) = copy(events = update(events))

        class Builder<T>(private val normalize: (FieldStyle.Text) -> T) {
            private var style = FieldStyle.Text()
            private var inputType = InputType.TYPE_CLASS_TEXT

            // Updaters compose: each call receives the style left by the previous one, starting
            // from the defaults.
            fun setStyleUpdater(styleUpdate: (FieldStyle.Text) -> FieldStyle.Text) = apply { style = styleUpdate(style) }

            fun setInputType(inputType: Int) = apply { this.inputType = inputType }

            // Built items carry empty FieldEvents; the form's callbacks are added afterwards
            // through withEvents.
            fun build() = TextItem(style, normalize, inputType)
        }
    }

    data class EmailItem<T>(
        override val style: FieldStyle.Email,
        val normalize: (FieldStyle.Email) -> T,
        override val events: FieldEvents<T> = FieldEvents(),
    ) : FieldItem<T>() {
        /**
         * Fixed per type, unlike TextItem, whose input type comes from its constructor or builder.
         */
        override val inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        override val value: T get() = normalize(style)
        override val answer: String? get() = style.email
        override fun withAnswer(answer: String?) = copy(style = style.copy(email = answer))
        override fun withColors(textColor: Int, focusedBorderColor: Int, borderColor: Int, onDangerColor: Int) =
            copy(style = style.copy(textColor = textColor, focusedBorderColor = focusedBorderColor, borderColor = borderColor, onDangerColor = onDangerColor))
        override fun withEvents(update: (FieldEvents<T>) -> FieldEvents<T>) = copy(events = update(events))

        class Builder<T>(private val normalize: (FieldStyle.Email) -> T) {
            private var style = FieldStyle.Email()

            fun setStyleUpdater(styleUpdate: (FieldStyle.Email) -> FieldStyle.Email) = apply { style = styleUpdate(style) }

            fun build() = EmailItem(style, normalize)
        }
    }

    /** Its input only shows the chosen option; the options are picked from a list below it. */
    data class SelectItem<T>(
        override val style: FieldStyle.Select,
        val normalize: (FieldStyle.Select) -> T,
        override val events: FieldEvents<T> = FieldEvents(),
    ) : FieldItem<T>() {
        override val inputType = InputType.TYPE_TEXT_VARIATION_FILTER
        override val value: T get() = normalize(style)
        /**
         * When several options share a value, all of them are selected and the first one's value
         * is the answer.
         */
        override val answer: String? get() = style.select.firstOrNull()?.value
        /**
         * Selects by value from style.options. A null answer or one matching no option leaves the
         * selection empty, which validation then refuses.
         */
        override fun withAnswer(answer: String?) = copy(style = style.copy(select = style.options.filter { it.value == answer }))
        override fun withColors(textColor: Int, focusedBorderColor: Int, borderColor: Int, onDangerColor: Int) =
            copy(style = style.copy(textColor = textColor, focusedBorderColor = focusedBorderColor, borderColor = borderColor, onDangerColor = onDangerColor))
        override fun withEvents(update: (FieldEvents<T>) -> FieldEvents<T>) = copy(events = update(events))

        class Builder<T>(private val normalize: (FieldStyle.Select) -> T) {
            private var style = FieldStyle.Select()

            fun setStyleUpdater(styleUpdate: (FieldStyle.Select) -> FieldStyle.Select) = apply { style = styleUpdate(style) }

            fun build() = SelectItem(style, normalize)
        }
    }
}

/** What a field reports to its form. */
data class FieldEvents<T>(
    val onValueChanged: (T) -> Unit = {},
    /** The answer as entered, kept as the form's draft. */
    val onDraftChanged: (String?) -> Unit = {},
    val onSelectionChanged: () -> Unit = {},
    val onFocusChanged: (Boolean) -> Unit = {},
    /** A select field's option was chosen: the form moves on. */
    val onNext: () -> Unit = {},
)

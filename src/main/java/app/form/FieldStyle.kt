/*
 * Describes three kinds of form field, text, email and select, as immutable data classes under one
 * sealed parent, so a when over FieldStyle can cover every kind without an else branch. Each kind
 * shares placeholder, label and four color values with the parent and adds its own content fields.
 * Each has a nested builder that starts from the all-defaults instance. Every setter swaps in a
 * copy with one field changed, so build just hands back the latest copy.
 */
package app.form

/**
 * Subclasses override every property, so reading any of them through a FieldStyle reference
 * returns the subclass value. This includes onDangerColor and textColor, which are not forwarded
 * to this constructor.
 */
sealed class FieldStyle(
    open val placeholder: String?,
    open val label: String?,
    open val borderColor: Int = 0x00000000,
    open val focusedBorderColor: Int = 0x00000000,
    open val onDangerColor: Int = 0x00000000,
    open val textColor: Int = 0x00000000
) {
    /**
     * Length bounds default to 0 and Int.MAX_VALUE, so neither side limits the text unless set.
     */
    data class Text(
        val text: String? = null,
        val minLength: Int = 0,
        val maxLength: Int = Int.MAX_VALUE,
        override val placeholder: String? = null,
        override val label: String? = null,
        override val onDangerColor: Int = 0x00000000,
        override val borderColor: Int = 0x00000000,
        override val focusedBorderColor: Int = 0x00000000,
        override val textColor: Int = 0x00000000
    ) : FieldStyle(placeholder, label, borderColor, focusedBorderColor) {
        class TextStyleBuilder {

            /**
             * Holds the value in progress. Because each setter replaces it with a new Text, a
             * result returned by an earlier build is not changed by later setter calls.
             */
            private var style = Text()

            fun setText(text: String?): TextStyleBuilder {
                style = style.copy(text = text)
                return this
            }

            fun setMinLength(minLength: Int): TextStyleBuilder {
                // Negative values are raised to 0, for example setMinLength(-5) stores 0;
                // setMaxLength applies no such clamp.
                style = style.copy(minLength = minLength.coerceAtLeast(0))
                return this
            }

            fun setMaxLength(maxLength: Int): TextStyleBuilder {
                style = style.copy(maxLength = maxLength)
                return this
            }


            fun setPlaceholder(placeholder: String?): TextStyleBuilder {
                style = style.copy(placeholder = placeholder)
                return this
            }

            fun setLabel(label: String?): TextStyleBuilder {
                style = style.copy(label = label)
                return this
            }

            /**
             * Color fields keep their defaults here, since the builder offers no setters for them;
             * use copy on the result to change them.
             */
            fun build(): Text {
                return style
            }
        }
    }

    data class Email(
        val email: String? = null,
        override val placeholder: String? = null,
        override val label: String? = null,
        override val onDangerColor: Int = 0x00000000,
        override val borderColor: Int = 0x00000000,
        override val focusedBorderColor: Int = 0x00000000,
        override val textColor: Int = 0x00000000
    ) : FieldStyle(placeholder, label, borderColor, focusedBorderColor) {
        class EmailStyleBuilder {
            /**
             * Follows the same copy-on-set pattern as the text builder, so built instances stay
             * independent of later changes.
             */
            private var style = Email()
            fun setEmail(email: String?): EmailStyleBuilder {
                style = style.copy(email = email)
                return this
            }

            fun setPlaceholder(placeholder: String?): EmailStyleBuilder {
                style = style.copy(placeholder = placeholder)
                return this
            }

            fun setLabel(label: String?): EmailStyleBuilder {
                style = style.copy(label = label)
                return this
            }

            fun build(): Email {
                return style
            }
        }
    }

    data class Select(
        val options: List<SelectOption> = emptyList(),
        val select: List<SelectOption> = emptyList(),
        override val placeholder: String? = null,
        override val label: String? = null,
        override val onDangerColor: Int = 0x00000000,
        override val borderColor: Int = 0x00000000,
        override val focusedBorderColor: Int = 0x00000000,
        override val textColor: Int = 0x00000000
    ) : FieldStyle(placeholder, label, borderColor, focusedBorderColor) {
        class SelectStyleBuilder {

            private var style = Select()

            /**
             * The list is stored by reference, since data class copy does not duplicate it, so
             * later changes to a mutable list passed in show up in the style.
             */
            fun setOptions(options: List<SelectOption>): SelectStyleBuilder {
                style = style.copy(options = options)
                return this
            }

            fun setSelect(select: List<SelectOption>): SelectStyleBuilder {
                style = style.copy(select = select)
                return this
            }

            fun setPlaceholder(placeholder: String?): SelectStyleBuilder {
                style = style.copy(placeholder = placeholder)
                return this
            }

            fun setLabel(label: String?): SelectStyleBuilder {
                style = style.copy(label = label)
                return this
            }

            /**
             * Returns the current instance, so calling build twice with no setter in between gives
             * the same object.
             */
            fun build(): Select {
                return style
            }
        }

    }
}

/*
 * Turns the conversation and web settings DTOs into their domain types; both overloads build the
 * domain object with no arguments, so nothing from the DTO carries over.
 */
package messagingsettings

import settings.ConversationSettings
import settings.WebSettings
import zendesk.android.settings.internal.model.ConversationSettingsDto
import zendesk.android.settings.internal.model.WebSettingsDto

internal object SettingsMapper {

    fun map(dto: ConversationSettingsDto): ConversationSettings = ConversationSettings()

    fun map(dto: WebSettingsDto): WebSettings = WebSettings()
}

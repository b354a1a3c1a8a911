package zendesk.android.settings.internal

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import core.Outcome
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url
import zendesk.android.settings.internal.model.SettingsDto

/**
 * Fetches the settings from the URL the SDK's caller gave.
 */
internal class SettingsService(private val settingsUrl: String) {

    private interface SettingsApi {
        @GET
        suspend fun getSettings(@Url url: String): SettingsDto
    }

    /**
     * A failed request, an error answer or an unreadable body is returned as a Failure.
     */
    suspend fun fetchSettings(): Outcome<SettingsDto, Throwable> = try {
        val api = Retrofit.Builder()
            .baseUrl(settingsUrl.toHttpUrl().resolve("/")!!)
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
            .build()
            .create(SettingsApi::class.java)
        // @Url overrides the base, so the request goes to settingsUrl in full.
        Outcome.Success(api.getSettings(settingsUrl))
    } catch (e: Exception) {
        // Only Exception subtypes are caught and returned as a Failure.
        Outcome.Failure(e)
    }
}

package lorlavex.rest

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Builds the REST clients for one app. [baseUrl] comes from the fetched settings and must end in
 * "/", as every path of [SunshineConversationsApi] is relative.
 */
internal class RestClientFactory(
    private val appId: String,
    private val baseUrl: String,
    private val restClientFiles: RestClientFiles
) {

    /**
     * One Moshi serves every client of this factory. Its reflection adapter reads Kotlin classes
     * that have no generated adapters.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    fun createRestClient(integrationId: String, clientVersion: String): AppRestClient =
        AppRestClient(appId, createApi(integrationId, clientVersion, null))

    fun createUserRestClient(
        integrationId: String,
        appUserId: String,
        clientVersion: String,
        clientId: String
    ): UserRestClient =
        UserRestClient(appId, appUserId, createApi(integrationId, clientVersion, clientId), restClientFiles)

    /**
     * The integration id, client version and client id travel as headers on every request.
     */
    private fun createApi(integrationId: String, clientVersion: String, clientId: String?): SunshineConversationsApi {
        // Each client gets its own OkHttpClient, so the headers it adds are fixed when the client
        // is made.
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                    .header("x-integration-id", integrationId)
                    .header("x-client-version", clientVersion)
                // The client id header is added only for user clients. The app client is made
                // without a client id.
                clientId?.let { request.header("x-smooch-clientid", it) }
                chain.proceed(request.build())
            }
            .build()
        // Retrofit rejects a baseUrl that does not end in "/" when the client is built.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(SunshineConversationsApi::class.java)
    }
}

package network

import api.ApiClient
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The screens' REST client: an OkHttp client with the graph's interceptor, converting JSON through the
 * [ApiClient], with the base URL the graph is given.
 */
class NetworkModule {

    fun provideApiClient(): ApiClient = ApiClient()

    /**
     * Uses the ApiClient's Moshi, so REST bodies are read with the same adapters the graph's other
     * users get.
     */
    fun provideConverterFactory(apiClient: ApiClient): Converter.Factory = MoshiConverterFactory.create(apiClient.moshi)

    /**
     * Only the given interceptor is added; all other OkHttp defaults stay.
     */
    fun provideOkHttpClient(interceptor: Interceptor): OkHttpClient =
        OkHttpClient.Builder().addInterceptor(interceptor).build()

    /**
     * [baseUrl] is the address the channel's settings come from; the client resolves against its root.
     */
    fun provideRestClient(baseUrl: String, okHttpClient: OkHttpClient, converterFactory: Converter.Factory): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl.toHttpUrlRoot())
            .client(okHttpClient)
            .addConverterFactory(converterFactory)
            .build()
}

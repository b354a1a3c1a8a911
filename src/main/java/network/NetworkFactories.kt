/*
 * Dependency-injection factories that wire the screens' Retrofit client. Each get() delegates to
 * NetworkModule with its inputs read from providers at call time: the ApiClient feeds the
 * converter, the interceptor feeds the OkHttp client, and both, together with the base URL, feed
 * Retrofit. The factories without inputs are single shared instances; the others hold the module.
 */
package network

import api.ApiClient
import dagger.internal.Factory
import javax.inject.Provider
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import zendesk.factory.PassthroughInterceptor

/**
 * Keeps only the scheme, host and port, with path "/"; any path, query or fragment is dropped.
 * toHttpUrl throws on a string that is not an http or https URL, and the "!!" holds because
 * resolving "/" always succeeds.
 */
internal fun String.toHttpUrlRoot() = toHttpUrl().resolve("/")!!

class NetworkApiClientFactory(private val module: NetworkModule) : Factory<ApiClient> {
    /**
     * Each call constructs a new ApiClient, since provideApiClient builds one each time.
     */
    override fun get(): ApiClient = module.provideApiClient()

    companion object {
        @JvmStatic
        fun create(module: NetworkModule) = NetworkApiClientFactory(module)
    }
}

class NetworkAdapterFactory(
    private val module: NetworkModule,
    private val apiClient: Provider<ApiClient>,
) : Factory<Converter.Factory> {
    /**
     * The converter uses the Moshi of whichever ApiClient the provider returns.
     */
    override fun get(): Converter.Factory = module.provideConverterFactory(apiClient.get())

    companion object {
        @JvmStatic
        fun create(module: NetworkModule, apiClient: Provider<ApiClient>) = NetworkAdapterFactory(module, apiClient)
    }
}

/**
 * The interceptor of the screens' OkHttp client: it forwards every request unchanged.
 */
class NetworkInterceptorFactory private constructor() : Factory<Interceptor> {
    /**
     * Each get returns a new PassthroughInterceptor, while the factory itself is the one INSTANCE.
     */
    override fun get(): Interceptor = PassthroughInterceptor()

    companion object {
        private val INSTANCE = NetworkInterceptorFactory()

        @JvmStatic
        fun create() = INSTANCE
    }
}

class NetworkOkHttpClientFactory(
    private val module: NetworkModule,
    private val interceptor: Provider<Interceptor>,
) : Factory<OkHttpClient> {
    override fun get(): OkHttpClient = module.provideOkHttpClient(interceptor.get())

    companion object {
        @JvmStatic
        fun create(module: NetworkModule, interceptor: Provider<Interceptor>) = NetworkOkHttpClientFactory(module, interceptor)
    }
}

class NetworkRestClientFactory(
    private val module: NetworkModule,
    private val baseUrl: Provider<String>,
    private val okHttpClient: Provider<OkHttpClient>,
    private val converterFactory: Provider<Converter.Factory>,
) : Factory<Retrofit> {
    /**
     * Reads the base URL, client and converter providers on every call and builds a new Retrofit
     * from them.
     */
    override fun get(): Retrofit =
        module.provideRestClient(baseUrl.get(), okHttpClient.get(), converterFactory.get())

    companion object {
        @JvmStatic
        fun create(
            module: NetworkModule,
            baseUrl: Provider<String>,
            okHttpClient: Provider<OkHttpClient>,
            converterFactory: Provider<Converter.Factory>,
        ) = NetworkRestClientFactory(module, baseUrl, okHttpClient, converterFactory)
    }
}

/*
 * OkHttp interceptor whose response is whatever the rest of the chain returns.
 */
package zendesk.factory

import okhttp3.Interceptor

// Forwards every request unchanged.
internal class PassthroughInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain) = chain.proceed(chain.request())
}

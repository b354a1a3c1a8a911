/*
 * Supplies the frontend events API, built from the given Retrofit instance, and a page-view
 * storage created through StorageFactory with the default strategy.
 */
package analytics

import android.content.Context
import frontendevents.FrontendEventsApi
import retrofit2.Retrofit
import storage.Storage
import storage.StorageFactory
import storage.StorageStrategy

internal class AnalyticsModule {
    companion object

    fun provideFrontendEventsApi(retrofit: Retrofit): FrontendEventsApi =
        retrofit.create(FrontendEventsApi::class.java)

    fun provideAnalyticsStorage(context: Context): Storage {
        return StorageFactory.create("pageviews", context, StorageStrategy.Default)
    }
}

package api

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import zendesk.conversationkit.android.model.ModelJsonAdapters

/**
 * The screens' JSON client: a Moshi with the model's adapters and Kotlin classes read by reflection. The
 * screens' storages and their REST client both convert through it.
 */
class ApiClient {
    /**
     * The model adapters are added first, so they take precedence over reflection for the types
     * they cover.
     */
    val moshi: Moshi = Moshi.Builder().add(ModelJsonAdapters).add(KotlinJsonAdapterFactory()).build()
}

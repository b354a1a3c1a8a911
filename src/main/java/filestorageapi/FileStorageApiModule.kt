/*
 * Builds the file storage endpoint from the graph's Retrofit client; the factory object just
 * forwards to the module's method.
 */
package filestorageapi

import filestorage.FileStorageApi
import retrofit2.Retrofit

class FileStorageApiModule {

    fun provideFileStorageApi(restClient: Retrofit): FileStorageApi = restClient.create(FileStorageApi::class.java)
}

object FileStorageApiFactory {

    @JvmStatic
    fun provide(module: FileStorageApiModule, restClient: Retrofit): FileStorageApi = module.provideFileStorageApi(restClient)
}

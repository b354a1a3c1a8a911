package app.messaging.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import messaging.MessagingStorage;

import storage.StorageRepository;

public final class RepositoryFactory implements Factory<StorageRepository> {
  private final MessagingModule module;

  private final Provider<MessagingStorage> dataSourceProvider;

  public RepositoryFactory(MessagingModule module, Provider<MessagingStorage> dataSourceProvider) {
    this.module = module;
    this.dataSourceProvider = dataSourceProvider;
  }

  public static RepositoryFactory create(MessagingModule module,
      Provider<MessagingStorage> dataSourceProvider) {
    return new RepositoryFactory(module, dataSourceProvider);
  }

  /**
   * Resolves the data source on every call. In the component that source is uncached, but this
   * result is cached, so one MessagingStorage is built per component.
   */
  public static StorageRepository provide(MessagingModule module,
      MessagingStorage dataSourceProvider) {
    return Preconditions.checkNotNullFromProvides(module.provideStorageRepository(dataSourceProvider));
  }

  @Override
  public StorageRepository get() {
    return provide(module, dataSourceProvider.get());
  }
}

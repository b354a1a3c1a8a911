package app.messaging.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.conversation.storage.MoshiPersistenceSerializer;

import storage.StorageRepository;

public final class RepositoryFactory implements Factory<StorageRepository> {
  private final MessagingModule module;

  private final Provider<MoshiPersistenceSerializer> dataSourceProvider;

  public RepositoryFactory(MessagingModule module, Provider<MoshiPersistenceSerializer> dataSourceProvider) {
    this.module = module;
    this.dataSourceProvider = dataSourceProvider;
  }

  public static RepositoryFactory create(MessagingModule module,
      Provider<MoshiPersistenceSerializer> dataSourceProvider) {
    return new RepositoryFactory(module, dataSourceProvider);
  }

  /**
   * Resolves the data source on every call. In the component that source is uncached, but this
   * result is cached, so one MessagingStorage is built per component.
   */
  public static StorageRepository provide(MessagingModule module,
      MoshiPersistenceSerializer dataSourceProvider) {
    return Preconditions.checkNotNullFromProvides(module.provideStorageRepository(dataSourceProvider));
  }

  @Override
  public StorageRepository get() {
    return provide(module, dataSourceProvider.get());
  }
}

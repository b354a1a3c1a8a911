package app.messaging.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.conversation.storage.MoshiPersistenceSerializer;

import storage.StorageRepository;

public final class RepositoryFactory implements Factory<StorageRepository> {
  private final MessagingModule module;

  private final Provider<MoshiPersistenceSerializer> serializerProvider;

  public RepositoryFactory(MessagingModule module, Provider<MoshiPersistenceSerializer> serializerProvider) {
    this.module = module;
    this.serializerProvider = serializerProvider;
  }

  public static RepositoryFactory create(MessagingModule module,
      Provider<MoshiPersistenceSerializer> serializerProvider) {
    return new RepositoryFactory(module, serializerProvider);
  }

  /**
   * Resolves the serializer on every call. In the component that serializer is uncached, but this
   * result is cached, so one StorageRepository is built per component.
   */
  public static StorageRepository provide(MessagingModule module,
      MoshiPersistenceSerializer serializer) {
    return Preconditions.checkNotNullFromProvides(module.provideStorageRepository(serializer));
  }

  @Override
  public StorageRepository get() {
    return provide(module, serializerProvider.get());
  }
}

package app.messaging.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import storage.MessagingStorage;

import runtime.DispatcherProvider;

import storage.StorageInterface;

/**
 * Unscoped by itself. The component wraps it in DoubleCheck, so one MessagingStorage is shared
 * per component.
 */
public final class MessagingStorageFactory implements Factory<MessagingStorage> {
  private final MessagingModule module;

  private final Provider<DispatcherProvider> dispatcherProvider;

  private final Provider<StorageInterface> storageProvider;

  public MessagingStorageFactory(MessagingModule module, Provider<DispatcherProvider> dispatcherProvider,
      Provider<StorageInterface> storageProvider) {
    // Providers are kept, not their values; each get() resolves them again.
    this.module = module;
    this.dispatcherProvider = dispatcherProvider;
    this.storageProvider = storageProvider;
  }

  public static MessagingStorageFactory create(MessagingModule module,
      Provider<DispatcherProvider> dispatcherProvider, Provider<StorageInterface> storageProvider) {
    return new MessagingStorageFactory(module, dispatcherProvider, storageProvider);
  }

  /**
   * Throws a NullPointerException if the module returns null, so injection sites never receive
   * null storage.
   */
  public static MessagingStorage provide(MessagingModule module, DispatcherProvider dispatcherProvider,
      StorageInterface storageProvider) {
    return Preconditions.checkNotNullFromProvides(module.provideMessagingStorage(dispatcherProvider, storageProvider));
  }

  @Override
  public MessagingStorage get() {
    // Every call builds a new MessagingStorage from freshly resolved dependencies.
    return provide(module, dispatcherProvider.get(), storageProvider.get());
  }
}

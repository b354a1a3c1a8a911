/*
 * Supplies the StorageInterface by handing a Context and a StorageRepository to the module's
 * provideStorage. get() resolves both providers on every call and delegates to the static provide.
 * That call throws NullPointerException when the module returns null. The factory caches nothing,
 * so any sharing comes from the caller wrapping it in DoubleCheck, as the messaging component
 * does.
 */
package app.messaging.injection;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import storage.StorageInterface;
import storage.StorageRepository;

public final class StorageFactory implements Factory<StorageInterface> {
  private final MessagingModule module;

  private final Provider<Context> contextProvider;

  private final Provider<StorageRepository> repositoryProvider;

  public StorageFactory(MessagingModule module, Provider<Context> contextProvider,
      Provider<StorageRepository> repositoryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static StorageFactory create(MessagingModule module, Provider<Context> contextProvider,
      Provider<StorageRepository> repositoryProvider) {
    return new StorageFactory(module, contextProvider, repositoryProvider);
  }

  public static StorageInterface provide(MessagingModule module, Context contextProvider,
      StorageRepository repositoryProvider) {
    return Preconditions.checkNotNullFromProvides(module.provideStorage(contextProvider, repositoryProvider));
  }

  @Override
  public StorageInterface get() {
    // The context is resolved before the repository. In the component, the repository provider is
    // cached, so repeated calls reuse one repository.
    return provide(module, contextProvider.get(), repositoryProvider.get());
  }
}

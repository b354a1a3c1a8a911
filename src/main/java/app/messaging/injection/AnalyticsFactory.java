package app.messaging.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import storage.MessagingStorage;

import runtime.DispatcherProvider;

import storage.StorageInterface;

/**
 * Unscoped by itself. The component wraps it in DoubleCheck, so one MessagingAnalytics is shared
 * per component.
 */
public final class AnalyticsFactory implements Factory<MessagingStorage> {
  private final MessagingModule module;

  private final Provider<DispatcherProvider> dispatcherProvider;

  private final Provider<StorageInterface> storageProvider;

  public AnalyticsFactory(MessagingModule module, Provider<DispatcherProvider> dispatcherProvider,
      Provider<StorageInterface> storageProvider) {
    this.module = module;
    this.dispatcherProvider = dispatcherProvider;
    this.storageProvider = storageProvider;
  }

  public static AnalyticsFactory create(MessagingModule module,
      Provider<DispatcherProvider> dispatcherProvider, Provider<StorageInterface> storageProvider) {
    return new AnalyticsFactory(module, dispatcherProvider, storageProvider);
  }

  /**
   * Throws a NullPointerException if the module returns null, so injection sites never receive
   * null analytics.
   */
  public static MessagingStorage provide(MessagingModule module, DispatcherProvider dispatcherProvider,
      StorageInterface storageProvider) {
    return Preconditions.checkNotNullFromProvides(module.provideMessagingAnalytics(dispatcherProvider, storageProvider));
  }

  @Override
  public MessagingStorage get() {
    return provide(module, dispatcherProvider.get(), storageProvider.get());
  }
}

/*
 * Builds a CoreSettings from a CoroutineDispatcher. get() pulls the dispatcher from the held
 * provider each time and passes it to provide, which constructs a new CoreSettings per call with
 * no caching.
 */
package app.providers;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CoreSettingsFactory implements Factory<CoreSettings> {
  private final Provider<CoroutineDispatcher> provider;

  public CoreSettingsFactory(Provider<CoroutineDispatcher> provider) {
    this.provider = provider;
  }

  public static CoreSettingsFactory create(Provider<CoroutineDispatcher> provider) {
    return new CoreSettingsFactory(provider);
  }

  public static CoreSettings provide(CoroutineDispatcher dispatcher) {
    return new CoreSettings(dispatcher);
  }

  @Override
  public CoreSettings get() {
    return provide(provider.get());
  }
}

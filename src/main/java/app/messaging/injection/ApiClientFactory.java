/*
 * Supplies the ApiClient from MessagingModule.provideApiClient. get() delegates to the static
 * provide, which throws NullPointerException if the module returns null and caches nothing itself.
 */
package app.messaging.injection;

import api.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiClientFactory implements Factory<ApiClient> {
  private final MessagingModule module;

  public ApiClientFactory(MessagingModule module) {
    this.module = module;
  }

  public static ApiClientFactory create(MessagingModule module) {
    return new ApiClientFactory(module);
  }

  public static ApiClient provide(MessagingModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideApiClient());
  }

  @Override
  public ApiClient get() {
    return provide(module);
  }
}

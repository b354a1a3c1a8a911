/*
 * Produces ThemeColors by handing five inputs to ThemeColorsModule.provideThemeColors.
 * Provider-based users call get(), which resolves each provider and delegates to the static
 * provide. Callers that already hold plain values can call provide directly. Either path throws
 * NullPointerException if the module returns null.
 */
package app.messaging.injection;

import android.content.Context;

import config.ConversationConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import settings.MessagingSettings;
import settings.UserColors;

import app.common.ThemeColors;

public final class ThemeColorsFactory implements Factory<ThemeColors> {
  private final ThemeColorsModule module;

  private final Provider<ConversationConfig> conversationConfigProvider;

  private final Provider<Context> contextProvider;

  private final Provider<MessagingSettings> messagingSettingsProvider;

  private final Provider<UserColors> alternateUserColorsProvider;

  private final Provider<UserColors> userColorsProvider;

  /**
   * The two UserColors providers share one type, so swapping the alternate and user arguments
   * compiles without error but mixes up the colors.
   */
  public ThemeColorsFactory(ThemeColorsModule module,
      Provider<ConversationConfig> conversationConfigProvider, Provider<Context> contextProvider,
      Provider<MessagingSettings> messagingSettingsProvider, Provider<UserColors> alternateUserColorsProvider,
      Provider<UserColors> userColorsProvider) {
    this.module = module;
    this.conversationConfigProvider = conversationConfigProvider;
    this.contextProvider = contextProvider;
    this.messagingSettingsProvider = messagingSettingsProvider;
    this.alternateUserColorsProvider = alternateUserColorsProvider;
    this.userColorsProvider = userColorsProvider;
  }

  public static ThemeColorsFactory create(ThemeColorsModule module,
      Provider<ConversationConfig> conversationConfigProvider, Provider<Context> contextProvider,
      Provider<MessagingSettings> messagingSettingsProvider, Provider<UserColors> alternateUserColorsProvider,
      Provider<UserColors> userColorsProvider) {
    return new ThemeColorsFactory(module, conversationConfigProvider, contextProvider, messagingSettingsProvider, alternateUserColorsProvider, userColorsProvider);
  }

  /**
   * The component's themeColors() uses this path with its stored fields, skipping provider
   * resolution.
   */
  public static ThemeColors provide(ThemeColorsModule module,
      ConversationConfig conversationConfig, Context context, MessagingSettings messagingSettings,
      UserColors alternateUserColors, UserColors userColors) {
    return Preconditions.checkNotNullFromProvides(
        module.provideThemeColors(conversationConfig, context, messagingSettings, alternateUserColors, userColors));
  }

  @Override
  public ThemeColors get() {
    // Every call reads all five providers and asks the module again. Nothing is cached here, and
    // the component registers this factory without DoubleCheck, so each get() produces a fresh
    // module call.
    return provide(module, conversationConfigProvider.get(), contextProvider.get(), messagingSettingsProvider.get(), alternateUserColorsProvider.get(), userColorsProvider.get());
  }
}

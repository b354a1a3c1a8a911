package app.messaging.injection;

import android.content.Context;

import config.ConversationConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import settings.MessagingSettings;
import settings.UserColors;

import app.common.ThemeColors;

/**
 * Not cached. Each get() reads all five providers again and asks ThemeColorsModule for a new
 * ThemeColors.
 */
public final class ThemeColorsFactory implements Factory<ThemeColors> {
  private final ThemeColorsModule module;

  private final Provider<ConversationConfig> conversationsProvider;

  private final Provider<Context> activity;

  private final Provider<MessagingSettings> dispatcher;

  private final Provider<UserColors> arguments;

  private final Provider<UserColors> parent;

  public ThemeColorsFactory(ThemeColorsModule module,
      Provider<ConversationConfig> conversationsProvider, Provider<Context> activity,
      Provider<MessagingSettings> dispatcher, Provider<UserColors> arguments,
      Provider<UserColors> parent) {
    this.module = module;
    this.conversationsProvider = conversationsProvider;
    this.activity = activity;
    this.dispatcher = dispatcher;
    this.arguments = arguments;
    this.parent = parent;
  }

  public static ThemeColorsFactory create(ThemeColorsModule module,
      Provider<ConversationConfig> conversationsProvider, Provider<Context> activity,
      Provider<MessagingSettings> dispatcher, Provider<UserColors> arguments,
      Provider<UserColors> parent) {
    return new ThemeColorsFactory(module, conversationsProvider, activity, dispatcher, arguments, parent);
  }

  /**
   * Both UserColors parameters have the same type, so swapping them still compiles. Callers here
   * pass the alternate colors first, then the user colors. A null result from the module throws
   * instead of being injected.
   */
  public static ThemeColors provide(ThemeColorsModule module,
      ConversationConfig conversationsProvider, Context activity, MessagingSettings dispatcher,
      UserColors arguments, UserColors parent) {
    return Preconditions.checkNotNullFromProvides(
        module.provideThemeColors(conversationsProvider, activity, dispatcher, arguments, parent));
  }

  @Override
  public ThemeColors get() {
    return provide(module, conversationsProvider.get(), activity.get(), dispatcher.get(), arguments.get(), parent.get());
  }
}

/*
 * Builds the messaging dependency graph by hand. A factory checks ten inputs, and the resulting
 * component turns them into a chain of providers: DoubleCheck caches the network clients, the
 * ApiClient, storage and MessagingStorage, and InstanceFactory wraps the raw inputs. Three screen
 * subcomponents share that parent and read its fields and providers directly. The conversation and
 * image viewer subcomponents cache nothing and rebuild coordinator, launcher, permissions and
 * view-model factory on every injection. The conversations list subcomponent builds its own cached
 * provider chain once, in its constructor. Provider fields must be assigned in dependency order,
 * because each factory captures the provider objects it is handed at creation.
 */
package app.messaging.injection;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import api.ApiClient;

import appcontext.AppContext;

import config.ConversationConfig;

import conversation.ConversationActivityInjector;
import app.conversation.ConversationScreenViewModelFactory;
import conversation.ImageViewerActivityInjector;
import conversation.ScreenActionHandler;
import conversation.ScreenCoordinator;
import conversation.ScreenLauncher;
import conversation.ScreenPermissions;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import messaging.events.MessagingEvent;

import filestorage.FileStorageApi;
import filestorage.FileStorageDelegate;
import filestorage.FileStorageRepository;
import filestorage.FileStorageUseCase;
import filestorage.LocalFileStorage;

import filestorageapi.FileStorageApiFactory;
import filestorageapi.FileStorageApiModule;

import java.util.Locale;

import javax.inject.Provider;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

import lorlavex.api.LorlaVex;

import listdata.ConversationsListMapper;
import listdata.ConversationsListMapperFactory;
import app.time.ConversationsListRepository;
import listdata.ConversationsListRepositoryFactory;
import app.time.TimestampFormatter;
import listdata.ListItemFormatterFactory;

import app.conversation.storage.ConversationsListUIPersistenceStorage;
import app.conversation.storage.MoshiPersistenceSerializer;
import listdomain.ConversationsListSerializerFactory;
import app.conversation.storage.ConversationCache;
import listdomain.ConversationCacheFactory;

import listscreen.Use24HourFactory;
import listscreen.ConversationsListDomainModule;
import listscreen.ConversationsListPresentationModule;
import listscreen.ConversationsListScreenComponent;
import listscreen.IoDispatcherFactory;
import listscreen.ListUIPersistenceStorageFactory;
import listscreen.ListStorageFactory;
import listscreen.ListStorageRepositoryFactory;
import listscreen.ListViewModelFactoryProvider;
import listscreen.LocaleFactory;
import listscreen.MainDispatcherFactory;

import listviewmodel.ConversationsListActivityInjector;
import app.conversationslist.ConversationsListViewModelFactory;

import okhttp3.OkHttpClient;

import storage.MessagingStorage;
import messaging.MoshiPersistenceSerializerFactory;

import network.NetworkInterceptorFactory;
import network.NetworkOkHttpClientFactory;
import network.NetworkAdapterFactory;
import network.NetworkApiClientFactory;
import network.NetworkModule;
import network.NetworkRestClientFactory;

import retrofit2.Converter;
import retrofit2.Retrofit;

import runtime.DispatcherProvider;
import runtime.DispatcherProviderFactory;
import support.VisibleScreenTracker;

import screen.ConversationScreenComponent;
import screen.ImageViewerScreenComponent;
import screen.ScreenActionHandlerProvider;
import screen.ScreenActivityModule;
import screen.ScreenCoordinatorProvider;
import screen.ScreenLauncherProvider;
import screen.ScreenModule;
import screen.ScreenPermissionsProvider;
import screen.ScreenViewModelFactoryProvider;

import settings.MessagingSettings;
import settings.UserColors;

import storage.StorageInterface;
import storage.StorageRepository;

import app.common.ThemeColors;

import zendesk.messaging.android.internal.conversationscreen.ConversationActivity;
import zendesk.messaging.android.internal.conversationscreen.ImageViewerActivity;
import zendesk.messaging.android.internal.conversationslistscreen.ConversationsListActivity;

/**
 * Dependency graph of the messaging screens and their subcomponents.
 */
public final class MessagingComponents {
  /**
   * Each call returns a new factory. Every create() on it yields an independent component with its
   * own DoubleCheck caches, so cached objects are never shared through these providers across
   * components.
   */
  public static MessagingComponent.Factory builder() {
    return new MessagingComponentBuilder();
  }

  /**
   * Holds no state. All argument checking happens in create() before any module or provider
   * exists.
   */
  private static final class MessagingComponentBuilder implements MessagingComponent.Factory {

    @Override
    public MessagingComponent create(Context context, AppContext appContext, String settingsUrl,
        MessagingSettings messagingSettings, LorlaVex lorlaVex,
        Function2<? super MessagingEvent, ? super Continuation<? super Unit>, ?> eventsListener,
        CoroutineScope scope, UserColors userColors, UserColors alternateUserColors,
        ConversationConfig conversationConfig) {
      // The ten checks run in parameter order, so the first null argument aborts with
      // NullPointerException and nothing after it is built.
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(appContext);
      Preconditions.checkNotNull(settingsUrl);
      Preconditions.checkNotNull(messagingSettings);
      Preconditions.checkNotNull(lorlaVex);
      Preconditions.checkNotNull(eventsListener);
      Preconditions.checkNotNull(scope);
      Preconditions.checkNotNull(userColors);
      Preconditions.checkNotNull(alternateUserColors);
      Preconditions.checkNotNull(conversationConfig);
      // Module objects are created here rather than supplied by the caller, so every component
      // gets its own set of modules.
      return new MessagingComponentImpl(new MessagingModule(), new ThemeColorsModule(), new NetworkModule(), new FileStorageApiModule(), context, appContext, settingsUrl, messagingSettings, lorlaVex, eventsListener, scope, userColors, alternateUserColors, conversationConfig);
    }
  }

  /**
   * Holds the inputs twice. Plain fields serve methods and subcomponents that build objects
   * directly. The same objects are also wrapped in providers for the cached graph that
   * initialize() sets up.
   */
  private static final class MessagingComponentImpl implements MessagingComponent {
    /**
     * Kept so createStorage() can ask the module for a file storage API on every use-case request.
     */
    private final FileStorageApiModule fileStorageApiModule;

    private final LorlaVex lorlaVex;

    private final Function2<? super MessagingEvent, ? super Continuation<? super Unit>, ?> eventsListener;

    private final MessagingSettings messagingSettings;

    private final ThemeColorsModule themeColorsModule;

    private final ConversationConfig conversationConfig;

    private final Context context;

    private final UserColors alternateUserColors;

    private final UserColors userColors;

    /**
     * The scope passed to create(). It goes unchanged to ConversationActivity and to both screen
     * view-model factories.
     */
    private final CoroutineScope coroutineScope;

    /**
     * Self reference handed to each subcomponent builder so the subcomponents can reach this
     * component's fields and providers.
     */
    private final MessagingComponentImpl messagingComponentImpl = this;

    /**
     * The provider fields stay null until initialize() runs at the end of the constructor. Nothing
     * reads them before that.
     */
    private Provider<String> settingsUrlProvider;

    private Provider<OkHttpClient> okHttpClientProvider;

    private Provider<ApiClient> networkApiClientProvider;

    private Provider<Converter.Factory> networkAdapterProvider;

    private Provider<Retrofit> restClientProvider;

    private Provider<Context> contextProvider;

    private Provider<ApiClient> apiClientProvider;

    private Provider<MoshiPersistenceSerializer> serializerProvider;

    private Provider<StorageRepository> storageRepositoryProvider;

    private Provider<StorageInterface> storageProvider;

    private Provider<MessagingStorage> messagingStorageProvider;

    private Provider<MessagingSettings> messagingSettingsProvider;

    private Provider<ConversationConfig> conversationConfigProvider;

    private Provider<UserColors> alternateUserColorsProvider;

    private Provider<UserColors> userColorsProvider;

    private Provider<ThemeColors> themeColorsProvider;

    private Provider<LorlaVex> lorlaVexProvider;

    /**
     * Plain fields are assigned first and initialize() receives the same arguments, so the plain
     * and provider forms of each input hold the same object.
     */
    private MessagingComponentImpl(MessagingModule messagingModule,
        ThemeColorsModule themeColorsModule, NetworkModule networkModule,
        FileStorageApiModule fileStorageApiModule, Context context, AppContext appContext,
        String settingsUrl, MessagingSettings messagingSettings, LorlaVex lorlaVex,
        Function2<? super MessagingEvent, ? super Continuation<? super Unit>, ?> eventsListener,
        CoroutineScope scope, UserColors userColors, UserColors alternateUserColors,
        ConversationConfig conversationConfig) {
      this.fileStorageApiModule = fileStorageApiModule;
      this.lorlaVex = lorlaVex;
      this.eventsListener = eventsListener;
      this.messagingSettings = messagingSettings;
      this.themeColorsModule = themeColorsModule;
      this.conversationConfig = conversationConfig;
      this.context = context;
      this.alternateUserColors = alternateUserColors;
      this.userColors = userColors;
      this.coroutineScope = scope;

      initialize(messagingModule, themeColorsModule, networkModule, fileStorageApiModule, context, appContext, settingsUrl, messagingSettings, lorlaVex, eventsListener, scope, userColors, alternateUserColors, conversationConfig);
    }

    /**
     * Wraps the FileStorageApi from createStorage(). It is called only from createRepository().
     */
    private FileStorageDelegate createDelegate() {
      return new FileStorageDelegate(createStorage());
    }

    /**
     * Resolves the cached Retrofit, but calls FileStorageApiFactory.provide directly, so no
     * FileStorageApi is cached at this level.
     */
    private FileStorageApi createStorage() {
      return FileStorageApiFactory.provide(fileStorageApiModule, restClientProvider.get());
    }

    /**
     * Each call constructs a new LocalFileStorage and a new delegate chain around it.
     */
    private FileStorageRepository createRepository() {
      return new FileStorageRepository(new LocalFileStorage(), createDelegate());
    }

    /**
     * Order matters here. Each create() call receives provider fields assigned on earlier lines.
     * Moving a line above the line that sets its inputs would hand a null provider to a factory,
     * which then fails with NullPointerException when resolved.
     */
    private void initialize(MessagingModule messagingModule,
        ThemeColorsModule themeColorsModule, NetworkModule networkModule,
        FileStorageApiModule fileStorageApiModule, Context context, AppContext appContext,
        String settingsUrl, MessagingSettings messagingSettings, LorlaVex lorlaVex,
        Function2<? super MessagingEvent, ? super Continuation<? super Unit>, ?> eventsListener,
        CoroutineScope scope, UserColors userColors, UserColors alternateUserColors,
        ConversationConfig conversationConfig) {
      // InstanceFactory returns the same settingsUrl object on every get(). Its only reader here
      // is restClientProvider.
      this.settingsUrlProvider = InstanceFactory.create(settingsUrl);
      // Cached, so every get() on restClientProvider's chain sees one OkHttpClient. The
      // interceptor factory itself is passed without DoubleCheck.
      this.okHttpClientProvider = DoubleCheck.provider(NetworkOkHttpClientFactory.create(networkModule, NetworkInterceptorFactory.create()));
      // This ApiClient is cached separately from apiClientProvider below. In this file it feeds
      // only the network adapter, so the two ApiClient providers hold independent instances.
      this.networkApiClientProvider = DoubleCheck.provider(NetworkApiClientFactory.create(networkModule));
      this.networkAdapterProvider = DoubleCheck.provider(NetworkAdapterFactory.create(networkModule, networkApiClientProvider));
      // Needs settingsUrlProvider, okHttpClientProvider and networkAdapterProvider to be assigned
      // already. createStorage() also reads this cached Retrofit.
      this.restClientProvider = DoubleCheck.provider(NetworkRestClientFactory.create(networkModule, settingsUrlProvider, okHttpClientProvider, networkAdapterProvider));
      // Wrapping the context lets storage, theme colors and the list subcomponent's factories take
      // it as a provider.
      this.contextProvider = InstanceFactory.create(context);
      // apiClientProvider is set inline because the list subcomponent reads it too. Only the
      // ApiClient is cached here, not the serializer built around it.
      this.serializerProvider = MoshiPersistenceSerializerFactory.create(apiClientProvider = DoubleCheck.provider(ApiClientFactory.create(messagingModule)));
      // Built over serializerProvider, which is assigned just above. Being cached, the first get()
      // fixes which serializer this repository holds.
      this.storageRepositoryProvider = DoubleCheck.provider(RepositoryFactory.create(messagingModule, serializerProvider));
      // Needs contextProvider and the cached repository. The storage is cached too, and the list
      // subcomponent builds a separate one of its own.
      this.storageProvider = DoubleCheck.provider(StorageFactory.create(messagingModule, contextProvider, storageRepositoryProvider));
      // MessagingStorage reuses the cached storage. Being cached itself, every screen that calls get()
      // receives the same instance.
      this.messagingStorageProvider = DoubleCheck.provider(MessagingStorageFactory.create(messagingModule, DispatcherProviderFactory.create(), storageProvider));
      // These raw inputs are wrapped only so that provider-based factories here and in the list
      // subcomponent can take them.
      this.messagingSettingsProvider = InstanceFactory.create(messagingSettings);
      this.conversationConfigProvider = InstanceFactory.create(conversationConfig);
      this.alternateUserColorsProvider = InstanceFactory.create(alternateUserColors);
      this.userColorsProvider = InstanceFactory.create(userColors);
      // Left uncached, so every get() calls ThemeColorsModule again. Cached consumers, such as the
      // list mapper and list view-model factory, keep whichever instance they received first.
      this.themeColorsProvider = ThemeColorsFactory.create(themeColorsModule, conversationConfigProvider, contextProvider, messagingSettingsProvider, alternateUserColorsProvider, userColorsProvider);
      this.lorlaVexProvider = InstanceFactory.create(lorlaVex);
    }

    /**
     * Builds ThemeColors from the plain fields, bypassing themeColorsProvider. Every call is a
     * separate module call, one per screen view-model factory.
     */
    private ThemeColors themeColors() {
      return ThemeColorsFactory.provide(themeColorsModule, conversationConfig, context, messagingSettings, alternateUserColors, userColors);
    }

    @Override
    public FileStorageUseCase fileStorageUseCase() {
      // New use case and repository chain per call. The kit and listener are the shared ones
      // given to create().
      return new FileStorageUseCase(createRepository(), lorlaVex, eventsListener);
    }

    /**
     * Returns a new builder on each call, but every builder points at this same component and its
     * caches.
     */
    @Override
    public ConversationScreenComponent.Factory conversationScreenComponentFactory() {
      return new ConversationSubcomponentBuilder(messagingComponentImpl);
    }

    @Override
    public ConversationsListScreenComponent.Factory conversationsListScreenComponentFactory() {
      return new ConversationsListSubcomponentBuilder(messagingComponentImpl);
    }

    @Override
    public ImageViewerScreenComponent.Factory imageViewerScreenComponentFactory() {
      return new ImageViewerSubcomponentBuilder(messagingComponentImpl);
    }

    /**
     * Checks its inputs and creates modules only. The subcomponent it returns defers all object
     * building to inject().
     */
    private static final class ConversationSubcomponentBuilder implements ConversationScreenComponent.Factory {
      private final MessagingComponentImpl messagingComponentImpl;

      private ConversationSubcomponentBuilder(MessagingComponentImpl messagingComponentImpl) {
        this.messagingComponentImpl = messagingComponentImpl;
      }

      @Override
      public ConversationScreenComponent create(AppCompatActivity activity, FragmentManager supportFragmentManager,
          Bundle savedInstanceState) {
        // savedInstanceState is not checked because Android passes null to an activity on its
        // first launch.
        Preconditions.checkNotNull(activity);
        Preconditions.checkNotNull(supportFragmentManager);

        // A fresh ScreenModule and ScreenActivityModule are created for every subcomponent.
        return new ConversationSubcomponent(messagingComponentImpl, new ScreenModule(), new ScreenActivityModule(), activity, supportFragmentManager, savedInstanceState);
      }
    }

    private static final class ConversationsListSubcomponentBuilder implements ConversationsListScreenComponent.Factory {
      private final MessagingComponentImpl messagingComponentImpl;

      private ConversationsListSubcomponentBuilder(MessagingComponentImpl messagingComponentImpl) {
        this.messagingComponentImpl = messagingComponentImpl;
      }

      @Override
      public ConversationsListScreenComponent create(AppCompatActivity activity) {
        // Only the activity is needed. The list screen takes no fragment manager or saved state.
        Preconditions.checkNotNull(activity);

        // The presentation and domain modules are created per subcomponent and used only inside
        // its initialize().
        return new ConversationsListSubcomponent(messagingComponentImpl, new ConversationsListPresentationModule(), new ConversationsListDomainModule(), activity);
      }
    }

    private static final class ImageViewerSubcomponentBuilder implements ImageViewerScreenComponent.Factory {
      private final MessagingComponentImpl messagingComponentImpl;

      private ImageViewerSubcomponentBuilder(MessagingComponentImpl messagingComponentImpl) {
        this.messagingComponentImpl = messagingComponentImpl;
      }

      @Override
      public ImageViewerScreenComponent create(AppCompatActivity activity, FragmentManager supportFragmentManager,
          Bundle savedInstanceState) {
        Preconditions.checkNotNull(activity);
        Preconditions.checkNotNull(supportFragmentManager);

        // Built from the same module types as the conversation subcomponent, with new instances of
        // each.
        return new ImageViewerSubcomponent(messagingComponentImpl, new ScreenModule(), new ScreenActivityModule(), activity, supportFragmentManager, savedInstanceState);
      }
    }

    /**
     * Caches nothing. Every dependency is built during inject() from the activity, fragment
     * manager and saved state captured here, plus the parent's fields.
     */
    private static final class ConversationSubcomponent implements ConversationScreenComponent {
      private final MessagingComponentImpl messagingComponentImpl;

      private final ScreenModule screenModule;

      private final ScreenActivityModule screenActivityModule;

      private final AppCompatActivity activity;

      private final FragmentManager supportFragmentManager;

      private final Bundle savedInstanceState;

      private final ConversationSubcomponent conversationSubcomponent = this;

      private ConversationSubcomponent(MessagingComponentImpl messagingComponentImpl, ScreenModule screenModule,
          ScreenActivityModule activityModule, AppCompatActivity activity, FragmentManager supportFragmentManager,
          Bundle savedInstanceState) {
        this.messagingComponentImpl = messagingComponentImpl;
        this.screenModule = screenModule;
        this.screenActivityModule = activityModule;
        this.activity = activity;
        this.supportFragmentManager = supportFragmentManager;
        this.savedInstanceState = savedInstanceState;
      }

      /**
       * Theme colors, coordinator, VisibleScreenTracker and DispatcherProvider are new on each call.
       * Settings, kit, storage, scope and config are the parent's shared instances.
       */
      private ConversationScreenViewModelFactory viewModelFactory() {
        // screenCoordinator() is evaluated within this call, so coordinator, handler, launcher and
        // permissions are rebuilt each time a factory is built.
        return ScreenViewModelFactoryProvider.provide(screenModule, messagingComponentImpl.messagingSettings, messagingComponentImpl.themeColors(), messagingComponentImpl.lorlaVex, screenCoordinator(), messagingComponentImpl
        .messagingStorageProvider.get(), new VisibleScreenTracker(), activity, supportFragmentManager, savedInstanceState, messagingComponentImpl.coroutineScope, messagingComponentImpl.conversationConfig, new DispatcherProvider());
      }

      /**
       * Each inject call builds a new view-model factory. The other five injected values are the
       * parent's stored inputs, passed unchanged.
       */
      private ConversationActivity injectConversationActivity(ConversationActivity instance) {
        ConversationActivityInjector.injectViewModelFactory(instance, viewModelFactory());
        ConversationActivityInjector.injectCoroutineScope(instance, messagingComponentImpl.coroutineScope);
        ConversationActivityInjector.injectMessagingSettings(instance, messagingComponentImpl.messagingSettings);
        ConversationActivityInjector.injectAlternateUserColors(instance, messagingComponentImpl.alternateUserColors);
        ConversationActivityInjector.injectUserColors(instance, messagingComponentImpl.userColors);
        ConversationActivityInjector.injectConversationConfig(instance, messagingComponentImpl.conversationConfig);
        return instance;
      }

      /**
       * Calls screenLauncher() and screenPermissions() itself. Its launcher and permissions
       * therefore come from provide calls separate from the ones screenCoordinator() passes
       * directly.
       */
      private ScreenActionHandler screenActionHandler() {
        return ScreenActionHandlerProvider.provide(screenActivityModule, screenLauncher(), screenPermissions());
      }

      /**
       * The handler is built first. Launcher and permissions are then requested again for the
       * coordinator's own arguments.
       */
      private ScreenCoordinator screenCoordinator() {
        return ScreenCoordinatorProvider.provide(screenActivityModule, screenActionHandler(), screenLauncher(), screenPermissions());
      }

      /**
       * Launcher and permissions both derive only from the activity captured when this
       * subcomponent was created.
       */
      private ScreenLauncher screenLauncher() {
        return ScreenLauncherProvider.provide(screenActivityModule, activity);
      }

      private ScreenPermissions screenPermissions() {
        return ScreenPermissionsProvider.provide(screenActivityModule, activity);
      }

      /**
       * Running injection twice on one instance replaces the first view-model factory with a newly
       * built one.
       */
      @Override
      public void inject(ConversationActivity activity) {
        injectConversationActivity(activity);
      }
    }

    /**
     * Unlike the other screens, this subcomponent builds a cached provider chain once. Repeated
     * get() calls within one subcomponent return the same mapper, repository and view-model
     * factory, while a new subcomponent gets fresh ones.
     */
    private static final class ConversationsListSubcomponent implements ConversationsListScreenComponent {
      private Provider<AppCompatActivity> activityProvider;

      private Provider<CoroutineDispatcher> mainDispatcherProvider;

      private Provider<CoroutineDispatcher> ioDispatcherProvider;

      private Provider<Locale> localeProvider;

      private Provider<Boolean> use24HourProvider;

      private Provider<TimestampFormatter> timestampFormatterProvider;

      private Provider<MoshiPersistenceSerializer> serializerProvider;

      private Provider<StorageRepository> listStorageRepositoryProvider;

      private Provider<StorageInterface> listStorageProvider;

      private Provider<ConversationsListUIPersistenceStorage> uiPersistenceStorageProvider;

      private Provider<ConversationsListMapper> listMapperProvider;

      private Provider<ConversationCache> conversationCacheProvider;

      private Provider<ConversationsListRepository> listRepositoryProvider;

      private Provider<ConversationsListViewModelFactory> viewModelFactoryProvider;

      private final ConversationsListSubcomponent conversationsListSubcomponent = this;

      private final MessagingComponentImpl messagingComponentImpl;

      /**
       * messagingComponentImpl must be assigned before initialize(), because initialize() reads
       * the parent's providers through it.
       */
      private ConversationsListSubcomponent(MessagingComponentImpl messagingComponentImpl,
          ConversationsListPresentationModule presentationModule,
          ConversationsListDomainModule domainModule, AppCompatActivity activity) {
        this.messagingComponentImpl = messagingComponentImpl;

        initialize(presentationModule, domainModule, activity);
      }

      private void initialize(ConversationsListPresentationModule presentationModule,
          ConversationsListDomainModule domainModule, AppCompatActivity activity) {
        // The activity provider feeds both the 24-hour factory and the view-model factory.
        this.activityProvider = InstanceFactory.create(activity);
        // The main and IO dispatchers are cached separately, and each is built from its own
        // DispatcherProviderFactory.create() call.
        this.mainDispatcherProvider = DoubleCheck.provider(MainDispatcherFactory.create(presentationModule, DispatcherProviderFactory.create()));
        this.ioDispatcherProvider = DoubleCheck.provider(IoDispatcherFactory.create(presentationModule, DispatcherProviderFactory.create()));
        // Cached, so this provider keeps returning the first Locale it resolved for the
        // subcomponent's lifetime.
        this.localeProvider = DoubleCheck.provider(LocaleFactory.create(presentationModule));
        // Needs activityProvider. The 24-hour choice is likewise fixed at first resolution.
        this.use24HourProvider = DoubleCheck.provider(Use24HourFactory.create(presentationModule, activityProvider));
        // Uses the parent's context provider together with the locale and 24-hour providers
        // assigned just above.
        this.timestampFormatterProvider = DoubleCheck.provider(ListItemFormatterFactory.create(messagingComponentImpl.contextProvider, localeProvider, use24HourProvider));
        // The serializer provider is set inline and not cached. The repository wrapping it is
        // cached, so one serializer is built per subcomponent, over the parent's shared
        // ApiClient.
        this.listStorageRepositoryProvider = DoubleCheck.provider(ListStorageRepositoryFactory.create(domainModule, serializerProvider = ConversationsListSerializerFactory.create(messagingComponentImpl.apiClientProvider)));
        // A list-specific storage, distinct from the parent's cached storageProvider, built over
        // the repository on the line above.
        this.listStorageProvider = DoubleCheck.provider(ListStorageFactory.create(domainModule, messagingComponentImpl.contextProvider, listStorageRepositoryProvider));
        this.uiPersistenceStorageProvider = DoubleCheck.provider(ListUIPersistenceStorageFactory.create(domainModule, DispatcherProviderFactory.create(), listStorageProvider));
        // Cached, so the ThemeColors taken from the parent's uncached provider is fixed when the
        // mapper is first built.
        this.listMapperProvider = DoubleCheck.provider(ConversationsListMapperFactory.create(messagingComponentImpl.contextProvider, timestampFormatterProvider, messagingComponentImpl.messagingSettingsProvider, messagingComponentImpl.themeColorsProvider, uiPersistenceStorageProvider));
        // Needs no inputs. There is one cache per subcomponent.
        this.conversationCacheProvider = DoubleCheck.provider(ConversationCacheFactory.create());
        // Combines the parent's kit with this screen's dispatchers, mapper and state. Every
        // input must already be assigned above.
        this.listRepositoryProvider = DoubleCheck.provider(ConversationsListRepositoryFactory.create(messagingComponentImpl.lorlaVexProvider, mainDispatcherProvider, ioDispatcherProvider, listMapperProvider, conversationCacheProvider));
        // Must be assigned last because it reads listRepositoryProvider. The first get() resolves
        // the whole chain above it.
        this.viewModelFactoryProvider = DoubleCheck.provider(ListViewModelFactoryProvider.create(presentationModule, messagingComponentImpl.messagingSettingsProvider, messagingComponentImpl.themeColorsProvider, messagingComponentImpl.lorlaVexProvider, activityProvider, DispatcherProviderFactory.create(), listRepositoryProvider, messagingComponentImpl.conversationConfigProvider));
      }

      private ConversationsListActivity injectConversationsListActivity(ConversationsListActivity instance) {
        // Resolved through the cached provider, so injecting two activities through one
        // subcomponent hands both the same factory.
        ConversationsListActivityInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
        ConversationsListActivityInjector.injectMessagingSettings(instance, messagingComponentImpl.messagingSettings);
        ConversationsListActivityInjector.injectAlternateUserColors(instance, messagingComponentImpl.alternateUserColors);
        ConversationsListActivityInjector.injectUserColors(instance, messagingComponentImpl.userColors);
        ConversationsListActivityInjector.injectConversationConfig(instance, messagingComponentImpl.conversationConfig);
        return instance;
      }

      @Override
      public void inject(ConversationsListActivity activity) {
        injectConversationsListActivity(activity);
      }
    }

    /**
     * Wired like ConversationSubcomponent and even builds the same
     * ConversationScreenViewModelFactory type, but its injector receives no coroutine scope
     * directly.
     */
    private static final class ImageViewerSubcomponent implements ImageViewerScreenComponent {
      private final MessagingComponentImpl messagingComponentImpl;

      private final ScreenModule screenModule;

      private final ScreenActivityModule screenActivityModule;

      private final AppCompatActivity activity;

      private final FragmentManager supportFragmentManager;

      private final Bundle savedInstanceState;

      private final ImageViewerSubcomponent imageViewerSubcomponent = this;

      private ImageViewerSubcomponent(MessagingComponentImpl messagingComponentImpl, ScreenModule screenModule,
          ScreenActivityModule activityModule, AppCompatActivity activity, FragmentManager supportFragmentManager,
          Bundle savedInstanceState) {
        this.messagingComponentImpl = messagingComponentImpl;
        this.screenModule = screenModule;
        this.screenActivityModule = activityModule;
        this.activity = activity;
        this.supportFragmentManager = supportFragmentManager;
        this.savedInstanceState = savedInstanceState;
      }

      private ConversationScreenViewModelFactory viewModelFactory() {
        // savedInstanceState is passed through unchecked and may be null on a first launch.
        return ScreenViewModelFactoryProvider.provide(screenModule, messagingComponentImpl.messagingSettings, messagingComponentImpl.themeColors(), messagingComponentImpl.lorlaVex, screenCoordinator(), messagingComponentImpl
        .messagingStorageProvider.get(), new VisibleScreenTracker(), activity, supportFragmentManager, savedInstanceState, messagingComponentImpl.coroutineScope, messagingComponentImpl.conversationConfig, new DispatcherProvider());
      }

      /**
       * Builds the view-model factory before injecting the four stored parent inputs, and a fresh
       * factory is built on each call.
       */
      private ImageViewerActivity injectImageViewerActivity(ImageViewerActivity instance) {
        ImageViewerActivityInjector.injectViewModelFactory(instance, viewModelFactory());
        ImageViewerActivityInjector.injectMessagingSettings(instance, messagingComponentImpl.messagingSettings);
        ImageViewerActivityInjector.injectAlternateUserColors(instance, messagingComponentImpl.alternateUserColors);
        ImageViewerActivityInjector.injectUserColors(instance, messagingComponentImpl.userColors);
        ImageViewerActivityInjector.injectConversationConfig(instance, messagingComponentImpl.conversationConfig);
        return instance;
      }

      private ScreenActionHandler screenActionHandler() {
        return ScreenActionHandlerProvider.provide(screenActivityModule, screenLauncher(), screenPermissions());
      }

      /**
       * As in the conversation screen, the handler and the coordinator each get launcher and
       * permissions from separate provide calls.
       */
      private ScreenCoordinator screenCoordinator() {
        return ScreenCoordinatorProvider.provide(screenActivityModule, screenActionHandler(), screenLauncher(), screenPermissions());
      }

      private ScreenLauncher screenLauncher() {
        return ScreenLauncherProvider.provide(screenActivityModule, activity);
      }

      private ScreenPermissions screenPermissions() {
        return ScreenPermissionsProvider.provide(screenActivityModule, activity);
      }

      @Override
      public void inject(ImageViewerActivity activity) {
        injectImageViewerActivity(activity);
      }
    }
  }
}

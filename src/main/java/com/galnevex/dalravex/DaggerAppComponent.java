/*
 * Wires the app's dependency graph for Hilt. A builder creates one application component, which
 * registers a lazily built, single-instance provider for each service, data source and repository.
 * It also hands out child builders for services, retained activity state, activities, fragments,
 * views and ViewModels. Each singleton is made on its first get() by a SwitchingProvider whose
 * integer id picks a switch case, and that case fetches its own inputs from other providers, so
 * creation order follows demand and not field order. Child components keep references to their
 * parents and read shared instances from the application component, while ViewModels are built
 * anew on each request.
 */
package com.galnevex.dalravex;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.galnevex.dalravex.activity.LoginActivity;
import com.galnevex.dalravex.activity.LoginActivityMembersInjector;
import com.galnevex.dalravex.activity.MainActivity;
import com.galnevex.dalravex.activity.MainActivityMembersInjector;
import com.galnevex.dalravex.architecture.activity.BaseActivity;
import com.galnevex.dalravex.architecture.activity.BaseActivityMembersInjector;
import com.galnevex.dalravex.data.DataStoreManager;
import com.galnevex.dalravex.data.analytics.repository.ChannelDeviceRepository;
import com.galnevex.dalravex.data.analytics.repository.AnalyticsRepositoryImpl;
import com.galnevex.dalravex.data.analytics.source.DeviceInfoSource;
import com.galnevex.dalravex.data.analytics.source.AnalyticsDataSourceImpl;
import com.galnevex.dalravex.data.api.ApiService;
import com.galnevex.dalravex.data.api.ChannelInterceptor;
import com.galnevex.dalravex.data.api.ChannelProvider;
import com.galnevex.dalravex.data.api.OkHttpClientProvider;
import com.galnevex.dalravex.data.api.HttpClientFactory;
import com.galnevex.dalravex.data.api.HttpStatusInterceptor;
import com.galnevex.dalravex.data.api.NetworkInfoProvider;
import com.galnevex.dalravex.data.api.XuidInterceptor;
import com.galnevex.dalravex.data.api.XuidProvider;
import com.galnevex.dalravex.data.altarex.repository.AltaRexRepository;
import com.galnevex.dalravex.data.altarex.repository.AltaRexModelRepositoryImpl;
import com.galnevex.dalravex.data.altarex.source.AltaRexSource;
import com.galnevex.dalravex.data.altarex.source.AltaRexModelRemoteDataSourceImpl;
import com.galnevex.dalravex.data.chatsetting.repository.ChatSettingRepository;
import com.galnevex.dalravex.data.chatsetting.repository.ChatSettingRepositoryImpl;
import com.galnevex.dalravex.data.chatsetting.source.remote.ChatSettingRemoteDataSourceImpl;
import com.galnevex.dalravex.data.db.AppDatabase;
import com.galnevex.dalravex.data.debug.DebugManager;
import com.galnevex.dalravex.data.discover.source.remote.DiscoverRemoteDataSourceImpl;
import com.galnevex.dalravex.data.identity.repository.IdentityRepository;
import com.galnevex.dalravex.data.identity.repository.IdentityRepositoryImpl;
import com.galnevex.dalravex.data.identity.source.remote.IdentityRemoteSource;
import com.galnevex.dalravex.data.identity.source.remote.IdentityRemoteDataSourceImpl;
import com.galnevex.dalravex.data.invite.repository.InviteRepository;
import com.galnevex.dalravex.data.invite.repository.InviteRepositoryImpl;
import com.galnevex.dalravex.data.invite.source.remote.InviteRemoteDataSourceImpl;
import com.galnevex.dalravex.data.login.repository.LoginRepository;
import com.galnevex.dalravex.data.login.repository.LoginRepositoryImpl;
import com.galnevex.dalravex.data.login.source.remote.LoginRemoteDataSourceImpl;
import com.galnevex.dalravex.data.memory.repository.MemoryRepository;
import com.galnevex.dalravex.data.memory.repository.MemoryManageRepositoryImpl;
import com.galnevex.dalravex.data.memory.source.remote.MemoryManageRemoteDataSourceImpl;
import com.galnevex.dalravex.data.message.repository.MessageRepository;
import com.galnevex.dalravex.data.message.repository.MessageRepositoryImpl;
import com.galnevex.dalravex.data.message.repository.MessageRepositoryCallback;
import com.galnevex.dalravex.data.message.source.local.MessageLocalDataSourceImpl;
import com.galnevex.dalravex.data.message.source.remote.MessageRemoteDataSourceImpl;
import com.galnevex.dalravex.data.mine.repository.MineRepository;
import com.galnevex.dalravex.data.mine.repository.MineRepositoryImpl;
import com.galnevex.dalravex.data.mine.source.remote.MineRemoteDataSourceImpl;
import com.galnevex.dalravex.data.payment.repository.PaymentRepository;
import com.galnevex.dalravex.data.payment.repository.PaymentRepositoryImpl;
import com.galnevex.dalravex.data.payment.source.remote.AlipayRemoteDataSource;
import com.galnevex.dalravex.data.payment.source.remote.WeChatPayRemoteDataSource;
import com.galnevex.dalravex.data.profile.repository.ProfileRepository;
import com.galnevex.dalravex.data.profile.repository.UserProfileRepositoryImpl;
import com.galnevex.dalravex.data.profile.source.remote.UserProfileRemoteDataSourceImpl;
import com.galnevex.dalravex.data.role.repository.RoleRepository;
import com.galnevex.dalravex.data.role.repository.RoleInfoRepositoryImpl;
import com.galnevex.dalravex.data.role.source.local.RoleInfoLocalDataSourceImpl;
import com.galnevex.dalravex.data.role.source.remote.RoleInfoRemoteDataSourceImpl;
import com.galnevex.dalravex.data.search.repository.SearchRepository;
import com.galnevex.dalravex.data.search.repository.SearchRepositoryImpl;
import com.galnevex.dalravex.data.search.source.local.SearchLocalDataSourceImpl;
import com.galnevex.dalravex.data.search.source.remote.SearchRemoteDataSourceImpl;
import com.galnevex.dalravex.data.sessionmanage.repository.SessionManageRepository;
import com.galnevex.dalravex.data.sessionmanage.repository.SessionManageRepositoryImpl;
import com.galnevex.dalravex.data.sessionmanage.source.remote.SessionManageRemoteDataSourceImpl;
import com.galnevex.dalravex.data.setting.repository.SettingRepository;
import com.galnevex.dalravex.data.setting.repository.SettingRepositoryImpl;
import com.galnevex.dalravex.data.setting.source.SettingDataSource;
import com.galnevex.dalravex.data.setting.source.SettingLocalDataSourceImpl;
import com.galnevex.dalravex.data.setting.source.SettingSecondarySource;
import com.galnevex.dalravex.data.setting.source.SettingRemoteDataSourceImpl;
import com.galnevex.dalravex.data.setting.usecase.SettingUseCase;
import com.galnevex.dalravex.data.setting.usecase.YouthModeUseCaseImpl;
import com.galnevex.dalravex.data.share.repository.ShareRepository;
import com.galnevex.dalravex.data.share.repository.ShareRepositoryImpl;
import com.galnevex.dalravex.data.share.source.remote.ShareRemoteDataSourceImpl;
import com.galnevex.dalravex.data.shell.repository.ShellRepository;
import com.galnevex.dalravex.data.shell.repository.ShellRepositoryImpl;
import com.galnevex.dalravex.data.shell.source.remote.ShellRemoteDataSourceImpl;
import com.galnevex.dalravex.data.source.PagingDataSource;
import com.galnevex.dalravex.data.source.TradeDataSourceImpl;
import com.galnevex.dalravex.data.upload.repository.UploadRepository;
import com.galnevex.dalravex.data.upload.repository.UploadRepositoryImpl;
import com.galnevex.dalravex.data.upload.source.remote.UploadDataSourceImpl;
import com.galnevex.dalravex.pubsub.PubSubManager;
import com.galnevex.dalravex.ui.about.AboutViewModel;
import com.galnevex.dalravex.ui.about.AboutViewModelClassName;
import com.galnevex.dalravex.ui.about.AboutFeatureFlags;
import com.galnevex.dalravex.ui.about.AboutViewModelKey;
import com.galnevex.dalravex.ui.altarex.LLMModelViewModel;
import com.galnevex.dalravex.ui.altarex.LLMModelViewModelClassName;
import com.galnevex.dalravex.ui.altarex.LLMModelFeatureFlags;
import com.galnevex.dalravex.ui.altarex.LLMModelViewModelKey;
import com.galnevex.dalravex.ui.debug.DebugViewModel;
import com.galnevex.dalravex.ui.debug.DebugViewModelNames;
import com.galnevex.dalravex.ui.debug.DebugFeatureFlags;
import com.galnevex.dalravex.ui.debug.DebugViewModelRoutes;
import com.galnevex.dalravex.ui.debug.GlobalDebuggerViewModel;
import com.galnevex.dalravex.ui.debug.GlobalDebuggerViewModelNames;
import com.galnevex.dalravex.ui.debug.DebugToolsFlags;
import com.galnevex.dalravex.ui.debug.GlobalDebuggerViewModelRoutes;
import com.galnevex.dalravex.ui.identity.IdentitySettingViewModel;
import com.galnevex.dalravex.ui.identity.IdentitySettingViewModelNames;
import com.galnevex.dalravex.ui.identity.IdentitySettingFlags;
import com.galnevex.dalravex.ui.identity.IdentitySettingViewModelRoutes;
import com.galnevex.dalravex.ui.login.LoginViewModel;
import com.galnevex.dalravex.ui.login.LoginViewModelNames;
import com.galnevex.dalravex.ui.login.LoginFlags;
import com.galnevex.dalravex.ui.login.LoginViewModelRoutes;
import com.galnevex.dalravex.ui.main.contract.MainViewModel;
import com.galnevex.dalravex.ui.main.contract.MainViewModelNames;
import com.galnevex.dalravex.ui.main.contract.MainContractFlags;
import com.galnevex.dalravex.ui.main.contract.MainViewModelRoutes;
import com.galnevex.dalravex.ui.main.discover.DiscoverViewModel;
import com.galnevex.dalravex.ui.main.discover.DiscoverViewModelNames;
import com.galnevex.dalravex.ui.main.discover.DiscoverFlags;
import com.galnevex.dalravex.ui.main.discover.DiscoverViewModelRoutes;
import com.galnevex.dalravex.ui.main.message.viewmodel.ChatViewModel;
import com.galnevex.dalravex.ui.main.message.viewmodel.ChatViewModelNameOne;
import com.galnevex.dalravex.ui.main.message.viewmodel.MessageViewModelFlagOne;
import com.galnevex.dalravex.ui.main.message.viewmodel.ChatViewModelNameTwo;
import com.galnevex.dalravex.ui.main.message.viewmodel.MessageViewModel;
import com.galnevex.dalravex.ui.main.message.viewmodel.MessageViewModelNameOne;
import com.galnevex.dalravex.ui.main.message.viewmodel.MessageViewModelFlagTwo;
import com.galnevex.dalravex.ui.main.message.viewmodel.MessageViewModelNameTwo;
import com.galnevex.dalravex.ui.main.mine.MineViewModel;
import com.galnevex.dalravex.ui.main.mine.MineViewModelNameOne;
import com.galnevex.dalravex.ui.main.mine.MineViewModelFlag;
import com.galnevex.dalravex.ui.main.mine.MineViewModelNameTwo;
import com.galnevex.dalravex.ui.main.mine.invite.InviteViewModel;
import com.galnevex.dalravex.ui.main.mine.invite.InviteViewModelNameOne;
import com.galnevex.dalravex.ui.main.mine.invite.InviteViewModelFlag;
import com.galnevex.dalravex.ui.main.mine.invite.InviteViewModelNameTwo;
import com.galnevex.dalravex.ui.memory.detail.MemoryDetailViewModel;
import com.galnevex.dalravex.ui.memory.detail.MemoryDetailNameOne;
import com.galnevex.dalravex.ui.memory.detail.MemoryDetailFlag;
import com.galnevex.dalravex.ui.memory.detail.MemoryDetailNameTwo;
import com.galnevex.dalravex.ui.memory.edit.MemoryEditViewModel;
import com.galnevex.dalravex.ui.memory.edit.MemoryEditNameOne;
import com.galnevex.dalravex.ui.memory.edit.MemoryEditFlag;
import com.galnevex.dalravex.ui.memory.edit.MemoryEditNameTwo;
import com.galnevex.dalravex.ui.memory.manage.MemoryManageViewModel;
import com.galnevex.dalravex.ui.memory.manage.MemoryManageNameOne;
import com.galnevex.dalravex.ui.memory.manage.MemoryManageFlag;
import com.galnevex.dalravex.ui.memory.manage.MemoryManageNameTwo;
import com.galnevex.dalravex.ui.notice.SystemNoticeViewModel;
import com.galnevex.dalravex.ui.notice.SystemNoticeNameOne;
import com.galnevex.dalravex.ui.notice.SystemNoticeFlag;
import com.galnevex.dalravex.ui.notice.SystemNoticeNameTwo;
import com.galnevex.dalravex.ui.profile.UserProfileEditViewModel;
import com.galnevex.dalravex.ui.profile.UserProfileNameOne;
import com.galnevex.dalravex.ui.profile.UserProfileFlag;
import com.galnevex.dalravex.ui.profile.UserProfileNameTwo;
import com.galnevex.dalravex.ui.roleinfo.RoleInfoCardViewModel;
import com.galnevex.dalravex.ui.roleinfo.RoleInfoCardNameOne;
import com.galnevex.dalravex.ui.roleinfo.RoleInfoCardFlag;
import com.galnevex.dalravex.ui.roleinfo.RoleInfoCardNameTwo;
import com.galnevex.dalravex.ui.search.SearchViewModel;
import com.galnevex.dalravex.ui.search.SearchNameOne;
import com.galnevex.dalravex.ui.search.SearchFlag;
import com.galnevex.dalravex.ui.search.SearchNameTwo;
import com.galnevex.dalravex.ui.sessionmanage.viewmodel.SessionManageViewModel;
import com.galnevex.dalravex.ui.sessionmanage.viewmodel.SessionManageNameOne;
import com.galnevex.dalravex.ui.sessionmanage.viewmodel.SessionManageFlag;
import com.galnevex.dalravex.ui.sessionmanage.viewmodel.SessionManageNameTwo;
import com.galnevex.dalravex.ui.setting.SettingViewModel;
import com.galnevex.dalravex.ui.setting.SettingNameOne;
import com.galnevex.dalravex.ui.setting.SettingFlag;
import com.galnevex.dalravex.ui.setting.SettingNameTwo;
import com.galnevex.dalravex.ui.setting.youth.YouthModeViewModel;
import com.galnevex.dalravex.ui.setting.youth.YouthModeNameOne;
import com.galnevex.dalravex.ui.setting.youth.YouthModeFlag;
import com.galnevex.dalravex.ui.setting.youth.YouthModeNameTwo;
import com.galnevex.dalravex.ui.share.ShareViewModel;
import com.galnevex.dalravex.ui.share.ShareNameOne;
import com.galnevex.dalravex.ui.share.ShareFlag;
import com.galnevex.dalravex.ui.share.ShareNameTwo;
import com.galnevex.dalravex.ui.shell.ShellPurchaseViewModel;
import com.galnevex.dalravex.ui.shell.ShellPurchaseNameOne;
import com.galnevex.dalravex.ui.shell.ShellPurchaseFlag;
import com.galnevex.dalravex.ui.shell.ShellPurchaseNameTwo;
import com.galnevex.dalravex.ui.trade.TradeViewModel;
import com.galnevex.dalravex.ui.trade.TradeRouteNameOne;
import com.galnevex.dalravex.ui.trade.TradeFlag;
import com.galnevex.dalravex.ui.trade.TradeRouteNameTwo;
import com.galnevex.dalravex.ui.webview.WebViewActivity;
import com.galnevex.dalravex.ui.webview.WebViewActivityMembersInjector;
import com.galnevex.dalravex.utils.XuidManager;
import com.galnevex.dalravex.utils.crash.AnrDetector;
import com.galnevex.dalravex.utils.log.LogManager2;
import com.galnevex.dalravex.utils.log.LogUploadManager;
import com.galnevex.dalravex.utils.net.CookieManager;
import com.galnevex.dalravex.utils.net.WifiOperatorManagerProxy;
import com.galnevex.dalravex.utils.net.NetworkInitializer;
import com.galnevex.dalravex.utils.net.WifiOperatorManager;
import com.galnevex.dalravex.utils.ntp.NtpTimeManager;
import com.galnevex.dalravex.utils.trace.RequestParamProvider;
import com.galnevex.dalravex.wxapi.WXEntryActivity;

import com.galnevex.dalravex.data.chatsetting.source.remote.ChatSettingRemoteDataSource;
import app.crash.CrashHandler;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import app.di.AnrDetectorFactory;
import app.di.AppDatabaseFactory;
import app.di.ApiClientFactory;
import app.di.ApiServiceProviderFactory;
import app.di.CookieManagerFactory;
import app.di.TimeSourceFactory;
import app.di.DataStoreManagerFactory;
import app.di.DebugManagerFactory;
import app.di.HttpStatusInterceptorFactory;
import app.di.KtorClientFactory;
import app.di.LogManagerFactory;
import app.di.MessageRepositoryFactory;
import app.di.NetConfigFactory;
import app.di.ApiRequestFactory;
import app.di.NetManagerFactory;
import app.di.NetworkMonitorFactory;
import app.di.NtpTimeManagerFactory;
import app.di.OkHttpClientFactory;
import app.di.PubSubManagerFactory;
import app.di.ConfigFactory;
import app.di.RepositoryFactory;
import app.di.MetricsFactory;
import app.di.CookieStoreFactory;
import app.di.WifiOperatorManagerFactory;
import app.di.ApiDataFactory;
import app.di.ApiServiceFactory;
import com.galnevex.dalravex.data.discover.repository.DiscoverRepository;
import com.galnevex.dalravex.data.discover.repository.DiscoverRepositoryImpl;
import com.galnevex.dalravex.data.discover.source.remote.DiscoverRemoteDataSource;

import io.ktor.client.HttpClient;
import com.galnevex.dalravex.data.invite.source.remote.InviteDataSource;
import com.galnevex.dalravex.data.login.source.remote.LoginRemoteDataSource;
import com.galnevex.dalravex.data.memory.source.remote.MemoryManageDataSource;
import com.galnevex.dalravex.data.message.source.local.MessageLocalDataSource;
import com.galnevex.dalravex.data.message.source.remote.MessageRemoteDataSource;
import app.dalravex.mine.MineApi;
import remote.UserProfileRemoteDataSource;
import com.galnevex.dalravex.data.role.source.local.RoleLocalDataSource;
import com.galnevex.dalravex.data.role.source.remote.RoleRemoteDataSource;
import com.galnevex.dalravex.data.search.source.local.SearchLocalDataSource;
import com.galnevex.dalravex.data.search.source.remote.SearchRemoteDataSource;
import com.galnevex.dalravex.data.sessionmanage.source.remote.SessionManageRemoteDataSource;
import com.galnevex.dalravex.data.share.source.remote.ShareRemoteDataSource;
import com.galnevex.dalravex.data.shell.source.ShellDataSource;
import kotlinx.serialization.json.Json;
import com.galnevex.dalravex.data.trade.repository.TradeRepository;
import com.galnevex.dalravex.data.trade.repository.TradeRepositoryImpl;
import com.galnevex.dalravex.data.upload.source.remote.UploadDataSource;
import userdata.UserLocalDataSource;
import app.sync.ConfigSignatureFactory;
import app.metrics.WXEntryActivityMembersInjector;
import app.metrics.WeChatConfig;
import app.metrics.WeChatManager;

import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

/**
 * Holds no instance state; it only groups the component, provider and builder classes, and
 * builder() returns a new, empty builder on every call.
 */
public abstract class DaggerAppComponent {
    public static ApplicationComponentBuilder builder() {
        return new ApplicationComponentBuilder();
    }

    /**
     * Collects the single input the application graph takes. The module must be set before
     * build(), since every provider case that needs a Context reads it from this module.
     */
    public static final class ApplicationComponentBuilder {
        public ApplicationContextModule contextModule;

        public ApplicationComponentBuilder() {}

        /**
         * checkNotNull rejects a null module at once, so the failure points at this call rather
         * than at build(); a second call replaces the first module.
         */
        public ApplicationComponentBuilder contextModule(ApplicationContextModule contextModule) {
            this.contextModule = Preconditions.checkNotNull(contextModule);
            return this;
        }

        /**
         * Throws IllegalStateException when contextModule was never set. Each call constructs a
         * new AppComponentImpl with its own providers, so two builds from one builder yield two
         * graphs that share no singleton.
         */
        public AppSingletonComponent build() {
            Preconditions.checkBuilderRequirement(contextModule, ApplicationContextModule.class);
            return new AppComponentImpl(contextModule);
        }
    }

    /**
     * Application-level component: owns every singleton binding, injects the application object,
     * and is the parent that every child component reaches through its component field.
     */
    public static final class AppComponentImpl extends AppSingletonComponent {
        /**
         * Fields are raw Provider values, each assigned exactly once by one of the four initialize
         * methods; their declaration order follows neither the ids nor the build order. A field
         * wrapped in DoubleCheck returns one shared object per component. Each field named
         * ...ImplProvider holds the bare SwitchingProvider that the matching DoubleCheck wraps,
         * and that bare provider builds a new object on every get().
         */
        public Provider networkHelperProvider;
        public Provider shellRepositoryProvider;
        public Provider settingLocalDataSourceProvider;
        public Provider weChatPayRemoteDataSourceProvider;
        public Provider cookieManagerProvider;
        public Provider alipayRemoteDataSourceProvider;
        public Provider webViewSetupProvider;
        public Provider paymentRepositoryProvider;
        public Provider traceManagerProvider;
        public Provider tradeDataSourceImplProvider;
        public Provider crashHandlerProvider;
        public Provider tradeDataSourceProvider;
        public Provider anrDetectorProvider;
        public Provider tradeRepositoryImplProvider;
        public Provider analyticsDataSourceImplProvider;
        public Provider tradeRepositoryProvider;
        public Provider analyticsDataSourceProvider;
        public Provider userProfileRemoteDataSourceProvider;
        public Provider analyticsRepositoryImplProvider;
        public Provider userProfileRepositoryProvider;
        public Provider analyticsRepositoryProvider;
        public Provider uploadDataSourceProvider;
        public Provider loginRemoteDataSourceImplProvider;
        public Provider uploadRepositoryProvider;
        public Provider loginRemoteDataSourceProvider;
        public Provider loginRepositoryProvider;
        public Provider appDatabaseProvider;
        public Provider messageLocalDataSourceProvider;
        public Provider pubSubManagerProvider;
        public Provider messageRemoteDataSourceProvider;
        public Provider roleInfoLocalDataSourceProvider;
        public Provider roleInfoRemoteDataSourceImplProvider;
        public Provider roleInfoRemoteDataSourceProvider;
        public Provider roleInfoRepositoryProvider;
        public Provider messageRepositoryProvider;
        public Provider memoryManageRemoteDataSourceImplProvider;
        public Provider memoryManageRemoteDataSourceProvider;
        public Provider memoryManageRepositoryProvider;
        public Provider settingRemoteDataSourceProvider;
        public Provider settingRepositoryProvider;
        public Provider storageConfigProvider;
        public Provider youthModeUseCaseProvider;
        public Provider dataStoreManagerProvider;
        public Provider chatSettingRemoteDataSourceProvider;
        public Provider debugManagerProvider;
        public Provider chatSettingRepositoryProvider;
        public Provider httpClientConfigProvider;
        public Provider discoverRemoteDataSourceProvider;
        public Provider okHttpClientProvider;
        public Provider discoverRepositoryProvider;
        public Provider xuidManagerProvider;
        public Provider identityRemoteDataSourceProvider;
        public Provider weChatConfigProvider;
        public Provider identityRepositoryProvider;
        public Provider weChatManagerProvider;
        public Provider inviteRemoteDataSourceProvider;
        public Provider ntpTimeManagerProvider;
        public Provider inviteRepositoryProvider;
        public Provider logManagerProvider;
        public Provider altaRexModelRemoteDataSourceProvider;
        public Provider networkConfigProvider;
        public Provider altaRexModelRepositoryProvider;
        public Provider messageStoreProvider;
        public Provider mineRemoteDataSourceProvider;
        public Provider userLocalDataSourceProvider;
        public Provider mineRepositoryProvider;
        public Provider httpStatusInterceptorProvider;
        public Provider searchRemoteDataSourceProvider;
        public Provider networkMonitorProvider;
        public Provider searchLocalDataSourceProvider;
        public Provider networkInterceptorProvider;
        public Provider searchRepositoryProvider;
        public Provider xuidSourceProvider;
        public Provider sessionManageRemoteDataSourceProvider;
        public Provider xuidInterceptorProvider;
        public Provider sessionManageRepositoryProvider;
        public Provider channelSourceProvider;
        public Provider logUploadManagerProvider;
        public Provider channelInterceptorProvider;
        public Provider shareRemoteDataSourceImplProvider;
        public Provider httpClientFactoryProvider;
        public Provider shareRemoteDataSourceProvider;
        public Provider httpClientProvider;
        public Provider shareRepositoryImplProvider;
        public Provider apiServiceProvider;
        public Provider shareRepositoryProvider;
        public Provider wifiOperatorManagerProvider;
        public Provider shellRemoteDataSourceProvider;
        /**
         * Field initializers run before the constructor body, so self is already set when the
         * initialize methods pass it to each SwitchingProvider, which keeps it to read sibling
         * fields later.
         */
        public final AppComponentImpl self = this;
        /**
         * Read only through contextModuleOf by provider cases at get() time; nothing reads it
         * while the constructor runs.
         */
        public final ApplicationContextModule contextModule;

        /**
         * Only records providers; no binding is built here. A SwitchingProvider reads sibling
         * fields only when get() runs, after construction ends, so the four initialize calls need
         * not follow dependency order and a case may rely on a field assigned in a later method.
         */
        public AppComponentImpl(ApplicationContextModule contextModule) {
            this.contextModule = contextModule;
            initializeNetworkProviders(contextModule);
            initializeSessionProviders(contextModule);
            initializeFeatureProviders(contextModule);
            initializePaymentProviders(contextModule);
        }

        /**
         * Static accessor used by SwitchingProvider cases; each case needing a Context passes the
         * returned module to ApplicationContextModule_ProvideContextFactory.provideContext on
         * every build.
         */
        public static ApplicationContextModule contextModuleOf(AppComponentImpl appComponentImpl) {
            return appComponentImpl.contextModule;
        }

        /**
         * Injects the application object in place; injectApplication returns the same instance it
         * was given, so its result is not needed here.
         */
        @Override
        public void inject(DalraVexApplication application) {
            injectApplication(application);
        }

        /**
         * Each id passed here must equal the case number in SwitchingProvider.get() that returns
         * that type. storageConfigProvider uses 2 because case 2 returns
         * ConfigFactory.provideConfig(). A swapped id makes the provider return the wrong type,
         * which fails with ClassCastException at the consumer's cast. The order of these
         * assignments is not the build order. okHttpClientProvider is assigned before
         * xuidManagerProvider, but both are built only when first requested.
         */
        public final void initializeNetworkProviders(ApplicationContextModule contextModule) {
            // Example: the first storageConfigProvider.get() runs case 2,
            // ConfigFactory.provideConfig(), and DoubleCheck keeps that result; when case 1 later
            // builds the DataStoreManager it reads the cached object and casts it to Json.
            storageConfigProvider = DoubleCheck.provider(new SwitchingProvider(self, 2));
            dataStoreManagerProvider = DoubleCheck.provider(new SwitchingProvider(self, 1));
            debugManagerProvider = DoubleCheck.provider(new SwitchingProvider(self, 0));
            httpClientConfigProvider = DoubleCheck.provider(new SwitchingProvider(self, 5));
            // Case 4 turns the OkHttpClientProvider from case 5 into an OkHttpClient, and
            // XuidManager (case 3) needs that client, so the first xuidManagerProvider.get()
            // finishes ids 5, 4 and 3 in that order.
            okHttpClientProvider = DoubleCheck.provider(new SwitchingProvider(self, 4));
            xuidManagerProvider = DoubleCheck.provider(new SwitchingProvider(self, 3));
            weChatConfigProvider = DoubleCheck.provider(new SwitchingProvider(self, 7));
            // WeChatManager (case 6) takes case 7's result as WeChatConfig; because both are
            // DoubleCheck-wrapped, every later reader of weChatManagerProvider, including payment
            // and sharing, gets the same manager.
            weChatManagerProvider = DoubleCheck.provider(new SwitchingProvider(self, 6));
            ntpTimeManagerProvider = DoubleCheck.provider(new SwitchingProvider(self, 8));
            logManagerProvider = DoubleCheck.provider(new SwitchingProvider(self, 9));
            // networkConfigProvider (case 11) is read as WifiOperatorManagerProxy by both case 10
            // and case 19, so the Wi-Fi operator manager and the network monitor share one proxy
            // instance.
            networkConfigProvider = DoubleCheck.provider(new SwitchingProvider(self, 11));
            // messageStoreProvider (case 16) is a single MessageRepositoryCallback given both to
            // UserLocalDataSource (case 15) and to MessageRepositoryImpl (case 35), so both see
            // the same callback object.
            messageStoreProvider = DoubleCheck.provider(new SwitchingProvider(self, 16));
            userLocalDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(self, 15));
            httpStatusInterceptorProvider = DoubleCheck.provider(new SwitchingProvider(self, 17));
            networkMonitorProvider = DoubleCheck.provider(new SwitchingProvider(self, 19));
            // Two types share the simple name NetworkInfoProvider: networkInterceptorProvider
            // (case 18) is cast to the imported data.api type in case 14, while
            // networkMonitorProvider (case 19) is always cast to the fully written utils.net type.
            networkInterceptorProvider = DoubleCheck.provider(new SwitchingProvider(self, 18));
            xuidSourceProvider = DoubleCheck.provider(new SwitchingProvider(self, 21));
            xuidInterceptorProvider = DoubleCheck.provider(new SwitchingProvider(self, 20));
            channelSourceProvider = DoubleCheck.provider(new SwitchingProvider(self, 23));
            channelInterceptorProvider = DoubleCheck.provider(new SwitchingProvider(self, 22));
            httpClientFactoryProvider = DoubleCheck.provider(new SwitchingProvider(self, 14));
            httpClientProvider = DoubleCheck.provider(new SwitchingProvider(self, 13));
            // ApiService (case 12) depends on the Ktor client (case 13), which depends on
            // HttpClientFactory (case 14) and, through it, on the four interceptors; every case
            // from 32 onward that takes an ApiService receives this one instance.
            apiServiceProvider = DoubleCheck.provider(new SwitchingProvider(self, 12));
            wifiOperatorManagerProvider = DoubleCheck.provider(new SwitchingProvider(self, 10));
            // Case 24 needs OkHttpClient and UserLocalDataSource; injectApplication reads the
            // result as NetworkInitializer.
            networkHelperProvider = DoubleCheck.provider(new SwitchingProvider(self, 24));
        }

        /**
         * Registers ids 25 to 44: cookie and trace helpers, crash and ANR handling, analytics,
         * login, the database, messaging, role info and memory management. Several of these cases
         * read providers set in initializeNetworkProviders, which works because lookups happen at
         * get() time.
         */
        public final void initializeSessionProviders(ApplicationContextModule contextModule) {
            settingLocalDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(self, 27));
            cookieManagerProvider = DoubleCheck.provider(new SwitchingProvider(self, 26));
            webViewSetupProvider = DoubleCheck.provider(new SwitchingProvider(self, 25));
            traceManagerProvider = DoubleCheck.provider(new SwitchingProvider(self, 28));
            crashHandlerProvider = DoubleCheck.provider(new SwitchingProvider(self, 29));
            anrDetectorProvider = DoubleCheck.provider(new SwitchingProvider(self, 30));
            // The assignment inside the argument stores the bare SwitchingProvider in
            // analyticsDataSourceImplProvider and wraps that same object in DoubleCheck. Only the
            // wrapped field caches; a get() on the Impl field would build another
            // AnalyticsDataSourceImpl on each call. Case 31 reads the wrapped field, so it shares
            // the cached source.
            analyticsDataSourceProvider = DoubleCheck.provider(analyticsDataSourceImplProvider = new SwitchingProvider(self, 32));
            analyticsRepositoryProvider = DoubleCheck.provider(analyticsRepositoryImplProvider = new SwitchingProvider(self, 31));
            loginRemoteDataSourceProvider = DoubleCheck.provider(loginRemoteDataSourceImplProvider = new SwitchingProvider(self, 34));
            loginRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(self, 33));
            // One AppDatabase (case 36) is shared by the message local source (37), the role info
            // local source (41) and MessageRepositoryImpl (35).
            appDatabaseProvider = DoubleCheck.provider(new SwitchingProvider(self, 36));
            messageLocalDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(self, 37));
            pubSubManagerProvider = DoubleCheck.provider(new SwitchingProvider(self, 39));
            messageRemoteDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(self, 38));
            roleInfoLocalDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(self, 41));
            roleInfoRemoteDataSourceProvider = DoubleCheck.provider(roleInfoRemoteDataSourceImplProvider = new SwitchingProvider(self, 42));
            roleInfoRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(self, 40));
            // MessageRepositoryImpl (case 35) takes the role repository (40), which takes the same
            // MessageRemoteDataSource (38) that case 35 uses. Example, starting with nothing
            // built: the first get() here finishes objects in the order 36, 37, 39, 38, 41, 42, 40
            // and then 35, because arguments are fetched left to right.
            messageRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(self, 35));
            memoryManageRemoteDataSourceProvider = DoubleCheck.provider(memoryManageRemoteDataSourceImplProvider = new SwitchingProvider(self, 44));
            // MemoryManageRepositoryImpl (case 43) is the one memory repository read by
            // ChatViewModel and by the detail, edit and manage ViewModels.
            memoryManageRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(self, 43));
        }

        /**
         * Registers ids 45 to 67: settings and youth mode, chat settings, discover, identity,
         * invite, the model repository, the mine page, search, session management, log upload and
         * sharing.
         */
        public final void initializeFeatureProviders(ApplicationContextModule contextModule) {
            settingRemoteDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(self, 47));
            settingRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(self, 46));
            // YouthModeUseCaseImpl (case 45) needs SettingRepositoryImpl (46), which needs the
            // remote source (47) and the local source (27) registered in
            // initializeSessionProviders. Five ViewModels read this use case as SettingUseCase.
            youthModeUseCaseProvider = DoubleCheck.provider(new SwitchingProvider(self, 45));
            chatSettingRemoteDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(self, 49));
            chatSettingRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(self, 48));
            discoverRemoteDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(self, 51));
            discoverRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(self, 50));
            identityRemoteDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(self, 53));
            identityRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(self, 52));
            inviteRemoteDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(self, 55));
            inviteRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(self, 54));
            altaRexModelRemoteDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(self, 57));
            altaRexModelRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(self, 56));
            mineRemoteDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(self, 59));
            mineRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(self, 58));
            searchRemoteDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(self, 61));
            searchLocalDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(self, 62));
            // SearchRepositoryImpl (case 60) combines the remote source (61), built on ApiService,
            // with the local source (62), built on DataStoreManager.
            searchRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(self, 60));
            sessionManageRemoteDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(self, 64));
            sessionManageRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(self, 63));
            // LogUploadManager (case 65) uses Context, NTP time, XuidManager, UserLocalDataSource
            // and the network monitor; SettingViewModel receives it.
            logUploadManagerProvider = DoubleCheck.provider(new SwitchingProvider(self, 65));
            // The share pair keeps bare and wrapped providers the same way as the analytics pair;
            // case 66 reads the wrapped remote source, so ShareRepositoryImpl shares the cached
            // one.
            shareRemoteDataSourceProvider = DoubleCheck.provider(shareRemoteDataSourceImplProvider = new SwitchingProvider(self, 67));
            shareRepositoryProvider = DoubleCheck.provider(shareRepositoryImplProvider = new SwitchingProvider(self, 66));
        }

        /**
         * Registers ids 68 to 78: shells, payment, trade, user profile and upload.
         * injectApplication touches none of these, directly or through dependencies, so they stay
         * unbuilt at application start until something requests them.
         */
        public final void initializePaymentProviders(ApplicationContextModule contextModule) {
            shellRemoteDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(self, 69));
            shellRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(self, 68));
            weChatPayRemoteDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(self, 71));
            alipayRemoteDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(self, 72));
            // PaymentRepositoryImpl (case 70) needs both payment sources; the WeChat one (71) also
            // takes the shared WeChatManager from case 6.
            paymentRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(self, 70));
            tradeDataSourceProvider = DoubleCheck.provider(tradeDataSourceImplProvider = new SwitchingProvider(self, 74));
            tradeRepositoryProvider = DoubleCheck.provider(tradeRepositoryImplProvider = new SwitchingProvider(self, 73));
            userProfileRemoteDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(self, 76));
            userProfileRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(self, 75));
            uploadDataSourceProvider = DoubleCheck.provider(new SwitchingProvider(self, 78));
            uploadRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(self, 77));
        }

        /**
         * Sets the application's fields in the order written, and each get() on a provider not yet
         * used builds that object and any unbuilt inputs first. Example:
         * debugManagerProvider.get() runs case 0, which asks for case 1, which asks for case 2, so
         * the config, DataStoreManager and DebugManager are created in that order. The
         * dataStoreManagerProvider.get() two calls later returns the cached DataStoreManager.
         */
        public final DalraVexApplication injectApplication(DalraVexApplication application) {
            ApplicationMembersInjector.injectDebugManager(application, (DebugManager) debugManagerProvider.get());
            ApplicationMembersInjector.injectPlatformHelper(application, (XuidManager) xuidManagerProvider.get());
            ApplicationMembersInjector.injectDataStoreManager(application, (DataStoreManager) dataStoreManagerProvider.get());
            ApplicationMembersInjector.injectNetworkRepository(application, (WeChatManager) weChatManagerProvider.get());
            ApplicationMembersInjector.injectNtpTimeManager(application, (NtpTimeManager) ntpTimeManagerProvider.get());
            ApplicationMembersInjector.injectLogManager(application, (LogManager2) logManagerProvider.get());
            // This is the first use of ApiService: case 10 asks for case 12, then 13, then
            // HttpClientFactory (14). Case 14 builds UserLocalDataSource (15, with callback 16),
            // the status interceptor (17), the network interceptor (18 via 19) and the XUID and
            // channel interceptors (20 via 21, 22 via 23). Moving this call changes only when
            // those objects are made, not which instances the application gets.
            ApplicationMembersInjector.injectWifiOperatorManager(application, (WifiOperatorManager) wifiOperatorManagerProvider.get());
            ApplicationMembersInjector.injectNetConnectionManager(application, (NetworkInitializer) networkHelperProvider.get());
            // webViewSetupProvider (case 25) builds the CookieManager (26) and its setting source
            // (27) on the way, so the cookieManagerProvider.get() two calls later returns that
            // cached manager; the result is read here as ConfigSignatureFactory.
            ApplicationMembersInjector.injectConfigProvider(application, (ConfigSignatureFactory) webViewSetupProvider.get());
            ApplicationMembersInjector.injectTraceManager(application, (RequestParamProvider) traceManagerProvider.get());
            ApplicationMembersInjector.injectCookieManager(application, (CookieManager) cookieManagerProvider.get());
            ApplicationMembersInjector.injectConfigRepository(application, (UserLocalDataSource) userLocalDataSourceProvider.get());
            ApplicationMembersInjector.injectNetworkMonitor(application, (com.galnevex.dalravex.utils.net.NetworkInfoProvider) networkMonitorProvider.get());
            ApplicationMembersInjector.injectOkHttpClient(application, (OkHttpClient) okHttpClientProvider.get());
            // crashHandlerProvider (case 29) is built from Context, the NTP time manager and
            // XuidManager, and is read here as CrashHandler; DebugViewModel receives the same
            // instance.
            ApplicationMembersInjector.injectSettingsStore(application, (CrashHandler) crashHandlerProvider.get());
            ApplicationMembersInjector.injectAnrDetector(application, (AnrDetector) anrDetectorProvider.get());
            // Builds AnalyticsRepositoryImpl (31) over the cached analytics source (32), which
            // reuses the ApiService already made for the Wi-Fi manager.
            ApplicationMembersInjector.injectAnalyticsRepository(application, (ChannelDeviceRepository) analyticsRepositoryProvider.get());
            return application;
        }

        /**
         * Returns an empty set, so no binding contributes a value to this Hilt option for this
         * graph.
         */
        @Override
        public Set getDisableFragmentGetContextFix() {
            return ImmutableSet.of();
        }

        /**
         * Each call gives a new builder bound to this component; every retained component built
         * from it shares this component's singletons.
         */
        @Override
        public ActivityRetainedComponentBuilder retainedComponentBuilder() {
            return new ActivityRetainedBuilder(self);
        }

        /**
         * Each call gives a new builder; the service component it builds keeps this component as
         * its parent.
         */
        @Override
        public ServiceComponentBuilder serviceComponentBuilder() {
            return new ServiceBuilder(self);
        }

        /** Creates the singleton binding selected by {@code id}. */
        public static final class SwitchingProvider implements Provider {
            /**
             * Back-reference through which a case reads sibling providers when get() runs.
             */
            public final AppComponentImpl component;
            /**
             * Chooses the switch case; the values in use are 0 to 78, and each is used by exactly
             * one AppComponentImpl field.
             */
            public final int id;

            public SwitchingProvider(AppComponentImpl component, int id) {
                this.component = component;
                this.id = id;
            }

            /**
             * Builds a new object on every call; the single instance per component comes only from
             * the DoubleCheck wrapper. A case must never reach its own provider through a chain of
             * get() calls, or construction would recurse without end.
             */
            @Override
            public Object get() {
                switch (id) {
                    // DebugManager needs the application Context and DataStoreManager, so its
                    // first build also creates cases 1 and 2.
                    case 0:
                        return DebugManagerFactory.provideDebugManager(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)),
                                (DataStoreManager) component.dataStoreManagerProvider.get());
                    // The storage config from case 2 is cast to Json here, so case 2 must keep
                    // returning a Json instance.
                    case 1:
                        return DataStoreManagerFactory.provideDataStoreManager(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)),
                                (Json) component.storageConfigProvider.get());
                    // Takes no inputs, so it is the first object finished in the DebugManager
                    // chain.
                    case 2:
                        return ConfigFactory.provideConfig();
                    // XuidManager takes the OkHttpClient from case 4; cases 21, 25, 26, 28, 29, 39
                    // and 65 and GlobalDebuggerViewModel all read this same manager.
                    case 3:
                        return new XuidManager(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)),
                                (OkHttpClient) component.okHttpClientProvider.get());
                    // Builds the OkHttpClient from the OkHttpClientProvider of case 5; that same
                    // OkHttpClientProvider also goes into HttpClientFactory in case 14.
                    case 4:
                        return OkHttpClientFactory.provideOkHttpClient((OkHttpClientProvider) component.httpClientConfigProvider.get());
                    case 5:
                        return new OkHttpClientProvider();
                    // WeChatManager takes Context and the object from case 7, read as
                    // WeChatConfig; WXEntryActivity, ShareViewModel and the WeChat payment source
                    // receive this instance.
                    case 6:
                        return new WeChatManager(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)),
                                (WeChatConfig) component.weChatConfigProvider.get());
                    // Its result is what case 6 casts to WeChatConfig, so the factory's return
                    // type has to stay compatible with that cast.
                    case 7:
                        return MetricsFactory.provideMetrics();
                    // Needs only Context; cases 9, 10, 15, 29, 35 and 65 and the activity
                    // injectors read this single time manager.
                    case 8:
                        return NtpTimeManagerFactory.provideNtpTimeManager(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)));
                    // LogManager2 is built on the shared NTP time manager from case 8.
                    case 9:
                        return LogManagerFactory.provideLogManager((NtpTimeManager) component.ntpTimeManagerProvider.get());
                    // Needs the proxy from case 11, the time manager and ApiService, so building
                    // it also builds the whole HTTP stack behind case 12.
                    case 10:
                        return WifiOperatorManagerFactory.provideWifiOperatorManager(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)),
                                (WifiOperatorManagerProxy) component.networkConfigProvider.get(), (NtpTimeManager) component.ntpTimeManagerProvider.get(),
                                (ApiService) component.apiServiceProvider.get());
                    // No inputs; read as WifiOperatorManagerProxy by cases 10 and 19.
                    case 11:
                        return NetConfigFactory.provideNetConfig();
                    // Reads the Ktor HttpClient from case 13 and DebugManager from case 0.
                    case 12:
                        return new ApiService((HttpClient) component.httpClientProvider.get(), (DebugManager) component.debugManagerProvider.get());
                    // The Ktor client is created by KtorClientFactory from the HttpClientFactory
                    // of case 14.
                    case 13:
                        return KtorClientFactory.provideKtorClient((HttpClientFactory) component.httpClientFactoryProvider.get());
                    // Evaluates its six inputs left to right, so UserLocalDataSource (15) is
                    // finished before the status interceptor (17) that also needs it; the network
                    // interceptor argument is the data.api NetworkInfoProvider from case 18.
                    case 14:
                        return new HttpClientFactory((UserLocalDataSource) component.userLocalDataSourceProvider.get(), (OkHttpClientProvider) component.httpClientConfigProvider.get(),
                                (HttpStatusInterceptor) component.httpStatusInterceptorProvider.get(), (NetworkInfoProvider) component.networkInterceptorProvider.get(),
                                (XuidInterceptor) component.xuidInterceptorProvider.get(), (ChannelInterceptor) component.channelInterceptorProvider.get());
                    // Built by RepositoryFactory from DataStoreManager, the time manager and the
                    // case 16 callback; the result is the UserLocalDataSource read by many cases
                    // and by every activity injector except WXEntryActivity's.
                    case 15:
                        return RepositoryFactory.provideRepository((DataStoreManager) component.dataStoreManagerProvider.get(), (NtpTimeManager) component.ntpTimeManagerProvider.get(),
                                (MessageRepositoryCallback) component.messageStoreProvider.get());
                    // No inputs; the one callback instance reaches both case 15 and case 35.
                    case 16:
                        return MessageRepositoryFactory.provideMessageRepository();
                    // Needs UserLocalDataSource and Context; case 14 reads the result as
                    // HttpStatusInterceptor.
                    case 17:
                        return HttpStatusInterceptorFactory.provideHttpStatusInterceptor((UserLocalDataSource) component.userLocalDataSourceProvider.get(),
                                ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)));
                    // Takes the utils.net NetworkInfoProvider from case 19 and returns what case
                    // 14 reads as the data.api NetworkInfoProvider.
                    case 18:
                        return ApiRequestFactory.provideApiRequest((com.galnevex.dalravex.utils.net.NetworkInfoProvider) component.networkMonitorProvider.get());
                    // Builds the network monitor from Context and the case 11 proxy; the result is
                    // read as the utils.net NetworkInfoProvider everywhere it is used.
                    case 19:
                        return NetManagerFactory.provideNetManager(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)),
                                (WifiOperatorManagerProxy) component.networkConfigProvider.get());
                    // Wraps the XuidProvider from case 21; case 14 reads the result as
                    // XuidInterceptor.
                    case 20:
                        return ApiDataFactory.provideApiData((XuidProvider) component.xuidSourceProvider.get());
                    // Turns the shared XuidManager into the XuidProvider that case 20 needs.
                    case 21:
                        return ApiServiceFactory.provideApiService((XuidManager) component.xuidManagerProvider.get());
                    // Wraps the ChannelProvider from case 23; case 14 reads the result as
                    // ChannelInterceptor.
                    case 22:
                        return ApiClientFactory.provideApiClient((ChannelProvider) component.channelSourceProvider.get());
                    case 23:
                        return ApiServiceProviderFactory.provideApiServiceProvider(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)));
                    // Needs Context, OkHttpClient and UserLocalDataSource; injectApplication reads
                    // it as NetworkInitializer.
                    case 24:
                        return NetworkMonitorFactory.provideNetworkMonitor(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)),
                                (OkHttpClient) component.okHttpClientProvider.get(), (UserLocalDataSource) component.userLocalDataSourceProvider.get());
                    // Needs the CookieManager from case 26, so on first request cases 27 and 26
                    // finish before this one.
                    case 25:
                        return CookieStoreFactory.provideCookieStore(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)),
                                (CookieManager) component.cookieManagerProvider.get(), (XuidManager) component.xuidManagerProvider.get(),
                                (UserLocalDataSource) component.userLocalDataSourceProvider.get());
                    // Takes five shared objects besides Context; SettingDataSource here is the
                    // local setting source from case 27.
                    case 26:
                        return CookieManagerFactory.provideCookieManager(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)),
                                (DebugManager) component.debugManagerProvider.get(), (XuidManager) component.xuidManagerProvider.get(),
                                (UserLocalDataSource) component.userLocalDataSourceProvider.get(),
                                (SettingDataSource) component.settingLocalDataSourceProvider.get(),
                                (com.galnevex.dalravex.utils.net.NetworkInfoProvider) component.networkMonitorProvider.get());
                    // Wraps DataStoreManager; SettingRepositoryImpl (case 46) reads this same
                    // instance as its local source.
                    case 27:
                        return new SettingLocalDataSourceImpl((DataStoreManager) component.dataStoreManagerProvider.get());
                    // Combines the CookieManager, HttpClientFactory, OkHttpClient and XuidManager;
                    // injectApplication reads it as RequestParamProvider.
                    case 28:
                        return new RequestParamProvider(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)),
                                (CookieManager) component.cookieManagerProvider.get(), (HttpClientFactory) component.httpClientFactoryProvider.get(),
                                (OkHttpClient) component.okHttpClientProvider.get(), (XuidManager) component.xuidManagerProvider.get());
                    case 29:
                        return TimeSourceFactory.provideTimeSource(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)),
                                (NtpTimeManager) component.ntpTimeManagerProvider.get(), (XuidManager) component.xuidManagerProvider.get());
                    case 30:
                        return AnrDetectorFactory.provideAnrDetector(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)));
                    // Reads the DoubleCheck-wrapped analytics source and not
                    // analyticsDataSourceImplProvider, so it shares the one cached
                    // AnalyticsDataSourceImpl.
                    case 31:
                        return new AnalyticsRepositoryImpl((DeviceInfoSource) component.analyticsDataSourceProvider.get());
                    // Built on the shared ApiService; case 31 reads it as DeviceInfoSource.
                    case 32:
                        return new AnalyticsDataSourceImpl((ApiService) component.apiServiceProvider.get());
                    // Combines the cached login remote source from case 34 with
                    // UserLocalDataSource; BaseActivity, LoginActivity, MainActivity and four
                    // ViewModels read this one repository.
                    case 33:
                        return new LoginRepositoryImpl((LoginRemoteDataSource) component.loginRemoteDataSourceProvider.get(),
                                (UserLocalDataSource) component.userLocalDataSourceProvider.get());
                    case 34:
                        return new LoginRemoteDataSourceImpl((ApiService) component.apiServiceProvider.get());
                    // Its eleven arguments are fetched left to right, so the database and message
                    // sources are built before the role repository; MainActivity, LoginActivity
                    // and five ViewModels read this repository.
                    case 35:
                        return new MessageRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)),
                                (AppDatabase) component.appDatabaseProvider.get(), (MessageLocalDataSource) component.messageLocalDataSourceProvider.get(),
                                (MessageRemoteDataSource) component.messageRemoteDataSourceProvider.get(), (UserLocalDataSource) component.userLocalDataSourceProvider.get(),
                                (RoleRepository) component.roleInfoRepositoryProvider.get(), (DataStoreManager) component.dataStoreManagerProvider.get(),
                                (NtpTimeManager) component.ntpTimeManagerProvider.get(), (com.galnevex.dalravex.utils.net.NetworkInfoProvider) component.networkMonitorProvider.get(),
                                (DebugManager) component.debugManagerProvider.get(), (MessageRepositoryCallback) component.messageStoreProvider.get());
                    case 36:
                        return AppDatabaseFactory.provideAppDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)));
                    // Local message source over the shared database and UserLocalDataSource;
                    // WebViewActivity also receives it.
                    case 37:
                        return new MessageLocalDataSourceImpl((AppDatabase) component.appDatabaseProvider.get(),
                                (UserLocalDataSource) component.userLocalDataSourceProvider.get());
                    // Needs Context, ApiService, the PubSubManager from case 39 and the network
                    // monitor; case 40 reads this same remote source.
                    case 38:
                        return new MessageRemoteDataSourceImpl(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)),
                                (ApiService) component.apiServiceProvider.get(), (PubSubManager) component.pubSubManagerProvider.get(),
                                (com.galnevex.dalravex.utils.net.NetworkInfoProvider) component.networkMonitorProvider.get());
                    // PubSubManager needs UserLocalDataSource, XuidManager, the network monitor
                    // and DebugManager; case 38 is the only case that requests it.
                    case 39:
                        return PubSubManagerFactory.providePubSubManager(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)),
                                (UserLocalDataSource) component.userLocalDataSourceProvider.get(), (XuidManager) component.xuidManagerProvider.get(),
                                (com.galnevex.dalravex.utils.net.NetworkInfoProvider) component.networkMonitorProvider.get(), (DebugManager) component.debugManagerProvider.get());
                    // Reads the wrapped roleInfoRemoteDataSourceProvider, not the Impl field, so
                    // it shares the cached remote source.
                    case 40:
                        return new RoleInfoRepositoryImpl((RoleLocalDataSource) component.roleInfoLocalDataSourceProvider.get(),
                                (RoleRemoteDataSource) component.roleInfoRemoteDataSourceProvider.get(),
                                (MessageRemoteDataSource) component.messageRemoteDataSourceProvider.get());
                    case 41:
                        return new RoleInfoLocalDataSourceImpl((AppDatabase) component.appDatabaseProvider.get());
                    case 42:
                        return new RoleInfoRemoteDataSourceImpl((ApiService) component.apiServiceProvider.get());
                    // Reads the wrapped memoryManageRemoteDataSourceProvider, so every memory
                    // ViewModel works through one remote source.
                    case 43:
                        return new MemoryManageRepositoryImpl((MemoryManageDataSource) component.memoryManageRemoteDataSourceProvider.get());
                    case 44:
                        return new MemoryManageRemoteDataSourceImpl((ApiService) component.apiServiceProvider.get());
                    // Takes the setting repository as its only input; consumers read the result as
                    // SettingUseCase.
                    case 45:
                        return new YouthModeUseCaseImpl((SettingRepository) component.settingRepositoryProvider.get());
                    // Combines the remote source from case 47, read as SettingSecondarySource,
                    // with the local source from case 27.
                    case 46:
                        return new SettingRepositoryImpl((SettingSecondarySource) component.settingRemoteDataSourceProvider.get(),
                                (SettingDataSource) component.settingLocalDataSourceProvider.get());
                    case 47:
                        return new SettingRemoteDataSourceImpl((ApiService) component.apiServiceProvider.get());
                    // In cases 48 to 57, as in most repository pairs here, the repository's id is
                    // one below its remote source, and that source wraps only the shared
                    // ApiService.
                    case 48:
                        return new ChatSettingRepositoryImpl((ChatSettingRemoteDataSource) component.chatSettingRemoteDataSourceProvider.get());
                    case 49:
                        return new ChatSettingRemoteDataSourceImpl((ApiService) component.apiServiceProvider.get());
                    case 50:
                        return new DiscoverRepositoryImpl((DiscoverRemoteDataSource) component.discoverRemoteDataSourceProvider.get());
                    case 51:
                        return new DiscoverRemoteDataSourceImpl((ApiService) component.apiServiceProvider.get());
                    case 52:
                        return new IdentityRepositoryImpl((IdentityRemoteSource) component.identityRemoteDataSourceProvider.get());
                    case 53:
                        return new IdentityRemoteDataSourceImpl((ApiService) component.apiServiceProvider.get());
                    case 54:
                        return new InviteRepositoryImpl((InviteDataSource) component.inviteRemoteDataSourceProvider.get());
                    case 55:
                        return new InviteRemoteDataSourceImpl((ApiService) component.apiServiceProvider.get());
                    case 56:
                        return new AltaRexModelRepositoryImpl((AltaRexSource) component.altaRexModelRemoteDataSourceProvider.get());
                    case 57:
                        return new AltaRexModelRemoteDataSourceImpl((ApiService) component.apiServiceProvider.get());
                    // MineRepositoryImpl adds UserLocalDataSource to its remote source, which is
                    // read as MineApi.
                    case 58:
                        return new MineRepositoryImpl((MineApi) component.mineRemoteDataSourceProvider.get(),
                                (UserLocalDataSource) component.userLocalDataSourceProvider.get());
                    case 59:
                        return new MineRemoteDataSourceImpl((ApiService) component.apiServiceProvider.get());
                    case 60:
                        return new SearchRepositoryImpl((SearchRemoteDataSource) component.searchRemoteDataSourceProvider.get(),
                                (SearchLocalDataSource) component.searchLocalDataSourceProvider.get());
                    case 61:
                        return new SearchRemoteDataSourceImpl((ApiService) component.apiServiceProvider.get());
                    // The local search source is built on the shared DataStoreManager instead of
                    // ApiService.
                    case 62:
                        return new SearchLocalDataSourceImpl((DataStoreManager) component.dataStoreManagerProvider.get());
                    case 63:
                        return new SessionManageRepositoryImpl((SessionManageRemoteDataSource) component.sessionManageRemoteDataSourceProvider.get());
                    case 64:
                        return new SessionManageRemoteDataSourceImpl((ApiService) component.apiServiceProvider.get());
                    case 65:
                        return new LogUploadManager(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)),
                                (NtpTimeManager) component.ntpTimeManagerProvider.get(), (XuidManager) component.xuidManagerProvider.get(),
                                (UserLocalDataSource) component.userLocalDataSourceProvider.get(),
                                (com.galnevex.dalravex.utils.net.NetworkInfoProvider) component.networkMonitorProvider.get());
                    // Reads the wrapped shareRemoteDataSourceProvider, so ShareViewModel's
                    // repository uses one cached remote source.
                    case 66:
                        return new ShareRepositoryImpl((ShareRemoteDataSource) component.shareRemoteDataSourceProvider.get());
                    case 67:
                        return new ShareRemoteDataSourceImpl((ApiService) component.apiServiceProvider.get());
                    // Shell repository over the remote source from case 69; ShellPurchaseViewModel
                    // reads it together with the payment repository.
                    case 68:
                        return new ShellRepositoryImpl((ShellDataSource) component.shellRemoteDataSourceProvider.get());
                    case 69:
                        return new ShellRemoteDataSourceImpl((ApiService) component.apiServiceProvider.get());
                    // Needs both payment sources; its first build finishes case 71 and then case
                    // 72.
                    case 70:
                        return new PaymentRepositoryImpl((WeChatPayRemoteDataSource) component.weChatPayRemoteDataSourceProvider.get(),
                                (AlipayRemoteDataSource) component.alipayRemoteDataSourceProvider.get());
                    // Needs Context, ApiService and the shared WeChatManager from case 6.
                    case 71:
                        return new WeChatPayRemoteDataSource(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)),
                                (ApiService) component.apiServiceProvider.get(), (WeChatManager) component.weChatManagerProvider.get());
                    // Needs Context and ApiService only.
                    case 72:
                        return new AlipayRemoteDataSource(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)),
                                (ApiService) component.apiServiceProvider.get());
                    // Reads the wrapped tradeDataSourceProvider as PagingDataSource, so it shares
                    // the cached TradeDataSourceImpl.
                    case 73:
                        return new TradeRepositoryImpl((PagingDataSource) component.tradeDataSourceProvider.get());
                    case 74:
                        return new TradeDataSourceImpl((ApiService) component.apiServiceProvider.get());
                    // Repository over the profile remote source from case 76;
                    // UserProfileEditViewModel reads it.
                    case 75:
                        return new UserProfileRepositoryImpl((UserProfileRemoteDataSource) component.userProfileRemoteDataSourceProvider.get());
                    case 76:
                        return new UserProfileRemoteDataSourceImpl((ApiService) component.apiServiceProvider.get());
                    // Needs Context and the upload source from case 78.
                    case 77:
                        return new UploadRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)),
                                (UploadDataSource) component.uploadDataSourceProvider.get());
                    case 78:
                        return new UploadDataSourceImpl((ApiService) component.apiServiceProvider.get());
                    // Any id outside 0 to 78 ends here and throws AssertionError carrying the id
                    // on the first get() of that provider.
                    default:
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Service-level component: holds only its parent link and registers no service-scoped binding.
     */
    public static final class ServiceComponentImpl extends AppServiceComponent {
        public final ServiceComponentImpl self = this;
        public final AppComponentImpl component;

        public ServiceComponentImpl(AppComponentImpl component, Service service) {
            this.component = component;
        }
    }

    /**
     * Per retained-activity component: owns the retained lifecycle, and the activity components
     * built through it, along with the ViewModel components those activities create, keep a
     * reference to it.
     */
    public static final class ActivityRetainedComponentImpl extends AppActivityRetainedComponent {
        public Provider activityRetainedLifecycleProvider;
        public final ActivityRetainedComponentImpl self = this;
        public final AppComponentImpl component;

        /**
         * Only registers the lifecycle provider; nothing is built until
         * getActivityRetainedLifecycle runs.
         */
        public ActivityRetainedComponentImpl(AppComponentImpl component, SavedStateHandleHolder savedStateHandleHolder) {
            this.component = component;
            initialize(savedStateHandleHolder);
        }

        public final void initialize(SavedStateHandleHolder savedStateHandleHolder) {
            // Id 0 is the only value its SwitchingProvider accepts; DoubleCheck makes the
            // lifecycle one object per retained component.
            activityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider(component, self, 0));
        }

        /**
         * Every activity component built through this builder shares this retained component and
         * the application singletons.
         */
        @Override
        public ActivityComponentBuilder activityComponentBuilder() {
            return new ActivityBuilder(component, self);
        }

        /**
         * Every call returns the same cached lifecycle of this retained component.
         */
        @Override
        public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            return (ActivityRetainedLifecycle) activityRetainedLifecycleProvider.get();
        }

        public static final class SwitchingProvider implements Provider {
            public final AppComponentImpl component;
            public final ActivityRetainedComponentImpl activityRetainedComponent;
            public final int id;

            public SwitchingProvider(AppComponentImpl component, ActivityRetainedComponentImpl activityRetainedComponent, int id) {
                this.component = component;
                this.activityRetainedComponent = activityRetainedComponent;
                this.id = id;
            }

            @Override
            public Object get() {
                // Any id other than 0 throws AssertionError, so a second retained-scope binding
                // would need its own branch here.
                if (id != 0) {
                    throw new AssertionError(id);
                }
                return ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
            }
        }
    }

    /**
     * ViewModelBuilder.build() creates a new instance on each call; it maps class-name keys to
     * providers that build each ViewModel from the application singletons.
     */
    public static final class ViewModelComponentImpl extends ViewModelScopedComponent {
        /**
         * These providers are bare SwitchingProviders without DoubleCheck, so each get() returns a
         * new ViewModel, while the objects passed into those ViewModels are still the shared
         * application singletons.
         */
        public Provider userProfileEditViewModelProvider;
        public Provider youthModeViewModelProvider;
        public Provider aboutViewModelProvider;
        public Provider chatViewModelProvider;
        public Provider debugViewModelProvider;
        public Provider discoverViewModelProvider;
        public Provider globalDebuggerViewModelProvider;
        public Provider identitySettingViewModelProvider;
        public Provider inviteViewModelProvider;
        public Provider llmModelViewModelProvider;
        public Provider loginViewModelProvider;
        public Provider mainViewModelProvider;
        public Provider memoryDetailViewModelProvider;
        public Provider memoryEditViewModelProvider;
        public Provider memoryManageViewModelProvider;
        public Provider messageViewModelProvider;
        public Provider mineViewModelProvider;
        public Provider roleInfoCardViewModelProvider;
        public Provider searchViewModelProvider;
        public Provider sessionManageViewModelProvider;
        public Provider settingViewModelProvider;
        public Provider shareViewModelProvider;
        public Provider shellPurchaseViewModelProvider;
        public Provider systemNoticeViewModelProvider;
        public Provider tradeViewModelProvider;
        public final ViewModelComponentImpl self = this;
        public final AppComponentImpl component;
        public final ActivityRetainedComponentImpl activityRetainedComponent;

        public ViewModelComponentImpl(AppComponentImpl component, ActivityRetainedComponentImpl activityRetainedComponent,
                SavedStateHandle savedStateHandle, ViewModelLifecycle viewModelLifecycle) {
            this.component = component;
            this.activityRetainedComponent = activityRetainedComponent;
            initialize(savedStateHandle, viewModelLifecycle);
        }

        /**
         * Ids 0 to 24 must equal the case numbers in SwitchingProvider.get(); a swapped id puts
         * the wrong ViewModel behind a class-name key.
         */
        public final void initialize(SavedStateHandle savedStateHandle, ViewModelLifecycle viewModelLifecycle) {
            aboutViewModelProvider = new SwitchingProvider(component, activityRetainedComponent, self, 0);
            chatViewModelProvider = new SwitchingProvider(component, activityRetainedComponent, self, 1);
            debugViewModelProvider = new SwitchingProvider(component, activityRetainedComponent, self, 2);
            discoverViewModelProvider = new SwitchingProvider(component, activityRetainedComponent, self, 3);
            globalDebuggerViewModelProvider = new SwitchingProvider(component, activityRetainedComponent, self, 4);
            identitySettingViewModelProvider = new SwitchingProvider(component, activityRetainedComponent, self, 5);
            inviteViewModelProvider = new SwitchingProvider(component, activityRetainedComponent, self, 6);
            llmModelViewModelProvider = new SwitchingProvider(component, activityRetainedComponent, self, 7);
            loginViewModelProvider = new SwitchingProvider(component, activityRetainedComponent, self, 8);
            mainViewModelProvider = new SwitchingProvider(component, activityRetainedComponent, self, 9);
            memoryDetailViewModelProvider = new SwitchingProvider(component, activityRetainedComponent, self, 10);
            memoryEditViewModelProvider = new SwitchingProvider(component, activityRetainedComponent, self, 11);
            memoryManageViewModelProvider = new SwitchingProvider(component, activityRetainedComponent, self, 12);
            messageViewModelProvider = new SwitchingProvider(component, activityRetainedComponent, self, 13);
            mineViewModelProvider = new SwitchingProvider(component, activityRetainedComponent, self, 14);
            roleInfoCardViewModelProvider = new SwitchingProvider(component, activityRetainedComponent, self, 15);
            searchViewModelProvider = new SwitchingProvider(component, activityRetainedComponent, self, 16);
            sessionManageViewModelProvider = new SwitchingProvider(component, activityRetainedComponent, self, 17);
            settingViewModelProvider = new SwitchingProvider(component, activityRetainedComponent, self, 18);
            shareViewModelProvider = new SwitchingProvider(component, activityRetainedComponent, self, 19);
            shellPurchaseViewModelProvider = new SwitchingProvider(component, activityRetainedComponent, self, 20);
            systemNoticeViewModelProvider = new SwitchingProvider(component, activityRetainedComponent, self, 21);
            tradeViewModelProvider = new SwitchingProvider(component, activityRetainedComponent, self, 22);
            userProfileEditViewModelProvider = new SwitchingProvider(component, activityRetainedComponent, self, 23);
            youthModeViewModelProvider = new SwitchingProvider(component, activityRetainedComponent, self, 24);
        }

        /**
         * Returns an empty map, so no ViewModel here is created through an assisted factory.
         */
        @Override
        public Map getHiltViewModelAssistedMap() {
            return ImmutableMap.of();
        }

        /**
         * Builds a new map on each call; the values are this component's unscoped providers, so
         * the map itself holds no ViewModel instance.
         */
        @Override
        public Map getHiltViewModelMap() {
            // Keys are class-name strings, and LazyClassKeyMap resolves them so classes load only
            // when looked up. On a duplicate key the later put() wins, so two ViewModels sharing a
            // className would leave one of them without a provider. 25
            // is only a sizing hint and matches the 25 entries. This list must name the same
            // classes as ActivityComponentImpl.getViewModelKeys, so that every class declared
            // there has a provider here.
            return LazyClassKeyMap.of(ImmutableMap.<String, Object>builderWithExpectedSize(25)
                    .put(AboutViewModelClassName.viewModelClassName, aboutViewModelProvider)
                    .put(ChatViewModelNameOne.className, chatViewModelProvider)
                    .put(DebugViewModelNames.className, debugViewModelProvider)
                    .put(DiscoverViewModelNames.className, discoverViewModelProvider)
                    .put(GlobalDebuggerViewModelNames.className, globalDebuggerViewModelProvider)
                    .put(IdentitySettingViewModelNames.className, identitySettingViewModelProvider)
                    .put(InviteViewModelNameOne.className, inviteViewModelProvider)
                    .put(LLMModelViewModelClassName.viewModelClassName, llmModelViewModelProvider)
                    .put(LoginViewModelNames.className, loginViewModelProvider)
                    .put(MainViewModelNames.className, mainViewModelProvider)
                    .put(MemoryDetailNameOne.className, memoryDetailViewModelProvider)
                    .put(MemoryEditNameOne.className, memoryEditViewModelProvider)
                    .put(MemoryManageNameOne.className, memoryManageViewModelProvider)
                    .put(MessageViewModelNameOne.className, messageViewModelProvider)
                    .put(MineViewModelNameOne.className, mineViewModelProvider)
                    .put(RoleInfoCardNameOne.className, roleInfoCardViewModelProvider)
                    .put(SearchNameOne.className, searchViewModelProvider)
                    .put(SessionManageNameOne.className, sessionManageViewModelProvider)
                    .put(SettingNameOne.className, settingViewModelProvider)
                    .put(ShareNameOne.className, shareViewModelProvider)
                    .put(ShellPurchaseNameOne.className, shellPurchaseViewModelProvider)
                    .put(SystemNoticeNameOne.className, systemNoticeViewModelProvider)
                    .put(TradeRouteNameOne.className, tradeViewModelProvider)
                    .put(UserProfileNameOne.className, userProfileEditViewModelProvider)
                    .put(YouthModeNameOne.className, youthModeViewModelProvider).build());
        }

        public static final class SwitchingProvider implements Provider {
            public final AppComponentImpl component;
            public final ActivityRetainedComponentImpl activityRetainedComponent;
            public final ViewModelComponentImpl viewModelComponent;
            public final int id;

            public SwitchingProvider(AppComponentImpl component, ActivityRetainedComponentImpl activityRetainedComponent,
                    ViewModelComponentImpl viewModelComponent, int id) {
                this.component = component;
                this.activityRetainedComponent = activityRetainedComponent;
                this.viewModelComponent = viewModelComponent;
                this.id = id;
            }

            /**
             * Returns a new ViewModel on every call. Example: two get() calls for id 1 give two
             * ChatViewModel objects that share one MessageRepository, because the repository comes
             * from a DoubleCheck provider of the application component.
             */
            @Override
            public Object get() {
                switch (id) {
                    // AboutViewModel takes no dependencies.
                    case 0:
                        return new AboutViewModel();
                    // ChatViewModel draws eight singletons; the use case arrives as SettingUseCase
                    // and the memory repository as MemoryRepository.
                    case 1:
                        return new ChatViewModel((MessageRepository) component.messageRepositoryProvider.get(),
                                (RoleRepository) component.roleInfoRepositoryProvider.get(),
                                (MemoryRepository) component.memoryManageRepositoryProvider.get(), (DataStoreManager) component.dataStoreManagerProvider.get(),
                                (SettingUseCase) component.youthModeUseCaseProvider.get(), (DebugManager) component.debugManagerProvider.get(),
                                (ChatSettingRepository) component.chatSettingRepositoryProvider.get(), (UserLocalDataSource) component.userLocalDataSourceProvider.get());
                    // The only ViewModel here that receives the crash handler, alongside Context,
                    // DebugManager, UserLocalDataSource and the login repository.
                    case 2:
                        return new DebugViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)),
                                (DebugManager) component.debugManagerProvider.get(), (UserLocalDataSource) component.userLocalDataSourceProvider.get(),
                                (LoginRepository) component.loginRepositoryProvider.get(), (CrashHandler) component.crashHandlerProvider.get());
                    // DiscoverViewModel pairs the discover repository with the youth-mode use
                    // case.
                    case 3:
                        return new DiscoverViewModel((DiscoverRepository) component.discoverRepositoryProvider.get(),
                                (SettingUseCase) component.youthModeUseCaseProvider.get());
                    // Reads Context, UserLocalDataSource, DebugManager and XuidManager.
                    case 4:
                        return new GlobalDebuggerViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)),
                                (UserLocalDataSource) component.userLocalDataSourceProvider.get(), (DebugManager) component.debugManagerProvider.get(),
                                (XuidManager) component.xuidManagerProvider.get());
                    case 5:
                        return new IdentitySettingViewModel((IdentityRepository) component.identityRepositoryProvider.get());
                    case 6:
                        return new InviteViewModel((InviteRepository) component.inviteRepositoryProvider.get());
                    case 7:
                        return new LLMModelViewModel((AltaRexRepository) component.altaRexModelRepositoryProvider.get());
                    // LoginViewModel shares the login repository with BaseActivity and the other
                    // ViewModels that read it.
                    case 8:
                        return new LoginViewModel((LoginRepository) component.loginRepositoryProvider.get(),
                                (DebugManager) component.debugManagerProvider.get());
                    // MainViewModel depends on DebugManager alone.
                    case 9:
                        return new MainViewModel((DebugManager) component.debugManagerProvider.get());
                    // The detail, edit and manage ViewModels all receive the same memory
                    // repository instance.
                    case 10:
                        return new MemoryDetailViewModel((MemoryRepository) component.memoryManageRepositoryProvider.get());
                    case 11:
                        return new MemoryEditViewModel((MemoryRepository) component.memoryManageRepositoryProvider.get());
                    // Unlike the detail and edit ViewModels, the manage one also takes
                    // DataStoreManager.
                    case 12:
                        return new MemoryManageViewModel((MemoryRepository) component.memoryManageRepositoryProvider.get(),
                                (DataStoreManager) component.dataStoreManagerProvider.get());
                    // Needs Context, the message repository, DebugManager and UserLocalDataSource.
                    case 13:
                        return new MessageViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)),
                                (MessageRepository) component.messageRepositoryProvider.get(), (DebugManager) component.debugManagerProvider.get(),
                                (UserLocalDataSource) component.userLocalDataSourceProvider.get());
                    // MineViewModel reads five singletons, including both the login and the
                    // message repositories.
                    case 14:
                        return new MineViewModel((LoginRepository) component.loginRepositoryProvider.get(),
                                (MineRepository) component.mineRepositoryProvider.get(),
                                (MessageRepository) component.messageRepositoryProvider.get(),
                                (SettingUseCase) component.youthModeUseCaseProvider.get(), (DebugManager) component.debugManagerProvider.get());
                    // Reads the role repository built by case 40 of the application component.
                    case 15:
                        return new RoleInfoCardViewModel((RoleRepository) component.roleInfoRepositoryProvider.get(),
                                (DebugManager) component.debugManagerProvider.get(), (UserLocalDataSource) component.userLocalDataSourceProvider.get());
                    case 16:
                        return new SearchViewModel((SearchRepository) component.searchRepositoryProvider.get());
                    // Combines the session repository with the shared message repository.
                    case 17:
                        return new SessionManageViewModel((SessionManageRepository) component.sessionManageRepositoryProvider.get(),
                                (MessageRepository) component.messageRepositoryProvider.get());
                    // SettingViewModel is the only ViewModel that receives LogUploadManager; it
                    // also reads the login and setting repositories, UserLocalDataSource and the
                    // youth-mode use case.
                    case 18:
                        return new SettingViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)),
                                (LoginRepository) component.loginRepositoryProvider.get(), (UserLocalDataSource) component.userLocalDataSourceProvider.get(),
                                (SettingRepository) component.settingRepositoryProvider.get(),
                                (SettingUseCase) component.youthModeUseCaseProvider.get(), (LogUploadManager) component.logUploadManagerProvider.get());
                    // Takes Context and the shared WeChatManager along with the share repository.
                    case 19:
                        return new ShareViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.contextModuleOf(component)),
                                (WeChatManager) component.weChatManagerProvider.get(), (ShareRepository) component.shareRepositoryProvider.get());
                    // Reads the shell and payment repositories, which are built on this first
                    // request unless something asked for them earlier.
                    case 20:
                        return new ShellPurchaseViewModel((ShellRepository) component.shellRepositoryProvider.get(),
                                (PaymentRepository) component.paymentRepositoryProvider.get());
                    // SystemNoticeViewModel reads only the message repository.
                    case 21:
                        return new SystemNoticeViewModel((MessageRepository) component.messageRepositoryProvider.get());
                    case 22:
                        return new TradeViewModel((TradeRepository) component.tradeRepositoryProvider.get());
                    // Reads the profile and upload repositories; both come from ids registered in
                    // initializePaymentProviders.
                    case 23:
                        return new UserProfileEditViewModel((ProfileRepository) component.userProfileRepositoryProvider.get(),
                                (UploadRepository) component.uploadRepositoryProvider.get());
                    // Reads the youth-mode use case as SettingUseCase.
                    case 24:
                        return new YouthModeViewModel((SettingUseCase) component.youthModeUseCaseProvider.get());
                    // Any id outside 0 to 24 throws AssertionError with the id.
                    default:
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Per-activity component: performs field injection for each supported activity and supplies
     * the ViewModel factory pieces; fragments and views get child builders that keep this
     * component as their parent.
     */
    public static final class ActivityComponentImpl extends AppActivityComponent {
        public final ActivityComponentImpl self = this;
        public final AppComponentImpl component;
        public final ActivityRetainedComponentImpl activityRetainedComponent;

        /**
         * The activity argument has already been checked non-null by ActivityBuilder before this
         * runs.
         */
        public ActivityComponentImpl(AppComponentImpl component, ActivityRetainedComponentImpl activityRetainedComponent, Activity activity) {
            this.component = component;
            this.activityRetainedComponent = activityRetainedComponent;
        }

        /**
         * The inject overloads below are chosen by the argument's static type, so a MainActivity
         * passed as a BaseActivity would receive only the three BaseActivity fields.
         */
        @Override
        public void inject(MainActivity mainActivity) {
            injectMainActivity(mainActivity);
        }

        @Override
        public void inject(WebViewActivity webViewActivity) {
            injectWebViewActivity(webViewActivity);
        }

        @Override
        public void inject(WXEntryActivity wXEntryActivity) {
            injectWXEntryActivity(wXEntryActivity);
        }

        @Override
        public void inject(LoginActivity loginActivity) {
            injectLoginActivity(loginActivity);
        }

        @Override
        public void inject(BaseActivity baseActivity) {
            injectBaseActivity(baseActivity);
        }

        /**
         * Sets the three fields shared by the BaseActivity subclasses handled here;
         * injectLoginActivity and injectMainActivity repeat these same three calls, so a new
         * BaseActivity field must be added in all three helpers.
         */
        public final BaseActivity injectBaseActivity(BaseActivity instance) {
            BaseActivityMembersInjector.injectUserLocalDataSource(instance, (UserLocalDataSource) component.userLocalDataSourceProvider.get());
            BaseActivityMembersInjector.injectLoginRepository(instance, (LoginRepository) component.loginRepositoryProvider.get());
            BaseActivityMembersInjector.injectNtpTimeManager(instance, (NtpTimeManager) component.ntpTimeManagerProvider.get());
            return instance;
        }

        @Override
        public FragmentComponentBuilder fragmentComponentBuilder() {
            return new FragmentBuilder(component, activityRetainedComponent, self);
        }

        /**
         * Fills the BaseActivity fields first, then LoginActivity's message repository and
         * DataStoreManager.
         */
        public final LoginActivity injectLoginActivity(LoginActivity instance) {
            BaseActivityMembersInjector.injectUserLocalDataSource(instance, (UserLocalDataSource) component.userLocalDataSourceProvider.get());
            BaseActivityMembersInjector.injectLoginRepository(instance, (LoginRepository) component.loginRepositoryProvider.get());
            BaseActivityMembersInjector.injectNtpTimeManager(instance, (NtpTimeManager) component.ntpTimeManagerProvider.get());
            LoginActivityMembersInjector.injectMessageRepository(instance, (MessageRepository) component.messageRepositoryProvider.get());
            LoginActivityMembersInjector.injectDataStoreManager(instance, (DataStoreManager) component.dataStoreManagerProvider.get());
            return instance;
        }

        /**
         * Calls getViewModelKeys each time and pairs the keys with a new ViewModelBuilder bound to
         * this activity's retained component, so ViewModels made through it see that retained
         * scope.
         */
        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(),
                    new ViewModelBuilder(component, activityRetainedComponent));
        }

        /**
         * Returns a new builder per call; its build() then needs a SavedStateHandle and a
         * ViewModelLifecycle.
         */
        @Override
        public ViewModelComponentBuilder getViewModelComponentBuilder() {
            return new ViewModelBuilder(component, activityRetainedComponent);
        }

        /**
         * Rebuilt on every call, which also reruns each flag method listed below.
         */
        @Override
        public Map getViewModelKeys() {
            // Lists the same 25 classes as ViewModelComponentImpl.getHiltViewModelMap; each value
            // comes from that ViewModel's KeyModule. The duplicate-key rule above applies here as
            // well.
            return LazyClassKeyMap.of(ImmutableMap.<String, Object>builderWithExpectedSize(25)
                    .put(AboutViewModelKey.viewModelClassName, AboutFeatureFlags.isFeatureEnabled())
                    .put(ChatViewModelNameTwo.className, MessageViewModelFlagOne.isEnabled())
                    .put(DebugViewModelRoutes.path, DebugFeatureFlags.isDebugFeatureEnabled())
                    .put(DiscoverViewModelRoutes.path, DiscoverFlags.isDiscoverFeatureEnabled())
                    .put(GlobalDebuggerViewModelRoutes.path, DebugToolsFlags.isDebugToolsEnabled())
                    .put(IdentitySettingViewModelRoutes.path, IdentitySettingFlags.isIdentityFeatureEnabled())
                    .put(InviteViewModelNameTwo.className, InviteViewModelFlag.isEnabled())
                    .put(LLMModelViewModelKey.viewModelClassName, LLMModelFeatureFlags.isFeatureEnabled())
                    .put(LoginViewModelRoutes.path, LoginFlags.isLoginFeatureEnabled())
                    .put(MainViewModelRoutes.path, MainContractFlags.isMainContractFeatureEnabled())
                    .put(MemoryDetailNameTwo.className, MemoryDetailFlag.isEnabled())
                    .put(MemoryEditNameTwo.className, MemoryEditFlag.isEnabled())
                    .put(MemoryManageNameTwo.className, MemoryManageFlag.isEnabled())
                    .put(MessageViewModelNameTwo.className, MessageViewModelFlagTwo.isEnabled())
                    .put(MineViewModelNameTwo.className, MineViewModelFlag.isEnabled())
                    .put(RoleInfoCardNameTwo.className, RoleInfoCardFlag.isEnabled())
                    .put(SearchNameTwo.className, SearchFlag.isEnabled())
                    .put(SessionManageNameTwo.className, SessionManageFlag.isEnabled())
                    .put(SettingNameTwo.className, SettingFlag.isEnabled())
                    .put(ShareNameTwo.className, ShareFlag.isEnabled())
                    .put(ShellPurchaseNameTwo.className, ShellPurchaseFlag.isEnabled())
                    .put(SystemNoticeNameTwo.className, SystemNoticeFlag.isEnabled())
                    .put(TradeRouteNameTwo.className, TradeFlag.isEnabled())
                    .put(UserProfileNameTwo.className, UserProfileFlag.isEnabled())
                    .put(YouthModeNameTwo.className, YouthModeFlag.isEnabled()).build());
        }

        /**
         * Sets the same three BaseActivity fields, then MainActivity's DataStoreManager and
         * message repository.
         */
        public final MainActivity injectMainActivity(MainActivity instance) {
            BaseActivityMembersInjector.injectUserLocalDataSource(instance, (UserLocalDataSource) component.userLocalDataSourceProvider.get());
            BaseActivityMembersInjector.injectLoginRepository(instance, (LoginRepository) component.loginRepositoryProvider.get());
            BaseActivityMembersInjector.injectNtpTimeManager(instance, (NtpTimeManager) component.ntpTimeManagerProvider.get());
            MainActivityMembersInjector.injectDataStoreManager(instance, (DataStoreManager) component.dataStoreManagerProvider.get());
            MainActivityMembersInjector.injectMessageRepository(instance, (MessageRepository) component.messageRepositoryProvider.get());
            return instance;
        }

        /**
         * WXEntryActivity gets only the shared WeChatManager and none of the BaseActivity fields.
         */
        public final WXEntryActivity injectWXEntryActivity(WXEntryActivity instance) {
            WXEntryActivityMembersInjector.injectWeChatManager(instance, (WeChatManager) component.weChatManagerProvider.get());
            return instance;
        }

        /**
         * WebViewActivity receives UserLocalDataSource and the local message source through its
         * own injector.
         */
        public final WebViewActivity injectWebViewActivity(WebViewActivity instance) {
            WebViewActivityMembersInjector.injectUserLocalDataSource(instance, (UserLocalDataSource) component.userLocalDataSourceProvider.get());
            WebViewActivityMembersInjector.injectMessageLocalDataSource(instance, (MessageLocalDataSource) component.messageLocalDataSourceProvider.get());
            return instance;
        }

        /**
         * The view builder passes this activity component on as the view's parent.
         */
        @Override
        public ViewComponentBuilder viewComponentBuilder() {
            return new ViewBuilder(component, activityRetainedComponent, self);
        }
    }

    /**
     * Holds parent links only and registers no view-scoped binding.
     */
    public static final class ViewComponentImpl extends ViewScopedComponent {
        public final ViewComponentImpl self = this;
        public final AppComponentImpl component;
        public final ActivityRetainedComponentImpl activityRetainedComponent;
        public final ActivityComponentImpl activityComponent;

        public ViewComponentImpl(AppComponentImpl component, ActivityRetainedComponentImpl activityRetainedComponent,
                ActivityComponentImpl activityComponent, View view) {
            this.component = component;
            this.activityRetainedComponent = activityRetainedComponent;
            this.activityComponent = activityComponent;
        }
    }

    /**
     * Fragment-level component: keeps links to its activity and retained-activity parents.
     */
    public static final class FragmentComponentImpl extends AppFragmentComponent {
        public final FragmentComponentImpl self = this;
        public final AppComponentImpl component;
        public final ActivityRetainedComponentImpl activityRetainedComponent;
        public final ActivityComponentImpl activityComponent;

        public FragmentComponentImpl(AppComponentImpl component, ActivityRetainedComponentImpl activityRetainedComponent,
                ActivityComponentImpl activityComponent, Fragment fragment) {
            this.component = component;
            this.activityRetainedComponent = activityRetainedComponent;
            this.activityComponent = activityComponent;
        }

        /**
         * Delegates to the activity component, so a fragment's ViewModels use the same key map and
         * the same retained component as its activity.
         */
        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            return activityComponent.getHiltInternalFactoryFactory();
        }

        /**
         * Views created under a fragment get all three ancestors.
         */
        @Override
        public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
            return new ViewWithFragmentBuilder(component, activityRetainedComponent, activityComponent, self);
        }
    }

    /**
     * Holds links to all four ancestors and registers no bindings of its own.
     */
    public static final class ViewWithFragmentComponentImpl extends ViewWithFragmentScopedComponent {
        public final ViewWithFragmentComponentImpl self = this;
        public final AppComponentImpl component;
        public final ActivityRetainedComponentImpl activityRetainedComponent;
        public final ActivityComponentImpl activityComponent;
        public final FragmentComponentImpl fragmentComponent;

        public ViewWithFragmentComponentImpl(AppComponentImpl component, ActivityRetainedComponentImpl activityRetainedComponent,
                ActivityComponentImpl activityComponent, FragmentComponentImpl fragmentComponent, View view) {
            this.component = component;
            this.activityRetainedComponent = activityRetainedComponent;
            this.activityComponent = activityComponent;
            this.fragmentComponent = fragmentComponent;
        }
    }

    /**
     * Builds a ServiceComponentImpl; service() must be called with a non-null Service before
     * build().
     */
    public static final class ServiceBuilder implements ServiceComponentBuilder {
        public Service service;
        public final AppComponentImpl component;

        public ServiceBuilder(AppComponentImpl component) {
            this.component = component;
        }

        /**
         * Throws IllegalStateException if service() was never called.
         */
        @Override
        public AppServiceComponent build() {
            Preconditions.checkBuilderRequirement(service, Service.class);
            return new ServiceComponentImpl(component, service);
        }

        /**
         * Rejects null at once; a second call replaces the stored Service.
         */
        @Override
        public ServiceBuilder service(Service service) {
            this.service = Preconditions.checkNotNull(service);
            return this;
        }
    }

    /**
     * Collects the two inputs handed to each ViewModel component; both must be set before build().
     */
    public static final class ViewModelBuilder implements ViewModelComponentBuilder {
        public SavedStateHandle savedStateHandle;
        public ViewModelLifecycle viewModelLifecycle;
        public final AppComponentImpl component;
        public final ActivityRetainedComponentImpl activityRetainedComponent;

        public ViewModelBuilder(AppComponentImpl component, ActivityRetainedComponentImpl activityRetainedComponent) {
            this.component = component;
            this.activityRetainedComponent = activityRetainedComponent;
        }

        /**
         * Checks the SavedStateHandle before the lifecycle; each call creates a new
         * ViewModelComponentImpl with fresh ViewModel providers.
         */
        @Override
        public ViewModelScopedComponent build() {
            Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
            Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
            return new ViewModelComponentImpl(component, activityRetainedComponent, savedStateHandle, viewModelLifecycle);
        }

        /**
         * Null is rejected here with NullPointerException, so build() can only find the value
         * missing, never set to null.
         */
        @Override
        public ViewModelBuilder savedStateHandle(SavedStateHandle handle) {
            this.savedStateHandle = Preconditions.checkNotNull(handle);
            return this;
        }

        @Override
        public ViewModelBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
            this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
            return this;
        }
    }

    /**
     * Builds a view component under an activity; view() must be called first.
     */
    public static final class ViewBuilder implements ViewComponentBuilder {
        public View view;
        public final AppComponentImpl component;
        public final ActivityRetainedComponentImpl activityRetainedComponent;
        public final ActivityComponentImpl activityComponent;

        public ViewBuilder(AppComponentImpl component, ActivityRetainedComponentImpl activityRetainedComponent,
                ActivityComponentImpl activityComponent) {
            this.component = component;
            this.activityRetainedComponent = activityRetainedComponent;
            this.activityComponent = activityComponent;
        }

        @Override
        public ViewScopedComponent build() {
            Preconditions.checkBuilderRequirement(view, View.class);
            return new ViewComponentImpl(component, activityRetainedComponent, activityComponent, view);
        }

        @Override
        public ViewBuilder view(View view) {
            this.view = Preconditions.checkNotNull(view);
            return this;
        }
    }

    /**
     * Builds a view component under a fragment; the fragment parent is set at construction, and
     * only the View is supplied later.
     */
    public static final class ViewWithFragmentBuilder implements ViewWithFragmentComponentBuilder {
        public View view;
        public final AppComponentImpl component;
        public final ActivityRetainedComponentImpl activityRetainedComponent;
        public final ActivityComponentImpl activityComponent;
        public final FragmentComponentImpl fragmentComponent;

        public ViewWithFragmentBuilder(AppComponentImpl component, ActivityRetainedComponentImpl activityRetainedComponent,
                ActivityComponentImpl activityComponent, FragmentComponentImpl fragmentComponent) {
            this.component = component;
            this.activityRetainedComponent = activityRetainedComponent;
            this.activityComponent = activityComponent;
            this.fragmentComponent = fragmentComponent;
        }

        @Override
        public ViewWithFragmentScopedComponent build() {
            Preconditions.checkBuilderRequirement(view, View.class);
            return new ViewWithFragmentComponentImpl(component, activityRetainedComponent, activityComponent, fragmentComponent, view);
        }

        @Override
        public ViewWithFragmentBuilder view(View view) {
            this.view = Preconditions.checkNotNull(view);
            return this;
        }
    }

    /**
     * Builds a fragment component; the Fragment must be set through fragment() before build().
     */
    public static final class FragmentBuilder implements FragmentComponentBuilder {
        public Fragment fragment;
        public final AppComponentImpl component;
        public final ActivityRetainedComponentImpl activityRetainedComponent;
        public final ActivityComponentImpl activityComponent;

        public FragmentBuilder(AppComponentImpl component, ActivityRetainedComponentImpl activityRetainedComponent,
                ActivityComponentImpl activityComponent) {
            this.component = component;
            this.activityRetainedComponent = activityRetainedComponent;
            this.activityComponent = activityComponent;
        }

        @Override
        public AppFragmentComponent build() {
            Preconditions.checkBuilderRequirement(fragment, Fragment.class);
            return new FragmentComponentImpl(component, activityRetainedComponent, activityComponent, fragment);
        }

        @Override
        public FragmentBuilder fragment(Fragment fragment) {
            this.fragment = Preconditions.checkNotNull(fragment);
            return this;
        }
    }

    /**
     * Builds an activity component tied to one retained component; activity() must be set before
     * build().
     */
    public static final class ActivityBuilder implements ActivityComponentBuilder {
        public Activity activity;
        public final AppComponentImpl component;
        public final ActivityRetainedComponentImpl activityRetainedComponent;

        public ActivityBuilder(AppComponentImpl component, ActivityRetainedComponentImpl activityRetainedComponent) {
            this.component = component;
            this.activityRetainedComponent = activityRetainedComponent;
        }

        @Override
        public ActivityBuilder activity(Activity activity) {
            this.activity = Preconditions.checkNotNull(activity);
            return this;
        }

        @Override
        public AppActivityComponent build() {
            Preconditions.checkBuilderRequirement(activity, Activity.class);
            return new ActivityComponentImpl(component, activityRetainedComponent, activity);
        }
    }

    /**
     * Builds a retained-activity component; the SavedStateHandleHolder must be set first, and each
     * build() returns a new component with its own retained lifecycle.
     */
    public static final class ActivityRetainedBuilder implements ActivityRetainedComponentBuilder {
        public SavedStateHandleHolder savedStateHandleHolder;
        public final AppComponentImpl component;

        public ActivityRetainedBuilder(AppComponentImpl component) {
            this.component = component;
        }

        @Override
        public AppActivityRetainedComponent build() {
            Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
            return new ActivityRetainedComponentImpl(component, savedStateHandleHolder);
        }

        @Override
        public ActivityRetainedBuilder savedStateHandleHolder(SavedStateHandleHolder savedStateHandleHolder) {
            this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
            return this;
        }
    }
}

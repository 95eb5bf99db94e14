/*
 * Fills the injected fields of a VippsPaymentAuthorizationActivity from six Providers held since
 * construction. injectMembers follows the class chain from the top: four fields owned by
 * BaseActivity go through that class's injector, the payment method service goes through the
 * PaymentAuthorizationActivityBase injector, and only vippsLauncher is set here. Each Provider is
 * asked once per injectMembers call, so injecting twice can give the activity different objects if
 * a provider returns a new one on each get().
 */
package com.zennovex.zennovex.activities.payment.vipps;

import com.zennovex.zennovex.Configuration;
import com.zennovex.zennovex.services.AppUpdateService;
import com.zennovex.zennovex.services.PaymentMethodService;
import com.zennovex.zennovex.services.UIComponentService;
import com.zennovex.zennovex.services.UserService;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class VippsPaymentAuthorizationActivity_MembersInjector implements MembersInjector<VippsPaymentAuthorizationActivity> {
  private final Provider<UserService> userServiceProvider;

  private final Provider<UIComponentService> uiServiceProvider;

  private final Provider<AppUpdateService> appUpdateServiceProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<PaymentMethodService> paymentMethodServiceProvider;

  private final Provider<VippsLauncher> vippsLauncherProvider;

  // Only stores the providers; no dependency is fetched until injectMembers runs.
  public VippsPaymentAuthorizationActivity_MembersInjector(
      Provider<UserService> userServiceProvider,
      Provider<UIComponentService> uiServiceProvider,
      Provider<AppUpdateService> appUpdateServiceProvider,
      Provider<Configuration> configurationProvider,
      Provider<PaymentMethodService> paymentMethodServiceProvider,
      Provider<VippsLauncher> vippsLauncherProvider) {
    this.userServiceProvider = userServiceProvider;
    this.uiServiceProvider = uiServiceProvider;
    this.appUpdateServiceProvider = appUpdateServiceProvider;
    this.configurationProvider = configurationProvider;
    this.paymentMethodServiceProvider = paymentMethodServiceProvider;
    this.vippsLauncherProvider = vippsLauncherProvider;
  }

  public static MembersInjector<VippsPaymentAuthorizationActivity> create(
      Provider<UserService> userServiceProvider,
      Provider<UIComponentService> uiServiceProvider,
      Provider<AppUpdateService> appUpdateServiceProvider,
      Provider<Configuration> configurationProvider,
      Provider<PaymentMethodService> paymentMethodServiceProvider,
      Provider<VippsLauncher> vippsLauncherProvider) {
    return new VippsPaymentAuthorizationActivity_MembersInjector(userServiceProvider, uiServiceProvider, appUpdateServiceProvider, configurationProvider, paymentMethodServiceProvider, vippsLauncherProvider);
  }

  @Override
  public void injectMembers(VippsPaymentAuthorizationActivity instance) {
    // Superclass fields are set first, then the payment base field, then this class's own. Each
    // line calls get() on its own provider, so a provider that throws stops injection and leaves
    // the later fields unset.
    com.zennovex.zennovex.activities.BaseActivity_MembersInjector.injectUserService(instance, userServiceProvider.get());
    com.zennovex.zennovex.activities.BaseActivity_MembersInjector.injectUiService(instance, uiServiceProvider.get());
    com.zennovex.zennovex.activities.BaseActivity_MembersInjector.injectAppUpdateService(instance, appUpdateServiceProvider.get());
    com.zennovex.zennovex.activities.BaseActivity_MembersInjector.injectConfiguration(instance, configurationProvider.get());
    com.zennovex.zennovex.activities.payment.PaymentAuthorizationActivityBase_MembersInjector.injectPaymentMethodService(instance, paymentMethodServiceProvider.get());
    injectVippsLauncher(instance, vippsLauncherProvider.get());
  }

  // Public and static so a subclass injector can set the launcher without this injector's
  // providers. It writes the field directly, so the field must stay visible to this package, and a
  // null instance throws NullPointerException.
  public static void injectVippsLauncher(VippsPaymentAuthorizationActivity instance,
      VippsLauncher vippsLauncher) {
    instance.vippsLauncher = vippsLauncher;
  }
}

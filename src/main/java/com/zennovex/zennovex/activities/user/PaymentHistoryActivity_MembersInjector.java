/*
 * Fills the injected fields of a PaymentHistoryActivity from six Providers. The first four go to
 * fields declared in BaseActivity through that class's injector. paymentUtil and
 * paymentMethodService belong to this class and are set by the two static setters. injectMembers
 * fetches each dependency once per call, so the activity gets whatever object each provider yields
 * at that moment.
 */
package com.zennovex.zennovex.activities.user;

import com.zennovex.zennovex.Configuration;
import com.zennovex.zennovex.services.AppUpdateService;
import com.zennovex.zennovex.services.PaymentMethodService;
import com.zennovex.zennovex.services.UIComponentService;
import com.zennovex.zennovex.services.UserService;
import com.zennovex.zennovex.utils.PaymentPaymentUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PaymentHistoryActivity_MembersInjector implements MembersInjector<PaymentHistoryActivity> {
  private final Provider<UserService> userServiceProvider;

  private final Provider<UIComponentService> uiServiceProvider;

  private final Provider<AppUpdateService> appUpdateServiceProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<PaymentPaymentUtil> paymentUtilProvider;

  private final Provider<PaymentMethodService> paymentMethodServiceProvider;

  // Keeps the providers unresolved; nothing is created until injectMembers runs.
  public PaymentHistoryActivity_MembersInjector(Provider<UserService> userServiceProvider,
      Provider<UIComponentService> uiServiceProvider,
      Provider<AppUpdateService> appUpdateServiceProvider,
      Provider<Configuration> configurationProvider,
      Provider<PaymentPaymentUtil> paymentUtilProvider,
      Provider<PaymentMethodService> paymentMethodServiceProvider) {
    this.userServiceProvider = userServiceProvider;
    this.uiServiceProvider = uiServiceProvider;
    this.appUpdateServiceProvider = appUpdateServiceProvider;
    this.configurationProvider = configurationProvider;
    this.paymentUtilProvider = paymentUtilProvider;
    this.paymentMethodServiceProvider = paymentMethodServiceProvider;
  }

  public static MembersInjector<PaymentHistoryActivity> create(
      Provider<UserService> userServiceProvider, Provider<UIComponentService> uiServiceProvider,
      Provider<AppUpdateService> appUpdateServiceProvider,
      Provider<Configuration> configurationProvider,
      Provider<PaymentPaymentUtil> paymentUtilProvider,
      Provider<PaymentMethodService> paymentMethodServiceProvider) {
    return new PaymentHistoryActivity_MembersInjector(userServiceProvider, uiServiceProvider, appUpdateServiceProvider, configurationProvider, paymentUtilProvider, paymentMethodServiceProvider);
  }

  @Override
  public void injectMembers(PaymentHistoryActivity instance) {
    // The BaseActivity fields come first and this class's two fields after. Each line calls get()
    // on its own provider, so a provider that throws stops injection and leaves the later fields
    // unset.
    com.zennovex.zennovex.activities.BaseActivity_MembersInjector.injectUserService(instance, userServiceProvider.get());
    com.zennovex.zennovex.activities.BaseActivity_MembersInjector.injectUiService(instance, uiServiceProvider.get());
    com.zennovex.zennovex.activities.BaseActivity_MembersInjector.injectAppUpdateService(instance, appUpdateServiceProvider.get());
    com.zennovex.zennovex.activities.BaseActivity_MembersInjector.injectConfiguration(instance, configurationProvider.get());
    injectPaymentUtil(instance, paymentUtilProvider.get());
    injectPaymentMethodService(instance, paymentMethodServiceProvider.get());
  }

  // Public and static so another injector can set paymentUtil without this injector's providers.
  // It assigns the field directly and replaces any earlier value, and a null instance throws
  // NullPointerException.
  public static void injectPaymentUtil(PaymentHistoryActivity instance,
      PaymentPaymentUtil paymentUtil) {
    instance.paymentUtil = paymentUtil;
  }

  // Uses the same direct assignment for paymentMethodService. Because the setter takes a
  // PaymentHistoryActivity, it cannot be reused for other activities that have a field with this
  // name.
  public static void injectPaymentMethodService(PaymentHistoryActivity instance,
      PaymentMethodService paymentMethodService) {
    instance.paymentMethodService = paymentMethodService;
  }
}

/*
 * Fills the injected fields of a PaymentConfirmationActivityBase. Four providers feed the fields
 * declared in BaseActivity through that class's injector, and the other two set
 * operatorGroupService and paymentMethodService on this class. injectMembers asks each provider
 * once per call and runs the superclass steps before its own. The two static setters let a
 * subclass injector fill this class's fields, the way the other injectors in this document call
 * BaseActivity_MembersInjector.
 */
package com.zennovex.zennovex.activities.user;

import com.zennovex.zennovex.Configuration;
import com.zennovex.zennovex.services.AppUpdateService;
import com.zennovex.zennovex.services.OperatorGroupService;
import com.zennovex.zennovex.services.PaymentMethodService;
import com.zennovex.zennovex.services.UIComponentService;
import com.zennovex.zennovex.services.UserService;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PaymentConfirmationActivityBase_MembersInjector implements MembersInjector<PaymentConfirmationActivityBase> {
  private final Provider<UserService> userServiceProvider;

  private final Provider<UIComponentService> uiServiceProvider;

  private final Provider<AppUpdateService> appUpdateServiceProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<OperatorGroupService> operatorGroupServiceProvider;

  private final Provider<PaymentMethodService> paymentMethodServiceProvider;

  // Only stores the providers; no dependency is fetched here. A provider that fails does so when
  // injectMembers runs, not at construction.
  public PaymentConfirmationActivityBase_MembersInjector(
      Provider<UserService> userServiceProvider,
      Provider<UIComponentService> uiServiceProvider,
      Provider<AppUpdateService> appUpdateServiceProvider,
      Provider<Configuration> configurationProvider,
      Provider<OperatorGroupService> operatorGroupServiceProvider,
      Provider<PaymentMethodService> paymentMethodServiceProvider) {
    this.userServiceProvider = userServiceProvider;
    this.uiServiceProvider = uiServiceProvider;
    this.appUpdateServiceProvider = appUpdateServiceProvider;
    this.configurationProvider = configurationProvider;
    this.operatorGroupServiceProvider = operatorGroupServiceProvider;
    this.paymentMethodServiceProvider = paymentMethodServiceProvider;
  }

  public static MembersInjector<PaymentConfirmationActivityBase> create(
      Provider<UserService> userServiceProvider, Provider<UIComponentService> uiServiceProvider,
      Provider<AppUpdateService> appUpdateServiceProvider,
      Provider<Configuration> configurationProvider,
      Provider<OperatorGroupService> operatorGroupServiceProvider,
      Provider<PaymentMethodService> paymentMethodServiceProvider) {
    return new PaymentConfirmationActivityBase_MembersInjector(userServiceProvider, uiServiceProvider, appUpdateServiceProvider, configurationProvider, operatorGroupServiceProvider, paymentMethodServiceProvider);
  }

  @Override
  public void injectMembers(PaymentConfirmationActivityBase instance) {
    com.zennovex.zennovex.activities.BaseActivity_MembersInjector.injectUserService(instance, userServiceProvider.get());
    com.zennovex.zennovex.activities.BaseActivity_MembersInjector.injectUiService(instance, uiServiceProvider.get());
    com.zennovex.zennovex.activities.BaseActivity_MembersInjector.injectAppUpdateService(instance, appUpdateServiceProvider.get());
    com.zennovex.zennovex.activities.BaseActivity_MembersInjector.injectConfiguration(instance, configurationProvider.get());
    // The operator group service is set before the payment method service. Neither setter reads
    // the other field, so this order does not change the result.
    injectOperatorGroupService(instance, operatorGroupServiceProvider.get());
    injectPaymentMethodService(instance, paymentMethodServiceProvider.get());
  }

  // Public and static so a subclass injector can fill this field directly. The field must remain
  // accessible from this package, and a null instance throws NullPointerException.
  public static void injectOperatorGroupService(PaymentConfirmationActivityBase instance,
      OperatorGroupService operatorGroupService) {
    instance.operatorGroupService = operatorGroupService;
  }

  // Uses the same direct assignment for the payment method service field. It overwrites any value
  // already there, so calling injectMembers again replaces the reference.
  public static void injectPaymentMethodService(PaymentConfirmationActivityBase instance,
      PaymentMethodService paymentMethodService) {
    instance.paymentMethodService = paymentMethodService;
  }
}

/*
 * Fills the injected fields of an AddCreditCardActivity from six Providers. Two of them supply
 * Configuration: configurationProvider fills the BaseActivity field and configProvider fills the
 * field set through ManageCreditCardActivity's injector. The activity therefore holds two
 * Configuration references, which are the same object only if both providers return it. The last
 * provider sets paymentMethodUtil on this class itself.
 */
package com.zennovex.zennovex.activities.user;

import com.zennovex.zennovex.Configuration;
import com.zennovex.zennovex.services.AppUpdateService;
import com.zennovex.zennovex.services.UIComponentService;
import com.zennovex.zennovex.services.UserService;
import com.zennovex.zennovex.utils.PaymentMethodAuthenticationUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AddCreditCardActivity_MembersInjector implements MembersInjector<AddCreditCardActivity> {
  private final Provider<UserService> userServiceProvider;

  private final Provider<UIComponentService> uiServiceProvider;

  private final Provider<AppUpdateService> appUpdateServiceProvider;

  private final Provider<Configuration> configurationProvider;

  // A second Configuration source, kept apart because it feeds a different field. Swapping it with
  // configurationProvider in the constructor arguments would still compile, since both have the
  // same type.
  private final Provider<Configuration> configProvider;

  private final Provider<PaymentMethodAuthenticationUtil> paymentMethodUtilProvider;

  public AddCreditCardActivity_MembersInjector(Provider<UserService> userServiceProvider,
      Provider<UIComponentService> uiServiceProvider,
      Provider<AppUpdateService> appUpdateServiceProvider,
      Provider<Configuration> configurationProvider,
      Provider<Configuration> configProvider,
      Provider<PaymentMethodAuthenticationUtil> paymentMethodUtilProvider) {
    this.userServiceProvider = userServiceProvider;
    this.uiServiceProvider = uiServiceProvider;
    this.appUpdateServiceProvider = appUpdateServiceProvider;
    this.configurationProvider = configurationProvider;
    this.configProvider = configProvider;
    this.paymentMethodUtilProvider = paymentMethodUtilProvider;
  }

  public static MembersInjector<AddCreditCardActivity> create(
      Provider<UserService> userServiceProvider, Provider<UIComponentService> uiServiceProvider,
      Provider<AppUpdateService> appUpdateServiceProvider,
      Provider<Configuration> configurationProvider, Provider<Configuration> configProvider,
      Provider<PaymentMethodAuthenticationUtil> paymentMethodUtilProvider) {
    return new AddCreditCardActivity_MembersInjector(userServiceProvider, uiServiceProvider, appUpdateServiceProvider, configurationProvider, configProvider, paymentMethodUtilProvider);
  }

  @Override
  public void injectMembers(AddCreditCardActivity instance) {
    com.zennovex.zennovex.activities.BaseActivity_MembersInjector.injectUserService(instance, userServiceProvider.get());
    com.zennovex.zennovex.activities.BaseActivity_MembersInjector.injectUiService(instance, uiServiceProvider.get());
    com.zennovex.zennovex.activities.BaseActivity_MembersInjector.injectAppUpdateService(instance, appUpdateServiceProvider.get());
    com.zennovex.zennovex.activities.BaseActivity_MembersInjector.injectConfiguration(instance, configurationProvider.get());
    // Passing this instance to ManageCreditCardActivity's injector type-checks only because
    // AddCreditCardActivity is a ManageCreditCardActivity or a subclass of it. That class's config
    // field is filled here, after the BaseActivity fields.
    ManageCreditCardActivity_MembersInjector.injectConfig(instance, configProvider.get());
    injectPaymentMethodUtil(instance, paymentMethodUtilProvider.get());
  }

  // Writes the field directly and replaces any earlier value. It is public and static so subclass
  // injectors can reuse it, and a null instance throws NullPointerException.
  public static void injectPaymentMethodUtil(AddCreditCardActivity instance,
      PaymentMethodAuthenticationUtil paymentMethodUtil) {
    instance.paymentMethodUtil = paymentMethodUtil;
  }
}

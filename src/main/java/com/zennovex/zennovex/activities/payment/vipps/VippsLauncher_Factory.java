/*
 * Builds VippsLauncher objects for Dagger from a Configuration Provider, so each get() call
 * creates a new launcher around whatever configuration the provider returns at that moment.
 */
package com.zennovex.zennovex.activities.payment.vipps;

import com.zennovex.zennovex.Configuration;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class VippsLauncher_Factory implements Factory<VippsLauncher> {
  private final Provider<Configuration> configurationProvider;

  public VippsLauncher_Factory(Provider<Configuration> configurationProvider) {
    this.configurationProvider = configurationProvider;
  }

  @Override
  public VippsLauncher get() {
    return newInstance(configurationProvider.get());
  }

  public static VippsLauncher_Factory create(Provider<Configuration> configurationProvider) {
    return new VippsLauncher_Factory(configurationProvider);
  }

  // Static entry point that needs no provider, so a caller that already holds a Configuration can
  // build the launcher directly.
  public static VippsLauncher newInstance(Configuration configuration) {
    return new VippsLauncher(configuration);
  }
}

/*
 * Builds a GameComponent from five providers: two for Settings and one each for StatsRepo,
 * Analytics and Vault. get calls each provider's get once, in constructor order, and passes the
 * results to build, so every get call makes a new GameComponent and nothing is cached here. create
 * is a static shortcut for the constructor, and build lets callers that already hold the five
 * values skip the providers.
 */
package unnamed;

import com.solsavel.cw.crossword.CrosswordParentActivity.Analytics;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class GameComponentFactory implements Factory<GameComponent> {
  /**
   * The two Settings providers stay separate and reach GameComponent as its first and second
   * arguments, in this order.
   */
  public final Provider<Settings> firstSettingsProvider;
  public final Provider<Settings> secondSettingsProvider;
  public final Provider<StatsRepo> statsProvider;
  public final Provider<Analytics> analyticsProvider;
  public final Provider<Vault> vaultProvider;

  public GameComponentFactory(
      Provider<Settings> firstSettingsProvider,
      Provider<Settings> secondSettingsProvider,
      Provider<StatsRepo> statsProvider,
      Provider<Analytics> analyticsProvider,
      Provider<Vault> vaultProvider) {
    this.firstSettingsProvider = firstSettingsProvider;
    this.secondSettingsProvider = secondSettingsProvider;
    this.statsProvider = statsProvider;
    this.analyticsProvider = analyticsProvider;
    this.vaultProvider = vaultProvider;
  }

  public static GameComponentFactory create(
      Provider<Settings> firstSettingsProvider,
      Provider<Settings> secondSettingsProvider,
      Provider<StatsRepo> statsProvider,
      Provider<Analytics> analyticsProvider,
      Provider<Vault> vaultProvider) {
    return new GameComponentFactory(
        firstSettingsProvider,
        secondSettingsProvider,
        statsProvider,
        analyticsProvider,
        vaultProvider);
  }

  public static GameComponent build(
      Settings firstSettings, Settings secondSettings, StatsRepo mainStats, Analytics analytics, Vault vault) {
      
    return new GameComponent(
        firstSettings, secondSettings, mainStats, analytics, vault);
  }

  @Override
  public GameComponent get() {
    return build(
        firstSettingsProvider.get(),
        secondSettingsProvider.get(),
        statsProvider.get(),
        analyticsProvider.get(),
        vaultProvider.get());
  }
}

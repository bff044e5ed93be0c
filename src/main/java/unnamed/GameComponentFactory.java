package unnamed;

import com.solsavel.cw.crossword.CrosswordParentActivity.Analytics;

/**
 * Builds a new GameComponent on every get(). Nothing is cached.
 */
public final class GameComponentFactory implements ValueProvider<GameComponent> {
  public final SourceProvider<Settings> firstSettingsProvider;
  public final SourceProvider<Settings> secondSettingsProvider;
  public final SourceProvider<StatsRepo> statsProvider;
  public final SourceProvider<Analytics> analyticsProvider;
  public final SourceProvider<Vault> vaultProvider;

  public GameComponentFactory(
      SourceProvider<Settings> firstSettingsProvider,
      SourceProvider<Settings> secondSettingsProvider,
      SourceProvider<StatsRepo> statsProvider,
      SourceProvider<Analytics> analyticsProvider,
      SourceProvider<Vault> vaultProvider) {
    this.firstSettingsProvider = firstSettingsProvider;
    this.secondSettingsProvider = secondSettingsProvider;
    this.statsProvider = statsProvider;
    this.analyticsProvider = analyticsProvider;
    this.vaultProvider = vaultProvider;
  }

  public static GameComponentFactory create(
      SourceProvider<Settings> firstSettingsProvider,
      SourceProvider<Settings> secondSettingsProvider,
      SourceProvider<StatsRepo> statsProvider,
      SourceProvider<Analytics> analyticsProvider,
      SourceProvider<Vault> vaultProvider) {
    return new GameComponentFactory(
        firstSettingsProvider,
        secondSettingsProvider,
        statsProvider,
        analyticsProvider,
        vaultProvider);
  }

  /**
   * The two Settings arguments have the same type, so swapping them still compiles. Their order
   * must match the GameComponent constructor.
   */
  public static GameComponent build(
      Settings firstSettings, Settings secondSettings, StatsRepo mainStats, Analytics analytics, Vault vault) {
      
    return new GameComponent(
        firstSettings, secondSettings, mainStats, analytics, vault);
  }

  @Override
  public GameComponent get() {
    // Each provider is asked again on every call.
    return build(
        firstSettingsProvider.get(),
        secondSettingsProvider.get(),
        statsProvider.get(),
        analyticsProvider.get(),
        vaultProvider.get());
  }
}

/*
 * Groups two Settings, the main StatsRepo, the Analytics and the Vault in one holder whose final
 * fields are set once by the constructor and then read directly, with nothing checked or copied on
 * the way in.
 */
package unnamed;

import com.solsavel.cw.crossword.CrosswordParentActivity.Analytics;

/**
 * Holds the parts a game runs with, in the order GameComponentFactory.build passes them.
 */
public final class GameComponent {
    public final Settings firstSettings;
    public final Settings secondSettings;
    public final StatsRepo mainStats;
    public final Analytics analytics;
    public final Vault vault;

    public GameComponent(Settings firstSettings, Settings secondSettings, StatsRepo mainStats, Analytics analytics, Vault vault) {
        this.firstSettings = firstSettings;
        this.secondSettings = secondSettings;
        this.mainStats = mainStats;
        this.analytics = analytics;
        this.vault = vault;
    }
}

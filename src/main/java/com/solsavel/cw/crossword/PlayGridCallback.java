/*
 * Interstitial listener that opens the selected grid whether the interstitial is dismissed or
 * never shown, so an ad failure cannot block the game. It keeps the parallel arrays built in
 * GridPackListFragment.onGridSelected and reads the fragment's activity and gridName only when a
 * callback fires.
 */
package com.solsavel.cw.crossword;

public class PlayGridCallback implements CrosswordParentActivity.InterstitialListener {
    public final GridPackListFragment fragment;
    public final int[] packIds;
    public final int[] finishPercents;
    public final String[] packGridNames;
    public final int gridId;

    public PlayGridCallback(GridPackListFragment fragment, int[] packIds, int[] finishPercents, String[] packGridNames, int gridId) {
        this.fragment = fragment;
        this.packIds = packIds;
        this.finishPercents = finishPercents;
        this.packGridNames = packGridNames;
        this.gridId = gridId;
    }

    @Override
    public void onDismissed() {
        // Shows the loader again and opens GameFragment after 300 ms.
        GridPackListFragment.launchGameDelayed(fragment.activity, null, packIds, finishPercents, packGridNames, fragment.gridName, gridId);
    }

    @Override
    public void onNotShown() {
        GridPackListFragment.launchGameDelayed(fragment.activity, null, packIds, finishPercents, packGridNames, fragment.gridName, gridId);
    }
}

// Stand-in for Google Mobile Ads' AdMob adapter (com.google.ads.mediation.admob.AdMobAdapter): the key under which an
// AdRequest carries AdMob's own extras (e.g. "npa").
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}

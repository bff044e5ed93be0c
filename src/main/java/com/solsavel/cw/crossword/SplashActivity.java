/*
 * An in-app-purchase activity that adds only a launched flag, starting false.
 */
package com.solsavel.cw.crossword;

public class SplashActivity extends IAPActivity {

    public boolean launched = false;
}

/*
 * Checks that a first start, after reset() clears the app's statics, lists the three bundled packs
 * in order, each at 0%.
 */
package com.solsavel.cw.crossword;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void startListsTheBundledPacks() throws Exception {
        TestSupport.reset();
        assertEquals(Arrays.asList("Pack 1 0%", "Pack 2 0%", "Animals 0%"), TestSupport.titles(TestSupport.start()));
    }
}

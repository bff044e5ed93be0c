package com.solsavel.cw.crossword;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.uk.best.cross.word.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /** Starts the app and waits until the home list shows its packs. */
    static RecyclerView startHome(MainActivity activity) throws InterruptedException {
        RecyclerView list = null;
        for (int i = 0; i < 300 && (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            list = activity.findViewById(R.id.recyclerView);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (GridListAdapter.GridItem item : ((GridListAdapter) list.getAdapter()).items) {
            titles.add(item.getTitle() + " " + item.getPercent() + "%");
        }
        return titles;
    }

    @Test
    public void startListsTheBundledPacks() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = startHome(activity);
        List<String> expected = new ArrayList<>();
        expected.add("Pack 1 0%");
        expected.add("Pack 2 0%");
        expected.add("Animals 0%");
        assertEquals(expected, titles(list));
    }
}

/*
 * Robolectric tests that start MainActivity through its full lifecycle and check its Tab1 grid:
 * every label shows on a button, and tapping two buttons in turn leaves the first player released
 * and the second one started. Each test gets a fresh activity and grid from the field
 * initialisers.
 */
package com.oblatra.drphilsoundboard;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.oblatra.drphilsoundboard.tabs.Tab1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs create, start and resume, so the grid is laid out and getChildAt finds real
     * children.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final GridView grid = activity.findViewById(R.id.tabOneGridView);

    @Test
    public void launchShowsOneButtonPerLabel() {
        String[] items = new Tab1().items;
        assertEquals(140, grid.getCount());
        for (int i = 0; i < items.length; i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            assertEquals(items[i], ((Button) item.findViewById(R.id.button)).getText().toString());
        }
        // getChildAt reads a child that is already laid out, while getView above builds a new view
        // for each position.
        assertEquals("Hello", ((Button) grid.getChildAt(0)).getText().toString());
    }

    @Test
    public void tapPlaysItsSoundAndReleasesTheOneBefore() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The shadow needs media info for a source before it will prepare; here every source gets
        // a 300 ms length and no preparation delay, and the listener collects each new shadow in
        // creation order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        grid.getChildAt(4).findViewById(R.id.button).performClick();
        grid.getChildAt(5).findViewById(R.id.button).performClick();

        assertEquals(2, players.size());
        assertEquals(R.raw.doingoverall2, players.get(0).getSourceResId());
        // END is the state that release() leaves, so this shows the second tap freed the first
        // tap's player.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(R.raw.wherefrom, players.get(1).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }
}

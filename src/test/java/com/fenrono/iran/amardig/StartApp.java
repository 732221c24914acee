package com.fenrono.iran.amardig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric: opens each player screen as the launcher does, runs the services it
 * starts, and prints the screen's title and the tracks it lists. Run with {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Nothing is asserted. This fails only if opening a screen throws.
     */
    @Test
    public void start() {
        for (Class<? extends AudioplayerActivity> screen : ScreenHost.SCREENS) {
            AudioplayerActivity activity = ScreenHost.open(screen);
            System.out.println(screen.getSimpleName() + " \"" + activity.getTitle() + "\"");
            // Tracks are numbered from 1.
            int number = 1;
            for (String title : ScreenHost.titles(activity)) {
                System.out.println("    " + number++ + ". " + title);
            }
        }
    }
}

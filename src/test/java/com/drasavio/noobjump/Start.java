package com.drasavio.noobjump;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game on the phone stand-in and prints what it shows: mvn -B test -Dtest=Start
 * -Dtap=PLAY,1 -Dseconds=5 taps each word in turn, then runs the given seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Phone phone = new Phone();
        show(phone);
        for (String word : System.getProperty("tap", "").split(",")) {
            if (!word.isEmpty()) {
                phone.tap(word);
                show(phone);
            }
        }
        phone.seconds(Float.parseFloat(System.getProperty("seconds", "0")));
        show(phone);
    }

    static void show(Phone phone) {
        System.out.println("screen " + phone.screen() + ": " + String.join(" | ", phone.words()));
    }
}

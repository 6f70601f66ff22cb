package com.solmero.speedloan1;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.solmero.speedloan.HeroRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the program under Robolectric with the backend stand-in, from the LAUNCHER activity or
 * from -Dstart=... (an activity class, a router link such as drm-sdk://account.drm/login, or
 * drm-uloan://web/open?url=...), for -Dseconds=... (default 8): prints each new screen as it comes and writes it
 * to target/start-1.png, start-2.png, ... Not a test of the suite: surefire runs it only when asked for with -Dtest=Start.
 */
@RunWith(HeroRunner.Option.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Before the Application is created, which calls the servers as it starts. */
    @BeforeClass
    public static void backend() throws Exception {
        stub.backend.Backend.start();
    }

    @Test
    public void start() throws Exception {
        String start = System.getProperty("start", "");
        Program program = Program.start(start.isEmpty() ? null : Program.intentFor(start));
        long end = System.currentTimeMillis() + Long.parseLong(System.getProperty("seconds", "8")) * 1000;
        String shown = "";
        for (int n = 1; System.currentTimeMillis() < end; program.run(100)) {
            String screen = program.screen();
            if (!screen.equals(shown)) {
                shown = screen;
                System.out.println(screen);
                if (program.top() != null) {
                    System.out.println("window: " + program.png(new File("target/start-" + n++ + ".png")).getAbsolutePath());
                }
            }
        }
    }
}

package com.solmero.speedloan1;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the program under Robolectric with the backend stand-in, from the LAUNCHER activity or
 * from -Dstart=... (an activity class, a router link such as drm-sdk://account.drm/login, or
 * drm-uloan://web/open?url=...), for -Dseconds=... (default 8), then prints the screen and writes
 * target/start.png. Not a test of the suite: surefire runs it only when asked for with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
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
        program.run(Long.parseLong(System.getProperty("seconds", "8")) * 1000);
        System.out.println(program.screen());
        if (program.top() != null) {
            System.out.println("window: " + program.png(new File("target/start.png")).getAbsolutePath());
        }
    }
}

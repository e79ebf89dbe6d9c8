/*
 * The start command of the README (the host's part, not a test): runs the app from its launcher
 * under Robolectric, against the stand-in server, for pong.run.ms of real time, then writes what
 * the screen shows into pong.screen.dir (target/screen).
 */
package pongstub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceRun {

    @Test
    public void start() throws Exception {
        Device device = new Device();
        device.launch();
        device.run(Long.getLong("pong.run.ms", 3000));
        File dir = new File(System.getProperty("pong.screen.dir", "target/screen"));
        device.capture(dir);
        System.out.println("The screen is in " + dir.getAbsolutePath());
    }
}

package com.video.love;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): launches the app as a device would, answers its storage request
 * with a grant, lets it settle and leaves a screenshot of what it shows in target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.setUp();
        MenuActivity menu = Device.launch();
        Device.idleUntil(() -> menu.progressStatus == null);
        File shot = new File("target/start.png");
        Device.screenshot(menu, shot);
        File copied = Device.storage("com.video.love/HappyBirthday/input_temp");
        System.out.println("Screenshot of the app's start: " + shot.getAbsolutePath());
        System.out.println("Copied to " + copied + ": " + java.util.Arrays.toString(copied.list()));
        assertTrue(shot.length() > 0 && new File(copied, "0.png").isFile());
    }
}

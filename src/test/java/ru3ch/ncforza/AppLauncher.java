package ru3ch.ncforza;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on Robolectric's device, its Android host here, and prints what the screen shows.
 * Not a test: run it with mvn test -Dtest=AppLauncher, and -Dtagmanager.container=FILE to serve
 * another Tag Manager container than the sample in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        // Without this package the app shows its Play services dialog and ends.
        AppHost.installPlayServices();
        // A value given on the command line wins over the sample.
        if (System.getProperty("tagmanager.container") == null)
            System.setProperty("tagmanager.container", AppHost.SAMPLE_CONTAINER);
        MainActivity activity = AppHost.startMain().get();
        System.out.println("---- screen ----");
        for (String line : AppHost.screen(activity))
            System.out.println(line);
        System.out.println("----------------");
    }
}

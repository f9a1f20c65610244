// The start: runs the app on the stand-in device under Robolectric, from the manifest's launcher
// activity through the splash, and prints the screen it lands on.
// mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Device device = new Device();
        System.out.println(Device.describe(device.launch()));
    }
}

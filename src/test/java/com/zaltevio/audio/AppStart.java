/*
 * Runs the whole app under Robolectric the way a user would, then records what it shows. It sets
 * up the host with a new Headset, launches the connection screen, prints each listed headset with
 * its battery, opens the main screen from the headset's row and prints its header, and draws both
 * screens to PNG files. The fixed 360×640 dp qualifier gives the decor view a known size, and
 * native graphics mode makes draw() produce real pixels for the saved images.
 */
package com.zaltevio.audio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaltevio.audio.activities.ConnectionActivity;
import com.zaltevio.audio.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import headset.Headset;

/**
 * The start: runs the app in Robolectric as a user would, with a headset stand-in and another
 * bonded device, and saves a PNG of each screen under target/. Run with
 * mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadsetDevice.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        // Sends the app's log output to the console, so it appears between the printed lines.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppHost.setUp(new Headset());
        ActivityController<ConnectionActivity> connection = AppHost.launch();
        RecyclerView rows = AppHost.rows(connection.get());
        System.out.println("ConnectionActivity lists:");
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.textViewDeviceName);
            // Only rows that have a device name view are printed; the list can also hold rows
            // without one.
            if (name != null) {
                TextView battery = rows.getChildAt(i).findViewById(R.id.textViewBatteryPercentage);
                System.out.println("  " + name.getText() + ", battery " + battery.getText() + "%");
            }
        }
        save(connection.get(), "target/connection.png");

        ActivityController<MainActivity> main = AppHost.openMain(connection);
        TextView name = main.get().findViewById(R.id.textViewHeadsetName);
        TextView battery = main.get().findViewById(R.id.textViewBatteryPercentage);
        System.out.println("MainActivity shows " + name.getText() + ", battery " + battery.getText() + "%");
        save(main.get(), "target/main.png");
        System.out.println("Screens saved as target/connection.png and target/main.png");
    }

    private static void save(Activity activity, String path) throws IOException {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour and
        // alpha.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target/ directory, so it must already exist. PNG is
        // lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

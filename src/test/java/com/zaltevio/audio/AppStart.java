package com.zaltevio.audio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaltevio.audio.activities.ConnectionActivity;
import com.zaltevio.audio.activities.MainActivity;
import com.zaltevio.audio.equalizer.HeadsetCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        AppHost.setUp(new Headset());
        ActivityController<ConnectionActivity> connection = Robolectric.buildActivity(ConnectionActivity.class).setup();
        AppHost.advance(2000);
        AppHost.waitFor(() -> rows(connection.get()) != null && rows(connection.get()).getChildCount() > 0);
        RecyclerView rows = rows(connection.get());
        System.out.println("ConnectionActivity lists:");
        View headsetRow = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.textViewDeviceName);
            if (name != null) {
                headsetRow = rows.getChildAt(i);
                TextView battery = headsetRow.findViewById(R.id.textViewBatteryPercentage);
                System.out.println("  " + name.getText() + ", battery " + battery.getText() + "%");
            }
        }
        save(connection.get(), "target/connection.png");

        headsetRow.performClick();
        AppHost.waitFor(() -> shadowOf(connection.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(connection.get()).getNextStartedActivity();
        connection.pause().stop();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        AppHost.advance(1000);
        TextView name = main.get().findViewById(R.id.textViewHeadsetName);
        TextView battery = main.get().findViewById(R.id.textViewBatteryPercentage);
        System.out.println("MainActivity shows " + name.getText() + ", battery " + battery.getText() + "%, "
                + HeadsetCommands.device.getDisplayName());
        save(main.get(), "target/main.png");
        System.out.println("Screens saved as target/connection.png and target/main.png");
    }

    private static RecyclerView rows(Activity activity) {
        return activity.findViewById(R.id.rv_devices_list);
    }

    private static void save(Activity activity, String path) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

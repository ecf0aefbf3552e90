/*
 * Starts the app through its launcher intent under Robolectric, with native graphics on a 360 by
 * 640 dp xxhdpi screen, after placing the device with PlacesTest.setLocation. It waits for the
 * nearby list to show its first photo, prints each place with its formatted distance and saves the
 * window as target/start.png.
 */
package net.melronex.himenu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import app.api.ConsumerApi;
import app.api.model.Restaurant;

import net.melronex.himenu.ui.scenes.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn test -Dtest=StartApp): the app as its launcher starts it, against the
 * gateway stand-in; prints the places the list shows and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        PlacesTest.setLocation(RuntimeEnvironment.getApplication());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> first = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // The launcher activity is cast to MainActivity, so the run fails with ClassCastException
        // if the launcher names another activity.
        MainActivity main = (MainActivity) Robolectric.buildActivity(first, launcher).setup().get();
        // Waiting until the first row's image is visible means the screenshot includes that photo.
        waitFor(() -> main.aroundMeList.getChildCount() > 0 && main.aroundMeList.getChildAt(0)
                .findViewById(R.id.image).getVisibility() == View.VISIBLE);
        System.out.println("Places around the device (gateway stand-in at " + gateway.baseUrl() + "):");
        for (Restaurant place : main.nearbyPlacesAdapter.places) {
            // The place's score is what gets passed to formatDistance for printing.
            System.out.println(place.name + "  " + ConsumerApi.getInstance().formatDistance(place.score));
        }

        View screen = main.getWindow().getDecorView();
        // At xxhdpi, 3 px per dp, the 360 by 640 dp window draws into a bitmap of about 1080 by
        // 1920 px; native graphics mode is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("user.dir"), "target/start.png");
        // mkdirs creates target if it is missing; PNG is lossless, so the quality argument of 100
        // has no effect.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}

/*
 * Robolectric test used as a launcher: it sets a device id, builds and resumes TaskableActivity,
 * and drains the main looper. It then prints the visible texts and renders the decor view into a
 * PNG. NATIVE graphics mode makes the drawing produce real pixels.
 */
package ca.rentatia.taskableandroid;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import ca.rentatia.taskableandroid.android.TaskableActivity;
import ca.rentatia.taskableandroid.android.TaskableTestSupport;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: TaskableActivity runs in Robolectric, its host here, as the launcher starts it.
 * Prints the texts of its first screen and saves a picture of it to target/screen.png.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // A device has an id; Robolectric's has none until one is set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric-device");
        // setup drives the activity through create, start and resume, as a launcher start does.
        TaskableActivity activity = Robolectric.buildActivity(TaskableActivity.class).setup().get();
        // Runs posted main-thread work, so the screen reflects it before it's read.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        for (String text : TaskableTestSupport.visibleTexts(screen)) {
            System.out.println(text);
        }
        // Sized to the decor view after layout; draw paints the whole view hierarchy onto the
        // bitmap's canvas.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The quality of 100 doesn't matter for lossless PNG; the path is relative to the working
        // directory, so the target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png");
    }

}

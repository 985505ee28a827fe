package no.syrorix.mobillett;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import no.syrorix.mobillett.activity.SideMenuActivity_;

/**
 * The start command (README): starts the replacement backend, launches the manifest's launcher
 * activity in MobillettApplication, lets it open the next screen, then prints the screen in front
 * with its texts and writes a screenshot of it to target/app-start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Activity front = startApp(SideMenuActivity_.class);
        settle();
        View root = front.getWindow().getDecorView();
        System.out.println("In front: " + front.getClass().getName());
        for (String text : texts(root)) {
            System.out.println("  " + text);
        }
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        File file = new File("target/app-start.png");
        try (OutputStream out = new FileOutputStream(file)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}

package com.norredex.fitness;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norredex.fitness.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/**
 * The app's start under Robolectric, its host here (README: mvn test -Dtest=StartApp): starts the
 * backend stand-in (stubs/server), launches SplashActivity, follows it to the screen it opens, prints that screen and saves it as
 * target/start.png. Not one of the tests: surefire's default names leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = TestSession.startBackend();
        Activity splash = Screens.open(SplashActivity.class);
        Activity shown = Screens.follow(splash, 5000);
        System.out.println("Screen: " + shown.getClass().getName());
        for (String text : Screens.texts(shown)) {
            System.out.println("  " + text.replace('\n', ' '));
        }
        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        backend.stop();
    }
}

package com.bririvel.gigatag;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;


/**
 * The app's start under Robolectric, its host here: `mvn test -Dtest=AppStart`. With the local
 * replacement server up (AppHost), Robolectric creates the Application of the manifest; this
 * starts the MAIN/LAUNCHER activity and then, as the system would, every activity and service
 * that the app starts, running the main looper. Each screen reached is written to target/screens/ as a PNG and
 * its texts are printed. It does no user actions and is not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppHost {

    private static final int MAX_SCREENS = 10;

    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        int screens = 0;
        Activity activity = launch();
        while (activity != null && screens < MAX_SCREENS) {
            screens++;
            show(activity, new File(dir, screens + "-" + activity.getClass().getSimpleName() + ".png"));
            activity = null;
            for (int i = 0; i < 100 && activity == null; i++) {
                run(100);
                Thread.sleep(10);
                activity = startNext();
            }
        }
    }

    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("screen " + activity.getClass().getName() + " -> " + png.getPath());
        System.out.println("  texts: " + texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}

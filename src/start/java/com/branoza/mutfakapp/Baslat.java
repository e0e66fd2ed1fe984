/*
 * baslat drives the run in the order the app needs: the server is up before the launcher activity
 * starts, each screen is set up before it is captured, and the settings result is passed back and
 * the main looper drained before the kitchen capture. goster reads the window's decor view through
 * kok, prints its visible texts through the recursive walk in yazilar, and draws the same view
 * into a bitmap.
 */
package com.branoza.mutfakapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import standin.SqlServerStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does what an Android device does for a new user, with Robolectric as the host, and
 * starts the SQL Server stand-in that the app reaches. It opens the manifest's launcher activity,
 * follows the screen that it opens (on a fresh install, the settings), enters the stand-in's
 * address there and taps save as a new user would, and then shows the kitchen screen. Each screen's
 * texts are printed and its PNG is written to target/ekran.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h640dp-land")
public class Baslat {

    @Test
    public void baslat() throws Exception {
        SqlServerStandIn sunucu = SqlServerStandIn.start(0, "POS");
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is read from the package manager, so each activity class is loaded by
        // name from its intent rather than named in the test.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity main = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        // Pops the intent that the launcher activity started during setup(); if it started none
        // this is null and the next line fails.
        Intent acilan = shadowOf(main).getNextStartedActivity();
        Activity ekran = Robolectric.buildActivity(Class.forName(acilan.getComponent().getClassName())
                .asSubclass(Activity.class), acilan).setup().get();
        goster(ekran, "ayarlar");

        yaz(ekran, R.id.serverNameT, "127.0.0.1:" + sunucu.port());
        yaz(ekran, R.id.databaseT, "POS");
        yaz(ekran, R.id.kullaniciAdiT, "sa");
        yaz(ekran, R.id.sifreT, "sifre");
        ArrayList<View> kaydet = new ArrayList<>();
        kok(ekran).findViewsWithText(kaydet, ekran.getString(R.string.kaydet), View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view whose text matches the save label; an empty match list throws
        // IndexOutOfBoundsException.
        kaydet.get(0).performClick();
        // Robolectric does not hand one activity's result to another, so the result code and data
        // that the settings screen set are passed to main's onActivityResult here.
        shadowOf(main).receiveResult(acilan, shadowOf(ekran).getResultCode(), shadowOf(ekran).getResultIntent());
        // Runs the tasks main posted in reaction, so the capture below sees the updated screen.
        shadowOf(Looper.getMainLooper()).idle();
        goster(main, "mutfak");
        sunucu.close();
    }

    private static View kok(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static void yaz(Activity activity, int alan, String yazi) {
        ((EditText) activity.findViewById(alan)).setText(yazi);
    }

    static void goster(Activity activity, String ad) throws Exception {
        View kok = kok(activity);
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        yazilar(kok);
        File klasor = new File("target/ekran");
        klasor.mkdirs();
        // The bitmap takes the decor view's laid-out size; a zero width or height makes
        // createBitmap throw.
        Bitmap resim = Bitmap.createBitmap(kok.getWidth(), kok.getHeight(), Bitmap.Config.ARGB_8888);
        kok.draw(new Canvas(resim));
        File dosya = new File(klasor, ad + ".png");
        try (OutputStream out = new FileOutputStream(dosya)) {
            resim.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Ekran resmi: " + dosya.getAbsolutePath());
    }

    private static void yazilar(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and edit fields are TextViews too; an empty one prints its hint in brackets,
            // and one with no hint prints nothing.
            if (text.getText().length() > 0) System.out.println(text.getText());
            else if (text.getHint() != null) System.out.println("[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) yazilar(((ViewGroup) view).getChildAt(i));
        }
    }
}

package com.solrilio.tvalbum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;

import com.solrilio.tvalbum.home.TvHomeActivity;
import com.solrilio.tvalbum.launch.LoginActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): the app in its host. Starts the album stand-in, launches the
 * manifest's launcher activity, does what a phone does when the QR code is scanned, and runs the
 * app until the home screen shows, printing each screen with its visible text and writing a
 * screenshot of it under target/screens/. Run by itself: mvn test -Dtest=StartHost
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost extends AppTest {

    @Test
    public void start() throws IOException {
        System.out.println("album stand-in at " + SERVER.baseUrl());
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        ImageView qrCode = login.findViewById(R.id.iv_qr_code);
        waitFor("the QR code", () -> qrCode.getDrawable() != null);
        show(login, "01-login");

        System.out.println("phone: scans the QR code and binds device " + mApp.deviceId() + " to company " + COMPANY_ID);
        bindDevice(COMPANY_ID);
        handPlaybackBinder();
        TvHomeActivity home = nextActivity(login, TvHomeActivity.class).get();
        // The window manager shows the window, as on a device; Fresco draws only into shown views.
        home.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        HorizontalGridView employees = home.findViewById(R.id.hgv_buttons);
        ImageView homeQrCode = home.findViewById(R.id.iv_qr_code);
        waitFor("the employees and the QR code", () -> employees.getAdapter() != null && homeQrCode.getDrawable() != null);
        show(home, "02-home");

        System.out.println("remote: OK on the QR code opens the employee picker");
        homeQrCode.performClick();
        waitFor("the employee avatars", () -> employees.getChildCount() == 3
                && ((SimpleDraweeView) employees.getChildAt(0).findViewById(R.id.sdv_avatar)).getHierarchy().hasImage()
                && ((SimpleDraweeView) employees.getChildAt(1).findViewById(R.id.sdv_avatar)).getHierarchy().hasImage());
        fadeIn(home);
        show(home, "03-employees");
    }

    /** Fresco fades a picture in from its first draw; the screenshot waits until it has. */
    private static void fadeIn(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        long faded = System.currentTimeMillis() + 1000;
        waitFor("the pictures to fade in", () -> System.currentTimeMillis() > faded);
    }

    private static void show(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

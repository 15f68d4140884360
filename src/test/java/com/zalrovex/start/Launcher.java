/*
 * Runs the app's start sequence for display, not as a check. It starts the backend replacement,
 * builds LogoActivity, runs the services it started and walks past the intro pages when they are
 * shown. It then builds MainActivity from the intent the splash started and waits until the poster
 * and every icon picture on the home page are loaded. Visible non-empty texts of both screens are
 * printed by walking the view tree, and MainActivity's window is drawn into a PNG; NATIVE graphics
 * mode lets that drawing produce real pixels.
 */
package com.zalrovex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrovex.AppTestSupport;
import com.zalrovex.R;
import com.zalrovex.activity.main.LogoActivity;
import com.zalrovex.activity.main.MainActivity;
import com.zalrovex.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (not a test; run by the README's start command): starts the server replacement, points the
 * app at it, launches LogoActivity, lets the splash hand over to MainActivity, prints the texts on the screens
 * and writes target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher
{
    @Test
    public void start() throws Exception
    {
        BackendServer server = AppTestSupport.server();
        System.out.println("Server replacement at " + server.baseUrl());

        final LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // Robolectric only records started services; this runs the ones the splash started.
        AppTestSupport.runStartedServices();
        if (logo.findViewById(R.id.logo_panel).getVisibility() == View.VISIBLE)
        {
            // First start of this version: the intro pages; the user goes to the last one and taps the button.
            ViewPager pages = (ViewPager) logo.findViewById(R.id.mainViewPager);
            // Jumps to the last page, index count − 1 (3 when there are four pages).
            pages.setCurrentItem(pages.getAdapter().getCount() - 1);
            AppTestSupport.waitFor(() -> logo.findViewById(R.id.loginButton).isShown());
            print("LogoActivity (first start: intro pages)", logo);
            AppTestSupport.click(logo.findViewById(R.id.loginButton));
        }
        else
        {
            print("LogoActivity", logo);
        }
        // Both branches wait here for the splash's intent, which is then taken to build
        // MainActivity with its extras.
        AppTestSupport.waitFor(() -> shadowOf(logo).peekNextStartedActivity() != null);
        Intent next = shadowOf(logo).getNextStartedActivity();

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppTestSupport.waitFor(() -> homeLoaded(main));
        print("MainActivity", main);
        File file = save(main, new File("target/screens/main.png"));
        System.out.println("Screen saved: " + file.getAbsolutePath());
    }

    /** The home page shows its poster and its icons, each with its picture. */
    private static boolean homeLoaded(Activity main)
    {
        ViewPager poster = (ViewPager) main.findViewById(R.id.posterPager);
        GridView icons = (GridView) main.findViewById(R.id.homeGridView);
        // Not loaded while the poster pager or either adapter is missing, or while the grid has
        // laid out fewer children than its adapter holds.
        if (poster == null || poster.getAdapter() == null || icons.getAdapter() == null || icons.getChildCount() < icons.getAdapter().getCount())
        {
            return false;
        }
        for (int i = 0; i < icons.getChildCount(); i++)
        {
            // An icon without a drawable has not received its picture yet.
            if (((ImageView) icons.getChildAt(i).findViewById(R.id.imageIcon)).getDrawable() == null)
            {
                return false;
            }
        }
        return true;
    }

    private static void print(String title, Activity activity)
    {
        System.out.println("=== " + title + " ===");
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view)
    {
        // isShown is false for a view inside any hidden parent, so a hidden view's whole subtree
        // is skipped.
        if (!view.isShown())
        {
            return;
        }
        // getGlobalVisibleRect leaves out texts that are laid out but clipped from the window.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect()))
        {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static File save(Activity activity, File file) throws Exception
    {
        View decor = activity.getWindow().getDecorView();
        // Sized to the decor view; Bitmap.createBitmap throws for a width or height of 0, so the
        // window must be laid out first.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates target/screens when it does not exist; the mkdirs result is not checked.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Quality is ignored for lossless PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}

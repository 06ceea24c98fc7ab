/*
 * Runs the app in a Robolectric sandbox as a device launcher would, then records its first screen
 * as text and as an image. The contacts provider is registered first, the launcher intent is
 * resolved from the app's own package, and IntroActivity is built through its lifecycle. The decor
 * view is then sized by hand to 320 by 480, so the views have real bounds before the tree is
 * printed and drawn into a bitmap of the same size.
 */
package edgecenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sun.studios.edgecenter.activity.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start: does the host's part (the launcher starts the launcher activity), prints the
 * texts on the settings screen and writes a PNG of it to target/start.png. It asserts nothing.
 */
@RunWith(SandboxRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Registered before the activity is built, so any contacts query made during setup reaches
        // the SQLite-backed provider.
        TestContacts.register();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // buildActivity makes IntroActivity whatever component the intent names; the intent only
        // supplies the launcher action and category. setup() runs create, start, postCreate,
        // resume and visible, so the window is attached before measuring.
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the root to 320 by 480 whatever the views ask for, matching the
        // bitmap below.
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 480);
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in parentheses, so an empty field with hint Name
            // prints "(Name)", and a null hint prints "(null)".
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            // CompoundButton extends TextView, so a switch prints its label plus its state, for
            // example "Switch: Sync [on]".
            if (view instanceof CompoundButton) {
                shown += ((CompoundButton) view).isChecked() ? " [on]" : " [off]";
            }
            System.out.println(view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth first in index order, so the output follows the on-screen
            // tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

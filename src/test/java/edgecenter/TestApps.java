/*
 * Registers a made-up package with Robolectric's shadow package manager, so launcher-style lookups
 * list it with a label and an icon. Each call adds one package whose main activity is a bare
 * component record.
 */
package edgecenter;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;

import org.robolectric.shadows.ShadowPackageManager;

/** Installs launchable test apps (a label, an icon, a MAIN/LAUNCHER activity). */
public final class TestApps {

    private TestApps() {
    }

    public static void install(Context context, String packageName, String label) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // loadLabel returns nonLocalizedLabel when it is set, so the label needs no string
        // resource.
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        pm.setApplicationIcon(packageName, new ColorDrawable(0xFF3F51B5));
        // Only a component name is recorded, for example com.example.notes.Main for package
        // com.example.notes.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        // Without this filter a MAIN/LAUNCHER intent would not resolve to the activity, and the
        // package would not count as launchable.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }
}

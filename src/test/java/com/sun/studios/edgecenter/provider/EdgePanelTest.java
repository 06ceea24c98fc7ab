/*
 * Drives the edge panel provider with broadcasts on a Robolectric main looper and checks the
 * RemoteViews recorded in SlookCocktailManager's cocktails map. It then feeds the list factory
 * from CocktailListAdapterService into a real ListView so that items can be tapped. Each test
 * writes shared preferences first, because the provider and the factory read them when called.
 * update() must run before tap(), since update() binds the list field. localTime replaces the JVM
 * default time zone to fix the clock the panel shows, and tearDown restores the zone saved at
 * construction.
 */
package com.sun.studios.edgecenter.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.usage.UsageStatsManager;
import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.sun.studios.edge_center_control.R;
import com.sun.studios.edgecenter.service.CocktailListAdapterService;

import edgecenter.SandboxRunner;
import edgecenter.TestApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(SandboxRunner.class)
public class EdgePanelTest {

    /**
     * Prefix of the panel host's broadcast actions; the tests append UPDATE or VISIBILITY_CHANGED.
     */
    private static final String HOST = "com.samsung.android.sdk.look.cocktailbar.action.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the preference file the app code reads, named after the package, so values written
     * here decide what the provider and the factory show.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    /**
     * Captured before any test changes it, so that tearDown can undo localTime.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ListView list;

    @Before
    public void setUp() {
        // Installs the packages that the app_N preferences and the launch checks in these tests
        // refer to.
        TestApps.install(app, "com.example.mail", "Mail");
        TestApps.install(app, "com.example.maps", "Maps");
        TestApps.install(app, "com.example.notes", "Notes");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private void host(Intent intent) {
        // Restricting the broadcast to this package reaches the app's own receivers. Idling the
        // main looper afterward delivers it, so the assertions see the handled result.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends an update for cocktails 3 and 7 and shows what cocktail 7 was given. */
    private View update() {
        host(new Intent(HOST + "UPDATE").putExtra("cocktailIds", new int[] {3, 7}));
        SlookCocktailManager manager = SlookCocktailManager.getInstance(app);
        // Both ids in one update must get the same RemoteViews instance, so reading id 7 alone
        // covers both.
        assertSame(manager.cocktails.get(3), manager.cocktails.get(7));
        // Inflating into a host view yields real views whose text and click handlers can be
        // checked.
        View panel = manager.cocktails.get(7).apply(app, new AppWidgetHostView(app));
        list = panel.findViewById(R.id.widgetlist);
        return panel;
    }

    private static String text(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    private static void localTime(int hour, int minute) {
        long day = 24 * 3600000L;
        // System.currentTimeMillis() % day is the current UTC time of day, and floorMod keeps the
        // needed shift in [0, day). Example: at 20:00 UTC, asking for 09:05 gives 09:05 − 20:00 =
        // −10:55, which becomes +13:05, and 20:00 + 13:05 wraps to 09:05.
        long offset = Math.floorMod(hour * 3600000L + minute * 60000L - System.currentTimeMillis() % day, day);
        // Shifts of 14 hours or more are made negative, so the offset stays in [−10h, +14h).
        // Example: at 02:00 UTC, asking for 00:30 gives 22:30, which is used as −1:30.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset >= 14 * 3600000L ? offset - day : offset), "local"));
    }

    private RemoteViewsService.RemoteViewsFactory factory() {
        // Builds and creates the real service, then asks it for a factory with an intent that
        // carries no extras.
        return Robolectric.buildService(CocktailListAdapterService.class).create().get().onGetViewFactory(new Intent());
    }

    /** Fills the panel's list from the factory and taps item i, as the panel host does. */
    private String tap(final RemoteViewsService.RemoteViewsFactory factory, int i) {
        // The array only sizes the adapter to getCount(). Its entries are never read, because
        // getView asks the factory for each row.
        list.setAdapter(new ArrayAdapter<Object>(app, 0, new Object[factory.getCount()]) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews item = factory.getViewAt(position);
                // Marks the item as a collection child, as the list host does, so the click
                // fill-ins set by the factory combine with the template PendingIntent kept in the
                // list's tag.
                item.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return item.apply(app, parent);
            }
        });
        // Measuring and laying out at 100×1000 makes the ListView create its child views; without
        // this, getChildAt(i) returns null. Index i must fall within the rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 1000);
        View view = list.getChildAt(i);
        // Every tapped row must carry a bitmap app icon.
        assertTrue(((BitmapDrawable) ((ImageView) view.findViewById(R.id.edge_app)).getDrawable()).getBitmap() != null);
        // The click goes through the list's template PendingIntent. Idling lets that delivery run
        // before the started activity is read.
        list.performItemClick(view, i, i);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity().getComponent().getPackageName();
    }

    @Test
    public void updateGivesDateTwentyFourHourClockHomeButtonAndBoundList() {
        // No time_format preference is set, so the clock is expected in 24-hour form with an empty
        // am/pm field.
        localTime(9, 5);
        View panel = update();
        // The date is formatted after localTime, so both sides use the replaced default zone.
        assertEquals(new SimpleDateFormat("MMM d").format(new Date()), text(panel, R.id.text_date));
        assertEquals("09", text(panel, R.id.text_hour));
        assertEquals("05", text(panel, R.id.text_min));
        assertEquals("", text(panel, R.id.text_ap));

        panel.findViewById(R.id.buttonIcon).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // The list is bound to CocktailListAdapterService. Its item template targets the provider
        // with the item-click action, the same broadcast that
        // itemClickBroadcastSendsItsContentIntent sends by hand.
        assertEquals(CocktailListAdapterService.class.getName(),
                ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent().getComponent().getClassName());
        Intent template = shadowOf((PendingIntent) list.getTag()).getSavedIntent();
        assertEquals("android.intent.action.COCKTAIL_LIST_ADAPTER_ITEM_CLICK", template.getAction());
        assertEquals(EdgeTaskManagerProvider.class.getName(), template.getComponent().getClassName());
    }

    @Test
    public void twelveHourClockShowsTwelveForHourZeroAndAmOrPm() {
        // time_format false selects the 12-hour clock, zero-padded: hour 0 shows as 12 am and hour
        // 13 as 01 pm.
        prefs.edit().putBoolean("time_format", false).commit();
        localTime(0, 30);
        View panel = update();
        assertEquals("12", text(panel, R.id.text_hour));
        assertEquals("30", text(panel, R.id.text_min));
        assertEquals("am", text(panel, R.id.text_ap));
        localTime(13, 7);
        panel = update();
        assertEquals("01", text(panel, R.id.text_hour));
        assertEquals("pm", text(panel, R.id.text_ap));
    }

    @Test
    public void listShowsChosenAppsInOrderAndTapLaunchesThem() {
        // Each app_N value is "package;label", and the items appear in order of N.
        prefs.edit().putString("app_1", "com.example.maps;Maps").putString("app_2", "com.example.mail;Mail").commit();
        update();
        RemoteViewsService.RemoteViewsFactory factory = factory();
        assertEquals(2, factory.getCount());
        assertEquals("com.example.maps", tap(factory, 0));
        assertEquals("com.example.mail", tap(factory, 1));

        prefs.edit().putString("app_3", "com.example.notes;Notes").commit();
        // onDataSetChanged rereads the preferences, so the third entry appears.
        factory.onDataSetChanged();
        assertEquals(3, factory.getCount());
        assertEquals("com.example.notes", tap(factory, 2));
    }

    @Test
    public void chosenAppUninstalledSinceLoadStillGivesItsItem() {
        prefs.edit().putString("app_1", "com.example.maps;Maps").commit();
        RemoteViewsService.RemoteViewsFactory factory = factory();
        // Removing the package after the factory has loaded must not make getViewAt return null.
        shadowOf(app.getPackageManager()).deletePackage("com.example.maps");
        assertNotNull(factory.getViewAt(0));
    }

    @Test
    public void withoutChosenAppsListsSixRecentLaunchableApps() {
        TestApps.install(app, "com.android.vending", "Store");
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        // Index 0 is the store package, installed as "Store", and index 1 is never installed; app1
        // to app7 are installed in the loop. lastTimeUsed falls by one second per index, so
        // recency follows array order.
        String[] used = {"com.android.vending", "com.example.gone", "com.example.app1", "com.example.app2",
                "com.example.app3", "com.example.app4", "com.example.app5", "com.example.app6", "com.example.app7"};
        for (int i = 0; i < used.length; i++) {
            if (used[i].startsWith("com.example.app")) {
                TestApps.install(app, used[i], used[i]);
            }
            usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                    .setPackageName(used[i]).setFirstTimeStamp(now - 60000).setLastTimeStamp(now - 1000)
                    .setLastTimeUsed(now - 1000 * (i + 1)).build());
        }
        update();
        RemoteViewsService.RemoteViewsFactory factory = factory();
        // The six kept are app1 to app6. The store entry and the uninstalled one are both left
        // out, and app7 falls past the limit of six.
        assertEquals(6, factory.getCount());
        assertEquals("com.example.app1", tap(factory, 0));
        assertEquals("com.example.app6", tap(factory, 5));
    }

    @Test
    public void itemClickBroadcastSendsItsContentIntent() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.example.notes");
        host(new Intent("android.intent.action.COCKTAIL_LIST_ADAPTER_ITEM_CLICK").setClass(app, EdgeTaskManagerProvider.class)
                .putExtra("contentIntent", PendingIntent.getActivity(app, 0, launch, 0)));
        assertEquals("com.example.notes", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void becomingVisibleAsksForTheListAgain() {
        SlookCocktailManager manager = SlookCocktailManager.getInstance(app);
        // Visibility 2 must not record a data-changed call. Visibility 1 must record one pair of
        // cocktail id and list view id.
        host(new Intent(HOST + "VISIBILITY_CHANGED").putExtra("cocktailId", 7).putExtra("visibility", 2));
        assertTrue(manager.dataChanged.isEmpty());
        host(new Intent(HOST + "VISIBILITY_CHANGED").putExtra("cocktailId", 7).putExtra("visibility", 1));
        assertEquals(1, manager.dataChanged.size());
        assertEquals(7, manager.dataChanged.get(0)[0]);
        assertEquals(R.id.widgetlist, manager.dataChanged.get(0)[1]);
    }
}

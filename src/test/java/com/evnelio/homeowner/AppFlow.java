package com.evnelio.homeowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.api.ApiServices;
import app.api.RetrofitNetworkClient;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import okhttp3.OkHttpClient;
import app.chart.CookieStore;
import backend.ChargerSetupRoutes;
import backend.StandInBackend;
import com.evnelio.setapp_lib.ApiClient;
import com.evnelio.setapp_lib.PortiaManager;
import device.StandInDevice;
import com.evnelio.common.registration.LoginActivityHO;
import com.evnelio.common.ui.activities.LoginActivity;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Test helper: points the app at the stand-in backend through its own environment settings, and
 * follows the activities that the app starts while the main looper runs the network callbacks.
 */
final class AppFlow {

    private AppFlow() {
    }

    /** The stand-in backend runs once per JVM; each test starts signed out, on a network with internet. */
    static Application pointAtStandIn() throws Exception {
        retrofitCallsBackOnTheMainThread();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
        app.getSharedPreferences(LoginActivityHO.class.getName(), Context.MODE_PRIVATE).edit()
                .putString(LoginActivity.apiUrlPrefKey, StandInBackend.start())
                .putString(LoginActivity.haUrlPrefKey, StandInBackend.haUrl())
                .commit();
        CookieStore.getInstance().clearCookies(app);
        // The static image loader of an earlier test belongs to that test's app (its network
        // receiver isn't registered in this one): it is replaced, not shut down, by one of this app.
        java.lang.reflect.Field picasso = RetrofitNetworkClient.class.getDeclaredField("picasso");
        java.lang.reflect.Field client = RetrofitNetworkClient.class.getDeclaredField("httpClient");
        picasso.setAccessible(true);
        client.setAccessible(true);
        OkHttpClient http = (OkHttpClient) client.get(ApiServices.getInstance());
        picasso.set(null, http == null ? null : new Picasso.Builder(app).downloader(new OkHttp3Downloader(http)).build());
        return app;
    }

    /**
     * Retrofit calls back on the main thread only where it sees Android's VM; under the JVM it
     * would call back on OkHttp's threads, and the app's callbacks touch views. So its platform is
     * made (once per sandbox, before any call) while the VM name reads as Android's.
     */
    private static void retrofitCallsBackOnTheMainThread() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppFlow.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Starts the device stand-in (EV charger or inverter) with the state, trusting the stand-in
     * backend's token key as a provisioned device does, and points the app's device setting (the
     * ACTIVATOR_SHARED simulation server) at it.
     */
    static void pointAtDevice(StandInDevice.State state) throws Exception {
        if (state.trustedKey == null) {
            state.trustedKey = ChargerSetupRoutes.publicKey();
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("ACTIVATOR_SHARED", Context.MODE_PRIVATE).edit()
                .putBoolean("SIMULATION_SERVER", true)
                .putString("SIMULATION_SERVER_URL", StandInDevice.start(state))
                .commit();
        PortiaManager.getInstance().reset();
        ApiClient.getInstance().getCommissioningApi();
        ApiClient.getInstance().initClient();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the app starts an activity (10 s at most) and returns its intent. */
    static Intent nextStarted() throws InterruptedException {
        Intent next = nextStartedOrNull(10000);
        if (next == null) {
            throw new AssertionError("no activity was started");
        }
        return next;
    }

    /** The next activity the app starts within 2 s, or null. */
    static Intent nextStartedOrNull() throws InterruptedException {
        return nextStartedOrNull(2000);
    }

    private static Intent nextStartedOrNull(long millis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (long t = 0; t < millis; t += 25) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
        }
        return null;
    }

    /** Follows the started activities until one of the given class is started; returns its intent. */
    static Intent followTo(String className) throws Exception {
        for (int hops = 0; hops < 5; hops++) {
            Intent next = nextStarted();
            String started = next.getComponent().getClassName();
            if (started.equals(className)) {
                return next;
            }
            start(Class.forName(started).asSubclass(Activity.class), next);
        }
        throw new AssertionError(className + " was not reached");
    }

    static void runLooperFor(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 25) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the app's clock run on by millis (its delayed messages come due) in 100 ms steps, while
     * the network answers in real time between the steps.
     */
    static void advanceClock(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in through the login screen; returns the intent of the first screen after the splash. */
    static Intent signIn(String email, String password) throws Exception {
        return signIn(new Intent(), email, password);
    }

    /** Signs in through the login screen started with the given intent (a widget's, say). */
    static Intent signIn(Intent loginIntent, String email, String password) throws Exception {
        LoginActivityHO login = start(LoginActivityHO.class, loginIntent);
        ((TextView) login.findViewById(app.resources.ViewIds.et_email)).setText(email);
        ((TextView) login.findViewById(app.resources.ViewIds.et_password)).setText(password);
        login.findViewById(app.resources.ViewIds.btn_login).performClick();
        Intent splash = nextStarted();
        assertEquals("com.evnelio.homeowner.ui.SplashScreenActivity", splash.getComponent().getClassName());
        start(Class.forName(splash.getComponent().getClassName()).asSubclass(Activity.class), splash);
        Intent next = nextStarted();
        assertNotNull(next.getComponent());
        return next;
    }

    /** Signs in and taps the named site in the site list; returns the intent of the dashboard it opens. */
    static Intent openFromSiteList(String email, String password, String siteName) throws Exception {
        Activity list = start(com.evnelio.homeowner.ui.SiteListActivity.class, signIn(email, password));
        runLooperFor(1500);
        rowOf(list.findViewById(com.evnelio.homeowner.R.id.site_list), siteName).performClick();
        return nextStarted();
    }

    /** The list's row that shows the text. */
    static View rowOf(View list, String text) {
        ViewGroup rows = (ViewGroup) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /**
     * Starts WorkManager as the manifest's WorkManagerInitializer does when the app's process
     * starts (Robolectric creates no content providers); an earlier test's instance is dropped.
     */
    static void startWorkManager() throws ReflectiveOperationException {
        for (String name : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
            java.lang.reflect.Field field = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Robolectric.setupContentProvider(androidx.work.impl.WorkManagerInitializer.class);
    }

    /** Runs the work queued under the tag now, as the system's job scheduler does when it is due. */
    static void runWork(String tag) throws Exception {
        androidx.work.impl.WorkManagerImpl work = androidx.work.impl.WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication());
        List<String> queued = new ArrayList<>();
        for (androidx.work.WorkInfo info : work.getWorkInfosByTag(tag).get()) {
            if (info.getState() == androidx.work.WorkInfo.State.ENQUEUED) {
                queued.add(info.getId().toString());
            }
        }
        assertEquals(tag, 1, queued.size());
        work.startWork(queued.get(0));
    }

    /** The first view of the type under v (v itself included), depth first; null if there is none. */
    static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = first(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A figure in W or Wh as the app shows it in kW or kWh: at most two decimals, in the locale. */
    static String kilo(double value, Locale locale) {
        NumberFormat format = NumberFormat.getInstance(locale);
        format.setMaximumFractionDigits(2);
        return format.format(Math.round(value / 10) / 100.0);
    }

    /** Every text shown under the view. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(texts(g.getChildAt(i)));
            }
        }
        return out;
    }
}

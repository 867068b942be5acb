package com.evnelio.homeowner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: "starts" the app. Its name matches none of surefire's default
 * includes, so plain `mvn test` skips it; run it with
 *   mvn -q test -Dtest=LaunchApp [-Dlaunch.activity=com.evnelio.homeowner.ui.SplashScreenActivity] [-Dlaunch.shot=launch.png]
 * It starts the stand-in backend (stubs/backend) on a free local port and points the app at it
 * through the app's own environment settings (the LoginActivityHO preferences), resolves the
 * MAIN/LAUNCHER activity from the merged manifest, starts it (create/start/resume/visible),
 * follows the activities that it starts in turn, and prints the view tree of the screen it
 * reaches with ids and texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

  @Test public void launch() throws Exception {
    Application app = AppFlow.pointAtStandIn();
    String cls = System.getProperty("launch.activity", "");
    if (cls.isEmpty()) {
      Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
          .setPackage(app.getPackageName());
      List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
      if (found.isEmpty()) { System.out.println("=== no MAIN/LAUNCHER activity is built yet"); return; }
      cls = found.get(0).activityInfo.name;
    }
    Intent intent = new Intent().setClassName(app, cls);
    Class<? extends Activity> type = Class.forName(cls).asSubclass(Activity.class);
    Activity a = Robolectric.buildActivity(type, intent).setup().get();
    // follow what the app starts, letting the main looper run the network callbacks
    for (int i = 0; i < 200; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Intent next = shadowOf(app).getNextStartedActivity();
      if (next == null) { Thread.sleep(25); continue; }
      System.out.println("=== " + a.getClass().getName() + " started " + next.getComponent().getClassName());
      cls = next.getComponent().getClassName();
      a = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), next).setup().get();
      i = 0;
    }
    View decor = a.getWindow().getDecorView();
    System.out.println("=== launched " + cls + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
    System.out.println("title: " + a.getTitle());
    dump(decor, a.getResources(), "");
    String shot = System.getProperty("launch.shot", "");
    if (!shot.isEmpty()) {
      Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
      decor.draw(new Canvas(bmp));
      try (FileOutputStream os = new FileOutputStream(new File(shot))) {
        bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
      }
      System.out.println("screenshot: " + shot);
    }
  }

  private static void dump(View v, Resources res, String indent) {
    if (v.getVisibility() != View.VISIBLE) return;
    StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
    if (v.getId() != View.NO_ID) {
      String name;
      try { name = res.getResourceEntryName(v.getId()); } catch (Resources.NotFoundException e) { name = "?"; }
      sb.append(String.format(" #%s(0x%08x)", name, v.getId()));
    }
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      sb.append(" \"").append(((TextView) v).getText()).append('"');
    }
    System.out.println(sb);
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), res, indent + "  ");
    }
  }
}

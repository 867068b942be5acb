/*
 * Static helpers for an Android app's UI layer: pixel and screen measurement, translated toasts
 * for errors and lost connectivity, input checks built on regular expressions, runtime permission
 * checks and requests, saving bitmaps and sharing files through FileProvider, an upload to
 * Firebase Storage, and height and fade animations for views. Most methods stand alone; the only
 * shared state is the request-code counter and the cached number format. Many helpers take the
 * application context, translations and toasts from the AppSession, TranslationManager and
 * ToastHelper singletons rather than from arguments, so those must be ready before the helpers are
 * called. Permission requests return their answer through the activity's permission-result
 * callback under fixed request codes.
 */
package com.evnelio.common.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import app.core.AppSession;
import app.base.core.BoolResources;
import app.core.StateArrayIds;
import app.chart.NetworkUtils;
import app.chart.SettingsPrefs;
import app.chart.ToastHelper;
import app.chart.TranslationManager;
import app.chart.UserSessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AndroidUiUtils {
    /**
     * Backs nextRequestCode; starts at 1, and its atomic compare-and-set keeps codes from being
     * handed out twice when several threads ask at once.
     */
    private static final AtomicInteger requestCounter = new AtomicInteger(1);
    /**
     * Cache used by formatNumber; it is built on first use and rebuilt when a caller asks for a
     * refresh.
     */
    public static NumberFormat numberFormat;

    /**
     * Scales by densityDpi over DENSITY_DEFAULT (160); for example 16 dp on a 480 dpi screen gives
     * 16 * 3 = 48 px, and the result is not rounded.
     */
    public static float dpToPx(float dp, Context context) {
        Resources resources = context.getResources();
        return dp * ((float) resources.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Returns the default display's size in pixels; "window" is the window manager service name,
     * and a null context yields 0 rather than an exception.
     */
    public static int getScreenWidth(Context context) {
        if (context != null) {
            Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return size.x;
        } else {
            return 0;
        }
    }

    public static void showApiErrorMessage() {
        ToastHelper.getInstance().showToast(TranslationManager.getInstance().translate("API_Error_Message_498"), Toast.LENGTH_LONG);
    }

    public static boolean isTablet(Context context) {
        // Reads a boolean resource, so the answer comes from the resource qualifiers chosen for
        // the current configuration; a null context or resources yields false.
        return context != null && context.getResources() != null && context.getResources().getBoolean(BoolResources.isTablet);
    }

    /**
     * On tablets the hosting activity refreshes its panes together, so a detail pane hands its
     * pull-to-refresh over to it.
     */
    public static boolean shouldDelegateRefresh() {
        return isTablet(AppSession.getInstance().getContext());
    }

    public static boolean isOnline(Context context) {
        return NetworkUtils.getInstance().isNetworkAvailable(context);
    }

    /**
     * Only opens something when the translated text contains an href; an empty or missing link
     * does nothing.
     */
    public static void openSupportLink(Context context) {
        String link = extractHrefLink(TranslationManager.getInstance()
                .translate("API_MyEvneLio_Support_Link__MAX_30"));
        if (!TextUtils.isEmpty(link)) {
            openUrl(link, context);
        }

    }

    public static String extractHrefLink(String html) {
        // The reluctant group stops at the first closing quote, so only the first href value is
        // returned, and null comes back when there is none.
        Matcher matcher = Pattern.compile("href=\"(.*?)\"").matcher(html);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * When the device is offline the no-internet toast is shown instead, so the user never sees
     * both messages.
     */
    public static void showUnknownError() {
        if (!notifyNoInternetDefault()) {
            ToastHelper.getInstance().showToast(TranslationManager.getInstance().translate("API_Unknown_Error"), Toast.LENGTH_SHORT);
        }

    }

    /**
     * Passes true as forceShow to showToastIfActive.
     */
    public static boolean notifyNoInternetDefault() {
        return notifyIfNoInternet(true);
    }

    public static boolean isValidPhoneNumber(String phoneNumber) {
        // Either a country code form such as "+1 555 123 4567" or a two- or three-digit area code
        // such as "555-123-4567", then 3-4 and 4 digits with optional space or dash separators and
        // an optional " x" or " ext" extension of up to five digits; matches() demands the whole
        // string fit.
        String regex = "^((\\+\\d{1,3}(-| )?\\d(-| )?\\d{1,3})|(\\d{2,3}))(-| )?(\\d{3,4})(-| )?(\\d{4})(( x| ext)\\d{1,5}){0,1}$";
        // Flag 2 is Pattern.CASE_INSENSITIVE, which lets " X" or " EXT" also match as extensions.
        return Pattern.compile(regex, 2).matcher(phoneNumber).matches();
    }

    public static boolean isDecimalNumber(String text) {
        // Base-10 check through isParsableInRadix: "-42" passes while "4.2", "" and "-" fail.
        return isParsableInRadix(text, 10);
    }

    public static void showNoViewPermission() {
        ToastHelper.getInstance().showToast(TranslationManager.getInstance()
                .translate("API_LoadControl_No_Permission_To_View"), Toast.LENGTH_SHORT);
    }

    public static boolean isValidEmail(String email) {
        String regex = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}";
        return Pattern.compile(regex, 2).matcher(email).matches();
    }

    /**
     * Only checks; nothing is requested. It returns true only when coarse location, fine location
     * and Wi-Fi state are all granted, and false for a null activity.
     */
    public static boolean hasLocationPermissions(Activity activity) {
        if (activity == null) {
            return false;
        } else {
            int coarseLocation = ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION");
            int fineLocation = ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION");
            int wifiState = ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_WIFI_STATE");
            List missingPermissions = new ArrayList();
            if (coarseLocation != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add("android.permission.ACCESS_COARSE_LOCATION");
            }

            if (fineLocation != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add("android.permission.ACCESS_FINE_LOCATION");
            }

            if (wifiState != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add("android.permission.ACCESS_WIFI_STATE");
            }

            if (!missingPermissions.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Scans UTF-16 units and returns true at the first one that falls in a listed symbol range or
     * is one of the single symbols listed below.
     */
    public static boolean containsEmoji(String text) {
        int length = text.length();

        for (int index = 0; index < length; ++index) {
            char current = text.charAt(index);
            // 55296 to 56319 is the high-surrogate range; the pair is combined with the following
            // unit into a full code point.
            if (55296 <= current && current <= 56319) {
                // Standard surrogate decoding: (high - 0xD800) * 1024 + (low - 0xDC00) + 0x10000.
                int codePoint = (current - '\ud800') * 1024 + (text.charAt(index + 1) - '\udc00') + 0x10000;
                // Accepts code points 0x1D000 through 0x1F77F.
                if (118784 <= codePoint && codePoint <= 128895) {
                    return true;
                }
            } else {
                // A following unit of 8419 (U+20E3) marks the current character as part of a
                // symbol sequence, whatever the current character is.
                if (index + 1 < length && text.charAt(index + 1) == 8419) {
                    return true;
                } else {
                    // U+2100 to U+27FF is one wide BMP block; the checks below add single
                    // characters and small ranges outside it.
                    if ('\u2100' <= current && current <= '\u27ff') {
                        return true;
                    }

                    if ('⬅' <= current && current <= '⬇') {
                        return true;
                    }

                    if ('⤴' <= current && current <= '⤵') {
                        return true;
                    }

                    if ('㊗' <= current && current <= '㊙') {
                        return true;
                    }

                    if (current == '©' || current == '®' || current == '〽' || current == '〰' || current == '⭕' || current == '⬜' ||
                            current == '⬛' || current == '⭐') {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    public static boolean containsLettersAndDigits(String text) {
        // Matches when, after optional leading characters that are neither word characters nor
        // digits, the text has letters followed later by digits or digits followed later by
        // letters, such as "#a1" or "12ab"; "123" and "abc" fail.
        return Pattern.compile("[^\\w\\d]*(([0-9]+.*[A-Za-z]+.*)|[A-Za-z]+.*([0-9]+.*))", 2).matcher(text).matches();
    }

    public static boolean isFragmentActive(Fragment fragment) {
        // A fragment counts as active only while it is attached and its activity exists and is not
        // finishing, so callbacks can check before touching views.
        return fragment != null && fragment.isAdded() && fragment.getActivity() != null && !fragment.getActivity().isFinishing();
    }

    /**
     * Returns the matcher after a successful find so callers can read its groups directly, or null
     * when the translated text lacks two anchors in this exact form.
     */
    public static Matcher findLicenseLinks() {
        String licenseText = TranslationManager.getInstance()
                .translate("API_MyEvneLio_SignUp_Agree_To_License__MAX_80");
        // Groups 1 to 4 are the leading text, colour, href and link text of the first anchor;
        // groups 5 to 8 are the text between the anchors and the same three parts of the second
        // anchor.
        Matcher matcher = Pattern.compile("(.+)<a style=\"color:#(.+)\"; href=\"(.+)\">(.+)</a>(" +
                ".+)<a style=\"color:#(.+)\"; href=\"(.+)\">(.+)</a>").matcher(licenseText);
        return !matcher.find() ? null : matcher;
    }

    public static boolean areEqual(Object first, Object second) {
        // Null-safe equality: two nulls are equal, and one null with one non-null is not.
        return first == null && second == null || first != null && second != null && first.equals(second);
    }

    /**
     * Hands out codes from 1 up to 16777215 and then starts again at 1; the loop retries when
     * another thread changed the counter between get and compareAndSet.
     */
    public static int nextRequestCode() {
        while (true) {
            int current = requestCounter.get();
            int next = current + 1;
            // For example, when the counter holds 16777215 the caller gets 16777215 and the
            // counter is set back to 1.
            if (next > 16777215) {
                next = 1;
            }

            if (requestCounter.compareAndSet(current, next)) {
                return current;
            }
        }
    }

    public static String getCurrentLanguage() {
        // The session value is returned only when the supported-locale list contains it;
        // otherwise, or when that list is null, the fallback is "en_US".
        String language = AppSession.getInstance().getSessionId();
        List supportedLocales = UserSessionManager.getInstance().getSupportedLocales();
        return supportedLocales != null && supportedLocales.contains(language) ? language : "en_US";
    }

    public static boolean haveSameElements(List<String> first, List<String> second) {
        // Compares by membership in both directions, so order and repeats are ignored: ["a", "a",
        // "b"] and ["b", "a"] count as the same.
        return first == null && second == null || first != null && second != null && first.containsAll(second) && second
                .containsAll(first);
    }

    public static void showActionNotPermitted() {
        ToastHelper.getInstance().showToast(TranslationManager.getInstance()
                .translate("API_LoadControl_Action_Not_Permitted"), Toast.LENGTH_SHORT);
    }

    public static boolean canHandleIntent(Intent intent, Context context) {
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which is what
        // startActivity needs for an implicit intent.
        List activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    /**
     * Returns true only when all five permissions are already granted; otherwise it asks for just
     * the missing ones and returns false, and the answer reaches the activity's
     * onRequestPermissionsResult under request code 55.
     */
    public static boolean requestCameraAndLocationPermissions(Activity activity) {
        if (activity == null) {
            return false;
        } else {
            int camera = ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA");
            int coarseLocation = ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION");
            int fineLocation = ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION");
            int wifiState = ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_WIFI_STATE");
            int changeWifiState = ContextCompat.checkSelfPermission(activity, "android.permission.CHANGE_WIFI_STATE");
            List missingPermissions = new ArrayList();
            if (changeWifiState != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add("android.permission.CHANGE_WIFI_STATE");
            }

            if (coarseLocation != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add("android.permission.ACCESS_COARSE_LOCATION");
            }

            if (fineLocation != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add("android.permission.ACCESS_FINE_LOCATION");
            }

            if (camera != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add("android.permission.CAMERA");
            }

            if (wifiState != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add("android.permission.ACCESS_WIFI_STATE");
            }

            if (!missingPermissions.isEmpty()) {
                // Request code 55 is how the activity tells this result apart from the location
                // (57) and camera (56) requests made elsewhere in this class.
                ActivityCompat.requestPermissions(activity, (String[]) missingPermissions.toArray(new String[missingPermissions.size()]), 55);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Uses the decor view's window token, so the keyboard is hidden whichever view had focus; each
     * null guard turns a missing activity or window into a no-op.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }

    }

    /**
     * Builds the list of permissions not yet granted and requests them under request code 57.
     */
    public static void requestLocationPermissions(Activity activity) {
        int coarseLocation = ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION");
        int fineLocation = ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION");
        int wifiState = ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_WIFI_STATE");
        List missingPermissions = new ArrayList();
        if (coarseLocation != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add("android.permission.ACCESS_COARSE_LOCATION");
        }

        if (fineLocation != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add("android.permission.ACCESS_FINE_LOCATION");
        }

        if (wifiState != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add("android.permission.ACCESS_WIFI_STATE");
        }

        ActivityCompat.requestPermissions(activity, (String[]) missingPermissions.toArray(new String[missingPermissions.size()]), 57);
    }

    /**
     * Checks resolveActivity first so a URL that no installed app can open is silently ignored
     * instead of throwing.
     */
    public static void openUrl(String url, Context context) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // NEW_TASK is needed when the context is not an Activity, for example the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager packageManager = context.getPackageManager();
        if (intent.resolveActivity(packageManager) != null) {
            context.startActivity(intent);
        }

    }

    public static Spanned parseHtml(String html) {
        Object result;
        // API 24 and up take a mode argument; FROM_HTML_MODE_LEGACY keeps the single-argument
        // form's layout on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }

        return (Spanned) result;
    }

    public static boolean hasCameraFlash(Context context) {
        return context != null && context.getPackageManager() != null && context.getPackageManager()
                .hasSystemFeature("android.hardware.camera.flash");
    }

    /**
     * Saves the bitmap without a timestamp, so a new call overwrites the previous file of the same
     * name, then wraps it in a content URI under the "<package>.provider" authority; an
     * IOException is printed and null is returned.
     */
    public static Uri getBitmapUri(Context context, Bitmap bitmap, String fileName) {
        Uri uri = null;

        try {
            File file = saveBitmapToFile(context, bitmap, fileName, false);
            uri = FileProvider
                    .getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider",
                            file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return uri;
    }

    /**
     * The bitmap takes the first child's height so the whole scrollable content is captured, not
     * just the visible part.
     */
    public static Bitmap captureScrollView(NestedScrollView scrollView) {
        int width = scrollView.getWidth();
        int height = scrollView.getChildAt(0) != null ? scrollView.getChildAt(0).getHeight() : 0;
        Bitmap bitmap = null;
        // Before layout or when the scroll view has no child a dimension is 0, and null is
        // returned instead of a bitmap.
        if (width > 0 && height > 0) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Re-applies the current bounds so the view draws with a fresh layout onto the
            // off-screen canvas.
            scrollView.layout(scrollView.getLeft(), scrollView.getTop(), scrollView.getRight(), scrollView.getBottom());
            scrollView.draw(canvas);
        }

        return bitmap;
    }

    public static boolean isHexString(String text) {
        // Null and empty give false, and any prefix such as "0x" fails the pattern.
        return !TextUtils.isEmpty(text) && Pattern.compile("^[0-9a-fA-F]+$").matcher(text).matches();
    }

    /**
     * Writes a JPEG at quality 90 into the app's external files directory and returns that file; a
     * null context or bitmap, or a file with no parent directory, gives null.
     */
    public static File saveBitmapToFile(Context context, Bitmap bitmap, String fileName, boolean appendTimestamp)
            throws IOException {
        if (context != null && bitmap != null) {
            Date now = new Date();
            // The single-argument SimpleDateFormat uses the default locale, so month abbreviations
            // in the name follow the device language.
            SimpleDateFormat dateFormat = new SimpleDateFormat("__dd_MMM_yyyy__HH-mm-ss");
            if (appendTimestamp) {
                // The appended stamp has the form "__dd_MMM_yyyy__HH-mm-ss", which keeps repeated
                // saves from overwriting each other and avoids colons in file names.
                fileName = fileName + dateFormat.format(now);
            }

            File file = new File(context.getExternalFilesDir(null), fileName + ".jpg");
            File parentDir = file.getParentFile();
            if (parentDir != null) {
                parentDir.mkdirs();
                // FileOutputStream replaces any existing file of the same name.
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
                return file;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Builds the same path that saveBitmapToFile writes when no timestamp is added, so a saved
     * image can be found again by name.
     */
    public static File getJpgFile(Context context, String fileName) {
        return new File(context.getExternalFilesDir(null), fileName + ".jpg");
    }

    /**
     * Height counterpart of getScreenWidth, with the same 0 result for a null context.
     */
    public static int getScreenHeight(Context context) {
        if (context != null) {
            Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return size.y;
        } else {
            return 0;
        }
    }

    /**
     * Builds one multi-attachment email and sends it to a mail app: one copy is targeted at each
     * app that handles mailto, then it either launches the single app directly or shows a chooser
     * over all of them.
     */
    public static void sendEmail(String recipient, List<String> filePaths, String subject, String body,
                                 String authority) {
        Intent emailIntent = new Intent("android.intent.action.SEND_MULTIPLE");
        emailIntent.setType("text/plain");
        Context context = AppSession.getInstance().getContext();
        ArrayList attachments = new ArrayList();
        Iterator pathIterator = filePaths.iterator();

        Object attachmentUri;
        while (pathIterator.hasNext()) {
            String path = (String) pathIterator.next();
            // From API 24 on, attachments are content URIs from FileProvider under the given
            // authority; earlier releases use plain file URIs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                attachmentUri = FileProvider.getUriForFile(context, authority, new File(path));
            } else {
                attachmentUri = Uri.fromFile(new File(path));
            }

            attachments.add(attachmentUri);
        }

        emailIntent.putExtra("android.intent.extra.STREAM", attachments);
        emailIntent.putExtra("android.intent.extra.EMAIL", new String[]{recipient});
        emailIntent.putExtra("android.intent.extra.SUBJECT", subject);
        if (!TextUtils.isEmpty(body)) {
            emailIntent.putExtra("android.intent.extra.TEXT", body);
        }

        ResolveInfo lastMatch = null;
        Stack targetIntents = new Stack();
        Uri mailtoUri = Uri.fromParts("mailto", recipient, null);
        // A SENDTO mailto query finds apps that handle email specifically rather than every app
        // that accepts SEND_MULTIPLE.
        Intent sendToIntent = new Intent("android.intent.action.SENDTO", mailtoUri);

        Iterator matches;
        // Each mail app gets its own copy of the full email intent pinned to its package;
        // lastMatch ends up as the final app in the query order.
        for (matches = context.getPackageManager().queryIntentActivities(sendToIntent, 0).iterator(); matches
                .hasNext(); ) {
            lastMatch = (ResolveInfo) matches.next();
            Intent targetIntent = new Intent(emailIntent);
            targetIntent.setPackage(lastMatch.activityInfo.packageName);
            targetIntents.add(targetIntent);
        }

        boolean noEmailClient = true;
        // A default handler that is missing, or that resolves to the platform fallback component,
        // is treated as no email client at all.
        ComponentName defaultHandler = sendToIntent.resolveActivity(context.getPackageManager());
        ComponentName fallback = ComponentName.unflattenFromString("com.android.fallback/.Fallback");
        if (defaultHandler != null && !defaultHandler.equals(fallback)) {
            noEmailClient = false;
        }

        if (noEmailClient || targetIntents.empty()) {
            // The 0 duration is Toast.LENGTH_SHORT.
            ToastHelper.getInstance().showToast("No email client found", 0);
            emailIntent = null;
        } else if (targetIntents.size() == 1 && lastMatch != null) {
            // With exactly one app the intent is sent straight to that activity and no chooser is
            // shown.
            emailIntent.setComponent(new ComponentName(lastMatch.activityInfo.packageName, lastMatch.activityInfo.name));
        } else {
            // The first targeted intent becomes the chooser's base intent and the rest appear as
            // extra choices through EXTRA_INITIAL_INTENTS.
            emailIntent = Intent.createChooser((Intent) targetIntents.remove(0), "");
            emailIntent.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) targetIntents.toArray(new Parcelable[targetIntents.size()]));
        }

        if (emailIntent != null) {
            // NEW_TASK is needed because the context comes from AppSession and may not be an
            // Activity.
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(emailIntent);
        }
    }

    public static void sendEmailWithAttachment(String email, String filePath, String title, String body, String authority) {
        List<String> files = new ArrayList<>();
        files.add(filePath);
        sendEmail(email, files, title, body, authority);
    }

    /**
     * For AU, CA and US (case-insensitive) it finds the name in a names resource array and returns
     * the entry at the same index in the matching codes array, so the two arrays must list states
     * in the same order; an unknown country or name comes back unchanged.
     */
    public static String mapStateNameToCode(String countryCode, String stateName, Context context) {
        String result = stateName;
        List names;
        List codes;
        if (countryCode.equalsIgnoreCase("AU")) {
            names = Arrays.asList(context.getApplicationContext().getResources().getStringArray(StateArrayIds.austrialian_state_names));
            codes = Arrays.asList(context.getApplicationContext().getResources().getStringArray(StateArrayIds.austrialian_state_codes));
            int index = names.indexOf(stateName);
            if (index != -1) {
                result = (String) codes.get(index);
            }
        } else if (countryCode.equalsIgnoreCase("CA")) {
            names = Arrays.asList(context.getApplicationContext().getResources().getStringArray(StateArrayIds.canadian_state_names));
            codes = Arrays.asList(context.getApplicationContext().getResources().getStringArray(StateArrayIds.canadian_state_codes));
            int index = names.indexOf(stateName);
            if (index != -1) {
                result = (String) codes.get(index);
            }
        } else if (countryCode.equalsIgnoreCase("US")) {
            names = Arrays.asList(context.getApplicationContext().getResources().getStringArray(StateArrayIds.usa_state_names));
            codes = Arrays.asList(context.getApplicationContext().getResources().getStringArray(StateArrayIds.usa_state_codes));
            int index = names.indexOf(stateName);
            if (index != -1) {
                result = (String) codes.get(index);
            }
        }

        return result;
    }

    /**
     * Returns true when offline, after showing the translated no-internet toast, so callers can
     * stop the action they were about to start; forceShow is passed to showToastIfActive.
     */
    public static boolean notifyIfNoInternet(boolean forceShow) {
        Context context = AppSession.getInstance().getContext();
        if (!NetworkUtils.getInstance().isNetworkAvailable(context)) {
            ToastHelper.getInstance().showToastIfActive(TranslationManager.getInstance()
                    .translate("API_List_No_Internet_Connection"), 0, forceShow);
            return true;
        }

        return false;
    }

    /**
     * Detects a host-lookup failure by the prefix of its message and shows the no-connection
     * toast; any other message, or null, returns false so the caller can handle it.
     */
    public static boolean handleHostResolveError(String errorMessage, boolean forceShow) {
        if (errorMessage != null && errorMessage.startsWith("Unable to resolve host")) {
            String message = TranslationManager.getInstance()
                    .translateOrNoConnection("API_List_No_Internet_Connection");
            ToastHelper.getInstance().showToastIfActive(message, Toast.LENGTH_SHORT, forceShow);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pass refreshFormat as true after the locale setting changes, since the cached format
     * otherwise keeps the locale it was built with.
     */
    public static String formatNumber(float value, boolean refreshFormat) {
        if (numberFormat == null || refreshFormat) {
            Locale locale = SettingsPrefs.getInstance().getLocaleObject(AppSession.getInstance().getContext());
            numberFormat = NumberFormat.getInstance(locale);
            // At most two fraction digits with NumberFormat's default half-even rounding, so
            // 3.14159f gives "3.14" in English and "3,14" in German, and 2.0f gives "2".
            numberFormat.setMaximumFractionDigits(2);
        }

        return numberFormat.format(value);
    }

    /**
     * Starts an external ping process and blocks the calling thread until it exits; only exit code
     * 0 counts as reachable, and any exception gives false.
     */
    public static Boolean isInternetReachable() {
        Runtime runtime = Runtime.getRuntime();

        try {
            Process process = runtime.exec("ping -c 1 www.google.com");
            int exitCode = process.waitFor();
            boolean reachable = exitCode == 0;
            return reachable;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Depth-first: each group is switched before its children, down to every leaf view.
     */
    public static void setEnabledRecursive(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;

            for (int index = 0; index < group.getChildCount(); ++index) {
                setEnabledRecursive(group.getChildAt(index), enabled);
            }
        }

    }

    /**
     * Accepts an optional leading '-' (char 45) followed by at least one digit valid in the radix:
     * "-1f" passes in radix 16, while "-", "1-2" and "" fail.
     */
    public static boolean isParsableInRadix(String text, int radix) {
        if (text.isEmpty()) {
            return false;
        } else {
            for (int index = 0; index < text.length(); ++index) {
                if (index != 0 || text.charAt(index) != 45) {
                    // Character.digit also accepts non-ASCII digits that Unicode defines, so those
                    // pass as well.
                    if (Character.digit(text.charAt(index), radix) < 0) {
                        return false;
                    }
                } else if (text.length() == 1) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Starts an asynchronous upload to Firebase Storage at the given child path, with the
     * description as custom metadata, and returns at once; the outcome is only logged by the two
     * listeners.
     */
    public static void uploadFileToStorage(final String path,
                                           String authority,
                                           String fileReference,
                                           String fileDescription) {
        StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(fileReference);

        Uri fileUri;
        // The same URI rule as sendEmail: a FileProvider content URI from API 24, a plain file URI
        // before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(AppSession.getInstance().getContext(), authority, new File(path));
        } else {
            fileUri = Uri.fromFile(new File(path));
        }

        StorageMetadata.Builder metaDataBuilder = new StorageMetadata.Builder();
        metaDataBuilder.setCustomMetadata("Description", fileDescription);

        UploadTask uploadTask;
        uploadTask = storageReference.putFile(fileUri, metaDataBuilder.build());
        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot snapshot) {
                // Upload completed successfully
                AppLogger.debug("UploadFileToStorage: Success uploading file : " + path);
            }
        });
        uploadTask.addOnFailureListener(new OnFailureListener() {
            // Handle unsuccessful uploads
            @Override
            public void onFailure(Exception exception) {
                // Upload failed
                AppLogger.debug("UploadFileToStorage: Error uploading file : " + path);
            }
        });
    }

    /**
     * Measures with the view's current width fixed and its height capped at maxHeightPixels, then
     * grows the layout height from 0 to the measured height; for example content 400 px tall with
     * a 600 px cap animates 0 to 400.
     */
    public static void expandView(View expandedView, int maxHeightPixels, int durationMillis, AnimatorListenerAdapter animatorListenerAdapter) {

        expandedView.measure(View.MeasureSpec.makeMeasureSpec(expandedView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(maxHeightPixels, View.MeasureSpec.AT_MOST));

        ValueAnimator anim = createHeightAnimator(0, expandedView.getMeasuredHeight(), expandedView, durationMillis);
        if (animatorListenerAdapter != null) {
            anim.addListener(animatorListenerAdapter);
        }
        anim.start();
    }

    /**
     * Shrinks the layout height from its current on-screen value to 0; the view stays at height 0
     * afterwards, so a listener can hide or remove it at the end.
     */
    public static void collapseView(View collapsedView, int durationMillis, AnimatorListenerAdapter animatorListenerAdapter) {

        int finalHeight = collapsedView.getHeight();

        collapsedView.measure(View.MeasureSpec.makeMeasureSpec(collapsedView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(finalHeight, View.MeasureSpec.AT_MOST));
        ValueAnimator anim = createHeightAnimator(finalHeight, 0, collapsedView, durationMillis);
        if (animatorListenerAdapter != null) {
            anim.addListener(animatorListenerAdapter);
        }
        anim.start();
    }

    /**
     * The first height is where the animation starts and the second where it ends, which is why
     * collapseView passes its current height first.
     */
    private static ValueAnimator createHeightAnimator(int collapsedHeight, int expandedHeight, final View view, int duration) {
        ValueAnimator animator = ValueAnimator.ofInt(collapsedHeight, expandedHeight);

        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Every frame writes the animated height into the layout params and sets them back
                // on the view, which makes the parent lay it out again at that height.
                int value = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        return animator;
    }

    /**
     * Splits the input at the last occurrence and replaces only inside the tail: ("a.b.c", "b",
     * "X") gives "a." + "X.c" = "a.X.c"; no occurrence returns the input unchanged.
     */
    public static String replaceLastOccurrence(String input, String stringToReplace, String replacement) {
        int indx = input.lastIndexOf(stringToReplace);
        if (indx < 0) {
            return input;
        }
        // replaceFirst reads stringToReplace as a regular expression and the replacement with "$"
        // group references.
        String part1 = input.substring(indx).replaceFirst(stringToReplace, replacement);
        String part2 = input.substring(0, indx);
        return part2 + part1;
    }

    /**
     * Converts to Fahrenheit only when the metrics setting is "Imperial"; the product is cut
     * toward zero before adding 32, so 21 gives 37.8 -> 37 -> 69, and -3 gives -5.4 -> -5 -> 27.
     */
    public static int toDisplayTemperature(int temperatureInCelsius) {
        String metric = SettingsPrefs.getInstance().getMetrics(AppSession.getInstance().getContext());
        if (metric.equals("Imperial")) {
            return (int) ((temperatureInCelsius * 1.8)) + 32;
        }

        return temperatureInCelsius;
    }

    /**
     * Returns true when the camera is already granted; otherwise it requests it under code 56 and
     * returns false, and the answer arrives in the activity's permission-result callback.
     */
    public static boolean checkCameraPermission(Activity activity) {
        if (activity == null) {
            return false;
        }

        String cameraPermission = "";

        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            cameraPermission = "android.permission.CAMERA";
        }

        if (!TextUtils.isEmpty(cameraPermission)) {
            ActivityCompat.requestPermissions(activity, new String[]{cameraPermission}, 56);
            return false;
        }
        return true;
    }

    /**
     * Unlike hideKeyboard, this needs no activity: the input method service comes from the session
     * context and the token from the given view.
     */
    public static void hideKeyboardForView(View view) {
        InputMethodManager imm = (InputMethodManager) AppSession.getInstance().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Parses the hex string, keeps its low 32 bits, and returns the sum of those four bytes modulo
     * 256; for example "1A2B" gives 0x2B + 0x1A = 43 + 26 = 69.
     */
    public static int calculateChecksum(String hexValue) {
        try {
            long val = Long.parseLong(hexValue, 16);

            //convert to bytes
            byte[] bytes = AndroidUiUtils.intToBytes((int) val);

            int sum = 0;

            // One pass for each of the four bytes; '\b' is char 8, so the shifts are 0, 8, 16 and
            // 24 bits.
            for (int index = 0; index < bytes.length; ++index) {
                int byteValue = ((int) val >> index * '\b') & 255;
                sum += byteValue;
            }

            return sum & 255;
        } catch (Exception ex) {
            // Input that is null or not hexadecimal, or too large for a long, ends up here, and
            // the method returns 0.
            AppLogger.debug("CalculateCheckSum failure: " + ex.getMessage());
        }

        return 0;
    }


    /**
     * Big-endian: the most significant byte comes first, so 0x01020304 becomes {1, 2, 3, 4}.
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8),
                (byte) value};
    }

    /**
     * Showing dims the overlay to 0.6 and fades the bar in over 200 ms; hiding fades the bar out
     * and only then makes it invisible and restores the overlay.
     */
    public static void toggleLoading(boolean showLoading, final ProgressBar view, final View overlay) {
        if (showLoading) {
            overlay.setAlpha(0.6f);
            view.setVisibility(View.VISIBLE);
            view.setAlpha(0.0f);
            // setListener(null) clears the end listener a hide may have left on this view's
            // animator, so a show started after a hide does not end by hiding the bar.
            view.animate().alpha(1.0f).setDuration(200).setListener(null).start();
        } else {
            view.animate().alpha(0.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.INVISIBLE);
                    overlay.setAlpha(1.0f);
                }
            }).start();
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an instance of the target that is already in the task,
     * removing activities above it and delivering the intent to onNewIntent; the current activity
     * then finishes.
     */
    public static void navigateToAndFinish(Activity activity, Class<? extends Activity> targetActivity) {
        Intent newIntent = new Intent(activity, targetActivity);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(newIntent);
        activity.finish();
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE); the dialog cannot be dismissed without choosing one.
     */
    public static void showConfirmDialog(String message, DialogInterface.OnClickListener listener, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(TranslationManager.getInstance().translate("API_OK"), listener);
        builder.setNegativeButton(TranslationManager.getInstance().translate("API_Cancel"), listener);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Margins are in pixels and are only applied when the layout params support margins; otherwise
     * nothing changes.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Keeps the existing filters and appends AllCaps, so length limits and other filters still
     * apply; each further call appends another AllCaps.
     */
    public static void setAllCaps(final EditText editText) {
        InputFilter[]   filters = editText.getFilters();
        InputFilter[]   newFilters = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, newFilters, 0, filters.length);
        newFilters[filters.length] = new InputFilter.AllCaps();

        editText.setFilters(newFilters);
    }
}

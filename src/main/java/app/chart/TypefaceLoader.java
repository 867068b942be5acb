/*
 * Loads a typeface from the app's assets at the given path and returns it, with no caching.
 */
package app.chart;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceLoader {

    public static Typeface loadTypeface(Context context, String assetPath){
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
        return typeface;
    }

}

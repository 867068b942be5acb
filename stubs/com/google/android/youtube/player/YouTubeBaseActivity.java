// Stand-in for the YouTube Android Player API (not served here): only what this app calls.
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Base activity for screens holding a {@link YouTubePlayerView}. With no player to manage it
 * adds nothing to Activity.
 */
public class YouTubeBaseActivity extends Activity {
}

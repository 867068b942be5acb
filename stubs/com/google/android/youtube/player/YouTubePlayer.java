// Stand-in for the YouTube Android Player API (not served here): only what this app calls.
package com.google.android.youtube.player;

/**
 * A player handed out on successful initialization. No player runs here, so no instance is ever
 * created; the type exists for the listeners the app writes.
 */
public interface YouTubePlayer {

    /** Loads the video's thumbnail without playing it. */
    void cueVideo(String videoId);

    /** Loads the video and starts playing it. */
    void loadVideo(String videoId);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }
}

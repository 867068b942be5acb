// Stand-in for the YouTube Android Player API (not served here): only what this app calls.
package com.google.android.youtube.player;

/**
 * Why a player could not start. Here the YouTube service is never available.
 */
public enum YouTubeInitializationResult {
    SERVICE_MISSING
}

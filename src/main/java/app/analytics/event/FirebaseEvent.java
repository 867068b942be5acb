/*
 * Holds the fields of one analytics event, most of them public and stored exactly as given; only
 * the user name passes through getValidStringForFirebase, in both the setter and the six-argument
 * constructor. The constructor leaves api unset, and isNewPlatform starts as true.
 */
package app.analytics.event;

public class FirebaseEvent
{
    public long siteId;
    public String deviceName;
    public String action;
    public String startTime;
    public long duration;
    public String api;
    public boolean isNewPlatform = true;

    // strips the characters that are not allowed in Firebase keys
    public static String getValidStringForFirebase(String str)
    {
        // Removes every '[', ']', '#', '$' and '.' and keeps everything else in order, so "a.b#c"
        // becomes "abc"; a null argument throws NullPointerException.
        return str.replaceAll("[\\[\\]#$.]", "");
    }

    public String getUserName() { return userName; }
    public void setUserName(String v) { userName = getValidStringForFirebase(v); }
    private String userName;

    public FirebaseEvent()
    {
    }

    public FirebaseEvent(String userName, long siteId, String deviceName, String action, String startTime, long duration)
    {
        this.userName = getValidStringForFirebase(userName);
        this.siteId = siteId;
        this.deviceName = deviceName;
        this.startTime = startTime;
        this.action = action;
        this.duration = duration;
    }
}

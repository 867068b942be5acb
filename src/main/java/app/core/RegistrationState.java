/*
 * Keeps sign-up and login inputs (user name, phone, verified and remember-me flags) and the
 * ActivityListener in one instance, created on the first getInstance call, alongside two static
 * fields that are shared without it.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public class RegistrationState {

    private static RegistrationState instance;
    private String userName;
    private String phone;
    private ActivityListener listener;
    /**
     * These are boxed Booleans starting at false. setVerified and setRememberMe store null as
     * given, and a null read back throws NullPointerException when it is unboxed to a boolean.
     */
    private Boolean verified = false;
    private Boolean rememberMe = false;
    public static List<Integer> pendingIds = new ArrayList<>();
    public static boolean termsAccepted = false;

    private RegistrationState() {
    }

    public static RegistrationState getInstance() {
        if (instance == null) {
            instance = new RegistrationState();
        }
        return instance;
    }

    public void setListener(ActivityListener listener) {
        this.listener = listener;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public Boolean getVerified() {
        return verified;
    }

    public Boolean getRememberMe() {
        return rememberMe;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public ActivityListener getListener() {
        return listener;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRememberMe(Boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    public String getPhone() {
        return phone;
    }
}

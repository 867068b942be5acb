/*
 * Robolectric tests of registration. The first test fills in SignUpActivity, feeding back a serial
 * from the scan screen through receiveResult, submits, resends the activation mail from
 * VerifyEmailActivity and finally signs in. The second test checks that SignUpScanSerialActivity
 * finishes with the serial only when the typed value passes its check. AppFlow.nextStarted picks
 * up the intent each screen starts next, and the StandInBackend model is read directly to count
 * activation mails.
 */
package com.evnelio.homeowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;
import backend.BackendModel;
import backend.StandInBackend;
import com.evnelio.common.registration.SignUpActivity;
import com.evnelio.common.registration.SignUpScanSerialActivity;
import com.evnelio.common.registration.VerifyEmailActivity;
import com.evnelio.common.views.EnterSerialView;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.pointAtStandIn();
    }

    @Test
    public void newOwnerSignsUpThenSignsIn() throws Exception {
        SignUpActivity signUp = AppFlow.start(SignUpActivity.class, new Intent());
        // Choosing to type the serial starts the scan screen. Its result, carrying request_serial,
        // is delivered by hand instead of running that screen.
        signUp.findViewById(R.id.tv_type_serial).performClick();
        Intent scan = AppFlow.nextStarted();
        shadowOf(signUp).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("request_serial", "7E1A2C03-C7"));
        ((TextView) signUp.findViewById(R.id.et_first_name)).setText("Nora");
        ((TextView) signUp.findViewById(R.id.et_last_name)).setText("Neu");
        ((TextView) signUp.findViewById(R.id.et_sign_up_email)).setText("nora@example.com");
        ((TextView) signUp.findViewById(R.id.et_sign_up_password)).setText("Sunny2024");
        ((CheckBox) signUp.findViewById(R.id.cb_license)).setChecked(true);
        // Submitting with every field filled in and the license box checked starts
        // VerifyEmailActivity.
        signUp.findViewById(R.id.btn_sign_up_submit).performClick();
        Intent verify = AppFlow.nextStarted();
        assertEquals(VerifyEmailActivity.class.getName(), verify.getComponent().getClassName());
        BackendModel.User nora = StandInBackend.model().findUser("nora@example.com");
        // The count is taken after sign-up, so the assertion below measures only the resend.
        int mailsSent = nora.activationMailsSent;
        VerifyEmailActivity verifyEmail = AppFlow.start(VerifyEmailActivity.class, verify);
        // resends are at least 5 s apart, counted on the device's uptime clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        verifyEmail.findViewById(R.id.button_resend_email).performClick();
        AppFlow.runLooperFor(1000);
        // A single click after the wait adds exactly one activation mail.
        assertEquals(mailsSent + 1, nora.activationMailsSent);

        // The new account's first sign-in leads to WelcomeActionActivity.
        assertEquals("com.evnelio.homeowner.ui.WelcomeActionActivity",
                AppFlow.signIn("nora@example.com", "Sunny2024").getComponent().getClassName());
    }

    @Test
    public void typedSerialIsCheckedBeforeItIsReturned() {
        SignUpScanSerialActivity wrong = typeSerial("7E1A2C03-C8");
        // This value differs from the accepted serial only in its last character, and the screen
        // stays open instead of returning it.
        assertFalse(wrong.isFinishing());

        SignUpScanSerialActivity right = typeSerial("7E1A2C03-C7");
        // The accepted serial finishes the screen with RESULT_OK and returns it under
        // request_serial, the extra SignUpActivity reads in the first test.
        assertTrue(right.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());
        assertEquals("7E1A2C03-C7", shadowOf(right).getResultIntent().getStringExtra("request_serial"));
    }

    private static SignUpScanSerialActivity typeSerial(String serial) {
        // is_start_on_manual opens the screen in manual entry, so the text can be set on
        // esv_serial_number and submitted with btn_primary_action.
        SignUpScanSerialActivity scan = AppFlow.start(SignUpScanSerialActivity.class,
                new Intent().putExtra("is_start_on_manual", true));
        ((EnterSerialView) scan.findViewById(R.id.esv_serial_number)).setInputText(serial);
        scan.findViewById(R.id.btn_primary_action).performClick();
        return scan;
    }
}

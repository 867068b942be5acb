/*
 * Checks that getSerialNumber joins the serial text and the checksum text with a hyphen, so
 * 1234ABCD and 5F give 1234ABCD-5F, and that a partly typed serial is used as it stands, giving
 * 1234-5F.
 */
package com.evnelio.common.views;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SerialInputViewTest {

    @Test
    public void serialNumberIsWhatIsTypedEvenPartly() {
        SerialInputView input = new SerialInputView(RuntimeEnvironment.getApplication());
        input.setSerialText("1234ABCD");
        input.setChecksumText("5F");
        assertEquals("1234ABCD-5F", input.getSerialNumber());

        // partly typed
        input.setSerialText("1234");
        assertEquals("1234-5F", input.getSerialNumber());
    }
}

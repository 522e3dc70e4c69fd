/*
 * Sends one text message to a number via the default SmsManager, without sent or delivery
 * callbacks.
 */
package app.tools;

import android.telephony.SmsManager;

public class SmsSender {
    public static void sendSms(String number, String message) {
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(number, null, message, null, null);
    }
}

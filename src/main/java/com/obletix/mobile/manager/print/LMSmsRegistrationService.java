package com.obletix.mobile.manager.print;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.config.LMConfigurationManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

/**
 * Handles sending a single text message for printing registration
 */
public class LMSmsRegistrationService {

    /** Broadcast Receiver broadcast key */
    public static final String ACTION_SMS_SENT = "com.obletix.ciapp.SMS_SENT_ACTION";


    private LMConfigurationManager mConfigurationManager;

    private BroadcastReceiver mSmsBroadcastReceiver;
    private boolean mReceiverRegistered;
    private ISmsSubmissionListener mSmsRegistrationListener;
    private Context mContext;

    /**
     * Constructor
     * @param configurationManager used to pick up pid config settings
     */
    public LMSmsRegistrationService(Context context, LMConfigurationManager configurationManager) {
        // Both arguments are required. Validation happens before any field is set.
        Validate.notNull(configurationManager);
        Validate.notNull(context);
        mConfigurationManager = configurationManager;
        mContext = context;
    }

    /**
     * Checks to see if the current handset is capable of sending sms registration
     * @param context used for system calls
     * @return true if the device has a phone radio
     */
    public static boolean isSmsSupported(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // False when there is no telephony service or the phone type is PHONE_TYPE_NONE.
        if (telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets LMSmsRegistrationService.ISmsSubmissionListener
     * @param smsRegistrationListener the listener
     */
    public synchronized void setListener(ISmsSubmissionListener smsRegistrationListener) {
        this.mSmsRegistrationListener = smsRegistrationListener;
    }

    // ------------------------------------------------------------------------
    // Private methods
    // ------------------------------------------------------------------------

    private synchronized void registerReceiver() {
        if (!mReceiverRegistered) {
            mContext.registerReceiver(getReceiver(), new IntentFilter(ACTION_SMS_SENT));
            mReceiverRegistered = true;
        }
    }

    private synchronized void releaseReceiver() {
        if (mReceiverRegistered) {
            mReceiverRegistered = false;
            mContext.unregisterReceiver(mSmsBroadcastReceiver);
        }
    }

    private synchronized BroadcastReceiver getReceiver() {

        if (mSmsBroadcastReceiver == null) {
            mSmsBroadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    releaseReceiver();

                    String outgoingMessage = null;
                    boolean failure = true;

                    switch (getResultCode()) {

                        case Activity.RESULT_OK:
                            outgoingMessage = "Message sent!";
                            failure = false;
                            break;

                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            outgoingMessage = "Error.";
                            break;

                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            outgoingMessage = "Error: No service.";
                            break;

                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            outgoingMessage = "Error: Null PDU.";
                            break;

                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            outgoingMessage = "Error: Radio off.";
                            break;
                    }

                    if (failure) {
                        // Result codes not listed above still count as failure, with a null
                        // message. A listener must be set before the broadcast arrives.
                        mSmsRegistrationListener.failure(getResultCode(), outgoingMessage);
                    } else {
                        mSmsRegistrationListener.success(getResultCode(), outgoingMessage);
                    }
                }

            };
        }

        return mSmsBroadcastReceiver;
    }

    /**
     * Sends an sms registration text
     * @param registrationId the registration used for the short key
     * @return true if valid data
     */
    public boolean sendRegistrationSms(String registrationId) {
        // Retrieve all the configuration data from the configuration manager
        int pid = getPID();
        String shortKey = getShortKey();
        String longKey = getLongKey();

        // Instantiate the DIP data encoder
        LMDipDataObfuscryptionator obfuscryptionator = new LMDipDataObfuscryptionator(pid, shortKey, longKey);

        // Build outgoing message
        String outgoingMessage = encodeMessage(registrationId, obfuscryptionator);

        // Encode the URL so that it does not break
        String encodedMessage = null;
        try {
            // Every Java platform must support UTF-8, so this catch is not expected to run.
            encodedMessage = URLEncoder.encode(outgoingMessage, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            mSmsRegistrationListener.failure(SmsManager.RESULT_ERROR_GENERIC_FAILURE, "Unsupported encoding");
            return false;
        }

        // Does the message exceed the max character count
        if (encodedMessage.length() > 160) {
            mSmsRegistrationListener.failure(SmsManager.RESULT_ERROR_GENERIC_FAILURE, "Message length exceeds max length");
            return false;
        }

        try {
            // Basic properties of the message that needs to go out
            String phoneNumber = mConfigurationManager.getStringValueForKey("api.config.sms.short.code.key");

            // Register sms receiver for broadcasts
            registerReceiver();

            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNumber,
                    null,
                    encodedMessage,
                    PendingIntent.getBroadcast(mContext, 0, new Intent(LMSmsRegistrationService.ACTION_SMS_SENT), 0),
                    null);

        } catch (Exception e) {
            // Any exception from the config lookup, registration or send is reported as a generic
            // failure.
            releaseReceiver();
            mSmsRegistrationListener.failure(SmsManager.RESULT_ERROR_GENERIC_FAILURE, e.toString());
            return false;
        }

        return true;
    }

    /**
     * Encodes the message to be sent
     * @param registrationId the registration id
     * @param obfuscryptionator an instance of LMDipDataObfuscryptionator
     * @return return the encoded value
     */
    private String encodeMessage(String registrationId, LMDipDataObfuscryptionator obfuscryptionator) {
        String transactionId = getTransactionId(registrationId);
        String message = String.format("tr=%s,h=%s", transactionId, registrationId);
        String encodedMessage = obfuscryptionator.encode(message);
        // Wire format is "1|<pid>|<encoded>|<transactionId>". The transaction id appears both
        // inside the encoded part and in plain form.
        return String.format("1|%s|%s|%s", getPID(), encodedMessage, transactionId);
    }

    /**
     * Gets the pid from configuration manager
     * @return accountId (pid)
     */
    protected int getPID() {
        return mConfigurationManager.getIntValueForKey("api.config.pid");
    }

    /**
     * Gets the short key from configuration manager
     * @return short key
     */
    protected String getShortKey() {
        return mConfigurationManager.getStringValueForKey("api.config.dip.short.key");
    }

    /**
     * Gets the long key from configuration manager
     * @return long key
     */
    protected String getLongKey() {
        return mConfigurationManager.getStringValueForKey("api.config.dip.long.key");
    }

    /**
     * Get a transaction id made of the first five characters of the seed followed by random digits
     * @return transactionId
     */
    protected String getTransactionId(String seed) {
        Random randomMsinGenerator = new Random();

        int i = randomMsinGenerator.nextInt(3900);
        int ii = randomMsinGenerator.nextInt(900);
        int iii = randomMsinGenerator.nextInt(3900);
        int iiii = randomMsinGenerator.nextInt(900);

        // The parts are joined without padding, so 4 to 14 digits result. For example, 12, 5, 3800
        // and 700 give "1253800700".
        String PrintCount = Integer.toString(i) + Integer.toString(ii) + Integer.toString(iii) + Integer.toString(iiii);

        // Get seed
        if (seed.length() > 5) {
            // Only the first five characters are kept, so a seed of "ABCDEFG" becomes "ABCDE".
            // Shorter seeds are used whole, and a null seed throws.
            seed = seed.substring(0, 5);
        }

        return seed + PrintCount;
    }

    /**
     * Callback for the result of sending the registration SMS
     */
    public interface ISmsSubmissionListener {

        public void success(int intMsg, String message);
        public void failure(int intMsg, String message);
    }
}

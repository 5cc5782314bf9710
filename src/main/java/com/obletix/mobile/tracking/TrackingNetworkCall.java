package com.obletix.mobile.tracking;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;

import com.obletix.mobile.foundation.LFLog;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This class is used to facilitate the upload of the tracking database to the server.
 * This object should be used for a single upload and should not be reused.
 *
 */
public class TrackingNetworkCall extends Thread
{
    protected static final boolean DEBUG = true;
    
    /**
     * This interface is used to allow classes to be notified of when the external web service call is complete.
     *
     */
    public interface TrackCompleteListener
    {
        /**
         * Called after the external web service call has completed.
         * 
         * @param status the status of the call.
         */
        void onTrackCallComplete(int status);
    }
    
    /**
     * Returned by execute and passed to the listener. Any outcome other than an HTTP 200 reply or
     * the emulator skip is STATUS_ERROR.
     */
    public static final int STATUS_COMPLETE = 1;
    public static final int STATUS_ERROR    = 2;

    /**
     * These defaults can be changed. An instance uses only the authority and path given to its
     * constructor.
     */
    public static String UA_AUTHORITY = "tracking.example";
    public static String UA_PATH = "Track.ashx";

    /**
     * 60 * 60 * 24 = 86400, the number of seconds in a day.
     */
    public static long UAT_POST_INTERVAL = 60 * 60 * 24;

    private String mScheme = "https";
    private String mAuthority;
    private String mPath;
    private Context mContext;
    private TrackCompleteListener mListener;
    /**
     * Stays null until a valid five digit zip is set, and dzip is sent only when it is non-null.
     */
    private String mZipCode = null;
    /**
     * Off by default, so no location is read unless setCanUseLocation(true) is called first.
     */
    private boolean mCanUseLocation = false;

    /**
     * Creates a TrackingNetworkCall object for the given authority and path.
     * 
     * @param context The application context.
     * @param authority The host to post the tracking data to.
     * @param path The path to post the tracking data to.
     */
    public TrackingNetworkCall(Context context, String authority, String path)
    {
        // Naming the thread lets it be found in thread dumps and logs.
        super("UAT Post Thread");
        // Construction fails on a null or empty authority or path, before any network work is
        // done.
        Validate.notEmpty(authority, "<authority> must not be empty!");
        Validate.notEmpty(path, "<path> must not be empty!");

        mContext = context;
        mAuthority = authority;
        mPath = path;
    }

    /**
     * Sets the scheme of the upload address ("https" unless set).
     */
    public void setScheme(String scheme)
    {
        mScheme = scheme;
    }

    public void setCanUseLocation(boolean canUse)
    {
        mCanUseLocation = canUse;
    }

    /**
     * Set the listener to notify when the external web service is called.
     *
     * @param listener The listener of web service calls.
     */
    public void setTrackingCompleteListener(TrackCompleteListener listener)
    {
        mListener = listener;
    }

    /**
     * Set the zip from the user as postZip. This can be done before execute is called. If location service is 
     * disabled we will send zip code to GIQ. 
     * @param zip 5 digit US zip code
     */
    public void setZipCode(String zip)
    {
        // Only exactly five ASCII digits are kept: "12345" passes, while "12345-6789" and " 12345"
        // are ignored and leave any earlier zip in place. A null zip throws.
        if( zip.matches("^[0-9]{5}$") )
            mZipCode = zip;
    }

    /**
     * 
     * @return The status of the trigger of the web service call.
     */
    public int execute()
    {
        // On the emulator nothing is uploaded and no session data is deleted, yet the result is
        // STATUS_COMPLETE.
        if (isEmulator())
        {
            LFLog.w(
                "LFUAT",
                "UAT post error: Running in emulator.");
            callListener(STATUS_COMPLETE);
            return STATUS_COMPLETE;
        }
        else
        {
            String DEVICE_TYPE = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
            String DEVICE_ID   = getWebServiceDeviceId();
            String DEVICE_OS_VERSION = android.os.Build.VERSION.RELEASE;
            String DEVICE_NAME = getOSName();
            String APP_VERSION = getAppVersion();

            Location location = null;
            if( mCanUseLocation == true )
            {
                location = getDeviceLocation(mContext);
                // A latitude or longitude of exactly 0 counts as no fix, which lets the zip code
                // be sent instead.
                if( null != location && (0 == location.getLatitude() || 0 == location.getLongitude()) )
                    location = null;
            }
            
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme(mScheme);
            uriBuilder.encodedAuthority(mAuthority); // host[:port], as the URL has it
            uriBuilder.path(mPath);

            // Set query parameters, send location if available
            uriBuilder.appendQueryParameter("did", DEVICE_ID);
            uriBuilder.appendQueryParameter("osn", DEVICE_NAME);
            uriBuilder.appendQueryParameter("osv", DEVICE_OS_VERSION);
            uriBuilder.appendQueryParameter("dtyp", DEVICE_TYPE);
            uriBuilder.appendQueryParameter("appv", APP_VERSION);
            uriBuilder.appendQueryParameter("appn", getAppDisplayName());
            
            LFLog.v("LFUAT", "UAT post: Authority = " + mAuthority);
            LFLog.v("LFUAT", "UAT post: Path = " + mPath);
            
            // Location and zip are never sent together; a usable location takes precedence.
            if( location != null )
            {
                uriBuilder.appendQueryParameter("dlat", String.valueOf(location.getLatitude()));
                uriBuilder.appendQueryParameter("dlng", String.valueOf(location.getLongitude()));
            }
            else if( null != mZipCode )
            {
                uriBuilder.appendQueryParameter("dzip", mZipCode);
            }
            
            Uri uri = uriBuilder.build();
            String uriStr = uri.toString();
            LFLog.v("LFUAT", "UAT Post: URL = " + uriStr);

            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(uriStr);
            httppost.setHeader("Content-Type", "application/octet-stream");

            // The upload sends the bytes of the backup copy, not the live tracking database.
            File database = TrackingDatabase.getBackupTrackingDatabaseFile(mContext);
            if (!database.exists())
            {
                LFLog.w(
                    "LFUAT",
                    "UAT Post error: Backup not found.");
                // Returns before any request is made.
                httpclient.getConnectionManager().shutdown();
                callListener(STATUS_ERROR);
                return STATUS_ERROR;
            }

            FileEntity entity = new FileEntity(database, "application/octet-stream");
            httppost.setEntity(entity);
            HttpResponse response = null;

            try
            {
                // Protocol and I/O failures are only logged. The response stays null, so the
                // result is STATUS_ERROR.
                response = httpclient.execute(httppost);
            }
            catch (ClientProtocolException e)
            {
                LFLog.e(
                    "LFUAT",
                    "UAT Post error",
                    e);
            }
            catch (IOException e)
            {
                LFLog.e(
                    "LFUAT",
                    "UAT Post error",
                    e);
            }
            finally
            {
                // The status line is already read, so the connection and its content can be released.
                httpclient.getConnectionManager().shutdown();
            }

            int status = STATUS_ERROR;
            if (response != null)
            {
                StatusLine statusLine = response.getStatusLine();
                int httpStatus = statusLine.getStatusCode();

                Cursor cursor = null;
                SQLiteDatabase db = null;

                LFLog.v(
                    "LFUAT",
                    "UAT Post: http status = " + httpStatus);

                // Only 200 counts as success; any other status, including other 2xx codes, leaves
                // the status as STATUS_ERROR.
                if (httpStatus == HttpStatus.SC_OK)
                {
                    int sessionId = -1;
                    String table = "appsession",
                            column = "MAX(sessionid)";
                    // Exceptions from opening or querying the backup are not caught here. They
                    // leave execute after the finally block closes what was opened, before any
                    // session data is deleted.
                    try
                    {
                        db = SQLiteDatabase.openDatabase(database.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                        cursor = db.query(table, new String[] {column}, null, null, null, null, null);
                        // An aggregate query always yields exactly one row, so the result of
                        // moveToFirst is not checked.
                        cursor.moveToFirst();
                        sessionId = cursor.getInt(0);
                    }
                    finally
                    {
                        if( null != cursor )
                            cursor.close();
                        if( null != db )
                            db.close();
                    }

                    // The highest session id is read from the uploaded backup rather than the live
                    // database, so it matches the data that was actually sent.
                    TrackingDatabase.deleteOldSessionData(sessionId, mContext);
                    status = STATUS_COMPLETE;
                    LFLog.i(
                        "LFUAT",
                        "UAT Post: Thread succeeded.");
                }
            }
            else
                LFLog.w(
                    "LFUAT",
                    "UAT Post: Thread failed.");

            callListener(status);
            return status;
        }
    }

    /**
     * Run the thread. Uploads the tracking data and notifies the listener
     * of the result.
     */
    @Override
    public void run()
    {
        // Runs the upload on this thread when started; calling execute directly runs it on the
        // caller's thread.
        execute();
    }

    /**
     * Helper call to hide the null check and code duplication.
     * 
     * @param status the status of the trigger of the web service call.
     */
    private void callListener(int status)
    {
        if (mListener != null)
            mListener.onTrackCallComplete(status);
    }

    private String getAppVersion()
    {
        final LMApplicationManager applicationManager =
                LMManagerFactory.getInstance().getApplicationManager();

        return applicationManager.getApplicationVersionName();
    }
    
    /**
     * Get the last known location from the first provider that has one.
     * 
     * @param context The application context.
     * @return The last known location, or null if none is available.
     */
    private Location getDeviceLocation(Context context)
    {
        try
        {
            LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = manager.getAllProviders();
            // Returns the first provider in getAllProviders order that has a last known fix, not
            // the newest or most accurate one.
            for (String p : providers) 
            {
                Location location = manager.getLastKnownLocation(p);
                if( null != location ) 
                {
                    // we return the first provider
                    return location;
                }
            }
        }
        catch( SecurityException e )
        {
            // A missing location permission is treated like having no location.
            LFLog.e("getDeviceLocation", "accessing location not permitted");
        }
        
        return null;
    }
    
    private String getOSName()
    {
        final LMDeviceManager deviceManager =
                LMManagerFactory.getInstance().getDeviceManager();

        return deviceManager.getOSName();
    }
    /**
     * <p>This method returns the ID that the web service uses to identify
     * this app installation.
     *
     * @return The app installation id.
     */
    private String getWebServiceDeviceId()
    {
        final LMApplicationManager applicationManager =
                LMManagerFactory.getInstance().getApplicationManager();

        return applicationManager.getAppInstallationId();
    }

    /**
     * Get the user visible name of the app. No version information is provided.
     *
     * @return The display name of the app
     */
    private String getAppDisplayName()
    {
        final LMApplicationManager applicationManager =
            LMManagerFactory.getInstance().getApplicationManager();

        return applicationManager.getAppDisplayName();
    }

    private boolean isEmulator()
    {
        // Only a Build.MODEL of exactly "sdk" counts as the emulator.
        return "sdk".equals(Build.MODEL);
    }
}

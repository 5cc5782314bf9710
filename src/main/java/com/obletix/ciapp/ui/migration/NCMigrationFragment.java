package com.obletix.ciapp.ui.migration;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obletix.ciapp.R;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;

/**
 * A fragment that shows the user that the upgrade is taking place. This also runs the background migration.
 */
public class NCMigrationFragment extends LUBaseFragment implements NCMigrationModule.Delegate
{
    // Interface(s)
    public interface NCMigrationFragmentListener
    {
        /**
         * Called when the migration fragment is done. Either due to success or error.
         */
        public void onMigrationFragmentComplete(NCMigrationFragment migrationFragment);
    }

    // Member Variable(s)
    private NCMigrationModule mMigrationModule;
    private NCMigrationFragmentListener mListener;

    /**
     * Returns true if this application requires a migration step, that is, if the migration hasn't been marked as
     * completed yet.
     */
    public static boolean requiresMigration(Application context)
    {
        // Create a temporary migration module just to see if we need to migrate.
        NCMigrationModule migrate = new NCMigrationModule(context, null);
        // The delegate is null because this module only reads the completion flag and never starts
        // a task.
        return migrate.requiresMigration();
    }

    /**
     * Returns an instance of the NCMigrationFragment.  This function should be used instead of simply creating an NCMigrationFragment because the fragment can be overridden.
     */
    public static NCMigrationFragment getInstance()
    {
        // The concrete class comes from the "mobile.ui.migration" config key. The cast throws if
        // that class is not an NCMigrationFragment or a subclass of it.
        return (NCMigrationFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.migration");
    }

    @Override
    public void onSetupLegend(final LULegendFragment legendFragment, final LUBaseFragment topFragment)
    {
    }

    @Override
    public void onRestoreLegendStack(final LULegendFragment legendFragment, final LUBaseFragment fragmentAboveInLegendStack)
    {
    }

    @Override
    public void onPopToTopByLegend(final LULegendFragment legendFragment)
    {
    }

    @Override
    protected View onCreateContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Inflate the migration view.
        return inflater.inflate(R.layout.nc_migration_fragment, container, false);
    }

    @Override
    protected void onSetupModel()
    {
        // The module is built from the Application rather than the activity, and this fragment is
        // registered as its delegate.
        mMigrationModule = new NCMigrationModule(getActivity().getApplication(), this);
    }

    @Override
    protected void onSetupUI()
    {
    }

    @Override
    protected void onRestoreFragmentState(final Bundle savedInstanceState)
    {
    }

    @Override
    protected void onRegisterEvents()
    {
    }

    @Override
    protected void onSetupCompleted()
    {
    }

    /**
     * Returns true when a background migration was started; the listener then hears later through
     * the delegate callbacks. Returns false when no migration is needed; the listener is then told
     * right here, on the calling thread.
     */
    protected boolean startMigrationIfNeededElseNotifyListener()
    {
        boolean migrated;

        if (mMigrationModule.requiresMigration() == true)
        {
            // We need to start the migration process.
            mMigrationModule.startMigration();
            migrated = true;
        }
        else
        {
            NCMigrationFragmentListener listener = getListener();

            if (listener != null)
            {
                listener.onMigrationFragmentComplete(this);
            }
            migrated = false;
        }

        return migrated;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The delegate is attached again here because onStop clears it. Each start launches a
        // fresh migration if the flag is still unset.
        mMigrationModule.setDelegate(this);
        startMigrationIfNeededElseNotifyListener();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // The delegate is cleared first so a task that ends while stopped reports to no one.
        mMigrationModule.setDelegate(null);
        mMigrationModule.cancelMigration();
    }

    @Override
    protected void onUnregisterEvents()
    {

    }

    /**
     * Success and failure reach the listener the same way, and it is not told which one happened.
     */
    protected void onFinish()
    {
        NCMigrationFragmentListener listener = getListener();

        if (listener != null)
        {
            listener.onMigrationFragmentComplete(this);
        }
    }

    public NCMigrationFragmentListener getListener()
    {
        return mListener;
    }

    public void setListener(final NCMigrationFragmentListener listener)
    {
        mListener = listener;
    }

    // NCMigrationModule.Delegate
    @Override
    public void onMigrationComplete(NCMigrationModule migrationModule)
    {
        // Notify our listener.
        onFinish();
    }

    /**
     * After a failure the stored flag is false, so requiresMigration stays true and the next
     * onStart runs the migration again.
     */
    @Override
    public void onMigrationFailed(NCMigrationModule migrationModule)
    {
        // Notify our listener.
        onFinish();
    }
}

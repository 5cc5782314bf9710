package com.obletix.ciapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obletix.ciapp.manager.NCManagerFactory;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.agreement.NCAgreementFragment;
import com.obletix.ciapp.ui.content.welcome.NCWelcomeFragment;
import com.obletix.ciapp.ui.debug.NCDebugFragment;
import com.obletix.ciapp.ui.migration.NCMigrationFragment;
import com.obletix.ciapp.ui.root.NCRootFragment;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.businesslogic.manager.LBHasOfferManager;
import com.obletix.mobile.businesslogic.manager.LBKahunaManager;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

/**
 * Host of the older fragment screens (the target of the geo-offer notification). It sets up the
 * manager factories, then shows the debug screen when debug mode is on, the data migration, the
 * welcome tutorial and the terms when they are due, and then NCRootFragment.
 */
public class NCActivity extends FragmentActivity implements NCFragmentHandler,
        LMManagerFactory.LMManagerFactoryDelegate, NCWelcomeFragment.NCWelcomeFragmentListener,
        NCAgreementFragment.NCAgreementFragmentListener, NCDebugFragment.NCDebugListener,
        NCMigrationFragment.NCMigrationFragmentListener {

    private static final String FRAGMENT_TAG_ROOT = "NCRoot";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate, which restores fragments that reach the factories at once.
        LMManagerFactory.setup(getApplication(), this);
        NCManagerFactory.setup((CouponsApplication) getApplication());
        LBAnalyticsManager.initialize(getApplicationContext());
        // Sets up Countly and Google Analytics unless the user opted out of usage sharing, and the
        // attribution (MobileAppTracker) and engagement (Kahuna) trackers.
        LBAnalyticsManager.getInstance().setup();
        LBHasOfferManager.getInstance().initialize();
        LBHasOfferManager.getInstance().setup(getApplicationContext(), this);
        LBKahunaManager.getInstance().initialize();
        LBKahunaManager.getInstance().onApplicationCreate(getApplicationContext());
        NCStyleGuide.setup(this);

        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            if (NCDebugFragment.isDebugMode(this)) {
                NCDebugFragment debugFragment = new NCDebugFragment();
                debugFragment.setListener(this);
                replaceFragment(debugFragment, NCTags.TAG_DEBUG_SCREEN, false);
            } else {
                startApp();
            }
        } else {
            // Restored fragments come back without their listeners and handler.
            NCDebugFragment debugFragment = (NCDebugFragment) fragmentManager.findFragmentByTag(NCTags.TAG_DEBUG_SCREEN);
            if (debugFragment != null) {
                debugFragment.setListener(this);
            }
            NCMigrationFragment migrationFragment = (NCMigrationFragment) fragmentManager.findFragmentByTag(NCTags.TAG_MIGRATION_MODULE);
            if (migrationFragment != null) {
                migrationFragment.setListener(this);
            }
            NCWelcomeFragment welcomeFragment = (NCWelcomeFragment) fragmentManager.findFragmentByTag(NCTags.TAG_TUTORIAL);
            if (welcomeFragment != null) {
                welcomeFragment.setListener(this);
                welcomeFragment.setFragmentHandler(this);
            }
            NCAgreementFragment agreementFragment = (NCAgreementFragment) fragmentManager.findFragmentByTag(NCTags.TAG_AGREEMENT);
            if (agreementFragment != null) {
                agreementFragment.setListener(this);
                agreementFragment.setFragmentHandler(this);
                agreementFragment.onRestoreListenerState();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LBAnalyticsManager.getInstance().sessionStart();
        LBKahunaManager.getInstance().start();
    }

    /** The analytics session ends and the tracked user actions are uploaded when they are due. */
    @Override
    protected void onStop() {
        LBAnalyticsManager.getInstance().sessionStop();
        LBKahunaManager.getInstance().stop();
        NCTrackingUtils.postTrackingData();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((CouponsApplication) getApplication()).setCurrentActivity(this);
        LBHasOfferManager.getInstance().resume();
    }

    @Override
    protected void onPause() {
        ((CouponsApplication) getApplication()).setCurrentActivity(null);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        NCManagerFactory.getInstance().dispatchSaveInstanceState(this, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        NCManagerFactory.getInstance().dispatchRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests a fragment made itself (upper 16 bits set) were already delivered to it.
        Fragment rootFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ROOT);
        if ((rootFragment != null) && ((requestCode & 0xffff0000) == 0)) {
            rootFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The geo-offer notification opened while this host runs (singleTop): the root shows its nearby section. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Fragment rootFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ROOT);
        if ((rootFragment instanceof NCRootFragment)
                && "intent.extra.value.notification.type.nearby".equals(intent.getStringExtra("intent.extra.key.notification.type"))) {
            ((NCRootFragment) rootFragment).onReceivedNearbyOffersNotification(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // the root, by its tag: the overlays its sections add to android.R.id.content over it are theirs to dismiss
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ROOT);
        if (fragment == null) {
            fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        boolean handled = false;
        if (fragment instanceof NCRootFragment) {
            handled = ((NCRootFragment) fragment).onBackPressed();
        } else if (fragment instanceof LUBaseFragment) {
            handled = ((LUBaseFragment) fragment).onBackPressed();
        } else if (fragment instanceof NCDebugFragment) {
            handled = ((NCDebugFragment) fragment).onBackPressed();
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

    /**
     * The migration runs at most once a start: after a failure the app goes on, and the next start
     * tries again.
     */
    private void startApp() {
        if (NCMigrationFragment.requiresMigration(getApplication())) {
            NCMigrationFragment migrationFragment = NCMigrationFragment.getInstance();
            migrationFragment.setListener(this);
            replaceFragment(migrationFragment, NCTags.TAG_MIGRATION_MODULE, false);
        } else {
            showNextFragment();
        }
    }

    /**
     * The welcome tutorial, then the terms, each only when due, then the root fragment. Each
     * dismissal comes back here.
     */
    private void showNextFragment() {
        if (NCWelcomeFragment.shouldShowWelcome()) {
            NCWelcomeFragment welcomeFragment = NCWelcomeFragment.getInstance();
            welcomeFragment.setListener(this);
            welcomeFragment.setFragmentHandler(this);
            replaceFragment(welcomeFragment, NCTags.TAG_TUTORIAL, false);
        } else if (NCAgreementFragment.shouldShowAgreement()) {
            NCAgreementFragment agreementFragment = NCAgreementFragment.getInstance();
            agreementFragment.setListener(this);
            agreementFragment.setFragmentHandler(this);
            replaceFragment(agreementFragment, NCTags.TAG_AGREEMENT, false);
        } else {
            replaceFragment(NCRootFragment.createInstance(getIntent()), FRAGMENT_TAG_ROOT, false);
        }
    }

    /* NCFragmentHandler */

    @Override
    public Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * A fragment shown over the current one (isRootFragment, as the welcome and terms screens ask)
     * goes on the back stack, so popBackStack returns to the screen below.
     */
    @Override
    public void replaceFragment(Fragment fragment, String fragmentTag, boolean isRootFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(android.R.id.content, fragment, fragmentTag);
        if (isRootFragment) {
            transaction.addToBackStack(fragmentTag);
        }
        transaction.commit();
    }

    /* LMManagerFactoryDelegate */

    @Override
    public int getConfigurationManagerDefaultValuesResId() {
        return R.xml.app_config_defaults;
    }

    /* Listeners */

    @Override
    public void onDismissWelcomeFragment(NCWelcomeFragment fragment) {
        showNextFragment();
    }

    @Override
    public void onDismissAgreementFragment(NCAgreementFragment fragment, boolean tosAccepted) {
        if (tosAccepted) {
            showNextFragment();
        } else {
            finish();
        }
    }

    @Override
    public void onDebugFinish(NCDebugFragment fragment) {
        startApp();
    }

    @Override
    public void onMigrationFragmentComplete(NCMigrationFragment migrationFragment) {
        showNextFragment();
    }
}

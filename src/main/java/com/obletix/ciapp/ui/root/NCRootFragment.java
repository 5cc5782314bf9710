/*
 * Builds and runs the app's top-level screen: a navigation fragment sits in the root content area,
 * and choosing a section wraps a new section fragment in a legend fragment that the navigation
 * fragment shows in its own content area. Navigation requests arrive through the navigation, home,
 * coupon category and legend callbacks and pass through onNavigateToSection, then
 * getFragmentForNavigationSection, then transitionToFragment, which posts the swap and then drops
 * references to every other section fragment. onCreate registers event listeners for
 * location-tracking and offer-notification toggles and for card-linked session results, and
 * onDestroy unregisters them. onViewStateRestored and the navigation methods rely on
 * onActivityCreated having already set mNavigationFragment.
 */
package com.obletix.ciapp.ui.root;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.NCManagerFactory;
import com.obletix.ciapp.manager.geooffernotification.NCGeoOfferNotificationManager;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.NCUISection;
import com.obletix.ciapp.ui.content.category.printable.NCCouponCategoryFragment;
import com.obletix.ciapp.ui.content.category.savingscard.NCSavingsCardCategoryFragment;
import com.obletix.ciapp.ui.content.category.showable.NCShowOfferCategoryFragment;
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedOffersGalleryFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeStoreOffersGalleryFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeTopOffersGalleryFragment;
import com.obletix.ciapp.ui.content.gallery.grocery.NCGroceryOffersGalleryFragment;
import com.obletix.ciapp.ui.content.gallery.local.NCLocalOffersGalleryFragment;
import com.obletix.ciapp.ui.content.gallery.nearby.NCNearbyOffersGalleryFragment;
import com.obletix.ciapp.ui.content.gallery.printable.NCPrintableOffersGalleryFragment;
import com.obletix.ciapp.ui.content.gallery.savingscard.NCSavingsCardOffersGalleryFragment;
import com.obletix.ciapp.ui.content.gallery.shopping.NCShoppingGalleryFragment;
import com.obletix.ciapp.ui.content.gallery.showable.NCShowOfferGalleryFragment;
import com.obletix.ciapp.ui.content.gallery.showandsave.NCShowAndSaveOffersGalleryFragment;
import com.obletix.ciapp.ui.content.home.NCHomeFragment;
import com.obletix.ciapp.ui.content.settings.settings.NCSettingsFragment;
import com.obletix.ciapp.ui.navigate.NCNavigationFragment;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedOfferManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.util.LUViewUtils;

import java.util.Map;

/**
 * Acts as the listener for the navigation fragment, the coupon category fragment, each legend
 * fragment it creates and the home fragment, so all their navigation and scroll callbacks end up
 * in this class.
 */
public class NCRootFragment extends Fragment implements NCNavigationFragment.NavigationListener, NCCouponCategoryFragment.Delegate,
        LULegendFragment.LegendNavigateListener, NCHomeFragment.Listener {

    /**
     * The navigation fragment is added under this tag and found again under it after recreation,
     * so both uses must keep the same value.
     */
    private static final String FRAGMENT_TAG_ROOT_CONTENT_AREA = "root";

    /**
     * createInstance stores the launching intent under this key, and onViewStateRestored reads it
     * back only on a fresh start.
     */
    private static final String ARGUMENT_KEY_NOTIFICATION_INTENT = "argument.key.notification.intent";

    /**
     * Set in onActivityCreated, either newly created or found by tag; every navigation, back press
     * and scroll callback goes through it, so calling those before onActivityCreated throws a
     * NullPointerException.
     */
    private NCNavigationFragment mNavigationFragment;
    /**
     * Non-null while a section is shown inside a legend and null while the bare navigation level
     * is shown; replaced by transitionToFragment and cleared by onLegendNavActivated.
     */
    private LULegendFragment mLegendFragment;
    /**
     * Section fragment references, one per NCUISection case; after each deferred
     * resetFragmentsExcept only the field holding the legend's root fragment keeps its value, and
     * getFragmentForNavigationSection compares against these fields to detect re-navigation to the
     * section already shown.
     */
    private NCHomeFragment mHomeFragment;
    private NCSettingsFragment mSettingsFragment;
    private NCShowAndSaveOffersGalleryFragment mShowAndSaveOffersGalleryFragment;
    private NCCouponCategoryFragment mCouponCategoryFragment; // printable
    private NCShoppingGalleryFragment mShoppingGalleryFragment;
    private NCGroceryOffersGalleryFragment mGroceryOffersGalleryFragment;
    private NCPrintableOffersGalleryFragment mPrintableOffersGalleryFragment;
    private NCSavingsCardOffersGalleryFragment mSavingsCardOffersGalleryFragment;
    private NCShowOfferCategoryFragment mShowOffersCategoryFragment;
    private NCSavingsCardCategoryFragment mSavingsCardCategoryFragment;
    private NCShowOfferGalleryFragment mShowOffersGalleryFragment;
    private NCCouponCodeTopOffersGalleryFragment mCouponCodesGalleryFragment;
    /**
     * Typed as LUBaseFragment but filled only by the CLICKABLE_MERCHANT case with a store offers
     * gallery for one merchant.
     */
    private LUBaseFragment mCouponCodesTopMerchantGalleryFragment;
    private NCCardLinkedOffersGalleryFragment mCardLinkedOffersGalleryFragment;
    private NCLocalOffersGalleryFragment mLocalOffersGalleryFragment;
    private NCNearbyOffersGalleryFragment mNearbyOffersGalleryFragment;

    /**
     * The listener instances are kept in fields so the exact same objects can be passed to
     * unregister when cleaning up.
     */
    private TrackUserLocationEnabledEventListener mTrackUserLocationEnabledEventListener;
    private TrackUserLocationDisabledEventListener mTrackUserLocationDisabledEventListener;
    private OfferNotificationEnabledEventListener mOfferNotificationEnabledEventListener;
    private OfferNotificationDisabledEventListener mOfferNotificationDisabledEventListener;
    private EstablishSessionEventListener mEstablishSessionEventListener;
    /**
     * The logged-out dialog currently created, or null; the dialog's click and dismiss listeners
     * and cleanupLoggedOutAlertDialog all reset it to null.
     */
    private AlertDialog mLoggedOutAlertDialog;

    /**
     * Factory that keeps the notification intent in the fragment arguments so it survives until
     * the view state is restored; a null intent is allowed because onViewStateRestored checks the
     * stored value before using it.
     */
    public static NCRootFragment createInstance(Intent notificationIntent) {
        NCRootFragment rootFragment = new NCRootFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARGUMENT_KEY_NOTIFICATION_INTENT, notificationIntent);
        rootFragment.setArguments(arguments);
        return rootFragment;
    }

    /**
     * Sends the nearby-offers intent through the navigation fragment rather than transitioning
     * directly, so the navigation fragment's own section state is updated along with the content.
     */
    public void onReceivedNearbyOffersNotification(Intent notificationIntent) {
        mNavigationFragment.navigateToSection(NCUISection.ALL_NEARBY, notificationIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both listener groups are registered here, before any view exists, and are unregistered
        // in onDestroy, so they follow the fragment's whole life rather than its view's.
        setupEstablishSessionEventListener();
        setupGeoOfferMonitoringEventListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.nc_root_fragment_layout, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The child fragment manager is used so the navigation fragment is owned by, and restored
        // with, this fragment.
        FragmentManager childFragmentManager = getChildFragmentManager();

        // On a fresh start the navigation fragment is created and added; after recreation the
        // child fragment manager has already restored it, so it is only looked up by tag.
        if (savedInstanceState == null) {
            mNavigationFragment = NCNavigationFragment.getInstance();
            childFragmentManager.beginTransaction().add(R.id.root_content_area, mNavigationFragment, FRAGMENT_TAG_ROOT_CONTENT_AREA).commit();
            // Forces the add to be applied now, so the navigation fragment is attached before
            // onViewStateRestored asks it to navigate.
            childFragmentManager.executePendingTransactions();
        } else {
            // Retain a reference to our navigation fragment that we added during the initial instance.
            mNavigationFragment = (NCNavigationFragment)childFragmentManager.findFragmentByTag(FRAGMENT_TAG_ROOT_CONTENT_AREA);

            // Find out if the NC Navigation Fragment is presenting a legend fragment.
            Fragment fragmentInContentArea = mNavigationFragment.getFragmentInContentArea();
            // Anything found in the navigation content area is cast to LULegendFragment, because
            // transitionToFragment is the only path shown here that places fragments there; any
            // other type would throw a ClassCastException.
            if (fragmentInContentArea != null) {
                // We have a legend fragment in our content area.
                mLegendFragment = (LULegendFragment)fragmentInContentArea;
                // The restored legend is given this fragment instance as its navigate listener so
                // back navigation still reaches onLegendNavActivated.
                mLegendFragment.setNavigateListener(this);
            }
        }

        // Always hook up NCRootFragment as the listener on NCNavigationFragment.
        mNavigationFragment.setNavigationListener(this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The initial section is chosen only on a fresh start; after recreation the restored
        // navigation state is kept. For example, arguments whose intent has the nearby
        // notification type give ALL_NEARBY with that intent as context, while missing arguments
        // or any other type give the navigation fragment's default section with a null intent.
        if (savedInstanceState == null) {
            NCUISection navigationSection = null;
            Intent intent = null;

            Bundle arguments = getArguments();
            if (arguments != null && arguments.getParcelable(ARGUMENT_KEY_NOTIFICATION_INTENT) != null) {
                Intent notificationIntent = arguments.getParcelable(ARGUMENT_KEY_NOTIFICATION_INTENT);
                // Returns null when the extra is absent; the literal is on the left of equals, so
                // a null type simply fails the match.
                String notificationType = notificationIntent.getStringExtra("intent.extra.key.notification.type");
                if ("intent.extra.value.notification.type.nearby".equals(notificationType)) {
                    navigationSection = NCUISection.ALL_NEARBY;
                    intent = notificationIntent;
                }
            }

            if (navigationSection == null) {
                navigationSection = mNavigationFragment.getDefaultNavigationSection();
            }

            // Goes through the navigation fragment, as onReceivedNearbyOffersNotification does,
            // rather than calling transitionToFragment here.
            mNavigationFragment.navigateToSection(navigationSection, intent);

        } else if (mNavigationFragment.isFullScreenNav() && (mLegendFragment != null)) {
            // After recreation in full-screen navigation mode the restored legend gets the
            // return-to-navigation drawable again, as transitionToFragment gives it on a normal
            // transition.
            Drawable returnToNavDrawable = getReturnToNavDrawable();
            mLegendFragment.setReturnToNavDrawable(returnToNavDrawable);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Activity results are forwarded only to the legend's top fragment; when no legend is
        // shown, nothing beyond the superclass handling receives them.
        if(mLegendFragment != null) {
            LUBaseFragment currentFragment = mLegendFragment.getTopFragment();
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The logged-out dialog is closed together with the view so it is not left showing after
        // the view is gone.
        cleanupLoggedOutAlertDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Mirrors the registrations made in onCreate so the event manager no longer calls into
        // this fragment after it is destroyed.
        cleanupEstablishSessionEventListener();
        cleanupGeoOfferMonitoringEventListeners();
    }

    /**
     * Wraps toFragment in a new legend and shows it. The legend field is replaced at once, but
     * adding it to the content area and resetting the other section fields are posted to run
     * later.
     */
    protected void transitionToFragment(LUBaseFragment toFragment) {
        if (mLegendFragment != null) {
            // We have another legend currently active.
            View legendView = mLegendFragment.getView();
            // The keyboard is hidden only if the outgoing legend still has a view, since only then
            // could it be showing one.
            if (legendView != null) {
                // Hide the soft keyboard in case the outgoing legend is showing it.
                LUViewUtils.hideSoftKeyboard(getActivity());
            }
        }

        // Place the fragment inside of a legend view so we can navigate back.
        mLegendFragment = LULegendFragment.getInstance(toFragment);
        // Makes back navigation from this legend come back to onLegendNavActivated.
        mLegendFragment.setNavigateListener(this);

        // Set the color used for the top nav for the section.
        mLegendFragment.setPrimaryColor(NCStyleGuide.getInstance().getLegendDefaultColor());

        // Defer the UI update to enter the newly navigated to fragment.
        Handler h = new Handler();
        // Handler() binds to the calling thread's looper, so the runnable runs on a later pass of
        // that loop after this method returns; mLegendFragment is read when the runnable runs, not
        // when it is posted.
        h.post(new Runnable() {

            @Override
            public void run() {

                // place the legend fragment on the root nav content area.
                mNavigationFragment.addFragmentToContentArea(mLegendFragment);

                // In full-screen navigation mode the legend needs a drawable for returning to the
                // navigation level, read from the activity theme.
                if (mNavigationFragment.isFullScreenNav()) {
                    Drawable returnToNavDrawable = getReturnToNavDrawable();
                    mLegendFragment.setReturnToNavDrawable(returnToNavDrawable);
                }

                // toFragment is now the new root.  Reset any active 'section' based fragments.
                resetFragmentsExcept(mLegendFragment.getRootFragment());
            }
        });
    }

    /**
     * Implements the navigation listener. fromFragment is the root of the current legend, or null
     * at the navigation level, and a transition happens only when a non-null fragment different
     * from it comes back.
     */
    @Override
    public void onNavigateToSection(NCUISection section, Object context) {

        /*
         * Navigation is generally a 2 step process:
         *
         * 1. resolve the NCUISection to a fragment.
         * 2. transition to the fragment inside of a legend fragment.
         */

        // Get a reference to our current root fragment before we handle the navigation request.
        LUBaseFragment fromFragment = null;
        if (mLegendFragment != null) {
            fromFragment = mLegendFragment.getRootFragment();
        }

        // Returns null when the section is already the current root, is not handled, or lacks a
        // required merchant context, and in all of these cases no transition happens.
        LUBaseFragment toFragment = getFragmentForNavigationSection(section, context);

        if ((toFragment != null)
         && (fromFragment != toFragment)) {

            // Place the toFragment inside of a legend container and transition-in from our navigation level.
            transitionToFragment(toFragment);
        }
    }

    /**
     * Passes the back press to the active legend fragment, or to the navigation fragment when no legend is shown.
     */
    public boolean onBackPressed() {
        boolean result;
        // With a legend showing, the legend handles the back press; otherwise the navigation
        // fragment does, and its result is returned unchanged.
        if (mLegendFragment != null) {
            // We are showing a legend.  Allow the legend to do back stack traversal.
            result = mLegendFragment.onBackPressed();
        } else {
            // We are showing the top level navigation.  Allow the navigation to do back stack traversal.
            result = mNavigationFragment.onBackPressed();
        }

        return result;
    }

    /**
     * The getters return the live references, which are null for any section that
     * resetFragmentsExcept has cleared or that has not been created.
     */
    public NCNavigationFragment getNavigationFragment() {
        return mNavigationFragment;
    }

    public LULegendFragment getLegendFragment() {
        return mLegendFragment;
    }

    public NCHomeFragment getHomeFragment() {
        return mHomeFragment;
    }

    public NCSettingsFragment getSettingsFragment() {
        return mSettingsFragment;
    }

    public NCCouponCategoryFragment getCouponCategoryFragment() {
        return mCouponCategoryFragment;
    }

    public NCShoppingGalleryFragment getShoppingGalleryFragment() {
        return mShoppingGalleryFragment;
    }

    public NCGroceryOffersGalleryFragment getGroceryOffersGalleryFragment() {
        return mGroceryOffersGalleryFragment;
    }

    public NCPrintableOffersGalleryFragment getPrintableOffersGalleryFragment() {
        return mPrintableOffersGalleryFragment;
    }

    public NCSavingsCardOffersGalleryFragment getSavingsCardOffersGalleryFragment() {
        return mSavingsCardOffersGalleryFragment;
    }

    public NCShowOfferCategoryFragment getShowOffersCategoryFragment() {
        return mShowOffersCategoryFragment;
    }

    public NCSavingsCardCategoryFragment getSavingsCardCategoryFragment() {
        return mSavingsCardCategoryFragment;
    }

    public NCShowOfferGalleryFragment getShowOffersGalleryFragment() {
        return mShowOffersGalleryFragment;
    }

    public NCCouponCodeTopOffersGalleryFragment getCouponCodesGalleryFragment() {
        return mCouponCodesGalleryFragment;
    }

    public NCCardLinkedOffersGalleryFragment getCardLinkedOffersGalleryFragment() {
        return mCardLinkedOffersGalleryFragment;
    }

    public NCLocalOffersGalleryFragment getLocalOffersGalleryFragment() {
        return mLocalOffersGalleryFragment;
    }

    public NCShowAndSaveOffersGalleryFragment getShowAndSaveOffersGalleryFragment() {
        return mShowAndSaveOffersGalleryFragment;
    }

    /**
     * Creates the root fragment from the class configured for the root UI.
     *
     * @return Root fragment instance
     */
    public static NCRootFragment getInstance() {
        // Builds the class named by the "mobile.ui.root" configuration key; the cast throws if
        // that class is not an NCRootFragment. No arguments are set, so a fragment made here
        // starts on the default section.
        return (NCRootFragment)LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.root");
    }

    /**
     * Each case returns null if the current legend root is already that section's fragment;
     * otherwise it creates a new instance, stores it in the section's field and returns it. For
     * example, re-selecting ALL_GROCERY while the grocery gallery is the root makes fromFragment
     * equal mGroceryOffersGalleryFragment and returns null.
     */
    public LUBaseFragment getFragmentForNavigationSection(NCUISection section, Object context) {

        /*
         * Resolves a navigation section to a newly created fragment.
         *
         * If we are re-navigating to the same fragment, return null.
         */

        LUBaseFragment fromFragment = null;

        if (mLegendFragment != null) {
            fromFragment = mLegendFragment.getRootFragment();
        }

        LUBaseFragment toFragment = null;

        switch (section) {
            /*
             * Offers Category / root navigation views.
             */
            case HOME:
                // The fromFragment null check is needed: at the navigation level both fromFragment
                // and mHomeFragment can be null, and without it they would compare equal and home
                // could never be opened.
                if ((fromFragment != null) && (fromFragment == mHomeFragment)) {
                    return null;
                }
                mHomeFragment = NCHomeFragment.getInstance();
                // Home gets this fragment as its listener; resetFragmentsExcept removes it again
                // when home stops being the root.
                mHomeFragment.setListener(this);
                toFragment = mHomeFragment;
                break;
            case SETTINGS:
                if ((fromFragment != null) && (fromFragment == mSettingsFragment)) {
                    return null;
                }
                mSettingsFragment = NCSettingsFragment.getInstance();
                toFragment = mSettingsFragment;
                break;
            case PRINTABLE_CATEGORY:
                if ((fromFragment != null) && (fromFragment == mCouponCategoryFragment)) {
                    return null;
                }
                mCouponCategoryFragment = NCCouponCategoryFragment.getInstance();
                // Registers this fragment for scroll callbacks, which
                // onCouponCategoryFragmentScroll turns into navigation minimize or expand calls.
                mCouponCategoryFragment.setDelegate(this);
                toFragment = mCouponCategoryFragment;
                break;
            case SWIPEABLE_CATEGORY:
                if ((fromFragment != null) && (fromFragment == mSavingsCardCategoryFragment)) {
                    return null;
                }
                mSavingsCardCategoryFragment = NCSavingsCardCategoryFragment.getInstance();
                toFragment = mSavingsCardCategoryFragment;
                break;
            case SHOWABLE_CATEGORY:
                if ((fromFragment != null) && (fromFragment == mShowOffersCategoryFragment)) {
                    return null;
                }
                mShowOffersCategoryFragment = NCShowOfferCategoryFragment.getInstance();
                toFragment = mShowOffersCategoryFragment;
                break;

            case ALL_PRINTABLE:
                if ((fromFragment != null) && (fromFragment == mPrintableOffersGalleryFragment)) {
                    return null; // no update to root content area.
                }
                mPrintableOffersGalleryFragment = NCPrintableOffersGalleryFragment.getInstance(null);
                toFragment = mPrintableOffersGalleryFragment;
                break;
            case ALL_SAVINGSCARD:
                if ((fromFragment != null) && (fromFragment == mSavingsCardOffersGalleryFragment)) {
                    return null;
                }
                mSavingsCardOffersGalleryFragment = NCSavingsCardOffersGalleryFragment.getInstance(null);
                toFragment = mSavingsCardOffersGalleryFragment;
                break;
            case ALL_SHOPPING:
                if ((fromFragment != null) && (fromFragment == mShoppingGalleryFragment)) {
                    return null;
                }
                mShoppingGalleryFragment = NCShoppingGalleryFragment.getInstance();
                toFragment = mShoppingGalleryFragment;
                break;
            case ALL_GROCERY:
                if ((fromFragment != null) && (fromFragment == mGroceryOffersGalleryFragment)) {
                    return null;
                }
                mGroceryOffersGalleryFragment = NCGroceryOffersGalleryFragment.getInstance();
                toFragment = mGroceryOffersGalleryFragment;
                break;
            case ALL_LOCAL:
                if ((fromFragment != null) && (fromFragment == mLocalOffersGalleryFragment)) {
                    return null;
                }
                mLocalOffersGalleryFragment = NCLocalOffersGalleryFragment.getInstance(null);
                toFragment = mLocalOffersGalleryFragment;
                break;
            case ALL_SHOWANDSAVE:
                if ((fromFragment != null) && (fromFragment == mShowAndSaveOffersGalleryFragment)) {
                    return null;
                }
                mShowAndSaveOffersGalleryFragment = NCShowAndSaveOffersGalleryFragment.getInstance(null);
                toFragment = mShowAndSaveOffersGalleryFragment;
                break;
            case ALL_SWIPEABLE:
                if ((fromFragment != null) && (fromFragment == mCardLinkedOffersGalleryFragment)) {
                    return null;
                }
                mCardLinkedOffersGalleryFragment = NCCardLinkedOffersGalleryFragment.getInstance();
                toFragment = mCardLinkedOffersGalleryFragment;
                break;
            case ALL_SHOWABLE:
                if ((fromFragment != null) && (fromFragment == mShowOffersGalleryFragment)) {
                    return null;
                }
                mShowOffersGalleryFragment = NCShowOfferGalleryFragment.getInstance();
                toFragment = mShowOffersGalleryFragment;
                break;
            case ALL_CLICKABLE:
                if ((fromFragment != null) && (fromFragment == mCouponCodesGalleryFragment)) {
                    return null;
                }
                mCouponCodesGalleryFragment = NCCouponCodeTopOffersGalleryFragment.getInstance(null);
                toFragment = mCouponCodesGalleryFragment;
                // Add tracking code
                NCTrackingUtils.trackCouponCodeTabSelected();
                break;
            case CLICKABLE_MERCHANT:
                if ((fromFragment != null) && (fromFragment == mCouponCodesTopMerchantGalleryFragment)) {
                    return null;
                }
                // CLICKABLE_MERCHANT requires an LFMerchantModel context, which is handed to the
                // gallery's factory.
                if (context instanceof LFMerchantModel) {
                    mCouponCodesTopMerchantGalleryFragment = NCCouponCodeStoreOffersGalleryFragment.getInstance((LFMerchantModel)context, null);
                    toFragment = mCouponCodesTopMerchantGalleryFragment;
                    // Add tracking code
                    NCTrackingUtils.trackTopMerchantSelected();
                    // The merchant has already gone to getInstance, so context is cleared and
                    // setContextData below receives null.
                    context = null;
                } else {
                    // Any other context type is reported through LFLog.assertFail, and the method
                    // then returns null so no transition happens.
                    LFLog.assertFail("NCCouponCodeOffersGallery", "Context must be LFMerchantModel");
                    return null;
                }
                break;
            case ALL_NEARBY:
                if ((fromFragment != null) && (fromFragment == mNearbyOffersGalleryFragment)) {
                    return null; // no update to root content area.
                }
                mNearbyOffersGalleryFragment = NCNearbyOffersGalleryFragment.getInstance();
                toFragment = mNearbyOffersGalleryFragment;
                break;
            // Sections without a case leave toFragment null, so the caller does not transition.
            default:
                break;
        }

        // Context data is applied only to a newly created fragment, never when the method returns
        // null.
        if (toFragment != null) {
            // Apply any contextual data to the fragment for initialization.
            toFragment.setContextData(context);
        }

        return toFragment;
    }

    /**
     * Drops the reference for every section fragment except the one passed in; passing null clears
     * all of them, since a field that is already null compares equal to null and stays null. For
     * example, passing mGroceryOffersGalleryFragment keeps only that field. Home additionally has
     * its listener removed before its reference is dropped.
     */
    public void resetFragmentsExcept(LUBaseFragment fragment) {

        if (fragment != mHomeFragment) {
            if (mHomeFragment != null) {
                mHomeFragment.setListener(null);
            }
            mHomeFragment = null;
        }
        if (fragment != mSettingsFragment) {
            mSettingsFragment = null;
        }
        if (fragment != mCouponCategoryFragment) {
            mCouponCategoryFragment = null;
        }
        if (fragment != mShowOffersCategoryFragment) {
            mShowOffersCategoryFragment = null;
        }
        if (fragment != mSavingsCardCategoryFragment) {
            mSavingsCardCategoryFragment = null;
        }
        if (fragment != mShoppingGalleryFragment) {
            mShoppingGalleryFragment = null;
        }
        if (fragment != mGroceryOffersGalleryFragment) {
            mGroceryOffersGalleryFragment = null;
        }
        if (fragment != mCardLinkedOffersGalleryFragment) {
            mCardLinkedOffersGalleryFragment = null;
        }
        if (fragment != mCouponCodesGalleryFragment) {
            mCouponCodesGalleryFragment = null;
        }
        if (fragment != mShowOffersGalleryFragment) {
            mShowOffersGalleryFragment = null;
        }
        if (fragment != mLocalOffersGalleryFragment) {
            mLocalOffersGalleryFragment = null;
        }
        if (fragment != mShowAndSaveOffersGalleryFragment) {
            mShowAndSaveOffersGalleryFragment = null;
        }
        if (fragment != mPrintableOffersGalleryFragment) {
            mPrintableOffersGalleryFragment = null;
        }
        if (fragment != mSavingsCardOffersGalleryFragment) {
            mSavingsCardOffersGalleryFragment = null;
        }
        if (fragment != mCouponCodesTopMerchantGalleryFragment) {
            mCouponCodesTopMerchantGalleryFragment = null;
        }
        if (fragment != mNearbyOffersGalleryFragment) {
            mNearbyOffersGalleryFragment = null;
        }
    }

    @Override
    public void onCouponCategoryFragmentScroll(boolean up) {
        // Take the inverse, so that when they scroll up (up, goes to true), we want to expand, not minimize.
        mNavigationFragment.minimizeNavigation(!up);
    }

    /**
     * Reads rootReturnToNavDrawable from the activity's theme; TypedArray.getDrawable returns null
     * if the theme does not define it, and the TypedArray is recycled once the value has been
     * read.
     */
    private Drawable getReturnToNavDrawable() {
        int[] attrs = new int[] {
                R.attr.rootReturnToNavDrawable
        };
        TypedArray typedArray = getActivity().obtainStyledAttributes(attrs);
        Drawable drawable = typedArray.getDrawable(0);
        typedArray.recycle();
        return drawable;
    }

    /**
     * Runs when the user goes back to the navigation level from a legend: the keyboard is hidden
     * if the legend has a view, the navigation content area is emptied, the legend reference is
     * cleared, and every section reference is dropped, so the next section selection creates a new
     * fragment.
     */
    @Override
    public void onLegendNavActivated(LULegendFragment legend) {
        // User has selected from back nav.  Our legend will get destroyed.  Do any clean up here.

        if (mLegendFragment != null) {
            // We have another legend currently active.
            View legendView = mLegendFragment.getView();
            // Same check as in transitionToFragment; the keyboard is hidden only while the
            // outgoing legend has a view.
            if (legendView != null) {
                // Hide the soft keyboard in case the outgoing legend is showing it.
                LUViewUtils.hideSoftKeyboard(getActivity());
            }
        }

        // The user has selected our top nav, effectively returning to navigation.
        // This call should immediately destroy the fragment displayed here, replacing it with the navigation parent.
        mNavigationFragment.removeFragmentsFromContentArea();

        // Clean up our legend reference.
        mLegendFragment = null;

        // The legend has been removed.  Reset any active 'section' based fragments except don't retain any.
        resetFragmentsExcept(null);
    }

    /*
    Subordinate components request navigation to a new section through the root fragment.
    */
    @Override
    public void requestNavigateToSection(NCUISection section, Object context) {
        // Delegate down to our navigation fragment.
        mNavigationFragment.navigateToSection(section, context);
    }

    /* GEO OFFER MONITORING =============================================================================================== */

    private LMEventManager getEventManager() {
        // Looks up the event manager from the factory each time instead of caching it in a field.
        LMManagerFactory factory = LMManagerFactory.getInstance();
        return factory.getEventManager();
    }

    private NCGeoOfferNotificationManager getGeoOffersNotificationManager() {
        // Looks up the geo offer notification manager from the factory each time it is needed.
        NCManagerFactory factory = NCManagerFactory.getInstance();
        return factory.getGeoOfferNotificationManager();
    }

    /**
     * Registers one listener per event name; the same four event name strings must be used again
     * in cleanupGeoOfferMonitoringEventListeners, or those listeners stay registered.
     */
    private void setupGeoOfferMonitoringEventListeners() {
        LMEventManager eventManager = getEventManager();

        mTrackUserLocationEnabledEventListener = new TrackUserLocationEnabledEventListener();
        mTrackUserLocationDisabledEventListener = new TrackUserLocationDisabledEventListener();
        mOfferNotificationEnabledEventListener = new OfferNotificationEnabledEventListener();
        mOfferNotificationDisabledEventListener = new OfferNotificationDisabledEventListener();

        eventManager.register("LMLocationManager.event.track.user.location.enabled", mTrackUserLocationEnabledEventListener);
        eventManager.register("LMLocationManager.event.track.user.location.disabled", mTrackUserLocationDisabledEventListener);
        eventManager.register("NCOfferNotificationManager.notifications.enabled", mOfferNotificationEnabledEventListener);
        eventManager.register("NCOfferNotificationManager.notifications.disabled", mOfferNotificationDisabledEventListener);
    }

    private void cleanupGeoOfferMonitoringEventListeners() {
        LMEventManager eventManager = getEventManager();

        // Unregisters with the same event names and the same listener instances that were
        // registered in setupGeoOfferMonitoringEventListeners, then drops the references.
        eventManager.unregister("LMLocationManager.event.track.user.location.enabled", mTrackUserLocationEnabledEventListener);
        eventManager.unregister("LMLocationManager.event.track.user.location.disabled", mTrackUserLocationDisabledEventListener);
        eventManager.unregister("NCOfferNotificationManager.notifications.enabled", mOfferNotificationEnabledEventListener);
        eventManager.unregister("NCOfferNotificationManager.notifications.disabled", mOfferNotificationDisabledEventListener);

        mTrackUserLocationEnabledEventListener = null;
        mTrackUserLocationDisabledEventListener = null;
        mOfferNotificationEnabledEventListener = null;
        mOfferNotificationDisabledEventListener = null;
    }

    private void handleTrackUserLocationEnabled(boolean enabled) {
        // When canMonitorGeoOffer is false, the event is ignored and monitoring is neither started
        // nor stopped.
        if (NCGeoOfferNotificationManager.canMonitorGeoOffer()) {
            NCGeoOfferNotificationManager gonm = getGeoOffersNotificationManager();
            // Either enable event starts monitoring and either disable event stops it; for
            // example, turning off location tracking stops monitoring even while offer
            // notifications are still on.
            if (enabled) {
                // User has turned on tracking user location.  Start monitoring for geo offer notifications.
                gonm.startGeoOfferMonitoring();
            } else {
                gonm.stopGeoOfferMonitoring();
            }
        }
    }

    private void handleOfferNotificationEnabled(boolean enabled) {
        // Same gate and start or stop handling as handleTrackUserLocationEnabled, driven by the
        // offer-notification events.
        if (NCGeoOfferNotificationManager.canMonitorGeoOffer()) {
            NCGeoOfferNotificationManager gonm = getGeoOffersNotificationManager();
            if (enabled) {
                // User has turned on offer notifications.  Start monitoring for geo offer notifications.
                gonm.startGeoOfferMonitoring();
            } else {
                gonm.stopGeoOfferMonitoring();
            }
        }
    }

    /**
     * Each of the four listener classes ignores the event payload and passes a fixed value to one
     * of the two handlers, true for the enable events and false for the disable events.
     */
    private class TrackUserLocationEnabledEventListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            handleTrackUserLocationEnabled(true);
        }
    }

    private class TrackUserLocationDisabledEventListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            handleTrackUserLocationEnabled(false);
        }
    }

    private class OfferNotificationEnabledEventListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            handleOfferNotificationEnabled(true);
        }
    }

    private class OfferNotificationDisabledEventListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            handleOfferNotificationEnabled(false);
        }
    }

    /* SESSION EXPIRATION =============================================================================================== */

    private void setupEstablishSessionEventListener() {
        // A single listener is registered for both the failed and the established session events,
        // and its onEvent tells them apart by event type.
        LMEventManager eventManager = getEventManager();
        mEstablishSessionEventListener = new EstablishSessionEventListener();
        eventManager.register("event.card.linked.establish.session.failed", mEstablishSessionEventListener);
        eventManager.register("event.card.linked.session.established", mEstablishSessionEventListener);
    }

    private void cleanupEstablishSessionEventListener() {
        // Uses the same two event names as setupEstablishSessionEventListener, then drops the
        // listener reference.
        LMEventManager eventManager = getEventManager();
        eventManager.unregister("event.card.linked.establish.session.failed", mEstablishSessionEventListener);
        eventManager.unregister("event.card.linked.session.established", mEstablishSessionEventListener);
        mEstablishSessionEventListener = null;
    }

    protected void showLoggedOutAlertDialog() {
        // Shows the dialog only when none is currently showing and no legend with a top fragment
        // is displayed. For example, with mLegendFragment null and no dialog, the dialog is shown;
        // a second failure event while it is still showing creates nothing new.
        if (((mLoggedOutAlertDialog == null) || !mLoggedOutAlertDialog.isShowing()) && ((mLegendFragment == null) || (mLegendFragment.getTopFragment() == null))) {
            LoggedOutAlertDialogListener dialogListener = new LoggedOutAlertDialogListener();
            mLoggedOutAlertDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.nc_root_fragment_logout_dialog_message)
                    .setNeutralButton(R.string.lu_dialog_button_ok, dialogListener)
                    .create();
            // The shared listener is also set as the dismiss listener, so mLoggedOutAlertDialog is
            // reset to null however the dialog closes.
            mLoggedOutAlertDialog.setOnDismissListener(dialogListener);
            mLoggedOutAlertDialog.show();
        }
    }

    protected void cleanupLoggedOutAlertDialog() {
        // dismiss is called only on a dialog that is showing, and the field is cleared in every
        // case.
        if ((mLoggedOutAlertDialog != null) && mLoggedOutAlertDialog.isShowing()) {
            mLoggedOutAlertDialog.dismiss();
        }
        mLoggedOutAlertDialog = null;
    }

    private class EstablishSessionEventListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> event) {

            // Only the failed event can show the dialog; the established event just reaches the
            // unregister step below.
            if ("event.card.linked.establish.session.failed".equals(eventType)) {
                // Show the logged-out dialog when the session failed because of an incorrect password.
                LMCardLinkedOfferManager.EstablishSessionError error = (LMCardLinkedOfferManager.EstablishSessionError)event.get("event.card.linked.data.key.establish.session.error");
                // A missing error key gives null, which does not equal INCORRECT_PASSWORD, so no
                // dialog is shown; any other error value is ignored too.
                if (error == LMCardLinkedOfferManager.EstablishSessionError.INCORRECT_PASSWORD) {
                    // We have an incorrect password.
                    showLoggedOutAlertDialog();
                }
            }

            // The listener unregisters itself after the first session event of either type, so
            // later session events do not reach this fragment instance.
            cleanupEstablishSessionEventListener();
        }
    }

    /**
     * Handles both the OK button and dismissal of the logged-out dialog, and both paths leave
     * mLoggedOutAlertDialog null.
     */
    private class LoggedOutAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the neutral OK button dismisses the dialog explicitly, and the field is cleared
            // whichever button was pressed.
            if ((which == AlertDialog.BUTTON_NEUTRAL) && (mLoggedOutAlertDialog != null)) {
                mLoggedOutAlertDialog.dismiss();
            }
            mLoggedOutAlertDialog = null;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Clears the reference so showLoggedOutAlertDialog can create a new dialog the next
            // time it is called.
            mLoggedOutAlertDialog = null;
        }
    }
}

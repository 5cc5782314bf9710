/*
 * Adds a payment card to a card-linked account by running up to five network loaders in a fixed
 * sequence: create user (only when no account exists yet), fetch YUB tokens, register the card
 * with YUB, add the card to the user, then update notification preferences. addCard builds the
 * units and starts a sequential federation. The federation calls back into prepareLoader for each
 * unit, where each step reads the earlier units' results from a map keyed by tag and builds its
 * request from them. onFederationComplete either reports a success with the added card model or
 * turns the first failed unit into an AddCardFederatorError for the listener.
 */
package com.obletix.mobile.manager.cardlinked;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedCardModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.cardlinked.loader.LMCardLinkedAddUserCardLoader;
import com.obletix.mobile.manager.cardlinked.loader.LMCardLinkedCreateUserLoader;
import com.obletix.mobile.manager.cardlinked.loader.LMCardLinkedGetYUBTokenLoader;
import com.obletix.mobile.manager.cardlinked.loader.LMCardLinkedLoaderError;
import com.obletix.mobile.manager.cardlinked.loader.LMCardLinkedUpdateUserLoader;
import com.obletix.mobile.manager.cardlinked.loader.LMCardLinkedYUBRegisterCardLoader;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;
import com.obletix.mobile.manager.shared.federation.LMFederationUnit;
import com.obletix.mobile.manager.shared.federation.LMLoaderFederation;
import com.obletix.mobile.manager.shared.federation.LMLoaderFederationUnit;

import java.util.List;
import java.util.Map;

/**
 * Acts as both the per-unit preparation callback and the whole-federation completion listener, so
 * all loader setup and result handling for one add-card run passes through this object.
 */
public class LMCardLinkedAddCardFederator implements LMLoaderFederationUnit.LMLoaderFederationCallback,
        LMLoaderFederation.LMFederationListener{
    /**
     * Tags identify each unit in the federation results map. Their ascending order matches
     * execution order, and getFederationError scans them in that order.
     */
    protected static final int FEDERATION_TAG_CREATE_USER = 10;
    protected static final int FEDERATION_TAG_GET_USER_TOKEN = 20;
    protected static final int FEDERATION_TAG_REGISTER_CARD = 30;
    protected static final int FEDERATION_TAG_ADD_CARD = 40;
    protected static final int FEDERATION_TAG_UPDATE_USER_NOTIFICATION = 50;

    /**
     * Holds the federation for the current add-card run. Each addCard call replaces it without
     * cancelling the previous one, and cancelAddingCard sets it back to null.
     */
    private LMLoaderFederation mFederation;
    private LMConfigurationManager mConfigurationManager;
    private LMNetQueueManager mNetQueueManager;
    /**
     * Receives every outcome of a run. It is called from prepareGetYUBTokenLoader when a user has
     * just been created, and from onFederationComplete for success or failure.
     */
    private Listener mListener;
    private LMDeviceManager mDeviceManager;
    private LMApplicationManager mApplicaitonManager;

    /**
     * Callbacks for one add-card run. onFederatorCreatedUser can fire before success or failure,
     * because it is raised while the token step is being prepared.
     */
    public interface Listener {
        void onFederatorCreatedUser();
        void onFederatorSuccess(Object federationUserInput, LFCardLinkedCardModel cardModel);
        /**
         * error is null when the federation finished with a null results map, so implementations
         * must handle a null error.
         */
        void onFederatorFailure(Object federationUserInput, LFCardLinkedCardModel cardModel, LMCardLinkedAddCardFederator.AddCardFederatorError error);
    }

    /**
     * All five collaborators are required. Validate.notNull throws IllegalArgumentException on
     * null, so a missing dependency fails here rather than later inside a loader.
     */
    public LMCardLinkedAddCardFederator(LMConfigurationManager configurationManager, LMNetQueueManager netQueueManager, Listener listener, LMDeviceManager deviceManager, LMApplicationManager applicationManager) {
        Validate.notNull(configurationManager);
        Validate.notNull(netQueueManager);
        Validate.notNull(listener);
        Validate.notNull(deviceManager);
        Validate.notNull(applicationManager);

        mConfigurationManager = configurationManager;
        mNetQueueManager = netQueueManager;
        mListener = listener;
        mDeviceManager = deviceManager;
        mApplicaitonManager = applicationManager;
    }

    /**
     * Returns false without starting anything when the guards reject the call; otherwise it
     * returns whatever the federation's execute reports. email and phone may be null, since
     * FederationInput does not check them.
     */
    public boolean addCard(LFCardLinkedCardModel cardModel, LMCardLinkedUserInfo userInfo, String email,
                           String phone, boolean termsOfServiceAccepted,
                           LMCardLinkedNotificationType notificationType) {
        // This guard means FederationInput below is always built with TOS accepted set to true,
        // and that value later goes into the add-card request.
        if (!termsOfServiceAccepted) {
            LFLog.assertFail("LFCardLinked", "Trying to add card without accepting terms of service!");
            return false;
        }

        // UNKNOWN is rejected here because prepareCreateUserLoader and
        // prepareUpdateUserNotificationLoader both send the notification type to the server.
        if (notificationType == LMCardLinkedNotificationType.UNKNOWN) {
            LFLog.assertFail("LFCardLinked", "Trying to add card with unknown notification type!");
            return false;
        }

        // The FederationInput constructor validates cardModel and userInfo, so a null userInfo
        // throws here, before isCardLinkedAccountCreated is called on it below.
        FederationInput input = new FederationInput(cardModel, userInfo, email, phone, true, notificationType);

        LMFederationUnit createUserFederationUnit = new LMLoaderFederationUnit(new LMCardLinkedCreateUserLoader(mConfigurationManager, mDeviceManager, mApplicaitonManager), FEDERATION_TAG_CREATE_USER, this);
        LMFederationUnit getUserTokenFederationUnit = new LMLoaderFederationUnit(new LMCardLinkedGetYUBTokenLoader(mConfigurationManager, mDeviceManager, mApplicaitonManager), FEDERATION_TAG_GET_USER_TOKEN, this);
        LMFederationUnit registerCardFederationUnit = new LMLoaderFederationUnit(new LMCardLinkedYUBRegisterCardLoader(), FEDERATION_TAG_REGISTER_CARD, this);
        LMFederationUnit addCardFederationUnit = new LMLoaderFederationUnit(new LMCardLinkedAddUserCardLoader(mConfigurationManager, mDeviceManager, mApplicaitonManager), FEDERATION_TAG_ADD_CARD, this);
        LMFederationUnit updateUserNotificationFederationUnit = new LMLoaderFederationUnit(new LMCardLinkedUpdateUserLoader(mConfigurationManager, mDeviceManager, mApplicaitonManager), FEDERATION_TAG_UPDATE_USER_NOTIFICATION, this);

        List<LMFederationUnit> units;
        // Skipping the create-user unit for an existing account leaves tag 10 out of the results
        // map. prepareGetYUBTokenLoader and getFederationError both treat that absent entry as
        // nothing to check.
        if (!userInfo.isCardLinkedAccountCreated()) {
            units = LFCollectionUtils.listOf(createUserFederationUnit, getUserTokenFederationUnit, registerCardFederationUnit, addCardFederationUnit, updateUserNotificationFederationUnit );
        } else {
            units = LFCollectionUtils.listOf(getUserTokenFederationUnit, registerCardFederationUnit, addCardFederationUnit, updateUserNotificationFederationUnit);
        }

        // createFederation is protected so a subclass can swap in a different federation. The
        // listener must be set before execute so the completion callback is not missed.
        mFederation = createFederation(units);
        mFederation.setFederationListener(this);
        return mFederation.execute(input);
    }

    /**
     * True only while a federation exists and has not finished. After cancelAddingCard it reports
     * false, because the field is cleared.
     */
    public boolean isAddingCard() {
        return mFederation != null && !mFederation.isDone();
    }

    public void cancelAddingCard() {
        if (mFederation != null) {
            mFederation.cancelFederation();
            // Clearing the field lets a later addCard start fresh and makes isAddingCard return
            // false right away.
            mFederation = null;
        }
    }

    /**
     * Invoked by the federation before each unit runs. Returning false reports that the loader
     * could not be prepared for this tag. Each helper both checks that the earlier unit it depends
     * on succeeded and fills in its own request.
     */
    @Override
    public boolean prepareLoader(final LFLoader loader, final int federationTag, final Object federationInput, final Map<Integer, LMFederationUnit> federationUnitResults) {
        // The input is the FederationInput passed to execute in addCard. Any other type means the
        // federation was started some other way, and no unit can be prepared.
        if (!(federationInput instanceof FederationInput)) {
            LFLog.assertFail("LFCardLinked", "Federator prepareLoader received wrong federation input type!");
            return false;
        }
        boolean result = false;
        FederationInput input = (FederationInput)federationInput;

        // Each case below matches a tag used in addCard. An unmatched tag means a unit was
        // registered with a tag this class does not know.
        switch (federationTag) {
            case FEDERATION_TAG_CREATE_USER:
                result = prepareCreateUserLoader(loader, input);
                break;
            case FEDERATION_TAG_GET_USER_TOKEN:
                result = prepareGetYUBTokenLoader(loader, input, federationUnitResults);
                break;
            case FEDERATION_TAG_REGISTER_CARD:
                result = prepareRegisterCardLoader(loader, input, federationUnitResults);
                break;
            case FEDERATION_TAG_ADD_CARD:
                result = prepareAddCardLoader(loader, input, federationUnitResults);
                break;
            case FEDERATION_TAG_UPDATE_USER_NOTIFICATION:
                result = prepareUpdateUserNotificationLoader(loader, input, federationUnitResults);
                break;
            default:
                LFLog.assertFail("LFCardLinked", "Federator prepareLoader received unknown loader type!");
                return false;
        }
        return result;

    }

    /**
     * The first unit has no dependencies, so it builds its request only from the user's info,
     * email, phone and notification type.
     */
    protected boolean prepareCreateUserLoader(LFLoader loader, FederationInput input) {
        if (!(loader instanceof LMCardLinkedCreateUserLoader)) {
            LFLog.assertFail("LFCardLinked", "Preparing Create User Loader received wrong loader type!");
            return false;
        }

        LMCardLinkedCreateUserLoader createUserLoader = (LMCardLinkedCreateUserLoader)loader;
        // Whether the request can be formed is decided inside the create-user loader; a false
        // result here stops this unit.
        if (!createUserLoader.formCardLinkedCreateUserRequest(input.getCardLinkedUserInfo(), input.getEmail(), input.getPhone(), input.getNotificationType())) {
            LFLog.assertFail("LFCardLinked", "Could not form create user loader!");
            return false;
        }
        return true;
    }

    /**
     * Also acts as the gate after user creation. When tag 10 is in the results map and failed, the
     * token step is refused. When it succeeded, the listener is told that the account now exists.
     */
    protected boolean prepareGetYUBTokenLoader(LFLoader loader, FederationInput input, Map<Integer, LMFederationUnit> federationUnitResults) {
        if (!(loader instanceof LMCardLinkedGetYUBTokenLoader)) {
            LFLog.assertFail("LFCardLinked", "Preparing Get YUB Token Loader received wrong loader type!");
            return false;
        }

        // The entry is null when the account already existed, because addCard then leaves the
        // create-user unit out of the list, so no check is needed.
        LMFederationUnit createUserFederationUnit = federationUnitResults.get(FEDERATION_TAG_CREATE_USER);
        if (createUserFederationUnit != null) {
            if (!createUserFederationUnit.isSuccessful()) {
                return false;
            } else {
                // This is called at preparation time, before the token request runs, so the
                // listener learns of the new account even if a later step fails.
                mListener.onFederatorCreatedUser();
            }
        }

        LMCardLinkedGetYUBTokenLoader getYUBTokenLoader = (LMCardLinkedGetYUBTokenLoader)loader;
        if (!getYUBTokenLoader.formCardLinkedGetYUBTokenRequest(input.getCardLinkedUserInfo())) {
            LFLog.assertFail("LFCardLinked", "Could not form Get YUB Token Loader!");
            return false;
        }
        return true;
    }

    /**
     * Requires the token unit's result to be an LMCardLinkedYUBTokenInfo, which is passed with the
     * card and user info into the YUB registration request.
     */
    protected boolean prepareRegisterCardLoader(LFLoader loader, FederationInput input, Map<Integer, LMFederationUnit> federationUnitResults) {
        if (!(loader instanceof LMCardLinkedYUBRegisterCardLoader)) {
            LFLog.assertFail("LFCardLinked", "Preparing Register Card Loader received wrong loader type!");
            return false;
        }

        // There is no null check on this lookup. The token unit is in both lists built by addCard,
        // so it always precedes registration.
        LMFederationUnit getYUBTokenFederationUnit = federationUnitResults.get(FEDERATION_TAG_GET_USER_TOKEN);
        if (getYUBTokenFederationUnit.isSuccessful()) {
            // A successful unit with an unexpected result type is treated as a preparation failure
            // and is not cast blindly.
            if (!(getYUBTokenFederationUnit.getResult() instanceof LMCardLinkedYUBTokenInfo)) {
                LFLog.assertFail("LFCardLinked", "Get yub token federation returned wrong result type!");
                return false;
            }
            LMCardLinkedYUBTokenInfo yubTokenInfo = (LMCardLinkedYUBTokenInfo)getYUBTokenFederationUnit.getResult();

            LMCardLinkedYUBRegisterCardLoader registerCardLoader = (LMCardLinkedYUBRegisterCardLoader)loader;
            if (!registerCardLoader.formCardLinkedYUBRegisterCardRequest(input.getCardLinkedCardModel(), input.getCardLinkedUserInfo(), yubTokenInfo)) {
                LFLog.assertFail("LFCardLinked", "Could not form YUB register card loader!");
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Builds the add-card request from the card model returned by YUB registration, not from the
     * caller's card model, so the third-party token issued by registration is what gets sent.
     */
    protected boolean prepareAddCardLoader(LFLoader loader, FederationInput input, Map<Integer, LMFederationUnit> federationUnitResults) {
        if (!(loader instanceof LMCardLinkedAddUserCardLoader)) {
            LFLog.assertFail("LFCardLinked", "Preparing Create User Loader received wrong loader type!");
            return false;
        }

        // The register-card unit is in both unit lists, so its entry is expected to be in the map
        // by the time this step is prepared.
        LMFederationUnit registerCardFederationUnit = federationUnitResults.get(FEDERATION_TAG_REGISTER_CARD);

        if (registerCardFederationUnit.isSuccessful()) {
            if (!(registerCardFederationUnit.getResult() instanceof LFCardLinkedCardModel)) {
                LFLog.assertFail("LFCardLinked", "Register Card federation returned wrong result type!");
                return false;
            }

            LFCardLinkedCardModel cardModel = (LFCardLinkedCardModel)registerCardFederationUnit.getResult();
            // An empty or null third-party token stops the add-card step without an assertion log.
            // Registration may have succeeded but produced no token to link.
            if (TextUtils.isEmpty(cardModel.getThirdPartyCardToken())) {
                return false;
            }

            LMCardLinkedAddUserCardLoader addUserCardLoader = (LMCardLinkedAddUserCardLoader)loader;
            // isTOSAccepted is always true here, because addCard refuses to run otherwise and
            // constructs the input with true.
            if (!addUserCardLoader.formCardLinkedAddUserCardRequest(cardModel, input.getCardLinkedUserInfo(), input.isTOSAccepted())) {
                LFLog.assertFail("LFCardLinked", "Could not form Add Card Loader!");
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Runs last and only after the add-card unit succeeded. It sends the user info, notification
     * type, phone and email so the account's notification preferences match what the caller chose.
     */
    protected boolean prepareUpdateUserNotificationLoader(LFLoader loader, FederationInput input, Map<Integer, LMFederationUnit> federationUnitResults) {
        if (!(loader instanceof LMCardLinkedUpdateUserLoader)) {
            LFLog.assertFail("LFCardLinked", "Preparing Update User Notification Loader received wrong loader type!");
            return false;
        }

        LMFederationUnit addCardFederationUnit = federationUnitResults.get(FEDERATION_TAG_ADD_CARD);

        if (addCardFederationUnit.isSuccessful()) {
            LMCardLinkedUpdateUserLoader updateUserLoader = (LMCardLinkedUpdateUserLoader)loader;
            return updateUserLoader.formCardLinkedUpdateUserRequest(input.getCardLinkedUserInfo(), input.getNotificationType(), input.getPhone(), input.getEmail());
        }
        return false;
    }

    /**
     * Called once when the sequential federation finishes. It reports failure if the results map
     * is null or any unit in it failed; otherwise it builds the success model from the register
     * and add results.
     */
    @Override
    public void onFederationComplete(final LMLoaderFederation federation, final Map<Integer, LMFederationUnit> federationUnitResults) {
        // The cast relies on addCard always passing a FederationInput to execute.
        FederationInput input = (FederationInput)federation.getFederationInput();

        // On failure the listener gets the caller's original card model, because no server-side
        // model is guaranteed to exist.
        if (federationUnitResults == null || !isFederationSuccessful(federationUnitResults)) {
            AddCardFederatorError error = getFederationError(federationUnitResults);
            mListener.onFederatorFailure(input, input.getCardLinkedCardModel(), error);
            return;
        }

        // On success both the register and add units must be present. The checks below log and
        // return when either is missing or has the wrong result type.
        LMFederationUnit registerCardFederationUnit = federationUnitResults.get(FEDERATION_TAG_REGISTER_CARD);
        if (registerCardFederationUnit == null) {
            LFLog.assertFail("LFCardLinked", "Register Card unit should not be null at this point!");
            return;
        }
        LMFederationUnit addCardFederationUnit = federationUnitResults.get(FEDERATION_TAG_ADD_CARD);
        if (addCardFederationUnit == null) {
            LFLog.assertFail("LFCardLinked", "Add Card unit should not be null at this point!");
            return;
        }

        // Only the add result is type-checked here. The register result's type was already checked
        // in prepareAddCardLoader before the add step could run.
        Object addCardResultObject = addCardFederationUnit.getResult();
        if (!(addCardResultObject instanceof LFCardLinkedCardModel)) {
            LFLog.assertFail("LFCardLinked", "Add Card result is not of type LFCardLinkedCardModel");
            return;
        }

        LFCardLinkedCardModel registerCardResultModel = (LFCardLinkedCardModel)registerCardFederationUnit.getResult();
        LFCardLinkedCardModel addCardResultModel = (LFCardLinkedCardModel)addCardResultObject;

        // The added card result lacks number and brand; take them from the registered card.
        addCardResultModel.setNumber(registerCardResultModel.getNumber());
        addCardResultModel.setBrand(registerCardResultModel.getBrand());

        mListener.onFederatorSuccess(federation.getFederationInput(), addCardResultModel);
    }

    /**
     * Checks every unit in the map, whatever its tag. An empty map counts as successful, because
     * the loop never runs.
     */
    private boolean isFederationSuccessful(Map<Integer, LMFederationUnit> federationUnitResults) {
        for (Integer key : federationUnitResults.keySet()) {
            if (!federationUnitResults.get(key).isSuccessful()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds the error from the first failed unit in tag order. Example: if tags 10 and 20
     * succeeded and tag 30 failed with a loader error object of INVALID_SIGNATURE, the result has
     * type FailedToRegisterCardWithYUB and reason INVALID_PARAMS. The message is set only when the
     * unit's error payload is an LMCardLinkedLoaderError.
     */
    protected AddCardFederatorError getFederationError(Map<Integer, LMFederationUnit> federationUnitResults) {
        AddCardFederatorError federationError = null;
        // A null map yields a null error, which onFederationComplete passes straight to the
        // listener.
        if (federationUnitResults == null) {
            return null;
        }

        // Report the first failed unit in execution order.
        int [] tags = new int[]{FEDERATION_TAG_CREATE_USER, FEDERATION_TAG_GET_USER_TOKEN, FEDERATION_TAG_REGISTER_CARD, FEDERATION_TAG_ADD_CARD, FEDERATION_TAG_UPDATE_USER_NOTIFICATION};
        // Tags missing from the map, such as create user for an existing account, are skipped by
        // the null check below.
        for (int tag : tags) {
            Integer tagObject = tag;
            LMFederationUnit unit = federationUnitResults.get(tagObject);
            if (unit != null && !unit.isSuccessful()) {
                federationError = new AddCardFederatorError();
                LMCardLinkedLoaderError cardLinkedLoaderError = null;
                LFError error = unit.getError();
                // When the payload is not a card-linked loader error, cardLinkedLoaderError stays
                // null. The reason helpers then return UNKNOWN and errorMessage stays null.
                if (error != null && error.getPayload() instanceof  LMCardLinkedLoaderError) {
                    cardLinkedLoaderError = ((LMCardLinkedLoaderError)error.getPayload());
                    federationError.errorMessage = cardLinkedLoaderError.getErrorMessage();
                }

                // The switch uses the boxed tag, and Java unboxes it against the int constants.
                // Each case pairs an error type with the reason mapper for that loader.
                switch (tagObject) {
                    case FEDERATION_TAG_CREATE_USER:
                        federationError.errorType = AddCardFederatorErrorType.FailedToCreateCardLinkedUser;
                        federationError.errorReason = getCreateUserLoaderErrorReason(cardLinkedLoaderError);
                        break;
                    case FEDERATION_TAG_GET_USER_TOKEN:
                        federationError.errorType = AddCardFederatorErrorType.FailedToGetYUBTokens;
                        federationError.errorReason = getYubUserTokenLoaderErrorReason(cardLinkedLoaderError);
                        break;
                    case FEDERATION_TAG_REGISTER_CARD:
                        federationError.errorType = AddCardFederatorErrorType.FailedToRegisterCardWithYUB;
                        federationError.errorReason = getYubRegisterCardLoaderErrorReason(cardLinkedLoaderError);
                        break;
                    case FEDERATION_TAG_ADD_CARD:
                        federationError.errorType = AddCardFederatorErrorType.FailedToAddCard;
                        federationError.errorReason = getAddUserCardLoaderErrorReason(cardLinkedLoaderError);
                        break;
                    case FEDERATION_TAG_UPDATE_USER_NOTIFICATION:
                        federationError.errorType = AddCardFederatorErrorType.FailedToUpdateUserNotificationPreference;
                        federationError.errorReason = getUpdateUserLoaderErrorReason(cardLinkedLoaderError);
                        break;
                    default:
                        break;
                }

                // Stops after the first failed unit, so later failures are never reported.
                break;
            }
        }
        // Stays null if no unit in the map failed. That cannot happen when it is called after
        // isFederationSuccessful returned false for a non-null map.
        return federationError;
    }

    /**
     * Maps the create-user loader's error enum to a reason, defaulting to UNKNOWN when there is no
     * loader error or no error object. The four mappers below follow the same pattern for their
     * own loaders.
     */
    private AddCardFederatorErrorReason getCreateUserLoaderErrorReason(LMCardLinkedLoaderError loaderError) {
        AddCardFederatorErrorReason reason = AddCardFederatorErrorReason.UNKNOWN;
        if (loaderError != null && loaderError.getErrorObject() != null) {
            // The cast assumes the create-user loader always stores its own ErrorType as the error
            // object. Any other type would throw ClassCastException here.
            LMCardLinkedCreateUserLoader.ErrorType error = (LMCardLinkedCreateUserLoader.ErrorType)loaderError.getErrorObject();
            switch (error) {
                case UNABLE_PARSE_RESPONSE:
                    reason = AddCardFederatorErrorReason.UNABLE_PARSE_RESPONSE;  break;
                case USER_ID_EMPTY:
                    reason = AddCardFederatorErrorReason.EMPTY_USER_ID; break;
                case SERVER_ERROR:
                    reason = AddCardFederatorErrorReason.SERVER_ERROR;  break;
                case INVALID_PHONE_NUMBER:
                    reason = AddCardFederatorErrorReason.INVALID_PHONE_NUMBER; break;
                case UNKNOWN:
                    reason = AddCardFederatorErrorReason.UNKNOWN;  break;
                default:
                    LFLog.assertFail("LFCardLinked", "Unhandled enum: " + error);
                    reason = AddCardFederatorErrorReason.UNKNOWN;  break;
            }
        }
        return reason;
    }

    private AddCardFederatorErrorReason getYubUserTokenLoaderErrorReason(LMCardLinkedLoaderError loaderError) {
        AddCardFederatorErrorReason reason = AddCardFederatorErrorReason.UNKNOWN;
        if (loaderError != null && loaderError.getErrorObject() != null) {
            LMCardLinkedGetYUBTokenLoader.LMCardLinkedGetYubTokenLoaderErrorType error = (LMCardLinkedGetYUBTokenLoader.LMCardLinkedGetYubTokenLoaderErrorType)loaderError.getErrorObject();
            switch (error) {
                case UNABLE_PARSE_RESPONSE:
                    reason = AddCardFederatorErrorReason.UNABLE_PARSE_RESPONSE;  break;
                case HTTP_FAILURE:
                    reason = AddCardFederatorErrorReason.HTTP_FAILURE; break;
                case MISSING_TOKENS:
                    reason = AddCardFederatorErrorReason.MISSING_YUB_TOKENS;  break;
                case UNKNOWN:
                    reason = AddCardFederatorErrorReason.UNKNOWN;  break;
                default:
                    LFLog.assertFail("LFCardLinked", "Unhandled enum: " + error);
                    reason = AddCardFederatorErrorReason.UNKNOWN;  break;
            }
        }
        return reason;
    }

    /**
     * Several distinct request-validation errors from YUB registration all map to INVALID_PARAMS;
     * only card-number, already-linked and card-limit errors keep their own reason.
     */
    private AddCardFederatorErrorReason getYubRegisterCardLoaderErrorReason(LMCardLinkedLoaderError loaderError) {
        AddCardFederatorErrorReason reason = AddCardFederatorErrorReason.UNKNOWN;
        if (loaderError != null && loaderError.getErrorObject() != null) {
            LMCardLinkedYUBRegisterCardLoader.LMCardLinkedYubRegisterCardLoaderErrorType error = (LMCardLinkedYUBRegisterCardLoader.LMCardLinkedYubRegisterCardLoaderErrorType)loaderError.getErrorObject();
            switch (error) {
                case UNABLE_PARSE_RESPONSE:
                    reason = AddCardFederatorErrorReason.UNABLE_PARSE_RESPONSE;  break;
                case MISSING_PARAMS:
                case INVALID_PUBLISHER_ID:
                case INVALID_SIGNATURE:
                case EXPIRED_TIMESTAMP:
                case MISSING_TOKEN:
                    reason = AddCardFederatorErrorReason.INVALID_PARAMS; break;
                case INVALID_CREDIT_CARD_NUMBER:
                    reason = AddCardFederatorErrorReason.INVALID_CREDIT_CARD_NUMBER;  break;
                case INVALID_CREDIT_CARD_LINKED_TO_OTHER_ACCOUNT:
                    reason = AddCardFederatorErrorReason.CARD_LINKED_TO_OTHER_ACCOUNT;  break;
                case LIMIT_MAX_CARD_REACHED:
                    reason = AddCardFederatorErrorReason.MAX_CARDS_LIMIT_REACHED;  break;
                case UNKNOWN:
                    reason = AddCardFederatorErrorReason.UNKNOWN;  break;
                default:
                    LFLog.assertFail("LFCardLinked", "Unhandled enum: " + error);
                    reason = AddCardFederatorErrorReason.UNKNOWN;  break;
            }
        }
        return reason;
    }

    /**
     * EMPTY_YUB_TOKEN maps to MISSING_YUB_TOKENS, the same reason the token loader gives for
     * MISSING_TOKENS, so callers see one reason for missing tokens at either step.
     */
    private AddCardFederatorErrorReason getAddUserCardLoaderErrorReason(LMCardLinkedLoaderError loaderError) {
        AddCardFederatorErrorReason reason = AddCardFederatorErrorReason.UNKNOWN;
        if (loaderError != null && loaderError.getErrorObject() != null) {
            LMCardLinkedAddUserCardLoader.LMCardLinkedAddUserCardLoaderErrorType error = (LMCardLinkedAddUserCardLoader.LMCardLinkedAddUserCardLoaderErrorType)loaderError.getErrorObject();
            switch (error) {
                case UNABLE_PARSE_RESPONSE:
                    reason = AddCardFederatorErrorReason.UNABLE_PARSE_RESPONSE;  break;
                case EMPTY_YUB_TOKEN:
                    reason = AddCardFederatorErrorReason.MISSING_YUB_TOKENS; break;
                case RESOURCE_NOT_FOUND:
                    reason = AddCardFederatorErrorReason.RESOURCE_NOT_FOUND;  break;
                case SERVER_ERROR:
                    reason = AddCardFederatorErrorReason.SERVER_ERROR;  break;
                case UNKNOWN:
                    reason = AddCardFederatorErrorReason.UNKNOWN;  break;
                default:
                    LFLog.assertFail("LFCardLinked", "Unhandled enum: " + error);
                    reason = AddCardFederatorErrorReason.UNKNOWN;  break;
            }
        }
        return reason;
    }

    /**
     * Only BAD_REQUEST and RESOURCE_NOT_FOUND get their own reason for the notification update;
     * all other cases map to UNKNOWN.
     */
    private AddCardFederatorErrorReason getUpdateUserLoaderErrorReason(LMCardLinkedLoaderError loaderError) {
        AddCardFederatorErrorReason reason = AddCardFederatorErrorReason.UNKNOWN;
        if (loaderError != null && loaderError.getErrorObject() != null) {
            LMCardLinkedUpdateUserLoader.LMCardLinkedUpdateUserLoaderErrorType error = (LMCardLinkedUpdateUserLoader.LMCardLinkedUpdateUserLoaderErrorType)loaderError.getErrorObject();
            switch (error) {
                case BAD_REQUEST:
                    reason = AddCardFederatorErrorReason.BAD_REQUEST; break;
                case RESOURCE_NOT_FOUND:
                    reason = AddCardFederatorErrorReason.RESOURCE_NOT_FOUND; break;
                case UNKNOWN:
                    reason = AddCardFederatorErrorReason.UNKNOWN;  break;
                default:
                    LFLog.assertFail("LFCardLinked", "Unhandled enum: " + error);
                    reason = AddCardFederatorErrorReason.UNKNOWN;  break;
            }
        }
        return reason;
    }

    /**
     * Units run one after another on the network queue. That order lets each prepare step read the
     * results of the earlier units.
     */
    protected LMLoaderFederation createFederation(List<LMFederationUnit> units) {
        return LMLoaderFederation.createSequentialFederation(units, mNetQueueManager);
    }

    /**
     * Immutable bundle passed to the federation in execute and handed back in every prepareLoader
     * call and in onFederationComplete.
     */
    public static class FederationInput {
        private LFCardLinkedCardModel mCardModel;
        private LMCardLinkedUserInfo mUserInfo;
        private String mEmail;
        private String mPhone;
        private boolean mTOSAccepted;
        private LMCardLinkedNotificationType mNotificationType;

        public FederationInput(LFCardLinkedCardModel cardModel, LMCardLinkedUserInfo userInfo, String email, String phone,
                               boolean tosAccepted, LMCardLinkedNotificationType notificationType) {
            // Only the card model and user info are required; email, phone and notification type
            // are stored as given, even when null.
            Validate.notNull(cardModel);
            Validate.notNull(userInfo);

            mCardModel = cardModel;
            mUserInfo = userInfo;
            mEmail = email;
            mPhone = phone;
            mTOSAccepted = tosAccepted;
            mNotificationType = notificationType;
        }

        public LFCardLinkedCardModel getCardLinkedCardModel() {
            return mCardModel;
        }

        public LMCardLinkedUserInfo getCardLinkedUserInfo() {
            return mUserInfo;
        }

        public String getEmail() {
            return mEmail;
        }

        public String getPhone() {
            return mPhone;
        }

        public LMCardLinkedNotificationType getNotificationType() {
            return mNotificationType;
        }

        public boolean isTOSAccepted() {
            return mTOSAccepted;
        }
    }

    /**
     * Package-private. UNKNOWN is never assigned by getFederationError, which always picks one of
     * the five step-specific values.
     */
    enum AddCardFederatorErrorType {
        UNKNOWN,
        FailedToCreateCardLinkedUser,
        FailedToGetYUBTokens,
        FailedToRegisterCardWithYUB,
        FailedToAddCard,
        FailedToUpdateUserNotificationPreference,
    }

    /**
     * Shared across all loaders. Each step maps its own loader error enum onto this set, with
     * UNKNOWN as the fallback.
     */
    public enum AddCardFederatorErrorReason {
        UNABLE_PARSE_RESPONSE,
        BAD_REQUEST,
        RESOURCE_NOT_FOUND,
        SERVER_ERROR,
        INVALID_PARAMS,
        EMPTY_USER_ID,
        INVALID_PHONE_NUMBER,
        HTTP_FAILURE,
        MISSING_YUB_TOKENS,
        INVALID_CREDIT_CARD_NUMBER,
        CARD_LINKED_TO_OTHER_ACCOUNT,
        MAX_CARDS_LIMIT_REACHED,
        UNKNOWN,
    }

    /**
     * Plain holder with package-private fields and no accessors, filled in only by
     * getFederationError. errorMessage is null unless the failed unit's payload carried a loader
     * error.
     */
    public static class AddCardFederatorError {
        AddCardFederatorErrorReason errorReason;
        AddCardFederatorErrorType errorType;
        String errorMessage;
    }
}

package com.obletix.mobile.manager.cardlinked;

import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A class containing the result of a user login.
 * <p/>
 * Also provides a {@link #equals(Object)} method, a {@link #hashCode()}
 * implementation and a {@link #toString()} method.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LMCardLinkedUserInfo extends LFModel {

    @JsonProperty("userAccount")
    private LFUserAccountModel mUserAccount;

    @JsonProperty("status")
    private String mStatus;

    @JsonProperty("message")
    private String mMessage;

    @JsonProperty("sessionKey")
    private String mSessionKey;

    @JsonProperty("timestamp")
    private String mTimestamp;

    /**
     * The key is "accCreated". The login binding fills this from its cloeUser flag.
     */
    @JsonProperty("accCreated")
    private boolean mCardLinkedAccountCreated;

    /**
     * This is a primitive, so a response without "numCards" leaves it at 0.
     */
    @JsonProperty("numCards")
    private int mNumberCards;

    /**
     * This key keeps the "m" prefix ("mTosVersion"), unlike the other keys. Changing it changes
     * which JSON value is bound.
     */
    @JsonProperty("mTosVersion")
    private String mTosVersion;

    @JsonProperty("latestTosVersion")
    private String mLatestTosVersion;

    /**
     * This is a primitive, so a missing key reads as false, the same as an explicit non-major
     * answer.
     */
    @JsonProperty("isMajorTosVersion")
    private boolean mIsMajorTosVersion;

    /**
     * Construct an instance of LMCardLinkedUserInfo.
     *
     * @param userAccount The user account model associated with this login.
     * @param status The status of this login.
     * @param message The message returned by CCS for this login.
     * @param sessionKey The session key for this user.
     * @param timestamp The timestamp of the response from CCS.
     */
    public LMCardLinkedUserInfo(LFUserAccountModel userAccount, String status, String message, String sessionKey, String timestamp, boolean cardLinkedAccount, int numberCards, String tosVersion)
    {
        // This form leaves the latest TOS version null and the major-update flag false.
        this(userAccount, status, message, sessionKey, timestamp, cardLinkedAccount, numberCards, tosVersion, null, false);
    }

    /**
     * Construct an instance of LMCardLinkedUserInfo.
     *
     * @param userAccount The user account model associated with this login.
     * @param status The status of this login.
     * @param message The message returned by CCS for this login.
     * @param sessionKey The session key for this user.
     * @param timestamp The timestamp of the response from CCS.
     */
    public LMCardLinkedUserInfo(LFUserAccountModel userAccount, String status, String message, String sessionKey, String timestamp, boolean cardLinkedAccount, int numberCards, String tosVersion, String latestTosVersion, boolean isMajorTosVersion)
    {
        super();
        mUserAccount = userAccount;
        mStatus = status;
        mMessage = message;
        mSessionKey = sessionKey;
        mTimestamp = timestamp;
        mCardLinkedAccountCreated = cardLinkedAccount;
        mNumberCards = numberCards;
        mTosVersion = tosVersion;
        mLatestTosVersion = latestTosVersion;
        mIsMajorTosVersion = isMajorTosVersion;
    }

    /**
     * Empty package scoped constructor.
     */
    LMCardLinkedUserInfo()
    {
    }

    /**
     * The user account model associated with the login.
     *
     * @return The user account model.
     */
    public LFUserAccountModel getUserAccount() {
        return mUserAccount;
    }

    /**
     * Set the user account model for the login.
     *
     * @param userAccount The new user account model.
     */
    public void setUserAccount(LFUserAccountModel userAccount) {
        mUserAccount = userAccount;
    }

    /**
     * The status of the user login.
     *
     * @return The status.
     */
    public String getStatus() {
        return mStatus;
    }

    /**
     * Set the status of the user login.
     *
     * @param status The new status.
     */
    public void setStatus(String status) {
        mStatus = status;
    }

    /**
     * Get the message supplied by CCS.
     *
     * @return The message string.
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * Set the message supplied by CCS.
     *
     * @param message The new message string.
     */
    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * Get the session key for the login session.
     *
     * @return The session key.
     */
    public String getSessionKey() {
        return mSessionKey;
    }

    /**
     * Set the session key.
     *
     * @param sessionKey The new session key.
     */
    public void setSessionKey(String sessionKey) {
        mSessionKey = sessionKey;
    }

    /**
     * Get the time stamp of the login session.
     *
     * @return The time stamp.
     */
    public String getTimestamp() {
        return mTimestamp;
    }

    /**
     * Set the time stamp of the login session.
     *
     * @param timestamp The new time stamp.
     */
    public void setTimestamp(String timestamp) {
        mTimestamp = timestamp;
    }

    /**
     * Get the value indicating whether the CardLinked account has been created.
     *
     * @return bool indicating CardLinked account has been created.
     */
    public boolean isCardLinkedAccountCreated() {
        return mCardLinkedAccountCreated;
    }

    /**
     * Set the value indicating whether or not the CardLinked account has been created.
     *
     * @param cardLinkedAccountCreated Indicates whether or not the CardLinked account has been created.
     */
    public void setCardLinkedAccountCreated(boolean cardLinkedAccountCreated) {
        mCardLinkedAccountCreated = cardLinkedAccountCreated;
    }

    /**
     * Get the number of cards on file with CCS.
     *
     * @return int indicating the number of cards.
     */
    public int getNumberCards() {
        return mNumberCards;
    }

    /**
     * Set the number of cards on file with CCS.
     *
     * @param numberCards The number of cards.
     */
    public void setNumberCards(int numberCards){
        mNumberCards = numberCards;
    }

    /**
     * Get the current TOS version the user has accepted.
     *
     * @return String indicating the TOS version the user has accepted.
     */
    public String getTosVersion() { return mTosVersion; }

    /**
     * Sets the current TOS version the user has accepted.
     *
     * @param tosVersion The TOS version the user has accepted.
     */
    public void setTosVersion(String tosVersion){
        mTosVersion = tosVersion;
    }

    /**
     * Get the latest TOS version that exists.
     *
     * @return String indicating the latest version.
     */
    public String getLatestTosVersion() {
        return mLatestTosVersion;
    }

    /**
     * Set the latest TOS version that exists.
     *
     * @param latestTosVersion String containing the new latest TOS version that exists.
     */
    public void setLatestTosVersion(String latestTosVersion) {
        mLatestTosVersion = latestTosVersion;
    }

    /**
     * Get boolean indicating if there is a major TOS update.
     *
     * @return boolean indicating if there is a major TOS update.
     */
    public boolean getIsMajorTosVersion() {
        return mIsMajorTosVersion;
    }

    /**
     * Set boolean indicating if there is a major TOS update.
     *
     * @param isMajorTosVersion boolean indicating if there is a major TOS update.
     */
    public void setIsMajorTosVersion(boolean isMajorTosVersion) {
        mIsMajorTosVersion = isMajorTosVersion;
    }

    /**
     * Two instances are equal only when all ten fields match. Null string or object fields match
     * only null. The getClass() test means a subclass instance never equals a plain instance.
     * State held by LFModel is not compared. A field added here must also be added to hashCode, or
     * equal objects could hash differently.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        LMCardLinkedUserInfo other = (LMCardLinkedUserInfo) obj;

        // Each step is skipped through && once an earlier field differs, so later comparisons run
        // only while everything so far matched.
        boolean returnValue = true;

        returnValue = (returnValue) && (mCardLinkedAccountCreated == other.mCardLinkedAccountCreated);
        returnValue = (returnValue) && (mNumberCards == other.mNumberCards);
        returnValue = (returnValue) && (mTosVersion == null ? other.mTosVersion == null : mTosVersion.equals(other.mTosVersion));
        returnValue = (returnValue) && (mMessage == null ? other.mMessage == null : mMessage.equals(other.mMessage));
        returnValue = (returnValue) && (mSessionKey == null ? other.mSessionKey == null : mSessionKey.equals(other.mSessionKey));
        returnValue = (returnValue) && (mStatus == null ? other.mStatus == null : mStatus.equals(other.mStatus));
        returnValue = (returnValue) && (mTimestamp == null ? other.mTimestamp == null : mTimestamp.equals(other.mTimestamp));
        returnValue = (returnValue) && (mUserAccount == null ? other.mUserAccount == null : mUserAccount.equals(other.mUserAccount));
        returnValue = (returnValue) && (mLatestTosVersion == null ? other.mLatestTosVersion == null : mLatestTosVersion.equals(other.mLatestTosVersion));
        returnValue = (returnValue) && (mIsMajorTosVersion == other.mIsMajorTosVersion);

        return returnValue;
    }

    /**
     * This uses the same ten fields as equals. A null field contributes 0 and a boolean
     * contributes 1 or 0. With every field null, false or 0 the result is 0. With only
     * mNumberCards = 2 it is 2, then 62, 1922, and finally 59582. Large values wrap silently as
     * int arithmetic.
     */
    @Override
    public int hashCode() {
        int result = (mUserAccount != null ? mUserAccount.hashCode() : 0);
        result = 31 * result + (mStatus != null ? mStatus.hashCode() : 0);
        result = 31 * result + (mMessage != null ? mMessage.hashCode() : 0);
        result = 31 * result + (mSessionKey != null ? mSessionKey.hashCode() : 0);
        result = 31 * result + (mTimestamp != null ? mTimestamp.hashCode() : 0);
        result = 31 * result + (mCardLinkedAccountCreated ? 1 : 0);
        result = 31 * result + mNumberCards;
        result = 31 * result + (mTosVersion != null ? mTosVersion.hashCode() : 0);
        result = 31 * result + (mLatestTosVersion != null ? mLatestTosVersion.hashCode() : 0);
        result = 31 * result + (mIsMajorTosVersion ? 1 : 0);

        return result;
    }

    /**
     * String fields are wrapped in single quotes, except the two TOS versions. Null values print
     * as "null". Every field is included as is, the session key among them.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("LMCardLinkedUserInfo");
        sb.append("{mUserAccount=").append(mUserAccount);
        sb.append(", mStatus='").append(mStatus).append('\'');
        sb.append(", mMessage='").append(mMessage).append('\'');
        sb.append(", mSessionKey='").append(mSessionKey).append('\'');
        sb.append(", mTimestamp='").append(mTimestamp).append('\'');
        sb.append(", mCardLinkedAccountCreated=").append(mCardLinkedAccountCreated);
        sb.append(", mNumberCards=").append(mNumberCards);
        sb.append(", mTosVersion=").append(mTosVersion);
        sb.append(", mLatestTosVersion=").append(mLatestTosVersion);
        sb.append(", mIsMajorTosVersion=").append(mIsMajorTosVersion);
        sb.append('}');

        // The LFModel description follows after one space.
        sb.append(" ").append(super.toString());

        return sb.toString();
    }
}

/*
 * Reads a login response from JSON and converts it into an LMCardLinkedUserInfo, building an
 * LFUserAccountModel from the identity fields and turning the text major-TOS flag into a boolean.
 * Fields not listed are ignored on read, and null fields are left out on write.
 */
package com.obletix.mobile.manager.cardlinked.jsonbinding;

import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedUserInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * LMCardLinkedUserLoginInfoBinding is the JSON binding object for a CardLinked user login.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LMCardLinkedUserLoginInfoBinding {

    @JsonProperty("userId")
    public String userId;

    /**
     * Excluded from JSON, so it stays null unless set in code, and that value goes into the
     * account model.
     */
    @JsonIgnore
    public String email;

    @JsonProperty("phoneNumber")
    public String phoneNumber;

    @JsonProperty("status")
    public String status;

    @JsonProperty("message")
    public String message;

    /**
     * Bound, but not passed on by the conversion; only message reaches the result.
     */
    @JsonProperty("msg")
    public String msg;

    @JsonProperty("sessionKey")
    public String sessionKey;

    @JsonProperty("cloeUser")
    public boolean cloeUser;

    @JsonProperty("timestamp")
    public String timestamp;

    @JsonProperty("numCards")
    public int numCards;

    @JsonProperty("msg_code")
    public int msg_code;

    @JsonProperty("user_tos_ver")
    public String tosVersion;

    @JsonProperty("latest_tos_ver")
    public String latestTosVersion;

    /**
     * Text flag: only the exact string 1 yields true, so null, 0 or true all give false.
     */
    @JsonProperty("isMajorTOSVersion")
    public String isMajorTosVersion;

    public LMCardLinkedUserInfo convertToCardLinkedUserInfo() {

        LFUserAccountModel userAccountModel = new LFUserAccountModel(email, phoneNumber, userId, null);
        boolean isMajorTOS = false;
        if ("1".equals(isMajorTosVersion)) {
            isMajorTOS = true;
        }

        return new LMCardLinkedUserInfo(userAccountModel, status, message, sessionKey, timestamp, cloeUser, numCards, tosVersion, latestTosVersion, isMajorTOS);
    }
}

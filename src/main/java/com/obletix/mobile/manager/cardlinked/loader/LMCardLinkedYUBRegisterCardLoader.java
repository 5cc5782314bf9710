/*
 * Builds a form-encoded POST that sends a card number, plus the message and signature from
 * LMCardLinkedYUBTokenInfo, to a base URL read from configuration, then turns the JSON reply into
 * a card model. formCardLinkedYUBRegisterCardRequest validates its inputs, serializes YubParams
 * through getYubPayloadParamJsonString, resolves the address with getURL and hands the request to
 * formRequestWithURLRequest. The reply is bound to LMCardLinkedYubRegisterCardBinding and reaches
 * postProcessData. That method either fills a new LFCardLinkedCardModel with the returned token,
 * last four digits and card type, or puts an LMCardLinkedLoaderError on the error argument.
 * getErrorType maps the server's response_code strings onto the error enum.
 */
package com.obletix.mobile.manager.cardlinked.loader;

import android.net.Uri;
import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFHttpUrlRequest;
import com.obletix.mobile.foundation.loader.LFHttpUrlResponse;
import com.obletix.mobile.foundation.loader.LFJSONLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedCardModel;
import com.obletix.mobile.foundation.util.LFJsonUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedUserInfo;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedYUBTokenInfo;
import com.obletix.mobile.manager.cardlinked.jsonbinding.LMCardLinkedYubRegisterCardBinding;
import com.obletix.mobile.manager.config.LMConfigurationManager;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Registers a user card directly with the Yub server to obtain a card token.
 */
public class LMCardLinkedYUBRegisterCardLoader extends LFJSONLoader<LFCardLinkedCardModel> {
  /**
   * Form field name; the request body is this key, "=", then the URL-encoded JSON built by
   * getYubPayloadParamJsonString.
   */
  public static final String QUERY_PARAM_KEY_YUB_PARAMS = "yub_params";

  public static final String RESPONSE_CODE_SUCCESS = "success";

  /**
   * Serialized as the yub_params JSON, so the snake_case field names become the JSON keys, with
   * the card number nested under params.
   */
  protected static class YubParams {
    @SuppressWarnings("PMD.UnusedPrivateField")
    public String yub_message;
    @SuppressWarnings("PMD.UnusedPrivateField")
    public String yub_signature;
    @SuppressWarnings("PMD.UnusedPrivateField")
    public Params params;

    public YubParams(String yubMessage, String yubSignature, String creditCardNumber) {
      yub_message = yubMessage;
      yub_signature = yubSignature;
      params = new Params(creditCardNumber);
    }

    protected static class Params {
      @SuppressWarnings("PMD.UnusedPrivateField")
      public String credit_card_number;

      public Params(String creditCardNumber) {
        credit_card_number = creditCardNumber;
      }
    }
  }

  //Loader Error type for Yub Register Card
  public enum LMCardLinkedYubRegisterCardLoaderErrorType {
    /**
     * UNABLE_PARSE_RESPONSE and MISSING_TOKEN are set only in postProcessData; the other values,
     * with UNKNOWN as the fallback, come from getErrorType.
     */
    UNABLE_PARSE_RESPONSE,
    MISSING_PARAMS,
    INVALID_PUBLISHER_ID,
    INVALID_SIGNATURE,
    INVALID_CREDIT_CARD_NUMBER,
    INVALID_CREDIT_CARD_LINKED_TO_OTHER_ACCOUNT,
    EXPIRED_TIMESTAMP,
    LIMIT_MAX_CARD_REACHED,
    MISSING_TOKEN,                                              //No token in the response
    UNKNOWN;
  }

  public LMCardLinkedYUBRegisterCardLoader() {
    super(LMCardLinkedYubRegisterCardBinding.class);
  }

  /**
   * Call this method to register the card.
   *
   * @param cardModel card for registering
   */
  public boolean formCardLinkedYUBRegisterCardRequest(LFCardLinkedCardModel cardModel, LMCardLinkedUserInfo userInfo,
                                                      LMCardLinkedYUBTokenInfo tokens) {
    //get form body
    String payload;
    // Stays false on every rejected input or URL failure, so callers get false whenever no request
    // reaches formRequestWithURLRequest.
    boolean request = false;

    // Inputs are checked before anything is built because getYubPayloadParamJsonString
    // dereferences both cardModel and tokens; userInfo is only checked here and is not sent.
    if (cardModel == null) {
      LFLog.assertFail("LFCardLinked", "Trying to register a nil card with YUB");
    } else if (userInfo == null || userInfo.getUserAccount() == null) {
      LFLog.assertFail("LFCardLinked", "Trying to register a card with YUB for a nil user");
    } else if (tokens == null) {
      LFLog.assertFail("LFCardLinked", "Trying to register a card with YUB with nil tokens");
    } else if (TextUtils.isEmpty(cardModel.getNumber())) {
      LFLog.assertFail("LFCardLinked", "Trying to register a card with YUB with empty card number");
    } else {
      String paramValue = getYubPayloadParamJsonString(cardModel, tokens);
      // Example body, before the value is URL-encoded:
      // yub_params={"yub_message":"m","yub_signature":"s","params":{"credit_card_number":"4111..."}}.
      payload = String.format("%s=%s", QUERY_PARAM_KEY_YUB_PARAMS, Uri.encode(paramValue));

      //get url request
      URL url = getURL();
      // getURL returns null when the config key is missing or the string is not a valid URL.
      if (url == null) {
        LFLog.assertFail("LFCardLinked", "LMCardLinkedYUBRegisterCardLoader cannot create URL");
      } else {
        LFHttpUrlRequest urlRequest = new LFHttpUrlRequest(url);
        urlRequest.setRequestMethod("POST");
        urlRequest.setPayload(payload);
        urlRequest.setHeader("Accept", "application/json");
        urlRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");

        request = formRequestWithURLRequest(urlRequest);
      }
    }

    return request;
  }

  @Override
  protected LFCardLinkedCardModel postProcessData(Object object, LFError LFErrorOut) throws Exception {
    LFCardLinkedCardModel model = null;

    // A null object means the reply could not be bound to the binding class; this error carries
    // the real HTTP status from getResponse, while the other error paths use 0.
    if (object == null) {
      LFLog.e("LFCardLinked", "Register Yub user card loader failed: Response was not JSON or wrong format (null)");
      String errorMsg = "no data to post process";

      // provide an error for processors to handle.
      LFHttpUrlResponse response = getResponse();
      LMCardLinkedLoaderError error = new LMCardLinkedLoaderError(response.getResponseCode(), errorMsg, LMCardLinkedYubRegisterCardLoaderErrorType.UNABLE_PARSE_RESPONSE);
      LFErrorOut.setPayload(error);
    } else {
      LMCardLinkedYubRegisterCardBinding binding = (LMCardLinkedYubRegisterCardBinding) object;
      // Any response_code other than exactly "success", including null, is treated as a server
      // error.
      if (!RESPONSE_CODE_SUCCESS.equals(binding.response_code)) {

        //parse type code
        LMCardLinkedLoaderError error = getError(binding);
        LFErrorOut.setPayload(error);
      } else if (TextUtils.isEmpty(binding.token)) {
        LMCardLinkedLoaderError error = new LMCardLinkedLoaderError(0, null, LMCardLinkedYubRegisterCardLoaderErrorType.MISSING_TOKEN);
        LFErrorOut.setPayload(error);
      } else {
        model = new LFCardLinkedCardModel();
        model.setThirdPartyCardToken(binding.token);
        // The number field receives only the last four digits returned by the server, not the
        // number that was sent.
        model.setNumber(binding.cc_last4);
        model.setBrand(binding.cc_type);
      }
    }

    // Null on every error path; callers must read LFErrorOut to learn why.
    return model;
  }

  protected URL getURL() {
    URL url = null;

    // A missing key yields a null URL rather than an exception.
    String baseUrlString = getConfigurationManager().getStringValueForKey("servers.yub.base.url");
    if (baseUrlString == null) {
      LFLog.assertFail("LFCardLinked", "Config keyservers.yub.base.url is not configured");
    } else {
      Uri baseUrl = Uri.parse(baseUrlString);

      // The configured base URL is used unchanged: buildUpon followed directly by build adds no
      // path or query.
      Uri.Builder urlBuilder = baseUrl.buildUpon();
      Uri uri = urlBuilder.build();
      if (uri == null) {
        LFLog.assertFail("LFCardLinked", "Register Yub user card loader failed: Cannot create URL " + urlBuilder);
      } else {
        String urlString = uri.toString();
        // A malformed string is logged and swallowed, leaving url null for the caller to check.
        try {
          url = new URL(urlString);
        } catch (MalformedURLException e) {
          LFLog.assertFail("LFCardLinked", "Register Yub user card loader failed: Cannot create URL " + urlString, e);
        }
      }
    }
    return url;
  }

  protected String getYubPayloadParamJsonString(LFCardLinkedCardModel cardModel, LMCardLinkedYUBTokenInfo tokens) {
    // tokens and cardModel must be non-null here; formCardLinkedYUBRegisterCardRequest checks this
    // before calling.
    YubParams yubParams = new YubParams(tokens.yub_message, tokens.yub_signature, cardModel.getNumber());
    return LFJsonUtils.toJSON(yubParams);
  }

  protected LMCardLinkedLoaderError getError(LMCardLinkedYubRegisterCardBinding binding) {
    String responseType = null;
    // A null binding is tolerated and maps to UNKNOWN through a null response type.
    if (binding != null) {
      responseType = binding.response_code;
    }
    LMCardLinkedYubRegisterCardLoaderErrorType errorType = getErrorType(responseType);
    // Server-reported errors carry HTTP code 0 and no message, so only the enum type tells them
    // apart.
    return new LMCardLinkedLoaderError(0, null, errorType);
  }

  protected LMCardLinkedYubRegisterCardLoaderErrorType getErrorType(String responseType) {
    LMCardLinkedYubRegisterCardLoaderErrorType type;
    // Order matters: the prefix checks run first, so "missing_token" maps to MISSING_PARAMS and
    // "invalid_publisher_id_foo" to INVALID_PUBLISHER_ID, while the remaining codes must match
    // exactly; anything else, including null or empty, is UNKNOWN.
    if (TextUtils.isEmpty(responseType)) {
      type = LMCardLinkedYubRegisterCardLoaderErrorType.UNKNOWN;
    } else if (responseType.startsWith("missing_")) {
      type = LMCardLinkedYubRegisterCardLoaderErrorType.MISSING_PARAMS;
    } else if (responseType.startsWith("invalid_publisher_id")) {
      type = LMCardLinkedYubRegisterCardLoaderErrorType.INVALID_PUBLISHER_ID;
    } else if (responseType.equals("invalid_signature")) {
      type = LMCardLinkedYubRegisterCardLoaderErrorType.INVALID_SIGNATURE;
    } else if (responseType.equals("invalid_credit_card_number")) {
      type = LMCardLinkedYubRegisterCardLoaderErrorType.INVALID_CREDIT_CARD_NUMBER;
    } else if (responseType.equals("timestamp_expired")) {
      type = LMCardLinkedYubRegisterCardLoaderErrorType.EXPIRED_TIMESTAMP;
    } else if (responseType.equals("credit_card_linked_to_other_email")) {
      type = LMCardLinkedYubRegisterCardLoaderErrorType.INVALID_CREDIT_CARD_LINKED_TO_OTHER_ACCOUNT;
    } else if (responseType.equals("max_number_of_cards_limit_reached")) {
      type = LMCardLinkedYubRegisterCardLoaderErrorType.LIMIT_MAX_CARD_REACHED;
    } else {
      type = LMCardLinkedYubRegisterCardLoaderErrorType.UNKNOWN;
    }
    return type;
  }

  /**
   * Protected so subclasses can supply another configuration source; by default it comes from
   * LMManagerFactory.getInstance().
   */
  protected LMConfigurationManager getConfigurationManager() {
    return LMManagerFactory.getInstance().getConfigurationManager();
  }
}

package com.obletix.mobile.manager.print.loader;

import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.print.LMSecurePrintAuthorizationManager;
import com.obletix.mobile.manager.print.model.LMCouponCartModel;
import com.obletix.mobile.manager.shared.encoder.LMCouponsIncEncoder;

/**
 * A loader object designed to get coupons stored in a cart.
 */
public class LMCouponCartLoader extends LMDipLoader<LMCouponCartModel>
{
    private static final String END_POINT = "GetCartCoupons";
    private static final String parameterBase = "T=%s,H=%s,K=%s";

    /**
     * Creates a new LMCouponCartLoader to get coupons under a given cart.
     *  @param configurationManager a {@link LMConfigurationManager} which manages application settings
     * @param dipDataObfuscryptionator a {@link com.obletix.mobile.manager.shared.encoder.LMCouponsIncEncoder} used to encode loader strings.
     * @param registrationManager the registration manager loader will use to authenticate requests.
     */

    public LMCouponCartLoader(LMConfigurationManager configurationManager,
                              LMCouponsIncEncoder dipDataObfuscryptionator,
                              LMSecurePrintAuthorizationManager registrationManager)
    {
        super(configurationManager, dipDataObfuscryptionator, registrationManager, LMCouponCartModel.class);
    }

    /**
     * Form a request using the provided cart id.
     * @param cartId the cart token for a given coupon cart.
     * @return true if the loader successfully formed a request and started a loading. False if an error occurred.
     */

    public boolean formRequest(String cartId)
    {
        String transId = getTransactionId();

        // The parameters are comma-separated key=value pairs: T is the transaction id, H is the
        // print hardware id and K is the cart token. The same transaction id goes into this string
        // and is also passed on, so it appears inside the encoded data and in plain as the tr URL
        // parameter.
        String params = String.format(parameterBase, transId, getPrintHardwareId(), cartId);

        return formDipRequest(END_POINT, transId, params);
    }
}

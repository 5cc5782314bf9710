package com.obletix.mobile.manager.print.loader;

import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.print.LMSecurePrintAuthorizationManager;
import com.obletix.mobile.manager.print.model.LMCouponCartModel;
import com.obletix.mobile.manager.shared.encoder.LMCouponsIncEncoder;

import java.util.List;

/**
 * A loader object designed to create a coupon cart for a list of coupons
 * provided by their coupon id.
 */
public class LMCreateCouponCartLoader extends LMDipLoader<LMCouponCartModel>
{
    private static final String END_POINT = "CreateCart";
    private static final String parameterBase = "T=%s,H=%s,B=%s";

    /**
     * Creates a new LMCreateCouponCartLoader to create a coupon cart containing a list
     * of coupons.
     *  @param configurationManager a {@link LMConfigurationManager} which manages application settings
     * @param dipDataObfuscryptionator a {@link com.obletix.mobile.manager.shared.encoder.LMCouponsIncEncoder} used to encode loader strings.
     * @param registrationManager the registration manager loader will use to authenticate requests.
     */

    public LMCreateCouponCartLoader(LMConfigurationManager configurationManager,
                                    LMCouponsIncEncoder dipDataObfuscryptionator,
                                    LMSecurePrintAuthorizationManager registrationManager)
    {
        super(configurationManager, dipDataObfuscryptionator, registrationManager, LMCouponCartModel.class);
    }

    /**
     * Form a request using the provided list of coupon ids.
     * @param couponIds a List of coupon ids to be placed in a coupon cart.
     * @return true if the loader successfully formed a request and started a loading. False if an error occurred.
     */

    public boolean formRequest(List<Long> couponIds)
    {
        // Joins the ids with "|", so [101, 202, 303] becomes "101|202|303". An empty list leaves B
        // empty, duplicates are kept, and a null element throws NullPointerException.
        String cids = "";

        for (Long cid : couponIds)
        {
            cids += cid.toString() + "|";
        }

        // Only the one trailing separator from the loop is dropped. The check keeps an empty list
        // from reaching substring with a length of -1.
        if(cids.endsWith("|"))
        {
            cids = cids.substring(0, cids.length() - 1);
        }

        // Fetched once and used twice, because every call returns a new random id.
        String transId = getTransactionId();
        String params = String.format(parameterBase, transId, getPrintHardwareId(), cids);

        return formDipRequest(END_POINT, transId, params);
    }
}

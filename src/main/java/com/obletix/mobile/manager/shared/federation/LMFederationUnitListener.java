package com.obletix.mobile.manager.shared.federation;

import com.obletix.mobile.foundation.model.LFError;

/**
 * Used for federation units to report success/failure
 */
interface LMFederationUnitListener {

    /**
     * Called when the federation unit is successfully completed
     *
     * @param federationUnit the federation unit that completed working
     * @param result the result of the operation
     */
    void onSuccess(LMFederationUnit federationUnit, Object result);

    /**
     * Called when the federation unit fails to complete its work
     *
     * @param federationUnit the federation unit that failed working
     * @param error the error that describes the failure
     */
    void onFailure(LMFederationUnit federationUnit, LFError error);

}

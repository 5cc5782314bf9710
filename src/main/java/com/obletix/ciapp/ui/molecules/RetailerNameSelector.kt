/*
 * Exposes a function value that maps an offer's retailer to its name.
 */
package com.obletix.ciapp.ui.molecules

import com.obletix.ciapp.rebates.model.OfferModel

val RetailerNameSelector: (OfferModel.Retailer) -> String = { it.name }

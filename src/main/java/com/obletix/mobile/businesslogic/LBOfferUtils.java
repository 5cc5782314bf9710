/*
 * Builds the user-facing text for coupon offers. It turns cent amounts into currency strings,
 * builds savings summaries for the printable and savings-card galleries, writes category detail
 * lines, formats dates with a prefix and suffix, and joins merchant names. It also filters mixed
 * offer lists down to card-linked offers in one state. getBurstText is the shared amount formatter
 * that the summary and category methods call. It caches localized symbols in static fields on
 * first use, and once set they are not reloaded from a later Context. Both public summary entry
 * points go through getSavingsSummary, and GalleryType picks the wording in
 * getFormattedSavingsSummary.
 */
package com.obletix.mobile.businesslogic;

import com.obletix.mobile.ui.R;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.offer.LFOfferCategoryModel;
import com.obletix.mobile.foundation.model.printableoffer.LFPrintableOfferModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardOfferModel;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.Validate;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"PMD.TooManyMethods", "PMD.CyclomaticComplexity"})
public class LBOfferUtils {
    // Localized strings loaded lazily: the first three by getBurstText, sValuePlusSymbol by
    // getDetailsTextForCategoryModel. A null value means the string has not been loaded yet.
    private static String sCurrencySymbol = null;
    private static String sCurrencySubSymbol = null;
    private static String sBurstTextSave = null;
    private static String sValuePlusSymbol = null;

    // Formats an amount in cents, for example 0 gives the save text, 500 gives symbol plus "5", 75
    // gives "75" plus the sub-symbol, and 1234 gives symbol plus "12.34". Negative amounts throw
    // IllegalArgumentException.
    public static String getBurstText(final Context context, final int amount) {
        Validate.notNull(context, "Context must be valid!");
        if (amount < 0) {
            throw new IllegalArgumentException("Value must be greater than or equal to 0!");
        }

        // Resources are only fetched when a cached string is still missing.
        Resources resources = null;
        if (sCurrencySymbol == null) {
            resources = context.getResources();
            sCurrencySymbol = resources.getString(R.string.lb_offer_utils_currency_symbol);
        }

        if (sCurrencySubSymbol == null) {
            resources = context.getResources();
            sCurrencySubSymbol = resources.getString(R.string.lb_offer_utils_currency_subsymbol);
        }

        if (sBurstTextSave == null) {
            resources = context.getResources();
            sBurstTextSave = resources.getString(R.string.lb_offer_utils_burst_text_save);
        }

        // Amounts are in cents.
        String offerValueText;
        // Zero shows a word rather than a price, and whole amounts drop the decimal part.
        if (amount == 0) {
            offerValueText = sBurstTextSave;
        } else if (amount % 100 == 0) {
            offerValueText = String.format("%s%d", sCurrencySymbol, amount / 100);
        } else if (amount < 100){
            offerValueText = String.format("%d%s", amount % 100, sCurrencySubSymbol);
        } else {
            // %02d pads the cents, so 1205 gives "12.05" rather than "12.5".
            offerValueText = String.format("%s%d.%02d",
                    sCurrencySymbol,
                    amount / 100,
                    amount % 100);
        }
        return offerValueText;
    }

    // Delegates with PRINTABLE; the savings arguments are in cents, as getBurstText expects.
    public static String getPrintableSavingsSummary(final Context context, final int totalOffers, final int selectedOffersCount,
                                                    final int totalSavings, final int selectedOffersSavings) {
        return getSavingsSummary(context, totalOffers, selectedOffersCount, totalSavings, selectedOffersSavings, GalleryType.PRINTABLE);
    }

    // Same as the printable variant except that SAVINGSCARD selects the "added" count wording.
    public static String getSavingsCardSavingsSummary(final Context context, final int totalOffers, final int selectedOffersCount,
                                                      final int totalSavings, final int selectedOffersSavings) {
        return getSavingsSummary(context, totalOffers, selectedOffersCount, totalSavings, selectedOffersSavings, GalleryType.SAVINGSCARD);
    }

    // Returns null for a null or empty list, or when the summed savings are zero.
    public static String getPrintableOffersSavingsMessage(final Context context, final List<LFPrintableOfferModel> offers) {
        String message = null;
        Validate.notNull(context, "Context must be non null!");
        if (!CollectionUtils.isEmpty(offers)) {
            int savingsAmount = 0;
            for (final LFPrintableOfferModel offer : offers) {
                savingsAmount += offer.getSavingsAmount();
            }

            if (savingsAmount != 0) {
                // The count is the whole list size, including offers that have no savings.
                message = getFormattedSavingsSummary(context.getResources(), offers.size(), getBurstText(context, savingsAmount),
                        GalleryType.PRINTABLE);
            }
        }
        return message;
    }

    public static String getSavingsCardOffersSavingsMessage(final Context context, final List<LFSavingsCardOfferModel> offers) {
        String message = null;
        Validate.notNull(context, "Context must be non null!");
        if (!CollectionUtils.isEmpty(offers)) {
            int savingsAmount = 0;
            for (final LFSavingsCardOfferModel offer : offers) {
                // Offers with NONE restrictions add nothing to the total but are still counted in
                // offers.size() below.
                if (offer.getRestrictions() != LFSavingsCardOfferModel.Restrictions.NONE) {
                    savingsAmount += offer.getSavingsAmount();
                }
            }

            if (savingsAmount != 0) {
                message = getFormattedSavingsSummary(context.getResources(), offers.size(), getBurstText(context, savingsAmount),
                        GalleryType.SAVINGSCARD);
            }
        }
        return message;
    }

    @SuppressWarnings("PMD.OnlyOneReturn")
    public static String getDetailsTextForCategoryModel(final Context context, final LFOfferCategoryModel categoryModel) {
        Validate.notNull(context, "Context must be non null!");
        // Returns null when the category has no offers, so the count below is at least one.
        final int offersCount = categoryModel.getOfferModels().size();
        if (offersCount == 0) {
            return null;
        }
        final Resources resources = context.getResources();

        if (sValuePlusSymbol == null) {
            sValuePlusSymbol = resources.getString(R.string.lb_offer_utils_value_plus_symbol);
        }

        // For example, 3 offers totalling 450 cents with extra value gives "3 <coupons>:
        // <symbol>4.50 <plus symbol>".
        final StringBuilder buff = new StringBuilder();
        buff.append(categoryModel.getOfferModels().size());
        buff.append(" ");
        buff.append(resources.getQuantityString(R.plurals.lb_offer_utils_savings_summary_coupons, offersCount));

        final int totalSavings = categoryModel.getTotalSavingsAmount();
        // With zero total savings, only the count and noun are shown, and the extra-value marker
        // is skipped even if hasExtraValue is true.
        if (totalSavings != 0) {
            buff.append(": ");
            buff.append(getBurstText(context, totalSavings));
            if (categoryModel.hasExtraValue()) {
                buff.append(" ");
                buff.append(sValuePlusSymbol);
            }
        }

        return buff.toString();
    }

    // TODO find way to remove this functionality
    /**
     * Deprecated - Use only when you absolutely need to; returns an empty string
     * when the context is null.
     * @param context The interface to global information about an application environment.
     * @param offer A coupon that may or may not have been printed and may or may not be usable.
     */
    @Deprecated
    public static String getExpirationDateText(final Context context, final LFBaseOfferModel offer) {
        String result = "";
        if (context != null) {
            // Uses the device's short date format from the application context, with no suffix and
            // "" as the fallback, so a missing offer or date also yields "".
            final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context.getApplicationContext());
            result = getFormattedExpirationDate(dateFormat, offer, context.getString(R.string.lb_offer_utils_expiration_date_text), null, "");
        }
        return result;
    }

    // Returns defaultValue unless both dateFormat and the offer's expiration date are present; a
    // null prefix or suffix becomes empty. A null dateFormat goes through assertFail, while a
    // missing offer or date is only logged as an error.
    public static String getFormattedExpirationDate(final DateFormat dateFormat, final LFBaseOfferModel offer, final String prefix,
                                                    final String suffix, final String defaultValue) {
        String result = defaultValue;

        if (dateFormat == null) {
            LFLog.assertFail("LBUtils", "DateFormat is null");
        } else if ((offer == null) || (offer.getExpirationDate() == null)) {
            if (offer == null) {
                LFLog.e("LBUtils", "Offer is null");
            } else {
                LFLog.e("LBUtils", "ExpirationDate is null");
            }
        } else {
            result = String.format("%s%s%s", prefix == null ? "" : prefix,
                    dateFormat.format(offer.getExpirationDate()),
                    suffix == null ? "" : suffix);
        }

        return result;
    }

    // Same rules as getFormattedExpirationDate, applied to any date instead of an offer's
    // expiration date.
    public static String getFormattedDate(final DateFormat dateFormat, final Date date, final String prefix,
        final String suffix, final String defaultValue) {
        String result = defaultValue;

        if (dateFormat == null) {
            LFLog.assertFail("LBUtils", "DateFormat is null");
        } else if (date == null) {
            LFLog.e("LBUtils", "Date is null");
        } else {
            result = String.format("%s%s%s", prefix == null ? "" : prefix,
                dateFormat.format(date),
                suffix == null ? "" : suffix);
        }

        return result;
    }



    /**
     * A utility to return the merchant names for an offer appended to each other
     * with whitespace in between.
     *
     * @param offer A savings card offer.
     *
     * @return A string containing the offer's merchant names with a newline after
     * each name. This method returns null if the offer does not contain any
     * merchants or at least one of the names is null or empty.
     */
    @SuppressWarnings("PMD.OnlyOneReturn")
    public static String getSavingsCardOfferMerchantNames(final LFSavingsCardOfferModel offer) {
        String result = null;
        Validate.notNull(offer, "Offer should not be null!");

        // A null or empty merchant set leaves the result null.
        if (!CollectionUtils.isEmpty(offer.getMerchants())) {
            final Set<LFMerchantModel> merchants = offer.getMerchants();
            final StringBuilder builder = new StringBuilder();

            // Names follow the set's iteration order.
            for (final LFMerchantModel merchant : merchants) {
                final String name = merchant.getMerchantName();
                // A single null or empty name makes the whole result null and discards names
                // already appended.
                if (TextUtils.isEmpty(name)) {
                    return null;
                } else {
                    builder.append(name);
                    builder.append("\n");
                }
            }
            // A finished loop has appended at least one name plus a newline, so trimming one
            // character removes only the trailing newline.
            if (builder.length() != 0) {
                builder.setLength(builder.length() - 1); // Remove the last newline.
                result = builder.toString();
            }
        }
        return result;
    }

    // Always returns a new list, empty when either argument is null. It keeps card-linked offers
    // whose state equals state, in input order; other offer types and null elements fail the
    // instanceof test and are skipped.
    public static List<LFCardLinkedOfferModel> getCardLinkedOffersByState(List<? extends LFBaseOfferModel> mixedOffers, LFCardLinkedOfferModel.OfferState state) {
        List<LFCardLinkedOfferModel> offersOfState = new ArrayList<>();

        if ((mixedOffers != null) && (state != null)) {
            for (LFBaseOfferModel offerModel : mixedOffers) {
                if (offerModel instanceof LFCardLinkedOfferModel) {
                    LFCardLinkedOfferModel cliqModel = (LFCardLinkedOfferModel) offerModel;
                    if (cliqModel.getOfferState() == state) {
                        offersOfState.add(cliqModel);
                    }
                }
            }
        }

        return offersOfState;
    }

    // Chooses between the "clip" and "added" count strings in getFormattedSavingsSummary.
    private enum GalleryType {
        PRINTABLE, SAVINGSCARD;

    }

    // When any offers are selected, the selected count and savings are used; otherwise the totals
    // are. For example, totalOffers 4, none selected and totalSavings 250 gives "4 <coupons>,
    // <symbol>2.50 <in value>".
    private static String getSavingsSummary(final Context context, final int totalOffers, final int selectedOffersCount,
                                                    final int totalSavings, final int selectedOffersSavings, final GalleryType galleryType) {
        Validate.notNull(context, "Context must be not null!");
        final Resources resources = context.getResources();

        final boolean hasSelectedOffers = selectedOffersCount > 0;
        final int countToUse = hasSelectedOffers ? selectedOffersCount : totalOffers;
        final int savingsToUse = hasSelectedOffers ? selectedOffersSavings : totalSavings;
        // This runs before the totalOffers check, so negative savings still make getBurstText
        // throw even when the result would be "". Zero savings show the free text instead of an
        // amount.
        final String burstTextToUse = savingsToUse != 0 ? getBurstText(context, savingsToUse)
                : resources.getString(R.string.lb_offer_utils_burst_text_free);

        String message;

        // No offers at all gives an empty string, even if selectedOffersCount is positive.
        if (totalOffers == 0) {
            message = "";
        } else if (hasSelectedOffers) {
            message = getFormattedSavingsSummary(resources, selectedOffersCount, burstTextToUse, galleryType);
        } else {
            message = String.format("%d %s, %s", countToUse, resources.getQuantityString(R.plurals.lb_offer_utils_savings_summary_coupons, countToUse),
                    String.format("%s %s", burstTextToUse, resources.getString(R.string.lb_offer_utils_savings_summary_in_value)));
        }

        return message;
    }

    @SuppressWarnings("PMD.SwitchStmtsShouldHaveDefault")
    private static String getFormattedSavingsSummary(final Resources resources, final int selectedOffersCount, final String burstText,
                                                     final GalleryType galleryType) {
        // The coupon noun is pluralized by selectedOffersCount, which is also substituted into the
        // count string.
        final String plurarlizedCoupons = resources.getQuantityString(R.plurals.lb_offer_utils_savings_summary_coupons, selectedOffersCount);
        String clipCount;
        // SAVINGSCARD uses the "added" wording; PRINTABLE, and any other value, uses the "clip"
        // wording.
        switch (galleryType) {
            case SAVINGSCARD:
                clipCount = resources.getString(R.string.lb_offer_utils_savings_summary_added_count, selectedOffersCount, plurarlizedCoupons);
                break;
            case PRINTABLE:
            default:
                clipCount = resources.getString(R.string.lb_offer_utils_savings_summary_clip_count, selectedOffersCount, plurarlizedCoupons);
                break;
        }

        // The count part and the savings part are combined through one format resource, so the
        // resource controls their order and the text between them.
        final String clipValue = resources.getString(R.string.lb_offer_utils_savings_summary_clip_savings, burstText);
        return resources.getString(R.string.lb_offer_utils_savings_summary_in_savings_format, clipCount, clipValue);
    }
}

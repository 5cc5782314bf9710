/*
 * Plain data holders for a list of offers. OffersData pairs a title and a title image resource id
 * with a list of OfferItemData entries, and each entry carries an offer identifier plus a title,
 * subtitle and image URL. Both classes are nested in an interface, so they are implicitly public
 * and static. Their fields are public and are also exposed through getters and setters, and no
 * value is validated or copied.
 */
package com.velnemex.sdk.features.scanner.model;

import com.velnemex.sdk.core.model.sharedentities.ShmIdentifier;

import java.util.List;

public interface VerifyScanData
{
    class OffersData
    {
        public String            title;
        /**
         * A primitive int, so it reads as zero until a setter assigns it.
         */
        public int               titleImageResId;
        public List<OfferItemData> offerItemsData;

        public String getTitle()
        {
            return title;
        }

        public int getTitleImageResId()
        {
            return titleImageResId;
        }

        public List<OfferItemData> getOfferItemsData()
        {
            return offerItemsData;
        }

        public void setTitle(String aTitle)
        {
            this.title = aTitle;
        }

        public void setTitleImageResId(int aTitleImageResId)
        {
            this.titleImageResId = aTitleImageResId;
        }

        public void setOfferItemsData(List<OfferItemData> aOfferItemsData)
        {
            this.offerItemsData = aOfferItemsData;
        }
    }

    class OfferItemData
    {
        /**
         * Stays null until setOfferIdentifier is called.
         */
        public ShmIdentifier offerIdentifier;
        public String        title;
        public String        subtitle;
        public String        imageUrl;

        public String getImageUrl()
        {
            return imageUrl;
        }

        public ShmIdentifier getOfferIdentifier()
        {
            return offerIdentifier;
        }

        public String getSubtitle()
        {
            return subtitle;
        }

        public String getTitle()
        {
            return title;
        }

        public void setImageUrl(String aImageUrl)
        {
            this.imageUrl = aImageUrl;
        }

        public void setOfferIdentifier(ShmIdentifier aOfferIdentifier)
        {
            this.offerIdentifier = aOfferIdentifier;
        }

        public void setSubtitle(String aSubtitle)
        {
            this.subtitle = aSubtitle;
        }

        public void setTitle(String aTitle)
        {
            this.title = aTitle;
        }
    }
}

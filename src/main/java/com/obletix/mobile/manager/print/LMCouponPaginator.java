package com.obletix.mobile.manager.print;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An interface for generating printable pages from a collection of coupon images
 */
public interface LMCouponPaginator {
    /**
     * Given a set of coupon image files, this method generates a set of pages (also files) in proper order.
     * Use {@link #getMaxOffersPerPage()} to determine how many coupons fit on a page.
     * @param couponImageFileAbsolutePaths Cannot be null
     * @param requiredMimeType One of the supported types from {@link #getSupportedMimeTypes()}
     * @param pageWidthInPixels The width of the page in pixels (excluding margins).
     * @param pageHeightInPixels The height of the page in pixels (excluding margins)
     * @param resolutionDPI The DPI of the printer, so pages are properly scaled
     * @param landscape Specifies whether pages should be printed lengthwise (landscape) or height wise (portrait)
     * @return A collection of absolute paths to files containing pages
     */
    public LinkedHashSet<String> createPages(LinkedHashSet<String> couponImageFileAbsolutePaths, String requiredMimeType, 
            int pageWidthInPixels, int pageHeightInPixels, int resolutionDPI, boolean landscape);
    
    /**
     * Returns the set of supported MIME types that this paginator can generate output for
     * @return A set of MIME types
     */
    public Set<String> getSupportedMimeTypes();
    
    /**
     * Returns the maximum number of offers this paginator can fit on a single page of print output
     * @return The maximum number of offers per page
     */
    public int getMaxOffersPerPage();
}

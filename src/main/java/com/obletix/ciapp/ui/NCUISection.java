package com.obletix.ciapp.ui;

/**
 * Sections and subsections of the app UI.
 */
public enum NCUISection {
    /**
     * Constants are declared in an order that sets their ordinal() values. Inserting or reordering
     * entries shifts the ordinal of every later constant.
     */
    NONE,
    /** General sections **/
    HOME,
    /**
     * HOME and SETTINGS are top-level sections. They are neither an offer category subsection nor
     * an "ALL_" offers page.
     */
    SETTINGS,
    /** Section defining clickable offers subsection **/
    CLICKABLE_CATEGORY,
    /** Section defining swipeable offers subsection **/
    SWIPEABLE_CATEGORY,
    /** Section defining showable offers subsection **/
    SHOWABLE_CATEGORY,
    /** Section defining printable offers subsection **/
    PRINTABLE_CATEGORY,
    /** Section defining show and save offers subsection **/
    SHOWANDSAVE_CATEGORY,

    /** Section defining printable offers page **/
    ALL_PRINTABLE,
    /** Section defining swipeable offers page **/
    ALL_SWIPEABLE,
    /** Section defining local offers page **/
    ALL_LOCAL,
    /** Section defining showable offers page **/
    ALL_SHOWABLE,
    /** Section defining clickable offers page **/
    ALL_CLICKABLE,
    /** Section defining savings card offers page **/
    ALL_SAVINGSCARD,
    /** Section defining shopping offers page **/
    ALL_SHOPPING,
    /** Section defining grocery offers page **/
    ALL_GROCERY,
    /** Section defining card linked offers page **/
    ALL_CARD_LINKED,
    /** Section defining show and save offers page **/
    ALL_SHOWANDSAVE,
    /** Section defining nearby coupons page **/
    ALL_NEARBY,
    /** Section defining clickable merchants page **/
    CLICKABLE_MERCHANT

}

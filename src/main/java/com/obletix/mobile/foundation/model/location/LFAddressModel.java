package com.obletix.mobile.foundation.model.location;

import android.location.Location;

import com.obletix.mobile.foundation.model.LFModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * <p>Address data model.</p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LFAddressModel extends LFModel {

    // ----- Fields -----

    @JsonProperty("City")
    private String mCity;

    @JsonProperty("Country")
    private String mCountry;

    /**
     * Held as an LFLocation rather than a plain Location so that equals and hashCode below use
     * LFLocation's field-by-field rules.
     */
    @JsonProperty("Location")
    private LFLocation mLocation;

    @JsonProperty("PostalCode")
    private String mPostalCode;

    @JsonProperty("State")
    private String mState;

    @JsonProperty("Street")
    private String mStreet;

    @JsonProperty("Street2")
    private String mStreet2;


    // ----- Constructors -----
    /**
     * Constructs a new instance with null field values.
     */
    public LFAddressModel() {
        // Null resolves to the LFLocation constructor, the only one-argument constructor, so every
        // field starts null. Jackson needs this no-argument form to build instances.
        this(null);
    }

    /**
     * Constructs a new instance with the given geographical location.
     * @param location The geographical location.
     */
    public LFAddressModel(final LFLocation location) {
        setLocation(location);
    }


    // ----- Properties -----
    /**
     * Gets the first street line.
     *
     * @return The first street line.
     */
    public String getStreet() {
        return mStreet;
    }

    /**
     * Sets the first street line.
     *
     * @param street The first street line.
     */
    public void setStreet(final String street) {
        mStreet = street;
    }

    /**
     * Gets the second street line.
     *
     * @return The second street line.
     */
    public String getStreet2() {
        return mStreet2;
    }

    /**
     * Sets the second street line.
     *
     * @param street2 The second street line.
     */
    public void setStreet2(final String street2) {
        mStreet2 = street2;
    }

    /**
     * Gets the city.
     *
     * @return The city.
     */
    public String getCity() {
        return mCity;
    }

    /**
     * Sets the city.
     *
     * @param city The city.
     */
    public void setCity(final String city) {
        mCity = city;
    }

    /**
     * Gets the state.
     *
     * @return The state.
     */
    public String getState() {
        return mState;
    }

    /**
     * Sets the state.
     *
     * @param state The state.
     */
    public void setState(final String state) {
        mState = state;
    }

    /**
     * Gets the postal code.
     *
     * @return The postal code.
     */
    public String getPostalCode() {
        return mPostalCode;
    }

    /**
     * Sets the postal code.
     *
     * @param postalCode The postal code.
     */
    public void setPostalCode(final String postalCode) {
        mPostalCode = postalCode;
    }

    /**
     * Gets the country.
     *
     * @return The country.
     */
    public String getCountry() {
        return mCountry;
    }

    /**
     * Sets the country.
     *
     * @param country The country.
     */
    public void setCountry(final String country) {
        mCountry = country;
    }

    /**
     * Gets the geographical location.
     *
     * @return The geographical location.
     */
    public LFLocation getLocation() {
        return mLocation;
    }

    /**
     * Sets the geographical location.
     *
     * @param location The geographical location.
     */
    public void setLocation(final LFLocation location) {
        mLocation = location;
    }

    /**
     * Sets the geographical location.
     *
     * @param location The geographical location.
     */
    public void setLocation(final Location location) {
        // A plain Location is copied into a new LFLocation so it gets value-based equals and
        // hashCode and the Jackson handling. Null clears the location.
        mLocation = location != null ? new LFLocation(location) : null;
    }


    // ----- Utility -----
    /**
     * Null-safe equality check of two objects.
     */
    public static boolean equals(Object lhs, Object rhs) {
        // Static two-argument helper, not an override of Object.equals. Two nulls count as equal;
        // a null and a non-null never do.
        return lhs != null ? lhs.equals(rhs) : rhs == null;
    }


    // ----- Operator Overrides -----
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object o) {
        boolean ret;

        // Requires an exact class match, not instanceof, so a subclass instance never equals a
        // plain LFAddressModel and the relation stays symmetric.
        if (this == o)
            ret = true;
        else
            if ((o == null) || (getClass() != o.getClass()))
                ret = false;
            else {

                final LFAddressModel that = (LFAddressModel) o;

                // All seven fields take part, each compared null-safely. hashCode must cover the
                // same set.
                ret = LFAddressModel.equals(mCity, that.mCity)
                        && LFAddressModel.equals(mCountry, that.mCountry)
                        && LFAddressModel.equals(mLocation, that.mLocation)
                        && LFAddressModel.equals(mPostalCode, that.mPostalCode)
                        && LFAddressModel.equals(mState, that.mState)
                        && LFAddressModel.equals(mStreet, that.mStreet)
                        && LFAddressModel.equals(mStreet2, that.mStreet2);
            }

        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Uses the same seven fields as equals; the different order is harmless. A null field adds
        // 0, so an address with every field null hashes to 0.
        int result = mStreet != null ? mStreet.hashCode() : 0;
        result = 31 * result + (mStreet2 != null ? mStreet2.hashCode() : 0);
        result = 31 * result + (mCity != null ? mCity.hashCode() : 0);
        result = 31 * result + (mState != null ? mState.hashCode() : 0);
        result = 31 * result + (mPostalCode != null ? mPostalCode.hashCode() : 0);
        result = 31 * result + (mCountry != null ? mCountry.hashCode() : 0);
        result = 31 * result + (mLocation != null ? mLocation.hashCode() : 0);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("LFAddressModel");
        sb.append("{mStreet='").append(mStreet).append('\'');
        sb.append(", mStreet2='").append(mStreet2).append('\'');
        sb.append(", mCity='").append(mCity).append('\'');
        sb.append(", mState='").append(mState).append('\'');
        sb.append(", mPostalCode='").append(mPostalCode).append('\'');
        sb.append(", mCountry='").append(mCountry).append('\'');
        sb.append(", mLocation=").append(mLocation);
        // Appends LFModel's own text after the address fields.
        sb.append("} ").append(super.toString());
        return sb.toString();
    }
}

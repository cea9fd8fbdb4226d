/*
 * Bundles three filter selections: a FilterToData, a BigAndSmallTypeData and a BigAndSmallData.
 * Each is reached only through its getter and setter. No field is exposed to Gson. The class can
 * go through Java serialization, which needs every nested class to be Serializable, and all three
 * are.
 */
package com.brivotro.model;

import java.io.Serializable;

public class FilterResultData implements Serializable{
    private FilterToData fromData;
    private BigAndSmallTypeData twoData;
    private BigAndSmallData mTwoCategory;

    public FilterToData getFromData() {
        return fromData;
    }

    public void setFromData(FilterToData fromData) {
        this.fromData = fromData;
    }

    public BigAndSmallTypeData getTwoData() {
        return twoData;
    }

    public void setTwoData(BigAndSmallTypeData twoData) {
        this.twoData = twoData;
    }

    /**
     * The lower-case m after "get" comes from the field name mTwoCategory.
     */
    public BigAndSmallData getmTwoCategory() {
        return mTwoCategory;
    }

    public void setmTwoCategory(BigAndSmallData mTwoCategory) {
        this.mTwoCategory = mTwoCategory;
    }


}

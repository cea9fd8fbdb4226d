package com.brivotro.model;

import java.io.Serializable;

public class FilterResultData implements Serializable{
    /**
     * These fields are static, so every instance shares one set of values. Neither Java
     * serialization nor Gson's default settings write static fields.
     */
    private static FilterToData fromData;
    private static BigAndSmallTypeData twoData;
    private static BigAndSmallData mTwoCategory;

    public FilterToData getFromData() {
        return fromData;
    }

    public void setFromData(FilterToData fromData) {
        FilterResultData.fromData = fromData;
    }

    public BigAndSmallTypeData getTwoData() {
        return twoData;
    }

    public void setTwoData(BigAndSmallTypeData twoData) {
        FilterResultData.twoData = twoData;
    }

    public BigAndSmallData getmTwoCategory() {
        return mTwoCategory;
    }

    public void setmTwoCategory(BigAndSmallData mTwoCategory) {
        FilterResultData.mTwoCategory = mTwoCategory;
    }


}

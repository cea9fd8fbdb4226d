/*
 * Wraps a single ShopHotTypeData behind a getter and a setter. FilterResultData holds one of these
 * as its twoData.
 */
package com.brivotro.model;

import java.io.Serializable;

public class BigAndSmallTypeData implements Serializable{
    private ShopHotTypeData bigType;

    public ShopHotTypeData getBigType() {
        return bigType;
    }

    public void setBigType(ShopHotTypeData bigType) {
        this.bigType = bigType;
    }



}

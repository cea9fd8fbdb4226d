/*
 * Holds two ShopFilterCarData selections and one CarFilterData. The fields are public and also
 * have getters and setters, so either path reads and writes the same value.
 */
package com.brivotro.model;

import java.io.Serializable;

public class FilterToData implements Serializable{
    /**
     * Despite the Id suffix, these fields hold whole objects, not numeric ids. Each is null until
     * assigned.
     */
    public ShopFilterCarData smallId;
    public ShopFilterCarData superId;
    public CarFilterData modelId;

    public ShopFilterCarData getSmallId() {
        return smallId;
    }

    public void setSmallId(ShopFilterCarData smallId) {
        this.smallId = smallId;
    }

    public ShopFilterCarData getSuperId() {
        return superId;
    }

    public void setSuperId(ShopFilterCarData superId) {
        this.superId = superId;
    }

    public CarFilterData getModelId() {
        return modelId;
    }

    public void setModelId(CarFilterData modelId) {
        this.modelId = modelId;
    }
}

/*
 * Holds two image path strings with no @Expose annotations. Both are null until assigned.
 */
package com.brivotro.model;

import java.io.Serializable;

public class PhotoPathData implements Serializable{
    public String doorPhoto;
    public String businessLicense;
}

/*
 * Serializable bundle of a position and a list of MLPicData that starts empty.
 */
package cn.ml.base.widget.photoview;

import cn.ml.base.utils.photo.MLPicData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MLPicAllData implements Serializable {

    public int position;
    public List<MLPicData> pics = new ArrayList<MLPicData>();
}

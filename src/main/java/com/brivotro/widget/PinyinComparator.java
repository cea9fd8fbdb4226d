/*
 * Sorts MajorListData by sortLetters, with "@" ahead of everything and "#" after everything; other
 * values keep plain String order. When ranks tie, compareTo is called on both sortLetters, so
 * neither may be null then.
 */
package com.brivotro.widget;

import com.brivotro.model.MajorListData;

import java.util.Comparator;

/**
 * 按sortLetters排序："@"在最前，"#"在最后，其余按字母
 */
public class PinyinComparator implements Comparator<MajorListData> {

    @Override
    public int compare(MajorListData o1, MajorListData o2) {
        int r = rank(o1.sortLetters) - rank(o2.sortLetters);
        return r != 0 ? r : o1.sortLetters.compareTo(o2.sortLetters);
    }

    private static int rank(String letter) {
        return "@".equals(letter) ? 0 : "#".equals(letter) ? 2 : 1;
    }
}

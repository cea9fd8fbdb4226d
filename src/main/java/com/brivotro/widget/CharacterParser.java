/*
 * Turns text into pinyin one character at a time through pinyin4j. A character with readings
 * becomes its lowercase toneless reading, with ü written as v, and any other character is copied
 * unchanged. When pinyin4j lists several readings, common picks one by finding the initial whose
 * GB2312 range holds the character. One shared instance carries the configured output format.
 */
package com.brivotro.widget;

import java.nio.charset.Charset;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音：汉字换成小写无声调拼音，其他字符原样保留
 */
public class CharacterParser {
    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static CharacterParser instance = new CharacterParser();
    /** First GB2312 code of each initial in {@link #INITIALS}; first-level characters stand in reading order. */
    private static final int[] GB2312_STARTS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
            0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4,
            0xD1B9, 0xD4D1, 0xD7FA};
    private static final String INITIALS = "abcdefghjklmnopqrstwxyz";
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return instance;
    }

    /**
     * For example "奥迪A6" gives "aodiA6". A polyphonic character takes its common reading: the one
     * whose initial its place among GB2312's first-level characters gives, else its first reading.
     */
    public String getSelling(String chinese) {
        StringBuilder sb = new StringBuilder();
        for (char c : chinese.toCharArray()) {
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // pinyin4j gives null or an empty array for characters it has no reading for, such as
            // Latin letters and digits, so those are appended as they are.
            if (pinyin != null && pinyin.length > 0) {
                sb.append(common(c, pinyin));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String common(char c, String[] pinyin) {
        if (pinyin.length > 1) {
            byte[] gb = String.valueOf(c).getBytes(Charset.forName("GB2312"));
            // Only a two-byte GB2312 encoding yields a code. Any other length leaves 0, which is
            // below every start, so no range matches and the first reading is used.
            int code = gb.length == 2 ? (gb[0] & 0xFF) << 8 | (gb[1] & 0xFF) : 0;
            for (int i = 0; i < INITIALS.length(); i++) {
                // Ranges are half-open. A code of 0xB0C5 fails range 0, [0xB0A1, 0xB0C5), and
                // falls in range 1, so a reading starting with 'b' is taken. If no reading has
                // that initial, the loop runs on and the method ends at pinyin[0].
                if (code >= GB2312_STARTS[i] && code < GB2312_STARTS[i + 1]) {
                    for (String p : pinyin) {
                        if (p.charAt(0) == INITIALS.charAt(i)) {
                            return p;
                        }
                    }
                }
            }
        }
        return pinyin[0];
    }
}

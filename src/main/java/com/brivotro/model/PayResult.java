/*
 * Splits an Alipay result string of the form key={value};... into resultStatus and result once, in
 * the constructor, so the getters only return stored fields. A null input, or a key that does not
 * appear, leaves that field null.
 */
package com.brivotro.model;

/**
 * 支付宝支付结果，解析 "resultStatus={9000};memo={...};result={...}"
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    /**
     * The text between key={ and the next "};" (or the last "}"); null when the key is absent.
     */
    private static String getValue(String raw, String key) {
        String prefix = key + "={";
        int start = raw.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        // A value ends at the first "};" after it; the last key has no ";" after it, so the final
        // "}" ends it. For example, "resultStatus={9000};result={ok}" gives "9000" and "ok".
        int end = raw.indexOf("};", start);
        if (end < 0) {
            end = raw.lastIndexOf("}");
        }
        return end < start ? null : raw.substring(start, end);
    }

    /** 9000成功，8000确认中，其他失败 */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}

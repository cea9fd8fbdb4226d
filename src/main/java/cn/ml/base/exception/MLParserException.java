/*
 * Checked exception for unparsable responses; its message becomes the reported request error.
 */
package cn.ml.base.exception;

public class MLParserException extends Exception {

    public MLParserException(String message) {
        super(message);
    }
}

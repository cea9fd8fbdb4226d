/*
 * Checked exception for network and server failures; its message becomes the error that
 * MLHttpRequestUtils reports.
 */
package cn.ml.base.exception;

public class MLHttpException extends Exception {

    public MLHttpException(String message) {
        super(message);
    }
}

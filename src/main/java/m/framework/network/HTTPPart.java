/*
 * Subclasses supply a request-body piece as an input stream and its byte length, either of which
 * may throw for a bad encoding or a missing file.
 */
package m.framework.network;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * 请求体的一段：内容流、文本和字节长度
 */
public abstract class HTTPPart {

	protected abstract InputStream getInputStream() throws FileNotFoundException, UnsupportedEncodingException;

	protected abstract long length() throws UnsupportedEncodingException;
}

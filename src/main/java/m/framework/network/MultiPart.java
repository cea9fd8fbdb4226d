package m.framework.network;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Concatenates its parts in append order; stream, text and length each combine the parts.
 */
public class MultiPart extends HTTPPart {
	private ArrayList<HTTPPart> parts;
	
	public MultiPart() {
		parts = new ArrayList<HTTPPart>();
	}
	
	public MultiPart append(HTTPPart part) {
		parts.add(part);
		return this;
	}

	/**
	 * Every part's stream is opened here, in order, so a missing file throws before any data is
	 * read; the streams already opened are then closed.
	 */
	protected InputStream getInputStream() throws FileNotFoundException, UnsupportedEncodingException {
		MultiPartInputStream stream = new MultiPartInputStream();
		
		try {
			for (HTTPPart p : parts) {
				stream.addInputStream(p.getInputStream());
			}
		} catch (FileNotFoundException | UnsupportedEncodingException e) {
			try {
				stream.close();
			} catch (IOException ignored) {
			}
			throw e;
		}
		return stream;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		for (HTTPPart p : parts)
			builder.append(p.toString());
		
		return builder.toString();
	}

	@Override
	protected long length() throws UnsupportedEncodingException {
		// Parts of 10 and 25 bytes give 35. An empty MultiPart has length 0.
		long l = 0;
		for (HTTPPart p : parts)
			l += p.length();
		return l;
	}
}

/*
 * Joins the added streams end to end. index marks the stream being read and only moves forward,
 * past each one that reports its end, and close closes every added stream.
 */
package m.framework.network;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 依次读完加入的各个流，像一个流一样
 */
public class MultiPartInputStream extends InputStream {
	private ArrayList<InputStream> streams = new ArrayList<InputStream>();
	private int index;

	public void addInputStream(InputStream is) {
		streams.add(is);
	}

	@Override
	public int read() throws IOException {
		// With "ab" then "c" added, reads give a, b, c, then -1. A stream added after the end is
		// read next, since index stops at the list's size.
		for (; index < streams.size(); index++) {
			int b = streams.get(index).read();
			if (b != -1) {
				return b;
			}
		}
		return -1;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		for (; index < streams.size(); index++) {
			int n = streams.get(index).read(b, off, len);
			if (n > 0) {
				return n;
			}
		}
		return -1;
	}

	@Override
	public int available() throws IOException {
		return index < streams.size() ? streams.get(index).available() : 0;
	}

	@Override
	public void close() throws IOException {
		for (InputStream is : streams) {
			is.close();
		}
	}
}

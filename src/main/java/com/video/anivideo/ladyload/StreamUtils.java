package com.video.anivideo.ladyload;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
	public static void copyStream(InputStream is, OutputStream os) {
		try {
			final int bufferSize=1024;
			byte[] bytes=new byte[bufferSize];
			for(;;) {
				// Copies in 1024-byte chunks until read returns -1; an error is passed on to the
				// caller, so a cut-off copy is never taken for a whole one.
				int count=is.read(bytes, 0, bufferSize);
				if(count==-1)
					break;
				os.write(bytes, 0, count);
			}
		}
		catch(Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}

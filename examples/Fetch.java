import java.io.InputStream;
import java.net.URL;

import se.elnolia.security.launcher.util.EmasUtilities;

/**
 * Example: reads each URL given on the command line through EmasUtilities and
 * writes what comes back to standard output.
 */
public class Fetch {

	public static void main(String[] args) throws Exception {
		for (String url : args) {
			InputStream inputStream = EmasUtilities.getInstance().getInputStreamByUrl(new URL(url));
			try {
				inputStream.transferTo(System.out);
			} finally {
				EmasUtilities.closeInputStream(inputStream);
			}
		}
	}
}

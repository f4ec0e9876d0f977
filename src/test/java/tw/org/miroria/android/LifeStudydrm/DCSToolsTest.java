/*
 * Tests the helper functions in DCSTools without Android. It round-trips encode and decode on
 * temporary files, checks an MD5 against a fixed digest, and checks how WebAddressFormat
 * percent-encodes the path segments of a link.
 */
package tw.org.miroria.android.LifeStudydrm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DCSToolsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private byte[] roundTrip(byte[] data, File enc) throws Exception {
		File in = tmp.newFile(), out = tmp.newFile();
		Files.write(in.toPath(), data);
		DCSTools.encode(in.toString(), enc.toString(), DCSTools.crypt_key);
		DCSTools.decode(enc.toString(), out.toString(), DCSTools.crypt_key);
		return Files.readAllBytes(out.toPath());
	}

	@Test
	public void encodeThenDecodeGivesBackTheBytesAndShortFilesStayAsTheyAre() throws Exception {
		byte[] data = new byte[2600];
		new Random(7).nextBytes(data);
		File enc = tmp.newFile();
		assertArrayEquals(data, roundTrip(data, enc));
		byte[] coded = Files.readAllBytes(enc.toPath());
		assertFalse(Arrays.equals(data, coded));
		// The first input byte appears at offset 1023 of the coded file, so encode moves bytes
		// inside the first 1024.
		assertEquals(data[0], coded[1023]);

		byte[] small = Arrays.copyOf(data, 1000);
		File smallEnc = tmp.newFile();
		assertArrayEquals(small, roundTrip(small, smallEnc));
		// A 1000-byte file comes out of encode unchanged and still decodes to the same bytes.
		assertArrayEquals(small, Files.readAllBytes(smallEnc.toPath()));
	}

	@Test
	public void md5OfAKnownInput() {
		assertEquals("96e79218965eb72c92a549dd5a330112", DCSTools.getMD5("111111".getBytes()));
	}

	@Test
	public void webAddressFormatEncodesEverySegmentAfterTheFirstAndKeepsAmpersands() {
		// The scheme and host stay as written, spaces and CJK characters become UTF-8 percent
		// escapes, and "&" is kept.
		assertEquals("http://files-server.example/%E6%9B%B8%20%E7%9B%AE/a%20b&c.zip",
				DCSTools.WebAddressFormat("http://files-server.example/書 目/a b&c.zip"));
	}
}

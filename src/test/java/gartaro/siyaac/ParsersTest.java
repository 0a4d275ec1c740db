/*
 * Robolectric tests for Parsers, feeding JSON from strings. They pin which answers parse to null:
 * a null stream, text that is not JSON, a message of the wrong shape, missing fields, and counts
 * whose code is not "0001".
 */
package gartaro.siyaac;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gartaro.otherclass.Parsers;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	private static InputStream json(String text) throws Exception {
		return new ByteArrayInputStream(text.getBytes("UTF-8"));
	}

	@Test
	public void failedOrBadAnswersParseToNull() throws Exception {
		assertNull(Parsers.parseStatusStream(null));
		// A message string where a post array is expected gives null, not an empty feed.
		assertNull(Parsers.parseFeedStream(json("{\"message\": \"No posts yet\"}")));
		assertNull(Parsers.parseCommentFeedStream(json("{\"message\": [{\"id\": 1}]}")));
		assertNull(Parsers.parseStatusStream(json("not json")));
		// A plain status answer is not enough for parseStatusStreamWithHash, which returns null
		// for it.
		assertNull(Parsers.parseStatusStreamWithHash(json("{\"success\": true, \"code\": \"0001\", \"message\": \"ok\"}")));
	}

	@Test
	public void countsNeedCode0001() throws Exception {
		// One template fills both the success flag and the code, so only those differ between the
		// two cases.
		String counts = "{\"success\": %s, \"code\": \"%s\", \"message\": [{\"partyid\": 2, \"count\": 5}]}";
		assertNull(Parsers.parseCountStream(json(String.format(counts, "false", "-0002"))));
		assertEquals(5, Parsers.parseCountStream(json(String.format(counts, "true", "0001"))).count[0]);
	}
}

/*
 * Feeds each parser hand-written JSON and checks the outcomes they share. When code is 0, the
 * result is a list of only the complete entries. A non-zero code, or null input for publications,
 * gives null. Text that is not JSON of the expected shape gives an empty list rather than an
 * exception.
 */
package com.ei.android.processors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ei.android.domain.Article;
import com.ei.android.domain.Price;
import com.ei.android.domain.Publication;
import com.ei.android.domain.SearchParameter;
import com.ei.android.domain.Subscription;
import com.ei.android.domain.TagWordCloud;
import com.ei.android.enums.SearchGroup;
import com.ei.android.utils.Utilities;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each parser on a good answer, a non-zero code (null), a broken body (empty list) and an entry
 * that lacks a field (left out).
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	/**
	 * This is the server's long date form. Expected values also go through Utilities.dateToLong,
	 * so the checks hold in whatever time zone the tests run.
	 */
	private static final String DATE = "Monday, 14 December 2026 10:00:00";

	@Test
	public void publications() {
		EIContentParser parser = new EIContentParser();
		// The second publication lacks PublicationName and LatestIssueID, so only the first is
		// kept.
		ArrayList<Publication> list = parser.parsePublications("{\"code\":0,\"Publications\":["
				+ "{\"HasAccess\":1,\"Order\":2,\"PublicationID\":7,\"PublicationName\":\"Weekly\",\"LatestIssueID\":70},"
				+ "{\"HasAccess\":0,\"Order\":3,\"PublicationID\":8}]}");
		assertEquals(1, list.size());
		assertEquals(7, list.get(0).getPublicationId());
		assertEquals("Weekly", list.get(0).getPublicationTitle());
		assertEquals(1, list.get(0).getHasAccess());
		assertEquals(70, list.get(0).getLatestIssueId());
		assertNull(parser.parsePublications("{\"code\":1}"));
		assertNull(parser.parsePublications(null));
		// Text that is not JSON gives an empty list, not null, so it is told apart from a refusing
		// code.
		assertEquals(0, parser.parsePublications("<html>").size());
	}

	@Test
	public void articles() {
		JsonArticleParser parser = new JsonArticleParser();
		// The second article has only an id and a headline, so it is skipped.
		ArrayList<Article> list = parser.parseArticles("{\"code\":0,\"LatestArticles\":[{\"ArticleID\":5,\"DocumentBody\":\"body\","
				+ "\"HasAccess\":1,\"HeadLine\":\"Head\",\"IssueDate\":\"" + DATE + "\",\"IssueID\":50,\"PromoText\":\"promo\","
				+ "\"PublicationID\":7,\"PublicationName\":\"Weekly\",\"ReleaseDate\":\"" + DATE + "\",\"Thumbnail\":\"/t.png\"},"
				+ "{\"ArticleID\":6,\"HeadLine\":\"no body\"}]}");
		assertEquals(1, list.size());
		Article a = list.get(0);
		assertEquals(5, a.getArticleId());
		assertEquals("body", a.getArticleText());
		// IsTop is absent from the input, so the parsed article keeps 0.
		assertEquals(0, a.getIsTop());
		assertEquals(50, a.getIssueId());
		assertEquals(Utilities.dateToLong(DATE), a.getReleaseDate());
		assertNull(parser.parseArticles("{\"code\":2}"));
		assertEquals(0, parser.parseArticles("not json").size());

		assertNull(parser.parseArticleById("{\"code\":4}"));
		// This single Article object has no IssueDate, yet its issue date must equal the
		// ReleaseDate value, as the assertion below checks.
		Article byId = parser.parseArticleById("{\"code\":0,\"Article\":{\"DocumentBody\":\"text\",\"ArticleID\":9,"
				+ "\"PublicationID\":7,\"PromoText\":\"p\",\"PublicationName\":\"W\",\"HeadLine\":\"H\",\"Thumbnail\":\"\","
				+ "\"ReleaseDate\":\"" + DATE + "\"}}");
		assertEquals("text", byId.getArticleText());
		assertEquals(Utilities.dateToLong(DATE), byId.getIssueDate());
	}

	@Test
	public void prices() {
		JsonPricesParser parser = new JsonPricesParser();
		ArrayList<Price> list = parser.parsePrices("{\"code\":0,\"Prices\":[{\"PriceID\":1,\"Category\":\"Crude\","
				+ "\"LastPrice\":\"78.2\",\"ModifiedDate\":\"14 Dec 2026\",\"PriceChange\":\"-0.3\",\"PriceItem\":\"Brent\","
				+ "\"PriceType\":\"F\"},{\"PriceID\":2}]}");
		assertEquals(1, list.size());
		assertEquals("Crude", list.get(0).getCategory());
		// PriceChange stays the server's string, so "-0.3" is not turned into a number.
		assertEquals("-0.3", list.get(0).getPriceChange());
		assertEquals("F", list.get(0).getPriceType());
		assertNull(parser.parsePrices("{\"code\":1}"));
		assertEquals(0, parser.parsePrices("{").size());
	}

	@Test
	public void subscriptions() {
		JsonSubscriptionParser parser = new JsonSubscriptionParser();
		// There are three subscriptions: one with a full date, one with an empty date and one with
		// no ExpirationDate key. Only the last is dropped, and the empty date becomes 0.
		ArrayList<Subscription> list = parser.parseSubscriptions("{\"code\":0,\"Subscriptions\":["
				+ "{\"ExpirationDate\":\"" + DATE + "\",\"IsTrial\":false,\"PublicationName\":\"Weekly\"},"
				+ "{\"ExpirationDate\":\"\",\"IsTrial\":true,\"PublicationName\":\"Daily\"},"
				+ "{\"IsTrial\":true,\"PublicationName\":\"no date\"}]}");
		assertEquals(2, list.size());
		assertEquals(Utilities.dateToLong(DATE), list.get(0).getExpirationDate());
		assertEquals(0L, list.get(1).getExpirationDate());
		assertEquals(true, list.get(1).getIsTrial());
		assertNull(parser.parseSubscriptions("{\"code\":1}"));
		assertEquals(0, parser.parseSubscriptions("]").size());
	}

	@Test
	public void wordCloudTags() {
		JsonWordCloudTagsParser parser = new JsonWordCloudTagsParser();
		// Entry 902 has neither a name nor a type and is dropped.
		ArrayList<TagWordCloud> list = parser.parseTags("{\"code\":0,\"TagsInfo\":[{\"TagID\":901,\"TagName\":\"OPEC\","
				+ "\"TagTypeID\":1},{\"TagID\":902}]}");
		assertEquals(1, list.size());
		assertEquals("OPEC", list.get(0).getTagName());
		assertEquals(1, list.get(0).getTagTypeID());
		assertNull(parser.parseTags("{\"code\":3}"));
		assertEquals(0, parser.parseTags("x").size());
	}

	@Test
	public void searchParametersCarryTheirGroupLabel() {
		JsonSearchParametersParser parser = new JsonSearchParametersParser();
		// The group is not in the JSON. Each entry is labelled from the SearchGroup argument, so
		// COUNTRIES gives Countries. Entries start unselected, and the one without an Id is
		// dropped.
		ArrayList<SearchParameter> list = parser.parseParametrsForSearch("{\"code\":0,\"Data\":[{\"Id\":10,\"Title\":\"Norway\"},"
				+ "{\"Title\":\"no id\"}]}", SearchGroup.COUNTRIES);
		assertEquals(1, list.size());
		assertEquals(10, list.get(0).getSearchParameterId());
		assertEquals("Countries", list.get(0).getGroup());
		assertEquals(false, list.get(0).getIsSelected());
		assertNull(parser.parseParametrsForSearch("{\"code\":1}", SearchGroup.COUNTRIES));
		// {} is valid JSON with neither code nor Data, yet it gives an empty list, not null.
		assertEquals(0, parser.parseParametrsForSearch("{}", SearchGroup.NEWSLETTERS).size());
	}
}

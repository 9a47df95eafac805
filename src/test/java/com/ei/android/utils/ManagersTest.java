/*
 * Calls the managers the way the app does, through HttpConnector to the inherited server, whose
 * helpers (outbox, password, grant, setConfig) set up and inspect the server side. Most tests log
 * in first, since content calls answer null or without access before a session exists. Stopping
 * the server turns every call into the failure values checked at the end.
 */
package com.ei.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ei.android.AppTestCase;
import com.ei.android.RestorePasswordActivity;
import com.ei.android.domain.Article;
import com.ei.android.domain.EISelect;
import com.ei.android.domain.Publication;
import com.ei.android.domain.Stream;
import com.ei.android.domain.TagWordCloud;
import com.ei.android.domain.User;
import com.ei.android.enums.SearchGroup;
import com.ei.android.processors.EIContentParser;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.ContentServer;

/** The managers as the app calls them, over HttpConnector, against the server replacement. */
public class ManagersTest extends AppTestCase {

	/**
	 * JUnit creates a new test object for each method, so every test gets its own instance.
	 */
	private final SecurityManagerUtil security = new SecurityManagerUtil();

	/**
	 * The last name and the mother's maiden name are what restorePassword compares against the
	 * account.
	 */
	private static User user(String email) {
		User user = new User();
		user.setEmail(email);
		user.setFirstName("Ben");
		user.setLastName("New");
		user.setMotherMaideName("Jones");
		return user;
	}

	private static ArrayList<Long> ids(ArrayList<Article> articles) {
		ArrayList<Long> ids = new ArrayList<Long>();
		for (Article a : articles) {
			ids.add(a.getArticleId());
		}
		return ids;
	}

	@Test
	public void loginAnswersOkWrongPasswordAndBadConnection() {
		assertEquals(SecurityManagerUtil.LOGIN_OK, security.login(USER, PASSWORD));
		assertEquals(SecurityManagerUtil.LOGIN_FAILD, security.login(USER, "wrong"));
		// Once the server is stopped the connection fails, which login reports as BAD_CONNECTION
		// rather than LOGIN_FAILD.
		ContentServer.stop();
		assertEquals(SecurityManagerUtil.BAD_CONNECTION, security.login(USER, PASSWORD));
	}

	@Test
	public void registerMailsThePasswordAndRefusesKnownAndCorporateMails() {
		// Success answers 0 and the server mails the new password, which then logs in. USER is
		// already registered and gets 3, and the other domain's address gets 2.
		assertEquals(Integer.valueOf(0), security.register(user("ben@example.org")));
		assertEquals("ben@example.org", server.outbox().get(0).to);
		assertTrue(server.outbox().get(0).body.contains(server.password("ben@example.org")));
		assertEquals(SecurityManagerUtil.LOGIN_OK, security.login("ben@example.org", server.password("ben@example.org")));
		assertEquals(Integer.valueOf(3), security.register(user(USER)));
		assertEquals(Integer.valueOf(2), security.register(user("boss@bigenergy.example")));
	}

	@Test
	public void passwordRestoreInBothModes() {
		// The default config gives EMAIL_CONFIRMATION, and setting UseOldForgot to true switches
		// to the name mode.
		assertEquals(RestorePasswordActivity.Mode.EMAIL_CONFIRMATION, security.checkForgotPasswordMode().getMode());
		server.setConfig("UseOldForgot", "true");
		assertEquals(RestorePasswordActivity.Mode.FIRST_AND_LAST_NAME, security.checkForgotPasswordMode().getMode());

		// The answer is 0 when the first name, last name and maiden name match the account, and 1
		// once the last name differs.
		User anna = user(USER);
		anna.setFirstName("Anna");
		anna.setLastName("Reader");
		anna.setMotherMaideName("Smith");
		assertEquals(Integer.valueOf(0), security.restorePassword(anna));
		anna.setLastName("Other");
		assertEquals(Integer.valueOf(1), security.restorePassword(anna));

		assertEquals(0, security.restorePassword2(USER).getCode());
		assertEquals(2, server.outbox().size());
		// An unknown address gets code 1 along with the server's message text.
		SecurityManagerUtil.RestorePassword2Response unknown = security.restorePassword2("nobody@example.org");
		assertEquals(1, unknown.getCode());
		assertEquals("No account uses this e-mail.", unknown.getMessage());
	}

	@Test
	public void accessComesOnlyFromAGrant() {
		EIManager manager = new EIManager();
		// Before login the list is null. After login every publication still has access 0 until a
		// grant is made.
		assertNull(manager.getPublications());
		security.login(USER, PASSWORD);
		for (Publication p : manager.getPublications()) {
			assertEquals(0, p.getHasAccess());
		}
		ArrayList<Stream> streams = new EIContentParser().parseStreams(manager.getStreamsAndRegions());
		assertEquals(3, streams.size());
		assertEquals(0, streams.get(0).getHasAccess());
		assertNull(new ArticleManager().getArticleById(1));

		// After these grants publication 1 gets access 1 and article 1's full text, while stream
		// 2, at index 1, still reads access 0.
		server.grant(USER, ContentServer.PUBLICATION, 1, false, null);
		server.grant(USER, ContentServer.STREAM, 2, false, -1);
		assertEquals(1, manager.getPublications().get(0).getHasAccess());
		assertEquals(0, new EIContentParser().parseStreams(manager.getStreamsAndRegions()).get(1).getHasAccess());
		assertEquals("<p>Brent crude rose on the news that OPEC will hold output steady through the quarter.</p>",
				new ArticleManager().getArticleById(1).getArticleText());
		// With no access, the first article of this call comes back with empty text rather than
		// null.
		assertEquals("", new ArticleManager().getArticles(2, 202).get(0).getArticleText());
	}

	@Test
	public void searchFiltersByEachCriterion() throws Exception {
		security.login(USER, PASSWORD);
		SearchManager search = new SearchManager();
		// Each query sets one criterion and leaves the rest empty, so an empty string means no
		// filter on that field. For example, publications "2" gives articles 7, 8 and 9.
		assertEquals("[7]", ids(search.search(query("QATAR signs", "", "", "", ""))).toString());
		assertEquals("[7, 8, 9]", ids(search.search(query("", "2", "", "", ""))).toString());
		assertEquals("[1, 7]", ids(search.search(query("", "", "11", "", ""))).toString());
		assertEquals("[10, 11]", ids(search.search(query("", "", "", "22", ""))).toString());
		assertEquals("[3]", ids(search.search(query("", "", "", "", "33"))).toString());
		// Half a day off the articles' release times, which fall on whole days before the server's load.
		JSONObject old = query("", "1", "", "", "").put("toDate", (System.currentTimeMillis() - 20 * 86400000L - 43200000L) / 1000);
		// Moving toDate 20.5 days back still leaves seven articles of publication 1 inside the
		// window.
		assertEquals(7, search.search(old).size());
		assertEquals(3, search.getParametersForSearch(SearchGroup.COMPANIES).size());
	}

	/**
	 * fromDate is one year back and toDate is now, both in epoch seconds. Page 0 with size 1000
	 * gets all matches in one page.
	 */
	private static JSONObject query(String keyword, String publications, String countries, String companies, String categories)
			throws Exception {
		return new JSONObject().put("strKeyword", keyword)
				.put("fromDate", (System.currentTimeMillis() - 365 * 86400000L) / 1000)
				.put("toDate", System.currentTimeMillis() / 1000)
				.put("publications", publications).put("countries", countries)
				.put("companies", companies).put("categories", categories)
				.put("pageNumber", 0).put("pageSize", 1000);
	}

	@Test
	public void streamArticlesComePageByPage() {
		security.login(USER, PASSWORD);
		ArticleManager manager = new ArticleManager();
		// Pages of 30 for stream 1: page 1 is full and page 2 holds the remaining 3, with no id
		// repeated across pages.
		ArrayList<Article> first = manager.getArticlesForStream(1, 30, 1);
		ArrayList<Article> second = manager.getArticlesForStream(1, 30, 2);
		assertEquals(30, first.size());
		assertEquals(3, second.size());
		assertFalse(ids(first).contains(second.get(0).getArticleId()));
		assertEquals(1, second.get(0).getStreamId());
	}

	@Test
	public void savedEiSelectCriteriaPickItsArticles() throws Exception {
		security.login(USER, PASSWORD);
		EIManager manager = new EIManager();
		ArticleManager articles = new ArticleManager();
		// Without a grant the select's info is null. After the grant it has no articles until
		// criteria are saved.
		assertNull(manager.getCustomerNewLetterInfo(501));
		server.grant(USER, ContentServer.EI_SELECT, 501, false, null);
		assertEquals(0, articles.getArticlesForEISelect(501).size());

		// Company 21 and regions 11 and 13 select only article 7, and regionTopics comes back as
		// the geography string.
		JSONObject update = new JSONObject().put("newsLetterID", 501).put("newsLetterName", "Gas watch")
				.put("description", "LNG").put("frequency", "Weekly").put("mailOption", "TEXT")
				.put("companyTopics", "21").put("regionTopics", "11,13").put("topicAreasTopics", "").put("streamsTopics", "");
		assertTrue(manager.updateCustomerNewLetterInfo(update.toString()));
		EISelect saved = manager.getCustomerNewLetterInfo(501);
		assertEquals("Gas watch", saved.getNewsletterName());
		assertEquals("Weekly", saved.getFrequency());
		assertEquals("11,13", saved.getGeography());
		assertEquals("[7]", ids(articles.getArticlesForEISelect(501)).toString());
		// Articles from this call carry the select's id as their newsletter id.
		assertEquals(501, articles.getArticlesForEISelect(501).get(0).getNewsletterId());
	}

	@Test
	public void readsLoggedAtLaunchOrderTheMostPopular() {
		// Article 9 is read twice and article 4 once. After the log is sent, the popular list puts
		// 9 first and flags it popular.
		settings().addArticleIdToLog(9);
		settings().addArticleIdToLog(9);
		settings().addArticleIdToLog(4);
		assertTrue(new LogManager().addArticlesToLog());
		ArrayList<Article> popular = new ArticleManager().GetMostPopularArticles();
		assertEquals(9, popular.get(0).getArticleId());
		assertEquals(4, popular.get(1).getArticleId());
		assertEquals(1, popular.get(0).getIsPopular());
	}

	@Test
	public void topTagsFollowThePeriodMostUsedFirst() {
		TagsManager tags = new TagsManager();
		assertEquals(1, tags.getTopTagsForDropdown("p", "w").size());
		ArrayList<TagWordCloud> month = tags.getTopTagsForDropdown("p", "m");
		assertEquals("Brazil offshore", month.get(1).getTagName());
		ArrayList<TagWordCloud> regional = tags.getTopTagsForDropdown("r", "m");
		assertEquals("Europe", regional.get(0).getTagName());
		assertEquals("Middle East", regional.get(1).getTagName());
		assertEquals(3, regional.get(0).getTagTypeID());
	}

	@Test
	public void answersOtherThanOkStillReleaseTheirConnection() throws Exception {
		// Each unknown call must answer null within ten seconds, and a login after all three must
		// still work. So an answer other than OK must not keep its connection.
		ExecutorService caller = Executors.newSingleThreadExecutor();
		for (int i = 0; i < 3; i++) {
			assertNull(caller.submit(() -> HttpConnector.getInstance().sendPostRequest("NoSuchCall", "")).get(10, TimeUnit.SECONDS));
		}
		assertEquals(SecurityManagerUtil.LOGIN_OK, security.login(USER, PASSWORD));
	}

	@Test
	public void listsAreNullAndCodesTenWhenTheServerIsDown() {
		// With the server stopped, list calls give null and code calls give 10.
		ContentServer.stop();
		assertNull(new EIManager().getPublications());
		assertNull(new ArticleManager().getLatestArticles(5));
		assertNull(new PriceManager().getAllPrices());
		assertNull(new SubscriptionManager().getSubscriptions());
		assertNull(new SearchManager().search(new JSONObject()));
		assertNull(new TagsManager().getTopTagsForDropdown("p", "m"));
		assertEquals(Integer.valueOf(10), security.register(user("x@example.org")));
		assertEquals(10, security.checkForgotPasswordMode().getResponseCode());
	}
}

/*
 * Turns JSON response strings into domain objects: lists of publications, issues, streams,
 * regions, newsletter selections and topics, one selection's details, and an update success flag.
 * Each list parser follows the same path. A null response gives null, and so does an integer
 * "code" other than 0. Otherwise it pulls one named array and maps each element to a new domain
 * object. If the envelope can't be read, the error is logged and the array stays empty, so the
 * result is an empty list rather than null; a bad element drops only that element.
 */
package com.ei.android.processors;

import android.util.Log;

import com.ei.android.domain.EISelect;
import com.ei.android.domain.Issue;
import com.ei.android.domain.Publication;
import com.ei.android.domain.Region;
import com.ei.android.domain.Stream;
import com.ei.android.domain.Topic;
import com.ei.android.utils.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EIContentParser {
	/**
	 * Holds the list built by the latest parsePublications call, and the returned list is this
	 * same object. The next call assigns a fresh list rather than clearing this one, so lists
	 * handed out earlier keep their contents.
	 */
	private ArrayList<Publication> publications;
	/**
	 * Scratch array reset by every list parser before use, so if the envelope can't be read the
	 * element loop runs zero times.
	 */
	private JSONArray entries;

	public EIContentParser() {
		super();
	}

	public ArrayList<Publication> parsePublications(String response) {
		// Stays null until the loop ends, so a null response and a non-zero code both return null,
		// while any parsed response returns the list.
		ArrayList<Publication> publicationsList = null;
		publications = new ArrayList<Publication>();
		entries = new JSONArray();

		if (response != null) {

			try {
				JSONObject top = new JSONObject(response);
				// getInt throws if "code" is missing or not numeric; the catch only logs, and the
				// method goes on with the empty array.
				int statusCode = top.getInt("code");
				if (statusCode == 0) {
					entries = top.getJSONArray("Publications");
				} else {
					return publicationsList;
				}
			} catch (JSONException e) {
				Log.e("parsePublications", "JSON error");
			}

			int entries_length = entries.length();
			JSONObject oneObject = new JSONObject();
			// Each element is parsed in its own try, so an entry missing, say, "Order" is logged
			// and skipped while the rest are still added. Because add comes last, a half-filled
			// Publication is never kept.
			for (int i = 0; i < entries_length; i++) {
				try {
					oneObject = entries.getJSONObject(i);
					Publication temp = new Publication();
					temp.setHasAccess(oneObject.getInt("HasAccess"));
					temp.setOrder(oneObject.getInt("Order"));
					temp.setPublicationId(oneObject.getLong("PublicationID"));
					temp.setPublicationTitle(oneObject
							.getString("PublicationName"));
					temp.setLatestIssueId(oneObject.getInt("LatestIssueID"));
					publications.add(temp);
				} catch (JSONException e) {
					Log.e("parseLatestArticles", "JSON error");
				}
			}
			// Also reached when the envelope failed to parse, giving an empty list rather than
			// null.
			publicationsList = publications;
		}
		return publicationsList;
	}
	
	public ArrayList<Issue> parseLatestIssues(String response) {
		// Starts non-null so that an unreadable envelope yields an empty list; only a null
		// response or a non-zero code gives null.
		ArrayList<Issue> issuesList = new ArrayList<Issue>();
		entries = new JSONArray();

		if (response == null) {
			issuesList = null;
		} else {

			try {
				JSONObject top = new JSONObject(response);
				int statusCode = top.getInt("code");
				if (statusCode == 0) {
					entries = top.getJSONArray("Issues");
				} else {
					return null;
				}
			} catch (JSONException e) {
				Log.e("parseIssues", "JSON error");
			}

			int entries_length = entries.length();
			JSONObject oneObject = new JSONObject();
			for (int i = 0; i < entries_length; i++) {
				try {
					oneObject = entries.getJSONObject(i);
					Issue temp = new Issue();
					temp.setIssueId(oneObject.getInt("IssueID"));
					// IssueDate arrives as text and is stored as the long from
					// Utilities.dateToLong; if the key is missing, the whole issue is skipped.
					temp.setIssueDate(Utilities.dateToLong(oneObject.getString("IssueDate")));
					temp.setPublicationId(oneObject.getInt("PublicationID"));
					temp.setIssueTitle(oneObject.getString("IssueTitle"));
					issuesList.add(temp);
				} catch (JSONException e) {
					Log.e("parseLatestIssues", "JSON error");
				}
			}
		}
		return issuesList;
	}
	
	public ArrayList<Stream> parseStreams(String response) {
		ArrayList<Stream> streamsList = new ArrayList<Stream>();
		entries = new JSONArray();

		if (response == null) {
			streamsList = null;
		} else {

			try {
				JSONObject top = new JSONObject(response);
				int statusCode = top.getInt("code");
				if (statusCode == 0) {
					entries = top.getJSONArray("Streams");
				} else {
					return null;
				}
			} catch (JSONException e) {
				Log.e("parseStreams", "JSON error");
			}

			int entries_length = entries.length();
			JSONObject oneObject = new JSONObject();
			for (int i = 0; i < entries_length; i++) {
				try {
					oneObject = entries.getJSONObject(i);
					Stream temp = new Stream();
					temp.setHasAccess(oneObject.getInt("HasAccess"));
					temp.setStreamId(oneObject.getInt("StreamID"));
					temp.setStreamName(oneObject.getString("StreamName"));
					streamsList.add(temp);
				} catch (JSONException e) {
					Log.e("parseStreams", "JSON error");
				}
			}
		}
		return streamsList;
	}
	
	public ArrayList<Region> parseRegions(String response) {
		ArrayList<Region> regionsList = new ArrayList<Region>();
		entries = new JSONArray();

		if (response == null) {
			regionsList = null;
		} else {

			try {
				JSONObject top = new JSONObject(response);
				int statusCode = top.getInt("code");
				if (statusCode == 0) {
					entries = top.getJSONArray("Regions");
				} else {
					return null;
				}
			} catch (JSONException e) {
				Log.e("parseRegions", "JSON error");
			}

			int entries_length = entries.length();
			JSONObject oneObject = new JSONObject();
			for (int i = 0; i < entries_length; i++) {
				try {
					oneObject = entries.getJSONObject(i);
					Region temp = new Region();
					temp.setRegionId(oneObject.getInt("RegionID"));
					temp.setStreamId(oneObject.getInt("StreamID"));
					temp.setRegionName(oneObject.getString("RegionName"));
					temp.setUniqueId(oneObject.getInt("UniqueID"));
					regionsList.add(temp);
				} catch (JSONException e) {
					Log.e("parseRegions", "JSON error");
				}
			}
		}
		return regionsList;
	}
	
	public ArrayList<EISelect> parseEISelect(String response) {
		ArrayList<EISelect> userEiSelects = new ArrayList<EISelect>();
		entries = new JSONArray();

		if (response == null) {
			userEiSelects = null;
		} else {

			try {
				JSONObject top = new JSONObject(response);
				int statusCode = top.getInt("code");
				if (statusCode == 0) {
					entries = top.getJSONArray("EiSelects");
				} else {
					return null;
				}
			} catch (JSONException e) {
				Log.e("parseEISelect", "JSON error");
			}

			int entries_length = entries.length();
			JSONObject oneObject = new JSONObject();
			for (int i = 0; i < entries_length; i++) {
				try {
					oneObject = entries.getJSONObject(i);
					EISelect temp = new EISelect();
					temp.setNewsletterName(oneObject.getString("NewsLetterName"));
					temp.setNewsletterId(oneObject.getLong("NewsLetterID"));
					// Both dates are stored as longs from Utilities.dateToLong; a missing date key
					// drops the whole selection.
					temp.setExpireDate(Utilities.dateToLong(oneObject
							.getString("ExpirydDate")));
					temp.setCreatedDate(Utilities.dateToLong(oneObject
							.getString("CreatedDate")));
					userEiSelects.add(temp);
				} catch (JSONException e) {
					Log.e("parseEISelect", "JSON error");
				}
			}

		}
		return userEiSelects;
	}
	
	public EISelect parseEISelectInfo(String response) {
		// Starts as an empty EISelect, so text that isn't JSON or lacks "code" returns this empty
		// object; only a null response or a non-zero code gives null.
		EISelect eiSelectInfo = new EISelect();

		if (response == null) {
			eiSelectInfo = null;
		} else {
			try {
				JSONObject top = new JSONObject(response);
				int statusCode = top.getInt("code");
				if (statusCode == 0) {
					// NewsLetterName, NewsLetterID and Description are required. If one is
					// missing, the exception skips every later field, and the object is still
					// returned with only the fields set before it.
					eiSelectInfo.setNewsletterName(top.getString("NewsLetterName"));
					eiSelectInfo.setNewsletterId(top.getLong("NewsLetterID"));
					eiSelectInfo.setDescription(top.getString("Description"));
					if(top.has("Frequency")){
						// With org.json, a JSON null read through getString comes back as the text
						// "null", so after trimming it becomes an empty string, as does an absent
						// key.
						eiSelectInfo.setFrequency(top.getString("Frequency").trim());
						if(eiSelectInfo.getFrequency().equals("null")){
							eiSelectInfo.setFrequency("");
						}
					}else{
						eiSelectInfo.setFrequency("");
					}
					if(top.has("MailOption")){
						eiSelectInfo.setDelivery(top.getString("MailOption"));
						if (eiSelectInfo.getDelivery().equals("null")){
							eiSelectInfo.setDelivery("");
						}
					}else{
						eiSelectInfo.setDelivery("");
					}
					if(top.has("CompanyTopics")){
						// Stored as read; only an absent key is mapped to an empty string.
						eiSelectInfo.setCompanies(top.getString("CompanyTopics"));
					}else{
						eiSelectInfo.setCompanies("");
					}
					if(top.has("TopicAreaTopics")){
						eiSelectInfo.setTopicsArea(top.getString("TopicAreaTopics"));
						if (eiSelectInfo.getTopicsArea().equals("null")){
							eiSelectInfo.setTopicsArea("");
						}
					}else{
						eiSelectInfo.setTopicsArea("");
					}
					if(top.has("RegionTopics")){
						eiSelectInfo.setGeography(top.getString("RegionTopics"));
					}else{
						eiSelectInfo.setGeography("");
					}
					if(top.has("StreamsTopics")){
						// StreamsTopics is kept as text in the stream id field; both "null" and a
						// missing key give an empty string.
						eiSelectInfo.setStreamId(top.getString("StreamsTopics"));
						if(eiSelectInfo.getStreamId().equals("null")){
							eiSelectInfo.setStreamId("");
						}
					}else{
						eiSelectInfo.setStreamId("");
					}
				} else {
					eiSelectInfo = null;
				}
			} catch (JSONException e) {
				Log.e("parseEISelectInfo", "JSON error");
			}
		}
		return eiSelectInfo;
	}
	
	public boolean parseEISelectInfoUpdate(String response) {
		// Starts false, so a null response, text that isn't JSON or a missing "code" all report no
		// update; only code 0 gives true.
		boolean isUpdated = false;
		if(response!=null){
			try {
				JSONObject top = new JSONObject(response);
				int statusCode = top.getInt("code");
				if (statusCode == 0) {
					isUpdated = true;
				} else {
					isUpdated = false;
				}
			} catch (JSONException e) {
				Log.e("parseEISelectInfo", "JSON error");
			}
		}
		return isUpdated;
	}
	
	public ArrayList<Topic> parseTopics(String response) {
		ArrayList<Topic> topics = new ArrayList<Topic>();
		entries = new JSONArray();

		if (response == null) {
			topics = null;
		} else {
			try {
				JSONObject top = new JSONObject(response);
				int statusCode = top.getInt("code");
				if (statusCode == 0) {
					entries = top.getJSONArray("EiTopics");
				} else {
					return null;
				}
			} catch (JSONException e) {
				Log.e("parseTopics", "JSON error");
			}

			int entries_length = entries.length();
			JSONObject oneObject = new JSONObject();
			for (int i = 0; i < entries_length; i++) {
				try {
					oneObject = entries.getJSONObject(i);
					Topic temp = new Topic();
					// An element lacking TopicID or TopicName is logged and left out.
					temp.setTopicId(oneObject.getInt("TopicID"));
					temp.setTopicName(oneObject.getString("TopicName"));
					topics.add(temp);
				} catch (JSONException e) {
					Log.e("parseTopics", "JSON error");
				}
			}
		}
		return topics;
	}

}

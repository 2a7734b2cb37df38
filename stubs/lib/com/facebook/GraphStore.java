// Part of the Facebook SDK stand-in (a sign-in service, not rebuilt): the in-memory graph that
// GraphRequest answers from. Tests and the phone put users and friends in; posts made through
// GraphRequest are kept here.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GraphStore {
	private static final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	private static final Map<String, List<String>> friends = new HashMap<String, List<String>>();
	private static final Map<String, List<Bundle>> posts = new HashMap<String, List<Bundle>>();
	private static int lastPostId = 0;

	private GraphStore() {
	}

	// pictureUrl may be null: the user then has no picture.
	public static synchronized void addUser(String id, String name, String pictureUrl) {
		try {
			JSONObject user = new JSONObject().put("id", id).put("name", name);
			if (pictureUrl != null) {
				user.put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl)));
			}
			users.put(id, user);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static synchronized void addFriends(String userId, String friendId) {
		list(friends, userId).add(friendId);
		list(friends, friendId).add(userId);
	}

	// The posts made to "<userId>/<edge>" (edge "feed" or "photos"), each holding the request's
	// parameters and its "id".
	public static synchronized List<Bundle> getPosts(String userId, String edge) {
		return new ArrayList<Bundle>(list(posts, userId + "/" + edge));
	}

	public static synchronized void clear() {
		users.clear();
		friends.clear();
		posts.clear();
	}

	// The JSON body of the answer, or null when the request fails.
	static synchronized JSONObject answer(AccessToken token, String path, Bundle parameters, HttpMethod method) {
		if (token == null || path == null) {
			return null;
		}
		String[] parts = path.replaceAll("^/+|/+$", "").split("/");
		String node = parts[0].equals("me") ? token.userId : parts[0];
		if (!users.containsKey(node) || parts.length > 2) {
			return null;
		}
		try {
			if (parts.length == 1) {
				return method == HttpMethod.GET ? new JSONObject().put("id", node).put("name", users.get(node).getString("name")) : null;
			}
			String edge = parts[1];
			JSONArray data = new JSONArray();
			if (edge.equals("friends") || edge.equals("taggable_friends")) {
				if (method != HttpMethod.GET) {
					return null;
				}
				for (String friendId : list(friends, node)) {
					JSONObject friend = users.get(friendId);
					if (friend != null) {
						data.put(edge.equals("friends") ? new JSONObject().put("id", friendId).put("name", friend.getString("name")) : friend);
					}
				}
			} else if ((edge.equals("feed") || edge.equals("photos")) && method == HttpMethod.POST) {
				Bundle post = new Bundle(parameters);
				post.putString("id", node + "_" + (++lastPostId));
				list(posts, node + "/" + edge).add(post);
				return new JSONObject().put("id", post.getString("id"));
			} else {
				return null;
			}
			return new JSONObject().put("data", data);
		} catch (JSONException e) {
			return null;
		}
	}

	private static <T> List<T> list(Map<String, List<T>> map, String key) {
		List<T> list = map.get(key);
		if (list == null) {
			list = new ArrayList<T>();
			map.put(key, list);
		}
		return list;
	}
}

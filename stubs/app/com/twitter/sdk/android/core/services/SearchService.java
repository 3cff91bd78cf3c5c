// Stands in for Twitter Kit (twitter-core) com.twitter.sdk.android.core.services.SearchService: the standard
// search (search/tweets) over the tweets TwitterCore holds. A tweet matches when its text holds every word
// of q (any case) and, when lang is given, its language is lang. resultType "recent" gives the newest
// first, "popular" the most liked first, any other ("mixed") the held order; count (default 15, at most
// 100) limits the answer. An empty q, or one over 500 characters, fails as the API does.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Search;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.params.Geocode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SearchService {

    /**
     * geocode, locale, until, sinceId, maxId and includeEntities are ignored here; Twitter's
     * search API filters by them.
     */
    public void tweets(String q, Geocode geocode, String lang, String locale, String resultType,
                       Integer count, String until, Long sinceId, Long maxId, Boolean includeEntities,
                       Callback<Search> cb) {
        if (q == null || q.trim().isEmpty()) {
            TwitterCore.deliver(cb, null, new TwitterException("Missing required parameter: q."));
            return;
        }
        if (q.length() > 500) {
            TwitterCore.deliver(cb, null, new TwitterException("Query too long: at most 500 characters."));
            return;
        }
        String[] words = q.toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<Tweet> found = new ArrayList<>();
        for (Tweet tweet : TwitterCore.getTweets()) {
            boolean match = tweet.text != null && (lang == null || lang.equals(tweet.lang));
            for (int i = 0; match && i < words.length; i++) {
                // A word matches anywhere in the text ("cat" in "category"); Twitter's search
                // matches whole terms.
                match = tweet.text.toLowerCase(Locale.ROOT).contains(words[i]);
            }
            if (match) {
                found.add(tweet);
            }
        }
        if ("recent".equals(resultType)) {
            Collections.sort(found, new Comparator<Tweet>() {
                @Override
                public int compare(Tweet a, Tweet b) {
                    return Long.compare(time(b), time(a));
                }
            });
        } else if ("popular".equals(resultType)) {
            Collections.sort(found, new Comparator<Tweet>() {
                @Override
                public int compare(Tweet a, Tweet b) {
                    return Integer.compare(likes(b), likes(a));
                }
            });
        }
        int limit = Math.min(count == null ? 15 : Math.max(count, 1), 100);
        if (found.size() > limit) {
            found = new ArrayList<>(found.subList(0, limit));
        }
        TwitterCore.deliver(cb, new Search(found), null);
    }

    private static long time(Tweet tweet) {
        try {
            return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).parse(tweet.createdAt).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private static int likes(Tweet tweet) {
        return tweet.favoriteCount == null ? 0 : tweet.favoriteCount;
    }
}

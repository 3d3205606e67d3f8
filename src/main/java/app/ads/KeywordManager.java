/*
 * Manages ad-targeting keywords. init creates the singleton and caches the saved keywords from
 * KeywordStore. refreshKeywords asks the server for new list entries, and handleMessage2 merges
 * them into the keyword list in AdPreferences. addMessages checks the user's texts against that
 * list and saves any matches.
 */
package app.ads;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Ad-targeting keywords: the ad server sends a keyword list (KeywordsRequest), and the keywords of
 * that list found in the user's messages are saved (KeywordStore) and sent with ad requests.
 */
public class KeywordManager implements MessageHandler {
    private static KeywordManager instance;

    private final Context context;
    /**
     * The field is volatile so other threads see the list that addMessages swaps in; the list is
     * replaced rather than changed in place.
     */
    private volatile List<String> keywords;

    private KeywordManager(Context context) {
        this.context = context;
        keywords = KeywordStore.getKeywords(context);
    }

    public static void init(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity.
        instance = new KeywordManager(context.getApplicationContext());
    }

    public static KeywordManager getInstance() {
        // Returns null until init has run.
        return instance;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    /**
     * The keywords joined with commas.
     */
    public String getKeywordString() {
        // For example, [sports, news] gives "sports,news", and an empty list gives "".
        return TextUtils.join(",", keywords);
    }

    public void addMessage(String text) {
        addMessages(Collections.singletonList(text));
    }

    public void addMessages(List<String> texts) {
        List<String> list = AdPreferences.getInstance().getKeywordList();
        // Until the server has sent a list, nothing is matched or saved.
        if (list == null) {
            return;
        }
        Set<String> found = new HashSet<String>();
        for (String text : texts) {
            for (String keyword : list) {
                // The word boundaries and quoting make "car" match "Car!" but not "cartoon", and
                // keep regex characters literal.
                if (Pattern.compile("\\b" + Pattern.quote(keyword) + "\\b", Pattern.CASE_INSENSITIVE).matcher(text).find()) {
                    // Lowercasing makes "News" and "news" count once.
                    found.add(keyword.toLowerCase(Locale.US));
                }
            }
        }
        if (!found.isEmpty()) {
            KeywordStore.saveKeywords(context, found);
            // The keywords are read back from the store, so the cache matches what was saved.
            keywords = KeywordStore.getKeywords(context);
        }
    }

    /**
     * Asks the ad server for the keywords added since the last answer.
     */
    public void refreshKeywords() {
        KeywordsRequest request = new KeywordsRequest();
        request.setSince(AdPreferences.getInstance().getKeywordSinceTime());
        request.submitTo(this);
    }

    @Override
    public void handleMessage2(Request2 request, Message msg) {
        // On error the since time is left unchanged, so the next refresh asks from the same point.
        if (MessageLabels.isError(msg)) {
            return;
        }
        // first is the new since time and second is a comma-separated keyword string.
        Pair<String, String> result = (Pair<String, String>) msg.obj;
        AdPreferences prefs = AdPreferences.getInstance();
        if (!TextUtils.isEmpty(result.second)) {
            // LinkedHashSet keeps the order and drops duplicates: a stored "a,b" plus "b,c" gives
            // "a,b,c".
            Set<String> list = new LinkedHashSet<String>();
            if (prefs.getKeywordList() != null) {
                list.addAll(prefs.getKeywordList());
            }
            Collections.addAll(list, result.second.split(","));
            prefs.setKeywordList(TextUtils.join(",", list));
        }
        prefs.setKeywordSinceTime(result.first);
        prefs.setKeywordUpdateTime(System.currentTimeMillis());
    }
}

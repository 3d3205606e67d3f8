/*
 * Fills a RecentEmojiStore from the "recent_emojis" preference, parsing the layout
 * RecentEmojiSaver writes: each entry is an emoji and its code joined by ":", and entries are
 * separated by "~".
 */
package app.ads;

import static app.ads.Assertions.check;
import static app.ads.BuildFlags.DEBUG;

import android.content.SharedPreferences;

import java.util.StringTokenizer;

//Loads the saved recent emojis from the preferences into the store.
class RecentEmojiLoader implements Runnable {

    final RecentEmojiStore store;

    RecentEmojiLoader(RecentEmojiStore store) {
        this.store = store;
    }

    @Override
    public void run() {

        final String  defaultValue  = "";
        final String  emojiSplitter = "~";
        final String  codeSplitter  = ":";
        final SharedPreferences preferences = store.getPreferences();

        String emojis = preferences.getString("recent_emojis", defaultValue);
        // A missing preference gives the empty default and so no tokens; StringTokenizer also
        // skips the empty runs between repeated "~".
        StringTokenizer tokenizer = new StringTokenizer(emojis, emojiSplitter);

        while (tokenizer.hasMoreTokens()) {
            try {
                String next = tokenizer.nextToken();
                String[] split = next.split(codeSplitter);

                check(DEBUG && split.length == 2, "Saved emoji is not formatted correctly " + next);

                // Entries are appended in saved order and are given no emoji type.
                store.add(new Emoji(split[0], split[1]));
            } catch (NumberFormatException e) {
            }
        }
    }
}

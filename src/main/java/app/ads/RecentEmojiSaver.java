/*
 * Writes the RecentEmojiStore's contents to the "recent_emojis" preference as emoji:code entries
 * separated by "~", the layout that RecentEmojiLoader parses.
 */
package app.ads;

import static app.ads.Assertions.check;
import static app.ads.BuildFlags.DEBUG;
import static app.ads.AppUtils.commitPreferences;

import android.content.SharedPreferences;
import android.text.TextUtils;

//Saves the list of recent emojis to the preferences.
class RecentEmojiSaver implements Runnable {

    final RecentEmojiStore store;

    RecentEmojiSaver(RecentEmojiStore store) {
        this.store = store;
    }

    @Override
    public void run() {

        final char emojiSplitter = '~';
        final char codeSplitter  = ':';
        final String preferenceId = "recent_emojis";
        final SharedPreferences preferences = store.getPreferences();
        final StringBuilder builder = new StringBuilder();

        int count = store.size();

        for (int i = 0; i < count; i++) {
            Emoji emoji = store.get(i);

            check(DEBUG && !TextUtils.isEmpty(emoji.getEmoji()), "Emoji cannot be null or empty");

            check(DEBUG && !TextUtils.isEmpty(emoji.getEmojiCode()), "Emoji code cannot be null or empty");

            builder.append(emoji.getEmoji()).append(codeSplitter).append(emoji.getEmojiCode());

            // No separator follows the last entry, so two entries with codes 1f436 and 1f43a give
            // "A:1f436~B:1f43a".
            if (i < count - 1) {
                builder.append(emojiSplitter);
            }

            // This runs inside the loop, committing the prefix built so far after each entry, so
            // only the last commit holds the full list. With an empty store the loop never runs
            // and nothing is written, so the earlier saved value stays.
            commitPreferences(preferences.edit().putString(preferenceId, builder.toString()));
        }
    }
}

package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The recently used emojis, newest first, kept in the preferences between runs. The list itself
 * backs the recents page's adapter.
 */
public class RecentEmojiStore extends ArrayList<Emoji> {

    private static final int MAX_RECENTS = 40;

    private static RecentEmojiStore instance;

    private final Context context;

    private RecentEmojiStore(Context context) {
        this.context = context;
        new RecentEmojiLoader(this).run();
    }

    public static synchronized RecentEmojiStore getInstance(Context context) {
        if (instance == null) {
            instance = new RecentEmojiStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Moves the emoji to the front, dropping the oldest entry past the limit.
     */
    public void push(Emoji emoji) {
        remove(emoji);
        add(0, emoji);
        if (size() > MAX_RECENTS) {
            remove(size() - 1);
        }
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("recent_emojis", Context.MODE_PRIVATE);
    }

    public void saveRecents() {
        new RecentEmojiSaver(this).run();
    }
}

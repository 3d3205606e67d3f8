/*
 * A shared, fixed table of Emoji values, built once when the class is first loaded and read
 * through a public static field. Each entry carries a display string and a lowercase hex code, so
 * the array can be passed anywhere an Emoji[] is accepted, for example to EmojiAdapter.
 */
package app.ads;

public class AnimalEmojis {

    public static final Emoji[] animals = new Emoji[]{
            Emoji.fromCodePoint(0x1F436), Emoji.fromCodePoint(0x1F43A), Emoji.fromCodePoint(0x1F431),
            Emoji.fromCodePoint(0x1F42D), Emoji.fromCodePoint(0x1F439), Emoji.fromCodePoint(0x1F430),
            Emoji.fromCodePoint(0x1F438), Emoji.fromCodePoint(0x1F42F), Emoji.fromCodePoint(0x1F428),
            Emoji.fromCodePoint(0x1F43B), Emoji.fromCodePoint(0x1F437), Emoji.fromCodePoint(0x1F43D),
            Emoji.fromCodePoint(0x1F42E), Emoji.fromCodePoint(0x1F417), Emoji.fromCodePoint(0x1F435),
            Emoji.fromCodePoint(0x1F412), Emoji.fromCodePoint(0x1F434), Emoji.fromCodePoint(0x1F411),
            Emoji.fromCodePoint(0x1F418), Emoji.fromCodePoint(0x1F43C), Emoji.fromCodePoint(0x1F427),
            Emoji.fromCodePoint(0x1F426), Emoji.fromCodePoint(0x1F424), Emoji.fromCodePoint(0x1F425),
            Emoji.fromCodePoint(0x1F423), Emoji.fromCodePoint(0x1F414), Emoji.fromCodePoint(0x1F40D),
            Emoji.fromCodePoint(0x1F422), Emoji.fromCodePoint(0x1F41B), Emoji.fromCodePoint(0x1F41D),
            Emoji.fromCodePoint(0x1F41C), Emoji.fromCodePoint(0x1F41E), Emoji.fromCodePoint(0x1F40C),
            Emoji.fromCodePoint(0x1F419), Emoji.fromCodePoint(0x1F41A), Emoji.fromCodePoint(0x1F420),
            Emoji.fromCodePoint(0x1F41F), Emoji.fromCodePoint(0x1F42C), Emoji.fromCodePoint(0x1F433),
            Emoji.fromCodePoint(0x1F40B), Emoji.fromCodePoint(0x1F404), Emoji.fromCodePoint(0x1F40F),
            Emoji.fromCodePoint(0x1F400), Emoji.fromCodePoint(0x1F403), Emoji.fromCodePoint(0x1F405),
            Emoji.fromCodePoint(0x1F407), Emoji.fromCodePoint(0x1F409), Emoji.fromCodePoint(0x1F40E),
            Emoji.fromCodePoint(0x1F410), Emoji.fromCodePoint(0x1F413), Emoji.fromCodePoint(0x1F415),
            Emoji.fromCodePoint(0x1F416), Emoji.fromCodePoint(0x1F401), Emoji.fromCodePoint(0x1F402),
            Emoji.fromCodePoint(0x1F432), Emoji.fromCodePoint(0x1F421), Emoji.fromCodePoint(0x1F40A),
            Emoji.fromCodePoint(0x1F42B), Emoji.fromCodePoint(0x1F42A), Emoji.fromCodePoint(0x1F406),
            Emoji.fromCodePoint(0x1F408), Emoji.fromCodePoint(0x1F429), Emoji.fromCodePoint(0x1F43E),
            Emoji.fromCodePoint(0x1F490), Emoji.fromCodePoint(0x1F338), Emoji.fromCodePoint(0x1F337),
            Emoji.fromCodePoint(0x1F340), Emoji.fromCodePoint(0x1F339), Emoji.fromCodePoint(0x1F33B),
            Emoji.fromCodePoint(0x1F33A), Emoji.fromCodePoint(0x1F341), Emoji.fromCodePoint(0x1F343),
            Emoji.fromCodePoint(0x1F342), Emoji.fromCodePoint(0x1F33F), Emoji.fromCodePoint(0x1F33E),
            Emoji.fromCodePoint(0x1F344), Emoji.fromCodePoint(0x1F335), Emoji.fromCodePoint(0x1F334),
            Emoji.fromCodePoint(0x1F332), Emoji.fromCodePoint(0x1F333), Emoji.fromCodePoint(0x1F330),
            Emoji.fromCodePoint(0x1F331), Emoji.fromCodePoint(0x1F33C), Emoji.fromCodePoint(0x1F310),
            Emoji.fromCodePoint(0x1F31E), Emoji.fromCodePoint(0x1F31D), Emoji.fromCodePoint(0x1F31A),
            Emoji.fromCodePoint(0x1F311), Emoji.fromCodePoint(0x1F312), Emoji.fromCodePoint(0x1F313),
            Emoji.fromCodePoint(0x1F314), Emoji.fromCodePoint(0x1F315), Emoji.fromCodePoint(0x1F316),
            Emoji.fromCodePoint(0x1F317), Emoji.fromCodePoint(0x1F318), Emoji.fromCodePoint(0x1F31C),
            Emoji.fromCodePoint(0x1F31B), Emoji.fromCodePoint(0x1F319), Emoji.fromCodePoint(0x1F30D),
            Emoji.fromCodePoint(0x1F30E), Emoji.fromCodePoint(0x1F30F), Emoji.fromCodePoint(0x1F30B),
            Emoji.fromCodePoint(0x1F30C), Emoji.fromCodePoint(0x1F320), Emoji.fromChar('\u2b50'),
            Emoji.fromChar('\u2600'), Emoji.fromChar('\u26c5'), Emoji.fromChar('\u2601'),
            Emoji.fromChar('\u26a1'), Emoji.fromChar('\u2614'), Emoji.fromChar('\u2744'),
            Emoji.fromChar('\u26c4'), Emoji.fromCodePoint(0x1F300), Emoji.fromCodePoint(0x1F301),
            Emoji.fromCodePoint(0x1F308), Emoji.fromCodePoint(0x1F30A)
    };
}

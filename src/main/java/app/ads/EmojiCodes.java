/*
 * Holds a fixed table of 230 Emoji values, built once when the class is first initialised.
 */
package app.ads;

public class EmojiCodes {

    /**
     * Public and shared by all users of the class. The reference is final, but the array's slots
     * can still be assigned.
     */
    public static final Emoji[] emojis;

    static {
        emojis = new Emoji[] {
                Emoji.fromCodePoint(0x1F38D), Emoji.fromCodePoint(0x1F49D), Emoji.fromCodePoint(0x1F38E), Emoji.fromCodePoint(0x1F392),
                Emoji.fromCodePoint(0x1F393), Emoji.fromCodePoint(0x1F38F), Emoji.fromCodePoint(0x1F386), Emoji.fromCodePoint(0x1F387),
                Emoji.fromCodePoint(0x1F390), Emoji.fromCodePoint(0x1F391), Emoji.fromCodePoint(0x1F383), Emoji.fromCodePoint(0x1F47B),
                Emoji.fromCodePoint(0x1F385), Emoji.fromCodePoint(0x1F384), Emoji.fromCodePoint(0x1F381), Emoji.fromCodePoint(0x1F38B),
                Emoji.fromCodePoint(0x1F389), Emoji.fromCodePoint(0x1F38A), Emoji.fromCodePoint(0x1F388), Emoji.fromCodePoint(0x1F38C),
                Emoji.fromCodePoint(0x1F52E), Emoji.fromCodePoint(0x1F3A5), Emoji.fromCodePoint(0x1F4F7), Emoji.fromCodePoint(0x1F4F9),
                Emoji.fromCodePoint(0x1F4FC), Emoji.fromCodePoint(0x1F4BF), Emoji.fromCodePoint(0x1F4C0), Emoji.fromCodePoint(0x1F4BD),
                Emoji.fromCodePoint(0x1F4BE), Emoji.fromCodePoint(0x1F4BB), Emoji.fromCodePoint(0x1F4F1), Emoji.fromChar('\u260E'),
                Emoji.fromCodePoint(0x1F4DE), Emoji.fromCodePoint(0x1F4DF), Emoji.fromCodePoint(0x1F4E0), Emoji.fromCodePoint(0x1F4E1),
                Emoji.fromCodePoint(0x1F4FA), Emoji.fromCodePoint(0x1F4FB), Emoji.fromCodePoint(0x1F508), Emoji.fromCodePoint(0x1F509),
                Emoji.fromCodePoint(0x1F50A), Emoji.fromCodePoint(0x1F507), Emoji.fromCodePoint(0x1F514), Emoji.fromCodePoint(0x1F515),
                Emoji.fromCodePoint(0x1F4E2), Emoji.fromCodePoint(0x1F4E3), Emoji.fromChar('\u23F3'), Emoji.fromChar('\u231B'),
                Emoji.fromChar('\u23F0'), Emoji.fromChar('\u231A'), Emoji.fromCodePoint(0x1F513), Emoji.fromCodePoint(0x1F512),
                Emoji.fromCodePoint(0x1F50F), Emoji.fromCodePoint(0x1F510), Emoji.fromCodePoint(0x1F511), Emoji.fromCodePoint(0x1F50E),
                Emoji.fromCodePoint(0x1F4A1), Emoji.fromCodePoint(0x1F526), Emoji.fromCodePoint(0x1F506), Emoji.fromCodePoint(0x1F505),
                Emoji.fromCodePoint(0x1F50C), Emoji.fromCodePoint(0x1F50B), Emoji.fromCodePoint(0x1F50D), Emoji.fromCodePoint(0x1F6C1),
                Emoji.fromCodePoint(0x1F6C0), Emoji.fromCodePoint(0x1F6BF), Emoji.fromCodePoint(0x1F6BD), Emoji.fromCodePoint(0x1F527),
                Emoji.fromCodePoint(0x1F529), Emoji.fromCodePoint(0x1F528), Emoji.fromCodePoint(0x1F6AA), Emoji.fromCodePoint(0x1F6AC),
                Emoji.fromCodePoint(0x1F4A3), Emoji.fromCodePoint(0x1F52B), Emoji.fromCodePoint(0x1F52A), Emoji.fromCodePoint(0x1F48A),
                Emoji.fromCodePoint(0x1F489), Emoji.fromCodePoint(0x1F4B0), Emoji.fromCodePoint(0x1F4B4), Emoji.fromCodePoint(0x1F4B5),
                Emoji.fromCodePoint(0x1F4B7), Emoji.fromCodePoint(0x1F4B6), Emoji.fromCodePoint(0x1F4B3), Emoji.fromCodePoint(0x1F4B8),
                Emoji.fromCodePoint(0x1F4F2), Emoji.fromCodePoint(0x1F4E7), Emoji.fromCodePoint(0x1F4E5), Emoji.fromCodePoint(0x1F4E4),
                Emoji.fromChar('\u2709'), Emoji.fromCodePoint(0x1F4E9), Emoji.fromCodePoint(0x1F4E8), Emoji.fromCodePoint(0x1F4EF),
                Emoji.fromCodePoint(0x1F4EB), Emoji.fromCodePoint(0x1F4EA), Emoji.fromCodePoint(0x1F4EC), Emoji.fromCodePoint(0x1F4ED),
                Emoji.fromCodePoint(0x1F4EE), Emoji.fromCodePoint(0x1F4E6), Emoji.fromCodePoint(0x1F4DD), Emoji.fromCodePoint(0x1F4C4),
                Emoji.fromCodePoint(0x1F4C3), Emoji.fromCodePoint(0x1F4D1), Emoji.fromCodePoint(0x1F4CA), Emoji.fromCodePoint(0x1F4C8),
                Emoji.fromCodePoint(0x1F4C9), Emoji.fromCodePoint(0x1F4DC), Emoji.fromCodePoint(0x1F4CB), Emoji.fromCodePoint(0x1F4C5),
                Emoji.fromCodePoint(0x1F4C6), Emoji.fromCodePoint(0x1F4C7), Emoji.fromCodePoint(0x1F4C1), Emoji.fromCodePoint(0x1F4C2),
                Emoji.fromChar('\u2702'), Emoji.fromCodePoint(0x1F4CC), Emoji.fromCodePoint(0x1F4CE), Emoji.fromChar('\u2712'),
                Emoji.fromChar('\u270F'), Emoji.fromCodePoint(0x1F4CF), Emoji.fromCodePoint(0x1F4D0), Emoji.fromCodePoint(0x1F4D5),
                Emoji.fromCodePoint(0x1F4D7), Emoji.fromCodePoint(0x1F4D8), Emoji.fromCodePoint(0x1F4D9), Emoji.fromCodePoint(0x1F4D3),
                Emoji.fromCodePoint(0x1F4D4), Emoji.fromCodePoint(0x1F4D2), Emoji.fromCodePoint(0x1F4DA), Emoji.fromCodePoint(0x1F4D6),
                Emoji.fromCodePoint(0x1F516), Emoji.fromCodePoint(0x1F4DB), Emoji.fromCodePoint(0x1F52C), Emoji.fromCodePoint(0x1F52D),
                Emoji.fromCodePoint(0x1F4F0), Emoji.fromCodePoint(0x1F3A8), Emoji.fromCodePoint(0x1F3AC), Emoji.fromCodePoint(0x1F3A4),
                Emoji.fromCodePoint(0x1F3A7), Emoji.fromCodePoint(0x1F3BC), Emoji.fromCodePoint(0x1F3B5), Emoji.fromCodePoint(0x1F3B6),
                Emoji.fromCodePoint(0x1F3B9), Emoji.fromCodePoint(0x1F3BB), Emoji.fromCodePoint(0x1F3BA), Emoji.fromCodePoint(0x1F3B7),
                Emoji.fromCodePoint(0x1F3B8), Emoji.fromCodePoint(0x1F47E), Emoji.fromCodePoint(0x1F3AE), Emoji.fromCodePoint(0x1F0CF),
                Emoji.fromCodePoint(0x1F3B4), Emoji.fromCodePoint(0x1F004), Emoji.fromCodePoint(0x1F3B2), Emoji.fromCodePoint(0x1F3AF),
                Emoji.fromCodePoint(0x1F3C8), Emoji.fromCodePoint(0x1F3C0), Emoji.fromChar('\u26BD'), Emoji.fromChar('\u26BE'),
                Emoji.fromCodePoint(0x1F3BE), Emoji.fromCodePoint(0x1F3B1), Emoji.fromCodePoint(0x1F3C9), Emoji.fromCodePoint(0x1F3B3),
                Emoji.fromChar('\u26F3'), Emoji.fromCodePoint(0x1F6B5), Emoji.fromCodePoint(0x1F6B4), Emoji.fromCodePoint(0x1F3C1),
                Emoji.fromCodePoint(0x1F3C7), Emoji.fromCodePoint(0x1F3C6), Emoji.fromCodePoint(0x1F3BF), Emoji.fromCodePoint(0x1F3C2),
                Emoji.fromCodePoint(0x1F3CA), Emoji.fromCodePoint(0x1F3C4), Emoji.fromCodePoint(0x1F3A3), Emoji.fromChar('\u2615'),
                Emoji.fromCodePoint(0x1F375), Emoji.fromCodePoint(0x1F376), Emoji.fromCodePoint(0x1F37C), Emoji.fromCodePoint(0x1F37A),
                Emoji.fromCodePoint(0x1F37B), Emoji.fromCodePoint(0x1F378), Emoji.fromCodePoint(0x1F379), Emoji.fromCodePoint(0x1F377),
                Emoji.fromCodePoint(0x1F374), Emoji.fromCodePoint(0x1F355), Emoji.fromCodePoint(0x1F354), Emoji.fromCodePoint(0x1F35F),
                Emoji.fromCodePoint(0x1F357), Emoji.fromCodePoint(0x1F356), Emoji.fromCodePoint(0x1F35D), Emoji.fromCodePoint(0x1F35B),
                Emoji.fromCodePoint(0x1F364), Emoji.fromCodePoint(0x1F371), Emoji.fromCodePoint(0x1F363), Emoji.fromCodePoint(0x1F365),
                Emoji.fromCodePoint(0x1F359), Emoji.fromCodePoint(0x1F358), Emoji.fromCodePoint(0x1F35A), Emoji.fromCodePoint(0x1F35C),
                Emoji.fromCodePoint(0x1F372), Emoji.fromCodePoint(0x1F362), Emoji.fromCodePoint(0x1F361), Emoji.fromCodePoint(0x1F373),
                Emoji.fromCodePoint(0x1F35E), Emoji.fromCodePoint(0x1F369), Emoji.fromCodePoint(0x1F36E), Emoji.fromCodePoint(0x1F366),
                Emoji.fromCodePoint(0x1F368), Emoji.fromCodePoint(0x1F367), Emoji.fromCodePoint(0x1F382), Emoji.fromCodePoint(0x1F370),
                Emoji.fromCodePoint(0x1F36A), Emoji.fromCodePoint(0x1F36B), Emoji.fromCodePoint(0x1F36C), Emoji.fromCodePoint(0x1F36D),
                Emoji.fromCodePoint(0x1F36F), Emoji.fromCodePoint(0x1F34E), Emoji.fromCodePoint(0x1F34F), Emoji.fromCodePoint(0x1F34A),
                Emoji.fromCodePoint(0x1F34B), Emoji.fromCodePoint(0x1F352), Emoji.fromCodePoint(0x1F347), Emoji.fromCodePoint(0x1F349),
                Emoji.fromCodePoint(0x1F353), Emoji.fromCodePoint(0x1F351), Emoji.fromCodePoint(0x1F348), Emoji.fromCodePoint(0x1F34C),
                Emoji.fromCodePoint(0x1F350), Emoji.fromCodePoint(0x1F34D), Emoji.fromCodePoint(0x1F360), Emoji.fromCodePoint(0x1F346),
                Emoji.fromCodePoint(0x1F345), Emoji.fromCodePoint(0x1F33D)
        };
    }
}

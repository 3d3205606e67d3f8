package app.ads;

/**
 * Holds the default emoji set as one static table, built once when the class is first loaded.
 * Besides faces, the array also holds people, cats, monkeys, hands, clothing, hearts and other
 * symbols. Code that needs only faces cannot take the whole array as-is.
 */
public class DefaultEmojis {

    /**
     * Code points above 0xFFFF go through fromCodePoint. Those inside the Basic Multilingual
     * Plane, such as 0x263a, 0x2728 and 0x2764, are passed to fromChar with a char cast. The cast
     * keeps only the low 16 bits, so a supplementary value must never be moved to fromChar: (char)
     * 0x1f604 becomes 0xf604, a different character. The array reference is final, but its slots
     * are not, so any caller can overwrite an entry for every other reader. Each entry's index
     * follows its place in this literal, so inserting or removing one shifts the index of every
     * later entry.
     */
    public static final Emoji[] SMILEYS = { Emoji.fromCodePoint(0x1f604), // Smile Face
            Emoji.fromCodePoint(0x1f603), // Big smile with open mouth
            Emoji.fromCodePoint(0x1f600), // Grinning face
            Emoji.fromCodePoint(0x1f60a), // Small smile with closed eyes
            Emoji.fromChar((char) 0x263a), // (regular Smile, also known as
                                           // whitesmile)
            Emoji.fromCodePoint(0x1f609), // Winking face
            Emoji.fromCodePoint(0x1f60d), // Face with heart-shaped eyes
            Emoji.fromCodePoint(0x1f618), // Kissing face
            Emoji.fromCodePoint(0x1f61a), // Kissing face with closed eyes
            Emoji.fromCodePoint(0x1f617), // Kissing face with open eyes
            Emoji.fromCodePoint(0x1f619), // Kissing face with smiling eyes
            Emoji.fromCodePoint(0x1f61c), // Face with stuck out tongue and
            // winking eye
            Emoji.fromCodePoint(0x1f61d), // Face with stuck out tongue and
            // tightly closed eyes
            Emoji.fromCodePoint(0x1f61b), // Face with stuck out tongue
            Emoji.fromCodePoint(0x1f633), // Flushed face
            Emoji.fromCodePoint(0x1f601), // Grinning face with smiling eyes
            Emoji.fromCodePoint(0x1f614), // Pensive face
            Emoji.fromCodePoint(0x1f60c), // Relieved face
            Emoji.fromCodePoint(0x1f612), // Unamused face
            Emoji.fromCodePoint(0x1f61e), // Disappointed face
            Emoji.fromCodePoint(0x1f623), // Persevering face
            Emoji.fromCodePoint(0x1f622), // Crying face
            Emoji.fromCodePoint(0x1f602), // Face with tears of joy
            Emoji.fromCodePoint(0x1f62d), // Loudly crying face
            Emoji.fromCodePoint(0x1f62a), // Sleepy face
            Emoji.fromCodePoint(0x1f625), // Disappointed but relieved face
            Emoji.fromCodePoint(0x1f630), // Face with open mouth and cold sweat
            Emoji.fromCodePoint(0x1f605), // Smiling face with open mouth and
            // cold sweat
            Emoji.fromCodePoint(0x1f613), // Face with cold sweat
            Emoji.fromCodePoint(0x1f629), // weary face
            Emoji.fromCodePoint(0x1f62b), // Tired face
            Emoji.fromCodePoint(0x1f628), // Fearful face
            Emoji.fromCodePoint(0x1f631), // Face screaming in fear
            Emoji.fromCodePoint(0x1f620), // Angry face
            Emoji.fromCodePoint(0x1f621), // Pouting face (Red face)
            Emoji.fromCodePoint(0x1f624), // Face with look of triumph
            Emoji.fromCodePoint(0x1f616), // Confounded face
            Emoji.fromCodePoint(0x1f606), // Smiling face with open mouth and
            // tightly closed eyes
            Emoji.fromCodePoint(0x1f60b), // Face savoring delicious food
            Emoji.fromCodePoint(0x1f637), // Face with medical mask
            Emoji.fromCodePoint(0x1f60e), // smiling face with sunglasses
            Emoji.fromCodePoint(0x1f634), // Sleeping face
            Emoji.fromCodePoint(0x1f635), // Dizzy face
            Emoji.fromCodePoint(0x1f632), // Astonished face
            Emoji.fromCodePoint(0x1f61f), // Worried face
            Emoji.fromCodePoint(0x1f626), // Frowning face with open mouth
            Emoji.fromCodePoint(0x1f627), // Anguished face
            Emoji.fromCodePoint(0x1f608), // Smiling face with horns
            Emoji.fromCodePoint(0x1f47f), // Imp
            Emoji.fromCodePoint(0x1f62e), // Face with open mouth
            Emoji.fromCodePoint(0x1f62c), // Grimacing face
            Emoji.fromCodePoint(0x1f610), // Neutral face
            Emoji.fromCodePoint(0x1f615), // Confused face
            Emoji.fromCodePoint(0x1f62f), // Hushed face
            Emoji.fromCodePoint(0x1f636), // Face without mouth
            Emoji.fromCodePoint(0x1f607), // Smiling face with halo
            Emoji.fromCodePoint(0x1f60f), // Smirking face

            Emoji.fromCodePoint(0x1f611), // Expressionless face
            Emoji.fromCodePoint(0x1f472), // Man with headdress
            Emoji.fromCodePoint(0x1f473), // Man with turban
            Emoji.fromCodePoint(0x1f46e), // Police officer
            Emoji.fromCodePoint(0x1f477), // Construction worker
            Emoji.fromCodePoint(0x1f482), // Guardsman
            Emoji.fromCodePoint(0x1f476), // Baby
            Emoji.fromCodePoint(0x1f466), // Boy
            Emoji.fromCodePoint(0x1f467), // Girl
            Emoji.fromCodePoint(0x1f468), // Man
            Emoji.fromCodePoint(0x1f469), // Woman
            Emoji.fromCodePoint(0x1f474), // Older man
            Emoji.fromCodePoint(0x1f475), // Older woman
            Emoji.fromCodePoint(0x1f471), // Person with blond hair
            Emoji.fromCodePoint(0x1f47c), // Baby angel
            Emoji.fromCodePoint(0x1f478), // Princess
            Emoji.fromCodePoint(0x1f63a), // Smiley cat face with open mouth
            Emoji.fromCodePoint(0x1f638), // Grinning cat face with smiling eyes
            Emoji.fromCodePoint(0x1f63b), // Cat face with heart-shaped eyes
            Emoji.fromCodePoint(0x1f63d), // Kissing cat face with closed eyes
            Emoji.fromCodePoint(0x1f63c), // Cat face with wry smile
            Emoji.fromCodePoint(0x1f640), // Weary cat face
            Emoji.fromCodePoint(0x1f63f), // Crying cat face
            Emoji.fromCodePoint(0x1f639), // Cat face with tears of joy
            Emoji.fromCodePoint(0x1f63e), // Pouting cat face
            Emoji.fromCodePoint(0x1f479), // Japanese Ogre
            Emoji.fromCodePoint(0x1f47a), // Japanese Goblin
            Emoji.fromCodePoint(0x1f648), // See-no-evil monkey
            Emoji.fromCodePoint(0x1f649), // Hear-no-evil monkey
            Emoji.fromCodePoint(0x1f64a), // Speak-no-evil monkey
            Emoji.fromCodePoint(0x1f480), // skull
            Emoji.fromCodePoint(0x1f47d), // Extraterrestrial alien
            Emoji.fromCodePoint(0x1f4a9), // Pile of poo
            Emoji.fromCodePoint(0x1f525), // Fire
            Emoji.fromChar((char) 0x2728), // Sparkles
            Emoji.fromCodePoint(0x1f31f), // glowing star
            Emoji.fromCodePoint(0x1f4ab), // Dizzy symbol
            Emoji.fromCodePoint(0x1f4a5), // Collision symbol
            Emoji.fromCodePoint(0x1f4a2), // Anger symbol
            Emoji.fromCodePoint(0x1f4a6), // Splashing sweat symbol
            Emoji.fromCodePoint(0x1f4a7), // Droplet
            Emoji.fromCodePoint(0x1f4a4), // sleeping symbol
            Emoji.fromCodePoint(0x1f4a8), // Dash symbol
            Emoji.fromCodePoint(0x1f442), // Ear
            Emoji.fromCodePoint(0x1f440), // Eyes
            Emoji.fromCodePoint(0x1f443), // Nose
            Emoji.fromCodePoint(0x1f445), // Tongue
            Emoji.fromCodePoint(0x1f444), // Mouth
            Emoji.fromCodePoint(0x1f44d), // Thumbs up sign
            Emoji.fromCodePoint(0x1f44e), // Thumbs down sign
            Emoji.fromCodePoint(0x1f44c), // OK Hand Sign
            Emoji.fromCodePoint(0x1f44a), // Oncoming fist
            Emoji.fromChar((char) 0x270a), // Raised fist
            Emoji.fromChar((char) 0x270c), // Victory hand
            Emoji.fromCodePoint(0x1f44b), // Waving hand sign
            Emoji.fromChar((char) 0x270b), // Raised hand
            Emoji.fromCodePoint(0x1f450), // Open hands sign
            Emoji.fromCodePoint(0x1f446), // White up pointing backhand index
            Emoji.fromCodePoint(0x1f447), // White down pointing backhand index
            Emoji.fromCodePoint(0x1f449), // White right pointing backhand index
            Emoji.fromCodePoint(0x1f448), // White left pointing backhand index
            Emoji.fromCodePoint(0x1f64c), // celebrationing hands

            Emoji.fromCodePoint(0x1f64f), // person with folded hands
            Emoji.fromChar((char) 0x261d), // unicode emoji for Up Pointing
                                           // Index
            Emoji.fromCodePoint(0x1f44f), // clapping hands sign
            Emoji.fromCodePoint(0x1f4aa), // flexed biceps symbol

            Emoji.fromCodePoint(0x1f6b6), // Pedestrian
            Emoji.fromCodePoint(0x1f3c3), // Runner
            Emoji.fromCodePoint(0x1f483), // Dancer
            Emoji.fromCodePoint(0x1f46b), // Man and woman holding hands
            Emoji.fromCodePoint(0x1f46a), // Family
            Emoji.fromCodePoint(0x1f46c), // Two men holding hands
            Emoji.fromCodePoint(0x1f46d), // Two women holding hands
            Emoji.fromCodePoint(0x1f48f), // unicode emoji for Kiss
            Emoji.fromCodePoint(0x1f491), // unicode emoji for Couple with Heart
            Emoji.fromCodePoint(0x1f46f), // Woman with bunny ears
            Emoji.fromCodePoint(0x1f646), // Face with ok gesture
            Emoji.fromCodePoint(0x1f645), // Face with no good gesture
            Emoji.fromCodePoint(0x1f481), // Information desk person
            Emoji.fromCodePoint(0x1f64b), // Happy person raising one hand
            Emoji.fromCodePoint(0x1f486), // Face massage
            Emoji.fromCodePoint(0x1f487), // Haircut
            Emoji.fromCodePoint(0x1f485), // Nail polish
            Emoji.fromCodePoint(0x1f470), // unicode emoji for bride
            Emoji.fromCodePoint(0x1f64e), // Person with pouting face
            Emoji.fromCodePoint(0x1f64d), // Person frowning
            Emoji.fromCodePoint(0x1f647), // Person bowing deeply
            Emoji.fromCodePoint(0x1f3a9), // Top hat
            Emoji.fromCodePoint(0x1f451), // Crown
            Emoji.fromCodePoint(0x1f452), // Womans hat
            Emoji.fromCodePoint(0x1f45f), // Athletic shoe
            Emoji.fromCodePoint(0x1f45e), // Mans shoe
            Emoji.fromCodePoint(0x1f461), // Womans sandal
            Emoji.fromCodePoint(0x1f460), // High-heeled shoe
            Emoji.fromCodePoint(0x1f462), // Womans boots
            Emoji.fromCodePoint(0x1f455), // T-shirt
            Emoji.fromCodePoint(0x1f454), // Necktie
            Emoji.fromCodePoint(0x1f45a), // Womans clothes
            Emoji.fromCodePoint(0x1f457), // Dress
            Emoji.fromCodePoint(0x1f3bd), // Running shirt with sash
            Emoji.fromCodePoint(0x1f456), // Jeans
            Emoji.fromCodePoint(0x1f458), // Kimono
            Emoji.fromCodePoint(0x1f459), // Bikini
            Emoji.fromCodePoint(0x1f4bc), // Briefcase
            Emoji.fromCodePoint(0x1f45c), // Handbag
            Emoji.fromCodePoint(0x1f45d), // Pouch
            Emoji.fromCodePoint(0x1f45b), // Purse
            Emoji.fromCodePoint(0x1f453), // Eyeglasses
            Emoji.fromCodePoint(0x1f380), // Ribbon
            Emoji.fromCodePoint(0x1f302), // Closed umbrella
            Emoji.fromCodePoint(0x1f484), // Lipstick
            Emoji.fromCodePoint(0x1f49b), // unicode emoji for Yellow Heart
            Emoji.fromCodePoint(0x1f499), // unicode emoji for Blue Heart
            Emoji.fromCodePoint(0x1f49c), // unicode emoji for Purple Heart
            Emoji.fromCodePoint(0x1f49a), // unicode emoji for Green Heart
            Emoji.fromChar((char) 0x2764), // Red heart
            Emoji.fromCodePoint(0x1f494), // unicode emoji for Broken Heart
            Emoji.fromCodePoint(0x1f497), // unicode emoji for Growing Heart
            Emoji.fromCodePoint(0x1f493), // unicode emoji for Beating Heart
            Emoji.fromCodePoint(0x1f495), // unicode emoji for Two Hearts
            Emoji.fromCodePoint(0x1f496), // unicode emoji for Sparkling Heart
            Emoji.fromCodePoint(0x1f49e), // unicode emoji for Revolving Hearts
            Emoji.fromCodePoint(0x1f498), // unicode emoji for Heart with Arrow
            Emoji.fromCodePoint(0x1f48c), // unicode emoji for Love letter
            Emoji.fromCodePoint(0x1f48b), // unicode emoji for Kiss mark
            Emoji.fromCodePoint(0x1f48d), // unicode emoji for Ring
            Emoji.fromCodePoint(0x1f48e), // unicode emoji for Gem Stone
            Emoji.fromCodePoint(0x1f464), // Bust in silhouette
            Emoji.fromCodePoint(0x1f465), // Busts in silhouette
            Emoji.fromCodePoint(0x1f4ac), // unicode emoji for Speech Balloon
            Emoji.fromCodePoint(0x1f463), // Footprints
            Emoji.fromCodePoint(0x1f4ad) // unicode emoji for Thought Balloon
    };
}

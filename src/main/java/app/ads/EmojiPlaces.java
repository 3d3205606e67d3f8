package app.ads;

/**
 * Table of building, landmark, transport, sign and flag emoji, built once when the class is first
 * loaded.
 */
public class EmojiPlaces {
    public static final Emoji[] PLACES = {

            Emoji.fromCodePoint(0x1F3E0), // House Building
            Emoji.fromCodePoint(0x1F3E1), // HOUSE WITH GARDEN
            Emoji.fromCodePoint(0x1F3EB), // SCHOOL
            Emoji.fromCodePoint(0x1F3E2), // OFFICE BUILDING
            Emoji.fromCodePoint(0x1F3E3), // JAPANESE POST OFFICE
            Emoji.fromCodePoint(0x1F3E5), // HOSPITAL
            Emoji.fromCodePoint(0x1F3E6), // BANK
            Emoji.fromCodePoint(0x1F3EA), // CONVENIENCE STORE
            Emoji.fromCodePoint(0x1F3E9), // LOVE HOTEL
            Emoji.fromCodePoint(0x1F3E8), // HOTEL
            Emoji.fromCodePoint(0x1F492), // WEDDING
            Emoji.fromChar((char) 0x26EA), // church
            Emoji.fromCodePoint(0x1F3EC), // Department store
            Emoji.fromCodePoint(0x1F3E4), // EUROPEAN POST OFFICE
            Emoji.fromCodePoint(0x1F307), // SUNSET OVER BUILDINGS
            Emoji.fromCodePoint(0x1F306), // CITYSCAPE AT DUSK
            Emoji.fromCodePoint(0x1F3EF), // JAPANESE CASTLE
            Emoji.fromCodePoint(0x1F3F0), // EUROPEAN CASTLE
            Emoji.fromChar((char) 0x26FA), // TENT
            Emoji.fromCodePoint(0x1F3ED), // factory
            Emoji.fromCodePoint(0x1F5FC), // TOKYO TOWER
            Emoji.fromCodePoint(0x1F5FE), // SILHOUETTE OF JAPAN
            Emoji.fromCodePoint(0x1F5FB), // MOUNT FUJI
            Emoji.fromCodePoint(0x1F304), // SUNRISE OVER MOUNTAINS
            Emoji.fromCodePoint(0x1F305), // SUNRISE
            Emoji.fromCodePoint(0x1F303), // NIGHT WITH STARS
            Emoji.fromCodePoint(0x1F5FD), // STATUE OF LIBERTY
            Emoji.fromCodePoint(0x1F309), // BRIDGE AT NIGHT
            Emoji.fromCodePoint(0x1F3A0), // CAROUSEL HORSE
            Emoji.fromCodePoint(0x1F3A1), // FERRIS WHEEL
            Emoji.fromChar((char) 0x26F2), // FOUNTAIN
            Emoji.fromCodePoint(0x1F3A2), // Roller Coaster
            Emoji.fromCodePoint(0x1F6A2), // SHIP
            Emoji.fromChar((char) 0x26F5), // SAILBOAT
            Emoji.fromCodePoint(0x1F6A4), // SPEEDBOAT
            Emoji.fromCodePoint(0x1F6A3), // ROWBOAT
            Emoji.fromChar((char) 0x2693), // ANCHOR
            Emoji.fromCodePoint(0x1F680), // ROCKET
            Emoji.fromChar((char) 0x2708), // AIRPLANE
            Emoji.fromCodePoint(0x1F4BA), // SEAT
            Emoji.fromCodePoint(0x1F681), // HELICOPTER
            Emoji.fromCodePoint(0x1F682), // STEAM LOCOMOTIVE
            Emoji.fromCodePoint(0x1F68A), // TRAM
            Emoji.fromCodePoint(0x1F689), // STATION
            Emoji.fromCodePoint(0x1F69E), // MOUNTAIN RAILWAY
            Emoji.fromCodePoint(0x1F686), // TRAIN
            Emoji.fromCodePoint(0x1F684), // HIGH-SPEED TRAIN
            Emoji.fromCodePoint(0x1F685), // HIGH-SPEED TRAIN WITH BULLET NOSE
            Emoji.fromCodePoint(0x1F688), // LIGHT RAIL
            Emoji.fromCodePoint(0x1F687), // METRO
            Emoji.fromCodePoint(0x1F69D), // MONORAIL
            Emoji.fromCodePoint(0x1F68B), // TRAM CAR
            Emoji.fromCodePoint(0x1F683), // RAILWAY CAR
            Emoji.fromCodePoint(0x1F68E), // TROLLEYBUS
            Emoji.fromCodePoint(0x1F68C), // BUS
            Emoji.fromCodePoint(0x1F68D), // ONCOMING BUS
            Emoji.fromCodePoint(0x1F699), // RECREATIONAL VEHICLE
            Emoji.fromCodePoint(0x1F698), // ONCOMING AUTOMOBILE
            Emoji.fromCodePoint(0x1F697), // AUTOMOBILE
            Emoji.fromCodePoint(0x1F695), // TAXI
            Emoji.fromCodePoint(0x1F696), // ONCOMING TAXI
            Emoji.fromCodePoint(0x1F69B), // ARTICULATED LORRY
            Emoji.fromCodePoint(0x1F69A), // DELIVERY TRUCK
            Emoji.fromCodePoint(0x1F6A8), // POLICE CARS REVOLVING LIGHT
            Emoji.fromCodePoint(0x1F693), // POLICE CAR
            Emoji.fromCodePoint(0x1F694), // ONCOMING POLICE CAR
            Emoji.fromCodePoint(0x1F692), // FIRE ENGINE
            Emoji.fromCodePoint(0x1F691), // AMBULANCE
            Emoji.fromCodePoint(0x1F690), // MINIBUS
            Emoji.fromCodePoint(0x1F6B2), // BICYCLE
            Emoji.fromCodePoint(0x1F6A1), // AERIAL TRAMWAY
            Emoji.fromCodePoint(0x1F69F), // SUSPENSION RAILWAY
            Emoji.fromCodePoint(0x1F6A0), // MOUNTAIN CABLEWAY
            Emoji.fromCodePoint(0x1F69C), // TRACTOR
            Emoji.fromCodePoint(0x1F488), // BARBER POLE
            Emoji.fromCodePoint(0x1F68F), // BUS STOP
            Emoji.fromCodePoint(0x1F3AB), // TICKET
            Emoji.fromCodePoint(0x1F6A6), // VERTICAL TRAFFIC LIGHT
            Emoji.fromCodePoint(0x1F6A5), // HORIZONTAL TRAFFIC LIGHT
            Emoji.fromChar((char) 0x26A0), // WARNING SIGN
            Emoji.fromCodePoint(0x1F6A7), // CONSTRUCTION SIGN
            Emoji.fromCodePoint(0x1F530), // JAPANESE SYMBOL FOR BEGINNER
            Emoji.fromChar('\u26FD'), // ⛽ FUEL PUMP
            Emoji.fromCodePoint(0x1F3EE), // IZAKAYA LANTERN
            Emoji.fromCodePoint(0x1F3B0), // SLOT MACHINE
            Emoji.fromChar((char) 0x2668), // HOT SPRINGS
            Emoji.fromCodePoint(0x1F5FF), // MOYAI
            Emoji.fromCodePoint(0x1F3AA), // CIRCUS TENT
            Emoji.fromCodePoint(0x1F3AD), // PERFORMING ARTS
            Emoji.fromCodePoint(0x1F4CD), // ROUND PUSHPIN
            Emoji.fromCodePoint(0x1F6A9), // TRIANGULAR FLAG ON POST
            Emoji.fromChars("\uD83C\uDDEF\uD83C\uDDF5"), // Japan
            Emoji.fromChars("\uD83C\uDDF0\uD83C\uDDF7"), // South Korea
            Emoji.fromChars("\uD83C\uDDE9\uD83C\uDDEA"), // Germany
            Emoji.fromChars("\uD83C\uDDE8\uD83C\uDDF3"), // China
            Emoji.fromChars("\uD83C\uDDFA\uD83C\uDDF8"), // United States
            Emoji.fromChars("\uD83C\uDDEB\uD83C\uDDF7"), // France
            Emoji.fromChars("\uD83C\uDDEA\uD83C\uDDF8"), // Spain
            Emoji.fromChars("\uD83C\uDDEE\uD83C\uDDF9"), // Italy
            Emoji.fromChars("\uD83C\uDDF7\uD83C\uDDFA"), // Russia
            Emoji.fromChars("\uD83C\uDDEC\uD83C\uDDE7"), // United Kingdom
            Emoji.fromChar('\uE50A') // private use character

    };
}

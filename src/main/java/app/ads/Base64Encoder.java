/*
 * Encodes a byte array into standard Base64 as ASCII bytes, padding with '=' so the output length
 * is a multiple of four. A static block fills both lookup tables once at class load. encode then
 * reads encodeTable to turn each 6-bit value into its character.
 */
package app.ads;

/**
* Class to encode to base 64
*/
class Base64Encoder {
    private static final byte[] decodeTable   = new byte[255];
    private static final byte[] encodeTable  = new byte[64];

    /**
     * decodeTable maps ASCII codes to their 6-bit values, with -1 for every other code.
     * encodeTable is its inverse over 0 to 63.
     */
    static
    {
        for (int k=0; k<decodeTable.length; k++) {
            decodeTable[k] = (-1);
        }
        for (int k=(byte)('Z'); k>=(byte)('A'); k--) {
            decodeTable[k] = (byte)(k-(byte)('A'));
        }
        for (int k=(byte)('z'); k>=(byte)('a'); k--) {
            decodeTable[k] = (byte) (k-(byte)('a') + 26);
        }
        for (int k=(byte)('9'); k>=(byte)('0'); k--) {
            decodeTable[k] = (byte) (k-(byte)('0') + 52);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        for (byte i = 0; i<=25; i++) {
            encodeTable[i] = (byte) ('A'+i);
        }

        for (byte i = 26, k = 0; i<=51; i++, k++) {
            encodeTable[i] = (byte) ('a'+k);
        }

        for (byte i = 52, k = 0; i<=61; i++, k++) {
            encodeTable[i] = (byte) ('0'+k);
        }

        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    public static byte[] encode(byte[] raw) {
        int length = raw.length;
        // Works in bits: each 24-bit group of three input bytes becomes four output bytes, and a
        // partial last group still takes four. For example, 4 bytes give 32 bits and 8 output
        // bytes.
        int rawlen=(length*8);
        byte[] encode;

        if (rawlen%24!=0)
        {
            encode=new byte[(rawlen/24+1)*4];
        }
        else
        {
            encode=new byte[(rawlen/24)*4];
        }
        int encodedAmount=rawlen/24;
        int x,y,z;
        int i;
        for (i=0;i<encodedAmount;i++)
        {
            x=raw[(i*3)];
            y=raw[(i*3)+1];
            z=raw[(i*3)+2];
            byte tur=(byte)(x&3);
            byte ber=(byte)(y&15);
            byte unequalAnd=(byte)(z&63);
            // Input bytes are signed, so shifting a negative one right brings in ones; the XOR
            // clears them, keeping only the top bits as 0 to 63. For example, 0xFF gives 63 here.
            byte a=((x & 0x80) == 0) ? (byte) (x >> 2) : (byte) ((x >> 2) ^ 0xC0);
            byte b=((y & 0x80) == 0) ? (byte) (y >> 4) : (byte) ((y >> 4) ^ 0xF0);
            byte c=((z & 0x80) == 0) ? (byte) (z >> 6) : (byte) ((z >> 6) ^ 0xFC);
            int encA=i*4;

            // For 'Man' (77, 97, 110): a=19, b|(tur<<4)=6|16=22, (ber<<2)|c=4|1=5 and
            // unequalAnd=46, giving 'TWFu'.
            encode[encA]=encodeTable[a];
            encode[encA+1]=encodeTable[b|(tur<<4)];
            encode[encA+2]=encodeTable[(ber<<2)|c];
            encode[encA+3]=encodeTable[unequalAnd];
        }

        int encA=i*3;
        int encB=i*4;

        // One leftover byte yields two characters plus two '=' (code 61); two leftover bytes yield
        // three characters plus one '='.
        if (rawlen%24==8)
        {
            x=raw[encA];
            byte tur=(byte)(x&3);
            byte a=((x & 0x80) == 0) ? (byte) (x >> 2) : (byte) ((x >> 2) ^ 0xC0);
            encode[encB]=encodeTable[a];
            encode[encB+1]=encodeTable[tur<<4];
            encode[encB+2]=61;
            encode[encB+3]=61;
        }
        else if(rawlen%24==16)
        {
            x=raw[encA];
            y=raw[encA+1];
            byte tur=(byte)(x&3);
            byte ber=(byte)(y&15);
            byte a=((x & 0x80) == 0) ? (byte) (x >> 2) : (byte) ((x >> 2) ^ 0xC0);
            byte b=((y & 0x80) == 0) ? (byte) (y >> 4) : (byte) ((y >> 4) ^ 0xF0);

            encode[encB]=encodeTable[a];
            encode[encB+1]=encodeTable[b|(tur<<4)];
            encode[encB+2]=encodeTable[ber<<2];
            encode[encB+3]=61;
        }

        return encode;
    }


}

package app.ads;

import com.galvidex.voice.DTMFTone;

import java.util.Vector;

/**
 * Writes a DTMF tone sequence as the JSON array of tone names that JsonSerializer reads back.
 */
public class DtmfVectorFormatter {

    public DtmfVectorFormatter getFormatter() {
        return this;
    }

    public String format(Vector<DTMFTone> tones) {
        return new JsonSerializer().serialize(tones);
    }
}

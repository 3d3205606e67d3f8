// Stand-in for a Google mobile ads internal ad configuration, with the field names the code reads.
package com.google.android.gms.internal;

import java.util.List;

public class fj {

    public List<String> ȃ;
    public List<String> ą;
    public List<String> 岱;
    public int ċ;
    public long Ȋ;
    public long ˮ͍;
    public long Ć;
    public boolean ć;
    public String 躆;
}

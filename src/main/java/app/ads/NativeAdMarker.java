/*
 * Impression-tracking item for a native ad that carries the ad id alongside the list position held
 * by its base class.
 */
package app.ads;

public class NativeAdMarker extends ListImpressionHelper.ImpressionItem {

    private long id;

    public NativeAdMarker(long id, int position){
        super(position);
        this.id = id;
    }

    public long getId(){
        return id;
    }

    @Override
    public boolean equals(Object o){

        if (!(o instanceof NativeAdMarker)) {
            return false;
        }

        NativeAdMarker foreignObject = (NativeAdMarker) o;

        // Equality uses only the id, so two markers for the same ad at different positions are
        // equal.
        return id == foreignObject.getId();

    }

    @Override
    public int hashCode(){
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, matching the id-only
        // equals.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString(){
        return "NativeAdMessageMarker [" +
                "id = " + id +
                " position = " + position +
                " isVisible = " + visible + "]";
    }

}

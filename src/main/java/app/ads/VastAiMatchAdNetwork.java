/*
 * aiMatch entry flagged as VAST; its slot lookups use the name vastaimatch, and it inherits the id
 * parsing.
 */
package app.ads;

public class VastAiMatchAdNetwork extends AiMatchAdNetwork {


    public VastAiMatchAdNetwork(String slotId) {
        super(slotId);
    }

    @Override
    public boolean isVast() {
        return true;
    }

    @Override
    public String getNetworkName() {
        return "vastaimatch";
    }

}

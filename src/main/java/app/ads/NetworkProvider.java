package app.ads;

import com.galvidex.adlib.ui.AdView;

import java.util.Set;

/**
 * Provides the networks for different features.
 */
public interface NetworkProvider {
	Set<String> getNetworks(AdView.AdType feature);
}

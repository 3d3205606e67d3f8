/*
 * Loader callback for the remote supported-device list: the manager parses the JSON, which may
 * throw JSONException, and checkSupportedDevices then decides whether the stored device flag
 * changes.
 */
package app.ads;

import org.json.JSONException;

class SupportedDevicesCallback implements AsyncLoader.FetcherCallback<SupportedDevices> {
	final StoryConfigManager manager;

	SupportedDevicesCallback(StoryConfigManager manager) {
		this.manager = manager;
	}

	@Override
	public SupportedDevices parse(String content) throws JSONException {
		return parseDevices(content);
	}

	public SupportedDevices parseDevices(String json) throws JSONException {
		return manager.parseSupportedDevices(json);
	}

	@Override
	public void apply(SupportedDevices devices) {
		manager.checkSupportedDevices(devices);
	}
}

/*
 * Loader callback for the remote config: parsing goes through the manager, which may cache the
 * JSON, and the result goes to onConfigReceived.
 */
package app.ads;

class RemoteStoryConfigCallback implements AsyncLoader.FetcherCallback<StoryConfig> {
	final StoryConfigManager manager;

	RemoteStoryConfigCallback(StoryConfigManager manager) {
		this.manager = manager;
	}

	@Override
	public StoryConfig parse(String content) {
		return parseConfig(content);
	}

	public StoryConfig parseConfig(String json) {
		return manager.parseConfig(json);
	}

	@Override
	public void apply(StoryConfig config) {
		manager.onConfigReceived(config);
	}
}

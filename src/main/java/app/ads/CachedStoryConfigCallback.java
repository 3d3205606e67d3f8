/*
 * Loader callback for the local cached config: it parses content into a StoryConfig itself, with
 * no version check or re-caching, then passes it to updateConfig.
 */
package app.ads;

class CachedStoryConfigCallback implements AsyncLoader.FetcherCallback<StoryConfig> {
	final StoryConfigManager manager;

	CachedStoryConfigCallback(StoryConfigManager manager) {
		this.manager = manager;
	}

	@Override
	public StoryConfig parse(String content) {
		return parseConfig(content);
	}

	public StoryConfig parseConfig(String json) {
		return new StoryConfig(json);
	}

	@Override
	public void apply(StoryConfig config) {
		manager.updateConfig(config);
	}
}

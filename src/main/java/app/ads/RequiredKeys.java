/*
 * Base for rules that match when a given key set contains all of this object's keys; subclasses
 * build the rule and report whether it is enabled.
 */
package app.ads;

import java.util.Map;
import java.util.Set;

abstract class RequiredKeys {
	private Set<String> keys;

	boolean matches(Set<String> keys) {
		return keys.containsAll(this.keys);
	}

	public Set<String> getKeys() {
		return keys;
	}

	public abstract PhoneMessages.PhoneNumberMessage createRule(Map<String, PhoneMessages.PhoneNumberMessage> requiredContactDetails);

	public abstract boolean isEnabled();
}

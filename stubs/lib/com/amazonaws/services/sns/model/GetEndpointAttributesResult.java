// Stand-in for the AWS SDK's GetEndpointAttributesResult: an endpoint's attributes (Token, Enabled,
// CustomUserData), in a map of the caller's own.
package com.amazonaws.services.sns.model;

import java.util.Map;

public class GetEndpointAttributesResult {
	private final Map<String, String> _attributes;

	public GetEndpointAttributesResult(Map<String, String> attributes) {
		_attributes = attributes;
	}

	public Map<String, String> getAttributes() {
		return _attributes;
	}

	@Override
	public String toString() {
		return "{Attributes: " + _attributes + "}";
	}
}

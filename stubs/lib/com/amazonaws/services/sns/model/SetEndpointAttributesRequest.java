// Stand-in for the AWS SDK's SetEndpointAttributesRequest: attributes to set on an endpoint.
package com.amazonaws.services.sns.model;

import java.util.Map;

public class SetEndpointAttributesRequest {
	private String _endpointArn;
	private Map<String, String> _attributes;

	public void setEndpointArn(String endpointArn) {
		_endpointArn = endpointArn;
	}

	public String getEndpointArn() {
		return _endpointArn;
	}

	public void setAttributes(Map<String, String> attributes) {
		_attributes = attributes;
	}

	public Map<String, String> getAttributes() {
		return _attributes;
	}
}

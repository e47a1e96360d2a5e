// Stand-in for the AWS SDK's GetEndpointAttributesRequest: the endpoint whose attributes are asked for.
package com.amazonaws.services.sns.model;

public class GetEndpointAttributesRequest {
	private String _endpointArn;

	public void setEndpointArn(String endpointArn) {
		_endpointArn = endpointArn;
	}

	public String getEndpointArn() {
		return _endpointArn;
	}
}

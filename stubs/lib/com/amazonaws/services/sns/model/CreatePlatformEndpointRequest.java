// Stand-in for the AWS SDK's CreatePlatformEndpointRequest: a device token to register under a platform
// application, with its custom user data.
package com.amazonaws.services.sns.model;

public class CreatePlatformEndpointRequest {
	private String _platformApplicationArn;
	private String _token;
	private String _customUserData;

	public void setPlatformApplicationArn(String platformApplicationArn) {
		_platformApplicationArn = platformApplicationArn;
	}

	public String getPlatformApplicationArn() {
		return _platformApplicationArn;
	}

	public void setToken(String token) {
		_token = token;
	}

	public String getToken() {
		return _token;
	}

	public void setCustomUserData(String customUserData) {
		_customUserData = customUserData;
	}

	public String getCustomUserData() {
		return _customUserData;
	}
}

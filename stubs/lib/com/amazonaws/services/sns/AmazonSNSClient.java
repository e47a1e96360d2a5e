// Stand-in for the AWS SDK's AmazonSNSClient, for the push endpoints only: keeps platform endpoints and
// their attributes in memory, shared by every client of the process, instead of calling the service.
// Registering a known token gives its endpoint again, or refuses with the endpoint's ARN in the
// message if the custom user data differs, as SNS does.
package com.amazonaws.services.sns;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesResult;
import com.amazonaws.services.sns.model.InvalidParameterException;
import com.amazonaws.services.sns.model.NotFoundException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SetEndpointAttributesResult;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.amazonaws.services.sns.model.SubscribeResult;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AmazonSNSClient {
	private static class Endpoint {
		String platformArn;
		Map<String, String> attributes = new HashMap<String, String>();
	}

	// endpoint ARN -> endpoint
	private static final Map<String, Endpoint> _endpoints = new HashMap<String, Endpoint>();
	// platform application ARN + token -> endpoint ARN
	private static final Map<String, String> _endpointByToken = new HashMap<String, String>();

	private String _regionName = "us-east-1";

	/**
	 * Credentials are ignored here, unlike the SDK client, which signs each request with them.
	 */
	public AmazonSNSClient(BasicAWSCredentials credentials) {
	}

	public void setRegion(Region region) {
		_regionName = region.getName();
	}

	private static String tokenKey(String platformArn, String token) {
		return platformArn + "\n" + token;
	}

	public CreatePlatformEndpointResult createPlatformEndpoint(CreatePlatformEndpointRequest request) {
		synchronized (_endpoints) {
			String key = tokenKey(request.getPlatformApplicationArn(), request.getToken());
			String arn = _endpointByToken.get(key);
			if (arn != null) {
				String customUserData = request.getCustomUserData();
				if (customUserData != null && !customUserData.equals(_endpoints.get(arn).attributes.get("CustomUserData")))
					throw new InvalidParameterException("Invalid parameter: Token Reason: Endpoint " + arn
						+ " already exists with the same Token, but different attributes.");
				return new CreatePlatformEndpointResult(arn);
			}
			// Unlike SNS, whose endpoint ARNs also carry the account ID and the platform
			// application, this ARN has only the region and a random UUID.
			arn = "arn:aws:sns:" + _regionName + ":endpoint/" + UUID.randomUUID();
			Endpoint endpoint = new Endpoint();
			endpoint.platformArn = request.getPlatformApplicationArn();
			endpoint.attributes.put("Token", request.getToken());
			endpoint.attributes.put("Enabled", "true");
			if (request.getCustomUserData() != null)
				endpoint.attributes.put("CustomUserData", request.getCustomUserData());
			_endpoints.put(arn, endpoint);
			_endpointByToken.put(key, arn);
			return new CreatePlatformEndpointResult(arn);
		}
	}

	private static Endpoint find(String endpointArn) {
		Endpoint endpoint = _endpoints.get(endpointArn);
		if (endpoint == null)
			throw new NotFoundException("Endpoint does not exist");
		return endpoint;
	}

	// Nothing reads a subscription back, so subscribing only checks that the endpoint exists.
	public SubscribeResult subscribe(SubscribeRequest request) {
		synchronized (_endpoints) {
			find(request.getEndpoint());
			// No subscription is made and the result has no subscription ARN, unlike SNS.
			return new SubscribeResult();
		}
	}

	public GetEndpointAttributesResult getEndpointAttributes(GetEndpointAttributesRequest request) {
		synchronized (_endpoints) {
			return new GetEndpointAttributesResult(new HashMap<String, String>(find(request.getEndpointArn()).attributes));
		}
	}

	public SetEndpointAttributesResult setEndpointAttributes(SetEndpointAttributesRequest request) {
		synchronized (_endpoints) {
			Endpoint endpoint = find(request.getEndpointArn());
			String oldToken = endpoint.attributes.get("Token");
			endpoint.attributes.putAll(request.getAttributes());
			String newToken = endpoint.attributes.get("Token");
			if (newToken != null && !newToken.equals(oldToken)) {
				_endpointByToken.remove(tokenKey(endpoint.platformArn, oldToken));
				_endpointByToken.put(tokenKey(endpoint.platformArn, newToken), request.getEndpointArn());
			}
			return new SetEndpointAttributesResult();
		}
	}
}

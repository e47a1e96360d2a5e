// Stand-in for the AWS SDK's SetEndpointAttributesResult: an empty answer.
package com.amazonaws.services.sns.model;

public class SetEndpointAttributesResult {
}

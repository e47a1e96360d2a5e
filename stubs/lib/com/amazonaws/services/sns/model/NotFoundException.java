// Stand-in for the AWS SDK's SNS NotFoundException: an unchecked error for an endpoint that does not exist.
package com.amazonaws.services.sns.model;

import com.amazonaws.AmazonClientException;

public class NotFoundException extends AmazonClientException {
	public NotFoundException(String errorMessage) {
		super(errorMessage);
	}
}

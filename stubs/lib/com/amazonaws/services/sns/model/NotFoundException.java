// Stand-in for the AWS SDK's SNS NotFoundException: an unchecked error for an endpoint that does not exist.
package com.amazonaws.services.sns.model;

public class NotFoundException extends RuntimeException {
	public NotFoundException(String errorMessage) {
		super(errorMessage);
	}
}

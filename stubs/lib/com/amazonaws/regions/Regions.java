// Stand-in for the AWS SDK's Regions: the regions the app names.
package com.amazonaws.regions;

public enum Regions {
	AP_NORTHEAST_1("ap-northeast-1");

	private final String _name;

	Regions(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}
}

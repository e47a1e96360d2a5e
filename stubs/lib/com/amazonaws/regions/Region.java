// Stand-in for the AWS SDK's Region: a region by its name.
package com.amazonaws.regions;

public class Region {
	private final String _name;

	Region(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}
}

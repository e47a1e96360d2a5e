// Stand-in for the AWS SDK's RegionUtils: looks a region up by its name.
package com.amazonaws.regions;

public class RegionUtils {
	private RegionUtils() {
	}

	public static Region getRegion(String name) {
		for (Regions r : Regions.values()) {
			if (r.getName().equals(name))
				return new Region(name);
		}
		return null;
	}
}

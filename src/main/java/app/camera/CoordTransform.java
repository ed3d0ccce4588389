/*
 * Converts longitude and latitude pairs with fixed polynomial and trigonometric offset formulas.
 * transformOffset shifts points that fall inside a fixed bounding box and returns all others
 * unchanged. toBd09 applies transformOffset first and then a small rotation and shift to the
 * result.
 */
package app.camera;

public class CoordTransform {
	public static double xPi = 52.35987755982988;
	public static double pi = 3.141592653589793;
	public static double a = 6378245.0;
	public static double ee = 0.006693421622965943;

	public static double[] toBd09(double lon, double lat) {
		double[] coord = transformOffset(lon, lat);
		double gcjLon = coord[0];
		double gcjLat = coord[1];
		double radius = Math.sqrt(gcjLon * gcjLon + gcjLat * gcjLat);
		// The radius and angle of the point are perturbed slightly, using xPi as the frequency,
		// before being converted back and shifted by 0.0065 and 0.006.
		double z = radius + 0.00002 * Math.sin(gcjLat * xPi);
		double th = Math.atan2(gcjLat, gcjLon) + 0.000003 * Math.cos(gcjLon * xPi);
		double bdLon = z * Math.cos(th) + 0.0065;
		double bdLat = z * Math.sin(th) + 0.006;
		return new double[]{bdLon, bdLat};
	}

	public static double[] transformOffset(double lon, double lat) {
		// The box spans longitude 72.004 to 137.8347 and latitude 0.8293 to 55.8271; a point such
		// as (10, 50) falls outside and is returned as given.
		int isOutOfChina = ((lon < 72.004 || lon > 137.8347) || (lat < 0.8293 || lat > 55.8271) ? 1 : 0);

		if (isOutOfChina != 0) return new double[]{lon, lat};
		else {
			// Both offset polynomials are evaluated relative to the point (105, 35).
			double lonOffset = transformLon(lon - 105.0, lat - 35.0);
			double latOffset = transformLat(lon - 105.0, lat - 35.0);
			double radLat = lat / 180.0 * pi;
			double magic = Math.sin(radLat);
			magic = 1 - ee * magic * magic;
			double sqrtMagic = Math.sqrt(magic);

			// The offsets are converted to degrees by dividing by the local radii of curvature
			// that a and ee give at this latitude.
			lonOffset = (lonOffset * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
			latOffset = (latOffset * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);

			return new double[]{
					lon + lonOffset, lat + latOffset
			};
		}
	}

	private static double transformLon(double x, double y) {
		double result = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));

		result += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		result += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
		result += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;

		return result;
	}

	private static double transformLat(double x, double y) {
		double result = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));

		result += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		result += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
		result += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;

		return result;
	}
}

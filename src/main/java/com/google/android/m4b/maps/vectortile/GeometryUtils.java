package com.google.android.m4b.maps.vectortile;

public final class GeometryUtils
{
	/**
	 * Returns the orientation of C with respect to [A, B].
	 * <ul>
	 * <li>0 means collinear points, negative that C is to the right of AB and positive to the left.</li>
	 * <li>orientation(A, B, C) = orientation(B, C, A) = orientation(C, A, B)</li>
	 * </ul>
	 */
	public static int orientation(Point2 a, Point2 b, Point2 c)
	{
		// The int differences are widened to long before multiplying, so the cross product cannot
		// overflow int. Example: A=(0,0), B=(1,0), C=(0,1) gives 0*1 - 1*(-1) = 1, so C is to the
		// left.
		return Long.signum((long) (c.x - a.x) * (c.y - b.y) - (long) (c.y - a.y) * (c.x - b.x));
	}

	/**
	 * Returns true if the ray from U in the +ve Y direction crosses the line
	 * segment from C to D.
	 */
	public static boolean crossesRay(Point2 c, Point2 d, Point2 u)
	{
		// Only a segment reaching above U's Y can be hit. The final test compares the segment's Y
		// at ptX with ptY by cross-multiplying, with no division, and flips the inequality when
		// the segment runs toward -X.
		int dnY = c.y;
		int upY = d.y;
		int ptY = u.y;
		if (dnY <= ptY && upY <= ptY)
			return false;
		int dnX = c.x;
		int upX = d.x;
		int ptX = u.x;
		// Together with the next test this keeps only min(x) <= ptX < max(x). A vertex shared by
		// two edges is then counted once, and vertical edges never count, which keeps the parity
		// in Polygon.containsPoint consistent.
		if (ptX >= dnX && ptX >= upX)
			return false;
		if (ptX < dnX && ptX < upX)
			return false;
		// U is between the lines
		return upX >= dnX
			? (long) (ptX - dnX) * (upY - dnY) > (long) (ptY - dnY) * (upX - dnX)
			: (long) (ptX - dnX) * (upY - dnY) < (long) (ptY - dnY) * (upX - dnX);
	}

	public static void add(Point2 u, Point2 v, Point2 out)
	{
		out.x = u.x + v.x;
		out.y = u.y + v.y;
	}

	public static void subtract(Point2 u, Point2 v, Point2 out)
	{
		out.x = u.x - v.x;
		out.y = u.y - v.y;
	}

	public static void midpoint(Point2 u, Point2 v, Point2 out)
	{
		// Adding in long keeps the sum from overflowing int. The half truncates toward zero, so
		// u.x=3, v.x=3 gives 6 / 2 = 3.
		out.x = (int) (((long) u.x + v.x) / 2);
		out.y = (int) (((long) u.y + v.y) / 2);
	}

	/**
	 * True when U's projection onto line CD lies between C and D inclusive, tested as 0 <= CU·CD
	 * <= |CD|².
	 */
	private static boolean projectsOntoSegment(Point2 c, Point2 d, Point2 u)
	{
		long dx = d.x - c.x;
		long dy = d.y - c.y;

		long cpdot = dx * (u.x - c.x) + dy * (u.y - c.y);
		if (cpdot < 0)
		{
			return false;
		}
		long cddot = dx * dx + dy * dy;
		return cpdot <= cddot;
	}

	/**
	 * Returns true if U lies on the line segment [C, D], using an exact
	 * floating point comparison. Careful with great distances,
	 * precision errors can occur.
	 */
	private static boolean isCollinearOnSegment(Point2 c, Point2 d, Point2 u)
	{
		long dx = d.x - c.x;
		long dy = d.y - c.y;
		long cx = u.x - c.x;
		long cy = u.y - c.y;

		double da = Math.sqrt(dx * dx + dy * dy);
		double ca = Math.sqrt(cx * cx + cy * cy);
		if (ca > da)
			return false;

		double dot = dx * cx + dy * cy;
		// The dot product equals |CD|·|CU| only when CU points the same way as CD, or CU is zero.
		return dot == da * ca;
	}

	public static boolean segmentsIntersect(Point2 c, Point2 d, Point2 e, Point2 f)
	{
		int abx = d.x - c.x;
		int aby = d.y - c.y;
		int acx = e.x - c.x;
		int acy = e.y - c.y;
		int cdx = f.x - e.x;
		int cdy = f.y - e.y;
		long denom = (long) cdx * aby - (long) cdy * abx;
		if (denom == 0)
		{
			// line segments are collinear (or degenerate)
			if (acx == 0 && acy == 0)
			{
				return true; // segments share their start point
			}

			// segments are parallel, otherwise...
			// check if (abx aby) X (acx acy) != 0
			if (((long) acx * aby) - ((long) acy * abx) != 0)
			{
				return false;
			}

			// segments are collinear, intersect or are disjoint, locate
			// degenerate case of coincident points and zero length segments
			if ((abx == 0 && aby == 0) || (cdx == 0 && cdy == 0))
			{
				// ah, we got 1 (or more) zero length segments
				return abx == 0 && aby == 0
					? isCollinearOnSegment(e, f, c) // eg
					// segment is a point,
					// check if point CD intersects AB
					: cdx == 0 && cdy == 0
						? isCollinearOnSegment(c, d, e) // eg segment
						// is a point,
						// check if point
						// AB intersects CD
						: false;
			}
			// Collinear segments overlap exactly when some endpoint projects onto the other
			// segment.
			return projectsOntoSegment(c, d, e) ||
					projectsOntoSegment(c, d, f) ||
					projectsOntoSegment(e, f, c) ||
					projectsOntoSegment(e, f, d);
		}
		// The segments are not collinear, the cross of AB and AC and CD and CA
		// are both non-trivial.
		double pa = (double) ((long) -acx * aby + (long) abx * acy) / denom;
		// pa is the crossing's fraction along EF, 0 at E and 1 at F. Outside [0, 1] the lines meet
		// beyond that segment.
		if (pa < 0d || pa > 1d)
		{
			return false;
		}
		// pb is the same fraction along CD, with C at 0 and D at 1.
		double pb = (double) ((long) acx * cdy - (long) acy * cdx) / -denom;
		if (pb < 0d || pb > 1d)
		{
			return false;
		}
		return true;
	}

	public static long cross(Point2 u, Point2 v)
	{
		return ((long) u.x) * v.y - ((long) u.y) * v.x;
	}

	public static float heading(Point2 v, Point2 w)
	{
		return GeometryUtils.angleDegrees(w.x - v.x, w.y - v.y);
	}

	/**
	 * Perform line segment intersection testing, returning an out-parameter
	 * intersection point.
	 *
	 * @return true if the line segments intersect.
	 */
	public static boolean intersectSegments(Point2 p0, Point2 p1, Point2 q0, Point2 q1, Point2 out)
	{
		// r is the cross product of the two directions, so it is zero exactly when the lines are
		// parallel.
		long r = (q1.x - q0.x) * (long) (p0.y - p1.y) + (q1.y - q0.y) * (long) (p1.x - p0.x);
		if (r != 0)
		{
			// s is the crossing's fraction along Q0Q1. The point is interpolated along Q and
			// truncated toward zero.
			double s = ((p0.x - q0.x) * (long) (p0.y - p1.y) + (p0.y - q0.y) * (long) (p1.x - p0.x)) / (double) r;

			if (s >= 0 && s <= 1)
			{
				out.x = (int) (q0.x + s * (q1.x - q0.x));
				out.y = (int) (q0.y + s * (q1.y - q0.y));
				return true;
			}
		}
		else
		{
			// p0 p1 q0 are collinear
			if (GeometryUtils.orientation(p0, p1, q0) == 0)
			{
				// For parallel lines, a Q endpoint collinear with P is returned, checking Q0
				// before Q1.
				out.copyFrom(q0);
				return true;
			}
			else
			{
				if (GeometryUtils.orientation(p0, p1, q1) == 0)
				{
					out.copyFrom(q1);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Find the perpendicular to P, magnitude L, rotated by a quarter turn.
	 */
	public static void perpendicularScaled(Point2 p, float l, Point2 out)
	{
		float n = (float) Math.hypot(p.x, p.y);
		// A zero vector has no direction, so the result falls back to (l, 0).
		if (n == 0f)
		{
			out.x = (int) l;
			out.y = 0;
		}
		else
		{
			float r = l / n;
			// (x, y) maps to (-y, x), scaled by l/|p| and truncated. Example: p=(3,4), l=10 gives
			// r=2 and out=(-8, 6).
			out.x = (int) (-p.y * r);
			out.y = (int) (p.x * r);
		}
	}

	/**
	 * Find the perpendicular to P, rotated by a quarter turn.
	 */
	public static void perpendicular(Point2 p, Point2 out)
	{
		out.x = -p.y;
		out.y = p.x;
	}

	/**
	 * Gets the angle, in degrees (360.0f range), clockwise from the +ve Y axis,
	 * of a displacement (cx, cy).
	 */
	public static float angleDegrees(int cx, int cy)
	{
		// atan2 measures counter-clockwise from +X, and 90 minus it measures clockwise from +Y.
		// Examples: (1,0) gives 90, (0,-1) gives 180, and (-1,0) gives -90, which is wrapped to
		// 270.
		float a = 90.0f - (float) (Math.atan2(cy, cx) * 180.0 / Math.PI);
		return a < 0.0f ? a + 360.f : a;
	}
}

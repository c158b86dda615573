/*
 * Stores a closed polygon as a vertex array and tests point containment with a bounding-box check
 * followed by a crossing-number count.
 */
package com.google.android.m4b.maps.vectortile;

import java.util.Arrays;

public final class Polygon extends Shape
{
	private Point2[] vertices;
	/**
	 * Lazily computed on the first getBounds call and reused; volatile makes the written box
	 * visible to other threads.
	 */
	private volatile BoundingBox index;

	public Polygon(Point2[] vertices)
	{
		super();
		this.vertices = vertices;
	}

	@Override
	public Point2 getVertex(int index)
	{
		return vertices[index];
	}

	@Override
	public int getVertexCount()
	{
		return vertices.length;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}

		return o instanceof Polygon && Arrays.equals(((Polygon) o).vertices, vertices);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(vertices);
	}

	@Override
	public BoundingBox getBounds()
	{
		if (index == null)
		{
			index = BoundingBox.boundingOf(vertices);
		}
		return index;
	}

	@Override
	public boolean containsPoint(Point2 point)
	{
		if (!getBounds().containsPoint(point))
		{
			return false;
		}
		// crossing number test: an odd count of edge crossings means inside
		int crossings = 0;
		// Starting from the last vertex makes the first edge the closing one, from the last vertex
		// back to the first.
		Point2 previous = vertices[vertices.length - 1];
		for (Point2 vertex : vertices)
		{
			if (GeometryUtils.crossesRay(previous, vertex, point))
			{
				crossings ++;
			}
			previous = vertex;
		}
		return (crossings & 1) == 1;
	}
}

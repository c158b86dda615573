package com.google.android.m4b.maps.vectortile;

import com.google.android.m4b.maps.common.ObjectUtils;
import com.google.android.m4b.maps.common.Preconditions;
import com.google.android.m4b.maps.features.FeatureId;
import com.google.android.m4b.maps.proto.TagWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * This class represent a transit map layer.
 */
public final class TransitLayer implements Attributes
{
	private final FeatureId route;
	private final Integer[] stopIds;

	/**
	 * Creates a new transit layer.
	 * Developers should use {@link TransitLayerBuilder};
	 *
	 * @param route the Id of the route the stops references.
	 * @param stopIds the array of stop ids
	 */
	protected TransitLayer(FeatureId route, Integer[] stopIds)
	{
		// stopIds must not be null. An empty array is allowed and means no stops.
		Preconditions.checkNotNull(stopIds);
		this.route = route;
		// Sorts the caller's array in place, so equals, hashCode, toString and writeTo do not
		// depend on the order stops were added.
		Arrays.sort(stopIds);
		this.stopIds = stopIds;
	}

	@Override
	public AttributeKey getKind()
	{
		return AttributeKey.TRANSIT;
	}

	/**
	 * Determines if an object has particular sort of Attribute.
	 * @param category the Category.
	 * @return true of this object of has the specified Category attributes.
	 */
	@Override
	public boolean supports(Category category)
	{
		return category == Category.TRANSIT
			&& (route != null || stopIds.length != 0);
	}

	@Override
	public void writeTo(TagWriter writer)
	{
		if (route != null)
		{
			writer.writeString(9, route.getKey());
		}
		for (Integer stopId : stopIds)
		{
			// Stops are written in ascending order, one tag-12 int each.
			writer.writeInt(12, stopId);
		}
	}

	@Override
	public boolean matches(Attributes other)
	{
		return equals(other);
	}

	/**
	 * A convenience builder method for this class.
	 */
	public static final class TransitLayerBuilder
	{
		private FeatureId route;
		/**
		 * The set collapses duplicates. Adding stop 5 twice yields one stop.
		 */
		private Set<Integer> stopIds;

		private static final Integer[] EMPTY = new Integer[0];

		public TransitLayerBuilder()
		{
			this.stopIds = new HashSet<Integer>();
		}

		public TransitLayerBuilder setRoute(FeatureId route)
		{
			this.route = route;
			return this;
		}

		public TransitLayerBuilder addStop(int stopId)
		{
			stopIds.add(stopId);
			return this;
		}

		public TransitLayer build()
		{
			if (stopIds.contains(-1))
			{
				// clear() empties this builder's own set, so later build() calls also have no
				// stops.
				stopIds.clear(); // a stop of -1 drops all stops
			}
			// EMPTY only supplies the array type. A non-empty set is copied into a new array.
			return new TransitLayer(route, stopIds.toArray(EMPTY));
		}
	}

	@Override
	public int compareTo(Object another)
	{
		Attributes other = (Attributes) another;
		if (other == null)
		{
			return 1;
		}
		return this.toString().compareTo(other.toString());
	}

	@Override
	public boolean equals(Object other)
	{
		if (this == other)
		{
			return true;
		}
		if (other == null)
		{
			// Never equal to null, consistent with compareTo ranking this layer above null.
			return false;
		}
		if (!(other instanceof TransitLayer))
		{
			return false;
		}
		TransitLayer o = (TransitLayer) other;
		return ObjectUtils.equal(route, o.route) && Arrays.equals(stopIds, o.stopIds);
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (route == null ? 0 : route.hashCode());
		// With no stops the hash depends on the route alone.
		if (stopIds.length > 0)
		{
			result = prime * result + Arrays.hashCode(stopIds);
		}
		return result;
	}

	@Override
	public String toString()
	{
		// Format is route, "|", then each stop followed by ",". Example: no route and stops 3, 7
		// give "|3,7,".
		StringBuilder identifier = new StringBuilder();
		identifier.append(route == null ? "" : route.toString());
		identifier.append("|");
		for (Integer stopId : stopIds)
		{
			identifier.append(stopId.intValue());
			identifier.append(",");
		}
		return identifier.toString();
	}
}

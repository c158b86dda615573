package com.google.android.m4b.maps.vectortile;

import com.google.android.m4b.maps.common.ObjectUtils;
import com.google.android.m4b.maps.features.FeatureId;
import com.google.android.m4b.maps.features.IndoorSource;
import com.google.android.m4b.maps.proto.TagWriter;

/**
 * This class represent an indoor map layer.
 */
public final class IndoorLayer implements Attributes
{
	private final IndoorSource source;

	/**
	 * Creates a new indoor layer.
	 * Developers should use {@link IndoorLayerBuilder};
	 *
	 * @param source the indoor source of this layer.
	 */
	protected IndoorLayer(IndoorSource source)
	{
		this.source = source;
	}

	@Override
	public AttributeKey getKind()
	{
		return AttributeKey.INDOOR;
	}

	/**
	 * Determines if an object has particular sort of Attribute.
	 * @param category the Category.
	 * @return true of this object of has the specified Category attributes.
	 */
	@Override
	public boolean supports(Category category)
	{
		// A layer without a source reports no indoor category.
		return category == Category.INDOOR && source != null;
	}

	/**
	 * Returns a new indoor layer for the given source.
	 * @param id the indoor source.
	 * @return the attributes.
	 */
	public static IndoorLayer of(IndoorSource id)
	{
		return new IndoorLayerBuilder()
				.setSource(id)
				.build();
	}

	@Override
	public void writeTo(TagWriter writer)
	{
		// source must be non-null here.
		writer.writeString(6, source.getKey().toString());
	}

	@Override
	public boolean matches(Attributes other)
	{
		// Matches only an indoor layer with the same source key.
		return equals(other);
	}

	/**
	 * A convenience builder method for this class.
	 */
	public static final class IndoorLayerBuilder
	{
		private IndoorSource source;

		public IndoorLayerBuilder setSource(IndoorSource source)
		{
			this.source = source;
			return this;
		}

		public IndoorLayer build()
		{
			return new IndoorLayer(source);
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
		// Orders by string form. For this class that is the source key, so layers with equal keys
		// compare as 0.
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
			return false;
		}
		if (!(other instanceof IndoorLayer))
		{
			return false;
		}
		// Equality is by source key only, and both sources must be non-null.
		return ObjectUtils.equal(source.getKey(), ((IndoorLayer) other).source.getKey());
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (source == null ? 0 : source.getKey().hashCode());
		return result;
	}

	@Override
	public String toString()
	{
		// source must be non-null here.
		return source.getKey().toString();
	}

	public IndoorSource getSource()
	{
		return source;
	}

	public FeatureId.FeatureIdKey getStyle()
	{
		return source.getKey();
	}
}

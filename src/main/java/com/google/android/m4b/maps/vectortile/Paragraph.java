/*
 * Parses a paragraph of styled text spans from a DataInput stream and keeps them with a trailer.
 * Paragraph.read reads a varint span count, lets Span.readInto append one or two spans per counted
 * entry, and reads a trailer only when more than one span was counted. Each Span reads its
 * optional fields in a fixed order driven by bits of one leading flag byte, so the reader and the
 * stream must agree on that order.
 */
package com.google.android.m4b.maps.vectortile;

import com.google.android.m4b.maps.text.StringNormalizer;
import java.io.DataInput;
import java.util.ArrayList;
import java.util.List;
import lombok.SneakyThrows;

/**
 * A paragraph made of text spans and a trailer.
 */
public final class Paragraph
{
	/**
	 * Fallback style for spans that neither carry their own style (flag 4) nor are secondary; its
	 * style index is -1.
	 */
	private static final StyleRef DEFAULT_STYLE = new StyleRef(null, null, -1);

	private final List<Span> spans;
	private final Trailer footer;
	private final String text;

	public Paragraph(List<Span> spans, Trailer footer)
	{
		// The cached text appends the language string of each span with flag 2 and a newline for
		// each span with flag 8, in span order.
		final StringBuilder textBuilder = new StringBuilder();
		for (Span span : spans)
		{
			if (span.hasAlias())
			{
				textBuilder.append(span.getLanguage());
			}
			if (span.hasBreak())
			{
				textBuilder.append('\n');
			}
		}
		this.text = textBuilder.toString();
		this.footer = footer;
		this.spans = spans;
	}

	public static Paragraph read(DataInput in, FormatVersion formatVersion, StyleRef layerStyle)
	{
		int spanCount = VarInt.readVarInt(in);
		List<Span> spans = new ArrayList<Span>();
		for (int i = 0; i < spanCount; i++)
		{
			Span.readInto(in, formatVersion, layerStyle, spans);
		}
		// Only entries counted from the stream decide this, so one counted span that split into
		// two still gets Trailer.DEFAULT.
		Trailer footer = spanCount > 1 ? Trailer.read(in) : Trailer.DEFAULT;
		return new Paragraph(spans, footer);
	}

	/**
	 * Can exceed the count read from the stream, because a flag byte combining 8 with other bits
	 * adds a separate break span.
	 */
	public int getSpanCount()
	{
		return spans.size();
	}

	public Trailer getFooter()
	{
		return footer;
	}

	/**
	 * Estimated footprint: a fixed 24 bytes plus each span, the cached text and the trailer.
	 */
	public int getByteSize()
	{
		int n = 24;
		for (Span span : spans)
		{
			n += span.getByteSize();
		}
		n += BitFlags.sizeOf(text);
		n += Trailer.getByteSize();
		return n;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (Paragraph.class != obj.getClass())
		{
			return false;
		}
		// text is not compared because the constructor derives it from spans.
		final Paragraph other = (Paragraph) obj;
		if (footer == null)
		{
			if (other.footer != null)
			{
				return false;
			}
		}
		else if (!footer.equals(other.footer))
		{
			return false;
		}
		return spans.equals(other.spans);
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (footer == null ? 0 : footer.hashCode());
		result = prime * result + spans.hashCode();
		return result;
	}

	public String getText()
	{
		return text;
	}

	public Span getSpan(int spanIndex)
	{
		return spans.get(spanIndex);
	}

	public static final class Span
	{
		private final int flags;
		private final String text;

		private final int divisor;
		private final float reciprocal;

		private final String language;

		private final Attributes2 attributes;
		private final int styleIndex;
		private final String tag;

		private final float size;

		public Span(int flags, String text, int divisor, String language,
			Attributes2 attributes, int styleIndex, String tag, float size)
		{
			super();
			this.flags = flags;
			this.text = text;

			this.divisor = divisor;
			// Float division, so a divisor of 0 yields infinity instead of throwing.
			this.reciprocal = 1.0f / divisor;

			this.language = language;
			this.attributes = attributes;
			this.styleIndex = styleIndex;
			this.tag = tag;
			this.size = size;
		}

		@SneakyThrows
		public static void readInto(DataInput in, FormatVersion formatVersion, StyleRef layerStyle, List<Span> spans)
		{
			final int f = in.readUnsignedByte();

			String spanText = null;
			int divisor = 1;
			// In version 10 the span text and an unsigned-byte divisor are stored inline; other
			// versions take them from the style's label below.
			if (BitFlags.hasFlag(f, 1) && formatVersion.getVersion() == 10)
			{
				spanText = in.readUTF().intern();
				divisor = in.readUnsignedByte();
			}

			String language = null;
			if (BitFlags.hasFlag(f, 2))
			{
				language = StringNormalizer.normalize(in.readUTF()).intern();
			}

			// Style choice: an explicit style read from the stream (flag 4), else the layer style
			// for a secondary span (flag 2 without 1), else DEFAULT_STYLE.
			final StyleRef style;
			if (BitFlags.hasFlag(f, 4))
			{
				style = StyleRef.read(in, formatVersion);
			}
			else if (isSecondaryFlag(f))
			{
				style = layerStyle;
			}
			else
			{
				style = DEFAULT_STYLE;
			}

			if (formatVersion.getVersion() != 10)
			{
				// Without a label on the style's tag, the text stays null and the divisor stays 1.
				if (BitFlags.hasFlag(f, 1))
				{
					Attributes2 attributes = style.getTag();
					if (attributes != null && attributes.hasLabel())
					{
						Label label = attributes.getLabel();
						spanText = label.getText();
						divisor = label.getDivisor();
					}
				}
			}

			float size = 0.0f;
			if (BitFlags.hasFlag(f, 16))
			{
				int ratio = VarInt.readVarInt(in);
				// The varint is in eighths, so 12 gives a size of 1.5.
				size = ratio / 8.0f;
			}

			// Consuming this varint keeps the stream positioned for the next span.
			if (BitFlags.hasFlag(f, 32))
			{
				// the value is read but not used
				VarInt.readVarInt(in);
			}
			// A break bit combined with others is split off: f=10 (2|8) yields a span with flags
			// 2, then a break-only span with flags 8; f=8 alone stays one span.
			if (BitFlags.hasFlag(f, 8) && f != 8)
			{
				spans.add(new Span(f ^ 8, spanText, divisor, language, style.getTag(), style.getStyleIndex(), style.getName(), size));
				// followed by a separate line break span
				spans.add(new Span(8, null, 1, null, null, -1, null, -1));
			}
			else
			{
				spans.add(new Span(f, spanText, divisor, language, style.getTag(), style.getStyleIndex(), style.getName(), size));
			}
		}

		private static boolean isSecondaryFlag(final int f)
		{
			return BitFlags.hasFlag(f, 2)
				&& !BitFlags.hasFlag(f, 1);
		}

		public boolean isSecondary()
		{
			return isSecondaryFlag(flags);
		}

		public boolean hasName()
		{
			return BitFlags.hasFlag(flags, 1);
		}

		public boolean hasAlias()
		{
			return BitFlags.hasFlag(flags, 2);
		}

		public boolean hasAnchor()
		{
			return BitFlags.hasFlag(flags, 4);
		}

		public boolean hasSize()
		{
			return BitFlags.hasFlag(flags, 16);
		}

		/**
		 * styleIndex and the derived reciprocal are left out, matching hashCode.
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			if (obj == null)
			{
				return false;
			}
			if (Span.class != obj.getClass())
			{
				return false;
			}
			final Span other = (Span) obj;
			if (flags != other.flags)
			{
				return false;
			}
			if (Float.floatToIntBits(size) != Float.floatToIntBits(other.size))
			{
				return false;
			}
			if (text == null)
			{
				if (other.text != null)
				{
					return false;
				}
			}
			else if (!text.equals(other.text))
			{
				return false;
			}
			if (attributes == null)
			{
				if (other.attributes != null)
				{
					return false;
				}
			}
			else if (!attributes.equals(other.attributes))
			{
				return false;
			}
			if (tag == null)
			{
				if (other.tag != null)
				{
					return false;
				}
			}
			else if (!tag.equals(other.tag))
			{
				return false;
			}
			if (Float.floatToIntBits(divisor) != Float.floatToIntBits(other.divisor))
			{
				return false;
			}
			if (language == null)
			{
				if (other.language != null)
				{
					return false;
				}
			}
			else if (!language.equals(other.language))
			{
				return false;
			}
			return true;
		}

		public boolean hasBreak()
		{
			return BitFlags.hasFlag(flags, 8);
		}

		public String getName()
		{
			return text;
		}

		public float getScale()
		{
			return reciprocal;
		}

		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + flags;
			result = prime * result + Float.floatToIntBits(size);
			result = prime * result + (text == null ? 0 : text.hashCode());
			result = prime * result + (attributes == null ? 0 : attributes.hashCode());
			result = prime * result + (tag == null ? 0 : tag.hashCode());
			result = prime * result + Float.floatToIntBits(divisor);
			result = prime * result + (language == null ? 0 : language.hashCode());
			return result;
		}

		public String getLanguage()
		{
			return language;
		}

		public Attributes2 getAttributes()
		{
			return attributes;
		}

		public float getSize()
		{
			return size;
		}

		/**
		 * A fixed 24 bytes plus the sizes of the text, language, tag and attributes references.
		 */
		public int getByteSize()
		{
			int n = 24;
			n += BitFlags.sizeOf(text);
			n += BitFlags.sizeOf(language);
			n += BitFlags.sizeOf(tag);
			n += BitFlags.sizeOf(attributes);
			return n;
		}

	}
}

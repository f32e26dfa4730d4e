/*
 * Renders text from one bitmap strip in which each supported character is a horizontal slice,
 * given by an x offset and a width, and the image's full height is the line height. The
 * constructor sorts the character codes and reorders the offset and width arrays to match, so each
 * lookup can binary-search the codes. Measuring and drawing walk the string the same way. A
 * backslash and the character after it are skipped, each found glyph adds its width plus the
 * spacing, and unknown characters add nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BmpFont
{
	/**
	 * Marks a formatting escape; the text routines skip it and the character after it.
	 */
	private static final char KChrFormat = '\\';
	public Image iImg;
	private int iHeight;
	private int iHSpacing;
	private short[] iSupChar;
	private short[] iSupCharXPos;
	private byte[] iSupCharWidth;
	private int iMaxTxtChrWidth;
	private int iMaxNumChrWidth;

	/**
	 * Selection-sorts aArray ascending in place. When asked, it returns a table giving each sorted
	 * slot's original index; otherwise it returns null. Example: [66, 65, 67] becomes [65, 66, 67]
	 * with table [1, 0, 2].
	 */
	public static final short[] SortArray(short[] aArray, boolean aCreateIndexTable)
	{
		short[] indexTable = null;
		if (aCreateIndexTable)
		{
			int i = aArray.length;
			indexTable = new short[i];
			while (i != 0)
			{
				--i;
				indexTable[i] = (short)i;
			}
		}

		for (int i = 0; i < aArray.length - 1;i++)
		{
			int k = i;
			int j;
			for (j = i + 1; j < aArray.length;j++)
			{
				if (aArray[j] < aArray[k])
				{
					k = j;
				}
			}
			j = aArray[k];
			aArray[k] = aArray[i];
			aArray[i] = (short)j;
			if (indexTable != null)
			{
				j = indexTable[k];
				indexTable[k] = indexTable[i];
				indexTable[i] = (short)j;
			}
		}
		return indexTable;
	}

	/**
	 * The three arrays are kept by reference and, unless aFastNumFont is set, sorted and
	 * overwritten in place, so the caller's arrays change too. With aFastNumFont nothing is
	 * sorted, so aSupChar must already be ascending for lookups to find anything, and every width
	 * counts toward the digit maximum.
	 */
	public BmpFont(Image aImg, short[] aSupChar, short[] aSupCharXPos, byte[] aSupCharWidth, int aHSpacing, boolean aFastNumFont)
	{
		iImg = aImg;
		iHeight = aImg.getHeight();
		iHSpacing = aHSpacing;
		iSupChar = aSupChar;
		iSupCharXPos = aSupCharXPos;
		iSupCharWidth = aSupCharWidth;
		iMaxTxtChrWidth = 0;
		iMaxNumChrWidth = 0;
		if (!aFastNumFont)
		{
			short[] indexTable = SortArray(aSupChar, true);
			int count = indexTable.length;
			short[] chrXPos = new short[count];
			byte[] chrWidth = new byte[count];
			System.arraycopy(aSupCharXPos, 0, chrXPos, 0, count);
			System.arraycopy(aSupCharWidth, 0, chrWidth, 0, count);
			while (count != 0)
			{
				--count;
				iSupCharXPos[count] = chrXPos[indexTable[count]];
				iSupCharWidth[count] = chrWidth[indexTable[count]];
			}
			int remaining = iSupChar.length;
			while (remaining != 0)
			{
				--remaining;
				int chrW = iSupCharWidth[remaining];
				short chr = iSupChar[remaining];
				// Codes 48 to 57 are the digits '0' to '9'; all other characters feed the text
				// maximum.
				if ((chr >= 48) && (chr <= 57))
				{
					if (chrW > iMaxNumChrWidth)
					{
						iMaxNumChrWidth = chrW;
					}
				}
				else if (chrW > iMaxTxtChrWidth)
				{
					iMaxTxtChrWidth = chrW;
				}
			}
		}
		else
		{
			int count = iSupCharWidth.length;
			while (count != 0)
			{
				--count;
				if (iSupCharWidth[count] > iMaxNumChrWidth)
				{
					iMaxNumChrWidth = iSupCharWidth[count];
				}
			}
		}
	}

	/**
	 * Returns the index of aKey, or the bitwise complement of the insertion point (always
	 * negative) when absent; aArray must be ascending. Example: searching 51 in [48, 49, 50] ends
	 * with off 3 and returns -4.
	 */
	private static final int BinarySearchA(short[] aArray, short aKey)
	{
		int off = 0;
		int hi = aArray.length - 1;
		int m;
		while (off <= hi)
		{
			// The + binds before >>>, so this is (off + hi) shifted unsigned, which stays
			// non-negative even if the sum overflows.
			m = off + hi >>> 1;
			short v = aArray[m];
			if (v < aKey)
			{
				off = m + 1;
			}
			else
			{
				if (v <= aKey)
				{
					return m;
				}
				hi = m - 1;
			}
		}
		return ~off;
	}

	/**
	 * Characters not in the font measure 0.
	 */
	public final int GetCharWidth(char aChar)
	{
		int i = BinarySearchA(iSupChar, (short)aChar);
		return (i >= 0) ? iSupCharWidth[i] : 0;
	}

	public final int GetTextWidth(String aText)
	{
		return GetTextWidth(aText, 0, aText.length());
	}

	/**
	 * An escape pair consumes two characters; a trailing backslash drives aLen below zero, which
	 * still ends the loop.
	 */
	private final int GetTextWidth(String aText, int aFrom, int aLen)
	{
		int txtWidth = 0;
		while (aLen > 0)
		{
			short chr = (short)aText.charAt(aFrom++);
			aLen--;
			if (chr == KChrFormat)
			{
				aFrom++;
				aLen--;
			}
			else
			{
				int chrId = BinarySearchA(iSupChar, chr);
				if (chrId >= 0)
				{
					txtWidth += iSupCharWidth[chrId] + iHSpacing;
				}
			}
		}
		// Removes the spacing added after the last glyph: widths 5 and 6 with spacing 1 give 6 + 7
		// - 1 = 12. An empty or fully unknown string returns -iHSpacing.
		txtWidth -= iHSpacing;
		return txtWidth;
	}

	public final int DrawText(Graphics aG, int aX, int aY, String aText)
	{
		return DrawText(aG, aX, aY, aText, 0, aText.length());
	}

	public final int DrawCenteredText(Graphics aG, int w, int aY, String aText)
	{
		// x is (w - width) >> 1, so w 176 and width 40 give 68; aY is treated as the vertical
		// centre of the line.
		return DrawText(aG, w - GetTextWidth(aText) >> 1, aY - (iHeight >> 1), aText, 0, aText.length());
	}

	public final int getHeight()
	{
		return iHeight;
	}

	/**
	 * clipRect intersects with the current clip, so only the glyph's slice of the strip shows.
	 * Anchor 20 is Graphics.TOP | Graphics.LEFT, and drawing at aDesX - aSrcX puts source column
	 * aSrcX at aDesX.
	 */
	private static final void BitBlt(Image aSrc, Graphics aDes, int aSrcX, int aSrcY, int aSrcW, int aSrcH, int aDesX, int aDesY)
	{
		aDes.clipRect(aDesX, aDesY, aSrcW, aSrcH);
		aDes.drawImage(aSrc, aDesX - aSrcX, aDesY - aSrcY, 20);
	}

	public final int DrawText(Graphics aG, int aX, int aY, String aText, int aFrom, int aLen)
	{
		int cY = aG.getClipY();
		int cH = aG.getClipHeight();
		int cX = aG.getClipX();
		int cW = aG.getClipWidth();
		int pos = aX;
		while (aLen > 0)
		{
			short chr = (short)aText.charAt(aFrom++);
			aLen--;
			if (chr == KChrFormat)
			{
				aFrom++;
				aLen--;
			}
			else
			{
				int chrId = BinarySearchA(iSupChar, chr);
				if (chrId >= 0)
				{
					int chrWidth = iSupCharWidth[chrId];
					// A space advances the pen without drawing.
					if (chr != 32)
					{
						BitBlt(iImg, aG, iSupCharXPos[chrId], 0, chrWidth, iHeight, pos, aY);
					}
					pos += iHSpacing + chrWidth;
				}
			}
			// Restores the caller's clip after every character, because BitBlt's clipRect only
			// narrows it and the next glyph would otherwise be clipped away.
			aG.setClip(cX, cY, cW, cH);
		}
		aG.setClip(cX, cY, cW, cH);
		// The x just past the last glyph, including its trailing spacing.
		return pos;
	}
}

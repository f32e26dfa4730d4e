import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps text into lines that fit a width and draws them with the game's small bitmap font. A line
 * is smallFontH + iLineSpacing high.
 */
public class CFont
{
	/**
	 * True centres each line in the given width; false aligns it left.
	 */
	public boolean bCentering = false;
	public int iLineSpacing = 1;
	/**
	 * Font set on the Graphics while the lines are drawn.
	 */
	private Font iFont = null;

	public void reset()
	{
		iFont = null;
	}

	public void setFont(Font aFont)
	{
		iFont = aFont;
	}

	/**
	 * Splits aText at '\n', then word-wraps each part at spaces to aWidth pixels. A word wider
	 * than aWidth stands alone on its line. The vector holds the lines, followed by two String
	 * entries: the widest line's width and the total height of the lines.
	 */
	public Vector preprocessText(String aText, int aWidth)
	{
		BmpFont font = X.game.bmpFont_s;
		Vector lines = new Vector();
		int maxWidth = 0;
		int from = 0;
		while (from <= aText.length())
		{
			int end = aText.indexOf('\n', from);
			if (end < 0) end = aText.length();
			String line = "";
			Vector words = ScoreCanvas.parse(aText.substring(from, end), ' ');
			for (int i = 0; i < words.size(); i++)
			{
				String word = (String)words.elementAt(i);
				if (word.length() == 0) continue;
				String joined = line.length() == 0 ? word : line + " " + word;
				if (line.length() > 0 && font.GetTextWidth(joined) > aWidth)
				{
					lines.addElement(line);
					maxWidth = Math.max(maxWidth, font.GetTextWidth(line));
					joined = word;
				}
				line = joined;
			}
			lines.addElement(line);
			maxWidth = Math.max(maxWidth, font.GetTextWidth(line));
			from = end + 1;
		}
		int height = lines.size() * (font.getHeight() + iLineSpacing);
		lines.addElement(String.valueOf(maxWidth));
		lines.addElement(String.valueOf(height));
		return lines;
	}

	/**
	 * Draws the lines of aLines from line aFirst at (aX, aY), each in aWidth, until aMaxHeight
	 * pixels are filled. The two trailing entries of the vector are not drawn.
	 */
	public void drawLineSeparatedText(Vector aLines, int aFirst, int aX, int aY, int aWidth, int aMaxHeight, Graphics g)
	{
		BmpFont font = X.game.bmpFont_s;
		int lineH = font.getHeight() + iLineSpacing;
		if (iFont != null) g.setFont(iFont);
		for (int i = aFirst, y = aY; i < aLines.size() - 2 && y - aY + lineH <= aMaxHeight; i++, y += lineH)
		{
			String line = (String)aLines.elementAt(i);
			int x = bCentering ? aX + ((aWidth - font.GetTextWidth(line)) >> 1) : aX;
			font.DrawText(g, x, y, line);
		}
	}
}

/*
 * Declares the painting hooks, each given the ScoreCanvas, for its background, bordered score
 * items with selected and edit states, the edit border, two button labels, border sizes and hiding
 * the canvas.
 */
import javax.microedition.lcdui.Graphics;

public interface ScoreCanvasRendererInterface 
{
	void paintScoreBackground(Graphics g, ScoreCanvas scoreCanvas);

	void paintBorderScoreItem(Graphics g, int x, int y,
			int borderItemWidth, int borderItemHeight, int index,
			boolean isSelected, boolean isEdit, ScoreCanvas scoreCanvas);

	void paintBorderEdit(Graphics g, int x, int y,
			int width, int height, ScoreCanvas scoreCanvas);

	void paintLeftButton(Graphics g, String label, ScoreCanvas scoreCanvas);

	void paintRightButton(Graphics g, String label, ScoreCanvas scoreCanvas);

	int getBorderEditSize();

	int getBorderScoreItemSize();

	void hideScoreCanvas();

}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A bordered panel of text items, word-wrapped to contentWidth and clipped to contentHeight, with
 * a scroll bar in the column at its right edge.
 */
public class MenuPanel {
    int width;
    int height;
    int contentWidth;
    int contentHeight;
    int border = 1;
    int padding = 2;
    int scrollBarWidth = 4;
    private int x;
    private int y;
    private Vector items = new Vector();

    public void setOrigin(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void addItem(String text) {
        this.items.addElement(text);
    }

    /**
     * Draws the panel and leaves the clip as it found it.
     */
    public void draw(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        Font font = g.getFont();
        g.setColor(0);
        for (int i = 0; i < this.border; ++i) {
            g.drawRect(this.x + i, this.y + i, this.width - 1 - 2 * i, this.height - 1 - 2 * i);
        }

        int left = this.x + this.border + this.padding;
        int top = this.y + this.border + this.padding;
        g.setClip(left, top, this.contentWidth, this.contentHeight);
        int lineY = top;
        for (int i = 0; i < this.items.size(); ++i) {
            String text = this.items.elementAt(i).toString();
            String line = "";
            int start = 0;
            while (start <= text.length()) {
                int end = start;
                while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
                    ++end;
                }
                String word = text.substring(start, end);
                // A word that does not fit on the line starts the next one.
                if (line.length() > 0 && font.stringWidth(line + " " + word) > this.contentWidth) {
                    g.drawString(line, left, lineY, 20);
                    lineY += font.getHeight();
                    line = word;
                } else {
                    line = line.length() > 0 ? line + " " + word : word;
                }
                if (end == text.length() || text.charAt(end) == '\n') {
                    g.drawString(line, left, lineY, 20);
                    lineY += font.getHeight();
                    line = "";
                }
                start = end + 1;
            }
        }

        // The bar's thumb shows the share of the text that fits in the content height.
        int barX = this.x + this.width - this.border - this.scrollBarWidth;
        int barHeight = this.height - 2 * this.border;
        int thumbHeight = barHeight;
        if (lineY - top > this.contentHeight) {
            thumbHeight = barHeight * this.contentHeight / (lineY - top);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        g.drawRect(barX, this.y + this.border, this.scrollBarWidth - 1, barHeight - 1);
        g.fillRect(barX, this.y + this.border, this.scrollBarWidth, thumbHeight);
    }
}

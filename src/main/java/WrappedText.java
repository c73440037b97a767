/*
 * Breaks a string into lines that fit a pixel width in a given font, then draws the visible lines
 * clipped to a box and scrolls one box height at a time. layout must run first: it stores the
 * Graphics, saves its current clip, builds lines, sets lineHeight and contentHeight, and resets
 * the scroll. draw clips to the box, draws lines starting from scrollOffset, and restores the clip
 * saved by layout. scrollUp and scrollDown keep scrollOffset between 0 and height minus
 * contentHeight.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class WrappedText {
    private int x;
    private int y;
    private int width;
    private int height;
    private int fontStyle;
    private int fontSize;
    private int fontFace;
    private int lineHeight;
    /**
     * This is zero or negative. Zero shows the first line at the top of the box.
     */
    private int scrollOffset;
    private int contentHeight;
    private Vector lines;
    private Graphics graphics;
    private int savedClipX;
    private int savedClipY;
    private int savedClipWidth;
    private int savedClipHeight;

    public final void scrollUp() {
        // Scrolling happens only when the content is taller than the box. With height 100 and
        // content 250, scrolling down gives offsets 0, -100, then -150, capped by scrollDown.
        if (this.contentHeight > this.height) {
            this.scrollOffset += this.height;
            if (this.scrollOffset > 0) {
                this.scrollOffset = 0;
            }
        }
    }

    public final void scrollDown() {
        if (this.contentHeight > this.height) {
            this.scrollOffset -= this.height;
            // The cap keeps the last line at the bottom edge. From -100, the next step would reach
            // -200, and 100 + 200 > 250, so the offset becomes -150.
            if (this.height - this.scrollOffset > this.contentHeight) {
                this.scrollOffset = this.height - this.contentHeight;
            }
        }
    }


    public final void layout(int x, int y, int width, int height,
                                int reserved, int fontSize, int fontStyle, int fontFace,
                            Graphics graph, String text) {

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.fontStyle = fontStyle;
        this.fontSize = fontSize;
        this.fontFace = fontFace;
        this.graphics = graph;
        // The clip is saved here, so draw restores the clip as it was at layout time, not at draw
        // time.
        this.savedClipX = this.graphics.getClipX();
        this.savedClipY = this.graphics.getClipY();
        this.savedClipWidth = this.graphics.getClipWidth();
        this.savedClipHeight = this.graphics.getClipHeight();
        this.graphics.setFont(Font.getFont(this.fontFace, this.fontStyle, this.fontSize));
        this.lines = new Vector(1);
        int breakPoint = 0;
        int lineStart = 0;
        int currentWidth = 0;
        int length = text.length();
        this.lineHeight = this.graphics.getFont().getHeight();
        boolean hasMore = true;
        this.scrollOffset = 0;

        while (hasMore) {
            // Searching from breakPoint + 1 skips the space at breakPoint itself. When indexOf
            // returns -1, which is at most breakPoint, the rest of the text becomes the final
            // segment.
            int nextSpace = text.indexOf(" ", breakPoint + 1);
            if (nextSpace <= breakPoint) {
                hasMore = false;
                nextSpace = length;
            }
            
            // Each segment after the first starts with its space, so the widths being added
            // include the gaps between words.
            String segment = text.substring(breakPoint, nextSpace);
            int segmentWidth = this.graphics.getFont().stringWidth(segment);
            // The test is strict, so a segment that would end exactly at width moves to the next
            // line.
            if (currentWidth + segmentWidth < this.width) {
                breakPoint = nextSpace;
                currentWidth += segmentWidth;
            } else {
                // A first word that does not fit leaves no line before it and no space to skip.
                if (breakPoint > 0) {
                    String line = text.substring(lineStart, breakPoint);
                    this.lines.addElement(line);
                    // The + 1 skips the space that starts the segment carried to the new line.
                    lineStart = breakPoint + 1;
                }
                currentWidth = segmentWidth;
                
                // A single word wider than the box is split character-wise
                if (segmentWidth > this.width) {
                    // The part grows one character at a time until it reaches the box width, then
                    // drops back one character. Each part that fits becomes its own line.
                    int end = breakPoint;
                    while (currentWidth > this.width) {
                        String part;
                        int partWidth = 0;
                        
                        while (partWidth < this.width) {
                            end++;
                            part = text.substring(lineStart, end);
                            partWidth = this.graphics.getFont().stringWidth(part);
                        }
                        
                        end--;
                        part = text.substring(lineStart, end);
                        int stringWidth = this.graphics.getFont().stringWidth(part);
                        this.lines.addElement(part);
                        // Splitting goes on while the remaining width of the word is still wider
                        // than the box.
                        currentWidth -= stringWidth;
                        breakPoint = end;
                        lineStart = end;
                    }
                    currentWidth = 0;
                } else {
                    breakPoint = nextSpace;
                }
            }
        }

        String last = text.substring(lineStart, length);
        this.lines.addElement(last);
        // contentHeight is the line count times the font height. For example, 5 lines at 14 pixels
        // make 70.
        this.contentHeight = this.lines.size() * this.lineHeight;
    }


    public final void draw() {
        this.graphics.setClip(this.x, this.y, this.width, this.height);
        // drawY is measured from the top of the box, and scrolling moves it up by a negative
        // offset.
        int drawY = this.scrollOffset;
        this.graphics.setFont(Font.getFont(this.fontFace, this.fontStyle, this.fontSize));

        for (int k = 0; k < this.lines.size(); ++k) {
            
            // Lines lying wholly above the box are skipped. A line that is partly visible is drawn
            // and cut by the clip.
            if (drawY + this.lineHeight > 0) {
                this.graphics.drawString(this.lines.elementAt(k).toString(), this.x + 1, this.y + drawY,
                        Graphics.TOP | Graphics.LEFT);
            }
            
            drawY += this.lineHeight;
            // Drawing stops once the next line would start below the box.
            if (drawY > this.height) {
                break;
            }
        }
        
        this.graphics.setClip(this.savedClipX, this.savedClipY, this.savedClipWidth, this.savedClipHeight);
    }
}

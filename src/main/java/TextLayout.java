/*
 * Word-wraps a string into lines that fit a pixel width in a given font and draws them clipped to
 * a box. layout must run first: it stores the box position and width, the Graphics and its current
 * clip, sets the font, splits the text and records the total text height. draw uses the height set
 * through setHeight, which layout does not store. It paints the lines top-down within that box and
 * then restores the saved clip.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLayout {

    private int left;
    private int top;
    private int width;
    private int height;
    private int fontSize;
    private int fontStyle;
    private int fontFace;
    private int lineHeight;
    private int offset;
    private int textHeight;
    private Vector lines;
    private Graphics graphics;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;

    public final int getTextHeight() {
        return this.textHeight;
    }

    public final void setHeight(final int height) {
        this.height = height;
    }

    public final void layout(final int left, final int top, final int width, final int height, final int fontSize, final int fontStyle, final int fontType, final Graphics graphics, final String text) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.fontSize = fontSize;
        this.fontStyle = Font.STYLE_PLAIN;
        this.fontFace = fontType;
        this.graphics = graphics;
        this.clipX = this.graphics.getClipX();
        this.clipY = this.graphics.getClipY();
        this.clipWidth = this.graphics.getClipWidth();
        this.clipHeight = this.graphics.getClipHeight();
        this.graphics.setFont(Font.getFont(this.fontFace, this.fontStyle, fontSize));
        this.lines = new Vector(1);
        int prevPos = 0;
        int space = 0;
        int start = 0;
        int lineWidth = 0;
        int textEnd = text.length() + 1;
        this.lineHeight = this.graphics.getFont().getHeight();
        boolean inLoop = true;
        this.offset = 0;
        // The added leading space means every word, the first included, begins at a separator, and
        // prevPos always points at the separator before the next word.
        String spaceStr = new StringBuffer().append(" ").append(text).toString();
        while (inLoop) {
            space = spaceStr.indexOf(" ", prevPos + 1);
            int newlineIndex = spaceStr.indexOf("\n", prevPos + 1);
            // A newline wins when there is one before the next space, or when no space remains
            // (indexOf gives -1); with neither, the rest of the text is the last word.
            if (newlineIndex != -1 && (space == -1 || newlineIndex < space)) {
                space = newlineIndex;
            }
            if (space <= prevPos) {
                // textEnd is the length of the text with the added space, so the last word runs to
                // spaceStr's end.
                space = textEnd;
                inLoop = false;
            }
            // The word is measured with its leading separator, such as " hello".
            int currWidth = this.graphics.getFont().stringWidth(spaceStr.substring(prevPos, space));
            // A word joins the line while the total stays strictly below the width and the word
            // does not start with a newline; otherwise the line so far is closed.
            if (lineWidth + currWidth < this.width & !spaceStr.substring(prevPos, prevPos + 1).equals("\n")) {
                lineWidth += currWidth;
                prevPos = space;
            } else {
                this.lines.addElement(spaceStr.substring(start, prevPos));
                // start moves past the separator, so the next line begins with the word itself.
                start = prevPos + 1;
                lineWidth = currWidth;
                // Characters are added one at a time until the piece reaches the width and then
                // one is taken back, so each piece is the longest prefix narrower than the width.
                if (currWidth > this.width) {
                    // the word is wider than the line: cut it into pieces that fit
                    int end = prevPos;
                    while (lineWidth > this.width) {
                        int currPos = 0;
                        while (currPos < this.width) {
                            ++end;
                            currPos = this.graphics.getFont().stringWidth(spaceStr.substring(start, end));
                        }
                        --end;
                        currPos = this.graphics.getFont().stringWidth(spaceStr.substring(start, end));
                        this.lines.addElement(spaceStr.substring(start, end));
                        lineWidth -= currPos;
                        prevPos = end;
                        start = end;
                    }
                    // The tail left after cutting is measured as the next word, starting from end.
                    lineWidth = 0;
                } else {
                    prevPos = space;
                }
            }
        }
        // The text after the last break is the final line; textHeight is the line count times the
        // font height, so 4 lines of 16 px give 64.
        this.lines.addElement(spaceStr.substring(start, textEnd));
        this.textHeight = this.lines.size() * this.lineHeight;
    }


    public final void draw() {
        this.graphics.setClip(this.left, this.top, this.width, this.height);
        int currLine = 0;
        this.graphics.setFont(Font.getFont(this.fontFace, this.fontStyle, this.fontSize));
        // Lines go downward from top, stopping after the first line that passes the box height;
        // the clip cuts any partly visible line.
        for (int i = 0; i < this.lines.size(); ++i) {
            if (currLine + this.lineHeight > 0) {
                // x is one pixel in from the left edge.
                this.graphics.drawString(this.lines.elementAt(i).toString(), this.left + 1, this.top + currLine, Graphics.TOP | Graphics.LEFT);
            }
            currLine += this.lineHeight;
            if (currLine > this.height) {
                break;
            }
        }
        // Puts back the clip that layout saved, leaving the Graphics as it was when layout ran.
        this.graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
    }
}

/*
 * Draws outlined strings and splits text into lines that fit a pixel width, using a shared static
 * font. wrapText walks the text one character at a time, summing character widths until the next
 * would overflow, and treats a few control characters specially; it records how many lines it
 * produced, which getLineCount returns until the next call.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer
{
    private static final Font defaultFont = Font.getFont(Font.FACE_PROPORTIONAL, 0,
        Font.SIZE_SMALL);
    public static Font font = defaultFont;
    public static byte cjkCharWidth;
    public static byte lineSpacing;
    private static int lastLineCount;

    static
    {
        // The width of one CJK character in the default font is measured once here; assigning a
        // different font later does not update it.
        cjkCharWidth = (byte) defaultFont.stringWidth("我");
        lineSpacing = 20;
    }

    public static int getFontHeight()
    {
        return font.getHeight();
    }

    public static int getLineHeight()
    {
        // Adds two pixels of gap to the font height.
        return font.getHeight() + 2;
    }

    /**
     * Each supported anchor draws the string eight times in the edge colour at the border offsets
     * of a 3x3 block, then once in the fill colour at its centre, giving a one-pixel outline. The
     * block is placed so it never crosses the anchored edge: for LEFT|TOP it spans x..x+2 and
     * y..y+2, so the filled text lands one pixel right of and below the anchor point.
     */
    public static void drawOutlinedText(Graphics g, int edge, int fill,
                                        String s, int x, int y, int anchor)
    {
        switch (anchor)
        {
            case (Graphics.LEFT | Graphics.TOP):
                g.setColor(edge);
                g.drawString(s, x, y, anchor);
                g.drawString(s, x + 1, y, anchor);
                g.drawString(s, x + 2, y, anchor);
                g.drawString(s, x, y + 1, anchor);
                g.drawString(s, x + 2, y + 1, anchor);
                g.drawString(s, x, y + 2, anchor);
                g.drawString(s, x + 1, y + 2, anchor);
                g.drawString(s, x + 2, y + 2, anchor);
                g.setColor(fill);
                g.drawString(s, x + 1, y + 1, anchor);
                return;

            case (Graphics.RIGHT | Graphics.TOP):
                g.setColor(edge);
                g.drawString(s, x - 2, y, anchor);
                g.drawString(s, x - 1, y, anchor);
                g.drawString(s, x, y, anchor);
                g.drawString(s, x - 2, y + 1, anchor);
                g.drawString(s, x, y + 1, anchor);
                g.drawString(s, x - 2, y + 2, anchor);
                g.drawString(s, x - 1, y + 2, anchor);
                g.drawString(s, x, y + 2, anchor);
                g.setColor(fill);
                g.drawString(s, x - 1, y + 1, anchor);
                return;

            case (Graphics.TOP | Graphics.HCENTER):
                g.setColor(edge);
                g.drawString(s, x - 1, y, anchor);
                g.drawString(s, x, y, anchor);
                g.drawString(s, x + 1, y, anchor);
                g.drawString(s, x - 1, y + 1, anchor);
                g.drawString(s, x + 1, y + 1, anchor);
                g.drawString(s, x - 1, y + 2, anchor);
                g.drawString(s, x, y + 2, anchor);
                g.drawString(s, x + 1, y + 2, anchor);
                g.setColor(fill);
                g.drawString(s, x, y + 1, anchor);
                return;

            case (Graphics.BOTTOM | Graphics.LEFT):
                g.setColor(edge);
                g.drawString(s, x, y - 2, anchor);
                g.drawString(s, x + 1, y - 2, anchor);
                g.drawString(s, x + 2, y - 2, anchor);
                g.drawString(s, x, y - 1, anchor);
                g.drawString(s, x + 2, y - 1, anchor);
                g.drawString(s, x, y, anchor);
                g.drawString(s, x + 1, y, anchor);
                g.drawString(s, x + 2, y, anchor);
                g.setColor(fill);
                g.drawString(s, x + 1, y - 1, anchor);
                return;
            case (Graphics.BOTTOM | Graphics.RIGHT):
                g.setColor(edge);
                g.drawString(s, x - 2, y - 2, anchor);
                g.drawString(s, x - 1, y - 2, anchor);
                g.drawString(s, x, y - 2, anchor);
                g.drawString(s, x - 2, y - 1, anchor);
                g.drawString(s, x, y - 1, anchor);
                g.drawString(s, x - 2, y, anchor);
                g.drawString(s, x - 1, y, anchor);
                g.drawString(s, x, y, anchor);
                g.setColor(fill);
                g.drawString(s, x - 1, y - 1, anchor);
                return;

            case (Graphics.VCENTER | Graphics.HCENTER):
                // drawString takes no VCENTER, so the text is drawn from its top, half a line up.
                anchor = Graphics.TOP | Graphics.HCENTER;
                y -= font.getHeight() >> 1;
                g.setColor(edge);
                g.drawString(s, x - 1, y - 1, anchor);
                g.drawString(s, x, y - 1, anchor);
                g.drawString(s, x + 1, y - 1, anchor);
                g.drawString(s, x - 1, y, anchor);
                g.drawString(s, x + 1, y, anchor);
                g.drawString(s, x - 1, y + 1, anchor);
                g.drawString(s, x, y + 1, anchor);
                g.drawString(s, x + 1, y + 1, anchor);
                g.setColor(fill);
                g.drawString(s, x, y, anchor);
                return;

            // Any anchor not matched above, such as LEFT|VCENTER or a BASELINE one, draws nothing.
            default:
        }

    }

    public static String[] wrapText(String text, String hyphen,
                                    int maxLineWidth)
    {
        if (text == null)
        {
            return null;
        }
        // Raising the limit to one CJK character's width lets characters no wider than that fit on
        // an empty line, so the width check below can still advance for them.
        if (maxLineWidth < cjkCharWidth)
        {
            maxLineWidth = cjkCharWidth;
        }

        Vector lines = new Vector();
        int lineWidth = 0, beginIndex = 0;
        StringBuffer str = new StringBuffer(text);
        // text shrinks as each finished line is cut off its front, and beginIndex counts the
        // characters of the current line; the loop ends when beginIndex reaches the end of what
        // remains.
        while (text.length() > beginIndex)
        {
            switch (text.charAt(beginIndex))
            {
                // A newline ends the line and is not kept; '@' below does the same, so text ending
                // in either yields a trailing empty line.
                case '\n':
                    lines.addElement(text.substring(0, beginIndex));
                    text = text.substring(beginIndex + 1);
                    lineWidth = 0;
                    beginIndex = 0;
                    continue;
                // The tab is replaced in place and the loop re-reads the same index, which now
                // holds a space measured like any other character.
                case '\t':
                    //tab is 7 spaces wide
                    str.delete(0, str.length());
                    str.append(text);
                    str.deleteCharAt(beginIndex);
                    str.insert(beginIndex, "       ");
                    text = str.toString();
                    continue;

                case '@':

                    lines.addElement(text.substring(0, beginIndex));
                    text = text.substring(beginIndex + 1);
                    lineWidth = 0;
                    beginIndex = 0;

                    continue;
                case '$':

                    // The '$' is deleted and nothing is inserted, so the character after it is
                    // examined next at the same index and '$' adds no width.
                    System.out.println("OK");
                    str.delete(0, str.length());
                    str.append(text);
                    str.deleteCharAt(beginIndex);

                    str.insert(beginIndex, "");

                    text = str.toString();

                    continue;

            }

            // If the next character would overflow, the line ends before it and that character
            // starts the next line. For example, with a limit of 30 and 12-pixel characters the
            // widths run 12, 24, then 36 > 30, so each line holds two characters.
            if (lineWidth + font.charWidth(text.charAt(beginIndex)) >
                maxLineWidth)
            {
                lines.addElement(text.substring(0, beginIndex));
                text = text.substring(beginIndex);
                lineWidth = 0;
                beginIndex = 0;
            }
            else
            {
                lineWidth += font.charWidth(text.charAt(beginIndex));
                beginIndex++;
            }
        }
        // Whatever remains becomes the last line, so empty text gives a single empty line.
        lines.addElement(text);
        String[] result = new String[lines.size()];
        // Set only when text is non-null, so after a null call getLineCount still reports the
        // previous count.
        lastLineCount = lines.size();
        lines.copyInto(result);
        return result;
    }

    public static int getLineCount()
    {
        return lastLineCount;
    }
}

/*
 * Draws a vertical menu centred in the current clip area, highlights the selected item, and lets
 * callers move the selection with wrap-around. paint measures the clip each frame and stores the
 * number of rows that fit in visibleCount. moveNext and movePrevious use that count to set
 * topIndex, so once the selection passes the first page it shows on the last visible row. One
 * item, disabledIndex, can be left out: paint skips it and closes the gap, and the moves step over
 * it. Items and subtexts go through TextRenderer.translate before drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollMenu {
    public String[] items = null;
    /**
     * Optional second text for each item, appended after two spaces when it translates to
     * something non-empty; when set, it needs an entry at each item index.
     */
    String[] subtexts = null;
    int selected = 0;
    String title = "";
    String footer = "";
    Image icon = null;
    int lineGap = 8;
    String label = "";
    /**
     * Copies of the Graphics clip taken on every paint; reset zeroes them.
     */
    int clipY = 0;
    int clipX = 0;
    int clipWidth = 0;
    int clipHeight = 0;
    /**
     * Recomputed in paint; moveNext and movePrevious use the value from the last paint, so it is 0
     * before the first paint.
     */
    int visibleCount = 0;
    int topIndex = 0;
    /**
     * Index of one item to leave out of the list, or -1 for none.
     */
    public byte disabledIndex = -1;

    public ScrollMenu(String[] items, Image icon, String title, String footer) {
        this.items = items;
        this.icon = icon;
        this.title = title;
        this.footer = footer;
        this.selected = 0;
        this.topIndex = 0;
        this.disabledIndex = -1;
    }

    /**
     * Reuses the menu for a new item set: selection, scroll position, label, clip copies and
     * disabled item all return to their starting values, while subtexts is left as it is.
     */
    public final void reset(String[] items, Image icon, String title, String footer) {
        this.items = items;
        this.icon = icon;
        this.selected = 0;
        this.title = title;
        this.footer = footer;
        this.label = "";
        this.clipY = 0;
        this.clipX = 0;
        this.clipWidth = 0;
        this.clipHeight = 0;
        this.topIndex = 0;
        this.disabledIndex = -1;
    }

    public final void paint(Graphics g) {
        int centerX;
        // The clip on entry is kept in locals and restored after the items are drawn.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        this.clipY = g.getClipY();
        this.clipX = g.getClipX();
        this.clipWidth = g.getClipWidth();
        centerX = this.clipWidth;
        this.clipHeight = g.getClipHeight();
        // Example with clip height 200, lineGap 8 and cellHeight 12: rows are 20 pixels and
        // visibleCount is 200/20 - 2 = 8, then capped at the item count.
        this.visibleCount = this.clipHeight / (lineGap + TextRenderer.cellHeight) - 2;
        if (this.visibleCount > this.items.length) {
            this.visibleCount = this.items.length;
        }
        // Continuing the example, startY is 100 - 4 * 20 = 20, which centres the 8 rows; an odd
        // count shifts up half a row, a disabled item shifts down half a row, and a non-empty
        // label shifts down one row.
        int startY = (this.clipHeight / 2) - ((this.visibleCount / 2) * (lineGap + TextRenderer.cellHeight));
        if (this.visibleCount % 2 != 0) {
            startY -= (lineGap + TextRenderer.cellHeight) / 2;
        }
        if (this.disabledIndex != -1) {
            startY += (lineGap + TextRenderer.cellHeight) / 2;
        }
        if (!this.label.equals("")) {
            startY += lineGap + TextRenderer.cellHeight;
        }
        int startY2 = startY + this.clipY;
        if (this.icon != null) {
            g.drawImage(this.icon, 0, 0, 0);
        }
        String disp = this.label;
        // The label sits one row plus one lineGap above the first item row; an empty label is
        // still passed to drawTextLine.
        TextRenderer.drawTextLine(disp, (centerX - TextRenderer.getStringWidth(disp)) / 2, (startY2 - lineGap) - (lineGap + TextRenderer.cellHeight), 2, g);
        for (int i = 0; i < this.visibleCount; i++) {
            // The disabled item is not drawn. Items after it on this page are drawn one row higher
            // to close the gap, and startY2 is restored after each so the next row's arithmetic is
            // unchanged.
            if (this.disabledIndex == -1 || this.topIndex + i != this.disabledIndex) {
                boolean disabledSkip = false;
                if (this.disabledIndex != -1 && this.topIndex + i > this.disabledIndex && this.disabledIndex >= this.topIndex) {
                    disabledSkip = true;
                    startY2 -= lineGap + TextRenderer.cellHeight;
                }
                int idx = (this.topIndex + i) % this.items.length;
                // If translation gives a blank string, the raw item text is shown instead.
                String line = TextRenderer.translate(this.items[idx]);
                if (line.trim().equals("")) {
                    line = this.items[idx];
                }
                if (this.subtexts != null && this.subtexts[idx] != null && !this.subtexts[idx].equals("") && !TextRenderer.translate(this.subtexts[idx]).equals("")) {
                    line = new StringBuffer().append(line).append("  ").append(TextRenderer.translate(this.subtexts[idx])).toString();
                }
                // How the selected item is drawn depends on whether TextRenderer.stripLarge is
                // loaded: without it, mode 1 copies and then a mode 2 copy; with it,
                // drawHighlightedText.
                if (this.selected == i + this.topIndex) {
                    if (TextRenderer.stripLarge == null) {
                        // outline drawn with shifted copies, then the text on top
                        TextRenderer.drawTextLine(line, this.clipX + (centerX - TextRenderer.getStringWidth(line)) / 2 - 1, startY2 + (lineGap + TextRenderer.cellHeight) * i, 1, g);
                        TextRenderer.drawTextLine(line, this.clipX + (centerX - TextRenderer.getStringWidth(line)) / 2 - 1, startY2 + (lineGap + TextRenderer.cellHeight) * i, 1, g);
                        TextRenderer.drawTextLine(line, this.clipX + (centerX - TextRenderer.getStringWidth(line)) / 2, startY2 + 1 + (lineGap + TextRenderer.cellHeight) * i, 1, g);
                        TextRenderer.drawTextLine(line, this.clipX + (centerX - TextRenderer.getStringWidth(line)) / 2, startY2 - 1 + (lineGap + TextRenderer.cellHeight) * i, 1, g);
                        TextRenderer.drawTextLine(line, this.clipX + (centerX - TextRenderer.getStringWidth(line)) / 2, startY2 + (lineGap + TextRenderer.cellHeight) * i, 2, g);
                    } else {
                        TextRenderer.drawHighlightedText(line, this.clipX + (centerX - TextRenderer.getStringWidth(line)) / 2, startY2 + (lineGap + TextRenderer.cellHeight) * i, g);
                    }
                } else {
                    TextRenderer.drawTextLine(line, this.clipX + (centerX - TextRenderer.getStringWidth(line)) / 2, startY2 + (lineGap + TextRenderer.cellHeight) * i, 1, g);
                }
                if (disabledSkip) {
                    startY2 += lineGap + TextRenderer.cellHeight;
                }
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
        // The top icon shows when topIndex is above 0 and the bottom icon while topIndex is below
        // items.length - visibleCount; each is skipped when its icon lookup returns -1.
        if (this.topIndex > 0) {
            byte iconIndex = TextRenderer.getIconIndex(TextRenderer.getStringById(83));
            if (iconIndex != -1) {
                TextRenderer.drawIcon((byte) 0, iconIndex, this.clipX + ((this.clipWidth - TextRenderer.cellWidth) >> 1), startY2 - TextRenderer.cellHeight, 1, g);
            }
        }
        if (this.topIndex < this.items.length - this.visibleCount) {
            byte iconIndex2 = TextRenderer.getIconIndex(TextRenderer.getStringById(84));
            if (iconIndex2 != -1) {
                TextRenderer.drawIcon((byte) 0, iconIndex2, this.clipX + ((this.clipWidth - TextRenderer.cellWidth) >> 1), startY2 + this.visibleCount * (lineGap + TextRenderer.cellHeight), 1, g);
            }
        }
        if (this.title != null && this.title.length() > 0) {
            TextRenderer.drawLabel(this.title, g);
        }
        if (this.footer != null && this.footer.length() > 0) {
            TextRenderer.drawLabelRight(this.footer, g);
        }
    }

    /**
     * Returns the selected index, or -1 when there are no items or the index is out of range.
     */
    public final int getSelected() {
        if (this.items == null) {
            return -1;
        }
        if (this.selected < 0 || this.selected >= this.items.length) {
            return -1;
        }
        return this.selected;
    }

    /**
     * Advances the selection, wrapping from the last item to 0, then sets topIndex so the
     * selection lands on the last visible row, floored at 0; for example visibleCount 4 and a move
     * to 5 give topIndex 2, showing items 2 to 5. topIndex is set before the disabled item is
     * stepped over.
     */
    public final void moveNext() {
        if (this.items == null) {
            return;
        }
        this.selected++;
        if (this.selected >= this.items.length) {
            this.selected = 0;
        }
        this.topIndex = (this.selected - this.visibleCount) + 1;
        if (this.disabledIndex != -1 && this.selected == this.disabledIndex) {
            this.selected = (this.selected + 1) % this.items.length;
        }
        if (this.topIndex < 0) {
            this.topIndex = 0;
        }
    }

    /**
     * Steps back, wrapping from 0 to the last item, and sets topIndex in the same way as moveNext;
     * it then steps back once more over the disabled item, adding the length before the modulo so
     * the index cannot go negative.
     */
    public final void movePrevious() {
        if (this.items == null) {
            return;
        }
        this.selected--;
        if (this.selected < 0) {
            this.selected = this.items.length - 1;
        }
        this.topIndex = (this.selected - this.visibleCount) + 1;
        if (this.disabledIndex != -1 && this.selected == this.disabledIndex) {
            this.selected = (this.selected + this.items.length - 1) % this.items.length;
        }
        if (this.topIndex < 0) {
            this.topIndex = 0;
        }
    }
}

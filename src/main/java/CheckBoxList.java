/*
 * Wraps a block of text into lines that fit a box and keeps a checked flag for each line. It draws
 * the lines either as a page chosen by scrollIndex or as a roll that climbs one pixel per call.
 * setText must run before painting, since it fills lines, lineCount and the spacing values, and
 * through reset it fills the checked array that both painters index. paint reads scrollIndex,
 * which scrollUp and scrollDown move, while paintScrolling reads scrollOffset and returns false
 * once the roll has finished and been rewound. Checked lines are drawn in text mode 2 and the rest
 * in mode 1.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheckBoxList {
    String text = "";
    /**
     * One entry per wrapped line; checked is reallocated to the same length, and the two are
     * indexed in step.
     */
    String[] lines = null;
    boolean[] checked = null;
    int x;
    int y;
    int width;
    int height;
    /**
     * One past the index of the last non-blank wrapped line; the scroll limits use this, not
     * lines.length, so trailing blank lines are never scrolled to.
     */
    int lineCount;
    public int scrollIndex = 0;
    int lineSpacing = 0;
    int visibleLines = 0;
    String topNote = "";
    String bottomNote = "";
    String title = null;
    Image icon = null;
    byte textAlign = 1;
    byte titleAlign = 0;
    /**
     * Pixel y of the rolling text for paintScrolling; it starts at the box bottom (y + height) so
     * the text enters from below, and it goes negative as the text climbs.
     */
    float scrollOffset = 0.0f;

    public CheckBoxList(String text, int x, int y, int width, int height, String topNote, String bottomNote, byte textAlign) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.scrollOffset = this.y + height;
        this.topNote = topNote;
        this.bottomNote = bottomNote;
        // A null text leaves lines null, and paint and reset then fail until setText has been
        // called.
        if (text != null) {
            setText(text, textAlign);
        }
    }

    public final void setTitle(String title, byte titleAlign) {
        this.title = title;
        this.titleAlign = titleAlign;
    }

    public final void setText(String text, byte textAlign) {
        this.textAlign = textAlign;
        this.scrollIndex = 0;
        this.text = text;
        this.lines = TextRenderer.wrapTextFont1(this.text, this.width);
        // Walk back from the last line to the last non-blank one; index 0 is never tested, so if
        // every later line is blank lineCount keeps its earlier value.
        int i2 = this.lines.length - 1;
        while (true) {
            if (i2 <= 0) {
                break;
            } else if (!this.lines[i2].trim().equals("")) {
                this.lineCount = i2 + 1;
                break;
            } else {
                i2--;
            }
        }
        // Worked example with cellHeight 12: spacing is 12/4 + 2 = 5, a row is 17 pixels, and a
        // 120-pixel box shows 120/17 - 2 = 5 lines, two fewer than fit.
        this.lineSpacing = (TextRenderer.cellHeight / 4) + 2;
        this.visibleLines = (this.height / (this.lineSpacing + TextRenderer.cellHeight)) - 2;
        // New text clears every check and rewinds the rolling offset.
        reset();
    }

    public final void reset() {
        this.checked = null;
        // Reallocated on each reset so its length always matches lines.
        this.checked = new boolean[this.lines.length];
        for (byte b = 0; b < this.checked.length; b++) {
            this.checked[b] = false;
        }
        this.scrollOffset = this.y + this.height;
    }

    /**
     * item indexes the wrapped lines, not the original text, and a value outside 0 to lines.length
     * - 1 throws.
     */
    public final void setChecked(int item, boolean toggle) {
        this.checked[item] = toggle;
    }

    public final void paint(Graphics g) {
        if (this.icon != null) {
            g.drawImage(this.icon, 0, 0, 0);
        }
        TextRenderer.selectFont((byte) 0);
        g.setColor(0);
        // Clears the box to black, two pixels wider on each side than the text area.
        g.fillRect(this.x - 2, this.y, this.width + 4, this.height);
        if (this.title != null) {
            switch (this.titleAlign) {
                case 0:
                    // The title sits one row above the box at y - lineSpacing - cellHeight;
                    // titleAlign 0 centres it, 1 left-aligns it, 2 right-aligns it, and any other
                    // value draws no title.
                    TextRenderer.drawTextLine(this.title, this.x + ((this.width - TextRenderer.getStringWidth(this.title)) / 2), (this.y - this.lineSpacing) - TextRenderer.cellHeight, 2, g);
                    break;
                case 1:
                    TextRenderer.drawTextLine(this.title, this.x, (this.y - this.lineSpacing) - TextRenderer.cellHeight, 2, g);
                    break;
                case 2:
                    TextRenderer.drawTextLine(this.title, (this.x + this.width) - TextRenderer.getStringWidth(this.title), (this.y - this.lineSpacing) - TextRenderer.cellHeight, 2, g);
                    break;
            }
        }
        TextRenderer.selectFont((byte) 1);
        // Draws at most visibleLines rows starting at scrollIndex, stopping at the end of lines;
        // row i goes at y + (lineSpacing + cellHeight) * (i + 1), so the first row sits one row
        // below the box top.
        for (int i = 0; i < this.visibleLines && i + this.scrollIndex <= this.lines.length - 1; i++) {
            int mode = 1;
            if (this.checked[i + this.scrollIndex]) {
                mode = 2;
            }
            // textAlign 0 centres, 1 left-aligns, 2 right-aligns; any other value draws no lines.
            switch (this.textAlign) {
                case 0:
                    TextRenderer.drawSecondaryTextLine(this.lines[i + this.scrollIndex], this.x + ((this.width - TextRenderer.getStringWidth(this.lines[i + this.scrollIndex])) / 2), this.y + ((this.lineSpacing + TextRenderer.cellHeight) * (i + 1)), mode, g);
                    break;
                case 1:
                    TextRenderer.drawSecondaryTextLine(this.lines[i + this.scrollIndex], this.x, this.y + ((this.lineSpacing + TextRenderer.cellHeight) * (i + 1)), mode, g);
                    break;
                case 2:
                    TextRenderer.drawSecondaryTextLine(this.lines[i + this.scrollIndex], (this.x + this.width) - TextRenderer.getStringWidth(this.lines[i + this.scrollIndex]), this.y + ((this.lineSpacing + TextRenderer.cellHeight) * (i + 1)), mode, g);
                    break;
            }
        }
        if (this.topNote != null && this.topNote.length() > 0) {
            TextRenderer.drawLabel(this.topNote, g);
        }
        if (this.bottomNote != null && this.bottomNote.length() > 0) {
            TextRenderer.drawLabelRight(this.bottomNote, g);
        }
        TextRenderer.selectFont((byte) 0);
        // The bottom-edge icon shows only while scrollIndex is below lineCount - visibleLines and
        // the top-edge icon only while scrollIndex is above 0; each is skipped when its icon
        // lookup returns -1.
        if (this.scrollIndex < this.lineCount - this.visibleLines) {
            byte iconIndex2 = TextRenderer.getIconIndex(TextRenderer.getStringById(84));
            if (iconIndex2 != -1) {
                TextRenderer.drawIcon((byte) 0, iconIndex2, this.x + ((this.width - TextRenderer.cellWidth) >> 1), (this.y + this.height) - TextRenderer.cellHeight, 1, g);
            }
        }
        if (this.scrollIndex > 0) {
            byte iconIndex3 = TextRenderer.getIconIndex(TextRenderer.getStringById(83));
            if (iconIndex3 != -1) {
                TextRenderer.drawIcon((byte) 0, iconIndex3, this.x + ((this.width - TextRenderer.cellWidth) >> 1), this.y, 1, g);
            }
        }
    }

    /**
     * Draws one frame of the roll and ignores scrollIndex, visibleLines and textAlign: every line
     * is centred at scrollOffset + row * (i + 1). When increaseOffset is true the text moves up
     * one pixel before drawing. Returns true while rolling.
     */
    public final boolean paintScrolling(Graphics g, boolean increaseOffset) {
        TextRenderer.selectFont((byte) 0);
        g.setColor(0);
        g.fillRect(this.x - 2, this.y, this.width + 4, this.height);
        if (increaseOffset) {
            this.scrollOffset -= 1.0f;
        }
        if (this.title != null) {
            switch (this.titleAlign) {
                case 0:
                    TextRenderer.drawTextLine(this.title, this.x + ((this.width - TextRenderer.getStringWidth(this.title)) / 2), (this.y - this.lineSpacing) - TextRenderer.cellHeight, 2, g);
                    break;
                case 1:
                    TextRenderer.drawTextLine(this.title, this.x, (this.y - this.lineSpacing) - TextRenderer.cellHeight, 2, g);
                    break;
                case 2:
                    TextRenderer.drawTextLine(this.title, (this.x + this.width) - TextRenderer.getStringWidth(this.title), (this.y - this.lineSpacing) - TextRenderer.cellHeight, 1, g);
                    break;
            }
        }
        TextRenderer.selectFont((byte) 1);
        for (int i = 0; i < this.lines.length; i++) {
            int mode = 1;
            if (this.checked[i]) {
                mode = 2;
            }
            int yPos = ((int) this.scrollOffset) + ((this.lineSpacing + TextRenderer.cellHeight) * (i + 1));
            // lines outside the box are drawn off-screen
            if (yPos < this.y + TextRenderer.cellHeight || yPos > (this.y + this.height) - TextRenderer.cellHeight) {
                TextRenderer.drawSecondaryTextLine(this.lines[i], -100, -100, mode, g);
            } else {
                TextRenderer.drawSecondaryTextLine(this.lines[i], this.x + ((this.width - TextRenderer.getStringWidth(this.lines[i])) / 2), ((int) this.scrollOffset) + ((this.lineSpacing + TextRenderer.cellHeight) * (i + 1)), mode, g);
            }
        }
        TextRenderer.selectFont((byte) 0);
        if (this.topNote != null && this.topNote.length() > 0) {
            TextRenderer.drawLabel(this.topNote, g);
        }
        if (this.bottomNote != null && this.bottomNote.length() > 0) {
            TextRenderer.drawLabelRight(this.bottomNote, g);
        }
        TextRenderer.selectFont((byte) 1);
        // The roll ends once scrollOffset drops below -(y + (lines.length - 4) * row); for example
        // y 20, a row of 17 and 10 lines give -(20 + 102) = -122. The offset then goes back to the
        // box bottom, so the next call starts the roll again.
        if (this.scrollOffset < -(this.y + ((this.lines.length - 4) * (this.lineSpacing + TextRenderer.cellHeight)))) {
            this.scrollOffset = this.y + this.height;
            return false;
        }
        return true;
    }

    /**
     * Moves down one line, clamped to lineCount - visibleLines so the last non-blank line rests in
     * the bottom row; it does nothing while lines is null or there are fewer non-blank lines than
     * visibleLines.
     */
    public final void scrollDown() {
        if (this.lines != null && this.lineCount - this.visibleLines >= 0) {
            this.scrollIndex++;
            if (this.scrollIndex >= this.lineCount - this.visibleLines) {
                this.scrollIndex = this.lineCount - this.visibleLines;
            }
        }
    }

    /**
     * Moves up one line and never goes below 0.
     */
    public final void scrollUp() {
        if (this.lines != null) {
            this.scrollIndex--;
            if (this.scrollIndex < 0) {
                this.scrollIndex = 0;
            }
        }
    }
}

/*
 * Draws a fixed list of strings as a page of rows starting at scrollIndex, with an optional
 * centred label above it and scroll markers above and below. The constructor measures the list and
 * the row layout once, with font 0 selected. paint reads scrollIndex, which callers set directly
 * because nothing here changes it. While scrollIndex is 0 or less and a label is set, paint moves
 * y to the label row, so the rows and markers are laid out from there.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChoiceList {
    String[] items = null;
    int x;
    int y;
    int width;
    int height;
    int lineCount;
    public int scrollIndex = 0;
    int lineSpacing = 0;
    int visibleLines = 0;
    String topNote = "";
    String bottomNote = "";
    Image icon = null;
    String label = null;
    int alignment = 1;
    boolean boxed = false;

    public ChoiceList(String[] items, int x, int y, int width, int height, String topNote, String bottomNote, int alignment, int allHidden, String label) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.topNote = topNote;
        this.bottomNote = bottomNote;
        // Only 0 or 1 is stored; any other value keeps the default of 1.
        if (alignment == 0) {
            this.alignment = 0;
        } else if (alignment == 1) {
            this.alignment = 1;
        }
        this.items = items;
        // lineCount becomes one past the last non-blank item, found by walking back from the end;
        // item 0 is never tested.
        int i = this.items.length - 1;
        while (true) {
            if (i <= 0) {
                break;
            } else if (!this.items[i].trim().equals("")) {
                this.lineCount = i + 1;
                break;
            } else {
                i--;
            }
        }
        TextRenderer.selectFont((byte) 0);
        // Row height is cellHeight plus half of it, using integer division; for example cellHeight
        // 12 gives spacing 6, rows of 18, and a 100-pixel box shows 100/18 - 1 = 4 rows.
        this.lineSpacing = TextRenderer.cellHeight / 2;
        this.visibleLines = (this.height / (this.lineSpacing + TextRenderer.cellHeight)) - 1;
        this.label = label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setBoxed(boolean boxed) {
        this.boxed = boxed;
    }

    public final void paint(Graphics g) {
        int labelY;
        if (this.icon != null) {
            g.drawImage(this.icon, 0, 0, 0);
        }
        if (this.label != null && this.scrollIndex <= 0) {
            TextRenderer.selectFont((byte) 0);
            int labelX = this.x + ((this.width - TextRenderer.getStringWidth(this.label)) / 2);
            // The label row is titleY + cellWidth plus half of that sum; for example titleY 10 and
            // cellWidth 8 give 18 + 9 = 27.
            labelY = GameCanvas.titleY + TextRenderer.cellWidth + ((GameCanvas.titleY + TextRenderer.cellWidth) / 2);
            // The boxed form puts one icon a cell before the label and another a quarter cell past
            // its end.
            if (!this.boxed) {
                TextRenderer.drawTextLine(this.label, labelX, labelY, 2, g);
            } else {
                TextRenderer.drawIcon((byte) 0, TextRenderer.getIconIndex(TextRenderer.getStringById(81)), labelX - TextRenderer.cellWidth, labelY, 2, g);
                TextRenderer.drawTextLine(this.label, labelX, labelY, 2, g);
                TextRenderer.drawIcon((byte) 0, TextRenderer.getIconIndex(TextRenderer.getStringById(82)), labelX + TextRenderer.getStringWidth(this.label) + (TextRenderer.cellWidth / 4), labelY, 2, g);
            }
            // y is stored permanently, so rows in this frame and in later frames hang from the
            // label row even after scrollIndex moves past 0.
            this.y = labelY;
        }
        // Row i goes at y + row * (i + 1); alignment 0 centres it and 1 left-aligns it.
        for (int i = 0; i < this.visibleLines && i + this.scrollIndex <= this.items.length - 1; i++) {
            switch (this.alignment) {
                case 0:
                    TextRenderer.drawTextLine(this.items[i + this.scrollIndex], this.x + ((this.width - TextRenderer.getStringWidth(this.items[i + this.scrollIndex])) / 2), this.y + ((this.lineSpacing + TextRenderer.cellHeight) * (i + 1)), 2, g);
                    break;
                case 1:
                    TextRenderer.drawTextLine(this.items[i + this.scrollIndex], this.x, this.y + ((this.lineSpacing + TextRenderer.cellHeight) * (i + 1)), 2, g);
                    break;
            }
        }
        // The lower marker sits one row below the last visible row while items remain past the
        // page. The upper marker goes 5 pixels above y, or 5 below it when y is 0, so it stays on
        // screen.
        if (this.y != 0) {
            if (this.scrollIndex < this.lineCount - this.visibleLines) {
                TextRenderer.drawTextLine("|", this.x + ((this.width - TextRenderer.getStringWidth("^")) / 2), this.y + ((this.visibleLines + 1) * (this.lineSpacing + TextRenderer.cellHeight)), 1, g);
            }
            if (this.scrollIndex > 0) {
                TextRenderer.drawTextLine("{", this.x + ((this.width - TextRenderer.getStringWidth("^")) / 2), this.y - 5, 1, g);
            }
        } else {
            if (this.scrollIndex < this.lineCount - this.visibleLines) {
                TextRenderer.drawTextLine("|", this.x + ((this.width - TextRenderer.getStringWidth("^")) / 2), this.y + ((this.visibleLines + 1) * (this.lineSpacing + TextRenderer.cellHeight)), 1, g);
            }
            if (this.scrollIndex > 0) {
                TextRenderer.drawTextLine("{", this.x + ((this.width - TextRenderer.getStringWidth("^")) / 2), this.y + 5, 1, g);
            }
        }
        if (this.topNote != null && this.topNote.length() > 0) {
            TextRenderer.drawLabel(this.topNote, g);
        }
        if (this.bottomNote != null && this.bottomNote.length() > 0) {
            TextRenderer.drawLabelRight(this.bottomNote, g);
        }
    }
}

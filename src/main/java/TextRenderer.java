/*
 * Renders bitmap text for two fonts and looks up language strings. loadFont builds each font's
 * plain and palette-variant sheet images with TextureLoader and passes them to installFont, which
 * records the font's cell size and line gap, selects it, and on first use builds two striped
 * background strips. Each drawing or height-measuring entry point first calls selectFont, which
 * copies one font's sheets, cell size, width table and line gap into shared static fields that
 * splitLines, getStringWidth and drawGlyphs then read. drawGlyphs and getStringWidth share
 * parseState to handle backslash escapes. Language entries are read byte by byte from a resource
 * and looked up by index or key.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import D3.TextureLoader;

/**
 * Every member is static, so all callers share one active font and one parser state.
 */
final class TextRenderer {
        // Glyph sheet of the selected font
        private static Image glyphImage = null;
        // Palette variant of the selected font's glyph sheet
        private static Image glyphPaletteImage = null;
        // Glyph sheets of both fonts
        private static Image[] sheetImages = new Image[2];
        // Palette variants of both fonts
        private static Image[] sheetPaletteImages = new Image[2];
        // Extra space between lines for the selected font
        public static int lineGap = 0;
        // Line gaps of both fonts
        public static int[] lineGaps = new int[2];
        // Background strip built from the small stripe tiles
        public static Image stripSmall = null;
        // Background strip built from the large stripe tiles, drawn behind strip text
        public static Image stripLarge = null;
        // Active width table for the selected sheet
        public static byte[] charWidths;
        // Per-font amounts subtracted from the cell width to get each glyph's advance
        public static byte[][] charWidthTables
                                = {
                                        {10, 11, 14, 4, 8, 5, 5, 14, 10, 10, 12, 6, 13, 12, 14, 8, 5, 12, 6, 6, 7, 8, 6, 7, 6, 6, 12, 14,
                                                4, 11, 9, 8, 0, 5, 6, 7, 5, 7, 7,
                                                6, 4, 11, 8, 5, 9, 2, 4, 6, 6, 6, 6, 8, 8, 5, 6, 1, 5, 7, 6, 9, 13, 9,
                                                6, 6, 7, 7, 9, 6, 7, 9, 6, 6, 12, 8, 7, 12,
                                                1, 6, 7, 6, 7, 8, 9, 10, 7, 7, 2, 6, 7, 7, 8, 8, 15, 15, 15, 15, 12, 6, 13, 14, 9, 11, 8, 14, 8, 13,
                                                15, 1, 8, 8, 1, 1,},
                                        {6, 5, 5, 4, 3, 2, 2, 5, 5, 5, 5, 3, 5,
                                                4, 5, 5, 4, 6, 4, 4, 3, 4, 4, 4, 4, 4, 5, 0, -1, 5, 3, 3, 6, 1, 4, 3, 3, 3, 4, 3, 3, 5,
                                                4, 3, 4, 1, 3, 3, 4, 3, 3, 4, 3, 3, 1, -1, 3,
                                                3, 2, 4, 5, 4, 5, 5, 4, 4, 4, 4, 4, 5, 4, 4, 6, 4, 4, 6, 1, 4, 4, 4, 4, 5, 4, 5, 4, 3, 3, 4, 3,
                                                5, 3, 3, 3, 6, 6, 6, 4, 5, 5, 5, 4, 5, 3, 5,
                                                1, 6, 6, 6, 6, 6, 6, 6},};
        // Cell dimensions of the currently selected sheet
        public static int cellWidth = 11;
        /**
         * Defaults that apply until the first selectFont call overwrites them.
         */
        public static int cellHeight = 12;
        // Stored dimensions for both font sheets
        public static int[] cellWidths = new int[2];
        /**
         * Indexed by font index; these arrays hold two slots, so only indices 0 and 1 are valid.
         */
        public static int[] cellHeights = new int[2];
        // Clip rectangle from game
        public static int clipHeight = 0;
        /**
         * drawGlyphs resets the clip to 0, 0, clipWidth, clipHeight when it finishes, so these
         * must hold the game's drawing area before text is drawn; while they are 0 the clip left
         * behind is empty.
         */
        public static int clipWidth = 0;
        // Loaded language entries
        private static String[] strings = null;
        // Keys matching the language entries by index
        private static String[] stringKeys = null;
        // Escape state of the text parser: 1 after a backslash, otherwise 0
        private static byte parseState = 0;

        // Builds source file names from prefix and loads the matching palette and data file
        public static final void loadFont(byte fontIndex, int cellW, int cellH, int lineGapValue, String basePath, String palSuffix,
                String paletteAltSuffix) throws IOException {
                // One loader serves both images: the alternate image is made after only a new
                // loadPalette call, with header and data not reloaded.
                TextureLoader loader = new TextureLoader();
                // Names are built by appending, so basePath "/f" with palSuffix "_a" reads
                // "/f.hed", "/f_a.pal" and "/f.dat".
                loader.loadHeader(basePath + ".hed");
                loader.loadPalette(basePath + palSuffix + ".pal");
                loader.loadData(basePath + ".dat");
                sheetImages[fontIndex] = loader.createImage();
                // With no alternate suffix both slots refer to the same image, so the mode
                // argument of the draw methods makes no visible difference for this font.
                if (paletteAltSuffix != null) {
                        loader.loadPalette(basePath + paletteAltSuffix + ".pal");
                        sheetPaletteImages[fontIndex] = loader.createImage();
                } else {
                        sheetPaletteImages[fontIndex] = sheetImages[fontIndex];
                }
                // Passing the sheets on makes installFont store metrics and select the font, so
                // the font loaded last stays active after loading.
                installFont(fontIndex, cellW, cellH, lineGapValue, sheetImages[fontIndex], sheetPaletteImages[fontIndex]);
        }

        // Installs a prepared font sheet and creates the two background strips once
        public static final void installFont(byte fontIndex, int cellW, int cellH, int lineGapValue, Image image, Image paletteImage)
                        throws IOException {
                // installFont can also be called directly with images built elsewhere; a null
                // palette image falls back to the plain sheet.
                sheetImages[fontIndex] = image;
                if (paletteImage == null)
                        sheetPaletteImages[fontIndex] = sheetImages[fontIndex];
                else
                        sheetPaletteImages[fontIndex] = paletteImage;
                cellWidths[fontIndex] = cellW;
                cellHeights[fontIndex] = cellH;
                lineGaps[fontIndex] = lineGapValue;
                // Selected at once so the installed font is active when this returns.
                selectFont(fontIndex);
                // The strips are built only on the first install, which needs
                // GameCanvas.screenWidth to be set by then because the strip width comes from it.
                if (stripSmall == null) {
                        try {
                                Image darkTile = Image.createImage("/D2/ingame_bg_streep_small_d.png");
                                Image lightTile = Image.createImage("/D2/ingame_bg_streep_small_l.png");
                                // Strip height is taken from the dark tile, and the loop steps by
                                // the dark tile's width for both tiles, starting dark; with a
                                // 176-pixel screen and 16-pixel tiles it places 11 tiles, dark at
                                // 0, 32 through 160 and light at 16 through 144.
                                stripSmall = Image.createImage(GameCanvas.screenWidth, darkTile.getHeight());
                                boolean flag = true;
                                for (int stripX = 0; stripX < stripSmall.getWidth(); stripX += darkTile.getWidth()) {
                                        if (flag)
                                                stripSmall.getGraphics().drawImage(darkTile, stripX, 0, Graphics.TOP | Graphics.LEFT);
                                        else
                                                stripSmall.getGraphics().drawImage(lightTile, stripX, 0, Graphics.TOP | Graphics.LEFT);
                                        // Alternates dark and light on every step.
                                        flag = !flag;
                                }
                                // Same alternating pattern as the small strip, using the larger
                                // tiles.
                                darkTile = Image.createImage("/D2/ingame_bg_streep_d.png");
                                lightTile = Image.createImage("/D2/ingame_bg_streep_l.png");
                                // stripLarge gets the screen width and the large dark tile's
                                // height; drawHighlightedText later clips it to the text box.
                                stripLarge = Image.createImage(GameCanvas.screenWidth, darkTile.getHeight());
                                flag = true;
                                for (int stripX = 0; stripX < stripLarge.getWidth(); stripX += darkTile.getWidth()) {
                                        if (flag)
                                                stripLarge.getGraphics().drawImage(darkTile, stripX, 0, Graphics.TOP | Graphics.LEFT);
                                        else
                                                stripLarge.getGraphics().drawImage(lightTile, stripX, 0, Graphics.TOP | Graphics.LEFT);
                                        // Flips the tile choice exactly as in the small-strip
                                        // loop.
                                        flag = !flag;
                                }
                        } catch (Exception e) {
                                // A failed tile load is only printed; a strip not yet built stays
                                // null, and since stripSmall may already be set, this block will
                                // not run again on later installs.
                                e.printStackTrace();
                        }
                }
        }

        // Replaces every occurrence of target in source with replacement
        public static final String replaceAll(String source, String target, String replacement) {
                // Scans left to right with indexOf from the end of the previous match, appending
                // the text before each match plus the replacement, then the tail; matches do not
                // overlap, so replacing "aa" in "aaa" yields the replacement followed by "a".
                int start = 0;
                int pos = source.indexOf(target, 0);
                String result = "";
                // indexOf returns -1 when no further match exists, which ends the loop.
                for (; pos < source.length() && pos > -1; pos = source.indexOf(target, start)) {
                        result = result + source.substring(start, pos) + replacement;
                        start = pos + target.length();
                }
                // Appends whatever follows the last match, or the whole source when there was
                // none.
                return result + source.substring(start);
        }

        // Copies the selected sheet metadata into the active draw state used by the parser
        public static final void selectFont(byte fontIndex) {
                // fontIndex must be 0 or 1; the copied fields stay in effect for every later width
                // measurement until another font is selected.
                glyphImage = sheetImages[fontIndex];
                glyphPaletteImage = sheetPaletteImages[fontIndex];
                cellWidth = cellWidths[fontIndex];
                cellHeight = cellHeights[fontIndex];
                charWidths = charWidthTables[fontIndex];
                lineGap = lineGaps[fontIndex];
        }

        // Splits a string into wrapped lines with font 1 selected
        public static final String[] wrapTextFont1(String text, int maxWidth) {
                // Font 1 remains selected after this returns.
                selectFont((byte) 1);
                return splitLines(text, maxWidth);
        }

        // Measures the height of wrapped text with font 0 selected
        public static final int getTextHeight(String text, int maxWidth) {
                // Always measures with font 0, leaving it selected.
                return getFontTextHeight((byte) 0, text, maxWidth);
        }

        // Measures wrapped text after activating the requested sheet
        public static final int getFontTextHeight(byte fontIndex, String text, int maxWidth) {
                selectFont(fontIndex);
                String[] lines = splitLines(text, maxWidth);
                // Each line takes cellHeight plus lineGap, including the last; three lines with
                // cellHeight 12 and lineGap 2 give 42.
                return lines.length * cellHeight + lines.length * lineGap;
        }

        // Draws centered wrapped text using font 0
        public static final void drawCenteredLines(String text, int x, int y, int maxWidth, int mode, Graphics graphics) {
                // Always draws with font 0.
                drawFontCenteredLines((byte) 0, text, x, y, maxWidth, mode, graphics);
        }

        // Draws wrapped text centered on x using the selected sheet; mode picks the sheet variant
        public static final void drawFontCenteredLines(byte fontIndex, String text, int x, int y, int maxWidth, int mode, Graphics graphics) {
                // Selecting first makes splitLines and getStringWidth measure with the same font
                // that drawFontText will draw with.
                selectFont(fontIndex);
                String[] lines = splitLines(text, maxWidth);
                for (int i = 0; i < lines.length; i++) {
                        // Integer halving: a 45-pixel line centered on x 88 starts at 66.
                        int lineX = x - getStringWidth(lines[i]) / 2;
                        // Lines step down by cellHeight plus lineGap, matching the height
                        // getFontTextHeight reports.
                        drawFontText(fontIndex, lines[i], lineX, y + i * (cellHeight + lineGap), mode, graphics);
                }
        }

        // Wraps text at spaces when a line gets wider than maxWidth and breaks at \n and \r
        private static String[] splitLines(String text, int maxWidth) {
                // line holds the words already committed to the current line, word holds
                // characters since the last space (the space itself starts the next word),
                // lineWidth sums every character since the line began, and breakPos is where the
                // last space was.
                int pos = 0;
                int lineWidth = 0;
                int breakPos = 0;
                int lineCount = 0;
                String line = new String();
                String word = new String();
                // The two-character sequence backslash, n is turned into a real newline before
                // scanning.
                String expanded = replaceAll(text, "\\n", "\n");
                // One more slot than characters, since every character may end a line
                String[] lines = new String[expanded.length() + 1];
                // Each slot is filled before it is read, so the result never contains null.
                lines[0] = new String("");
                while (pos < expanded.length()) {
                        char ch = expanded.charAt(pos);
                        // Overflow is checked before the next character, once width has passed
                        // maxWidth and at least one word is committed; the scan rewinds to just
                        // after the last space and the unfinished word is rescanned on a new line.
                        // With maxWidth 30, 6-pixel characters and "ab cd ef", the width reaches
                        // 36 after the second space, so "ab cd" is emitted and "ef" starts line
                        // two. A word on a line with nothing committed yet is not broken and can
                        // run past maxWidth.
                        if (lineWidth > maxWidth && !line.equals("")) {
                                pos = breakPos + 1;
                                lines[lineCount] = line;
                                lineCount++;
                                lines[lineCount] = new String("");
                                lineWidth = 0;
                                word = line = "";
                                continue;
                        }
                        // A space commits the pending word to the line and marks a possible break
                        // point.
                        if (ch == ' ') {
                                line = line + word;
                                word = "";
                                breakPos = pos;
                        }
                        // Both \r and \n end a line, so the pair \r\n also emits an empty line
                        // between: "a\r\nb" gives "a", "" and "b".
                        if (ch != '\n' && ch != '\r') {
                                word += ch;
                                // Measured one character at a time, so a backslash adds no width
                                // and the character after it counts as an ordinary character.
                                lineWidth += getStringWidth("" + ch);
                        } else {
                                if (ch == '\r') {
                                        lines[lineCount] = line + word;
                                        lineCount++;
                                        lines[lineCount] = new String("");
                                        lineWidth = 0;
                                        word = line = "";
                                } else if (ch == '\n') {
                                        lines[lineCount] = line + word;
                                        lineCount++;
                                        lines[lineCount] = new String("");
                                        lineWidth = 0;
                                        word = line = "";
                                        // Puts the break point just past the newline.
                                        breakPos = pos + 1;
                                }
                        }
                        // The overflow branch skips this increment because it sets pos itself.
                        pos++;
                }
                // The pending text always becomes a final line, so empty text yields one empty
                // line and a trailing newline yields a trailing empty line.
                lines[lineCount] = line + word;
                lineCount++;
                // Copies only the filled slots into an array of exact size.
                String[] result = new String[lineCount];
                for (int i = 0; i < result.length; i++)
                        result[i] = lines[i];
                return result;
        }

        // Draws a single line of text with font 0
        public static final void drawTextLine(String text, int x, int y, int mode, Graphics graphics) {
                // Draws with font 0 and leaves it selected.
                drawFontText((byte) 0, text, x, y, mode, graphics);
        }

        // Draws a single line of text with font 1
        public static final void drawSecondaryTextLine(String text, int x, int y, int mode, Graphics graphics) {
                // Draws with font 1 and leaves it selected.
                drawFontText((byte) 1, text, x, y, mode, graphics);
        }

        // Draws text with the plain sheet when mode is 1, otherwise with the palette variant
        private static void drawFontText(byte fontIndex, String text, int x, int y, int mode, Graphics graphics) {
                // Only mode 1 picks the plain sheet; any other value, such as the 2 used by
                // drawHighlightedText, picks the palette variant.
                selectFont(fontIndex);
                if (mode == 1)
                        drawGlyphs(glyphImage, x, y, text, graphics, true);
                else
                        drawGlyphs(glyphPaletteImage, x, y, text, graphics, true);
        }

        // Loads the 121 language entries; the first line holds a number that is only parsed
        public static final void loadLanguage(String path) throws Exception {
                // The resource is looked up through this class, so path follows
                // Class.getResourceAsStream rules.
                DataInputStream stream = new DataInputStream(Class.forName("TextRenderer").getResourceAsStream(path));
                // The number is parsed and discarded; a first line that is not an integer makes
                // this throw out of loadLanguage.
                Integer.parseInt(readLine(stream));
                // The entry count is fixed here, not taken from the file.
                strings = new String[121];
                for (int i = 0; i < strings.length; i++) {
                        try {
                                // readLine returns an empty string once the stream has ended, so a
                                // file with fewer lines fills the remaining entries with "".
                                strings[i] = readLine(stream);
                        } catch (Exception e) {
                                // A failed read only logs and leaves that entry null.
                                System.out.println("Read Language Data Exception: " + e.toString());
                        }
                }
        }

        // Reads one byte field, ended by a newline or the end of the stream, and trims it
        public static final String readLine(DataInputStream stream) {
                // Each byte becomes one char with no charset decoding, so only single-byte text
                // reads as intended.
                char ch;
                String line = "";
                while (true) {
                        try {
                                ch = (char) stream.readByte();
                        } catch (Exception e) {
                                System.out.println("err: " + e.toString());
                                // Any read failure, including end of stream, is treated as a line
                                // end, so the characters gathered so far are returned.
                                ch = '\n';
                        }
                        if (ch == '\n')
                                return line.trim();
                        line += ch;
                }
        }

        // Draws a string glyph by glyph; a backslash escapes the next character into a special glyph
        public static final void drawGlyphs(Image image, int x, int y, String text, Graphics graphics, boolean flag) {
                try {
                        // The sheet is read column by column: rows is how many cells fit
                        // vertically, so a 120-pixel sheet with cellHeight 12 has 10 rows.
                        int rows = image.getHeight() / cellHeight;

                        int penX = x;
                        int penY = y;

                        int tempX, tempY;

                        int length = text.length();
                        // Reset because getStringWidth uses the same field and may have left it
                        // set.
                        parseState = 0;

                        for (int index = 0; index < length; index++) {
                                tempX = 0;
                                tempY = 0;
                                char ch = text.charAt(index);
                                // Glyph 0 is also the fallback when an escaped character has no
                                // case below.
                                int glyph = 0;

                                // A doubled backslash draws the backslash glyph itself, index 92
                                // minus 32, and ends escape mode.
                                if (ch == '\\' && parseState == 1) {
                                        glyph = (ch - 32);
                                        parseState = 0;
                                } else if (parseState == 1) {
                                        // Escaped characters map to fixed glyph indices with
                                        // horizontal shifts; tempX and tempY are subtracted from
                                        // the draw position, so positive values move the glyph
                                        // left or up.
                                        switch (ch) {
                                                case '#':
                                                        glyph = 97;
                                                        tempX = -cellWidth / 3;
                                                        break;
                                                case '%':
                                                        glyph = 99;
                                                        tempX = cellWidth / 3;
                                                        break;
                                                case '<':
                                                        glyph = 101;
                                                        tempY = cellHeight;
                                                        tempX = cellWidth / 4;
                                                        break;
                                                case '*':
                                                        glyph = 104;
                                                        tempX = -1;
                                                        break;
                                                case '~':
                                                        glyph = 106;
                                                        tempX = 0;
                                                        break;
                                                case '=':
                                                        glyph = 102;
                                                        tempX = 0;
                                                        break;
                                                case '>':
                                                        glyph = 103;
                                                        tempX = 0;
                                                        break;
                                                case ';':
                                                        glyph = 100;
                                                        break;
                                                case '}':
                                                        glyph = 105;
                                                        break;
                                                case '$':
                                                        glyph = 98;
                                                        break;
                                        }
                                        // For these glyphs the vertical lift depends on what
                                        // follows: cellHeight before A to Z, cellHeight minus 2
                                        // before b to z (the range excludes 'a'), and cellHeight
                                        // minus 1 at the end of the text.
                                        if (glyph == 97 || glyph == 98 || glyph == 99 || glyph == 27 || glyph == 28 || glyph == 100
                                                        || glyph == 105 || glyph == 104 || glyph == 106) {
                                                if (ch == ';') {
                                                        tempY = -(cellHeight / 2 - 1);
                                                        tempX = cellWidth / 4;
                                                } else if (ch == '<')
                                                        tempY = cellHeight - 1;
                                                else if (index < text.length() - 1) {
                                                        if (text.charAt(index + 1) > '@' && text.charAt(index + 1) < '[')
                                                                tempY = cellHeight;
                                                        else if (text.charAt(index + 1) > 'a' && text.charAt(index + 1) < '{')
                                                                tempY = cellHeight - 2;
                                                } else
                                                        tempY = cellHeight - 1;
                                        } else if (ch == '=' || ch == '>') {
                                                // These two clear escape mode here, so the pen still
                                                // advances after them; the other escapes keep state
                                                // 1, making the final switch skip the advance, so
                                                // the next character draws over them.
                                                tempY = cellHeight / 2 - 5;
                                                parseState = 0;
                                        }
                                        // For these three indices the lift before a letter is
                                        // recomputed one pixel higher than above.
                                        if (glyph == 97 || glyph == 98 || glyph == 99) {
                                                if (text.charAt(index + 1) > '@' && text.charAt(index + 1) < '[')
                                                        tempY = cellHeight + 1;
                                                else if (text.charAt(index + 1) > 'a' && text.charAt(index + 1) < '{')
                                                        tempY = cellHeight - 1;
                                        }
                                } else if (parseState == 0) {
                                        // A lone backslash draws nothing; continue also skips the
                                        // pen advance.
                                        if (ch == '\\') {
                                                parseState = 1;
                                                continue;
                                        }
                                        // Ordinary characters map to glyph index as character code
                                        // minus 32, so a space is glyph 0.
                                        glyph = text.charAt(index) - 32;
                                        // These indices get a vertical shift of minus a quarter
                                        // cell plus a per-font correction; with cellHeight 12 in
                                        // font 0 the shift is -3 + 3 = 0, and index 80 ends at 1.
                                        if (glyph == 71 || glyph == 74 || glyph == 80 || glyph == 81 || glyph == 89) {
                                                tempY = -cellHeight / 4;
                                                // Font 0 is recognised by comparing image
                                                // references, so two fonts installed with the same
                                                // palette image would both take this branch.
                                                if (glyphPaletteImage == sheetPaletteImages[0]) {
                                                        tempY += 3;
                                                        if (glyph == 80)
                                                                tempY++;
                                                        else if (glyph == 89)
                                                                tempY--;
                                                } else
                                                        tempY += 2;
                                        }
                                }

                                // Indices from 65 up move down one, so 64 and 65 share a cell;
                                // getStringWidth applies the same shift when reading the width
                                // table.
                                if (glyph >= 65)
                                        glyph--;

                                // In font 0 these two characters get a fixed vertical offset that
                                // overrides any earlier one.
                                if (glyphPaletteImage == sheetPaletteImages[0]) {
                                        if (ch == '&')
                                                tempY = -3;
                                        else if (ch == '!')
                                                tempY = 0;
                                }

                                // The clip limits drawing to one cell at the pen, and the whole
                                // sheet is drawn shifted so the chosen cell falls inside it.
                                int drawX = penX;
                                int drawY = penY;

                                // Glyphs run down the columns of the sheet
                                int column = glyph / rows;
                                int row = glyph % rows;

                                // With cellWidth 11, cellHeight 12, 10 rows, glyph 23 and pen at
                                // 50, 20: column 2, row 3, and the sheet is drawn at 28, -16 under
                                // a clip of 50, 20, 11, 12.
                                int srcX = column * cellWidth;
                                int srcY = drawY - row * cellHeight;

                                int offsetX = drawX - srcX;
                                // tempX and tempY move the clip and the image by the same amount,
                                // so the whole cell shifts.
                                graphics.setClip(drawX - tempX, drawY - tempY, cellWidth, cellHeight);
                                graphics.drawImage(image, offsetX - tempX, srcY - tempY, Graphics.TOP | Graphics.LEFT);

                                // In state 0 the pen advances by cellWidth minus the table entry,
                                // so an entry of 5 with cellWidth 11 advances 6 pixels.
                                switch (parseState) {
                                        case 0:
                                                penX += cellWidth - charWidths[glyph];
                                                break;
                                        case 1:
                                                parseState = 0;
                                                break;
                                }
                        }

                        // The clip is restored to the stored game rectangle, not to the clip in
                        // force on entry.
                        graphics.setClip(0, 0, clipWidth, clipHeight);
                } catch (Exception ex) {
                        // Any exception is printed and the rest of the string is not drawn.
                        ex.printStackTrace();
                }
        }

        // Measures the width of one string using the same escape rules as the glyph parser
        public static final int getStringWidth(String text) {
                // Follows the parser's escape rules but ignores offsets, adding cellWidth minus
                // the table entry for each counted character.
                int length = text.length();
                int width = 0;
                // Resets the shared state so an earlier call cannot leave escape mode on.
                parseState = 0;

                for (int index = 0; index < length; index++) {
                        // An escaped backslash is counted with the backslash's own width below.
                        if (text.charAt(index) == '\\' && parseState == 1) {
                                parseState = 0;
                        } else {
                                // These escape characters add no width.
                                if ((text.charAt(index) == '#' || text.charAt(index) == '*' || text.charAt(index) == '%' || text.charAt(index) == '}'
                                        || text.charAt(index) == '~' || text.charAt(index) == '$' || text.charAt(index) == ';' || text.charAt(index) == '<'
                                        || text.charAt(index) == '=' || text.charAt(index) == '>')
                                        && parseState == 1) {
                                        parseState = 0;
                                        continue;
                                }
                                // The backslash that opens an escape adds no width.
                                if (text.charAt(index) == '\\') {
                                        parseState = 1;
                                        continue;
                                }
                                parseState = 0;
                        }
                        // Characters from 'a' up index one lower, matching drawGlyphs' shift at
                        // 65.
                        if (text.charAt(index) >= 'a')
                                width += cellWidth - charWidths[text.charAt(index) - 32 - 1];
                        else
                                width += cellWidth - charWidths[text.charAt(index) - 32];
                }
                // An empty string measures 0.
                return width;
        }

        // Returns loaded language text, or an empty string for an index past the end
        public static final String getStringById(int id) {
                // Requires loadLanguage to have run; only ids past the end are handled, so a
                // negative id throws.
                if (id >= strings.length)
                        return "";
                return strings[id];
        }

        // Returns the language entry stored under the given key, or the key itself when none matches
        public static final String translate(String key) {
                // Without keys every lookup returns the key unchanged.
                if (stringKeys == null)
                        return key;
                // Linear scan; the first matching key wins.
                for (int i = 0; i < stringKeys.length; i++)
                        if (key.equals(stringKeys[i]))
                                return strings[i];
                return key;
        }

        // Draws the left softkey label, as an icon when the label has one
        public static final void drawLabel(String text, Graphics graphics) {
                byte iconIndex;
                if ((iconIndex = getIconIndex(text)) != -1) {
                        // Icons come from font 0's palette variant at the left gap on the bottom
                        // line.
                        drawIcon((byte) 0, iconIndex, GameCanvas.gapX, GameCanvas.bottomY, 2, graphics);
                } else
                        drawHighlightedText(text, GameCanvas.gapX, GameCanvas.bottomY, graphics);
        }

        // Draws the right softkey label right-aligned, as an icon when the label has one
        public static final void drawLabelRight(String text, Graphics graphics) {
                byte iconIndex;
                if ((iconIndex = getIconIndex(text)) != -1) {
                        // cellWidth here is read before drawIcon selects font 0, so it is the
                        // width of whichever font was active.
                        drawIcon((byte) 0, iconIndex, GameCanvas.screenWidth - GameCanvas.gapX - cellWidth, GameCanvas.bottomY, 2, graphics);
                } else {
                        // Right-aligns by subtracting the measured width; getStringWidth uses the
                        // font active now, while the text is drawn with font 0.
                        drawHighlightedText(text, GameCanvas.screenWidth - GameCanvas.gapX - getStringWidth(text), GameCanvas.bottomY, graphics);
                }
        }

        // Maps known softkey label strings (compared by reference) to a glyph index, or -1
        public static final byte getIconIndex(String text) {
                // Only the exact String objects returned by getStringById match, and several ids
                // share one icon.
                int index = -1;
                if (text == getStringById(19))
                        index = 97;
                else if (text == getStringById(21))
                        index = 97;
                else if (text == getStringById(20))
                        index = 111;
                else if (text == getStringById(17))
                        index = 97;
                else if (text == getStringById(76))
                        index = 97;
                else if (text == getStringById(77))
                        index = 111;
                else if (text == getStringById(82))
                        index = 83;
                else if (text == getStringById(81))
                        index = 69;
                else if (text == getStringById(83))
                        index = 55;
                else if (text == getStringById(84))
                        index = 97;
                // Every index assigned fits in a byte, so the cast keeps both the icons and -1
                // unchanged.
                return (byte) index;
        }

        // Draws one glyph by index from a sheet laid out 14 glyphs per row
        public static final void drawIcon(byte fontIndex, byte iconIndex, int x, int y, int mode, Graphics graphics) {
                // Unlike drawGlyphs, cells are taken row by row, 14 per row.
                selectFont(fontIndex);
                Image iconImage;
                if (mode == 2)
                        iconImage = glyphPaletteImage;
                else
                        iconImage = glyphImage;
                // Icon 97 gives row 6, column 13, so the sheet is drawn at x minus 13 cells and y
                // minus 6 rows.
                int row = iconIndex / 14;
                int col = iconIndex % 14;
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // Narrows drawing to a single cell at x, y.
                graphics.setClip(x, y, cellWidth, cellHeight);
                graphics.drawImage(iconImage, x - col * cellWidth, y - row * cellHeight, Graphics.TOP | Graphics.LEFT);
                // Leaves a full-screen clip, unlike drawGlyphs, which restores clipWidth by
                // clipHeight.
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }

        // Draws text on the large strip, which starts at x minus 6 and y minus 5
        public static final void drawHighlightedText(String text, int x, int y, Graphics graphics) {
                // Without a strip only the text is drawn.
                if (stripLarge != null) {
                        // The box extends 6 pixels beyond each side of the measured text, so it is
                        // 12 pixels wider, and is as tall as the strip.
                        graphics.setClip(x - 6, y - 5, getStringWidth(text) + 12, stripLarge.getHeight());
                        // Drawing at the clip origin aligns the strip's left edge with the box.
                        graphics.drawImage(stripLarge, graphics.getClipX(), graphics.getClipY(), Graphics.TOP | Graphics.LEFT);
                }
                // Mode 2 draws font 0's palette variant over the strip; the clip ends as clipWidth
                // by clipHeight.
                drawTextLine(text, x, y, 2, graphics);
        }
}

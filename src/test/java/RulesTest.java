/*
 * Unit checks of the helpers beneath the game screens: TextureLoader's image assembly,
 * TextRenderer's widths, wrapping, icons and line reading, ScrollMenu's movement and painting,
 * CheckBoxList's scroll range and TextReader's parsing. Tests that create images or use fonts call
 * Emulator.start first so MicroEmulator's device is set up; some of the others run without it.
 */
import static org.junit.Assert.*;

import D3.TextureLoader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RulesTest {
    /**
     * Reads one pixel as ARGB, alpha in the top byte.
     */
    static int pixel(Image image, int x, int y) {
        int[] argb = new int[1];
        image.getRGB(argb, 0, 1, x, y, 1, 1);
        return argb[0];
    }

    @Test
    public void textureLoaderReadsRowsBottomUpPicksPalettesAndKeepsIndexZeroClear() throws IOException {
        Emulator.start();
        TextureLoader loader = new TextureLoader();
        loader.loadHeader("/D2/font0.hed");
        loader.loadPalette("/D2/font0_hi.pal");
        loader.loadData("/D2/font0.dat");
        Image image = loader.createImage();
        assertEquals(224, image.getWidth());
        assertEquals(128, image.getHeight());
        assertEquals(0, pixel(image, 0, 0) >>> 24);
        assertEquals(0xFFFFD000, pixel(image, 0, 127));
        loader.loadHeader("/D3/Animation/PAWN/PAWN.hed");
        loader.loadData("/D3/Animation/PAWN/PAWN.dat");
        loader.loadPalette("/D3/Animation/PAWN/PAWN_All.pal", 1);
        assertEquals(0xFF282828, pixel(loader.createImage(), 3, 3));
        loader.loadPalette("/D3/Animation/PAWN/PAWN_All.pal");
        assertEquals(0xFFE6E6E6, pixel(loader.createImage(), 3, 3));
    }

    @Test
    public void textRendererWrapsAtSpacesAndNewlines() {
        Emulator.start();
        TextRenderer.selectFont((byte) 1);
        int width = TextRenderer.getStringWidth("one two");
        assertArrayEquals(new String[] {"one two", "three"}, TextRenderer.wrapTextFont1("one two\\nthree", width));
        assertArrayEquals(new String[] {"one", "two", "three"}, TextRenderer.wrapTextFont1("one two\\nthree", width - 1));
    }

    @Test
    public void textRendererWidthsSkipEscapesAndIconsMatchByReference() {
        Emulator.start();
        TextRenderer.selectFont((byte) 0);
        assertEquals(16 - TextRenderer.charWidthTables[0][64], TextRenderer.getStringWidth("a"));
        assertEquals(TextRenderer.getStringWidth("a"), TextRenderer.getStringWidth("\\#a"));
        assertEquals(16 - TextRenderer.charWidthTables[0]['\\' - 32], TextRenderer.getStringWidth("\\\\"));
        assertEquals(111, TextRenderer.getIconIndex(TextRenderer.getStringById(20)));
        assertEquals(55, TextRenderer.getIconIndex(TextRenderer.getStringById(83)));
        assertEquals(-1, TextRenderer.getIconIndex(new String(TextRenderer.getStringById(20))));
    }

    @Test(timeout = 10000)
    public void textRendererEndsALineAtTheStreamEndAndTranslatesAnUnknownKeyToItself() {
        assertEquals("ab", TextRenderer.readLine(new DataInputStream(new ByteArrayInputStream("ab".getBytes()))));
        assertEquals("Battle", TextRenderer.translate("Battle"));
    }

    @Test
    public void scrollMenuWrapsAroundAndSkipsItsDisabledItem() {
        ScrollMenu menu = new ScrollMenu(new String[] {"a", "b", "c"}, null, "", "");
        menu.movePrevious();
        assertEquals(2, menu.getSelected());
        menu.moveNext();
        assertEquals(0, menu.getSelected());
        menu.disabledIndex = 1;
        menu.moveNext();
        assertEquals(2, menu.getSelected());
        menu.movePrevious();
        assertEquals(0, menu.getSelected());
        menu.disabledIndex = 2;
        menu.moveNext();
        menu.moveNext();
        assertEquals(0, menu.getSelected());
        menu.disabledIndex = 0;
        menu.moveNext();
        menu.movePrevious();
        assertEquals(2, menu.getSelected());
    }

    // The first row of the image whose leftmost lit pixel is at x, or -1
    static int rowStartingAt(Image image, int x) {
        // Lit means any non-zero RGB; alpha is ignored.
        int[] row = new int[image.getWidth()];
        for (int y = 0; y < image.getHeight(); y++) {
            image.getRGB(row, 0, row.length, 0, y, row.length, 1);
            int left = 0;
            while (left < row.length && (row[left] & 0xFFFFFF) == 0) {
                left++;
            }
            if (left == x) {
                return y;
            }
        }
        return -1;
    }

    @Test
    public void scrolledScrollMenuHidesItsDisabledItemByItemIndex() {
        Emulator.start();
        TextRenderer.selectFont((byte) 0);
        String[] items = {"a", "aa", "aaa", "aaaa", "aaaaa", "aaaaaa"};
        ScrollMenu menu = new ScrollMenu(items, null, "", "");
        Image image = Image.createImage(176, 150);
        Graphics g = image.getGraphics();
        g.setClip(0, 0, 176, 150);
        menu.paint(g);
        for (int i = 0; i < 4; i++) {
            menu.moveNext();
        }
        for (int disabled = 2; disabled >= 0; disabled -= 2) {
            menu.disabledIndex = (byte) disabled;
            g.setClip(0, 0, 176, 150);
            g.setColor(0);
            g.fillRect(0, 0, 176, 150);
            menu.paint(g);
            for (int i = 1; i < 4; i++) {
                int row = rowStartingAt(image, (176 - TextRenderer.getStringWidth(items[i])) / 2);
                assertEquals(items[i], i == disabled, row == -1);
                // below the up arrow, which is one glyph cell wide
                assertTrue(items[i], row == -1 || row > rowStartingAt(image, (176 - TextRenderer.cellWidth) / 2));
            }
        }
    }

    @Test
    public void checkBoxListScrollsWithinItsLines() {
        Emulator.start();
        CheckBoxList list = new CheckBoxList("a\nb\nc\nd\ne\nf\ng\nh", 0, 0, 100, 70, null, null, (byte) 0);
        for (int i = 0; i < 10; i++) {
            list.scrollDown();
        }
        assertEquals(8 - list.visibleLines, list.scrollIndex);
        assertTrue(list.paintScrolling(Emulator.screen, false));
        for (int i = 0; i < 10; i++) {
            list.scrollUp();
        }
        assertEquals(0, list.scrollIndex);
    }

    @Test
    public void textReaderSkipsLinesAndReadsSignedNumbers() throws IOException {
        TextReader reader = new TextReader("/numbers.txt");
        reader.nextLine();
        assertEquals(-7, reader.readInt());
        assertEquals(4, reader.readInt());
        assertEquals(-5, reader.readInt());
        reader.nextLine();
        assertEquals(9, reader.readInt());
        try {
            reader.readInt();
            fail("read past the end");
        } catch (IOException expected) {
        }
        try {
            new TextReader("/missing.txt");
            fail("opened a missing file");
        } catch (IOException expected) {
        }
    }
}

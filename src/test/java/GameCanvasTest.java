/*
 * Checks the canvas itself through the Phone base. Each activity with a quit dialog opens from the
 * list and returns to it, the list's music stops and restarts around an activity, text lands on
 * the pixels of the font's glyphs, and clipped and mirrored frames cut the right pixels. The pixel
 * tests paint into their own image and point GameCanvas.graphics and the font's graphics at it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

public class GameCanvasTest extends Phone {
    // every activity with a quit dialog opens from the list, draws, and its dialog (8, then 1) leads back to the list
    @Test
    public void eachActivityOpensDrawsAndQuitsToTheList() throws Exception {
        String[] classes = { "ArcheryScreen", "BoneSettingPanel", "GameOverlay", "SceneView", "MixDialog", "MemoryGame",
                "MiniGameScene", "MiniGameView", "MinigamePanel", "PuzzleScreen", "MazeScene" };
        // places[i] is where classes[i] sits in the list; places 0 and 3 are left out.
        int[] places = { 1, 2, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
        for (int i = 0; i < places.length; i++) {
            Object activity = Phone.open(places[i]);
            assertEquals(classes[i], activity.getClass().getName());
            Phone.frames(5);
            // RIGHT_SOFT (-7) reaches the activity as key 8; the frames before '1' let the dialog
            // draw.
            Phone.press(Phone.RIGHT_SOFT);
            Phone.frames(2);
            Phone.press('1');
            assertTrue(classes[i] + " back on the list", Phone.onList());
            Phone.frames(2);
        }
    }

    @Test
    public void theListsMusicPlaysStopsForAnActivityAndPlaysAgainAfter() throws Exception {
        // players[0] holds track 0, the list music that the constructor started; opening the maze
        // at place 12 stops it, and quitting starts it again.
        Player list = GameCanvas.soundPlayer.players[0];
        assertEquals(Player.STARTED, list.getState());
        assertTrue(list.getControl("VolumeControl") instanceof VolumeControl); // MicroEmulator's MIDI volume keeps no level
        Phone.open(12);
        assertTrue(list.getState() != Player.STARTED);
        Phone.press(Phone.RIGHT_SOFT, '1');
        assertEquals(Player.STARTED, list.getState());

        MusicPlayer music = new MusicPlayer(Phone.canvas);
        music.tracks[1][1] = "audio/x-none"; // a track the phone cannot play: no music, and no crash
        music.loadPlayers();
        assertNull(music.players[1]);
        music.playTrack(1, GameCanvas.soundIndex);
    }

    @Test
    public void textIsDrawnInTheFontsGlyphsAndTableEntriesLineByLine() throws Exception {
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        GameCanvas.graphics = g;
        BitmapFont.instance.graphics = g;
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0);
        // Five 12 px glyphs centred on x 120 take 60 px, so the first starts at 90 and the last at
        // 138.
        BitmapFont.instance.drawAlignedString("要终止吗？", 120, 20, Graphics.TOP | Graphics.HCENTER);
        assertGlyphAt(image, '要', 90, 20);
        assertGlyphAt(image, '？', 138, 20);
        // 猫 is the sixth glyph of the first line, at 50 + 5 × 12 = 110; 狗 starts the second line,
        // 16 px lower at y 116.
        Phone.canvas.drawColoredText(14, 15, 50, 100, Graphics.TOP | Graphics.LEFT, 16); // 抓到好多小猫！|狗狗得意地|...
        assertGlyphAt(image, '抓', 50, 100);
        assertGlyphAt(image, '猫', 110, 100);
        assertGlyphAt(image, '狗', 50, 116);
    }

    private void assertGlyphAt(Image image, char c, int x, int y) {
        int index = BitmapFont.instance.chars.indexOf(c);
        assertTrue(c + " is in the font", index >= 0);
        int[] pixels = new int[144];
        image.getRGB(pixels, 0, 12, x, y, 12, 12);
        int inked = 0;
        for (int i = 0; i < 144; i++) {
            // Each glyph is 12 rows of 12 bits, one int per row, with bit 11 the leftmost pixel; a
            // pixel must be black exactly when its bit is set.
            boolean set = (BitmapFont.instance.glyphData[index * 12 + i / 12] & 1 << 11 - i % 12) != 0;
            assertEquals(c + " pixel " + i, set, (pixels[i] & 0xFFFFFF) == 0);
            inked += set ? 1 : 0;
        }
        // Between 10 and 100 inked pixels rules out a blank or a filled square.
        assertTrue(c + " is a glyph, not a block", inked > 10 && inked < 100);
    }

    // drawMirrored draws the frame that drawClipped draws, mirrored left-right
    @Test
    public void aFrameIsCutByClippingAndDrawnMirrored() {
        int r = 0xFFFF0000, w = 0xFFFFFFFF, k = 0xFF000000;
        Image strip = Image.createImage(3, 2); // white; a mutable image draws at once, where MicroEmulator loads others in the background
        Graphics s = strip.getGraphics();
        s.setColor(r);
        s.fillRect(0, 0, 3, 1);
        s.setColor(k);
        s.fillRect(2, 1, 1, 1);
        Image image = Image.createImage(240, 320);
        GameCanvas.graphics = image.getGraphics();
        // Row 1 of the strip, white with black at column 2, is drawn at x 10 to 12, y 20, so the
        // black is at 12. Mirrored at y 30, the black lands at 10, and y 31 stays white because
        // the clip is one row high.
        Phone.canvas.drawClipped(strip, 10, 20, 3, 1, 0, 1);
        Phone.canvas.drawMirrored(GameCanvas.graphics, strip, 10, 30, 3, 1, 1, 0);
        int[] pixels = new int[5];
        image.getRGB(pixels, 0, 5, 9, 20, 5, 1);
        assertArrayEquals(new int[] { w, w, w, k, w }, pixels);
        image.getRGB(pixels, 0, 5, 9, 30, 5, 1);
        assertArrayEquals(new int[] { w, k, w, w, w }, pixels);
        image.getRGB(pixels, 0, 5, 9, 31, 5, 1);
        assertArrayEquals(new int[] { w, w, w, w, w }, pixels);
    }
}

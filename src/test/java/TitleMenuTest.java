/*
 * Starts the game in the emulator and checks the first screens: the logo and then the title menu
 * with its music, how the menu's rows wrap, the three text screens that page through their text
 * and go back, the word wrap of the text box, the row that ends the MIDlet and what hiding the
 * title menu does.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Jobs 1, 2, 4, 5 and 21 (title part): the start, the title menu and its text screens. */
public class TitleMenuTest {

    private Phone phone;

    @After
    public void stop() throws Exception {
        if (phone != null) {
            phone.stop();
        }
    }

    /**
     * The text box's current text, as the characters of its text field.
     */
    private String text() throws Exception {
        Object pager = Phone.get(phone.canvas, "textBox");
        return new String((char[]) Phone.get(pager, "text"));
    }

    @Test
    public void logoThenTitleMenuWithMusic() throws Exception {
        phone = Phone.start();
        // The logo is screen 30 and plays no music; the music starts with the title menu, screen
        // 29.
        assertEquals(30, phone.screen());
        assertFalse(phone.musicPlaying());
        phone.waitFor("screenState", 29);
        assertTrue((Boolean) Phone.get(phone.canvas, "musicOn"));
        assertTrue(phone.musicPlaying());
    }

    @Test
    public void leftAndRightWrapThroughFiveRows() throws Exception {
        phone = Phone.atTitle();
        assertEquals(1, Phone.get(phone.canvas, "titleSel"));
        // Five rows wrap: LEFT from row 1 goes to row 5 and RIGHT from row 5 back to row 1.
        phone.tap(Phone.LEFT);
        assertEquals(5, Phone.get(phone.canvas, "titleSel"));
        phone.tap(Phone.RIGHT);
        assertEquals(1, Phone.get(phone.canvas, "titleSel"));
        for (int row = 2; row <= 5; row++) {
            phone.tap(Phone.RIGHT);
            assertEquals(row, Phone.get(phone.canvas, "titleSel"));
        }
    }

    @Test
    public void textScreensPageAndGoBack() throws Exception {
        phone = Phone.atTitle();
        int[] screens = {28, 31, 27};
        String[] starts = {"Keys", "Store", "Character"};
        // The title menu keeps its cursor after a text screen, so each pass's single RIGHT reaches
        // rows 2, 3 and 4 in turn, opening screens 28, 31 and 27.
        for (int i = 0; i < 3; i++) {
            phone.tap(Phone.RIGHT);
            phone.tap(Phone.SELECT);
            assertEquals(screens[i], phone.screen());
            assertTrue(text().startsWith(starts[i]));
            int pages = (Integer) Phone.call(Phone.get(phone.canvas, "textBox"), "getPageCount");
            assertTrue(pages >= 2);
            assertEquals(1, Phone.get(phone.canvas, "pageNum"));
            // UP on the first page stays on page 1; the first screen pages on with DOWN and the
            // others with RIGHT, DOWN on the last page stays put and LEFT goes back one page.
            phone.tap(Phone.UP);
            assertEquals(1, Phone.get(phone.canvas, "pageNum"));
            for (int page = 2; page <= pages; page++) {
                phone.tap(i == 0 ? Phone.DOWN : Phone.RIGHT);
                assertEquals(page, Phone.get(phone.canvas, "pageNum"));
            }
            phone.tap(Phone.DOWN);
            assertEquals(pages, Phone.get(phone.canvas, "pageNum"));
            phone.tap(Phone.LEFT);
            assertEquals(pages - 1, Phone.get(phone.canvas, "pageNum"));
            phone.tap(Phone.RIGHT_SOFT);
            assertEquals(29, phone.screen());
        }
        // A word carried to a new line that, with the next word, overflows it: no word is lost.
        Object pager = Phone.get(phone.canvas, "textBox");
        // In both layout modes, joining the laid-out lines with single spaces must give the
        // sentence back, so each break swallows exactly one space and no word is dropped or cut;
        // the sentence must take at least three lines.
        String words = "An extraordinary, unforgettable adventure awaits you";
        for (int mode : new int[] {1, 2}) {
            phone.serially(() -> {
                Phone.set(pager, "text", words.toCharArray());
                Phone.set(pager, "textLength", words.length());
                Phone.call(pager, "layout", Phone.get(phone.canvas, "font"), mode, 161, 188);
                int[] firsts = (int[]) Phone.get(pager, "lineStarts");
                int[] ends = (int[]) Phone.get(pager, "lineEnds");
                StringBuilder lines = new StringBuilder();
                for (int line = 0; line < firsts.length; line++) {
                    lines.append(line == 0 ? "" : " ").append(words, firsts[line], ends[line]);
                }
                assertEquals(words, lines.toString());
                assertTrue(firsts.length >= 3);
            });
        }
    }

    @Test
    public void lastRowEndsTheMidlet() throws Exception {
        phone = Phone.atTitle();
        // LEFT from row 1 reaches row 5; the key is pressed without tap because tap waits for
        // frames, and there are none once the MIDlet has ended.
        phone.tap(Phone.LEFT);
        phone.press(Phone.SELECT);
        // The emulator showing a different MIDlet means this one has ended.
        Phone.waitUntil(() -> phone.midlet != org.microemu.MIDletBridge.getCurrentMIDlet());
        assertTrue((Boolean) Phone.get(phone.canvas, "stopped"));
        assertFalse(phone.musicPlaying());
    }

    @Test
    public void hidingTheTitleMenuAsksForAKey() throws Exception {
        phone = Phone.atTitle();
        // Hiding the title menu shows screen 33 and stops the music; one key brings back the menu
        // and its music.
        Phone.call(phone.canvas, "hideNotify");
        phone.waitFor("screenState", 33);
        assertFalse(phone.musicPlaying());
        phone.tap(Phone.DOWN);
        assertEquals(29, phone.screen());
        assertTrue(phone.musicPlaying());
    }
}

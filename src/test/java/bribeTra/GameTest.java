package bribeTra;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Plays the MIDlet in MicroEmulator's headless phone, one test per feature. The phone and the game
 * persist from test to test, so they run in name order; each test starts and ends in the menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    /**
     * -7 is the soft key that pauses play and goes back to the menu.
     */
    static final int SOFT = -7, UP = Canvas.KEY_NUM2, LEFT = Canvas.KEY_NUM4, FIRE = Canvas.KEY_NUM5,
            RIGHT = Canvas.KEY_NUM6, DOWN = Canvas.KEY_NUM8;
    /**
     * Entries are counted from the top; a sixth entry, Exit, follows HIGH_SCORES.
     */
    static final int LINK = 0, NEW_GAME = 1, SAVE = 2, LOAD = 3, HIGH_SCORES = 4;
    /** Colours of the placeholder menu art and of the bar above the board. */
    static final int MENU = 0x5a78a0, BAR = 0xc864e1;

    @BeforeClass
    public static void startPhone() {
        // The system class loader makes GameLoop here the same class the game uses, which the
        // instanceof count in test01 relies on.
        Headless.main(new String[] {"--usesystemclassloader", "bribeTra.BribeTraMidlet"});
        waitFor(() -> phone() != null && phone().getCurrent() != null);
    }

    static DisplayAccess phone() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Paints the current screen, as the phone would, and returns it. */
    static Image screen() {
        // 176x220 is the emulated screen; every probe coordinate assumes it.
        Image screen = Image.createImage(176, 220);
        onPhone(() -> phone().paint(screen.getGraphics()));
        return screen;
    }

    /** Runs the call on the phone's event thread, where it paints and handles keys, and waits for it. */
    static void onPhone(Runnable call) {
        CountDownLatch done = new CountDownLatch(1);
        phone().getDisplay().callSerially(() -> {
            try {
                call.run();
            } finally {
                done.countDown();
            }
        });
        try {
            // The test fails if the event thread has not run the call within 5 s.
            assertTrue(done.await(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen().getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is dropped so values compare with the RGB constants.
        return rgb[0] & 0xffffff;
    }

    /** Paints, then tells what the phone shows. */
    static Displayable shown() {
        screen();
        return phone().getCurrent();
    }

    static boolean menuShown() {
        return pixel(10, 110) == MENU;
    }

    static boolean boardShown() {
        return pixel(10, 5) == BAR;
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // The wait gives up after 15 s of polling every 20 ms.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Presses the keys and waits until the phone has handled them. */
    static void press(int... keys) {
        for (int key : keys) {
            phone().keyPressed(key);
        }
        // The empty call queues behind the key events, so it returns only once every key before it
        // has been handled.
        onPhone(() -> {
        });
    }

    /** The top edge of the menu cursor, found by the first row that is not menu art. */
    static int cursorY() {
        int[] column = new int[220];
        screen().getRGB(column, 0, 1, 88, 0, 1, 220);
        // The scan starts below the top 30 rows. It throws if the whole column below is menu
        // colour.
        int y = 30;
        while ((column[y] & 0xffffff) == MENU) {
            y++;
        }
        return y;
    }

    /** Moves the menu cursor down until it wraps to the top entry; returns that entry's y. */
    static int top() {
        int y = cursorY();
        press(DOWN);
        int next = cursorY();
        // A move that does not go lower means the cursor wrapped, so the value returned is the top
        // entry's y.
        while (next > y) {
            y = next;
            press(DOWN);
            next = cursorY();
        }
        return next;
    }

    /** Moves the menu cursor to the entry and fires. */
    static void open(int entry) {
        // Starting from the top entry makes the count independent of where the cursor was.
        top();
        for (int i = 0; i < entry; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Presses the first command of the shown screen. */
    static void command() {
        // This throws if the shown screen has no commands.
        CommandUI ui = (CommandUI) phone().getCurrentUI().getCommandsUI().elementAt(0);
        onPhone(() -> phone().commandAction(ui.getCommand(), phone().getCurrent()));
    }

    static String slot(int n) {
        return n + ".Oyunu Kaydet";
    }

    /** Writes a saved game as the game writes one: level, elapsed millis, moves, then the cells. */
    static void prepare(int n, int level, int millis, int moves, int... cells) throws Exception {
        // Each value becomes a decimal-text record. Slot 1 with BOARD gives "0", "4000", "2", then
        // the nine cells.
        Object[] values = {level, millis, moves};
        values = Arrays.copyOf(values, 3 + cells.length);
        for (int i = 0; i < cells.length; i++) {
            values[3 + i] = cells[i];
        }
        write(slot(n), values);
    }

    static void delete(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception none) {
        }
    }

    static void write(String name, Object... values) throws Exception {
        // Deleting first starts the record ids again at 1 and leaves no older records behind.
        delete(name);
        RecordStore store = RecordStore.openRecordStore(name, true);
        for (Object value : values) {
            byte[] data = ("" + value).getBytes();
            store.addRecord(data, 0, data.length);
        }
        store.closeRecordStore();
    }

    static String[] records(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        String[] values = new String[store.getNumRecords()];
        for (int i = 0; i < values.length; i++) {
            // Record ids start at 1 and are read as contiguous, which holds for stores built by
            // write().
            values[i] = new String(store.getRecord(i + 1));
        }
        store.closeRecordStore();
        return values;
    }

    static int[] ints(String[] values) {
        int[] numbers = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            numbers[i] = Integer.parseInt(values[i]);
        }
        return numbers;
    }

    static int[] cells(int[] saved) {
        return Arrays.copyOfRange(saved, 3, saved.length);
    }

    /** A 3x3 board, no row or column of one colour; the cursor starts on its middle row. */
    static final int[] BOARD = {1, 2, 3, 2, 3, 1, 3, 1, 2};

    /** Pauses the game in play, saves it to slot n and returns the saved records. */
    static int[] pauseAndSave(int n) throws Exception {
        press(SOFT);
        assertTrue(menuShown());
        open(SAVE);
        // The digit key n picks slot n.
        press(Canvas.KEY_NUM0 + n);
        assertTrue(menuShown());
        return ints(records(slot(n)));
    }

    static void load(int n) {
        open(LOAD);
        press(Canvas.KEY_NUM0 + n);
    }

    @Test
    public void test01StartShowsTheMenuAfterLoading() throws Exception {
        waitFor(GameTest::menuShown);
        // the phone pauses and resumes the game: one loop still drives it
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        // Pause and resume must leave exactly one GameLoop thread alive.
        assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof GameLoop).count());
        assertTrue(menuShown());
    }

    @Test
    public void test02MenuMovesOverSixEntriesAndWraps() {
        int[] y = new int[6];
        y[0] = top();
        for (int i = 1; i < 6; i++) {
            press(DOWN);
            y[i] = cursorY();
            assertTrue(y[i] > y[i - 1]);
        }
        press(DOWN);
        assertEquals(y[0], cursorY());
        press(UP);
        assertEquals(y[5], cursorY());
    }

    @Test
    public void test03SaveNeedsAGameThenWritesTheChosenSlot() throws Exception {
        open(SAVE);
        // With no game in play, saving leaves the menu showing.
        assertTrue(menuShown());
        prepare(1, 0, 4000, 2, BOARD);
        load(1);
        for (int n = 1; n <= 3; n++) {
            delete(slot(n));
            assertArrayEquals(BOARD, cells(pauseAndSave(n)));
            press(SOFT);
        }
        press(SOFT);
    }

    @Test
    public void test04NewGameScramblesABoardOfTheLevel() throws Exception {
        int[] sides = {3, 4, 8, 12};
        int[] values = {3, 4, 4, 6};
        for (int level = 0; level < 4; level++) {
            open(NEW_GAME);
            // A black probe pixel means the level choice has replaced the menu.
            assertEquals(0x000000, pixel(10, 110));
            press(Canvas.KEY_NUM1 + level);
            // The soft key is pressed again each poll until the menu shows.
            waitFor(() -> {
                press(SOFT);
                return menuShown();
            });
            open(SAVE);
            press(Canvas.KEY_NUM1);
            int[] saved = ints(records(slot(1)));
            assertEquals(level, saved[0]);
            assertEquals(sides[level] * sides[level], cells(saved).length);
            boolean scrambled = false;
            for (int i = 3; i < saved.length; i++) {
                assertTrue(saved[i] >= 1 && saved[i] <= values[level]);
                // A row with two different neighbours means the board is not a set of solid rows.
                scrambled |= (i - 3) % sides[level] > 0 && saved[i] != saved[i - 1];
            }
            assertTrue(scrambled);
        }
    }

    @Test
    public void test05PlayRotatesRowsAndColumns() throws Exception {
        prepare(1, 0, 4000, 2, BOARD);
        load(1);
        // rotate the middle row right, go up a row and rotate it left, then rotate the middle
        // column down
        press(RIGHT, UP, LEFT, FIRE, DOWN);
        int[] saved = pauseAndSave(2);
        assertEquals(5, saved[2]);
        // Worked example: rows 123/231/312; the middle row turned right gives 123; the top row
        // turned left gives 231; the middle column 3,2,1 turned down gives 1,3,2. Result:
        // 211/133/322, and 2 + 3 turns = 5 moves.
        assertArrayEquals(new int[] {2, 1, 1, 1, 3, 3, 3, 2, 2}, cells(saved));
    }

    @Test
    public void test06PauseMovesNothingAndStopsTheClock() throws Exception {
        prepare(1, 0, 4000, 2, BOARD);
        load(1);
        int[] paused = pauseAndSave(2);
        assertEquals(2, paused[2]);
        assertArrayEquals(BOARD, cells(paused));
        Thread.sleep(3000);
        press(SOFT);
        assertTrue(boardShown());
        press(RIGHT);
        int[] resumed = pauseAndSave(2);
        assertEquals(3, resumed[2]);
        // The saved 4000 ms plus the short play must stay under 7000, so the 3 s spent paused
        // cannot have been counted.
        assertTrue(resumed[1] >= 4000 && resumed[1] < 7000);
        press(SOFT, SOFT);
    }

    @Test
    public void test07SolvingAsksTheNameAndStoresTheScore() throws Exception {
        // The rows read 123/312/123; one left turn of the middle row makes every column one
        // colour, in 5 moves.
        prepare(1, 0, 7000, 4, 1, 2, 3, 3, 1, 2, 1, 2, 3);
        load(1);
        press(LEFT);
        waitFor(() -> phone().getCurrent() instanceof Form);
        // the game asks once for each score it beats, all in one tick: take the last form
        Thread.sleep(200);
        press();
        Form form = (Form) phone().getCurrent();
        assertEquals("Skor Listesi için lütfen isminizi girin", form.getTitle());
        ((TextField) form.get(0)).setString("Ali");
        command();
        waitFor(() -> shown() instanceof Alert);
        String[] entry = records("1.Seviye");
        int seconds = Integer.parseInt(entry[3]);
        assertEquals("Ali", entry[0]);
        assertEquals("5", entry[2]);
        assertTrue(seconds >= 7);
        // The score is five per move plus the seconds: 5 moves at 7 s gives 32. The table stores
        // name, score, moves and seconds.
        assertEquals(5 * 5 + seconds, Integer.parseInt(entry[1]));
        assertTrue(((Alert) phone().getCurrent()).getString().contains("1.Seviye:\nAli Skor:" + entry[1] + " Hamle:5 Süre:" + seconds));
        command();
        waitFor(GameTest::menuShown);
    }

    @Test
    public void test08LoadRestoresASlotOrReturnsFromAnEmptyOne() throws Exception {
        // Loading an empty slot must fall back to the menu.
        delete(slot(2));
        load(2);
        assertTrue(menuShown());
        int[] board = {1, 2, 3, 4, 2, 3, 4, 1, 3, 4, 1, 2, 4, 1, 2, 3};
        prepare(3, 1, 9000, 7, board);
        load(3);
        assertTrue(boardShown());
        int[] saved = pauseAndSave(1);
        assertEquals(1, saved[0]);
        // The clock resumes from the saved 9000 ms, so it can only be higher.
        assertTrue(saved[1] >= 9000);
        assertEquals(7, saved[2]);
        assertArrayEquals(board, cells(saved));
    }

    @Test
    public void test09HighScoresShowTheTable() {
        // Level 4 has no stored scores, so its row reads "Boş".
        open(HIGH_SCORES);
        waitFor(() -> shown() instanceof Alert);
        assertTrue(((Alert) phone().getCurrent()).getString().contains("4.Seviye:\nBoş Skor:"));
        command();
        waitFor(GameTest::menuShown);
    }

    @Test
    public void test10SoftKeyGoesBackToTheMenu() throws Exception {
        // This fills the level 2 table with three entries scoring 0, so the solve below cannot
        // rank.
        write("2.Seviye", "A", 0, 0, 0, "B", 0, 0, 0, "C", 0, 0, 0);
        prepare(1, 1, 0, 0, 1, 2, 3, 4, 1, 2, 3, 4, 4, 1, 2, 3, 1, 2, 3, 4);
        load(1);
        press(SOFT);
        for (int entry : new int[] {NEW_GAME, SAVE, LOAD}) {
            open(entry);
            assertFalse(menuShown());
            press(SOFT);
            assertTrue(menuShown());
        }
        // resume and solve; the score ranks nowhere, so the result shows on the board
        press(SOFT, LEFT);
        Thread.sleep(500);
        assertTrue(boardShown());
        press(SOFT);
        assertTrue(menuShown());
        open(SAVE);
        // After the solve there is no game to save, so the menu stays.
        assertTrue(menuShown());
    }

    @Test
    public void test11LinkAndExitEndTheGame() {
        open(LINK);
        screen(); // the link is taken when the menu is painted
        waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof BribeTraMidlet));
        startPhone(); // the phone starts the game again
        waitFor(GameTest::menuShown);
        top();
        press(UP); // wraps to Exit
        // The key is sent without press(), which would wait on the event thread of a MIDlet this
        // key ends.
        phone().keyPressed(FIRE);
        waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof BribeTraMidlet));
    }
}

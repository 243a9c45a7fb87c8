/*
 * Runs a colour puzzle on a MIDP canvas: whole rows and columns of a square grid of tiles rotate
 * until every row or every column holds one colour. A set of show* flags and the playing flag pick
 * the current screen. paint draws whatever those flags select, keyPressed turns keys into board
 * moves or flag changes, and update advances loading, the scramble, the solved check and
 * high-score saving before asking for a repaint. startGame and loadGame build the board, scaled
 * tiles and cell sizes that paint and update read. paint must run once first, because its setup
 * pass creates the arrays, key codes and layout they use. Scores go to four per-level record
 * stores with three ranked entries each, and games can be saved to three slot stores.
 */
package bribeTra;

import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RubixCanvas extends Canvas {

    /**
     * Moment the soft key paused play. Resuming shifts startTime forward by the pause length, and
     * saveGame stores pauseTime minus startTime as the elapsed milliseconds.
     */
    private static long pauseTime;
    public static int screenWidth;
    public static int screenHeight;
    private static Display display;
    private static Image backBuffer;
    /**
     * True when the platform double-buffers. When false, paint draws into backBuffer and copies it
     * to realGraphics once at the end of the call.
     */
    private static boolean doubleBuffered;
    private static Graphics realGraphics;
    private static int marginX;
    private static int marginY;
    private static int buttonX;
    private static int buttonY;
    /**
     * Both buttons are drawn at (buttonX, buttonY), so if both flags were set the back button,
     * drawn later, would cover the menu button.
     */
    private static boolean showBackButton;
    private static boolean showMenuButton;
    private static Image backButtonImage;
    private static Image menuButtonImage;
    private BribeTraMidlet midlet;
    /**
     * True only while the board takes moves. It is cleared while the menu is open during a game,
     * so gameInProgress, not this flag, tells whether a game exists.
     */
    private boolean playing;
    /**
     * Set by paint's setup pass. The next update call loads the images, clears it and opens the
     * menu.
     */
    private boolean loading;
    private boolean showScramble;
    private boolean showMenu;
    /**
     * True from the end of the scramble, or from a successful load, until the board is solved.
     * While playing is false it lets the menu offer saving and lets the soft key resume play.
     */
    private boolean gameInProgress;
    private boolean showDifficulty;
    private boolean showResult;
    /**
     * Cleared when a solve is found, and nothing in this class sets it true. The high-score
     * insertion in update waits until both this flag and rankFound are set.
     */
    public boolean pendingScoreSave;
    private boolean showHighScores;
    private boolean showSaveSlots;
    private boolean showLoadSlots;
    /**
     * Play time in seconds, frozen at the moment of the solve. It feeds the score, the result
     * screen and the stored time field.
     */
    private long elapsedSeconds;
    private static Random random;
    private static boolean initialized;
    private static boolean rankFound;
    private static boolean scoreInserted;
    private static RecordStore recordStore;
    private static int moveCount;
    /**
     * Difficulty from 0 to 3. It picks the grid size, the tile set, the shuffle length, high-score
     * slots level*3 to level*3+2 and the record store name.
     */
    private static int level;
    /**
     * Computed as moveCount * 5 plus elapsed seconds. Lower is better: an entry is beaten only
     * when score is below its stored value.
     */
    private static int score;
    private long startTime;
    private static boolean openLink = false;
    private static boolean boardSolved;
    public String playerName;
    /**
     * Set to 0, 1 or 2 from the smaller screen side: up to 160, up to 196, or above 196. It
     * selects the menu image and the cursor geometry.
     */
    private static int layoutSize;
    private static int menuX;
    private static int menuY;
    private static int totalSeconds;
    private static int hours;
    private static int minutes;
    private static int seconds;
    private static int cursorX;
    private static int cursorY;
    private static int menuRowSpacing;
    private static int cursorWidth;
    private static int cursorHeight;
    /**
     * One seventh of the screen height, holding the move counter and the clock. boardTop equals
     * it, and the cell heights are split from the remaining height.
     */
    private static int topBarHeight;
    private static int boardTop;
    /**
     * Menu entry from 0 to 5. It wraps at both ends.
     */
    private static int menuSelection;
    private static int gridCols;
    private static int gridRows;
    /**
     * Twelve high-score entries, three per level in rank order. The four string arrays and
     * scoreValues always shift together; scoreValues holds the numeric score used for ranking.
     */
    private static String[] levelNames;
    private static String[] levelScores;
    private static String[] levelMoves;
    private static String[] levelTimes;
    private static int[] scoreValues;
    private static Font font;
    private static int keyUp;
    private static int keyFire;
    private static int keyLeft;
    private static int keyRight;
    private static int keyDown;
    /**
     * Six unscaled tile images loaded by update. scaledTiles holds copies sized to one cell,
     * indexed by a board value minus 1.
     */
    private static Image[] tileImages;
    private static Image[] scaledTiles;
    private static int cellCount;
    private static int cellWidth;
    private static int cellHeight;
    private static int cursorCol;
    private static int cursorRow;
    private static int shuffleCount;
    /**
     * Colour values stored row-major: cell (col, row) is at col + row * gridCols. Each value runs
     * from 1 up to the number of tiles scaled for the level.
     */
    private static int[] board;
    /**
     * When false, the cursor marks row cursorRow and left/right rotate that row. When true, it
     * marks column cursorCol and up/down rotate that column.
     */
    private static boolean cursorHorizontal;
    private static Image menuBackground;

    /**
     * Only records the display and the midlet. Clearing initialized makes the first paint run its
     * setup pass.
     */
    public RubixCanvas(BribeTraMidlet m) {
        display = Display.getDisplay(m);
        midlet = m;
        initialized = false;
        playing = false;
    }

    /**
     * Makes this canvas current and requests a paint, which on first use also runs the setup pass.
     */
    final void show() {
        display.setCurrent(this);
        repaint();
    }

    /**
     * Draws each screen whose flag is set, in a fixed order, so a later screen covers an earlier
     * one drawn in the same call. The menu or back button then goes on top.
     */
    public final void paint(Graphics g) {

        // Setup pass, run only on the first paint after construction. It reads the key codes,
        // sizes the screen from the clip, picks a layout and allocates the arrays used by
        // startGame, update and loadHighScores.
        if (!initialized) {
            midlet.setFullScreen();
            if (isDoubleBuffered()) {
                doubleBuffered = true;
            } else {
                doubleBuffered = false;
            }
            showBackButton = false;
            showMenuButton = false;
            openLink = false;
            playing = false;
            this.gameInProgress = false;
            keyLeft = getKeyCode(LEFT);
            keyRight = getKeyCode(RIGHT);
            keyUp = getKeyCode(UP);
            keyDown = getKeyCode(DOWN);
            keyFire = getKeyCode(FIRE);
            menuSelection = 0;
            rankFound = false;
            showDifficulty = false;
            levelNames = new String[12];
            levelScores = new String[12];
            scoreValues = new int[12];
            levelMoves = new String[12];
            levelTimes = new String[12];
            font = g.getFont();
            // The static sizes start at 0, so the first clip sets them. These checks only ever
            // raise them.
            if (g.getClipWidth() > screenWidth) {
                screenWidth = g.getClipWidth();
            }
            if (g.getClipHeight() > screenHeight) {
                screenHeight = g.getClipHeight();
            }
            marginX = 30;
            marginY = 20;
            buttonX = screenWidth - marginX;
            buttonY = screenHeight - marginY;
            // Example: a 240x320 screen gives a 45-pixel top bar, leaving 275 pixels of height for
            // the board.
            topBarHeight = screenHeight / 7;
            boardTop = topBarHeight;
            if (!doubleBuffered) {
                backBuffer = Image.createImage(screenWidth, screenHeight);
            }
            layoutSize = 0;
            int smallestDimension;

            if (screenWidth >= screenHeight) {
                smallestDimension = screenHeight;
            } else {
                smallestDimension = screenWidth;
            }
            // Example: on 176x208 the smaller side is 176, which is above 160 but not above 196,
            // so layout 1 is used.
            if (smallestDimension > 160) {
                layoutSize = 1;
            }
            if (smallestDimension > 196) {
                layoutSize = 2;
            }
            // Centres a 120 by 90 area. When the screen is smaller than that, the free space is
            // clamped to 0 and the menu sits at the top left.
            if (layoutSize == 0) {
                int freeWidth = screenWidth - 120;
                if (freeWidth < 0) {
                    freeWidth = 0;
                }
                menuX = freeWidth / 2;
                int freeHeight = screenHeight - 90;
                if (freeHeight < 0) {
                    freeHeight = 0;
                }
                menuY = freeHeight / 2;
                cursorX = menuX + 20;
                cursorY = menuY + 20;
                menuRowSpacing = 12;
                cursorWidth = 80;
                cursorHeight = 10;
            }
            // Centres a 170 by 170 area. On a 176x208 screen, menuX = 3 and menuY = 19, so the
            // cursor starts at (34, 60).
            if (layoutSize == 1) {
                int freeWidth = screenWidth - 170;
                if (freeWidth < 0) {
                    freeWidth = 0;
                }
                menuX = freeWidth / 2;
                int freeHeight = screenHeight - 170;
                if (freeHeight < 0) {
                    freeHeight = 0;
                }
                menuY = freeHeight / 2;
                cursorX = menuX + 31;
                cursorY = menuY + 41;
                menuRowSpacing = 22;
                cursorWidth = 111;
                cursorHeight = 18;
            }
            if (layoutSize == 2) {
                int freeWidth = screenWidth - 200;
                if (freeWidth < 0) {
                    freeWidth = 0;
                }
                menuX = freeWidth / 2;
                int freeHeight = screenHeight - 200;
                if (freeHeight < 0) {
                    freeHeight = 0;
                }
                menuY = freeHeight / 2;
                cursorX = menuX + 37;
                cursorY = menuY + 49;
                menuRowSpacing = 26;
                cursorWidth = 128;
                cursorHeight = 20;
            }
            // A new time-seeded Random for the first menu screens. startGame reseeds it for each
            // game.
            random = new Random(System.currentTimeMillis());
            font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            tileImages = new Image[6];
            scaledTiles = new Image[6];
            loading = true;
            initialized = true;
        }
        // realGraphics keeps the screen context, so the back buffer can be copied to it at the end
        // of this call.
        if (!doubleBuffered) {
            realGraphics = g;
            g = backBuffer.getGraphics();
        }
        g.setFont(font);
        if (loading) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(255, 0, 0);
            g.drawString("Yükleniyor", screenWidth / 2 - g.getFont().stringWidth("Yükleniyor") / 2, screenHeight / 2, g.TOP | Graphics.LEFT);
        }
        // Live board: the top bar is filled, plus any strip to the right of or below the grid that
        // integer division of the cell sizes left over, then each cell's tile is drawn.
        if (playing) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(200, 100, 225);
            g.fillRect(0, 0, screenWidth, topBarHeight);
            g.fillRect(gridCols * cellWidth, 0, screenWidth, screenHeight);
            g.fillRect(0, topBarHeight + cellHeight * gridRows, screenWidth, screenHeight);
            int i = 0;
            while (i < cellCount) {
                // i - (i / gridCols) * gridCols is the column of cell i. With 4 columns, i = 6
                // lands at column 2, row 1.
                int cellX = (i - (i / gridCols) * gridCols) * cellWidth;
                int cellY = topBarHeight + (i / gridCols) * cellHeight;
                g.drawImage(scaledTiles[board[i] - 1], cellX, cellY, g.TOP | Graphics.LEFT);
                i++;
            }
            g.setColor(255, 255, 255);

            // Two nested rectangles make a two-pixel outline around the selected row, or around
            // the selected column when cursorHorizontal is set.
            if (!cursorHorizontal) {
                g.drawRect(0, topBarHeight + cursorRow * cellHeight, cellWidth * gridCols - 1, cellHeight);
                g.drawRect(1, topBarHeight + cursorRow * cellHeight + 1, cellWidth * gridCols - 3, cellHeight - 2);
            } else {
                g.drawRect(cursorCol * cellWidth, topBarHeight, cellWidth, gridRows * cellHeight - 1);
                g.drawRect(cursorCol * cellWidth + 1, topBarHeight + 1, cellWidth - 2, gridRows * cellHeight - 3);
            }
            g.setColor(255, 255, 255);
            // The clock runs from startTime, which resuming pushes forward by the paused time.
            // Example: 3725 seconds shows as 1:2:5, with no zero padding.
            totalSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
            g.drawString("Hamle " + moveCount, 5, topBarHeight / 2 - font.getHeight() / 2, g.TOP | Graphics.LEFT);
            hours = totalSeconds / 3600;
            minutes = (totalSeconds - hours * 3600) / 60;
            seconds = totalSeconds - hours * 3600 - minutes * 60;
            g.drawString("Süre " + hours + ":" + minutes + ":" + seconds, screenWidth - font.stringWidth("Süre " + hours + ":" + minutes + ":" + seconds) - 5, topBarHeight / 2 - font.getHeight() / 2, g.TOP | Graphics.LEFT);
        }

        // Save prompt: tells the player to press 1, 2 or 3 for a slot and that the chosen slot is
        // overwritten.
        if (showSaveSlots) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(255, 255, 255);
            g.drawString("Kayıt için boş alan seçin", screenWidth / 2 - font.stringWidth("Kayıt için boş alan seçin") / 2, 0, g.TOP | Graphics.LEFT);
            g.drawString("Seçtiğiniz alanın", screenWidth / 2 - font.stringWidth("Seçtiğiniz alanın") / 2, font.getHeight(), g.TOP | Graphics.LEFT);
            g.drawString("üzerine kaydedilecek.", screenWidth / 2 - font.stringWidth("üzerine kaydedilecek.") / 2, (font.getHeight() << 1), g.TOP | Graphics.LEFT);
            g.drawString("İlgili alana oyunu kaydetmek için,", screenWidth / 2 - font.stringWidth("İlgili alana oyunu kaydetmek için,") / 2, (font.getHeight() * 3), g.TOP | Graphics.LEFT);
            g.drawString("1, 2 ya da 3'e basın.", screenWidth / 2 - font.stringWidth("1, 2 ya da 3'e basın.") / 2, (font.getHeight() << 2), g.TOP | Graphics.LEFT);
        }
        if (showLoadSlots) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(255, 255, 255);
            g.drawString("Yüklemek için bir alan seçin", screenWidth / 2 - font.stringWidth("Yüklemek için bir alan seçin") / 2, 0, g.TOP | Graphics.LEFT);
            g.drawString("İlgili alandaki oyunu yüklemek için,", screenWidth / 2 - font.stringWidth("İlgili alandaki oyunu yüklemek için,") / 2, font.getHeight(), g.TOP | Graphics.LEFT);
            g.drawString("1, 2 ya da 3'e basın.", screenWidth / 2 - font.stringWidth("1, 2 ya da 3'e basın.") / 2, (font.getHeight() << 1), g.TOP | Graphics.LEFT);
        }
        // Solved screen: the same board view as during play, but the clock uses the frozen
        // elapsedSeconds. The caption and score take a new random colour on each paint.
        if (showResult && !showMenu) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(200, 100, 225);
            g.fillRect(0, 0, screenWidth, topBarHeight);
            g.fillRect(gridCols * cellWidth, 0, screenWidth, screenHeight);
            g.fillRect(0, topBarHeight + cellHeight * gridRows, screenWidth, screenHeight);
            int i = 0;
            while (i < cellCount) {
                int cellX = (i - (i / gridCols) * gridCols) * cellWidth;
                int cellY = topBarHeight + (i / gridCols) * cellHeight;
                g.drawImage(scaledTiles[board[i] - 1], cellX, cellY, g.TOP | Graphics.LEFT);
                i++;
            }
            g.setColor(255, 255, 255);
            if (!cursorHorizontal) {
                g.drawRect(0, topBarHeight + cursorRow * cellHeight, cellWidth * gridCols - 1, cellHeight);
                g.drawRect(1, topBarHeight + cursorRow * cellHeight + 1, cellWidth * gridCols - 3, cellHeight - 2);
            } else {
                g.drawRect(cursorCol * cellWidth, topBarHeight, cellWidth, gridRows * cellHeight - 1);
                g.drawRect(cursorCol * cellWidth + 1, topBarHeight + 1, cellWidth - 2, gridRows * cellHeight - 3);
            }
            g.setColor(255, 255, 255);
            g.drawString("Hamle " + moveCount, 5, topBarHeight / 2 - font.getHeight() / 2, g.TOP | Graphics.LEFT);
            totalSeconds = (int) elapsedSeconds;
            hours = totalSeconds / 3600;
            minutes = (totalSeconds - hours * 3600) / 60;
            seconds = totalSeconds - hours * 3600 - minutes * 60;
            g.drawString("Süre " + hours + ":" + minutes + ":" + seconds, screenWidth - font.stringWidth("Süre " + hours + ":" + minutes + ":" + seconds) - 5, topBarHeight / 2 - font.getHeight() / 2, g.TOP | Graphics.LEFT);
            g.setColor(nextRandom(255), nextRandom(255), nextRandom(255));
            g.drawString("Çözüldü", screenWidth / 2 - font.stringWidth("Çözüldü") / 2, screenHeight / 2 - font.getHeight(), g.TOP | Graphics.LEFT);
            g.drawString("Skor: " + score, screenWidth / 2 - font.stringWidth("Skor: " + score) / 2, screenHeight / 2 + font.getHeight(), g.TOP | Graphics.LEFT);
        }
        // Scramble screen: the board without cursor or counters while update applies random
        // rotations.
        if (showScramble) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(200, 100, 225);
            g.fillRect(0, 0, screenWidth, topBarHeight);
            g.fillRect(gridCols * cellWidth, 0, screenWidth, screenHeight);
            g.fillRect(0, topBarHeight + cellHeight * gridRows, screenWidth, screenHeight);
            int i = 0;
            while (i < cellCount) {
                int cellX = (i - (i / gridCols) * gridCols) * cellWidth;
                int cellY = topBarHeight + (i / gridCols) * cellHeight;
                g.drawImage(scaledTiles[board[i] - 1], cellX, cellY, g.TOP | Graphics.LEFT);
                i++;
            }
            g.setColor(nextRandom(255), nextRandom(255), nextRandom(255));
            g.drawString("Karıştırılıyor",
                    screenWidth / 2 - font.stringWidth("Karıştırılıyor") / 2,
                    screenHeight / 2 - font.getHeight() / 2, g.TOP | Graphics.LEFT);
        }

        // Builds the text from all twelve entries and hands it to ScoreAlert. It then switches the
        // flags back to the menu, so this branch runs once per request.
        if (showHighScores) {
            ScoreAlert.scoreText =
                    "Zeka Küpü v1.0!\n" + "Copyright (c) 2010 Examplesoft\n" + "Tüm Hakları Saklıdır.\n\n" + "1.Seviye:\n" + levelNames[0] + " Skor:"
                    + levelScores[0] + " Hamle:" + levelMoves[0] + " Süre:" + levelTimes[0] + "\n" + levelNames[1] + " Skor:" + levelScores[1]
                    + " Hamle:" + levelMoves[1] + " Süre:" + levelTimes[1] + "\n" + levelNames[2] + " Skor:" + levelScores[2] + " Hamle:"
                    + levelMoves[2] + " Süre:" + levelTimes[2] + "\n\n" + "2.Seviye:\n" + levelNames[3] + " Skor:" + levelScores[3] + " Hamle:"
                    + levelMoves[3] + " Süre:" + levelTimes[3] + "\n" + levelNames[4] + " Skor:" + levelScores[4] + " Hamle:" + levelMoves[4]
                    + " Süre:" + levelTimes[4] + "\n" + levelNames[5] + " Skor:" + levelScores[5] + " Hamle:" + levelMoves[5] + " Süre:"
                    + levelTimes[5] + "\n\n" + "3.Seviye:\n" + levelNames[6] + " Skor:" + levelScores[6] + " Hamle:" + levelMoves[6] + " Süre:"
                    + levelTimes[6] + "\n" + levelNames[7] + " Skor:" + levelScores[7] + " Hamle:" + levelMoves[7] + " Süre:"
                    + levelTimes[7] + "\n" + levelNames[8] + " Skor:" + levelScores[8] + " Hamle:" + levelMoves[8] + " Süre:"
                    + levelTimes[8] + "\n\n" + "4.Seviye:\n" + levelNames[9] + " Skor:" + levelScores[9] + " Hamle:" + levelMoves[9] + " Süre:"
                    + levelTimes[9] + "\n" + levelNames[10] + " Skor:" + levelScores[10] + " Hamle:" + levelMoves[10] + " Süre:"
                    + levelTimes[10] + "\n" + levelNames[11] + " Skor:" + levelScores[11] + " Hamle:" + levelMoves[11] + " Süre:"
                    + levelTimes[11] + "\n\n";

            ScoreAlert.showScoreTable(Display.getDisplay(midlet));
            showMenu = true;
            showHighScores = false;
        }
        // Difficulty prompt. keyPressed maps keys 1 to 4 onto levels 0 to 3.
        if (showDifficulty) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(255, 255, 255);
            g.drawString("Zorluk seviyesi için", (screenWidth - font.stringWidth("Zorluk seviyesi için")) / 2, (screenHeight / 2) - font.getHeight(), g.TOP | Graphics.LEFT);
            g.drawString("1, 2, 3 ya da 4'e basın.", (screenWidth - font.stringWidth("1, 2, 3 ya da 4'e basın.")) / 2, (screenHeight / 2) + font.getHeight(), g.TOP | Graphics.LEFT);
        }
        // The selection outline changes to a random colour on every paint.
        if (showMenu) {
            g.setColor(40, 40, 80);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(menuBackground, menuX, menuY, g.TOP | Graphics.LEFT);
            g.setColor(nextRandom(255), nextRandom(255), nextRandom(255));
            // The cursor moves down one menuRowSpacing per menu entry. For example, layout 2 with
            // entry 3 gives y = cursorY + 78.
            g.drawRect(cursorX, cursorY + menuRowSpacing * menuSelection, cursorWidth, cursorHeight);
            g.drawRect(cursorX - 1, cursorY + menuRowSpacing * menuSelection - 1, cursorWidth + 2, cursorHeight + 2);
        }
        // Asks the platform once to open the link, then exits the app. Failure to open is ignored.
        if (openLink) {
            openLink = false;
            try {
                midlet.platformRequest("http://puzzle.example");
            } catch (ConnectionNotFoundException ex) {
            }
            midlet.notifyDestroyed();
        }
        if (showMenuButton) {
            g.drawImage(menuButtonImage, buttonX, buttonY, g.TOP | Graphics.LEFT);
        }
        if (showBackButton) {
            g.drawImage(backButtonImage, buttonX, buttonY, g.TOP | Graphics.LEFT);
        }
        if (!doubleBuffered) {
            realGraphics.drawImage(backBuffer, 0, 0, g.TOP | Graphics.LEFT);
        }
    }

    public final void update() {
        // Image load errors are only printed; loading still ends and the menu opens. scaleImage
        // later turns a missing tile into a blank image.
        if (loading) {
            try {
                tileImages[0] = Image.createImage("/sq1.png");
                tileImages[1] = Image.createImage("/sq2.png");
                tileImages[2] = Image.createImage("/sq3.png");
                tileImages[3] = Image.createImage("/sq4.png");
                tileImages[4] = Image.createImage("/sq5.png");
                tileImages[5] = Image.createImage("/sq6.png");
                if (layoutSize == 0) {
                    menuBackground = Image.createImage("/menuLR.png");
                }
                if (layoutSize == 1) {
                    menuBackground = Image.createImage("/menuMR.png");
                }
                if (layoutSize == 2) {
                    menuBackground = Image.createImage("/menuHR.png");
                }
                menuButtonImage = Image.createImage("/btnMenu.png");
                backButtonImage = Image.createImage("/btnBack.png");
            } catch (Exception e) {
                System.out.println("Resimler yüklenirken hata oluştu: " + e);
            }
            loading = false;
            showMenu = true;
        }
        // One random rotation per call. Orientation 0 moves a row and 1 moves a column, flip picks
        // the direction, and index picks the line. index is drawn from gridCols for rows too,
        // which covers every line because the grids are square.
        if (showScramble) {
            shuffleCount--;

            int orientation = nextRandom(2);
            int flip = nextRandom(2);
            int index = nextRandom(gridCols);

            // Rotates row index left: the first cell wraps to the end, so [1,2,3] becomes [2,3,1].
            if (orientation == 0 && flip == 0) {
                int temp = board[index * gridCols];
                int i = 0;
                while (i < gridCols - 1) {
                    board[index * gridCols + i] = board[index * gridCols + (i + 1)];
                    i++;
                }
                board[index * gridCols + gridCols - 1] = temp;
            }
            // Rotates row index right: the last cell wraps to the front, so [1,2,3] becomes
            // [3,1,2].
            if (orientation == 0 && flip == 1) {
                int temp = board[gridCols - 1 + index * gridCols];
                int i = gridCols - 1;
                while (i > 0) {
                    board[index * gridCols + i] = board[index * gridCols + (i - 1)];
                    i--;
                }
                board[index * gridCols] = temp;
            }
            // Rotates column index up: each cell takes the value below it, and the top cell wraps
            // to the bottom.
            if (orientation == 1 && flip == 0) {
                int temp = board[index];
                int i = 0;
                while (i < gridRows - 1) {
                    board[index + i * gridCols] = board[index + (i + 1) * gridCols];
                    i++;
                }
                board[index + (gridRows - 1) * gridCols] = temp;
            }
            // Rotates column index down: each cell takes the value above it, and the bottom cell
            // wraps to the top.
            if (orientation == 1 && flip == 1) {
                int temp = board[index + (gridRows - 1) * gridCols];
                int i = gridRows - 1;
                while (i > 0) {
                    board[index + i * gridCols] = board[index + (i - 1) * gridCols];
                    i--;
                }
                board[index] = temp;
            }
            // shuffleCount starts at (level + 1) * 55 and is decremented before this test, so
            // level 0 applies 56 rotations before the check. A board that still counts as solved
            // then gets 11 more.
            if (shuffleCount < 0) {
                // a shuffle that still looks solved gets more moves
                boardSolved = true;
                // First test: each column matches its top cell. Only if that fails does the second
                // test run: each row matches its first cell.
                int x = 0;
                while (x < gridCols) {
                    for (int y = 1; y < gridRows; y++) {
                        if (board[x] != board[x + y * gridCols]) {
                            boardSolved = false;
                        }
                    }
                    x++;
                }
                if (!boardSolved) {
                    boardSolved = true;
                    int y = 1;
                    while (y < gridCols) {
                        for (x = 0; x < gridRows; x++) {
                            if (board[x * gridCols] != board[y + x * gridCols]) {
                                boardSolved = false;
                            }
                        }
                        y++;
                    }
                }
                // Play starts only here, so the clock excludes the scramble time and
                // gameInProgress turns on.
                if (boardSolved) {
                    shuffleCount = 10;
                } else {
                    showScramble = false;
                    playing = true;
                    this.gameInProgress = true;
                    cursorHorizontal = false;
                    startTime = System.currentTimeMillis();
                }
            }
        }
        if (playing) {
            // solved when every column or every row holds a single colour
            boardSolved = true;
            int x = 0;
            while (x < gridCols) {
                for (int y = 1; y < gridRows; y++) {
                    if (board[x] != board[x + y * gridCols]) {
                        boardSolved = false;
                    }
                }
                x++;
            }
            if (!boardSolved) {
                boardSolved = true;
                int y = 1;
                while (y < gridCols) {
                    for (x = 0; x < gridRows; x++) {
                        if (board[x * gridCols] != board[y + x * gridCols]) {
                            boardSolved = false;
                        }
                    }
                    y++;
                }
            }

            // On a solve the clock and play stop and the score is computed; for example, 20 moves
            // in 45 seconds gives 145. The stored tables are then reloaded to see whether the
            // score beats any of this level's three entries.
            if (boardSolved) {
                showResult = true;
                this.gameInProgress = false;
                pendingScoreSave = false;
                playing = false;
                elapsedSeconds = ((System.currentTimeMillis() - startTime) / 1000);

                score = moveCount * 5 + (int) elapsedSeconds;

                rankFound = false;
                scoreInserted = false;
                loadHighScores();
                int i = level * 3;

                while (i < level * 3 + 3) {
                    if (score < scoreValues[i]) {
                        rankFound = true;
                        // Called once for each entry the score beats. The insertion below runs on
                        // a later update, once pendingScoreSave has been set.
                        midlet.getName();
                    }
                    i++;
                }
            }
        }
        // Runs on each update call while both flags are set, until a store write succeeds and
        // clears them.
        if (rankFound && pendingScoreSave) {
            int i = level * 3;

            // Finds the first slot of this level with a higher score, shifts it and the slots
            // below it down one place, and drops the level's last entry. Example for level 1: if
            // the score beats slot 4 but not slot 3, slot 5 takes slot 4 and the new entry goes
            // into slot 4.
            while (!scoreInserted && i < level * 3 + 3) {
                if (score < scoreValues[i]) {
                    for (int j = (level + 1) * 3 - 1; j > i; j--) {
                        levelNames[j] = levelNames[j - 1];
                        levelScores[j] = levelScores[j - 1];
                        scoreValues[j] = scoreValues[j - 1];
                        levelTimes[j] = levelTimes[j - 1];
                        levelMoves[j] = levelMoves[j - 1];
                    }
                    levelNames[i] = playerName;
                    levelScores[i] = "" + score;
                    scoreValues[i] = score;
                    levelTimes[i] = "" + (int) elapsedSeconds;
                    levelMoves[i] = "" + moveCount;
                    // Forces the loop to end after the first insertion, so the score fills only
                    // one slot, and keeps a retried save from inserting it again.
                    scoreInserted = true;
                    i = 10000;
                }
                i++;
            }
            // Each level has its own store name, and writeScores gets that level's first slot. On
            // an exception the flags stay set, so the write is retried on the next tick.
            if (level == 0) {
                try {
                    recordStore = RecordStore.openRecordStore("1.Seviye", true);
                    writeScores(recordStore, level * 3);
                    closeStore(recordStore);
                    // A successful write requests the high-score view and leaves the result
                    // screen.
                    showHighScores = true;
                    showResult = false;
                    rankFound = false;
                    pendingScoreSave = false;
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
            if (level == 1) {
                try {
                    recordStore = RecordStore.openRecordStore("2.Seviye", true);
                    writeScores(recordStore, level * 3);
                    closeStore(recordStore);
                    showHighScores = true;
                    showResult = false;
                    rankFound = false;
                    pendingScoreSave = false;
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
            if (level == 2) {
                try {
                    recordStore = RecordStore.openRecordStore("3.Seviye", true);
                    writeScores(recordStore, level * 3);
                    closeStore(recordStore);
                    showHighScores = true;
                    rankFound = false;
                    pendingScoreSave = false;
                    showResult = false;
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
            if (level == 3) {
                try {
                    recordStore = RecordStore.openRecordStore("4.Seviye", true);
                    writeScores(recordStore, level * 3);
                    closeStore(recordStore);
                    showHighScores = true;
                    rankFound = false;
                    pendingScoreSave = false;
                    showResult = false;
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }
        repaint();
    }

    /**
     * Resets all twelve entries to a placeholder with score 9999999, so any real score ranks above
     * it. It then reads the four level stores, creating any that are missing. An exception stops
     * the reading, which leaves the later levels at their placeholders.
     */
    private static void loadHighScores() {

        for (int i = 0; i < 12; i++) {
            levelNames[i] = "Boş";
            levelScores[i] = "9999999";
            scoreValues[i] = 9999999;
            levelTimes[i] = " ";
            levelMoves[i] = " ";
        }
        try {
            recordStore = RecordStore.openRecordStore("1.Seviye", true);
            readScores(recordStore, 0);
            closeStore(recordStore);
            recordStore = RecordStore.openRecordStore("2.Seviye", true);
            readScores(recordStore, 1 * 3);
            closeStore(recordStore);
            recordStore = RecordStore.openRecordStore("3.Seviye", true);
            readScores(recordStore, 2 * 3);
            closeStore(recordStore);
            recordStore = RecordStore.openRecordStore("4.Seviye", true);
            readScores(recordStore, 3 * 3);
            closeStore(recordStore);
        } catch (Exception e) {
            System.out.println(e + " getHighs");
        }
    }

    // each entry takes four records: name, score, moves, time
    private static void writeScores(RecordStore rsScores, int firstSlot) {
        // Record ids run from 1 to 12 for the three entries. An id already in the store is
        // overwritten with setRecord, and a new one is appended. In an empty store getNextRecordID
        // is 1, so every field is added and receives the next id in order.
        int nextRec = 1;
        for (int i = firstSlot; i < firstSlot + 3; i++) {
            try {
                String data = levelNames[i];
                byte[] rawData = data.getBytes();
                if (rsScores.getNextRecordID() > nextRec) {
                    rsScores.setRecord(nextRec++, rawData, 0, rawData.length);
                } else {
                    rsScores.addRecord(rawData, 0, rawData.length);
                    nextRec++;
                }
                data = levelScores[i];
                rawData = data.getBytes();
                if (rsScores.getNextRecordID() > nextRec) {
                    rsScores.setRecord(nextRec++, rawData, 0, rawData.length);
                } else {
                    rsScores.addRecord(rawData, 0, rawData.length);
                    nextRec++;
                }
                data = levelMoves[i];
                rawData = data.getBytes();
                if (rsScores.getNextRecordID() > nextRec) {
                    rsScores.setRecord(nextRec++, rawData, 0, rawData.length);
                } else {
                    rsScores.addRecord(rawData, 0, rawData.length);
                    nextRec++;
                }
                data = levelTimes[i];
                rawData = data.getBytes();
                if (rsScores.getNextRecordID() > nextRec) {
                    rsScores.setRecord(nextRec++, rawData, 0, rawData.length);
                } else {
                    rsScores.addRecord(rawData, 0, rawData.length);
                    nextRec++;
                }
            } catch (Exception e) {
                System.err.println(e.toString());
            }
        }
    }

    /**
     * Reads groups of four records (name, score, moves, time) into slots firstSlot, firstSlot +
     * 1, and so on. It assumes the record count is a multiple of four and that the score field is
     * numeric.
     */
    private static void readScores(RecordStore rsScores, int firstSlot) {
        try {
            int recLen = 0;
            // The 5-byte buffer is only a starting size. It is replaced whenever a record is
            // larger, and getRecord returns the length actually copied.
            byte[] rawData = new byte[5];
            int i = 0;
            int nextRec = 1;
            // Loops while a name record id is within the record count. The first three reads
            // advance nextRec inside the call and the fourth advances it afterwards, so each pass
            // moves it by four. Example: twelve records fill slots firstSlot to firstSlot + 2.
            while (nextRec <= rsScores.getNumRecords()) {
                recLen = rsScores.getRecordSize(nextRec);
                if (recLen > rawData.length) {
                    rawData = new byte[recLen];
                }
                recLen = rsScores.getRecord(nextRec++, rawData, 0);
                String data = new String(rawData, 0, recLen);
                levelNames[i + firstSlot] = data;
                recLen = rsScores.getRecordSize(nextRec);
                if (recLen > rawData.length) {
                    rawData = new byte[recLen];
                }
                recLen = rsScores.getRecord(nextRec++, rawData, 0);
                data = new String(rawData, 0, recLen);
                levelScores[i + firstSlot] = data;
                // A non-numeric score throws here and ends the reading of this store.
                scoreValues[i + firstSlot] = Integer.parseInt(levelScores[i + firstSlot]);
                recLen = rsScores.getRecordSize(nextRec);
                if (recLen > rawData.length) {
                    rawData = new byte[recLen];
                }
                recLen = rsScores.getRecord(nextRec++, rawData, 0);
                data = new String(rawData, 0, recLen);
                levelMoves[i + firstSlot] = data;
                recLen = rsScores.getRecordSize(nextRec);
                if (recLen > rawData.length) {
                    rawData = new byte[recLen];
                }
                recLen = rsScores.getRecord(nextRec, rawData, 0);
                data = new String(rawData, 0, recLen);
                levelTimes[i + firstSlot] = data;
                i++;
                nextRec++;
            }
        } catch (Exception e) {
            System.err.println(e.toString() + "okunuyor");
        }
    }

    /**
     * Closes a store and prints, rather than throws, on failure, so callers can use it inside
     * their own catch blocks.
     */
    private static void closeStore(RecordStore store) {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            System.err.println(e.toString());
        }
    }

    /**
     * Releases need no action; all input is handled on press.
     */
    public final void keyReleased(int keycode) {
    }

    /**
     * Handles the soft keys first, then routes the key by the active screen: board moves while
     * playing, otherwise the menu, difficulty, save or load screen. Each action accepts several
     * codes: the numeric key, a few negative codes, the raw game-action constant and the code from
     * getKeyCode.
     */
    public final void keyPressed(int keycode) {
        // soft keys
        if (keycode == -7 || keycode == -21) {
            // On the solved screen the soft key toggles the menu. While playing it pauses into the
            // menu and records pauseTime. From the menu it resumes only a game in progress,
            // shifting startTime by the pause length so the clock excludes the pause.
            if (showResult) {
                showMenu = !showMenu;
                showResult = false;
                showBackButton = false;
                showMenuButton = false;
            } else if (playing) {
                playing = false;
                showMenu = true;
                showBackButton = true;
                showMenuButton = false;
                pauseTime = System.currentTimeMillis();
            } else if (showMenu) {
                if (this.gameInProgress) {
                    showMenuButton = true;
                    showBackButton = false;
                    playing = true;
                    showMenu = false;
                    startTime += (System.currentTimeMillis() - pauseTime);
                }
            } else if (showDifficulty) {
                if (!this.gameInProgress) {
                    showBackButton = false;
                    showMenuButton = true;
                    playing = false;
                    showMenu = true;
                    showDifficulty = false;
                } else {
                    showMenu = true;
                    showDifficulty = false;
                    showBackButton = true;
                    showMenuButton = false;
                }
            } else if (showSaveSlots) {
                showSaveSlots = false;
                showMenu = true;
                if (this.gameInProgress) {
                    showBackButton = true;
                }
            } else if (showLoadSlots) {
                showLoadSlots = false;
                showMenu = true;
                if (this.gameInProgress) {
                    showBackButton = true;
                }
            }
        }
        if (playing) {
            // With a row cursor, left rotates row cursorRow left and counts a move. With a column
            // cursor, left moves to the previous column; going past column 0 switches to a row
            // cursor on the top row.
            if (keycode == -3 || keycode == KEY_NUM4 || keycode == -13 || keycode == LEFT || keycode == keyLeft) {
                if (!cursorHorizontal) {
                    int temp = board[cursorRow * gridCols];
                    int i = 0;
                    while (i < gridCols - 1) {
                        board[cursorRow * gridCols + i] = board[cursorRow * gridCols + (i + 1)];
                        i++;
                    }

                    board[cursorRow * gridCols + gridCols - 1] = temp;
                    moveCount++;
                } else {
                    cursorCol--;
                    if (cursorCol < 0) {
                        cursorHorizontal = false;
                        cursorRow = 0;
                    }
                }
            }
            // With a row cursor, right rotates the row right and counts a move. With a column
            // cursor, right moves to the next column; going past the last column switches to a row
            // cursor on the bottom row.
            if (keycode == -4 || keycode == KEY_NUM6 || keycode == -12 || keycode == RIGHT || keycode == keyRight) {
                if (!cursorHorizontal) {
                    int temp = board[gridCols - 1 + cursorRow * gridCols];
                    int i = gridCols - 1;
                    while (i > 0) {
                        board[cursorRow * gridCols + i] = board[cursorRow * gridCols + (i - 1)];
                        i--;
                    }
                    board[cursorRow * gridCols] = temp;
                    moveCount++;
                } else {
                    cursorCol++;
                    if (cursorCol >= gridCols) {
                        cursorHorizontal = false;
                        cursorRow = gridRows - 1;
                    }
                }
            }
            // With a column cursor, up rotates the column up and counts a move. With a row cursor,
            // up moves to the row above; going above row 0 switches to a column cursor on column
            // 0.
            if (keycode == -1 || keycode == KEY_NUM2 || keycode == -10 || keycode == UP || keycode == keyUp) {
                if (cursorHorizontal) {
                    int temp = board[cursorCol];
                    int i = 0;
                    while (i < gridRows - 1) {
                        board[cursorCol + i * gridCols] = board[cursorCol + (i + 1) * gridCols];
                        i++;
                    }

                    board[cursorCol + (gridRows - 1) * gridCols] = temp;
                    moveCount++;
                } else {
                    cursorRow--;
                    if (cursorRow < 0) {
                        cursorHorizontal = true;
                        cursorCol = 0;
                    }
                }
            }
            // With a column cursor, down rotates the column down and counts a move. With a row
            // cursor, down moves to the row below; going past the last row switches to a column
            // cursor on the last column.
            if (keycode == -2 || keycode == KEY_NUM8 || keycode == -11 || keycode == DOWN || keycode == keyDown) {
                if (cursorHorizontal) {
                    int temp = board[cursorCol + (gridRows - 1) * gridCols];
                    int i = gridRows - 1;
                    while (i > 0) {
                        board[cursorCol + i * gridCols] = board[cursorCol + (i - 1) * gridCols];
                        i--;
                    }
                    board[cursorCol] = temp;
                    moveCount++;
                } else {
                    cursorRow++;
                    if (cursorRow >= gridRows) {
                        cursorHorizontal = true;
                        cursorCol = gridCols - 1;
                    }
                }
            }
            // Fire centres the cursor and swaps between row and column mode. The return ends
            // handling for this key.
            if (keycode == -5 || keycode == KEY_NUM5 || keycode == -14 || keycode == FIRE || keycode == keyFire) {
                cursorCol = gridCols / 2;
                cursorRow = gridRows / 2;
                cursorHorizontal = !cursorHorizontal;
                return;
            }
        } // end if playing

        else if (showMenu) {
            if (keycode == -2 || keycode == KEY_NUM8 || keycode == -11 || keycode == DOWN || keycode == keyDown) {
                menuSelection++;
                if (menuSelection > 5) {
                    menuSelection = 0;
                }
            }
            if (keycode == -1 || keycode == KEY_NUM2 || keycode == -10 || keycode == UP || keycode == keyUp) {
                menuSelection--;
                if (menuSelection < 0) {
                    menuSelection = 5;
                }
            }

            // Fire acts on the entry. 0 sets openLink, so the next paint requests the link and
            // exits. 1 opens the difficulty prompt, 2 the save slots (only with a game in
            // progress), 3 the load slots, 4 the high scores, and 5 exits.
            if (keycode == -5 || keycode == KEY_NUM5 || keycode == -14 || keycode == FIRE || keycode == keyFire) {
                if (menuSelection == 0) {
                    openLink = true;
                }
                if (menuSelection == 1) {
                    showDifficulty = true;
                    showLoadSlots = false;
                    showSaveSlots = false;
                    showMenu = false;
                    showMenuButton = true;
                }
                if (menuSelection == 2) {
                    if (this.gameInProgress) {
                        showSaveSlots = true;
                        playing = false;
                        showMenu = false;
                        showMenuButton = true;
                        showBackButton = false;
                    }
                }
                if (menuSelection == 3) {
                    showLoadSlots = true;
                    playing = false;
                    showMenu = false;
                    showMenuButton = true;
                    showBackButton = false;
                }
                if (menuSelection == 4) {
                    loadHighScores();
                    showMenu = false;
                    showHighScores = true;
                }
                if (menuSelection == 5) {
                    try {
                        midlet.destroyApp(false);
                        midlet.notifyDestroyed();
                    } catch (Exception e) {
                    }
                }
            }
        } else if (showDifficulty) {
            // Keys 1 to 4 pick levels 0 to 3, and the direction and fire keys double as those
            // digits: down is 1, up is 2, fire is 3 and left is 4.
            if (keycode == KEY_NUM1 || keycode == -2 || keycode == -11 || keycode == DOWN || keycode == keyDown) {
                startGame(0);
            }
            if (keycode == KEY_NUM2 || keycode == -1 || keycode == -10 || keycode == UP || keycode == keyUp) {
                startGame(1);
            }
            if (keycode == KEY_NUM3 || keycode == -5 || keycode == -14 || keycode == FIRE || keycode == keyFire) {
                startGame(2);
            }
            if (keycode == KEY_NUM4 || keycode == -3 || keycode == -13 || keycode == LEFT || keycode == keyLeft) {
                startGame(3);
            }
        } else if (showSaveSlots) {
            // Saves to slot 0, 1 or 2 using the same key mapping, then returns to the menu with
            // the back button so the game can be resumed.
            if (keycode == KEY_NUM1 || keycode == -2 || keycode == -11 || keycode == DOWN || keycode == keyDown) {
                saveGame(0);
                showMenu = true;
                showSaveSlots = false;
                showMenuButton = false;
                showBackButton = true;
            }
            if (keycode == KEY_NUM2 || keycode == -1 || keycode == -10 || keycode == UP || keycode == keyUp) {
                saveGame(1);
                showMenu = true;
                showSaveSlots = false;
                showMenuButton = false;
                showBackButton = true;
            }
            if (keycode == KEY_NUM3 || keycode == -5 || keycode == -14 || keycode == FIRE || keycode == keyFire) {
                saveGame(2);
                showMenu = true;
                showSaveSlots = false;
                showMenuButton = false;
                showBackButton = true;
            }
        } else if (showLoadSlots) {
            // Loads slot 0, 1 or 2 using the same key mapping. loadGame sets the screen flags
            // itself.
            if (keycode == KEY_NUM1 || keycode == -2 || keycode == -11 || keycode == DOWN || keycode == keyDown) {
                loadGame(0);
            }
            if (keycode == KEY_NUM2 || keycode == -1 || keycode == -10 || keycode == UP || keycode == keyUp) {
                loadGame(1);
            }
            if (keycode == KEY_NUM3 || keycode == -5 || keycode == -14 || keycode == FIRE || keycode == keyFire) {
                loadGame(2);
            }
        }
    }

    // record layout: level, elapsed millis, moves, then one record per cell
    private void saveGame(int gameNumber) {
        try {

            // Opening with create, then closing and deleting, makes sure the store exists before
            // deletion and that the reopened store is empty. The new records then get ids 1, 2, 3
            // and so on in the order added, which is the order loadGame reads.
            if (gameNumber == 0) {
                recordStore = RecordStore.openRecordStore("1.Oyunu Kaydet", true);
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore("1.Oyunu Kaydet");
                recordStore = RecordStore.openRecordStore("1.Oyunu Kaydet", true);
            }
            if (gameNumber == 1) {
                recordStore = RecordStore.openRecordStore("2.Oyunu Kaydet", true);
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore("2.Oyunu Kaydet");
                recordStore = RecordStore.openRecordStore("2.Oyunu Kaydet", true);
            }
            if (gameNumber == 2) {
                recordStore = RecordStore.openRecordStore("3.Oyunu Kaydet", true);
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore("3.Oyunu Kaydet");
                recordStore = RecordStore.openRecordStore("3.Oyunu Kaydet", true);
            }

            String data = "" + level;
            byte[] rawData = data.getBytes();
            recordStore.addRecord(rawData, 0, rawData.length);
            // Elapsed play time in milliseconds up to the last pause. loadGame sets startTime that
            // far before the current time.
            data = "" + (int) (pauseTime - startTime);
            rawData = data.getBytes();
            recordStore.addRecord(rawData, 0, rawData.length);
            data = "" + moveCount;
            rawData = data.getBytes();
            recordStore.addRecord(rawData, 0, rawData.length);

            for (int i = 0; i < gridCols * gridRows; i++) {
                data = "" + board[i];
                rawData = data.getBytes();
                recordStore.addRecord(rawData, 0, rawData.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("" + ex + " oyun kaydediliyor");
            closeStore(recordStore);
        }
    }

    /**
     * Restores a saved game from slot 0, 1 or 2: level, clock and move count from records 1 to 3,
     * and the cells from record 4 onward. It rebuilds the grid and tiles as startGame does and
     * goes straight to play with no scramble. A missing store returns to the menu. Any other
     * failure prints, closes the store and leaves the screen flags as they were.
     */
    private void loadGame(int gameNumber) {
        try {
            recordStore = null;
            boolean noSaves = false;
            if (gameNumber == 0) {
                try {
                    recordStore = RecordStore.openRecordStore("1.Oyunu Kaydet", false);
                } catch (RecordStoreNotFoundException ex) {
                    noSaves = true;
                }
            }

            if (gameNumber == 1) {
                try {
                    recordStore = RecordStore.openRecordStore("2.Oyunu Kaydet", false);
                } catch (RecordStoreNotFoundException ex) {
                    noSaves = true;
                }
            }
            if (gameNumber == 2) {
                try {
                    recordStore = RecordStore.openRecordStore("3.Oyunu Kaydet", false);
                } catch (RecordStoreNotFoundException ex) {
                    noSaves = true;
                }
            }

            if (noSaves) {
                showMenu = true;
                showLoadSlots = false;
                return;
            }
            int recLen = 0;
            byte[] rawData = new byte[5];
            recLen = recordStore.getRecordSize(1);
            if (recLen > rawData.length) {
                rawData = new byte[recLen];
            }
            recLen = recordStore.getRecord(1, rawData, 0);
            String data = new String(rawData, 0, recLen);
            level = Integer.parseInt(data);

            recLen = recordStore.getRecordSize(2);
            if (recLen > rawData.length) {
                rawData = new byte[recLen];
            }
            recLen = recordStore.getRecord(2, rawData, 0);
            data = new String(rawData, 0, recLen);
            // Setting startTime back by the saved elapsed milliseconds lets the clock continue
            // from the saved value.
            startTime = System.currentTimeMillis() - Integer.parseInt(data);

            recLen = recordStore.getRecordSize(3);
            if (recLen > rawData.length) {
                rawData = new byte[recLen];
            }
            recLen = recordStore.getRecord(3, rawData, 0);
            data = new String(rawData, 0, recLen);
            moveCount = Integer.parseInt(data);

            if (level == 0) {
                gridCols = 3;
                gridRows = 3;
            }
            if (level == 1) {
                gridCols = 4;
                gridRows = 4;
            }
            if (level == 2) {
                gridCols = 8;
                gridRows = 8;
            }
            if (level == 3) {
                gridCols = 12;
                gridRows = 12;
            }

            cellCount = gridCols * gridRows;
            // Every cell is overwritten from the saved records below, since savedCellCount equals
            // cellCount for each level.
            board = new int[cellCount];
            for (int i = 0; i < cellCount; i++) {
                board[i] = nextRandom(4) + 1;
            }

            cellWidth = screenWidth / gridCols;
            cellHeight = (screenHeight - boardTop) / gridRows;

            // Tiles per level: values 1 to 3 for level 0, 1 to 4 for levels 1 and 2, and 1 to 6
            // for level 3. Level 1 maps its four values to tile images 5, 4, 3 and 1.
            if (level != 1) {
                scaledTiles[0] = scaleImage(tileImages[0], cellWidth, cellHeight);
                scaledTiles[1] = scaleImage(tileImages[1], cellWidth, cellHeight);
                scaledTiles[2] = scaleImage(tileImages[2], cellWidth, cellHeight);
                if (level > 0) {
                    scaledTiles[3] = scaleImage(tileImages[3], cellWidth, cellHeight);
                }
                if (level > 2) {
                    scaledTiles[4] = scaleImage(tileImages[4], cellWidth, cellHeight);
                }
                if (level > 2) {
                    scaledTiles[5] = scaleImage(tileImages[5], cellWidth, cellHeight);
                }
            } else {
                scaledTiles[0] = scaleImage(tileImages[5], cellWidth, cellHeight);
                scaledTiles[1] = scaleImage(tileImages[4], cellWidth, cellHeight);
                scaledTiles[2] = scaleImage(tileImages[3], cellWidth, cellHeight);
                scaledTiles[3] = scaleImage(tileImages[1], cellWidth, cellHeight);
            }

            cursorCol = gridCols / 2;
            cursorRow = gridRows / 2;
            cursorHorizontal = false;
            int savedCellCount = 0;
            if (level == 0) {
                savedCellCount = 9;
            }
            if (level == 1) {
                savedCellCount = 16;
            }
            if (level == 2) {
                savedCellCount = 64;
            }
            if (level == 3) {
                savedCellCount = 144;
            }
            // Record i holds cell i - 4. For example, level 0 reads records 4 to 12 into cells 0
            // to 8.
            for (int i = 4; i < savedCellCount + 4; i++) {
                recLen = recordStore.getRecordSize(i);
                if (recLen > rawData.length) {
                    rawData = new byte[recLen];
                }
                recLen = recordStore.getRecord(i, rawData, 0);
                data = new String(rawData, 0, recLen);
                board[i - 4] = Integer.parseInt(data);
            }

            recordStore.closeRecordStore();
            showLoadSlots = false;
            showResult = false;
            showHighScores = false;
            this.gameInProgress = true;
            showScramble = false;
            showMenu = false;
            playing = true;
        } // end try
        catch (Exception ex) {
            System.out.println("" + ex);
            closeStore(recordStore);
        } // end catch
    } // end loadGame

    /**
     * Builds a solved board for the level, scales the tiles to the cell size and starts the
     * scramble; update then rotates the board and starts the clock. Difficulty 0 to 3 gives a 3,
     * 4, 8 or 12 square grid.
     */
    private void startGame(int difficulty) {
        playing = false;
        showDifficulty = false;
        showResult = false;
        showBackButton = false;
        showMenuButton = true;
        random = new Random(System.currentTimeMillis());
        moveCount = 0;
        startTime = 0;

        level = difficulty;

        if (difficulty == 0) {
            gridCols = 3;
            gridRows = 3;
        }
        if (difficulty == 1) {
            gridCols = 4;
            gridRows = 4;
        }
        if (difficulty == 2) {
            gridCols = 8;
            gridRows = 8;
        }
        if (difficulty == 3) {
            gridCols = 12;
            gridRows = 12;
        }
        cellCount = gridCols * gridRows;
        board = new int[cellCount];

        // Example: a 240x320 screen with a 45-pixel top bar at level 2 gives 30 by 34 pixel cells.
        // The leftover strip is filled by the bars drawn in paint.
        cellWidth = screenWidth / gridCols;
        cellHeight = (screenHeight - boardTop) / gridRows;
        for (int i = 0; i < cellCount; i++) {
            board[i] = 0;
        }

        // Each row gets one colour, cycling through 4 colours, or 6 for level 3; an 8x8 board has
        // rows 1,2,3,4,1,2,3,4. Both loops are bounded by gridCols, which covers every cell
        // because the grids are square.
        if (difficulty < 3) {
            for (int y = 0; y < gridCols; y++) {
                for (int x = 0; x < gridCols; x++) {
                    board[x + y * gridCols] = (y - (y / 4) * 4) + 1;
                }
            }
        } else {
            for (int y = 0; y < gridCols; y++) {
                for (int x = 0; x < gridCols; x++) {
                    board[x + y * gridCols] = (y - (y / 6) * 6) + 1;
                }
            }
        }
        if (difficulty != 1) {
            scaledTiles[0] = scaleImage(tileImages[0], cellWidth, cellHeight);
            scaledTiles[1] = scaleImage(tileImages[1], cellWidth, cellHeight);
            scaledTiles[2] = scaleImage(tileImages[2], cellWidth, cellHeight);
            if (difficulty > 0) {
                scaledTiles[3] = scaleImage(tileImages[3], cellWidth, cellHeight);
            }
            if (difficulty > 2) {
                scaledTiles[4] = scaleImage(tileImages[4], cellWidth, cellHeight);
            }
            if (difficulty > 2) {
                scaledTiles[5] = scaleImage(tileImages[5], cellWidth, cellHeight);
            }
        } else {
            scaledTiles[0] = scaleImage(tileImages[5], cellWidth, cellHeight);
            scaledTiles[1] = scaleImage(tileImages[4], cellWidth, cellHeight);
            scaledTiles[2] = scaleImage(tileImages[3], cellWidth, cellHeight);
            scaledTiles[3] = scaleImage(tileImages[1], cellWidth, cellHeight);
        }
        cursorCol = gridCols / 2;
        cursorRow = gridRows / 2;
        cursorHorizontal = false;

        // Shuffle length is 55, 110, 165 or 220 rotations by level, plus any extra added by
        // update's solved check.
        shuffleCount = (difficulty + 1) * 55;
        showMenu = false;
        showScramble = true;
        showResult = false;
        showHighScores = false;

    } // end startGame

    /**
     * Returns a value from 0 to range - 1. nextInt can be negative, so a negative remainder is
     * shifted up; for example, -7 % 5 = -2 becomes 3. range must be positive.
     */
    private static int nextRandom(int range) {
        int value = random.nextInt() % range;
        if (value < 0) {
            value += range;
        }
        return value;
    }

    // nearest-neighbour scaling, one pixel at a time through a 1x1 clip
    private static Image scaleImage(Image original, int width, int height) {
        // A missing source gives a blank image of the cell size, and a source already the right
        // size is returned unchanged.
        if (original == null) {
            return Image.createImage(width, height);
        }
        int originalHeight = original.getHeight();
        int originalWidth = original.getWidth();

        if (originalHeight == height && originalWidth == width) {
            return original;
        }

        Image scaledImage = Image.createImage(width, height);
        Graphics g = scaledImage.getGraphics();

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {

                // The clip limits each draw to pixel (x, y), and the image is offset so that
                // source pixel x * originalWidth / width lands there. Example: scaling 40 pixels
                // to 20 at x = 5 draws the image at -5, placing source pixel 10 at x = 5.
                g.setClip(x, y, 1, 1);
                g.drawImage(original, x - (x * originalWidth) / width, y - (y * originalHeight) / height, g.TOP | g.LEFT);

            }
        }
        System.gc();
        return scaledImage;

    } // end scaleImage
} // end RubixCanvas

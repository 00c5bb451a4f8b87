import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Lightweight text layout utility that loads text sections from
 * resources, wraps them to a given width and splits them into pages.
 *
 * <p>A section in a resource is the text between two {@code </TAG>}
 * markers, where the tag is selected by index from {@link #TAG_LETTERS}.
 * Resources are read as two-byte characters, low byte first; the first
 * character is skipped and line break characters are dropped.</p>
 *
 * <p>Layout logic:
 * <ol>
 *   <li>{@link #load(String, int)} extracts a tagged section's text from
 *       a resource into {@link #textLength} characters.</li>
 *   <li>{@link #layout(Font, int, int, int)} wraps the text to fit
 *       the given width and populates {@link #pageStarts} — an array
 *       where each entry is the first line index of a page.</li>
 *   <li>{@link #paintPage(Graphics, int, int, int)} draws one page's
 *       lines, either left-aligned or centered, or scrolls all lines
 *       upwards.</li>
 * </ol>
 * </p>
 */
public final class TextPager {

    // --- Constants ---

    /** Tag names for the text section selectors.
     *  Each entry is a char array; a section is enclosed by two
     *  {@code </TAG>} markers. The last entry (index 5) gets a
     *  caller-supplied suffix appended in
     *  {@link #loadText(String, int, String)}. */
    public static final char[][] TAG_LETTERS = {{'H'}, {'A'}, {'S'}, {'P'}, {'E'}, {'D'}};

    /** Characters following a '\' in the text: 'n' breaks the line,
     *  'p' breaks the line and starts a new page. */
    public static final char[] ESCAPE_CODES = {'n', 'p'};

    /** Layout mode: paging that also records the pages where sections begin. */
    private static final int MODE_PAGED = 2;

    /** Paint mode: paging with centered lines. */
    private static final int MODE_CENTERED = 3;

    /** Paint mode: all lines scrolling upwards, centered. */
    private static final int MODE_SCROLL = 4;

    /** Capacity of the temporary line and section buffers. */
    private static final int MAX_ARRAY = 100;

    // --- Configuration ---

    /** Vertical increment per line (line spacing + 3). */
    private int lineHeight;
    /** Layout/paint mode (MODE_PAGED, MODE_CENTERED, MODE_SCROLL or other). */
    private int mode;
    /** Wrap mode: 0 = character wrap, otherwise word wrap. */
    private int wrapMode;

    // --- Text content and layout results ---

    /** Extracted section text with resource newlines stripped. */
    private char[] text;
    /** Number of valid characters in {@link #text}. */
    private int textLength;

    /** Per-line start offset into {@link #text}. */
    private int[] lineStarts;
    /** Per-line end offset in {@link #text} (exclusive, excludes
     *  trailing escape-code chars). */
    private int[] lineEnds;
    /** One-indexed line at which each page begins. */
    private int[] pageStarts;
    /** One-indexed page at which each content section begins. */
    private int[] sectionStarts;
    /** Total number of lines produced by layout. */
    private int lineCount;
    /** Total number of pages. */
    private int pageCount;
    /** Total scrollable content height in pixels. */
    private int contentHeight;

    // --- Scroll state ---

    private int width;
    private int height;

    /** Current vertical scroll offset in pixels; negative after a reset. */
    private int scrollPos;

    // --- Constructor ---

    public TextPager(int lineSpacing, int wrapModeValue) {
        // Each line advances lineSpacing + 3 pixels; a spacing of 12 gives 15-pixel lines.
        lineHeight = lineSpacing + 3;
        wrapMode = wrapModeValue;
    }

    // --- Reset / query ---

    /** Discards all loaded text, line data, and page data. */
    public final void clear() {
        textLength = 0;
        text = null;
        lineStarts = null;
        pageStarts = null;
        // A negative position makes the next MODE_SCROLL paint restart from the bottom. layout
        // throws until load runs again, since text is null.
        scrollPos = -1;
    }

    /** Returns the total number of pages. */
    public final int getPageCount() {
        return pageCount;
    }

    /** Returns true when the scroll position has nearly reached the bottom. */
    public final boolean isScrolledToEnd() {
        // True once the position is within 10 pixels of its limit; with contentHeight 160 and
        // height 100 that is from 251 on.
        if (scrollPos > contentHeight + height - 10) {
            return true;
        }
        return false;
    }

    /** Scrolls to the bottom of the content. */
    public final void scrollToEnd() {
        // This is the largest position that paintPage still advances. The next paint moves it past
        // the limit, and the paint after that restarts the scroll at lineHeight.
        scrollPos = contentHeight + height;
    }

    // --- Rendering ---

    /** Sets the layout mode and then paints the given page. */
    public final void paintWithMode(Graphics g, int pageToPaint, int xOffset, int yOffset,
                                    int layoutMode)
    {
        mode = layoutMode;
        paintPage(g, pageToPaint, xOffset, yOffset);
    }

    /**
     * Draws one page of text onto the provided graphics context.
     *
     * <p>Behaviour depends on {@link #mode}:
     * <ul>
     *   <li><b>MODE_CENTERED</b> — draws the page's lines centered
     *       horizontally, starting at the given Y offset.</li>
     *   <li><b>MODE_SCROLL</b> — draws all lines centered horizontally,
     *       clipped to the layout area, and advances the scroll
     *       position by one pixel per call.</li>
     *   <li>any other mode — draws the page's lines left-aligned,
     *       starting at the given Y offset.</li>
     * </ul>
     * </p>
     *
     * @param g     the graphics context
     * @param page  one-indexed page to render
     * @param x     horizontal offset in pixels
     * @param y     vertical offset in pixels for the first line
     */
    public final void paintPage(Graphics g, int page, int x, int y) {
        // Requires layout to have run and page to be in 1..pageCount; other values throw
        // ArrayIndexOutOfBoundsException.
        int initialY = y;
        char[] localText = text;
        // Derive the first and last line indices for this page
        int firstLine = pageStarts[page - 1];
        int lastLine;
        // A page's last line is the one before the next page's start. With pageStarts {1, 7}, page
        // 1 covers lines 1 to 6; the last page runs to lineCount.
        if (page < pageCount) {
            lastLine = pageStarts[page] - 1;
        } else {
            lastLine = lineCount;
        }
        Font font = g.getFont();
        switch (mode) {
            case MODE_CENTERED:
                // Draws lines firstLine through lastLine inclusive, and always at least one.
                // Empty lines left by back-to-back breaks are not drawn but still take a line of
                // height.
                do {
                    int startOfLine = lineStarts[firstLine - 1];
                    int charCount = lineEnds[firstLine - 1] - startOfLine;
                    if (charCount != 0) {
                        // Centers within the width given to layout; a line wider than that gets a
                        // negative offset and starts left of x.
                        int centeredX = (width - font.charsWidth(localText, startOfLine, charCount)) / 2;
                        g.drawChars(localText, startOfLine, charCount, x + centeredX, initialY, Graphics.TOP | Graphics.LEFT);
                    }
                    initialY += lineHeight;
                } while (firstLine++ < lastLine);
                return;
            case MODE_SCROLL:
                {
                    int indexVal = pageStarts[0];
                    int remLines = lineCount;
                    int bottomY = y + height;
                    int curScrollPos;
                    // Advances one pixel per paint while the position lies in 0..contentHeight +
                    // height. Outside that range, including after clear(), the scroll restarts at
                    // lineHeight.
                    if (scrollPos >= 0 && scrollPos <= contentHeight + height) {
                        scrollPos = curScrollPos = scrollPos + 1;
                    } else {
                        curScrollPos = lineHeight;
                    }
                    scrollPos = curScrollPos;
                    // The first line starts at the bottom edge and rises one pixel per paint; with
                    // y 0, height 100 and scrollPos 15 it is drawn at 85.
                    int scrollY = bottomY - scrollPos;
                    // The clip stays set on g after this method returns.
                    g.setClip(x, y, width, height);
                    do {
                        // Walks every line from the first page's start to lineCount, not just one
                        // page.
                        int startOfLine = lineStarts[indexVal - 1];
                        int charCount = lineEnds[indexVal - 1] - startOfLine;
                        // Only draw lines that are at least partly inside the clip area
                        if (charCount != 0 && scrollY > y - lineHeight && scrollY < bottomY) {
                            int textCenterDx =
                                    (width - font.charsWidth(localText, startOfLine, charCount)) / 2;
                            g.drawChars(localText, startOfLine, charCount, x + textCenterDx,
                                        scrollY, Graphics.TOP | Graphics.LEFT);
                        }
                        scrollY += lineHeight;
                    } while (indexVal++ < remLines);
                    return;
                }
            default:
                do {
                    int startOfLine = lineStarts[firstLine - 1];
                    int charCount = lineEnds[firstLine - 1] - startOfLine;
                    if (charCount != 0) {
                        g.drawChars(localText, startOfLine, charCount, x, initialY, Graphics.TOP | Graphics.LEFT);
                    }
                    initialY += lineHeight;
                } while (firstLine++ < lastLine);
                return;
        }
    }

    /**
     * Wraps the loaded text to fit within {@code w} pixels,
     * populates {@link #lineStarts}/{@link #lineEnds} for each display
     * line, and groups lines into pages stored in {@link #pageStarts}.
     * In MODE_PAGED it also records in {@link #sectionStarts} the pages
     * at which the text and each page break section begin.
     *
     * @param font  font for glyph-width measurement
     * @param mode  layout mode
     * @param w     available pixel width
     * @param h     available pixel height (page height)
     */
    public final void layout(Font font, int mode, int w, int h) {
        // Layout needs loaded text; before load or after clear() this throws.
        if (text == null) {
            throw new NullPointerException();
        }
        width = w;
        height = h;
        // Initialize work arrays and layout state
        char[] localText = text;
        this.mode = mode;
        // The fixed buffers cap layout at 100 lines, 30 pages and 100 sections; more throws
        // ArrayIndexOutOfBoundsException.
        int[] tempStartBuffer = new int[MAX_ARRAY];
        int[] tempEndBuffer = new int[MAX_ARRAY];
        int[] pageBuffer = new int[30];
        int[] sectionBufferArray = new int[MAX_ARRAY];
        int currentLineNumber = 0;
        int totalPages = 0;
        int pos = 0;
        int sectionCount = 0;
        // Starting at h forces the first line to open page 1, and sectionPending marks page 1 as
        // the first section.
        int yPos = h;
        int textLen = textLength;
        boolean escaped = false;
        boolean sectionPending = true;
        switch (mode) {
            case MODE_PAGED:
                if (wrapMode == 0) {
                    // Character wrap: break as soon as the line is full
                    while (pos < textLen) {
                        tempStartBuffer[currentLineNumber++] = pos;
                        // A page opens when the running y reaches h. yPos restarts at lineHeight -
                        // 3 and grows by lineHeight per line. With lineHeight 15 and h 100 a page
                        // holds 6 lines (12 + 15 * 6 = 102).
                        if (yPos >= h) {
                            pageBuffer[totalPages++] = currentLineNumber;
                            yPos = lineHeight - 3;
                            if (sectionPending) {
                                sectionBufferArray[sectionCount++] = totalPages;
                                sectionPending = false;
                            }
                        }
                        // Takes characters while the running width, including the next character,
                        // stays below w, so a character-wrapped line is always narrower than w.
                        for (int charWidth = font.charWidth(localText[pos]); charWidth < w && pos < textLen;
                             charWidth += font.charWidth(localText[pos < textLen ? pos : textLen - 1])) {
                            // A backslash followed by 'n' or 'p' ends the line; any other
                            // backslash stays as an ordinary character.
                            if (localText[pos++] == '\\') {
                                char code;
                                if ((code = localText[pos]) == ESCAPE_CODES[0]) {
                                    pos++;
                                    escaped = true;
                                    break;
                                }
                                // Setting yPos to h makes the next line open a new page, which is
                                // also recorded as a section start.
                                if (code == ESCAPE_CODES[1]) {
                                    pos++;
                                    escaped = true;
                                    yPos = h;
                                    sectionPending = true;
                                    break;
                                }
                            }
                        }
                        // After an escape, pos is past both escape characters, and pos - 2 keeps
                        // them out of the drawn line. For "ab\ncd" the first line is 0..2 ("ab")
                        // and the next starts at 4.
                        tempEndBuffer[currentLineNumber - 1] = escaped ? pos - 2 : pos;
                        escaped = false;
                        yPos += lineHeight;
                    }
                } else {
                    // Word wrap: break at the last space before the width is exceeded
                    int nextStart = 0;
                    // lineEnd marks the end of the last complete word and nextStart the word after
                    // it; a line breaks only at a space or an escape.
                    int lineEnd = 0;
                    int wordWidth = 0;
                    while (pos < textLen) {
                        tempStartBuffer[currentLineNumber++] = nextStart;
                        if (yPos >= h) {
                            pageBuffer[totalPages++] = currentLineNumber;
                            yPos = lineHeight - 3;
                            if (sectionPending) {
                                sectionBufferArray[sectionCount++] = totalPages;
                                sectionPending = false;
                            }
                        }
                        int lineWidth = 0;
                        while (pos < textLen) {
                            char curChar;
                            if ((curChar = localText[pos++]) == ' ') {
                                // The word just ended would overflow, so the line ends at the
                                // previous space. wordWidth is kept so the carried word counts
                                // toward the next line, whose first space always ends a word.
                                if (lineWidth + wordWidth > w && lineWidth > 0) {
                                    break;
                                }
                                lineWidth += wordWidth;
                                wordWidth = 0;
                                nextStart = pos;
                                // The space itself is left out of the line.
                                lineEnd = pos - 1;
                            } else if (curChar == '\\') {
                                char code;
                                if ((code = localText[pos]) == ESCAPE_CODES[0]) {
                                    pos++;
                                    escaped = true;
                                    nextStart = pos;
                                    // Excludes the backslash and the code character, as in
                                    // character wrap.
                                    lineEnd = pos - 2;
                                    wordWidth = 0;
                                    break;
                                }
                                if (code == ESCAPE_CODES[1]) {
                                    pos++;
                                    // The page opened next is also recorded as a section start.
                                    yPos = h;
                                    escaped = true;
                                    sectionPending = true;
                                    nextStart = pos;
                                    lineEnd = pos - 2;
                                    wordWidth = 0;
                                    break;
                                }
                            }
                            // Width is taken from the character at the new pos, clamped to the
                            // last index so the final character does not read past the text.
                            wordWidth += font.charWidth(localText[pos < textLen ? pos : textLen - 1]);
                        }
                        // At the end of the text the last line takes the remaining characters,
                        // even without a trailing space.
                        if (pos >= textLen && !escaped) {
                            lineEnd = textLen;
                        }
                        escaped = false;
                        tempEndBuffer[currentLineNumber - 1] = lineEnd;
                        yPos += lineHeight;
                    }
                }

                // Results are copied into arrays sized to the exact counts.
                lineStarts = new int[currentLineNumber];
                System.arraycopy(tempStartBuffer, 0, lineStarts, 0, currentLineNumber);

                lineEnds = new int[currentLineNumber];
                System.arraycopy(tempEndBuffer, 0, lineEnds, 0, currentLineNumber);

                // Finalize arrays and sizes
                pageStarts = new int[totalPages];
                System.arraycopy(pageBuffer, 0, pageStarts, 0, totalPages);

                sectionStarts = new int[sectionCount];
                System.arraycopy(sectionBufferArray, 0, sectionStarts, 0, sectionCount);

                lineCount = currentLineNumber;
                pageCount = totalPages;
                // Leaves 10 pixels below the last line; 20 lines of 15 pixels give 310.
                contentHeight = lineHeight * currentLineNumber + 10;
                return;
            default:
                // Same wrapping as MODE_PAGED, but '\p' only forces a new page; sectionStarts
                // keeps its previous contents.
                if (wrapMode == 0) {
                    // Character wrap: break as soon as the line is full
                    while (pos < textLen) {
                        tempStartBuffer[currentLineNumber++] = pos;
                        if (yPos >= h) {
                            pageBuffer[totalPages++] = currentLineNumber;
                            yPos = lineHeight - 3;
                        }
                        for (int charWidth = font.charWidth(localText[pos]); charWidth < w && pos < textLen;
                             charWidth += font.charWidth(localText[pos < textLen ? pos : textLen - 1])) {
                            if (localText[pos++] == '\\') {
                                char code;
                                if ((code = localText[pos]) == ESCAPE_CODES[0]) {
                                    pos++;
                                    escaped = true;
                                    break;
                                }
                                if (code == ESCAPE_CODES[1]) {
                                    pos++;
                                    escaped = true;
                                    yPos = h;
                                    break;
                                }
                            }
                        }
                        tempEndBuffer[currentLineNumber - 1] = escaped ? pos - 2 : pos;
                        escaped = false;
                        yPos += lineHeight;
                    }
                } else {
                    // Word wrap: break at the last space before the width is exceeded
                    int nextStart = 0;
                    int lineEnd = 0;
                    int wordWidth = 0;
                    while (pos < textLen) {
                        tempStartBuffer[currentLineNumber++] = nextStart;
                        if (yPos >= h) {
                            pageBuffer[totalPages++] = currentLineNumber;
                            yPos = lineHeight - 3;
                        }
                        int lineWidth = 0;
                        while (pos < textLen) {
                            char curChar;
                            if ((curChar = localText[pos++]) == ' ') {
                                if (lineWidth + wordWidth > w && lineWidth > 0) {
                                    break;
                                }
                                lineWidth += wordWidth;
                                wordWidth = 0;
                                nextStart = pos;
                                lineEnd = pos - 1;
                            } else if (curChar == '\\') {
                                char code;
                                if ((code = localText[pos]) == ESCAPE_CODES[0]) {
                                    pos++;
                                    escaped = true;
                                    nextStart = pos;
                                    lineEnd = pos - 2;
                                    wordWidth = 0;
                                    break;
                                }
                                if (code == ESCAPE_CODES[1]) {
                                    pos++;
                                    yPos = h;
                                    escaped = true;
                                    nextStart = pos;
                                    lineEnd = pos - 2;
                                    wordWidth = 0;
                                    break;
                                }
                            }
                            wordWidth += font.charWidth(localText[pos < textLen ? pos : textLen - 1]);
                        }
                        if (pos >= textLen && !escaped) {
                            lineEnd = textLen;
                        }
                        escaped = false;
                        tempEndBuffer[currentLineNumber - 1] = lineEnd;
                        yPos += lineHeight;
                    }
                }

                lineStarts = new int[currentLineNumber];
                System.arraycopy(tempStartBuffer, 0, lineStarts, 0, currentLineNumber);
                lineEnds = new int[currentLineNumber];
                System.arraycopy(tempEndBuffer, 0, lineEnds, 0, currentLineNumber);

                pageStarts = new int[totalPages];
                System.arraycopy(pageBuffer, 0, pageStarts, 0, totalPages);

                lineCount = currentLineNumber;
                pageCount = totalPages;
                contentHeight = lineHeight * currentLineNumber + 10;
                return;
        }
    }

    /** Loads a single tagged text section without appending extra
     *  characters. */
    public final void load(String filename, int sectionIndex) {
        // Passes no suffix, so sectionIndex must be 0 to 4; index 5 needs a suffix to append.
        loadText(filename, sectionIndex, null);
    }

    private void loadText(String resourceName, int sectionTagIndex, String extraSuffix) {
        DataInputStream dis = null;
        try {
            // Looking up through the String class resolves a name without a leading '/' against
            // the java/lang package.
            dis = new DataInputStream("a".getClass().getResourceAsStream(resourceName));
            // Build the tag name; the last tag gets the suffix appended
            int tagLength = TextPager.TAG_LETTERS[sectionTagIndex].length;
            char[] tagChars;

            // Index 5 matches markers of 'D' followed by the suffix; suffix "3" matches </D3>.
            if (sectionTagIndex == 5) {
                int baseLength = tagLength;
                tagLength += extraSuffix.length();
                tagChars = new char[tagLength];
                System.arraycopy(TextPager.TAG_LETTERS[sectionTagIndex], 0, tagChars, 0,
                                 baseLength);
                char[] extra = extraSuffix.toCharArray();
                System.arraycopy(extra, 0, tagChars, baseLength, extra.length);
            } else {
                tagChars = new char[tagLength];

                System.arraycopy(TextPager.TAG_LETTERS[sectionTagIndex], 0, tagChars, 0,
                                 tagLength);
            }

            // Marker names of up to 9 characters fit the tag buffer together with the closing '>'.
            // A section holds at most 1024 characters.
            char[] tagBuf = new char[10];
            char[] textBuf = new char[1024];
            int tagBufPos = 0;
            int textPos = 0;
            boolean inSection = false;
            boolean closingTagFound = false;
            boolean textFound = false;

            // The first character of the resource is skipped
            readChar(dis);
            // The end of the resource ends the scan through EOFException. An unclosed section
            // keeps what was read; a missing one leaves zero characters.
            try {
                // Scan resource and collect text between the two matching markers
                while (true) {
                    char ch;
                    if ((ch = readChar(dis)) != '\n' && ch != '\r') {
                        // Marker characters never reach the text. A '<' not followed by '/' is
                        // dropped; the character after it is stored only once text has started.
                        if (ch == '<') {
                            if ((ch = readChar(dis)) == '/') {
                                do {
                                    tagBuf[tagBufPos++] = readChar(dis);
                                } while (tagBuf[tagBufPos - 1] != '>');
                                // The count drops the '>'; only a name of exactly the tag's length
                                // is compared.
                                if (--tagBufPos == tagLength) {
                                    for (int idx = 0; idx < tagBufPos; idx++) {
                                        if (tagBuf[idx] != tagChars[idx]) {
                                            tagBufPos = 0;
                                            break;
                                        }
                                    }
                                    // The first matching marker opens the section and the second
                                    // closes it; other markers do not change state.
                                    if (tagBufPos != 0) {
                                        if (inSection) {
                                            closingTagFound = true;
                                        } else {
                                            inSection = true;
                                        }
                                    }
                                }
                                tagBufPos = 0;
                                continue;
                            }
                        } else if (inSection) {
                            // textFound stays false until the first ordinary character after the
                            // opening marker, so nothing from that marker is stored.
                            textFound = true;
                        }
                        if (inSection && textFound) {
                            // Stops after the closing marker, before anything past it is stored.
                            if (closingTagFound) {
                                break;
                            }
                            textBuf[textPos++] = ch;
                        }
                    }
                }
            } catch (EOFException eofexception) {
            }
            dis.close();
            // The old array is dropped before the new one is allocated, and gc() is requested once
            // the 1024-character buffer is no longer needed.
            text = null;
            textLength = textPos;
            text = new char[textLength];
            System.arraycopy(textBuf, 0, text, 0, textLength);

            System.gc();
            return;
        } catch (IOException _ex) {
            // I/O failures surface as IllegalArgumentException, once the stream is closed.
            try {
                dis.close();
            } catch (IOException e) {
            }
            throw new IllegalArgumentException();

        }
    }

    /** Reads one two-byte character, low byte first. */
    private static char readChar(DataInputStream stream) throws IOException {
        int low = stream.read();
        int high = stream.read();
        // Either byte missing means end of stream; a trailing odd byte is ignored.
        if ((low | high) < 0) {
            throw new EOFException();
        }
        // Low byte first: bytes 0x41, 0x00 give 'A'.
        return (char) ((high << 8) + low);
    }

}

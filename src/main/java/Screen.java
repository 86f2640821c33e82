/*
 * Interprets pages of packed little-endian element records as a retained display list. loadPages
 * reads every page from an archive and indexes where each record starts; drawElements walks a
 * page, decodes each record into shared static fields through loadElement and executeOpcode, and
 * draws sprites, text, fills, lines, gradients, arcs, nested sub-pages and a scrolling item list.
 * Setters edit one record in place: seekElement decodes it into the statics, one field is changed,
 * and saveElement encodes the statics back. A page's background prefix can be cached in a back
 * image and redrawn only inside queued dirty rectangles, and animated elements get animators from
 * 60 keyed slots.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends Utils, whose static drawing helpers and currentGraphics target every draw path uses. All
 * state here is static and shared by every caller, so there is one set of loaded pages and one
 * current element at a time.
 */
public class Screen extends Utils {

    /**
     * Dirty rectangles stored as x, y, width, height quadruples; a width of -1 after the last one
     * ends the list, and -1 at index 2 means the list is empty.
     */
    private static short[] clipRects;
    /**
     * Index of the next free slot in clipRects; it starts at 0, grows by 4 per rectangle and is
     * reset to 0, so it is always a multiple of 4.
     */
    private static int clipCount;
    /**
     * Number of element records on each page as counted by loadPages; it sizes that page's offset,
     * key and string arrays.
     */
    private static int[] pageItemCounts;

    private static boolean animationsEnabled;
    private static SpriteSheet[] sprites;
    private static SpriteSheet[] textRenderers;
    /**
     * Raw record bytes of each page, indexed by page number; saveElement rewrites these bytes in
     * place, so edits last until the pages are loaded again.
     */
    private static byte[][] pageData;
    /**
     * Start offset in pageData of every element record, so seekElement can jump straight to
     * element i without walking the page.
     */
    private static short[][] pageOffsets;
    /**
     * Low 8 bits of each element's key, searched by hasLink to turn a linkKey into an element
     * index.
     */
    private static byte[][] pageKeys;
    /**
     * Operand length in bytes of each opcode after its 7-byte header. Each entry equals what
     * executeOpcode reads for that opcode, e.g. opcode 0 reads 1+2+1+1+1+1 = 7 and opcode 17 reads
     * one byte more than opcode 12. It is used to step over records that do not need decoding.
     */
    private static int[] opcodeSkipSizes = new int[19];
    /**
     * currentData with dataPos is the single read/write cursor shared by every read and write
     * helper; selectPage points it at a page.
     */
    private static byte[] currentData;
    private static int currentPage;
    static int dataPos;
    /**
     * Together with most fields below, up to scrollStep, holds the most recently decoded element.
     * Any seek overwrites them, so read them right after seekElement and before the next seek.
     */
    static int opcode;
    static int elementIndex;
    private static int elementKey;
    /**
     * Decoded from an opcode 11 record; true marks the record that ends a page's background
     * prefix.
     */
    private static boolean endOfPage;
    static boolean visible;
    private static boolean selected;
    private static boolean screenClip;
    private static boolean intersectClip;
    private static boolean upperCase;
    /**
     * Element position in page coordinates: the stored offset plus the page base taken from
     * pageSteps.
     */
    static int offsetX;
    static int offsetY;
    static int width;
    static int height;
    private static int arcStart;
    private static int arcEnd;
    static int x0;
    private static int y0;
    private static int x1;
    private static int y1;
    private static int x2;
    private static int y2;
    static int spriteIndex;
    static int frameIndex;
    static int animIndex;
    private static int animParam;
    private static int alignH;
    private static int alignV;
    static int textIndex;
    private static int textParam;
    private static int fontStyle;
    private static int lineStart;
    private static int lineMax;
    private static int lineSpacing;
    private static int wrapMode;
    /**
     * Alternate state of an opcode 12 or 17 element; it selects frameIndex + 1 when drawing and
     * animation animIndex + 1 when an animator is built.
     */
    private static boolean alternate;
    /**
     * Stored only by opcode 17; when alternate is false it selects frameIndex + 2.
     */
    static boolean altFrameFlag;
    private static boolean useAltFrame;
    private static int spriteFrameA;
    private static int spriteFrameB;
    private static int colorArgb;
    private static int colorB;
    private static int colorC;
    private static int gradientStep;
    private static boolean rounded;
    private static boolean wrapText;
    private static int strokeWidth;
    private static int strokeStyle;
    static int subPage;
    /**
     * Key of another element on the same page that follows this element; -1 means none.
     */
    private static int linkKey;
    private static int linkOffsetX;
    private static int linkOffsetY;
    private static int repeatDir;
    private static int scrollX;
    private static int scrollStep;
    /**
     * Two shorts per page, base x then base y, which loadElement adds to every element offset of
     * that page and saveElement subtracts again.
     */
    private static short[] pageSteps;
    private static int baseX;
    public static int baseY;
    private static String pageName;
    private static int pageCount;
    private static int[] tmpRect;
    private static int[] tmpRect2;
    private static Seat[] animators;
    private static int[] animatorKeys;
    /**
     * True while a back image is set; drawElements then renders background prefixes into
     * backGraphics and skips them when drawing to the screen.
     */
    private static boolean hasImage;
    private static Image backImage;
    private static Graphics backGraphics;
    /**
     * Per page, the number of elements before its end-of-page marker. A negative value means the
     * prefix still has to be rendered into the back image, a positive one that it has been, and 0
     * that the page has no prefix.
     */
    private static byte[] pageFlagBytes;
    /**
     * Per page and element, cached text for text elements, filled by getText or setText and
     * cleared by setTextIndex or resetStrings.
     */
    private static String[][] pageStrings;
    /**
     * List scroll offset added along the layout axis when opcode 15 draws the list; scrollMax is
     * its lower bound as computed by addListItem.
     */
    static int scrollOffset;
    static int scrollMax;
    static int itemCount;
    static int hlA;
    static int hlB;
    static int hlC;
    /**
     * listPage is -1 while no list is active. listPage and listElement name the viewport element,
     * listTargetPage the page drawn once per item, and listPos the element of that page whose size
     * is one item cell.
     */
    static int listPage;
    static int listElement;
    static int listTargetPage;
    private static int listHighlight;
    static int listPos;
    /**
     * Items per row for vertical lists or per column otherwise, as computed by beginList, and
     * never below 1.
     */
    static int columns;
    static boolean vertical;
    static boolean unusedFlag;
    /**
     * Up to 50 registered item properties, each stored as {int[]{element, property type}, values
     * array}; listSize counts how many are in use.
     */
    private static Object[][] listItems;
    private static int listSize;
    /**
     * Set by list drawing right before setTextIndex so that call keeps the ticker scroll position;
     * setTextIndex clears it again.
     */
    private static boolean ignoreNextSet;

    static {
        animationsEnabled = true;
        tmpRect = new int[4];
        tmpRect2 = new int[4];
        // -1 means no list is active, so opcode 15 elements draw nothing.
        listPage = -1;
        listItems = new Object[50][2];
        listSize = 0;
        ignoreNextSet = false;
    }

    /**
     * Clears the back image and fills opcodeSkipSizes. loadPages and drawElements step over
     * undecoded records with that table, so an instance must be constructed before either of them
     * runs.
     */
    public Screen(final Object o, final Object o2) {
        super(o, o2);
        setBackImage(null);
        Screen.opcodeSkipSizes[0] = 7;
        Screen.opcodeSkipSizes[1] = 4;
        Screen.opcodeSkipSizes[2] = 0;
        Screen.opcodeSkipSizes[3] = 11;
        Screen.opcodeSkipSizes[4] = 24;
        Screen.opcodeSkipSizes[5] = 10;
        Screen.opcodeSkipSizes[6] = 15;
        Screen.opcodeSkipSizes[7] = 4;
        Screen.opcodeSkipSizes[8] = 22;
        Screen.opcodeSkipSizes[9] = 15;
        Screen.opcodeSkipSizes[10] = 6;
        Screen.opcodeSkipSizes[11] = 1;
        Screen.opcodeSkipSizes[12] = 16;
        Screen.opcodeSkipSizes[17] = 17;
        Screen.opcodeSkipSizes[13] = 12;
        Screen.opcodeSkipSizes[14] = 0;
        Screen.opcodeSkipSizes[15] = 4;
        Screen.opcodeSkipSizes[16] = 24;
        Screen.opcodeSkipSizes[18] = 13;
    }

    private static byte readByte() {
        return Screen.currentData[Screen.dataPos++];
    }

    private static int readUnsignedByte() {
        return Screen.currentData[Screen.dataPos++] & 0xFF;
    }

    private static void writeByte(final int n) {
        Screen.currentData[Screen.dataPos++] = (byte) n;
    }

    private static void writeBoolean(final boolean b) {
        writeByte(b ? 1 : 0);
    }

    private static boolean readBoolean() {
        return readUnsignedByte() != 0;
    }

    /**
     * Reads a little-endian 16-bit value and sign-extends it: bytes 0xFE then 0xFF give -2, where
     * readUnsignedShort returns 65534 for the same bytes.
     */
    private static int readShort() {
        return (short) ((Screen.currentData[Screen.dataPos++] & 0xFF) | (Screen.currentData[Screen.dataPos++] & 0xFF) << 8);
    }

    private static int readUnsignedShort() {
        return (Screen.currentData[Screen.dataPos++] & 0xFF) | (Screen.currentData[Screen.dataPos++] & 0xFF) << 8;
    }

    /**
     * Writes the low 16 bits low byte first, the layout both short readers expect; higher bits are
     * dropped.
     */
    private static void writeShort(final int n) {
        Screen.currentData[Screen.dataPos++] = (byte) n;
        Screen.currentData[Screen.dataPos++] = (byte) (n >> 8);
    }

    /**
     * Only moves the cursor; a length that differs from the record's real operand size leaves
     * every following record misread.
     */
    private static void skipBytes(final int n) {
        Screen.dataPos += n;
    }

    /**
     * Decodes the 7-byte header each record starts with: opcode byte, 16-bit key, then signed x
     * and y offsets to which the current page's base is added. It leaves dataPos at the operand
     * bytes, which executeOpcode or skipBytes must consume next.
     */
    public static void loadElement(final int elementIndex) {
        Screen.opcode = readByte();
        Screen.elementKey = readUnsignedShort();
        Screen.elementIndex = elementIndex;
        Screen.offsetX = readShort();
        Screen.offsetY = readShort();
        Screen.offsetX += Screen.baseX;
        Screen.offsetY += Screen.baseY;
    }

    public static void executeOpcode(final int n) {
        // selected and linkKey are cleared for every element because only opcodes 12 and 17 carry
        // them. All other statics keep the previous element's values when an opcode does not read
        // them.
        Screen.selected = false;
        Screen.linkKey = -1;
        // Operands are read in their stored order, and saveElement writes them back in the same
        // order; adding or moving a field means changing both switches and opcodeSkipSizes
        // together.
        switch (n) {
            default: {
                break;
            }
            case 12:
            case 17: {
                Screen.spriteIndex = readUnsignedByte();
                Screen.frameIndex = readShort();
                Screen.visible = readBoolean();
                // Only opcode 17 records carry this byte; for opcode 12 the flag reads as false
                // and no byte is consumed.
                Screen.altFrameFlag = ((n == 17) ? readBoolean() : false);
                Screen.spriteFrameA = readByte();
                Screen.animIndex = readByte();
                Screen.selected = readBoolean();
                Screen.spriteFrameB = readByte();
                Screen.linkKey = readShort();
                Screen.linkOffsetX = readShort();
                Screen.linkOffsetY = readShort();
                Screen.useAltFrame = readBoolean();
                Screen.alternate = readBoolean();
                break;
            }
            case 0: {
                Screen.spriteIndex = readUnsignedByte();
                Screen.frameIndex = readShort();
                Screen.visible = readBoolean();
                Screen.spriteFrameA = readByte();
                Screen.animIndex = readByte();
                Screen.animParam = readByte();
                break;
            }
            case 11: {
                Screen.endOfPage = readBoolean();
                break;
            }
            case 1: {
                Screen.width = readUnsignedShort();
                Screen.height = readUnsignedShort();
                break;
            }
            case 18: {
                Screen.width = readUnsignedShort();
                Screen.height = readUnsignedShort();
                Screen.spriteIndex = readUnsignedByte();
                Screen.textIndex = readShort();
                Screen.visible = readBoolean();
                Screen.spriteFrameA = readByte();
                Screen.scrollStep = readUnsignedByte();
                Screen.scrollX = readShort();
                Screen.upperCase = readBoolean();
                break;
            }
            case 15: {
                Screen.width = readUnsignedShort();
                Screen.height = readUnsignedShort();
                break;
            }
            case 7: {
                // Opcode 7 stores visibility as a 16-bit value, and only exactly 1 reads as
                // visible.
                Screen.visible = (readUnsignedShort() == 1);
                Screen.subPage = readShort();
                break;
            }
            case 3: {
                Screen.spriteIndex = readUnsignedByte();
                Screen.textIndex = readShort();
                Screen.visible = readBoolean();
                Screen.useAltFrame = readBoolean();
                Screen.alignH = readUnsignedByte();
                Screen.alignV = readUnsignedByte();
                Screen.spriteFrameA = readByte();
                Screen.spriteFrameB = readByte();
                Screen.textParam = readByte();
                Screen.upperCase = readBoolean();
                break;
            }
            case 10: {
                Screen.width = readUnsignedShort();
                Screen.height = readUnsignedShort();
                Screen.screenClip = readBoolean();
                Screen.intersectClip = readBoolean();
                break;
            }
            case 5: {
                Screen.visible = readBoolean();
                Screen.width = readUnsignedShort();
                Screen.height = readUnsignedShort();
                // Four bytes packed as alpha, red, green and blue from the high byte down.
                Screen.colorArgb = ((readUnsignedByte() << 24) | (readUnsignedByte() << 16) | (readUnsignedByte() << 8) | readUnsignedByte());
                Screen.rounded = readBoolean();
                break;
            }
            case 8: {
                Screen.x0 = readUnsignedShort();
                Screen.y0 = readUnsignedShort();
                Screen.x1 = readUnsignedShort();
                Screen.y1 = readUnsignedShort();
                Screen.x2 = readUnsignedShort();
                Screen.y2 = readUnsignedShort();
                // Opcode 8 stores each of the four color channels as a 16-bit value, packed here
                // into one int in the same alpha-first order.
                Screen.colorArgb = ((readUnsignedShort() << 24) | (readUnsignedShort() << 16) | (readUnsignedShort() << 8) | readUnsignedShort());
                Screen.visible = (readUnsignedShort() == 1);
                break;
            }
            case 4: {
                Screen.width = readUnsignedShort();
                Screen.height = readUnsignedShort();
                Screen.fontStyle = readByte();
                Screen.spriteIndex = readUnsignedByte();
                Screen.textIndex = readShort();
                Screen.visible = readBoolean();
                Screen.useAltFrame = readBoolean();
                Screen.alignH = readUnsignedByte();
                Screen.alignV = readUnsignedByte();
                Screen.spriteFrameA = readByte();
                Screen.spriteFrameB = readByte();
                Screen.textParam = readByte();
                Screen.lineStart = readShort();
                Screen.lineMax = readShort();
                Screen.lineSpacing = readShort();
                Screen.wrapMode = readByte();
                Screen.wrapText = readBoolean();
                Screen.upperCase = readBoolean();
                break;
            }
            case 9: {
                Screen.x0 = readUnsignedShort();
                Screen.y0 = readUnsignedShort();
                Screen.x1 = readUnsignedShort();
                Screen.y1 = readUnsignedShort();
                Screen.colorArgb = ((readUnsignedByte() << 24) | (readUnsignedByte() << 16) | (readUnsignedByte() << 8) | readUnsignedByte());
                Screen.width = readUnsignedByte();
                Screen.repeatDir = readUnsignedByte();
                Screen.visible = readBoolean();
                break;
            }
            case 16: {
                Screen.x0 = readUnsignedShort();
                Screen.y0 = readUnsignedShort();
                Screen.x1 = readUnsignedShort();
                Screen.y1 = readUnsignedShort();
                Screen.colorArgb = ((readUnsignedByte() << 24) | (readUnsignedByte() << 16) | (readUnsignedByte() << 8) | readUnsignedByte());
                Screen.gradientStep = readUnsignedByte();
                Screen.colorB = ((readUnsignedByte() << 24) | (readUnsignedByte() << 16) | (readUnsignedByte() << 8) | readUnsignedByte());
                Screen.colorC = ((readUnsignedByte() << 24) | (readUnsignedByte() << 16) | (readUnsignedByte() << 8) | readUnsignedByte());
                Screen.width = readUnsignedByte();
                Screen.repeatDir = readUnsignedByte();
                Screen.visible = readBoolean();
                break;
            }
            case 6: {
                Screen.visible = readBoolean();
                Screen.width = readUnsignedShort();
                Screen.height = readUnsignedShort();
                Screen.colorArgb = ((readUnsignedByte() << 24) | (readUnsignedByte() << 16) | (readUnsignedByte() << 8) | readUnsignedByte());
                Screen.colorB = ((readUnsignedByte() << 24) | (readUnsignedByte() << 16) | (readUnsignedByte() << 8) | readUnsignedByte());
                // A stored 0 becomes 4 and any other byte becomes 16; saveElement writes 4 back as
                // 0 and everything else as 1.
                Screen.strokeWidth = ((readUnsignedByte() == 0) ? 4 : 16);
                Screen.strokeStyle = readUnsignedByte();
                break;
            }
            case 13: {
                Screen.width = readUnsignedShort();
                Screen.height = readUnsignedShort();
                // Opcode 13 stores only three color bytes, so the packed color has a zero top
                // byte.
                Screen.colorArgb = ((readUnsignedByte() << 16) | (readUnsignedByte() << 8) | readUnsignedByte());
                Screen.arcStart = readShort();
                Screen.arcEnd = readShort();
                Screen.visible = readBoolean();
                break;
            }
            case 14:
            case 2:
                break;
        }
    }

    /**
     * Makes the page current, resets the cursor to its start, loads its base x and y, and returns
     * its byte length, which every record loop uses as its end.
     */
    public static int selectPage(final int currentPage) {
        Screen.currentPage = currentPage;
        Screen.currentData = Screen.pageData[currentPage];
        Screen.dataPos = 0;
        Screen.baseX = Screen.pageSteps[currentPage << 1];
        Screen.baseY = Screen.pageSteps[(currentPage << 1) + 1];
        return Screen.currentData.length;
    }

    /**
     * Decodes one element into the statics without moving the caller's cursor. It does switch
     * currentPage, currentData and the base, so code walking a different page must call selectPage
     * again afterwards.
     */
    public static void seekElement(final int currentPage, final int elementIndex) {
        final int dataPos = Screen.dataPos;
        selectPage(currentPage);
        Screen.dataPos = Screen.pageOffsets[currentPage][elementIndex];
        loadElement(elementIndex);
        executeOpcode(Screen.opcode);
        Screen.dataPos = dataPos;
    }

    /**
     * Writes the statics back over element n2's record on page n. The opcode and key are read, not
     * written, so only position and operands can change, and fields an opcode does not store are
     * dropped. Typical use is seekElement, change one static, then saveElement.
     */
    public static void saveElement(final int n, final int n2) {
        final int dataPos = Screen.dataPos;
        selectPage(n);
        Screen.dataPos = Screen.pageOffsets[n][n2];
        Screen.opcode = readByte();
        Screen.elementKey = readUnsignedShort();
        Screen.elementIndex = n2;
        // the stored position is relative to the page origin
        writeShort(Screen.offsetX - Screen.baseX);
        writeShort(Screen.offsetY - Screen.baseY);
        switch (Screen.opcode) {
            default:
                break;
            case 0:
                writeByte(Screen.spriteIndex);
                writeShort(Screen.frameIndex);
                writeBoolean(Screen.visible);
                writeByte(Screen.spriteFrameA);
                writeByte(Screen.animIndex);
                writeByte(Screen.animParam);
                break;
            case 1:
                writeShort(Screen.width);
                writeShort(Screen.height);
                break;
            case 18:
                writeShort(Screen.width);
                writeShort(Screen.height);
                writeByte(Screen.spriteIndex);
                writeShort(Screen.textIndex);
                writeBoolean(Screen.visible);
                writeByte(Screen.spriteFrameA);
                writeByte(Screen.scrollStep);
                writeShort(Screen.scrollX);
                writeBoolean(Screen.upperCase);
                break;
            case 15:
                writeShort(Screen.width);
                writeShort(Screen.height);
                break;
            case 7:
                // Written as a 16-bit 1 or 0 to match the read in executeOpcode.
                writeShort(Screen.visible ? 1 : 0);
                writeShort(Screen.subPage);
                break;
            case 3:
                writeByte(Screen.spriteIndex);
                writeShort(Screen.textIndex);
                writeBoolean(Screen.visible);
                writeBoolean(Screen.useAltFrame);
                writeByte(Screen.alignH);
                writeByte(Screen.alignV);
                writeByte(Screen.spriteFrameA);
                writeByte(Screen.spriteFrameB);
                writeByte(Screen.textParam);
                writeBoolean(Screen.upperCase);
                break;
            case 10:
                writeShort(Screen.width);
                writeShort(Screen.height);
                writeBoolean(Screen.screenClip);
                writeBoolean(Screen.intersectClip);
                break;
            case 5: {
                writeBoolean(Screen.visible);
                writeShort(Screen.width);
                writeShort(Screen.height);
                // Splits the packed color back into the four bytes executeOpcode reads, alpha
                // first.
                final int n3 = 0xFF & Screen.colorArgb >> 24;
                final int n4 = 0xFF & Screen.colorArgb >> 16;
                final int n5 = 0xFF & Screen.colorArgb >> 8;
                final int n6 = 0xFF & Screen.colorArgb;
                writeByte(n3);
                writeByte(n4);
                writeByte(n5);
                writeByte(n6);
                writeBoolean(Screen.rounded);
                break;
            }
            case 8: {
                writeShort(Screen.x0);
                writeShort(Screen.y0);
                writeShort(Screen.x1);
                writeShort(Screen.y1);
                writeShort(Screen.x2);
                writeShort(Screen.y2);
                final int n7 = 0xFF & Screen.colorArgb >> 24;
                final int n8 = 0xFF & Screen.colorArgb >> 16;
                final int n9 = 0xFF & Screen.colorArgb >> 8;
                final int n10 = 0xFF & Screen.colorArgb;
                writeShort(n7);
                writeShort(n8);
                writeShort(n9);
                writeShort(n10);
                writeShort(Screen.visible ? 1 : 0);
                break;
            }
            case 4: {
                writeShort(Screen.width);
                writeShort(Screen.height);
                writeByte(Screen.fontStyle);
                writeByte(Screen.spriteIndex);
                writeShort(Screen.textIndex);
                writeBoolean(Screen.visible);
                writeBoolean(Screen.useAltFrame);
                writeByte(Screen.alignH);
                writeByte(Screen.alignV);
                writeByte(Screen.spriteFrameA);
                writeByte(Screen.spriteFrameB);
                writeByte(Screen.textParam);
                writeShort(Screen.lineStart);
                writeShort(Screen.lineMax);
                writeShort(Screen.lineSpacing);
                writeByte(Screen.wrapMode);
                writeBoolean(Screen.wrapText);
                writeBoolean(Screen.upperCase);
                break;
            }
            case 9: {
                writeShort(Screen.x0);
                writeShort(Screen.y0);
                writeShort(Screen.x1);
                writeShort(Screen.y1);
                final int n3 = 0xFF & Screen.colorArgb >> 24;
                final int n4 = 0xFF & Screen.colorArgb >> 16;
                final int n5 = 0xFF & Screen.colorArgb >> 8;
                final int n6 = 0xFF & Screen.colorArgb;
                writeByte(n3);
                writeByte(n4);
                writeByte(n5);
                writeByte(n6);
                // Width is written as one byte for opcode 9, so only its low 8 bits survive.
                writeByte(Screen.width);
                writeByte(Screen.repeatDir);
                writeBoolean(Screen.visible);
                break;
            }
            case 16: {
                writeShort(Screen.x0);
                writeShort(Screen.y0);
                writeShort(Screen.x1);
                writeShort(Screen.y1);
                final int n3 = 0xFF & Screen.colorArgb >> 24;
                final int n4 = 0xFF & Screen.colorArgb >> 16;
                final int n5 = 0xFF & Screen.colorArgb >> 8;
                final int n6 = 0xFF & Screen.colorArgb;
                writeByte(n3);
                writeByte(n4);
                writeByte(n5);
                writeByte(n6);
                writeByte(Screen.gradientStep);
                final int n11 = 0xFF & Screen.colorB >> 24;
                final int n12 = 0xFF & Screen.colorB >> 16;
                final int n13 = 0xFF & Screen.colorB >> 8;
                final int n14 = 0xFF & Screen.colorB;
                writeByte(n11);
                writeByte(n12);
                writeByte(n13);
                writeByte(n14);
                final int n15 = 0xFF & Screen.colorC >> 24;
                final int n16 = 0xFF & Screen.colorC >> 16;
                final int n17 = 0xFF & Screen.colorC >> 8;
                final int n18 = 0xFF & Screen.colorC;
                writeByte(n15);
                writeByte(n16);
                writeByte(n17);
                writeByte(n18);
                // As for opcode 9, width keeps only its low 8 bits here.
                writeByte(Screen.width);
                writeByte(Screen.repeatDir);
                writeBoolean(Screen.visible);
                break;
            }
            case 6: {
                writeBoolean(Screen.visible);
                writeShort(Screen.width);
                writeShort(Screen.height);
                final int n3 = 0xFF & Screen.colorArgb >> 24;
                final int n4 = 0xFF & Screen.colorArgb >> 16;
                final int n5 = 0xFF & Screen.colorArgb >> 8;
                final int n6 = 0xFF & Screen.colorArgb;
                writeByte(n3);
                writeByte(n4);
                writeByte(n5);
                writeByte(n6);
                final int n19 = 0xFF & Screen.colorB >> 24;
                final int n20 = 0xFF & Screen.colorB >> 16;
                final int n21 = 0xFF & Screen.colorB >> 8;
                final int n22 = 0xFF & Screen.colorB;
                writeByte(n19);
                writeByte(n20);
                writeByte(n21);
                writeByte(n22);
                writeByte((Screen.strokeWidth == 4) ? 0 : 1);
                writeByte(Screen.strokeStyle);
                break;
            }
            case 13: {
                writeShort(Screen.width);
                writeShort(Screen.height);
                // Only the three low color bytes are stored for opcode 13, matching the read.
                final int n4 = 0xFF & Screen.colorArgb >> 16;
                final int n5 = 0xFF & Screen.colorArgb >> 8;
                final int n6 = 0xFF & Screen.colorArgb;
                writeByte(n4);
                writeByte(n5);
                writeByte(n6);
                writeShort(Screen.arcStart);
                writeShort(Screen.arcEnd);
                writeBoolean(Screen.visible);
                break;
            }
            case 12:
            case 17: {
                writeByte(Screen.spriteIndex);
                writeShort(Screen.frameIndex);
                writeBoolean(Screen.visible);
                // The extra altFrameFlag byte exists only in opcode 17 records, so opcode 12 must
                // not write it.
                if (Screen.opcode == 17) {
                    writeBoolean(Screen.altFrameFlag);
                }
                writeByte(Screen.spriteFrameA);
                writeByte(Screen.animIndex);
                writeBoolean(Screen.selected);
                writeByte(Screen.spriteFrameB);
                writeShort(Screen.linkKey);
                writeShort(Screen.linkOffsetX);
                writeShort(Screen.linkOffsetY);
                writeBoolean(Screen.useAltFrame);
                writeBoolean(Screen.alternate);
                break;
            }
            case 11: {
                writeBoolean(Screen.endOfPage);
                break;
            }
        }
        Screen.dataPos = dataPos;
    }

    /**
     * Resolves element n2's linkKey to an element on the same page and leaves that element decoded
     * in the statics, while the caller's cursor is kept.
     */
    private static boolean hasLink(final int n, final int n2) {
        seekElement(n, n2);
        // A linkKey of -1 means the element links to no other element.
        if (Screen.linkKey == -1) {
            return false;
        }
        final int dataPos = Screen.dataPos;
        int linked = -1;
        // pageKeys keeps only the low 8 bits of each key, so a linkKey above 255 never matches.
        // When a match is found, the second seekElement leaves every element static, including
        // elementIndex, describing the linked element. Callers rely on that when they save the
        // linked element.
        for (int i = 0; i < Screen.pageKeys[n].length; ++i) {
            if ((Screen.pageKeys[n][i] & 0xFF) == Screen.linkKey) {
                linked = i;
                break;
            }
        }
        if (linked != -1) {
            seekElement(n, linked);
        }
        Screen.dataPos = dataPos;
        return linked != -1;
    }

    /**
     * Sets visibility on element n2 and, when it has a link, on the linked element too. The final
     * seek leaves the statics describing n2 again, which callers such as list drawing rely on.
     */
    public static void setVisible(final int n, final int n2, final boolean visible) {
        seekElement(n, n2);
        Screen.visible = visible;
        saveElement(n, n2);
        if (hasLink(n, n2)) {
            Screen.visible = visible;
            saveElement(n, Screen.elementIndex);
            seekElement(n, n2);
        }
    }

    /**
     * altFrameFlag is stored only in opcode 17 records, so on any other element the new value is
     * not kept.
     */
    public static void setAltFrameFlag(final int n, final int n2, final boolean altFrameFlag) {
        seekElement(n, n2);
        Screen.altFrameFlag = altFrameFlag;
        saveElement(n, n2);
    }

    /**
     * Decodes the element to read the flag, which also makes page n the current page.
     */
    public static boolean isVisible(final int n, final int n2) {
        seekElement(n, n2);
        return Screen.visible;
    }

    /**
     * Both ends are inclusive and an empty range returns at once. Each element is decoded and
     * saved separately, and links are not followed, unlike setVisible.
     */
    public static void setVisibleRange(final int n, int i, final int n2, final boolean visible) {
        if (i > n2) {
            return;
        }
        while (i <= n2) {
            seekElement(n, i);
            Screen.visible = visible;
            saveElement(n, i);
            ++i;
        }
    }

    /**
     * Marks elements i through n2 inclusive as selected; only opcode 12 and 17 records keep the
     * flag, so any other element stays unselected.
     */
    public static void setSelectedRange(final int n, int i, final int n2) {
        if (n2 < 0) {
            return;
        }
        while (i <= n2) {
            seekElement(n, i);
            Screen.selected = true;
            saveElement(n, i);
            ++i;
        }
    }

    /**
     * Switches an opcode 12 or 17 element between its normal and alternate look; elements with any
     * other opcode are left untouched.
     */
    public static void setAlternate(final int n, final int n2, final boolean alternate) {
        seekElement(n, n2);
        if (Screen.opcode != 12 && Screen.opcode != 17) {
            return;
        }
        // Bounds of the normal and alternate frames, which getFrameBounds fills as left, top,
        // right, bottom; their union covers whatever either frame painted.
        Screen.sprites[Screen.spriteIndex].getFrameBounds(Screen.tmpRect, Screen.frameIndex, Screen.offsetX, Screen.offsetY);
        Screen.sprites[Screen.spriteIndex].getFrameBounds(Screen.tmpRect2, Screen.frameIndex + 1, Screen.offsetX, Screen.offsetY);
        final int left = Utils.min(Screen.tmpRect[0], Screen.tmpRect2[0]);
        final int top = Utils.min(Screen.tmpRect[1], Screen.tmpRect2[1]);
        final int right = Utils.max(Screen.tmpRect[2], Screen.tmpRect2[2]);
        final int bottom = Utils.max(Screen.tmpRect[3], Screen.tmpRect2[3]);
        // Converts the union to x, y, width, height, the form addClipRect stores; e.g. left 10 and
        // right 40 give width 30.
        Screen.tmpRect[0] = left;
        Screen.tmpRect[1] = top;
        Screen.tmpRect[2] = right - left;
        Screen.tmpRect[3] = bottom - top;
        // An element inside the page's background prefix lives in the back image, so its area is
        // queued as a dirty rectangle and the page is marked for re-rendering.
        if (n2 < Utils.abs(Screen.pageFlagBytes[n])) {
            addClipRect(Screen.tmpRect[0], Screen.tmpRect[1], Screen.tmpRect[2], Screen.tmpRect[3]);
            setPageFlag(n, true);
        }
        Screen.alternate = alternate;
        // Elements with a second palette swap palettes; otherwise an animated element switches to
        // animation animIndex + 1.
        if (Screen.spriteFrameB != -1) {
            Screen.useAltFrame = alternate;
        }
        else if (Screen.animIndex >= 0) {
            final int findAnimator;
            if ((findAnimator = findAnimator(n, Screen.elementIndex)) >= 0) {
                Screen.animators[findAnimator].setAnimation(Screen.animIndex + (alternate ? 1 : 0), -1);
            }
            // Frees every animator of the page; drawElements rebuilds them on the next draw from
            // the saved records, which by then hold the new alternate flag.
            releaseAnimators(n);
        }
        saveElement(n, n2);
        // The linked element gets the same palette choice and is saved from the statics hasLink
        // left decoded.
        if (hasLink(n, n2)) {
            Screen.useAltFrame = alternate;
            saveElement(n, Screen.elementIndex);
            seekElement(n, n2);
        }
    }

    public static void setSpriteIndex(final int n, final int n2, final int spriteIndex) {
        seekElement(n, n2);
        Screen.spriteIndex = spriteIndex;
        saveElement(n, n2);
    }

    public static void setOffsetX(final int n, final int n2, final int offsetX) {
        seekElement(n, n2);
        Screen.offsetX = offsetX;
        saveElement(n, n2);
    }

    /**
     * Coordinates are page coordinates with the base included; saveElement subtracts the page
     * base, so with base y 40 an offsetY of 60 is stored as 20. setOffsetX and setOffsetY follow
     * the same rule.
     */
    public static void setOffset(final int n, final int n2, final int offsetX, final int offsetY) {
        seekElement(n, n2);
        Screen.offsetX = offsetX;
        Screen.offsetY = offsetY;
        saveElement(n, n2);
    }

    public static void setOffsetY(final int n, final int n2, final int offsetY) {
        seekElement(n, n2);
        Screen.offsetY = offsetY;
        saveElement(n, n2);
    }

    /**
     * Width is stored as a short for most opcodes but as one byte for 9 and 16, where it sets how
     * many parallel lines are drawn.
     */
    public static void setWidth(final int n, final int n2, final int width) {
        seekElement(n, n2);
        Screen.width = width;
        saveElement(n, n2);
    }

    /**
     * Kept only by opcodes 0, 12 and 17, the records that carry a frame index.
     */
    public static void setFrameIndex(final int n, final int n2, final int frameIndex) {
        seekElement(n, n2);
        Screen.frameIndex = frameIndex;
        saveElement(n, n2);
    }

    /**
     * Only opcode 12 and 17 records store the flag; executeOpcode clears it for every other
     * opcode.
     */
    public static void setSelected(final int n, final int n2, final boolean selected) {
        seekElement(n, n2);
        Screen.selected = selected;
        saveElement(n, n2);
    }

    /**
     * Drops the cached string so getText resolves the new index on the next draw, and restarts a
     * ticker at scrollX 0 unless list drawing asked to keep its position.
     */
    public static void setTextIndex(final int n, final int n2, final int textIndex) {
        seekElement(n, n2);
        Screen.textIndex = textIndex;
        Screen.pageStrings[n][n2] = null;
        if (!Screen.ignoreNextSet) {
            Screen.scrollX = 0;
        }
        else {
            Screen.ignoreNextSet = false;
        }
        saveElement(n, n2);
    }

    /**
     * Caches the string directly; getText returns it instead of looking up textIndex until
     * setTextIndex or resetStrings clears it.
     */
    public static void setText(final int n, final int n2, final String s) {
        Screen.pageStrings[n][n2] = s;
    }

    /**
     * Changes only the page's base y; it takes effect at the page's next selectPage, and because
     * stored offsets are relative, all its elements move together.
     */
    public static void setPageStep(final int n, final int n2) {
        Screen.pageSteps[(n << 1) + 1] = (short) n2;
    }

    /**
     * Reads every page from the named archive and builds the per-page indexes in three passes per
     * page: find the background prefix length, record each record's start offset while counting
     * records, then store the offsets and keys.
     */
    public static void loadPages(final String pageName, final int n, final SpriteSheet[] sprites, final SpriteSheet[] textRenderers) {
        Screen.pageName = pageName;
        Screen.pageCount = 97;
        Screen.sprites = sprites;
        Screen.textRenderers = textRenderers;
        Screen.pageData = new byte[Screen.pageCount][];
        Screen.pageSteps = new short[Screen.pageCount << 1];
        Screen.pageFlagBytes = new byte[Screen.pageCount];
        Screen.pageItemCounts = new int[Screen.pageCount];
        Screen.pageOffsets = new short[Screen.pageCount][];
        Screen.pageKeys = new byte[Screen.pageCount][];
        Screen.pageStrings = new String[Screen.pageCount][];
        // The 60 animator slots are created once and survive later calls; drawElements reassigns
        // their contents.
        if (Screen.animators == null) {
            Screen.animators = new Seat[60];
            for (int i = 0; i < 60; ++i) {
                Screen.animators[i] = new Seat();
            }
        }
        if (Screen.animatorKeys == null) {
            Screen.animatorKeys = new int[60];
            for (int j = 0; j < 60; ++j) {
                Screen.animatorKeys[j] = -1;
            }
        }
        (Screen.clipRects = new short[200])[2] = -1;
        Utils.openArchive(Screen.pageName);
        for (int k = 0; k < Screen.pageCount; ++k) {
            if (Screen.pageData[k] == null) {
                Screen.pageData[k] = Utils.readEntry(k);
                // remember how many elements precede the end-of-page marker
                if (Screen.pageFlagBytes[k] == 0) {
                    final int pageLength = selectPage(k);
                    int n2 = 0;
                    // Only opcode 11 needs decoding in this pass; every other record is stepped
                    // over by its operand size.
                    while (Screen.dataPos < pageLength) {
                        loadElement(n2);
                        if (Screen.opcode == 11) {
                            executeOpcode(11);
                            if (Screen.endOfPage) {
                                final int currentPage = Screen.currentPage;
                                // n2 is the marker's element index, which equals the number of
                                // elements before it; setPageFlag then makes it negative so the
                                // prefix is rendered into the back image on the first draw. A
                                // marker at index 0 leaves the flag at 0.
                                Screen.pageFlagBytes[currentPage] = (byte) n2;
                                setPageFlag(currentPage, true);
                                break;
                            }
                        }
                        else {
                            skipBytes(Screen.opcodeSkipSizes[Screen.opcode]);
                        }
                        ++n2;
                    }
                }
                final int pageLength = selectPage(k);
                int n4 = 0;
                int n5 = 0;
                while (Screen.dataPos < pageLength) {
                    // SpriteSheet.tempOffsets is used as scratch space for the start offsets,
                    // because the record count is unknown until this loop ends.
                    SpriteSheet.tempOffsets[n4++] = Screen.dataPos;
                    loadElement(n5);
                    executeOpcode(Screen.opcode);
                    Screen.pageItemCounts[k]++;
                    ++n5;
                }
                Screen.pageStrings[k] = new String[Screen.pageItemCounts[k]];
                Screen.pageOffsets[k] = new short[Screen.pageItemCounts[k]];
                Screen.pageKeys[k] = new byte[Screen.pageItemCounts[k]];
                for (int n3 = 0; n3 < Screen.pageItemCounts[k]; ++n3) {
                    // Offsets are stored as shorts and read back as array indexes, so each page's
                    // data must stay below 32768 bytes. Keys keep only the low 8 bits of each
                    // element's key, and hasLink compares link keys against those bits.
                    Screen.pageOffsets[k][n3] = (short) SpriteSheet.tempOffsets[n3];
                    seekElement(k, n3);
                    Screen.pageKeys[k][n3] = (byte) Screen.elementKey;
                }
            }
        }
        Utils.closeArchive();
    }

    /**
     * Clears every cached string so the next draw reloads text through Utils.getString.
     */
    public static void resetStrings() {
        for (int i = 0; i < Screen.pageCount; ++i) {
            Screen.pageStrings[i] = new String[Screen.pageItemCounts[i]];
        }
    }

    public static int getItemCount(final int n) {
        return Screen.pageItemCounts[n];
    }

    /**
     * Draws page n with its elements offset by n2 and n3, without drawing the back image first.
     */
    public static void drawPage(final Graphics graphics, final int n, final int n2, final int n3) {
        drawPageAt(graphics, n, n2, n3, false);
    }

    /**
     * With pending dirty rectangles, only active pages redraw, once per rectangle, into the back
     * buffer clipped to it, and the graphics argument is not used. Without them the page is drawn
     * straight to graphics.
     */
    public static void drawPageAt(final Graphics graphics, final int n, final int n2, final int n3, final boolean b) {
        if (hasClipRects()) {
            if (!isPageActive(n)) {
                return;
            }
            // redraw the page into the back buffer once per dirty rectangle
            for (int i = 0; i + 2 < Screen.clipRects.length && Screen.clipRects[i + 2] != -1; i += 4) {
                Screen.tmpRect[0] = Screen.clipRects[i];
                Screen.tmpRect[1] = Screen.clipRects[i + 1];
                Screen.tmpRect[2] = Screen.clipRects[i + 2];
                Screen.tmpRect[3] = Screen.clipRects[i + 3];
                Utils.setGraphicsClip(Screen.backGraphics, Screen.tmpRect[0], Screen.tmpRect[1], Screen.tmpRect[2], Screen.tmpRect[3]);
                // Marking the page dirty makes drawElements redraw its background prefix into the
                // back buffer within this clip.
                setPageFlag(n, true);
                drawElements(Screen.backGraphics, n, n2, n3, b, true);
                Utils.setGraphicsClip(Screen.backGraphics, 0, 0, Screen.backImage.getWidth(), Screen.backImage.getHeight());
            }
        }
        else {
            drawElements(graphics, n, n2, n3, b, false);
        }
    }

    /**
     * b draws the back image first. b2 marks the dirty-rectangle pass, in which, when a back image
     * is set, elements other than sub-pages are skipped once the prefix is done.
     */
    private static void drawElements(final Graphics graphics, final int n, final int n2, final int n3, final boolean b, final boolean b2) {
        if (b) {
            Utils.drawImage(graphics, Screen.backImage);
        }
        // The clip saved here is restored at the end, so clips set by opcode 10 records end with
        // the page.
        Game.saveClip();
        // Animators are built once per page, the first time it is drawn. Only opcode 0, 12 and 17
        // records whose animIndex is not -1 get one. Each takes the first free slot under the key
        // page << 16 | element, so page 3 element 5 gets 196613. When all 60 slots are taken, the
        // element gets no animator and is drawn as its still frame.
        if (!hasAnimator(n)) {
            // This walk decodes only records that can animate and steps over the others by their
            // operand size.
            for (int pageLength = selectPage(n), i = 0; Screen.dataPos < pageLength; ++i) {
                loadElement(i);
                if (Screen.opcode == 0 || Screen.opcode == 12 || Screen.opcode == 17) {
                    executeOpcode(Screen.opcode);
                    if (Screen.animIndex == -1) {
                        continue;
                    }
                    int n4 = -1;
                    for (int m = 0; m < 60; ++m) {
                        if (Screen.animatorKeys[m] == -1) {
                            n4 = m;
                            break;
                        }
                    }
                    if (n4 == -1) {
                        continue;
                    }
                    Screen.animatorKeys[n4] = ((n << 16) | Screen.elementIndex);
                    final Seat seat = Screen.animators[n4];
                    seat.setSprite(Screen.sprites[Screen.spriteIndex]);
                    seat.setAnimation(Screen.animIndex + ((Screen.opcode != 0 && Screen.alternate) ? 1 : 0), Screen.animParam);
                }
                else {
                    skipBytes(Screen.opcodeSkipSizes[Screen.opcode]);
                }
            }
        }
        // Utils.currentGraphics is the target all Utils drawing helpers use; it is chosen per
        // element here and restored on exit.
        final Graphics savedGraphics = Utils.currentGraphics;
        final int pageLength = selectPage(n);
        int j = 0;
        while (Screen.dataPos < pageLength) {
            loadElement(j);
            // Screen position: the caller's origin plus the element's page coordinate.
            final int n5 = n2 + Screen.offsetX;
            final int n6 = n3 + Screen.offsetY;
            executeOpcode(Screen.opcode);
            Utils.currentGraphics = graphics;
            // With a back image, elements before the prefix count draw into it while the count is
            // negative; reaching the count flips it positive, and from then on prefix elements,
            // and in the dirty pass all but sub-pages, are skipped. E.g. -3 draws elements 0 to 2
            // into backGraphics, then element 3 flips it to 3.
            if (Screen.hasImage) {
                if (Screen.pageFlagBytes[n] < 0) {
                    if (j < -Screen.pageFlagBytes[n]) {
                        Utils.currentGraphics = Screen.backGraphics;
                    }
                    else {
                        setPageFlag(n, false);
                    }
                }
                if (Screen.pageFlagBytes[n] > 0 && (j <= Screen.pageFlagBytes[n] || b2) && Screen.opcode != 7) {
                    Utils.currentGraphics = null;
                }
            }
            if (Utils.currentGraphics != null) {
                switch (Screen.opcode) {
                    case 0: {
                        if (Screen.visible) {
                            // The palette is set only for a non-negative index; -1 leaves the
                            // sheet's palette as last set.
                            if (Screen.spriteFrameA >= 0) {
                                Screen.sprites[Screen.spriteIndex].setPalette(Screen.spriteFrameA);
                            }
                            // An element with an animator draws the animator's current frame at
                            // the element's position instead of frameIndex.
                            if (Screen.animIndex >= 0 && findAnimator(n, Screen.elementIndex) >= 0) {
                                final Seat animator = Screen.animators[findAnimator(n, Screen.elementIndex)];
                                animator.setPosition(n5, n6);
                                animator.draw();
                                break;
                            }
                            Screen.sprites[Screen.spriteIndex].drawFrame(Utils.currentGraphics, Screen.frameIndex, n5, n6);
                        }
                        break;
                    }
                    case 18: {
                        if (Screen.visible && getText(n, j) != null) {
                            Game.saveClip();
                            Utils.setClip(n5, n6, Screen.width, Screen.height);
                            String upperCase = getText(n, j);
                            if (Screen.upperCase) {
                                upperCase = upperCase.toUpperCase();
                            }
                            Screen.textRenderers[Screen.spriteIndex].measureText(upperCase);
                            Screen.textRenderers[Screen.spriteIndex].setPalette(Screen.spriteFrameA);
                            // measureText leaves the measured string's width in
                            // SpriteSheet.textWidth.
                            final int textWidth = SpriteSheet.textWidth;
                            if (textWidth > Screen.width) {
                                // text wider than the box scrolls as a ticker
                                Screen.textRenderers[Screen.spriteIndex].drawString(graphics, upperCase, n5 + Screen.width + Screen.scrollX, n6 + (Screen.height >> 1), 6);
                                // The ticker moves 2 * scrollStep per draw until it has moved half
                                // the box width, then scrollStep, and starts over once the text
                                // has fully left. E.g. width 60 and step 2 move 4 per draw down to
                                // -30, then 2. The position is saved so it carries to the next
                                // draw.
                                Screen.scrollX -= ((Screen.scrollX > -(Screen.width >> 1)) ? (Screen.scrollStep << 1) : Screen.scrollStep);
                                if (Screen.scrollX < -(textWidth + Screen.width)) {
                                    Screen.scrollX = 0;
                                }
                                saveElement(n, j);
                            }
                            else {
                                Screen.textRenderers[Screen.spriteIndex].drawString(graphics, upperCase, n5 + (Screen.width >> 1), n6 + (Screen.height >> 1), 3);
                            }
                            Game.restoreClip();
                        }
                        break;
                    }
                    case 10: {
                        // screenClip picks screen coordinates, which include the caller's origin,
                        // over page-relative ones without the base. intersectClip picks
                        // intersecting the current clip over replacing it. The clip stays in force
                        // for the following elements until drawElements restores it at the end.
                        if (Screen.screenClip) {
                            if (Screen.intersectClip) {
                                Utils.clipRect(n5, n6, Screen.width, Screen.height);
                                break;
                            }
                            Utils.setClip(n5, n6, Screen.width, Screen.height);
                            break;
                        }
                        else {
                            if (Screen.intersectClip) {
                                Utils.clipRect(Screen.offsetX - Screen.baseX, Screen.offsetY - Screen.baseY, Screen.width, Screen.height);
                                break;
                            }
                            Utils.setClip(Screen.offsetX - Screen.baseX, Screen.offsetY - Screen.baseY, Screen.width, Screen.height);
                            break;
                        }
                    }
                    case 5: {
                        if (Screen.visible) {
                            // The shift gives -1 only for a top byte of 0xFF; only such colors can
                            // take the drawRoundRect path, and every other case fills the box.
                            if (Screen.colorArgb >> 24 == -1) {
                                Utils.setColor(Screen.colorArgb);
                                if (Screen.rounded) {
                                    Utils.drawRoundRect(n5, n6, Screen.width - 1, Screen.height - 1, 10);
                                    break;
                                }
                                Utils.fillRect(n5, n6, Screen.width, Screen.height);
                                break;
                            }
                            else {
                                Utils.setColor(Screen.colorArgb);
                                Utils.fillRect(n5, n6, Screen.width, Screen.height);
                                break;
                            }
                        }
                        break;
                    }
                    case 6: {
                        if (Screen.visible) {
                            Utils.fillGradient(n5, n6, Screen.width, Screen.height, Screen.colorArgb, Screen.colorB, Screen.strokeWidth);
                        }
                        break;
                    }
                    case 4: {
                        final String text;
                        if (Screen.visible && (text = getText(n, j)) != null) {
                            // A negative fontStyle means the renderer's default style.
                            if (Screen.fontStyle >= 0) {
                                Screen.textRenderers[Screen.spriteIndex].setStyle(Screen.fontStyle);
                            }
                            else {
                                Screen.textRenderers[Screen.spriteIndex].resetStyle();
                            }
                            // useAltFrame picks spriteFrameB as the palette instead of
                            // spriteFrameA.
                            Screen.textRenderers[Screen.spriteIndex].setPalette(Screen.useAltFrame ? Screen.spriteFrameB : Screen.spriteFrameA);
                            String upperCase2 = text;
                            if (Screen.upperCase) {
                                upperCase2 = text.toUpperCase();
                            }
                            // Element 0 of the result is read below as the line count; the whole
                            // array is handed on to drawLines.
                            final short[] lines = Screen.textRenderers[Screen.spriteIndex].splitLines(upperCase2, Screen.width, Screen.wrapText);
                            int n7 = n5;
                            int n8 = n6;
                            // Alignment bits move the anchor point inside the box: 0x8 to the
                            // right edge, 0x1 to the middle, 0x20 to the bottom and 0x2 to the
                            // vertical middle.
                            if ((Screen.alignH & 0x8) != 0x0) {
                                n7 += Screen.width;
                            }
                            else if ((Screen.alignH & 0x1) != 0x0) {
                                n7 += Screen.width >> 1;
                            }
                            if ((Screen.alignV & 0x20) != 0x0) {
                                n8 += Screen.height;
                            }
                            else if ((Screen.alignV & 0x2) != 0x0) {
                                n8 += Screen.height >> 1;
                            }
                            if (Screen.wrapMode != -1) {
                                final short n9;
                                if ((n9 = lines[0]) > 1 && n9 * Screen.textRenderers[Screen.spriteIndex].getLineHeight() + (n9 - 1) * Screen.textRenderers[Screen.spriteIndex].getLineSpacing() > Screen.height) {
                                    Screen.lineMax = Screen.height / (Screen.textRenderers[Screen.spriteIndex].getLineHeight() + Screen.textRenderers[Screen.spriteIndex].getLineSpacing());
                                    Screen.lineStart = ((Screen.wrapMode == 0) ? 0 : (n9 - Screen.lineMax));
                                }
                            }
                            Screen.textRenderers[Screen.spriteIndex].drawLines(Utils.currentGraphics, upperCase2, lines, n7 - 2, n8, Screen.lineStart, Screen.lineMax, Screen.alignH | Screen.alignV, Screen.lineSpacing);
                        }
                        // The style is reset even when nothing was drawn, so later text does not
                        // inherit fontStyle.
                        Screen.textRenderers[Screen.spriteIndex].resetStyle();
                        break;
                    }
                    case 8: {
                        if (Screen.visible) {
                            // Triangle and line points are stored relative to the page, so the
                            // page base and the caller's origin are added in place of the element
                            // offset.
                            final int n7 = Screen.baseX + n2;
                            final int n8 = Screen.baseY + n3;
                            Utils.setColor(Screen.colorArgb);
                            Utils.fillTriangle(Screen.x0 + n7, Screen.y0 + n8, Screen.x1 + n7, Screen.y1 + n8, Screen.x2 + n7, Screen.y2 + n8);
                        }
                        break;
                    }
                    case 9: {
                        if (Screen.visible) {
                            final int n7 = Screen.baseX + n2;
                            final int n8 = Screen.baseY + n3;
                            final int n10 = Screen.x0 + n7;
                            final int n11 = Screen.y0 + n8;
                            final int n12 = Screen.x1 + n7;
                            final int n13 = Screen.y1 + n8;
                            // Any color whose top byte is not 0xFF is drawn blended.
                            final int n14 = (Screen.colorArgb >> 24 != -1) ? 1 : 0;
                            if (n14 != 0) {
                                Utils.drawBlendedLine(Utils.currentGraphics, n10, n11, n12, n13, Screen.colorArgb);
                            }
                            else {
                                Utils.setColor(Screen.colorArgb);
                                Utils.drawLine(n10, n11, n12, n13);
                            }
                            // width is the number of parallel lines; repeatDir 0 stacks them
                            // vertically and any other value horizontally. Offsets go 1, -1, 2,
                            // -2, 3 and so on, so width 4 adds lines at +1, -1 and +2.
                            if (Screen.width > 1) {
                                final int n15 = (Screen.repeatDir == 0) ? 0 : 1;
                                final int n16 = 1 - n15;
                                int n17 = 1;
                                // extra lines alternate on both sides of the first one
                                for (int k = 0; k < Screen.width - 1; ++k) {
                                    final int n18 = n17 * n15;
                                    final int n19 = n17 * n16;
                                    if (n14 != 0) {
                                        Utils.drawBlendedLine(Utils.currentGraphics, n10 + n18, n11 + n19, n12 + n18, n13 + n19, Screen.colorArgb);
                                    }
                                    else {
                                        Utils.drawLine(n10 + n18, n11 + n19, n12 + n18, n13 + n19);
                                    }
                                    if (k % 2 != 0) {
                                        if (n17 > 0) {
                                            ++n17;
                                        }
                                        else {
                                            --n17;
                                        }
                                    }
                                    n17 = -n17;
                                }
                            }
                        }
                        break;
                    }
                    case 16: {
                        if (Screen.visible) {
                            final int n7 = Screen.baseX + n2;
                            final int n8 = Screen.baseY + n3;
                            final int n10 = Screen.x0 + n7;
                            final int n11 = Screen.y0 + n8;
                            final int n12 = Screen.x1 + n7;
                            final int n13 = Screen.y1 + n8;
                            final int n15 = (Screen.repeatDir == 0) ? 0 : 1;
                            final int n16 = 1 - n15;
                            // The band is width lines wide and centered on the stored line; the
                            // first and last n22 lines are edges, and the lines between use
                            // colorArgb.
                            int n20 = -n15 * (Screen.width >> 1);
                            int n21 = -n16 * (Screen.width >> 1);
                            // Subtraction binds before the shift: width 10 with gradientStep 4
                            // gives 3 edge lines on each side.
                            final int n22 = Screen.width - Screen.gradientStep >> 1;
                            int colorC = Screen.colorC;
                            // The edge color steps by a difference of the whole packed ints. With
                            // colorC 0, colorB 30 and 3 edge lines the step is 10: the first edge
                            // draws 0, 10, 20, then after l = 2 the color is set to 30 and the
                            // step negated, so the far edge draws 20, 10, 0.
                            int n23 = (Screen.colorB - Screen.colorC) / n22;
                            for (int l = 0; l < Screen.width; ++l) {
                                final int n24 = (l >= n22 && l < Screen.width - n22) ? 1 : 0;
                                Utils.setColor(n24 != 0 ? Screen.colorArgb : colorC);
                                Utils.drawLine(n10 + n20, n11 + n21, n12 + n20, n13 + n21);
                                if (n24 == 0) {
                                    if (l == n22 - 1) {
                                        colorC = Screen.colorB;
                                        n23 = -n23;
                                    }
                                    colorC += n23;
                                }
                                n20 += n15;
                                n21 += n16;
                            }
                        }
                        break;
                    }
                    case 13: {
                        if (Screen.visible) {
                            Utils.setColor(Screen.colorArgb);
                            Utils.fillArc(n5, n6, Screen.width, Screen.height, Screen.arcStart, Screen.arcEnd);
                        }
                        break;
                    }
                    case 15: {
                        // List drawing recurses into drawPage for another page, so the current
                        // page, cursor and hasImage are saved and restored around it; hasImage is
                        // turned off so item pages bypass the back-buffer logic.
                        final int currentPage = Screen.currentPage;
                        final int dataPos = Screen.dataPos;
                        final boolean hasImage = Screen.hasImage;
                        Screen.hasImage = false;
                        if (Screen.listPage != -1) {
                            Game.saveClip();
                            // The viewport element gives the clip rectangle and the layout origin,
                            // both in page coordinates without the caller's origin.
                            seekElement(Screen.listPage, Screen.listElement);
                            Utils.setClip(Screen.offsetX, Screen.offsetY, Screen.width, Screen.height);
                            int offsetX = Screen.offsetX;
                            int offsetY = Screen.offsetY;
                            final int listX = Screen.offsetX;
                            final int listY = Screen.offsetY;
                            final int listWidth = Screen.width;
                            final int listHeight = Screen.height;
                            // Scrolling moves the layout origin along the axis the rows advance
                            // in: y for vertical lists, x otherwise.
                            if (Screen.vertical) {
                                offsetY += Screen.scrollOffset;
                            }
                            else {
                                offsetX += Screen.scrollOffset;
                            }
                            // The cell element of the template page gives every item's width and
                            // height.
                            seekElement(Screen.listTargetPage, Screen.listPos);
                            final int width = Screen.width;
                            final int height = Screen.height;
                            int n31 = 0;
                            for (int n32 = 0; n32 < Screen.itemCount; ++n32) {
                                boolean inView = true;
                                // Items entirely outside the viewport are neither updated nor
                                // drawn, but still advance the layout.
                                if ((Screen.vertical && (offsetY > listY + listHeight || offsetY + height < listY)) || (!Screen.vertical && (offsetX >= listX + listWidth || offsetX + width <= listX))) {
                                    inView = false;
                                }
                                // apply the per-item values to the item template
                                for (int n33 = 0; n33 < Screen.listSize && inView; ++n33) {
                                    // Each registered property writes value n32 of its array into
                                    // one template element: type 0 frame, 1 animation, 2 text
                                    // index, 3 width, 4 height, 5 visibility, 6 string, 7
                                    // alternate, 8 palette. The template is drawn right after, so
                                    // each item shows its own values.
                                    final int n34 = ((int[]) Screen.listItems[n33][0])[0];
                                    final int n35 = ((int[]) Screen.listItems[n33][0])[1];
                                    String s = null;
                                    int n36 = 0;
                                    final Object o = Screen.listItems[n33][1];
                                    if (n35 == 6) {
                                        s = ((String[]) o)[n32];
                                    }
                                    else {
                                        n36 = ((int[]) o)[n32];
                                    }
                                    seekElement(Screen.listTargetPage, n34);
                                    switch (n35) {
                                        case 0: {
                                            Screen.frameIndex = n36;
                                            break;
                                        }
                                        case 1: {
                                            Screen.animIndex = n36;
                                            break;
                                        }
                                        case 2: {
                                            // Keeps the ticker position so applying text to the
                                            // shared template per item does not restart its
                                            // scrolling.
                                            Screen.ignoreNextSet = true;
                                            setTextIndex(Screen.listTargetPage, n34, n36);
                                            break;
                                        }
                                        case 3: {
                                            Screen.width = n36;
                                            break;
                                        }
                                        case 4: {
                                            Screen.height = n36;
                                            break;
                                        }
                                        case 5: {
                                            setVisible(Screen.listTargetPage, n34, n36 != 0);
                                            break;
                                        }
                                        case 6: {
                                            setText(Screen.listTargetPage, n34, s);
                                            break;
                                        }
                                        case 7: {
                                            setAlternate(Screen.listTargetPage, n34, n36 != 0);
                                            break;
                                        }
                                        case 8: {
                                            seekElement(Screen.listTargetPage, n34);
                                            Screen.spriteFrameA = n36;
                                            saveElement(Screen.listTargetPage, n34);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    // Saves element n34 from the statics; for types whose setter
                                    // already saved, this writes the same values again.
                                    saveElement(Screen.listTargetPage, n34);
                                    // The element at listHighlight is shown only on the highlighted
                                    // items hlA and hlC, and only while Game.focusActive is set.
                                    if (Screen.listHighlight != -1) {
                                        setVisible(Screen.listTargetPage, Screen.listHighlight, Game.focusActive && (Screen.hlA == n32 || Screen.hlC == n32));
                                    }
                                }
                                int n37;
                                int n38;
                                // Vertical lists fill rows left to right and wrap when the next
                                // cell would pass the viewport width; horizontal lists fill
                                // columns top to bottom. E.g. a viewport 100 wide with cells 30
                                // wide holds 3 per row.
                                if (Screen.vertical) {
                                    n37 = offsetX + n31 * width;
                                    n38 = offsetY;
                                    final int rowCount = (Screen.itemCount - 1) / Screen.columns + 1;
                                    final int row;
                                    // center the items of an incomplete last row
                                    if ((row = n32 / Screen.columns + 1) == rowCount && (row - 1) * Screen.columns + Screen.columns > Screen.itemCount) {
                                        n37 += width / 2;
                                    }
                                    ++n31;
                                    if ((n31 + 1) * width > listWidth) {
                                        n31 = 0;
                                        offsetY += height;
                                    }
                                }
                                else {
                                    n37 = offsetX;
                                    n38 = offsetY + n31 * height;
                                    ++n31;
                                    if ((n31 + 1) * height > listHeight) {
                                        n31 = 0;
                                        offsetX += width;
                                    }
                                }
                                if (inView) {
                                    drawPage(Utils.currentGraphics, Screen.listTargetPage, n37, n38);
                                }
                            }
                            seekElement(Screen.listPage, Screen.listElement);
                            Game.restoreClip();
                        }
                        Screen.hasImage = hasImage;
                        selectPage(currentPage);
                        Screen.dataPos = dataPos;
                        break;
                    }
                    case 3: {
                        if (Screen.visible && getText(n, j) != null) {
                            String upperCase3 = getText(n, j);
                            if (Screen.upperCase) {
                                upperCase3 = upperCase3.toUpperCase();
                            }
                            Screen.textRenderers[Screen.spriteIndex].setPalette(Screen.useAltFrame ? Screen.spriteFrameB : Screen.spriteFrameA);
                            Screen.textRenderers[Screen.spriteIndex].drawString(Utils.currentGraphics, upperCase3, n5, n6, Screen.alignH | Screen.alignV);
                        }
                        break;
                    }
                    case 12:
                    case 17: {
                        if (Screen.visible) {
                            // A non-negative spriteFrameA enables palette selection, with
                            // useAltFrame choosing spriteFrameB.
                            if (Screen.spriteFrameA >= 0) {
                                Screen.sprites[Screen.spriteIndex].setPalette(Screen.useAltFrame ? Screen.spriteFrameB : Screen.spriteFrameA);
                            }
                            if (Screen.animIndex >= 0 && findAnimator(n, Screen.elementIndex) >= 0) {
                                final Seat animator = Screen.animators[findAnimator(n, Screen.elementIndex)];
                                animator.setPosition(n5, n6);
                                animator.draw();
                            }
                            else {
                                // alternate wins over altFrameFlag: frame + 1, else frame + 2,
                                // else frameIndex itself.
                                Screen.sprites[Screen.spriteIndex].drawFrame(Utils.currentGraphics, Screen.alternate ? (Screen.frameIndex + 1) : (Screen.altFrameFlag ? (Screen.frameIndex + 2) : Screen.frameIndex), n5, n6);
                            }
                            int n7;
                            int n8;
                            int n39;
                            int n40;
                            // Frames with modules take their bounds as left, top, right, bottom
                            // from getFrameBounds; others use the frame's stored box. Either way
                            // the center is x plus half the width.
                            if (Screen.sprites[Screen.spriteIndex].getModuleCount(Screen.frameIndex) > 0) {
                                Screen.sprites[Screen.spriteIndex].getFrameBounds(Screen.tmpRect, Screen.frameIndex, 0, 0);
                                n7 = Screen.tmpRect[0];
                                n8 = Screen.tmpRect[1];
                                n39 = Screen.tmpRect[2] - n7;
                                n40 = Screen.tmpRect[3] - n8;
                            }
                            else {
                                n7 = Screen.sprites[Screen.spriteIndex].getFrameX(Screen.frameIndex);
                                n8 = Screen.sprites[Screen.spriteIndex].getFrameY(Screen.frameIndex);
                                n39 = Screen.sprites[Screen.spriteIndex].getFrameWidth(Screen.frameIndex);
                                n40 = Screen.sprites[Screen.spriteIndex].getFrameHeight(Screen.frameIndex);
                            }
                            final int n41 = n7 + (n39 >> 1);
                            final int n42 = n8 + (n40 >> 1);
                            // Computed before hasLink, which replaces offsetX, linkOffsetX and the
                            // other statics with the linked element's values; these are page
                            // coordinates, the form saveElement expects.
                            final int n43 = Screen.offsetX + n41;
                            final int n44 = Screen.offsetY + n42;
                            final int n45 = n43 + Screen.linkOffsetX;
                            final int n46 = n44 + Screen.linkOffsetY;
                            // move the linked element to the sprite's center plus its offset
                            if (hasLink(n, j)) {
                                Screen.offsetX = n45;
                                Screen.offsetY = n46;
                                // After hasLink the statics describe the linked element, so these
                                // checks use its opcode and size. The new position is saved: a
                                // linked element later in the page moves during this draw, and one
                                // earlier in the page only on the next draw.
                                if (Screen.opcode == 4) {
                                    if ((Screen.alignH & 0x8) != 0x0) {
                                        Screen.offsetX += Screen.width;
                                    }
                                    else if ((Screen.alignH & 0x1) != 0x0) {
                                        Screen.offsetX -= Screen.width >> 1;
                                    }
                                    if ((Screen.alignV & 0x20) != 0x0) {
                                        Screen.offsetY += Screen.height;
                                    }
                                    else if ((Screen.alignV & 0x2) != 0x0) {
                                        Screen.offsetY -= Screen.height >> 1;
                                    }
                                }
                                saveElement(n, Screen.elementIndex);
                            }
                        }
                        break;
                    }
                    case 7: {
                        if (Screen.visible && Screen.subPage != -1) {
                            // Drawing the sub-page switches the current page, so the cursor and
                            // page are restored afterwards.
                            final int dataPos2 = Screen.dataPos;
                            final int currentPage2 = Screen.currentPage;
                            Game.prepareSubPage(Screen.currentPage, j);
                            // In the dirty-rectangle pass an active sub-page is marked for
                            // re-rendering so its prefix is redrawn into the back image; an
                            // inactive one is not drawn in that pass.
                            if (isPageActive(Screen.subPage) && b2) {
                                setPageFlag(Screen.subPage, true);
                            }
                            final boolean hasImage2 = Screen.hasImage;
                            // Back-buffer handling applies inside the sub-page only when it has a
                            // background prefix.
                            Screen.hasImage = isPageActive(Screen.subPage);
                            if (b2) {
                                if (Screen.hasImage) {
                                    drawElements(Utils.currentGraphics, Screen.subPage, n5, n6, false, true);
                                }
                            }
                            else {
                                drawElements(Utils.currentGraphics, Screen.subPage, n5, n6, false, false);
                            }
                            Screen.hasImage = hasImage2;
                            selectPage(currentPage2);
                            Screen.dataPos = dataPos2;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            ++j;
        }
        Utils.currentGraphics = savedGraphics;
        Game.restoreClip();
    }

    /**
     * The statics must already describe element n2, since textIndex is read without seeking. The
     * string is looked up once and cached; a missing resource is cached as the text "null", and
     * elements without a text index give null.
     */
    private static String getText(final int n, final int n2) {
        String c = Screen.pageStrings[n][n2];
        if (c == null && Screen.textIndex != -1) {
            if ((c = Utils.getString(Screen.textIndex)) == null) {
                c = "null";
            }
            Screen.pageStrings[n][n2] = c;
        }
        return c;
    }

    /**
     * Returns the cached string when present; otherwise decodes the element and returns "" if it
     * has no text index, or null if it has one that getText has not resolved yet.
     */
    public static String getTextOrEmpty(final int n, final int n2) {
        String s;
        if ((s = Screen.pageStrings[n][n2]) == null) {
            seekElement(n, n2);
            if (Screen.textIndex == -1) {
                return "";
            }
        }
        return s;
    }

    /**
     * Linear search of the 60 slots for the key page << 16 | element; returns -1 when it is absent
     * or before the slots exist.
     */
    private static final int findAnimator(final int n, final int n2) {
        final int n3 = n << 16 | n2;
        if (Screen.animatorKeys != null) {
            for (int i = 0; i < 60; ++i) {
                if (Screen.animatorKeys[i] == n3) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A free slot's key of -1 gives 65535 here, so free slots match no page below 65535.
     */
    private static final int getAnimatorPage(final int n) {
        return n >> 16 & 0xFFFF;
    }

    /**
     * Advances every animator of page n by n2; with animationsEnabled false each advances by 110
     * instead.
     */
    public static void notifyAnimators(final int n, final int n2) {
        for (int i = 0; i < 60; ++i) {
            if (getAnimatorPage(Screen.animatorKeys[i]) == n) {
                if (Screen.animationsEnabled) {
                    Screen.animators[i].update(n2);
                }
                else {
                    Screen.animators[i].update(110);
                }
            }
        }
    }

    /**
     * Frees the page's slots and detaches their sprites; hasAnimator then reports false, so the
     * next drawElements rebuilds them.
     */
    public static void releaseAnimators(final int n) {
        if (Screen.animatorKeys == null) {
            return;
        }
        for (int i = 0; i < 60; ++i) {
            if (getAnimatorPage(Screen.animatorKeys[i]) == n) {
                Screen.animatorKeys[i] = -1;
                Screen.animators[i].setAnimation(-1, 1);
                Screen.animators[i].setSprite(null);
            }
        }
    }

    /**
     * Tells drawElements whether the page's animators were already built.
     */
    private static boolean hasAnimator(final int n) {
        for (int i = 0; i < 60; ++i) {
            if (getAnimatorPage(Screen.animatorKeys[i]) == n) {
                return true;
            }
        }
        return false;
    }

    /**
     * null turns off every back-buffer path in drawElements; otherwise background prefixes are
     * drawn through the image's Graphics.
     */
    public static void setBackImage(final Image backImage) {
        Screen.backImage = backImage;
        Screen.hasImage = (backImage != null);
        Screen.backGraphics = (Screen.hasImage ? backImage.getGraphics() : null);
    }

    /**
     * Once pages are loaded, replaces the queued dirty areas with the single rectangle 0, 0, 128,
     * 160, and sets Game.fullRepaint in every case.
     */
    public static void resetDisplay() {
        if (Screen.clipRects != null) {
            clearClipRects();
            addClipRect(0, 0, 128, 160);
        }
        Game.fullRepaint = true;
    }

    public static boolean isPageActive(final int n) {
        return Screen.pageFlagBytes[n] != 0;
    }

    /**
     * Flips the sign only: true makes a positive count negative, meaning the prefix needs
     * rendering, and false makes a negative one positive; a matching sign or 0 stays as it is.
     * E.g. 5 with true gives -5, and true again keeps -5.
     */
    private static void setPageFlag(final int n, final boolean b) {
        if ((!b || Screen.pageFlagBytes[n] > 0) && (b || Screen.pageFlagBytes[n] < 0)) {
            Screen.pageFlagBytes[n] = (byte) -Screen.pageFlagBytes[n];
        }
    }

    public static boolean isSelected(final int n, final int n2) {
        seekElement(n, n2);
        return Screen.selected;
    }

    /**
     * Starts a list: clears highlights, scroll and registered properties, and sets columns to
     * viewport size over cell size on the cross axis, e.g. width 100 over 30 gives 3, never below
     * 1. It must precede addListItem, which reads these fields.
     */
    public static final void beginList(final int listPage, final int listElement, final int listTargetPage, final int listHighlight, final int listPos, final boolean vertical) {
        Screen.hlB = -1;
        Screen.hlA = -1;
        Screen.hlC = -1;
        Screen.listPage = listPage;
        Screen.listElement = listElement;
        Screen.listTargetPage = listTargetPage;
        Screen.listHighlight = listHighlight;
        Screen.vertical = vertical;
        Screen.listPos = listPos;
        Screen.scrollOffset = 0;
        Screen.listSize = 0;
        seekElement(Screen.listTargetPage, Screen.listPos);
        final int width = Screen.width;
        final int height = Screen.height;
        seekElement(Screen.listPage, Screen.listElement);
        final int width2 = Screen.width;
        final int height2 = Screen.height;
        Screen.columns = (vertical ? (width2 / width) : (height2 / height));
        if (Screen.columns == 0) {
            Screen.columns = 1;
        }
    }

    /**
     * listPage -1 stops opcode 15 elements from drawing the list.
     */
    public static final void endList() {
        Screen.hlA = -1;
        Screen.hlC = -1;
        Screen.listPage = -1;
        Screen.listSize = 0;
    }

    /**
     * Registers one property for element n of the template page: n2 is the property type, o the
     * per-item values, a String[] for type 6 and an int[] otherwise, whose length becomes
     * itemCount. 7 items in 3 columns with 40-pixel rows in a 100-pixel viewport give scrollMax
     * -(40 * 3 - 100) = -20; content that fits gives 0.
     */
    public static final void addListItem(final int n, final int n2, final Object o) {
        final int[] key = new int[] { n, n2 };
        Screen.itemCount = ((n2 == 6) ? ((String[]) o).length : ((int[]) o).length);
        Screen.listItems[Screen.listSize][0] = key;
        Screen.listItems[Screen.listSize][1] = o;
        ++Screen.listSize;
        seekElement(Screen.listTargetPage, Screen.listPos);
        final int width = Screen.width;
        final int height = Screen.height;
        seekElement(Screen.listPage, Screen.listElement);
        final int width2 = Screen.width;
        final int height2 = Screen.height;
        Screen.scrollMax = Utils.min(-((Screen.vertical ? height : width) * ((Screen.itemCount + Screen.columns - 1) / Screen.columns) - (Screen.vertical ? height2 : width2)), 0);
    }

    void onEmpty() {
    }

    /**
     * Appends x, y, width and height narrowed to shorts, then writes the -1 terminator after them
     * when there is room.
     */
    private static void addClipRect(final int n, final int n2, final int n3, final int n4) {
        Screen.clipRects[Screen.clipCount] = (short) n;
        Screen.clipRects[Screen.clipCount + 1] = (short) n2;
        Screen.clipRects[Screen.clipCount + 2] = (short) n3;
        Screen.clipRects[Screen.clipCount + 3] = (short) n4;
        Screen.clipCount += 4;
        // a width of -1 marks the end of the list
        if (Screen.clipCount + 2 < Screen.clipRects.length) {
            Screen.clipRects[Screen.clipCount + 2] = -1;
        }
    }

    /**
     * Empties the list by resetting the count and putting the terminator in the first width slot.
     */
    static void clearClipRects() {
        Screen.clipCount = 0;
        Screen.clipRects[2] = -1;
    }

    /**
     * False before loadPages has created the array and whenever the list is empty.
     */
    static boolean hasClipRects() {
        return Screen.clipRects != null && Screen.clipRects[2] != -1;
    }
}

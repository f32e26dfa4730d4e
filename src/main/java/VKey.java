/*
 * Provides a one-row letter picker that scrolls the alphabet sideways behind a fixed selection
 * box, all through static state shared by every caller. initVkey must run first: it sizes the
 * window of visible letters and sets their starting indices. updateKeyboard is called repeatedly
 * with the held directions and slides the row three pixels per call, shifting every index by one
 * letter each time the slide reaches a full square. keyPressed and keyReleased gate that motion,
 * paint draws the row between two arrows, and getChar or getString read the letter just left of
 * the window's middle slot.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class VKey
{    
    static final int COLOR_FONT         = 0;
    static final int COLOR_ARROWS       = 0xff0000;
    static final int COLOR_SELECTOR     = 0xff0000;
    
    /**
     * Indices 0 to 25 into this array are what chAlphabet holds; the wrap checks elsewhere
     * hard-code 25 as the last index.
     */
    static char[] chars = {
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'
    };
    private static int iPosY = 0;
    private static int iPosX = 0;
    private static int iKeyboardX =  0;
    private static int iKeyboardY = 0; 
    
    static int iNbOfChars;
    /**
     * One alphabet index per visible slot, kept consecutive with wraparound, so slot i always
     * holds the letter after slot i-1.
     */
    static int[] chAlphabet;
    
    private static int SqrW = 25;
    private static int SqrH = 25;
    private static int SqrPosY;
    private static int iPosXOffset = 0;
    
    private static int iWidth;
    
    
    /**
     * keyReleased records that the key went up; allKeysReleased then freezes scrolling once the
     * current step finishes, until keyPressed clears both.
     */
    static boolean keyReleased = false;
    static boolean allKeysReleased = false;
    
    public static StringBuffer sb = new StringBuffer();
    
    
    public static void initVkey(int w, Font fnt)
    {
        iWidth = w;
        // Four spare slots beyond the squares that fit, so letters slide in from off-screen; for w
        // = 176 this gives 176 / 25 + 4 = 11 slots.
        iNbOfChars = (iWidth / SqrW) + 4;

        chAlphabet = new int[iNbOfChars];
        
        int hlpW = (iWidth >> 1 ) / SqrW;
        
        int charW = SqrW - fnt.stringWidth("W");
        iPosXOffset =  (Defines.WIDTH >> 1) - SqrW * hlpW;

        // Subtraction binds before the shift, so this is (SqrH - font height) / 2.
        SqrPosY = SqrH - fnt.getHeight() >> 1;
        iMiddleY = fnt.getHeight() >> 1;

        for (int i = 0; i < iNbOfChars; i++)
        {
            chAlphabet[i] = i;
        }
        iKeyboardX = ((Defines.WIDTH - iWidth) >> 1);
        iKeyboardY = 0;
    }

    public static void setPosition(int y)
    {
        iPosY = y;
    }

    public static char getChar()
    {
        // The middle slot minus one, wrapped from -1 to 25; with 11 slots and the starting
        // indices, slot 5 holds 5, so 'E' is returned.
        int i = chAlphabet[iNbOfChars >> 1] - 1 < 0 ? 25 : chAlphabet[iNbOfChars >> 1] - 1;
        return chars[i];
    }
    
    public static String getString()
    {
        // The shared buffer is cleared first, so each call yields exactly one character.
        sb.setLength(0);
        int i = chAlphabet[iNbOfChars >> 1] - 1 < 0 ? 25 : chAlphabet[iNbOfChars >> 1] - 1;
        return sb.append(chars[i]).toString();
    }

    public static void updateKeyboard(boolean bLeft, boolean bRight)
    {
        if (allKeysReleased == false)
        {
            if (bLeft)
            {
                // Left raises the offset and right lowers it, so pressing both together leaves it
                // unchanged.
                iPosX += 3;
            }
            if (bRight)
            {
                iPosX -= 3;
            }

            // At 24 pixels, after eight steps of 3, the row has moved one square: the indices
            // shift and the offset resets to 0.
            if (Math.abs(iPosX) >= SqrW - 1)
            {
                if (iPosX < 0)
                {
                    for (int i = 0; i < iNbOfChars; i++)
                    {
                        chAlphabet[i] = chAlphabet[i] + 1 > 25 ? 0 : chAlphabet[i] + 1;
                    }
                }
                if (iPosX > 0)
                {
                    for (int i = 0; i < iNbOfChars; i++)
                    {
                        chAlphabet[i] = chAlphabet[i] - 1 < 0 ? 25 : chAlphabet[i] - 1;
                    }
                }


                iPosX = 0;
                // A release during the slide still lets it finish the current square, so the row
                // stops aligned.
                if (keyReleased)
                {
                    allKeysReleased = true;
                }
            }
        }
    }
    private static int iMiddleY = 0;
    
    public static void paint(Graphics g)
    {
        //draw keyboard
        g.setClip(0, 0, Defines.WIDTH, Defines.HEIGHT);
        MainCanvas.paintTable(
                MainCanvas.ITEM_OFFSET, 
                (Defines.HEIGHT - (X.game.getBtnHeight() << 1)) - (MainCanvas.ITEM_OFFSET << 1),
                (Defines.WIDTH - ( MainCanvas.ITEM_OFFSET << 1)),
                X.game.getBtnHeight(),
                0x29abe2,
                g);
        
        g.setColor(0xffffff);

        //arrow left
        g.fillTriangle(
                MainCanvas.ITEM_OFFSET + 1,
                (Defines.HEIGHT - (X.game.getBtnHeight() << 1)) - (MainCanvas.ITEM_OFFSET << 1) + ((X.game.getBtnHeight() >> 1)),
                MainCanvas.ITEM_OFFSET * 3,
                (Defines.HEIGHT - (X.game.getBtnHeight() << 1)) - (MainCanvas.ITEM_OFFSET << 1) + 1,
                MainCanvas.ITEM_OFFSET * 3,
                (Defines.HEIGHT - (X.game.getBtnHeight() << 1)) - (MainCanvas.ITEM_OFFSET << 1) + X.game.getBtnHeight() - 1 );
        
        //arrow right
        g.fillTriangle(
                Defines.WIDTH - MainCanvas.ITEM_OFFSET - 1,
                (Defines.HEIGHT - (X.game.getBtnHeight() << 1)) - (MainCanvas.ITEM_OFFSET << 1) + ((X.game.getBtnHeight() >> 1)),
                Defines.WIDTH - MainCanvas.ITEM_OFFSET * 3,
                (Defines.HEIGHT - (X.game.getBtnHeight() << 1)) - (MainCanvas.ITEM_OFFSET << 1) + 1,
                Defines.WIDTH - MainCanvas.ITEM_OFFSET * 3,
                (Defines.HEIGHT - (X.game.getBtnHeight() << 1)) - (MainCanvas.ITEM_OFFSET << 1) + X.game.getBtnHeight() - 1 );
        
        // Letters are clipped to the band between the two arrows, four ITEM_OFFSETs in from each
        // edge.
        g.setClip(MainCanvas.ITEM_OFFSET << 2, 0, Defines.WIDTH - (MainCanvas.ITEM_OFFSET << 3), Defines.HEIGHT);
        
        //draw chars
        for (int i = 0; i < iNbOfChars; i++)
        {
            X.game.bmpFont_s.DrawText(
                    g,
                    iPosX + ((i - 1) * SqrW) + iPosXOffset,
                    (Defines.HEIGHT - (X.game.getBtnHeight() << 1)) - (MainCanvas.ITEM_OFFSET << 1) +(X.game.getBtnHeight() - X.game.bmpFont_s.getHeight() >> 1),
                    chars[chAlphabet[i]] + "");
        }

        g.setColor(0);
        
        g.drawRect(
                iKeyboardX  + (iWidth >> 1) -  ((SqrW - 1) >> 1),
                (Defines.HEIGHT - (X.game.getBtnHeight() << 1)) - (MainCanvas.ITEM_OFFSET << 1),
                SqrW - 1,
                X.game.bmpFont.getHeight());
    }

    public static void keyReleased()
    {
        keyReleased = true;
    }

    public static void keyPressed()
    {
        keyReleased = false;
        allKeysReleased = false;
    }

    public static int getPosKeyboard()
    {
        return iPosY;
    }

    public static boolean isVKeyLeft(int x, int y)
    {
        // Hit zones span iMiddleY * 2 pixels down from iPosY; the left zone is the first square of
        // the keyboard, and all bounds are exclusive.
        return (y > iPosY && y < iPosY + (iMiddleY << 1) && x > iKeyboardX && x < iKeyboardX + SqrW);
    }

    public static boolean isVKeyRight(int x, int y)
    {
        return (y > iPosY && y < iPosY + (iMiddleY << 1) && x > iKeyboardX + iWidth - SqrW && x < iKeyboardX + iWidth);
    }

    public static boolean isVKeySelect(int x, int y)
    {
        // Select is the area strictly between the left and right zones.
        return (y > iPosY && y < iPosY + (iMiddleY << 1) && x < iKeyboardX +  iWidth - SqrW && x > iKeyboardX + SqrW);
    }
    
    
}

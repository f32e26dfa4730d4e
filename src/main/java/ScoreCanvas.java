import com.lannonia.droidbridge.crashreporter.CrashReporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ScoreCanvas extends Canvas implements Runnable {	
	
	// id streamu do ktoreho sa zapisuju skore
	public static final String	RMS_SCORE		= "S";						
	// predpona nazvu RMS pre tabulky skore
	private static final String	HISCORE_STORE	= "HS";
// konstanty kodujuce mod zobrazovania
	
	// vytvara sa nova hra, je nutne pytat meno
	public static final int		MODE_GET_NAME	= 0;	
	// uz sa bolo robilo meno, pouzivatel upravuje meno a eventualne heslo
	public static final int		MODE_GET_NAME_PASS = 1;
	// iba zobrazujem a posuvam sa v tabulkach
	public static final int		MODE_SHOW_SCORES = 2;						
	// overuje meno a heslo, ktore pouzivatel editoval
	public static final int		MODE_VERIFY_ACCOUNT = 3;
	// vypytuje heslo spajane s pouzivatelskym menom
	public static final int		MODE_ENTER_PASS_DLG	= 4;	
	// posielaj konkretny zaznam na server spolu s menom aj heslom	
	public static final int		MODE_SENDING_SCORE = 5;
	// problem s pripojenim na server								
	public static final int		MODE_ERROR_CONNECT = 6;
	// nezmyselny mod										
	public static final int		MODE_NONE = -1;	
	// zle zadane heslo
	public static final int		MODE_WRONG_PASS = 7;						
	// maximalna dlzka textu v edit boxe
	public static final int		MODE_EDIT_LENGTH = 8;
	// synchronizacia zaznamov tabuliek
	public static final int		MODE_SYNCHRO = 8;
	
	// indexy textov, ktore budu vypisovane
	public static int	 		STRING_ENTER_NAME =0;
	public static int			STRING_ENTER_PASS =1;
	public static int			STRING_OK =2;
	public static int			STRING_CLEAR =3;
	public static int			STRING_SEND =4;
	public static int			STRING_ENTER_PASS_FOR_USERNAME =5;
	public static int			STRING_VERIFYING_USER_PASS=6;
	public static int			STRING_CANNOT_CONNECT_TO_SRV =7;
	public static int			STRING_WRONG_PASSWORD =8;
	public static int			STRING_SENDING_SCORE =9;
	public static int			STRING_BACK =10;	
	public static int			STRING_SYNCHRONIZE =11;
	public static int			STRING_SYNCHRONIZING = 12;
// jednotlive id editov
	// editacia mena
	private static final int 		EDIT_NAME	= 0;							
	// editacia hesla
	private static final int		EDIT_PASS	= 1;
	// naposledy zadane meno, ponuka sa pri dalsom zapise
	private static String		lastEditedName = "";		

	// pocet zaznamov v jednej tabulke
	public static final int		TABLE_COUNT	= 9;	
	
	// maximalny pocet lokalnych zaznamov v tabulke
	public static final int		TABLE_LOCAL_COUNT = 4;
	// URL servisu pre skore
	private static String		SERVICE_URL = "http://scores.example/scoreservice.php?a=";
	// ked operacia prebehne v poriadku
	private static String		SERVICE_RESULT_OK = "ss:OK";
	// ked operacia neprebehne v poriadku
	private static String		SERVICE_RESULT_NO = "ss:NO";
	// osetrenie chyby
	private static String		SERVICE_RESULT_ER = "ss:ER";

	public static int scoreMusic = 0;
	public static int scoreNotifyMusic = 0;
	public static boolean scoreMenuMusic = false;
	public static int scoreResumeCounter =0;
	
	public static boolean WRONG_SIZE = false;
	public static boolean firstPaint = true;

	private int row;

	private Graphics		scoreCanvas			= null;						// instancia grafickeho kontextu
	private Thread			blinkThread			= null;						// thread blikajuceho kurzora
	private Font			font				= null;						// font pouzivany v comp
	private Vector			dlgStrings			= null;						// text do dialogoveho okna
	private ScoreCanvasRendererInterface renderer			= null;						// kreslic pre highscore
	private StringBuffer	name				= new StringBuffer();		// meno
	private StringBuffer	pass				= new StringBuffer();		// heslo
	private boolean			blink				= false;					// true - zobraz kurzor
	// ked sa dialog nevmesti na obrazovku
	private boolean			scrollDialog		= false;					
	// znaky ktore sa mozu vypisat na cursore v editboxe
	private String	chars = null;				
	private String	gameName = null;

	public int 	activeEdit			= 0;				// aktualny edit (meno alebo heslo)
	public int		activeTable			= 0;				// aktualna tabulka 
	private int		activeCharIndex		= 0;				// ofsset vyplneneho editu
	public int		activeItem			= 0;				// aktualny zaznam
	private int		charOffsetIndex		= 0;				// aktualny znak pri opisovani 
	private int		countOfTables		= 0;				// pocet tabuliek ktore sa maju vytvorit
	private int 	fnKeyLeft			= 0;				// fnkeyleft kod generovany systemom
	private int 	fnKeyRight			= 0;				// fnkey right kod generovany systemom
	public int 	editBoxHeight		= 0;					// vyska editboxu
	public int 	editNameTextY		= 0;					// miesto kde zacina nazov editu pre meno
	public int 	editNameTextX		= 0;					// miesto kde zacina nazov editu pre meno
	public int 	editNameColor		= 0;					// farba nazvu
	public int 	editNameBoxY		= 0;					// miesto kde zacina stvorcek pre meno
	public int 	editNameBoxX		= 0;					// miesto kde zacina stvorcek pre meno
	public int 	editNameBoxWidth	= 0;					// sirka stvorceka pre meno
	public  int 	editNameMaxChar		= 0;					// maximum znakov pre meno
	public int 	editPassTextY		= 0;					// miesto kde zacina nazov editu pre heslo
	public int 	editPassTextX		= 0;					// miesto kde zacina nazov editu pre heslo
	public int 	editPassColor		= 0;					// farba nazvu
	public int 	editPassBoxY		= 0;					// miesto kde zacina stvorcek pre heslo
	public int 	editPassBoxX		= 0;					// miesto kde zacina stvorcek pre heslo
	public int 	editPassBoxWidth	= 0;					// sirka stvorceka pre heslo
	public  int 	editPassMaxChar		= 0;					// maximum znakov pre heslo
	public int 	mode				= 0;					// aktualny mod
	public int 	screenWidth			= 0;					// sirka obrazovky
	public int 	screenHeight		= 0;					// vyska obrazovky
	private int 	scrollOffset		= 0;					// ofset scrolbaru
	public int 	scrollBarX			= 0;					// pozicia scrollbaru
	public int 	scrollBarY			= 0;					// pozicia scrollbaru
	public int 	scrollBarWidth		= 0;					// sirka scrollbaru
	public int 	scrollBarColor		= 0xFFFFFF;				// farba scrollbaru
	private int		sizeScrollBox		= 0;				// velkost stvorceka scrollbaru
	private int		stringPos			= 0;				// pozicia textu pri scrolle
	private int 	tableOffsetY		= 5; 					// vzdialenost tabuliek od horneho okraju
	private int 	tableX				= 0;					// pozicia tabulky
	private int 	tableY				= 0;					// pozicia tabulky
	private int 	tableWidth			= 0;					// sirka tabulky
	private int 	tableHeight			= 0;					// vyska tabulky
	private int 	stringIdLeftKey		= 0;					// text laveho tlacidla
	// znaky alfabetu
	private String[]		alphabet	= new String[]{"Q","W","E","R","T","Y","U","I","O","P",
														"A","S","D","F","G","H","J","K","L",
														"Z","X","C","V","B","N","M", " "};
	int charCnt = -99;
	// cas posledneho stlacenia klavesy
	private long				lastKeyPressTime	= 0;				
	// id zaznamu na serveri
	private int[][]			tableId						= null;			
	// pozicia zaznamu v highscore					
	private int[][]			tablePos					= null;					
	// ci je zaznam lokalny					
	private boolean[][]			tableIsLocal				= null;				
	// ci je zaznam uz poslany na server					
	private boolean[][]			tableIsSent					= null;
	// meno k jednotlivym zaznamom highscreov				
	private String[][]			tableName					= null;					
	// heslo											
	private String[][]			tablePass					= null;				
	// velkost skore										
	private int[][]			tableScore					= null;					
	// id zaznamu v RMS pre kazdu tabulku
	private int[]			RMSId				= null;					
	
	private int boxSize;
	private int keyboardY;
	int diffX;
	int diffY;

	/**                                                           
	 * ScoreCanvas konstruktor                                                  
	 * @param gameName - meno hry pre server
	 * @param _font - font ktory pouzit na vypisovanie textu       
	 * @param _leftFnKeyCode - leftFnKey
	 * @param _rightFnKeyCode -rightFnKey     
	 */                   
	public ScoreCanvas(String gameName, ScoreCanvasRendererInterface _renderer, Font _font, int _leftFnKeyCode, int _rightFnKeyCode, int _countOfTables, int _tableX, int _tableY, int _tableWidth, int _tableHeight,int _screenWidth, int _screenHeight) {
		this.setFullScreenMode(true);
		try {
			this.gameName = gameName;
			// moj renderovac pozadia								
			renderer = _renderer;											
			font = _font;
			// zaciname so zobrazenim tabuliek								
			mode = MODE_SHOW_SCORES;										
			countOfTables = _countOfTables;
			
			tableX = _tableX;
			tableY = _tableY;
			tableWidth = _tableWidth;
			tableHeight = _tableHeight;
			screenWidth = _screenWidth;
			screenHeight = _screenHeight;
			
			boxSize = (screenWidth-20) / 10;
			keyboardY = boxSize*6;
			diffX = (screenWidth - 10*boxSize)>>1;
			diffY = Defines.HEIGHT - keyboardY;
			
			stringIdLeftKey = STRING_BACK;
			fnKeyLeft = Math.abs(_leftFnKeyCode);
			fnKeyRight = Math.abs(_rightFnKeyCode);
			
			chars = "";
			sizeScrollBox = getWidth()/50*5;
			
			RMSId = new int[_countOfTables];
			tableId = new int[_countOfTables][TABLE_COUNT];
			tablePos = new int[_countOfTables][TABLE_COUNT];
			tableIsLocal = new boolean[_countOfTables][TABLE_COUNT];
			tableIsSent = new boolean[_countOfTables][TABLE_COUNT];
			tableName = new String[_countOfTables][TABLE_COUNT];
			tablePass = new String[_countOfTables][TABLE_COUNT];
			tableScore = new int[_countOfTables][TABLE_COUNT];

			for( int j = 0 ; j < _countOfTables;j++) {
				RMSId[j] = -1;
				for( int i = 0; i < TABLE_COUNT; i++) {
					// id zaznamu je neurcene						
					tableId[j][i] = -1;											
					tablePos[j][i] = i + 1;
					// defaultne meno										
					tableName[j][i] = " ";										
					// defaultne heslo
					tablePass[j][i] = "";										
					tableScore[j][i] = 0;
					// defaultne zaznamy nie su lokalne						
					tableIsLocal[j][i] = false;									
					// defaultne sme vsetko poslali									
					tableIsSent[j][i] = true;									
				}
			}
			
			// natiahni ulozene skore vsetkych tabuliek
			loadRMS();																

			for( int j = 1; j < _countOfTables; j++) {
				activeTable = j;
				loadRMS();															
			}
			activeTable = 0;
		
			// vyska okna pre edit
			editBoxHeight = renderer.getBorderEditSize() * 2 + X.game.bmpFont_s.getHeight();
			
			setNameTextX( 10);
			setNameTextY( 0);
			setPassTextX( 10);
			setPassTextY( editNameBoxY + editBoxHeight + X.game.bmpFont_s.getHeight());
			
			int endDialogPix = editPassBoxY + editBoxHeight;
			// neroluje sa
			if( endDialogPix < ( tableY+tableHeight)) {
				int i = ( tableY+tableHeight - endDialogPix)/3;
				setNameTextY( i);
				setPassTextY( i*2 + editBoxHeight + X.game.bmpFont_s.getHeight());				
			} else {
				// dialog sa nevojde, treba scrollovat
				scrollDialog = true;
			}
			
			
			editNameColor = 0xFFFFFF;
			// sirka je o stvrtinu mensia
			editNameBoxWidth = screenWidth - (screenWidth >> 2);						
			
			editPassColor = 0xFFFFFF;
			// sirka je o stvrtinu mensia
			editPassBoxWidth  = screenWidth - (screenWidth >> 2);						
			
			scrollBarX = sizeScrollBox + 2;
			scrollBarY = screenHeight - (sizeScrollBox << 1) - 2;
			scrollBarWidth = screenWidth - (sizeScrollBox << 1) - 4;
			
			VKey.initVkey(Defines.WIDTH,font);
			VKey.setPosition(Defines.HEIGHT-100);
			
		} catch ( Exception e) {
		}
	}
	
	private int getLocalCount() {
		int localCount = 0;
		for (int cnt=8;cnt>=0;cnt--) {
			if (tableIsLocal[activeTable][cnt]) localCount++;
		}
		return localCount;
	}
	
	public boolean isScoreForTable(int sc) {
		return ((tableScore[activeTable][TABLE_COUNT-1] < sc || getLocalCount() < TABLE_LOCAL_COUNT) && sc > 0);
	}
	
	protected void sizeChanged(int width, int height) {
		repaintX();
	}

	public void prepareForGetNewName( int sc) {
		// zadal som skore na vyber mena
		if (isScoreForTable(sc)) {
			setMode(MODE_GET_NAME);
			insertScoreToTable( -1, lastEditedName, "", sc, true, false);
			setEditComponents( tableName[activeTable][activeItem], tablePass[activeTable][activeItem], EDIT_NAME);
			stringIdLeftKey = STRING_OK;
		}
	}

	public void repaintX() {
		repaint();
		serviceRepaints();
	}

	/** Prekreslenie obrazovky                                                                  */
	public void paint(Graphics g) {
		paintX(g);
	}
	
	public void paintWrongSize(Graphics g) {
		if (MainCanvas.landscape == null) {
			try {
				MainCanvas.landscape = Image.createImage("/warning_landscape.png");
			} catch (IOException e) {
				X.game.trace("Exception :" + e );
			}
		}
		
		g.setColor(0);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setColor(0xFFFFFF);
		if (MainCanvas.landscape != null) {
			g.drawImage(MainCanvas.landscape,(getWidth()-MainCanvas.landscape.getWidth())>>1,(getHeight()-MainCanvas.landscape.getHeight())>>1,0);						
		}		
	}
	
	private void paintKeyboard(Graphics g) {
	}
	
	/** Prekreslenie obrazovky                                                                  */	
	private void paintX(Graphics g) {
		if (!WRONG_SIZE) {
			switch (mode) {
			// pis meno z pridanim predosleho mena v zozname
			case MODE_GET_NAME:
			// pis meno a heslo		
			case MODE_GET_NAME_PASS:
				// pozadie
				renderer.paintScoreBackground(g,this);	
				// nastavenie fontu
				g.setFont(font);
				// nastavenie editu aby blikal kurzor alebo nie
				paintEnterNameComponent(g,activeEdit == EDIT_NAME);
				// vypisy z edit boxmi mena a hesla
				if( mode == MODE_GET_NAME_PASS) {
					g.setFont(font);
					paintEnterPassComponent(g,activeEdit == EDIT_PASS);
				}
					
				// nastav texty pod komponentmi
				renderer.paintLeftButton(g,X.game.scoreStr[STRING_OK],this);
				renderer.paintRightButton(g,X.game.scoreStr[activeCharIndex == 0 ? STRING_BACK : STRING_CLEAR],this);
				
				VKey.paint(g);
				break;
			// iba zobraz tabulku s moznostou klika na tabulku
			case MODE_SHOW_SCORES:
				// pozadie
				renderer.paintScoreBackground(g,this);
				// nastavenie fontu a sprav tabulku
				paintScoreTable(g);
				break;
			// zobraz animaciu pri overovani a verifikovani
			case MODE_VERIFY_ACCOUNT:
			case MODE_SENDING_SCORE:
			case MODE_SYNCHRO:
				renderer.paintScoreBackground(g,this);
				paintDlgTextToCenter(g);

				g.setClip(scrollBarX,scrollBarY,scrollBarWidth,sizeScrollBox);
				
				boolean yes = true;
				g.setColor(scrollBarColor);
				for( int i = 0; i<=screenWidth/sizeScrollBox;i++) {
					if( yes) {
						g.fillRect(( sizeScrollBox*i+ scrollOffset),scrollBarY,sizeScrollBox,sizeScrollBox);
					}
					if(!yes) {
						yes = true;
					} else {
						yes = false;
					}
				}
				break;
			// dialog pri vypytavani hesla
			case MODE_ENTER_PASS_DLG:
			case MODE_ERROR_CONNECT:
			case MODE_WRONG_PASS:
				// pozadie
				renderer.paintScoreBackground(g,this);
				// nastavenie dialogoveho okna
				paintDlgTextToCenter(g);
				// nastavenie praveho fnKey
				renderer.paintRightButton(g,X.game.scoreStr[STRING_OK],this);
				break;
				
			default:
				break;
			}
		} else {
			paintWrongSize(g);
		}
		
	}
	
	/** Zobraz tabulku s poradim pouzivatela, menom a skore pouzivatela                        */
	private void paintScoreTable( Graphics g) {
		System.out.println("kreslim score table");

		// vyska zaznamu je fontHeight
		int itemWidth    = ( tableWidth);	
		int itemHeight = (renderer.getBorderScoreItemSize() * 2 + font.getHeight());
		int playerNamePosX = ( renderer.getBorderScoreItemSize() + font.stringWidth( "999") + 3);
		int translateY = 0;
		
		int scorePosX;
		// ked nemam miesto, zoscrolujem tak, aby bol aktivny zaznam cely viditelny
		if( ((activeItem + 1) * itemHeight) > tableHeight) {
			translateY += ( tableHeight - ( ( activeItem + 1) * itemHeight));
		}
		
		if (translateY > 0) {
			System.out.println("sipkaaa");
		}

		// posun sa na zaciatok tabulky
		g.translate( tableX, tableY + translateY);
		
		g.setFont( font);
		g.setClip( 0 , -translateY,  tableWidth, tableHeight);					

		// ci uz som zobrazil "..."
		boolean					isDots				= false;

		boolean noSentButton = false;
		
		// posun xpos
		scorePosX = ( tableWidth - renderer.getBorderScoreItemSize() - 3);						
		for ( int i = 0; i < TABLE_COUNT; i++) {
			// posun y riadku
			int y = ( itemHeight * i);
			
			if( !isDots && (i < TABLE_COUNT - 1) && (( tablePos[activeTable][i + 1] == -1) || 
							(tablePos[activeTable][i + 1]) > (tablePos[activeTable][i] + 1))) {
				
				renderer.paintBorderScoreItem(g,0,y,itemWidth,itemHeight,i,false,i == activeItem,this);
				
				g.drawString( "...", playerNamePosX, renderer.getBorderScoreItemSize() + y, Graphics.TOP | Graphics.LEFT);
				
				isDots = true;
				
				if (i == activeItem) {
					noSentButton = true;
				} else {
					noSentButton = false;
				}
				
			// vypis zaznamy
			} else {

			
				// vypocitame velkost skore a urob nove mensie meno
				String scoreText = String.valueOf( tableScore[activeTable][i]);
				int scoreLength = font.stringWidth( scoreText);
				
				// vloz pozadie
				renderer.paintBorderScoreItem(g,0,(itemHeight * i),itemWidth,itemHeight,i,tableIsLocal[activeTable][i],i == activeItem,this);
				
				
				// vypis poziciu
				if( tablePos[activeTable][i] != -1) {
					g.drawString( String.valueOf(tablePos[activeTable][i]), playerNamePosX-3, renderer.getBorderScoreItemSize() + y, Graphics.TOP | Graphics.RIGHT);
				}
				
				// vypis skrateneho mena
				g.drawString( getPlayerName(tableName[activeTable][i],scorePosX-scoreLength-playerNamePosX), playerNamePosX, renderer.getBorderScoreItemSize() + y, Graphics.TOP | Graphics.LEFT);
				// vypis skore
				g.drawString( scoreText, scorePosX, renderer.getBorderScoreItemSize() + y, Graphics.TOP | Graphics.RIGHT);
				

			}

		}
		
		// posun spat
		g.translate( - tableX, - tableY - translateY);										
		// nastav clip naspat na cely
		g.setClip( 0 ,0, screenWidth, screenHeight);

		// left sa zobrazi vzdy
		renderer.paintLeftButton( g,X.game.scoreStr[stringIdLeftKey],this);		
		if (X.game.POW) {
			// neposlany zaznam sa da poslat, inak sa synchronizuje
			renderer.paintRightButton( g,X.game.scoreStr[(!tableIsSent[activeTable][activeItem] && !noSentButton) ? STRING_SEND : STRING_SYNCHRONIZE ],this);					
		}
	}
	
	public String getPlayerName(String name,int maxWidth) {
		String newName;
		int length = name.length();
		for (int i=0;i<length;i++) {
			newName = name.substring(0,length-i);
            if (i>0) newName = newName.concat("...");
			int scoreNameLength = font.stringWidth(newName);
			if (scoreNameLength < maxWidth) { 
				return newName;
			}
		}
		newName = name.substring(0,length < 3 ? length : 3);
		return newName;
	}

	/** Vykresli text dialogu do stredu obrazovky                                               */
	private void paintDlgTextToCenter( Graphics g) {
		X.singleton.paintDialogBackground(g);
		
		int dlgH = (Defines.HEIGHT - 2*X.game.getBtnHeight() - MainCanvas.ITEM_OFFSET*4);
		dlgH -= MainCanvas.ITEM_OFFSET*2;
		int y = (dlgH - (dlgStrings.size()-2)*X.game.bmpFont_s.getHeight())>>1;
		y += MainCanvas.ITEM_OFFSET*2;

		g.setColor( X.BG_C);
		
		for( int i = 0; i < dlgStrings.size()-2; i++) {
			X.game.bmpFont_s.DrawText(g , (screenWidth - X.game.bmpFont_s.GetTextWidth((String)dlgStrings.elementAt(i)))>>1, y, (String)dlgStrings.elementAt( i));
			// dalsi riadok
			y += X.game.bmpFont_s.getHeight();
		}

	}
	
	/** Zobraz zadavaci dialog pre meno                                                         */
	private void paintEnterNameComponent( Graphics g, boolean active) {
		X.singleton.paintDialogBackground(g);
		
		g.setColor(0xFFFFFF);
		X.game.bmpFont_s.DrawText(g , editNameTextX, editNameTextY, X.game.scoreStr[STRING_ENTER_NAME]);
		
		renderer.paintBorderEdit(g,editNameBoxX,editNameBoxY,editNameBoxWidth,editBoxHeight,this);
		X.game.bmpFont_s.DrawText(g , editNameBoxX+ renderer.getBorderEditSize(), editNameBoxY+ renderer.getBorderEditSize(), name.toString());
		
		if( ( active && blink)) {
			int posX = ( editNameBoxX + renderer.getBorderEditSize() + X.game.bmpFont_s.GetTextWidth( name.toString()));
			g.drawLine( posX, editNameBoxY+ renderer.getBorderEditSize(), posX, ( editNameBoxY + renderer.getBorderEditSize() + X.game.bmpFont_s.getHeight()));
		}
	}
		
	/** Zobraz zadavaci dialog pre heslo                                                        */
	private void paintEnterPassComponent( Graphics g, boolean active) {
		g.setColor(0xFFFFFF);
		X.game.bmpFont_s.DrawText(g , editPassTextX, editPassTextY, X.game.scoreStr[STRING_ENTER_PASS]);
		
		renderer.paintBorderEdit(g,editPassBoxX,editPassBoxY,editPassBoxWidth,editBoxHeight,this);
		X.game.bmpFont_s.DrawText(g , editPassBoxX+ renderer.getBorderEditSize(), editPassBoxY+ renderer.getBorderEditSize(), pass.toString());
		
		if( ( active && blink)) {
			int posX = ( editPassBoxX + renderer.getBorderEditSize() + X.game.bmpFont_s.GetTextWidth( pass.toString()));
			g.drawLine( posX, editPassBoxY+ renderer.getBorderEditSize(), posX, ( editPassBoxY + renderer.getBorderEditSize() + X.game.bmpFont_s.getHeight()));
		}
	}
	
	public void setNameTextY( int y) {
		editNameTextY = y;
		editNameBoxY = editNameTextY + X.game.bmpFont_s.getHeight();
	}

	public void setNameTextX( int x) {
		editNameBoxX = x;
		editNameTextX = editNameBoxX + renderer.getBorderEditSize();
	}

	public void setPassTextY( int y) {
		editPassTextY = y;
		editPassBoxY = editPassTextY + X.game.bmpFont_s.getHeight();		
	}

	public void setPassTextX( int x) {
		editPassBoxX = x;		
		editPassTextX = editPassBoxX + renderer.getBorderEditSize();			
	}


	public boolean bLeft =false;
	public boolean bRight =false;
	
	/** Metoda sa vola pri stlaceni klavesy z klavesnice                                        */
	protected void keyPressed( int keyCode) {
		if (mode != MODE_GET_NAME && mode != MODE_GET_NAME_PASS) {
		}
		
		bRight = false;
		bLeft = false;
		// podla modu spracuj stlacanie klaves
		switch( mode) {		
		// pridavanie mena a aktualizovanie mena a pridanie hesla
		case MODE_GET_NAME:
		case MODE_GET_NAME_PASS:
			
			boolean setCh = false;
			
			lastKeyPressTime = 0;
			
			if( lastKeyPressTime + 500 < System.currentTimeMillis()) {
				if( setCh) {
					setCharToComponent( activeEdit, true);
				} else {
					// default vetva
					int gameAction = 9999;
					
					// gameAction sa zistuje len pre ine ako funkcne klavesy
					if( ( Math.abs( keyCode) != fnKeyLeft) && ( Math.abs( keyCode) != fnKeyRight)) {
						gameAction = getGameAction( keyCode);
					}
				
					// prazdny edit, navrat na tabulku
					if ( ( activeCharIndex == 0) && ( Math.abs( keyCode) == fnKeyRight)) {
						setMode( MODE_SHOW_SCORES);
						repaintX();
					// vymazanie znaku z komponentu
					} else if( Math.abs( keyCode) == fnKeyRight) {
						removeCharFromComponent( activeEdit);
					// vpravo na klavesnici
					} else if( ( gameAction == Canvas.RIGHT) || ( Math.abs( keyCode) == Canvas.KEY_NUM6) ) {
						bRight = true;
					// vlavo na klavesnici
					} else if( ( gameAction == Canvas.LEFT) || ( Math.abs( keyCode) == Canvas.KEY_NUM4)){
						bLeft = true;
					// vloz vybrany znak z klavesnice
					} else if( ( gameAction == Canvas.FIRE) || ( Math.abs( keyCode) == Canvas.KEY_NUM5)) {
						chars = VKey.getString();
						charOffsetIndex = 0;
						setCharToComponent(activeEdit,true);
					// dole, z mena na heslo
					} else if(( gameAction == Canvas.DOWN) || Math.abs( keyCode) == Canvas.KEY_NUM8) {
						if( mode == MODE_GET_NAME_PASS) {
							if( activeEdit == EDIT_NAME) {
								setEditComponents( name.toString(), pass.toString(), EDIT_PASS);
							}
						}
					// hore, z hesla na meno
					} else if(( gameAction == Canvas.UP) || Math.abs( keyCode) == Canvas.KEY_NUM2) {
						if( mode == MODE_GET_NAME_PASS) {
							if( activeEdit == EDIT_PASS) {
								setEditComponents( name.toString(), pass.toString(), EDIT_NAME);
							}						
						}
					} else if( Math.abs( keyCode) == fnKeyLeft) {
						// editujem meno a heslo
						if( mode == MODE_GET_NAME_PASS) {
							lastEditedName = tableName[activeTable][activeItem];
							// znova skusam poslat na server
							sendScore();
						// iba pridavanie mena
						} else if( mode == MODE_GET_NAME) {
							mode = -1;
							tableName[activeTable][activeItem] = name.toString();
							lastEditedName = tableName[activeTable][activeItem];
							
							X.game.state.saveGame(State.RS_LOADSAVE);
							MainCanvas.valueForTable = 0;							
							saveRMS();
							setMode(MODE_SHOW_SCORES);
							repaintX();
						}
					}
				}				
			}
						
			repaintX();
			// nastav cas stlacenia klavesy
			lastKeyPressTime = System.currentTimeMillis();
			VKey.keyPressed();
			repaintX();
			lastKeyPressTime = System.currentTimeMillis();
			break;

		
		// vlastna tabulka
		case MODE_SHOW_SCORES:
			
			
			int gameAction = 9999;
			
			// gameAction sa zistuje len pre ine ako funkcne klavesy
			if( ( Math.abs( keyCode) != fnKeyLeft) && ( Math.abs( keyCode) != fnKeyRight)) {
				gameAction = getGameAction( keyCode);
			}

			// prave funkcne tlacidlo - poslat alebo synchronizovat
			if( Math.abs( keyCode) == fnKeyRight) {
				if (X.game.POW) {
					boolean realSync=false;
					if ( ( activeItem < TABLE_COUNT - 1) &&
						 ( tablePos[activeTable][activeItem] != -1) &&
						 ( tablePos[activeTable][activeItem + 1] == -1)) {

						realSync = true;

					}
					
					if (( tableIsSent[activeTable][activeItem]) ||
						realSync) {
							setMode(MODE_SYNCHRO);
							Thread t = new Thread() {
								public void run() {
									try {
									  	synchronize();
										saveRMS();	
										setMode(MODE_SHOW_SCORES);
										repaintX();															
									} catch (Throwable e) {
										CrashReporter.crashReport(e);
									} 							
								}								
							};
							t.start();
							
						return;
					}
					
					// zisti heslo k zaznamu
					if( tablePass[activeTable][activeItem].equals("")) {
						// skus najst heslo k menu v lokalnych zaznamoch, inak si ho vypytaj
						String p = getPasswordForUser( tableName[activeTable][activeItem]);						
						if( ( p == null) || ( p.equals(""))) {
							setMode(MODE_ENTER_PASS_DLG);
							repaintX();
							return;
						}
						tablePass[activeTable][activeItem] = p;
					}

					name = new StringBuffer( tableName[activeTable][activeItem]);						
					pass = new StringBuffer( tablePass[activeTable][activeItem]);							

					sendScore();							
				}
			} else

			// lave funkcne tlacidlo - spat
			if( Math.abs( keyCode) == fnKeyLeft) {					
				System.out.println("BEHEHEHEHEHEHEHE");
				mojt = null;
				renderer.hideScoreCanvas();
			} else				
			// dole
			if( ( gameAction == Canvas.DOWN) || ( keyCode == Canvas.KEY_NUM8)) {
				if( activeItem < TABLE_COUNT - 1) {
					activeItem++;
					repaintX();													
				}
			} else
			// hore
			if( gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2){
				if( activeItem > 0) {
					activeItem--;
					repaintX();													
				}
			} else 
			// vlavo
			if( gameAction == Canvas.LEFT) {
				if ( activeTable > 0 ) {
					activeTable--;
					repaintX();									
				}
			} else
			// vpravo
			if( gameAction == Canvas.RIGHT) {
				if ( activeTable < countOfTables-1 ) {
					activeTable++;
					repaintX();									
				}
			}
			break;	
			
		// potvrdenie dialogu pri pozadovani hesla
		case MODE_ENTER_PASS_DLG:
			if( ( Math.abs( keyCode) == fnKeyRight)) {
				setMode(MODE_GET_NAME_PASS);				
				setEditComponents( tableName[activeTable][activeItem], tablePass[activeTable][activeItem], EDIT_PASS);				
				repaintX();		
			}
			break;			

		// chyba pri pokuse o spojenie so serverom
		case MODE_ERROR_CONNECT:
			if (Math.abs(keyCode) == fnKeyRight) {
				setMode(MODE_SHOW_SCORES);
				repaintX();
			}
			break;
		// zadal som zle heslo
		case MODE_WRONG_PASS:
			if (Math.abs(keyCode) == fnKeyRight) {
				setMode(MODE_ENTER_PASS_DLG);
				repaintX();
			}
			break;
			
		case MODE_VERIFY_ACCOUNT:
		case MODE_SENDING_SCORE:
		default:
			break;
			
		}
	}

	
    private void setEditComponents( String n, String p, int edit) {
		name = new StringBuffer( n);
		pass = new StringBuffer( p);
		activeEdit = edit;
		charOffsetIndex = 0;
		if( activeEdit == EDIT_NAME) {
			activeCharIndex = name.length();
		} else {
			activeCharIndex = pass.length();
		}
	}
    
	public static int mojaWidth = 0;	
	public static boolean chod = true;
	public static Thread mojt = null;

    public void vlaknoStojVlaknoNeberMiJu() {
    }
    
    public void mojRun() {
    }
    
	/**                                                                                         
	 * Posli do on-line SERVICE_URL meno, heslo a skore                                         
	 */                                                                                         
	private void sendScore() {
		
		
		Thread t = new Thread() {
			public void run() {
				try {										
					int res;
					// over meno a heslo
					setMode( MODE_VERIFY_ACCOUNT);				
					res = verify( name.toString(), pass.toString());							
					if(  res == 0) {
						// mod posielania
						setMode( MODE_SENDING_SCORE);
						// uloz meno do aktualnych komponentov
						tableName[activeTable][activeItem] = name.toString();
						// uloz heslo do aktualnych komponentov							
						tablePass[activeTable][activeItem] = pass.toString();
						// posli zaznam
						res = send( activeItem);								
						// 0 - OK
						if( res == 0) {
							// oznac zaznam ako poslany
							tableIsSent[activeTable][activeItem] = true;
						}
						// uloz zmeny
						saveRMS();
						if( res == 0) {
							// vrat sa na tabulku
							setMode( MODE_SHOW_SCORES);
						}
					}
					if( res > 0 ) {
						setMode( MODE_WRONG_PASS);				
					} else
					if( (res < 0) ) {
						setMode( MODE_ERROR_CONNECT);
					}
					repaintX();						
				} catch (Throwable e) {
					CrashReporter.crashReport(e);
				} 				
			}	
		};
		t.start();		
	}
				
	/** Nastav znaky priradene ciselnej klavese                                                 */
	private boolean setChar( int keyCode) {
		boolean result = true;
		String oldChars = chars;
		switch ( keyCode) {		
		case Canvas.KEY_NUM0:
			chars = "0000";
			break;
		case Canvas.KEY_NUM1:
			chars = "1111";
			break;
		case Canvas.KEY_NUM2:
			chars = "ABC22";
			break;
		case Canvas.KEY_NUM3:
			chars = "DEF33";
			break;
		case Canvas.KEY_NUM4:
			chars = "GHI44";
			break;		
		case Canvas.KEY_NUM5:
			chars = "JKL55";
			break;		
		case Canvas.KEY_NUM6:
			chars = "MNO66";
			break;		
		case Canvas.KEY_NUM7:
			chars = "PQRS7";
			break;		
		case Canvas.KEY_NUM8:
			chars = "TUV88";
			break;		
		case Canvas.KEY_NUM9:
			chars = "WXYZ9";
			break;							
		default:
			result = false;
			lastKeyPressTime = 0;
			break;
		}		

		if (!oldChars.equals(chars)) {
			// ina klavesa, vynuluj cas
			lastKeyPressTime = 0;
		}

		return result;
	}
    
	/** Zapis aktualny znak do aktivneho komponentu (pripoj alebo prepis)                       */
	private void setCharToComponent( int component, boolean append) {
		// posun koniec komponentu a reset chars offsetu
		if( append && activeCharIndex < MODE_EDIT_LENGTH) {										
			activeCharIndex++;
			charOffsetIndex = 0;
		} else {
			append = false;
		}
		
		switch( component) {
		// typ EDIT_NAME
		case EDIT_NAME:
			if( append) {
				name.append( chars.charAt( charOffsetIndex));
			} else {
				try {
					name.setCharAt( activeCharIndex - 1, chars.charAt( charOffsetIndex));
				} catch (Exception e) {
					System.out.println("prepisujeme znak");
					System.out.println("activeCharIndex: " + activeCharIndex);
					System.out.println("charOffsetIndex: " + charOffsetIndex);
				}
			}
			break;			
		
		// typ EDIT_PASS
		case EDIT_PASS:			
			if( append) {
				pass.append( chars.charAt( charOffsetIndex));
			} else {
				pass.setCharAt( activeCharIndex - 1, chars.charAt( charOffsetIndex));
			}
			break;
		}
	}
	
	/** Vymaz aktualny znak componentu                                                          */
	private void removeCharFromComponent( int component) {
		switch( component) {
		// typ EDIT_NAME
		case EDIT_NAME:
			if( activeCharIndex > 0) {										
				activeCharIndex--;
				name.deleteCharAt( activeCharIndex);
			}			
			break;			
		
		// typ EDIT_PASS
		case EDIT_PASS:			
			if( activeCharIndex > 0) {
				activeCharIndex--;			
				pass.deleteCharAt( activeCharIndex);
			}
			break;
		}
	}
	
	/**                                                                                         
	 * Vrat heslo pouzivatela z lokalnych zaznamov s rovnakym menom,
	 * ak je jednoznacne, inak null
	 */                                                                                         
	private String getPasswordForUser( String u) {
		String foundPass = null;
		
		for( int i = 0; i < TABLE_COUNT; i++) {
			if( ( tableIsLocal[activeTable][i]) ) {
				if( tableName[activeTable][i].equals( u) && ( !tablePass[activeTable][i].equals( ""))) {
					if( ( foundPass != null ) && ( !foundPass.equals( tablePass[activeTable][i]))) {
						// rovnake meno s roznymi heslami
						return null;
					}
					foundPass = tablePass[activeTable][i];
				}			
			}
		}

		return foundPass;
	}
	
	/** Slucka blikania kurzora a animacie scrollbaru                                           */
	public void runLoop() {
		while( blinkThread == Thread.currentThread()) {

			Thread.yield();
			
			repaintX();
			switch ( mode) {
			case MODE_GET_NAME_PASS:
			// blikaj kurzorom
			case MODE_GET_NAME:
				blink = ( !blink);
				try {
					Thread.sleep( 20);
				} catch ( Exception e) {
				}
				break;
			// animacia pri cakani na server
			case MODE_VERIFY_ACCOUNT:
			case MODE_SENDING_SCORE:
			case MODE_SYNCHRO:
				scrollOffset++;
				if (scrollOffset == sizeScrollBox*2) scrollOffset = 0;
				try {
					Thread.sleep( 100);
				} catch( Exception e) {}
				break;					
			}

			VKey.updateKeyboard(bLeft, bRight);
		}
	}

	/** Schovaj cursor pri hideNotify                                                           */
	protected void hideNotify() {
		if( mode != MODE_VERIFY_ACCOUNT) {
			blinkThread = null;
		}
	}

	/** Reinicializuj cursor pri show notify                                                    */
	protected void showNotify() {
		if( mode != MODE_VERIFY_ACCOUNT) {
			// vratime sa naspat do povodneho modu
			setMode( mode);
		}
	}		

	/** Nastav aktivnu tabulku                                                                  */
	public void setActiveTable( int tbl) {
		if( ( tbl >= 0) && ( tbl < countOfTables)) {
			activeTable = tbl;
		}
	}

	/** vrat aktivnu tabulku                                                                    */
	public int getActiveTable() {
		return activeTable;
	}

	/** Vrat mod zobrazovania                                                                   */
	public int getMode() {
		return mode;
	}
	
	/** Nastav mod zobrazovania                                                                 */
	private void setMode( int newMode) {
        mode = newMode;
		switch ( mode) {
		// blikajuci kurzor
		case MODE_GET_NAME:
		case MODE_GET_NAME_PASS:
			blinkThread = new Thread( this);
			blinkThread.start();
			break;

		// overovanie
		case MODE_VERIFY_ACCOUNT:
			dlgStrings = separateText( X.game.scoreStr[STRING_VERIFYING_USER_PASS], font, screenWidth - ( MainCanvas.ITEM_OFFSET*6));	
			blinkThread = new Thread( this);
			blinkThread.start();
			break;				

		case MODE_ENTER_PASS_DLG:
			dlgStrings = separateText( X.game.scoreStr[STRING_ENTER_PASS_FOR_USERNAME], font, screenWidth - ( MainCanvas.ITEM_OFFSET*6));
			blinkThread = null;
			break;				
			
		case MODE_SENDING_SCORE:
			dlgStrings = separateText( X.game.scoreStr[STRING_SENDING_SCORE], font, screenWidth - ( MainCanvas.ITEM_OFFSET*6));	
			blinkThread = new Thread( this);
			blinkThread.start();
			break;				

			
		case MODE_ERROR_CONNECT:
			dlgStrings = separateText( X.game.scoreStr[STRING_CANNOT_CONNECT_TO_SRV], font, screenWidth - ( MainCanvas.ITEM_OFFSET*6));	
			blinkThread = null;
			break;
		case MODE_WRONG_PASS:
			dlgStrings = separateText( X.game.scoreStr[STRING_WRONG_PASSWORD], font, screenWidth - ( MainCanvas.ITEM_OFFSET*6));	
			blinkThread = null;
			break;					
		case MODE_SYNCHRO:
			dlgStrings = new Vector();
			dlgStrings.addElement(X.game.scoreStr[STRING_SYNCHRONIZING]);
			dlgStrings.addElement("0");
			dlgStrings.addElement("0");
			blinkThread = new Thread( this);
			blinkThread.start();
			break;
			// Bez blinku															
		default:
			blinkThread = null;
			break;
		}
	}

	public static final Vector separateText( String str, Font fnt, int width) {
		Vector<String> vct = new Vector<String>();
		
		X.game.cFont.bCentering = true;
		X.game.cFont.reset();
		X.game.cFont.setFont(fnt);
		return X.game.cFont.preprocessText(str,width);
	}
	
	private int verify( String u, String p) {
		String url = SERVICE_URL + chars2Hex( encodeString( ( "valid" + "," + u + "," + p).toCharArray()));
		String res = doComm( url,false);
		return ( res == null) ? -1 : (res.toString().equals( SERVICE_RESULT_OK) ? 0 : 1);
	}
	
	/** Posli na server lokalny zaznam                                                          */
	private int send( int item) {
		String	url		= SERVICE_URL +
							chars2Hex 
							(
								encodeString 
								(
									( "add" + "," + tableName[activeTable][item] + "," + tablePass[activeTable][item] + "," + 
									  getGameName() + "," + String.valueOf( tableScore[activeTable][item])).toCharArray()
								)
							);												
		String	res		= doComm( url,true);											
		int r = ( ( res == null) || ( res.startsWith( SERVICE_RESULT_ER))) ? -1: ( res.startsWith( SERVICE_RESULT_OK) ? 0 : 1);
		
		// uloz id zaznamu zo servera
		if( r == 0) {
			try{
				tableId[activeTable][activeItem] = Integer.parseInt( res.substring( SERVICE_RESULT_OK.length()));
			} catch( Exception e) {				
			}
		}
		
		return r;
	}

	/** Zosynchronizuj skore zo servera s lokalnymi                                            */
	private int synchronize() {
		String	url		= SERVICE_URL + chars2Hex(encodeString(( "synchronize" + "," + "," + "," + getGameName()).toCharArray()));
		String	res		= doComm( url,true);
		int err = 0;
		if( res == null) {
			err = -1;
		} else {
			if( res.startsWith( SERVICE_RESULT_OK)) {
				String table = res.substring(SERVICE_RESULT_OK.length());				
				
				// zaznamy su oddelene '|'
				Vector strings = parse( table, '|');
				if(strings.size() == 0){
					return 1;
				}
				
				// pocet lokalnych zaznamov
				int localCount = getLocalCount();
				// vymaz vsetko co sa nevojde do tabulky
				while( strings.size() > ( TABLE_COUNT - localCount)) {
					strings.removeElementAt( strings.size() - 1);
				}
				
				int activeItem = this.activeItem;

				// vloz zaznamy zo servera (id,meno,skore) do tabulky
				for( int i = 0; i < strings.size(); i++) {
					Vector v = parse( (String)strings.elementAt( i), ',');
					int downId = Integer.parseInt( (String)v.elementAt( 0));
					String downName = (String)v.elementAt( 1);
					int downScore = Integer.parseInt( (String)v.elementAt( 2));
					int pos = checkItemById( downId);
					// vloz len zaznamy, ktore este v tabulke nie su
					if( pos == -1) {
						insertScoreToTable( downId, downName, "", downScore, false, true);
					}
				}

				// zaznamy bez pozicie, ale s id, si vypytaj pozicie zo servera
				boolean needGetpos = false;
				url = SERVICE_URL;
				String getposUrl = "getpos";
				Vector ids = new Vector();
				for( int i = TABLE_COUNT - 1; i >= 0; i--) {
					if( ( tablePos[activeTable][i] == -1) && ( tableId[activeTable][i] != -1)) {
						getposUrl = getposUrl.concat( "," + tableId[activeTable][i]);
						ids.addElement( new Integer( i));
						needGetpos = true;
					}
				}

				if( needGetpos) {
					res = doComm( url + chars2Hex( encodeString( getposUrl.toCharArray())),true);
					if( ( res != null) && res.startsWith( SERVICE_RESULT_OK)) {
						String positions = res.substring( SERVICE_RESULT_OK.length());
						strings = parse( positions, ',');
						for( int i = 0; i < strings.size(); i++) {								
							if( i < ids.size()) {
								try {
									int newId = Integer.parseInt( (String)strings.elementAt( i));
									// nastav poziciu zaznamu
									if( newId > 0) {
										tablePos[activeTable][ ((Integer)ids.elementAt( i)).intValue()] = newId;
									}
								} catch( NumberFormatException e) {
								}
							}
						}
					}
				}				
			}
			err = 1;
		} 

		return err;
	}

	/** Zisti ci je pozadovane ID v tabulke                                                     */
	private int checkItemById( int itemId) {
		for( int i = 0; i < TABLE_COUNT; i++) {
			if( tableId[activeTable][i] == itemId) {
				return i;
			}
		}

		return -1;
	}
	
	// vloz zaznam do tabulky podla skore
	private void insertScoreToTable( int i, String user, String pass, int sc, boolean local, boolean sent) {
		int pos = getPositionForScore( sc);
		
		int localCount = getLocalCount();
		if( ( ( local) && ( localCount < TABLE_LOCAL_COUNT)) || ( ( !local) && ( localCount <= TABLE_LOCAL_COUNT))) {
			// najdi posledny nelokalny zaznam
			int cnt;
			for (cnt=TABLE_COUNT-1;tableIsLocal[activeTable][cnt];cnt--) {	}
			
			// odstran ho a posun nasledujuce zaznamy
			for( int k = cnt; k < TABLE_COUNT-1; k++) {
				tableId[activeTable][k] = tableId[activeTable][k + 1];
				tablePos[activeTable][k] = -1;
				tableName[activeTable][k] = tableName[activeTable][k + 1];
				tablePass[activeTable][k] = tablePass[activeTable][k+1];
				tableScore[activeTable][k] = tableScore[activeTable][k + 1];
				tableIsLocal[activeTable][k] = tableIsLocal[activeTable][k + 1];
				tableIsSent[activeTable][k] = tableIsSent[activeTable][k + 1];
			}
			// posledny prvok je default
			tableScore[activeTable][TABLE_COUNT-1]= 0;
			
			pos = getPositionForScore( sc);
		}
		
		if( pos != -1) {
			// posun zaznamy od pozicie nizsie
			for( int k = TABLE_COUNT - 2; k >= pos; k--) {
				tableId[activeTable][k + 1] = tableId[activeTable][k];
				tablePos[activeTable][k + 1] = tablePos[activeTable][k];
				tableName[activeTable][k + 1] = tableName[activeTable][k];
				tablePass[activeTable][k + 1] = tablePass[activeTable][k];
				tableScore[activeTable][k + 1] = tableScore[activeTable][k];
				tableIsLocal[activeTable][k + 1] = tableIsLocal[activeTable][k];
				tableIsSent[activeTable][k + 1] = tableIsSent[activeTable][k];
			}

			tableId[activeTable][pos] = i;
			// nastav poziciu podla vypocitaneho skore										
			tablePos[activeTable][pos] = pos + 1;
			tableName[activeTable][pos] = user;												
			tablePass[activeTable][pos] = pass;
			tableScore[activeTable][pos] = sc;												
			tableIsLocal[activeTable][pos] = local;
			tableIsSent[activeTable][pos] = sent;
			// oznac vlozeny zaznam
			activeItem = pos;

			boolean flg= false;
			// lokalne zaznamy na konci tabulky nemaju poziciu
			for (int cnt=TABLE_COUNT-1;cnt>=0;cnt--) {
				if ( (cnt >= 5 && !flg && tableIsLocal[activeTable][cnt])) {
					tablePos[activeTable][cnt]=-1;
				} else {
					tablePos[activeTable][cnt]=cnt+1;
				}
				if (!tableIsLocal[activeTable][cnt]) flg=true;
			}
		}
	}
	
	/** Zakoduj retazec (XOR s predchadzajucim znakom)                                          */
	final static char[] encodeString( char[] string) {
		char b = (char)string.length;
		for( int i = 0; i < string.length; i++) {
			char a = string[i];												
			string[i] = ((char)(a ^ b));
			b = a;
		}

		return string;
	}

	/** Konvertuj znaky do hexadecimalneho formatu -> "0x" + chars2Hex )                       */
	final static String chars2Hex( char[] chars) {
		// zaciatok hexadecimalneho zapisu
		String result = "0x";											
		for( int i = 0; i < chars.length; i++) {
			byte half = (byte)((chars[i] >> 4) & 0x0f);
			if( half < 10) {
				result = result + (char)(0x30 + half);												
			} else {
				result = result + (char)(0x41 + (half - 0x0a));
			}
			half = (byte)(chars[i] & 0x0f);
			if( half < 10) {
				result = result + (char)(0x30 + half);												
			} else {
				result = result + (char)(0x41 + (half - 0x0a));
			}
		}

		return result;
	}

	/** Nazov hry pre server, pre dalsie tabulky s cislom tabulky                               */
	private String getGameName() {
		return gameName + (activeTable > 0 ? String.valueOf(activeTable+1) : "");
	}
			
	/** Vrat poziciu pre dane skore, alebo -1 ak sa do tabulky nevojde                         */
	private int getPositionForScore( int s){
		for( int i = 0; i < TABLE_COUNT; i++) {
			if( s > tableScore[activeTable][i]) {
				return i;
			}
		}

		return -1;
	}
	
	/** Rozdel retazec podla oddelovaca                                                         */
	public static Vector parse( String str, char delim) {
	    Vector v = new Vector();
	    char[] a = str.toCharArray();
	    int lastIndex = 0;
	    for( int i = 0; i < a.length; i++) {
		    if( a[i] == delim) {
		    	String s = new String( a, lastIndex, i - lastIndex);
		    	lastIndex = i + 1;
			    v.addElement( s);
	    	}
	    }  
	    // zvysok za poslednym oddelovacom
	    if( lastIndex < a.length) {
	    	String s = new String( a, lastIndex, a.length - lastIndex);
		    v.addElement( s);
	    }    
	    return v;    
	}

	/**                                                                                         
	 * Vykona GET poziadavku na server a vrati odpoved, pri chybe null
	 * @param url - url na server											
	 */
	private String doComm( String url, boolean acceptAll) {
		HttpConnection c 	= null;
		InputStream	is = null;
		String res	= null;
		StringBuffer result = new StringBuffer();
		try {
			c = (HttpConnection)Connector.open( url);
			if( c == null) {
				new Exception();
			}			
			c.setRequestMethod( HttpConnection.GET);		
			is = c.openInputStream();
			int ch;			
			while( ( ch = is.read()) != -1) {
				// bez acceptAll staci prvych 5 znakov odpovede
				if( ( result.length() < 5) || acceptAll) {
					result.append( (char)ch);
				}
			}
			Thread.yield();
			res = result.toString();
		} catch( Exception e) {					
		} finally {
			try {
				if( is != null) {
					is.close();
				}
				if( c != null) {
					c.close();
				}
			} catch( IOException e) {
			}
		}		
		return res;
	}

	/** Natiahni tabulku skore z RMS, pri chybe ju uloz	                                        */
	private void loadRMS() {			
		RecordStore		state = null;
		try	{
			state	= RecordStore.openRecordStore( HISCORE_STORE + activeTable, false);
			RecordEnumeration en	= state.enumerateRecords( null, null, false);
			RMSId[activeTable] = en.nextRecordId();
			byte[] record = state.getRecord( RMSId[activeTable]);
						
			DataInputStream data = new DataInputStream( new ByteArrayInputStream( record));				
			
			for( int i = 0; i < TABLE_COUNT; i++) {
				tableId[activeTable][i] = data.readInt();				
				tablePos[activeTable][i] = data.readInt();	
				tableName[activeTable][i] = data.readUTF(); 
				tablePass[activeTable][i] = data.readUTF();
				tableScore[activeTable][i] = data.readInt();
				tableIsLocal[activeTable][i] = data.readBoolean();
				tableIsSent[activeTable][i] = data.readBoolean();
			}

			lastEditedName = data.readUTF();
			

			state.closeRecordStore();
		} catch (Exception e) {	
			saveRMS();												
		} finally {											
			try {
				state.closeRecordStore();
				state = null;
			} catch (Throwable e) {		
			}
		}
	
	}
	
	/** Uloz tabulku skore do RMS                                                               */
	public void saveRMS() {
		RecordStore		state	= null;
		try {
			state = RecordStore.openRecordStore( HISCORE_STORE + activeTable, true);
			
			ByteArrayOutputStream array	= new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream( array);
			
			for( int i = 0; i < TABLE_COUNT; i++) {
				data.writeInt( tableId[activeTable][i]);
				data.writeInt( tablePos[activeTable][i]);
				data.writeUTF( tableName[activeTable][i]);
				data.writeUTF( tablePass[activeTable][i]);
				data.writeInt( tableScore[activeTable][i]);
				data.writeBoolean( tableIsLocal[activeTable][i]);
				data.writeBoolean( tableIsSent[activeTable][i]);
			}
			
			data.writeUTF(lastEditedName);
			
			if( RMSId[activeTable] == -1 ) {
				RMSId[activeTable] = state.addRecord(  array.toByteArray(), 0, array.toByteArray().length);
			}
			else{
				state.setRecord( RMSId[activeTable], array.toByteArray(), 0, array.toByteArray().length);
			}
			state.closeRecordStore();
		} catch( Exception e) {
		} finally {
			try {
				state.closeRecordStore();
				state = null;
			} catch( Throwable e) {
			}							
		}
	}	
	
	protected void keyReleased(int keyCode) {
		
		VKey.keyReleased();
	}
	
	protected void pointerReleased(int x, int y) {
		
		y+=55;
		
		if (charCnt != -99) {
			chars = alphabet[charCnt];
			charOffsetIndex = 0;
			
			setCharToComponent(activeEdit,true);
			
			charCnt = -99;
		}

		keyReleased(Canvas.KEY_NUM1);
		keyReleased(Canvas.KEY_NUM2);
		keyReleased(Canvas.KEY_NUM3);

		keyReleased(Canvas.KEY_NUM4);
		keyReleased(Canvas.KEY_NUM5);
		keyReleased(Canvas.KEY_NUM6);

		keyReleased(Canvas.KEY_NUM7);
		keyReleased(Canvas.KEY_NUM8);
		keyReleased(Canvas.KEY_NUM9);
		
		keyReleased(Canvas.KEY_NUM0);
		
		keyReleased(fnKeyLeft);
		keyReleased(fnKeyRight);		
	}
	
	protected void pointerPressed(int x, int y) {
		
		if (y > (Defines.HEIGHT - X.game.getBtnHeight()) - MainCanvas.ITEM_OFFSET) {
			if (x < (Defines.WIDTH >> 1)) {
				keyPressed(fnKeyLeft);
			} else {
				keyPressed(fnKeyRight);
			}
		}
		
		if (mode == MODE_SHOW_SCORES) {
			if (y < (Defines.HEIGHT - X.game.getBtnHeight()) - MainCanvas.ITEM_OFFSET) {
				if (y < ((Defines.HEIGHT - X.game.getBtnHeight()) - MainCanvas.ITEM_OFFSET) >> 1 ) {
					keyPressed(Canvas.KEY_NUM2);
				} else keyPressed(Canvas.KEY_NUM8);
			}
		}
		
		if (mode == MODE_GET_NAME_PASS || mode == MODE_GET_NAME) {
			if (y > (Defines.HEIGHT - (X.game.getBtnHeight()<<1)) - (MainCanvas.ITEM_OFFSET << 1)) {
				if (y < (Defines.HEIGHT - X.game.getBtnHeight()) - MainCanvas.ITEM_OFFSET) {
					if( ( x < ( Defines.WIDTH  / 3)))
					{
						keyPressed(Canvas.KEY_NUM4);
					} else
					if( ( x > ( Defines.WIDTH - Defines.WIDTH / 3)))
					{
						keyPressed(Canvas.KEY_NUM6);
					} else
					{
						keyPressed(Canvas.KEY_NUM5);
					}
				}
			}
	}
		
		
		
	if (y > Defines.HEIGHT - 115 && y < Defines.HEIGHT - 80) {
		if (x > (Defines.WIDTH>>2) - 30 && x < (Defines.WIDTH>>2) + 5) {
			keyPressed(Canvas.KEY_NUM4);				
		} else if (x > (Defines.WIDTH>>2)*3 - 5 && x < (Defines.WIDTH>>2)*3 + 30) {
			keyPressed(Canvas.KEY_NUM6);							
		} else if (x > (Defines.WIDTH>>1) - 20 && x < (Defines.WIDTH>>1) + 20) {
			keyPressed(Canvas.KEY_NUM5);							
		}
	}
		
	}
	
	public void run() {
		try {
			runLoop();
		} catch (Throwable e) {
			CrashReporter.crashReport(e);
		}
	}
}

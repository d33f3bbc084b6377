/*
 * Draws a 9x9 Sudoku board into an offscreen image and turns key and pointer input into cursor
 * moves, digit or pencil-mark entry, undo and redo, and a once-a-second flashing status timer.
 * layoutBoard picks the largest cell size and block border that fit the screen for the current
 * board mode, then places the grid, the number pad and the hint and undo buttons. Input handlers
 * change the cursor or the grid, then call redrawBoard, which paints only the changed cells into
 * the buffer; paint copies that buffer to the screen. The handlers share the cursor and
 * previous-cursor fields, the conflict highlight lists and the redrawNeeded flag. start must run
 * first, because it creates gameState and the first layout.
 */
package de.seldadex.sudoku;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import de.seldadex.midlet.GameScreen;
import de.seldadex.midlet.KeyTranslator;

public final class SudokuCanvas extends GameScreen {

	/**
	 * One colour per pencil-mark index 0 to 8, that is digits 1 to 9, used by paintCell when
	 * coloured marks are on; otherwise marks are drawn black.
	 */
	private static final int[] noteColors =
	{
		0x800000,
		0x008000,
		0x000080,
		0x008080,
		0x000000,
		0x800080,
		0x0000FF,
		0x808000,
		0xFF0000
	};
	/**
	 * Theme colours for cell and message backgrounds, read through getColor() each time something
	 * is painted.
	 */
	protected static final ThemeColor backgroundColor = new ThemeColor("clrBack", 0xFFFFFF, 0xFFFFFF);
	protected static final ThemeColor originalBackgroundColor = new ThemeColor("clrBackOrig", 0xE1E1E1, 0xE1E1E1);
	protected static final ThemeColor focusColor = new ThemeColor("clrFocus", 0xFFFF80, 0xFFFF80);
	protected static final ThemeColor pencilFocusColor = new ThemeColor("clrFocusPencil", 0xFF80FF, 0xFF80FF);
	protected static final ThemeColor navFocusColor = new ThemeColor("clrFocusNav", 0x80FFFF, 0x80FFFF);
	protected static final ThemeColor correctColor = new ThemeColor("clrCorrect", 0x00FF00, 0x00FF00);
	protected static final ThemeColor wrongColor = new ThemeColor("clrWrong", 0xFF0000, 0xFF0000);
	protected static final ThemeColor blockColor = new ThemeColor("clrBlock", 0xE0E0FF, 0xE0E0FF);
	
	private SudokuMidlet midlet = null;

	protected SudokuGrid grid;

	protected GameState gameState;

	// Size of the screen
	private int screenHeight;
	private int screenWidth;

	/**
	 * Y of the row under the grid that holds the pad and buttons in board mode 5; set by
	 * layoutBoard.
	 */
	private int pointerY;

	// Size of the grid
	private int gridHeight;
	private int gridWidth;

	// The offscreen buffer and its graphics object
	private Image offscreenImage = null;
	private Graphics offscreenGraphics = null;

	// Layout mode and sizes of a cell, in pixels; this includes borders
	private int layoutMode = 4;
	/**
	 * Neighbouring cells share a 1-pixel edge, so each cell advances cellSize - 1 pixels. For
	 * example, 12-pixel cells with no block border give a grid 9 * 11 + 1 = 100 pixels wide.
	 */
	private int cellSize = 12;
	/**
	 * Cell size the number-pad images were chosen for; layoutBoard can leave it one accepted size
	 * behind cellSize.
	 */
	private int padCellSize = 12;
	/**
	 * Extra pixels inserted after each 3x3 block, so cells in block column or row k are shifted k
	 * * thickLineWidth.
	 */
	private int thickLineWidth = 0;

	// Alternate digit images
	private Image digitsCImage;
	// Default digit images
	private Image digitsBImage;

	// The top left X of the grid
	private int gridX;
	// The top left Y of the grid
	private int gridY;

	// The cursor position
	private byte cursorRow = 4;
	private byte cursorColumn = 4;
	/**
	 * Set by saveCursor before any cursor move, so a partial redraw repaints the old cell without
	 * its focus colour.
	 */
	private byte previousRow;
	private byte previousColumn;

	// The currently selected digit
	private byte selectedDigit = 1;

	/**
	 * When true, the next redrawBoard repaints all 81 cells and clears the flag; otherwise only
	 * the cursor and previous cursor cells are repainted.
	 */
	protected boolean redrawNeeded;

	/**
	 * Conflict cells from grid.findConflicts, drawn with wrongColor on partial redraws.
	 */
	protected Vector highlightedCells;
	// Previously highlighted cells, repainted on the next redraw
	protected Vector previousHighlightedCells;

	// Undo & redo history
	private MoveHistory moveHistory = new MoveHistory();

	private int undoButtonX;
	private int undoButtonY;

	private int hintButtonX;
	private int hintButtonY;

	private int numberPadX;
	private int numberPadY;

	/**
	 * Side of one pencil-mark square, (cellSize - 4) / 3: 2 pixels for 12-pixel cells, 6 for
	 * 24-pixel cells.
	 */
	private int noteCellSize;

	/**
	 * Clock base: the live elapsed time is now minus this value, and resumeClock backdates it by
	 * the stored elapsed time.
	 */
	private long startTimeMillis;
	private Timer timer;

	/**
	 * True while the once-a-second timer task started by updateFlashTimer is running.
	 */
	private boolean flashing;

	private Image padImage;
	private boolean padImageAlternate;
	/**
	 * These pad paths are copied from the digit paths of the previously accepted size, so the pad
	 * strip can be smaller than the grid strip.
	 */
	private String padImagePath;
	private String padImageAltPath;

	private String digitsBPath;
	private String digitsCPath;
	private boolean navigationMode;

	/**
	 * Created lazily at the canvas size; after invalidateBuffers drops it, the next call builds a
	 * new image at the current size.
	 */
	private Image offscreenImage()
	{
		if (offscreenImage == null)
		{
			offscreenImage = Image.createImage(this.getWidth(), this.getHeight());
		}
		return offscreenImage;
	}

	/**
	 * Checks whether a grid of the given cell size and block border fits: 9 * (size - 1) + 2 *
	 * border + 1 pixels each way, plus one cell of width in mode 4 (side column) or of height in
	 * mode 5 (bottom row). For example, size 18 with border 1 needs 156 pixels, or 174 wide in
	 * mode 4. On success it sets the image paths, cellSize and border and returns true; on failure
	 * it changes nothing.
	 */
	private boolean trySetCellSize(int setCellSize, int setBorder, boolean setPadCellSize)
	{
		int test = 9 * (setCellSize - 1) + (setBorder << 1) + 1;
		if (gameState.getBoardMode() == 4)
		{
			test += setCellSize;
		}
		if (screenWidth >= test)
		{
			test = 9 * (setCellSize - 1) + (setBorder << 1) + 1;
			if (gameState.getBoardMode() == 5)
			{
				test += setCellSize;
			}
			if (screenHeight >= test)
			{
				// Runs before the paths and cellSize are overwritten, so the pad takes the size
				// and images of the previous accepted step.
				if (setPadCellSize)
				{
					padImagePath = digitsBPath;
					padImageAltPath = digitsCPath;
					padCellSize = cellSize;
				}
				switch (setCellSize)
				{
				case 15:
					digitsBPath = "/digitsbs.png";
					digitsCPath = "/digitscs.png";
					break;
				case 18:
					digitsBPath = "/digitsbm.png";
					digitsCPath = "/digitscm.png";
					break;
				case 24:
					digitsBPath = "/digitsbb.png";
					digitsCPath = "/digitscb.png";
					break;
					// default falls through into case 12, so any unlisted size loads the 12-pixel
					// strips.
					default:
				case 12:
					digitsBPath = "/digitsb.png";
					digitsCPath = "/digitsc.png";
					break;
				}
				cellSize = setCellSize;
				thickLineWidth = setBorder;
				return true;
			}
		}
		return false;
	}

	/**
	 * Repaints cells, conflict highlights, block lines, pad and buttons into the offscreen buffer;
	 * the caller must still call repaint. full is passed to paintCell, where it adds correct/wrong
	 * colouring to the entered digits. It returns early when no grid is set, but only after any
	 * layout change has been applied.
	 */
	public final void redrawBoard(boolean full)
	{
		if (layoutMode != gameState.getBoardMode())
		{
			layoutBoard();
		}

		if (grid == null)
		{
			return;
		}

		if (redrawNeeded)
		{
			redrawNeeded = false;
			for (byte y = 0; y < 9; y++)
			{
				for (byte x = 0; x < 9; x++)
				{
					paintCell(y, x, grid.getCell(y, x), full);
				}
			}
		}
		else
		{
			// When the cursor has not moved, both calls paint the same cell, and paintCell still
			// sees it as the cursor cell.
			paintCell(cursorRow, cursorColumn, grid.getCell(cursorRow, cursorColumn), full);
			paintCell(previousRow, previousColumn, grid.getCell(previousRow, previousColumn), full);
		}

		if (full == false)
		{
			if (gameState.isSolutionShown() == false && gameState.isReviewMode() == false
					&& gameState.isConflictHighlightEnabled())
			{
				// Stale highlights are repainted first with normal colours, then the current ones
				// are drawn red, so a cell in both lists ends up red. The cursor cell is skipped
				// in both loops so it keeps its focus colour.
				if (previousHighlightedCells != null && previousHighlightedCells.isEmpty() == false)
				{
					for (Enumeration e = previousHighlightedCells.elements(); e.hasMoreElements();)
					{
						CellPosition position = (CellPosition) e.nextElement();
						if (position.row == cursorRow && position.column == cursorColumn)
						{
							continue;
						}
						paintCell(position.row, position.column, grid.getCell(position.row, position.column), false);
					}
				}

				if (highlightedCells != null && highlightedCells.isEmpty() == false)
				{
					for (Enumeration e = highlightedCells.elements(); e.hasMoreElements();)
					{
						CellPosition position = (CellPosition) e.nextElement();
						if (position.row == cursorRow && position.column == cursorColumn)
						{
							continue;
						}
						// Calls drawCell directly, so a highlighted cell shows its value on red
						// without its pencil marks.
						drawCell(position.row, position.column, grid.getCell(position.row, position.column).getValue(),
								wrongColor.getColor(), false);
					}
				}
			}
		}

		// Draw the grid
		Graphics gc = offscreenGraphics();
		gc.setColor(0x000000);
		// Each block boundary is drawn as thickLineWidth + 1 one-pixel lines. The second boundary
		// also moves by one border because of the first block gap. With 18-pixel cells and border
		// 1, vertical lines sit at gridX + 51..52 and gridX + 103..104.
		for (int i = 0; i <= thickLineWidth; i++)
		{
			gc.drawLine(i + gridX + 3 * (cellSize - 1), gridY, i + gridX + 3 * (cellSize - 1),
					(thickLineWidth << 1) + gridY + 9 * (cellSize - 1));
			gc.drawLine(i + thickLineWidth + gridX + 6 * (cellSize - 1), gridY, i + thickLineWidth + gridX
					+ 6 * (cellSize - 1), (thickLineWidth << 1) + gridY + 9 * (cellSize - 1));
			gc.drawLine(gridX, i + gridY + 3 * (cellSize - 1), (thickLineWidth << 1) + gridX
					+ 9 * (cellSize - 1), i + gridY + 3 * (cellSize - 1));
			gc.drawLine(gridX, i + thickLineWidth + gridY + 6 * (cellSize - 1), (thickLineWidth << 1) + gridX
					+ 9 * (cellSize - 1), i + thickLineWidth + gridY + 6 * (cellSize - 1));
		}

		if (isSelectionVisible())
			drawNumberPad();

		drawHintButton();

		// On pointer devices the undo button normally shows frame 9 of the default strip; a filled
		// grid replaces it below.
		if (hasPointerEvents())
		{
			drawUndoButton(2);
		}
		if (grid.isFilled())
		{
			if (grid.isSolved())
			{
				boolean showingBanner = false;
				// setCompleted runs before updateFlashTimer so the StatusUpdater it builds sees
				// the game as completed; the banner starts only on the first redraw that finds the
				// grid solved.
				if (gameState.isCompleted() == false)
				{
					gameState.setCompleted();
					showingBanner = true;
				}
				drawUndoButton(0);
				if (showingBanner)
				{
					updateFlashTimer(true);
				}
			}
			else
			{
				// A filled but unsolved grid shows frame 11 from the default strip instead of the
				// alternate one.
				drawUndoButton(1);
			}
		}
	}

	/**
	 * The pad is shown only while the solution is hidden and both the board mode and selection
	 * mode are nonzero.
	 */
	private boolean isSelectionVisible()
	{
		return (!gameState.isSolutionShown() && gameState.getBoardMode() != 0 && gameState
				.getSelectionMode() != 0);
	}

	/**
	 * Fills the cell square, then copies one frame of the digit strip over it. Frames are cellSize
	 * wide: digits 1 to 9 use frames 0 to 8 and an empty cell uses frame 9. For example, row 4,
	 * column 7, 18-pixel cells and border 2 give x = gridX + 7 * 17 + 4 = gridX + 123.
	 */
	private void drawCell(byte row, byte column, byte digit, int bgColor, boolean altImage)
	{
		int sy = (row / 3) * thickLineWidth;
		int sx = (column / 3) * thickLineWidth;

		// Get the graphics object and clear the rectangle
		Graphics gc = offscreenGraphics();
		gc.setColor(bgColor);
		gc.fillRect(column * (cellSize - 1) + gridX + sx, row * (cellSize - 1) + gridY + sy, cellSize,
				cellSize);

		// Draw the digit into the cell
		Image image = altImage ? getDigitsCImage() : getDigitsBImage();
		drawClippedImage(gc, image, (digit == 0 ? 9 : digit - 1) * cellSize, 0, cellSize, cellSize, column
				* (cellSize - 1) + gridX + sx, row * (cellSize - 1) + gridY + sy, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawHintButton()
	{
		if (gameState.getBoardMode() == 0)
		{
			return;
		}

		boolean markMode = gameState.isMarkMode();

		// Uses the alternate strip when marking with coloured marks on, or when entering digits
		// with alternate digits on.
		boolean highlight = markMode && gameState.isColoredMarks() || !markMode && gameState.isAlternateDigits();
		Image image = highlight ? getDigitsCImage() : getDigitsBImage();

		// Get the graphics object and clear the rectangle
		Graphics gc = offscreenGraphics();
		gc.setColor(backgroundColor.getColor());
		gc.fillRect(hintButtonX, hintButtonY, cellSize, cellSize);

		// The frame is 12 by default, 10 in mark mode and 9 in navigation mode. Navigation mode
		// wins.
		byte idx = 12;

		if (markMode)
		{
			idx = 10;
		}

		if (navigationMode)
		{
			idx = 9;
		}

		// Draw the button image
		drawClippedImage(gc, image, idx * cellSize, 0, cellSize, cellSize, hintButtonX, hintButtonY,
				Graphics.TOP | Graphics.LEFT);
		if (navigationMode)
		{
			// Overlays a black plus sign on frame 9: with 15-pixel cells ofs is 3, so a 9x3 bar
			// sits at (3,6) and a 3x9 bar at (6,3) from the button corner.
			gc.setColor(0);
			int ofs = cellSize / 5;
			gc.fillRect(hintButtonX + ofs, hintButtonY + (ofs << 1), (ofs * 3), ofs);
			gc.fillRect(hintButtonX + (ofs << 1), hintButtonY + ofs, ofs, (ofs * 3));
		}
	}

	/**
	 * With the solution shown, cells display the solution digit; with complete set, they keep
	 * their own digit. In both cases non-given entered cells are coloured green when they match
	 * the solution and red otherwise. In review mode the cursor cell is red and every other cell
	 * takes the focus colour. Pencil marks are added only for empty cells, with the solution
	 * hidden and marks enabled.
	 */
	private void paintCell(byte row, byte column, Cell cell, boolean complete)
	{
		byte digit = cell.getValue();
		boolean altImg = gameState.isAlternateDigits();
		// Colour priority runs from weakest to strongest: block shading on odd blocks, given
		// shading, cursor focus (navigation mode over mark mode), solution or completion marking,
		// then review mode.
		int bgColor = ((gameState.isBlockShading()) && ((CellPosition.getBlock(row, column) % 2) == 1)) ? blockColor
				.getColor() : backgroundColor.getColor();

		if (cell.isGiven() && gameState.isGivenShading())
		{
			bgColor = originalBackgroundColor.getColor();
		}

		if (row == cursorRow && column == cursorColumn)
		{
			if (gameState.isMarkMode())
			{
				bgColor = pencilFocusColor.getColor();
			}
			else
			{
				bgColor = focusColor.getColor();
			}
			if (navigationMode)
			{
				bgColor = navFocusColor.getColor();
			}
		}

		if (gameState.isSolutionShown() || complete)
		{
			altImg = false;
			if (!complete)
			{
				digit = cell.getSolution();
			}
			if (cell.isGiven() == false && cell.getValue() != 0)
			{
				if (cell.getValue() == cell.getSolution())
				{
					bgColor = correctColor.getColor();
				}
				else if (cell.getValue() != 0)
				{
					bgColor = wrongColor.getColor();
				}
			}
		}
		else if (gameState.isReviewMode())
		{
			if (row == cursorRow && column == cursorColumn)
			{
				bgColor = wrongColor.getColor();
				altImg = false;
			}
			else
			{
				bgColor = focusColor.getColor();
			}
		}

		drawCell(row, column, digit, bgColor, altImg);

		if (digit != 0 || gameState.isSolutionShown() != false || gameState.isMarksEnabled() == false)
		{
			return;
		}

		// Draw any notes
		boolean noteSelected = (gameState.isColoredMarks() &&
				(gameState.isReviewMode() == false || row != cursorRow || column != cursorColumn));

		// Marks start 2 pixels inside the cell in a 3x3 layout with 1-pixel gaps; mark index i * 3
		// + j stands for digit i * 3 + j + 1. With 12-pixel cells, the 2-pixel marks sit at
		// offsets 2, 5 and 8.
		int sy = (row / 3) * thickLineWidth, sx = (column / 3) * thickLineWidth, x = column
				* (cellSize - 1) + 2 + gridX + sx, y = row * (cellSize - 1) + 2 + gridY + sy;
		Graphics gc = offscreenGraphics();
		for (byte i = 0; i < 3; i++)
			for (byte j = 0; j < 3; j++)
				if (grid.getCell(row, column).hasMark(i * 3 + j))
				{
					int noteIndex = i * 3 + j;
					int noteX = x + j * (noteCellSize + 1);
					int noteY = y + i * (noteCellSize + 1);
					gc.setColor(noteSelected ? noteColors[noteIndex] : 0);
					gc.fillRect(noteX, noteY, noteCellSize, noteCellSize);
				}
	}

	/**
	 * Key handler. The menu key opens the menu without returning, so the same key also goes
	 * through the handling below. In review mode, pound toggles navigation and directions step
	 * through the history. Otherwise the key first updates flashing, then pound toggles
	 * navigation, digits move the cursor, enter a digit or toggle mark mode, and the remaining
	 * keys move the cursor by game action.
	 */
	public final void keyPressed(int keyCode)
	{
		// Sanity check
		if (grid == null)
		{
			return;
		}

		// Translate game key
		int key = KeyTranslator.translate(keyCode);

		if (key == gameState.getMenuKey())
		{
			midlet.showMenu();
		}

		// Handle special keys
		if (gameState.isReviewMode())
		{
			if (key == Canvas.KEY_POUND)
			{
				toggleNavigationMode();
			}
			else
			{
				switch (getGameAction(key))
				{
				case Canvas.UP:
				case Canvas.RIGHT:
				{
					redoMove();
				}
				break;
				case Canvas.LEFT:
				case Canvas.DOWN:
				{
					undoMove();
				}
				break;
				default:
				{
					redrawBoard(false);
					this.repaint();
				}
				}
			}
		}
		else
		{
			// Star toggles flashing unless input is locked, and any other key stops it; a true
			// result means flashing has just stopped, so the board is repainted.
			boolean flashingUpdated = updateFlashTimer(key == Canvas.KEY_STAR && !gameState.isInputLocked());

			if (flashingUpdated)
			{
				redrawBoard(false);
				this.repaint();
			}

			if (gameState.isSolutionShown())
			{
				// No other keys supported
				return;
			}

			if (key == Canvas.KEY_POUND)
			{
				toggleNavigationMode();
			}

			// In navigation mode the digit keys move the cursor like a compass around 5, including
			// diagonals, and wrap at the edges. Key 5 does nothing. No digit is entered.
			if (navigationMode)
			{
				saveCursor();

				switch (key)
				{
				case Canvas.KEY_NUM1:
				{
					cursorColumn--;
					if (cursorColumn == -1)
						cursorColumn = 8;
					cursorRow--;
					if (cursorRow == -1)
						cursorRow = 8;
					break;
				}
				case Canvas.KEY_NUM2:
				{
					cursorRow--;
					if (cursorRow == -1)
						cursorRow = 8;
					break;
				}
				case Canvas.KEY_NUM3:
				{
					cursorColumn++;
					if (cursorColumn == 9)
						cursorColumn = 0;
					cursorRow--;
					if (cursorRow == -1)
						cursorRow = 8;
					break;
				}
				case Canvas.KEY_NUM4:
				{
					cursorColumn--;
					if (cursorColumn == -1)
						cursorColumn = 8;
					break;
				}
				case Canvas.KEY_NUM6:
				{
					cursorColumn++;
					if (cursorColumn == 9)
						cursorColumn = 0;
					break;
				}
				case Canvas.KEY_NUM7:
				{
					cursorColumn--;
					if (cursorColumn == -1)
						cursorColumn = 8;
					cursorRow++;
					if (cursorRow == 9)
						cursorRow = 0;
					break;
				}
				case Canvas.KEY_NUM8:
				{
					cursorRow++;
					if (cursorRow == 9)
						cursorRow = 0;
					break;
				}
				case Canvas.KEY_NUM9:
				{
					cursorColumn++;
					if (cursorColumn == 9)
						cursorColumn = 0;
					cursorRow++;
					if (cursorRow == 9)
						cursorRow = 0;
					break;
				}
				}

				redrawBoard(false);
				this.repaint();
			}
			else if (key > Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9)
			{
				setDigit((byte) (key - Canvas.KEY_NUM0));
			}
			else if (key == Canvas.KEY_NUM0 && gameState.isInputLocked() == false)
			{
				gameState.toggleMarkMode();
			}

			// getGameAction may map number keys such as 2, 4, 6 and 8 to directions, so without
			// this return a digit would also move the cursor.
			if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9)
			{
				return;
			}

			saveCursor();

			// Handle the gameActions
			switch (getGameAction(key))
			{
			// Moves wrap around the edges: column -1 becomes 8 and column 9 becomes 0, and rows
			// work the same way.
			case Canvas.LEFT:
			{
				cursorColumn--;
				if (cursorColumn == -1)
					cursorColumn = 8;
				break;
			}
			case Canvas.RIGHT:
			{
				cursorColumn++;
				if (cursorColumn == 9)
					cursorColumn = 0;
				break;
			}
			case Canvas.UP:
			{
				cursorRow--;
				if (cursorRow == -1)
					cursorRow = 8;
				break;
			}
			case Canvas.DOWN:
			{
				cursorRow++;
				if (cursorRow == 9)
					cursorRow = 0;
				break;
			}
			}

			// Update the display
			redrawBoard(false);
			this.repaint();
		}
	}

	/**
	 * Cancels and drops the timer if one exists; the repaint happens either way.
	 */
	private void stopTimer()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		this.repaint();
	}

	/**
	 * Draws the lines centred over the grid in a padded box in the focus colour, clipped to the
	 * grid and with the caller's clip restored afterwards. If the default font does not fit, it
	 * switches to the small system font. For example, 3 lines at a font height of 14 give a text
	 * height of 42 and a box height of 50. flip adds a repaint.
	 */
	public final void showMessage(String[] messageLines, boolean flip)
	{
		final int PADDING = 4;

		Graphics gc = offscreenGraphics();
		int curX = gc.getClipX();
		int curY = gc.getClipY();
		int curW = gc.getClipWidth();
		int curH = gc.getClipHeight();
		gc.setClip(gridX, gridY, gridWidth, gridHeight);
		Font font = Font.getDefaultFont();
		int totalHeight = font.getHeight() * messageLines.length;
		int totalWidth = 0;
		for (int i = 0; i < messageLines.length; i++)
		{
			totalWidth = Math.max(font.stringWidth(messageLines[i]), totalWidth);
		}

		// If we can't fit, try a smaller font
		if (((totalHeight + PADDING) > gridHeight) || ((totalWidth + PADDING) > gridWidth))
		{
			// Try smaller font
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			totalHeight = font.getHeight() * messageLines.length;
			totalWidth = 0;
			for (int i = 0; i < messageLines.length; i++)
			{
				totalWidth = Math.max(font.stringWidth(messageLines[i]), totalWidth);
			}
		}

		gc.setFont(font);
		int startX = gridX + ((gridWidth - totalWidth) / 2);
		int startY = gridY + ((gridHeight - totalHeight) / 2);

		gc.setColor(focusColor.getColor());
		gc.fillRect(startX - PADDING, startY - PADDING, totalWidth + (PADDING << 1), totalHeight
				+ (PADDING << 1));
		gc.setColor(0x000000);
		// Width and height are one less than the fill so the outline lies on the fill's outer
		// pixels.
		gc.drawRect(startX - PADDING, startY - PADDING, totalWidth + (PADDING << 1) - 1,
				totalHeight + (PADDING << 1) - 1);
		for (int i = 0; i < messageLines.length; i++)
		{
			gc.drawString(messageLines[i], startX, startY + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
		}

		gc.setClip(curX, curY, curW, curH);
		if (flip)
		{
			this.repaint();
		}
		// When the original image is re-rendered, not all the rows / columns are redrawn.
		redrawNeeded = true;
	}

	/**
	 * Type 0 draws frame 11 of the alternate strip (solved), type 1 draws frame 11 of the default
	 * strip (filled but not solved), and type 2 draws frame 9 of the default strip; any other
	 * value is treated as type 0. The square is cleared to plain white rather than to the theme
	 * background.
	 */
	private void drawUndoButton(int buttonType)
	{
		if (gameState.getBoardMode() == 0)
		{
			return;
		}
		Image image;
		switch (buttonType)
		{
		default:
		case 0:
			image = getDigitsCImage();
			break;
		case 2:
		case 1:
			image = getDigitsBImage();
			break;
		}

		byte idx = 11;

		switch (buttonType)
		{
		default:
		case 0:
		case 1:
			idx = 11;
			break;
		case 2:
			idx = 9;
			break;
		}


		if (gameState.getBoardMode() != 0)
		{
			Graphics gc = offscreenGraphics();
			gc.setColor(0xffffff);
			gc.fillRect(undoButtonX, undoButtonY, cellSize, cellSize);
		}

		// Draw the button image
		Graphics gc = offscreenGraphics();
		drawClippedImage(gc, image, idx * cellSize, 0, cellSize, cellSize, undoButtonX, undoButtonY,
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * In mode 5 this is the left end of the row under the grid, moved 2 pixels right when the
	 * screen is narrower than the grid. Otherwise it is half a cell to the right of the grid,
	 * pinned to screenWidth - cellSize when 10.5 cells do not fit. For example, 24-pixel cells on
	 * a 240-pixel screen need 252 pixels, so x = 216.
	 */
	private int getPointerX()
	{
		int x;
		if (gameState.getBoardMode() == 5)
		{
			x = gridX;
			if (screenWidth < (9 * (cellSize - 1) + 1 + 2 * thickLineWidth))
			{
				x += 2;
			}
		}
		else
		{
			x = gridX + 9 * (cellSize - 1) + (cellSize >> 1) + (thickLineWidth << 1);
			if (screenWidth < 10 * cellSize + (cellSize >> 1))
			{
				x = screenWidth - cellSize;
			}
		}
		return x;
	}

	/**
	 * In mode 5 this is the row under the grid; otherwise it is the top of the grid, moved 2
	 * pixels down when the grid is taller than the screen.
	 */
	private int getPointerY()
	{
		int y;
		if (gameState.getBoardMode() == 5)
		{
			y = pointerY;
		}
		else
		{
			y = gridY;
			if (screenHeight < (9 * (cellSize - 1) + 1 + 2 * thickLineWidth))
			{
				y += 2;
			}
		}
		return y;
	}

	/**
	 * Draws nine pad entries that overlap by one pixel, stacked vertically or in a row in mode 5.
	 * Selection mode 3 shows frame 9 for digits already placed 9 times, and mode 2 shows it for
	 * digits blocked at the cursor. If the pad image fails to load, nothing is drawn.
	 */
	private void drawNumberPad()
	{
		// Get the current digit image
		Image image = getPadImage(gameState.isAlternateDigits());
		if (image == null)
		{
			return;
		}

		// Get the graphics object
		Graphics gc = offscreenGraphics();

		int[] digitCounts = null;
		if (gameState.getSelectionMode() == 3)
			digitCounts = grid.getDigitCounts();

		boolean[] blockedDigits = null;
		if (gameState.getSelectionMode() == 2)
			blockedDigits = grid.getBlockedDigits(cursorRow, cursorColumn);

		for (int i = 0; i < 9; i++)
		{
			// Draw the number
			int sprite = i;
			if (i + 1 == selectedDigit && hasPointerEvents())
			{
				gc.setColor(focusColor.getColor());
			}
			else
			{
				gc.setColor(backgroundColor.getColor());
			}
			if ((digitCounts != null && digitCounts[i + 1] >= 9) || (blockedDigits != null && blockedDigits[i]))
			{
				sprite = 9;
			}
			// When the pad shares the grid cell size, each entry is drawn 2 pixels smaller and its
			// source is offset 1 pixel, cropping the frame's outer pixel. For example, with a
			// 15-pixel pad, entries are 13 pixels, placed every 12 pixels, with source x = sprite
			// * 15 + 1.
			int size = padCellSize;
			if (padCellSize == cellSize)
			{
				size -= 2;
			}
			int xCoord = numberPadX;
			int yCoord = numberPadY + i * (size - 1);
			if (gameState.getBoardMode() == 5)
			{
				xCoord = numberPadX + i * (size - 1);
				yCoord = numberPadY;
			}
			gc.fillRect(xCoord, yCoord, size, size);
			int imageXIndent = sprite * padCellSize;
			int imageYIndent = 0;
			if (padCellSize == cellSize)
			{
				imageXIndent++;
				imageYIndent++;
			}
			drawClippedImage(gc, image, imageXIndent, imageYIndent, size, size,
					xCoord, yCoord, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * In review mode a tap on the right half redoes and one on the left half undoes. Otherwise the
	 * tap is tested against each row and column span; a later index overwrites an earlier one, and
	 * -1 remains only when every span is missed.
	 */
	public final void pointerPressed(int x, int y)
	{
		if (gameState.isReviewMode())
		{
			if (x > getWidth() / 2)
			{
				redoMove();
			}
			else
			{
				undoMove();
			}
			return;
		}

		int findRow = -1;
		int findColumn = -1;
		for (byte i = 0; i < 9; i++)
		{
			int sy = (i / 3) * thickLineWidth;
			int sx = (i / 3) * thickLineWidth;
			if (x > (i * (cellSize - 1) + gridX + sx) && x < (i * (cellSize - 1) + gridX + sx + cellSize))
				findColumn = i;
			if (y > (i * (cellSize - 1) + gridY + sy) && y < (i * (cellSize - 1) + gridY + sy + cellSize))
				findRow = i;
		}

		CellPosition cursor = new CellPosition((byte) findRow, (byte) findColumn);
		if ((cursor.row < 0) || (cursor.row > 8) || (cursor.column < 0) || (cursor.column > 8))
		{
			// Outside the grid, the undo button acts like the star key and the hint button toggles
			// mark mode, both only while input is unlocked.
			if ((undoButtonX <= x && x <= (undoButtonX + cellSize)) && (undoButtonY <= y && y <= (undoButtonY + cellSize)))
			{
				if (gameState.isInputLocked() == false)
				{
					this.keyPressed(Canvas.KEY_STAR);
				}
				return;
			}
			else if ((hintButtonX <= x && x <= (hintButtonX + cellSize))
					&& (hintButtonY <= y && y <= (hintButtonY + cellSize)))
			{
				if (gameState.isInputLocked() == false)
				{
					gameState.toggleMarkMode();
				}
				return;
			}
			else if ((gameState.getBoardMode() == 5)
					&& ((numberPadX <= x && x < (numberPadX + 9 * (padCellSize - 1))) && (numberPadY <= y && y <= (numberPadY + padCellSize)))
					|| (gameState.getBoardMode() != 5)
					&& ((numberPadX <= x && x <= (numberPadX + padCellSize)) && (numberPadY <= y && y < (numberPadY + (9 * (padCellSize - 1)))))) {

				boolean altDir = gameState.getBoardMode() == 5;

				// Maps the tap offset to a pad index: with a 15-pixel pad, an offset of 30 gives
				// 30 / 14 = 2, which selects digit 3.
				int coord = altDir ? (x - numberPadX) / (padCellSize - 1) : (y - numberPadY) / (padCellSize - 1);

				selectedDigit = (byte) (coord + 1);

				if (isSelectionVisible())
				{
					drawNumberPad();
				}
			}
			else
			{
				return;
			}
			this.repaint();
			return;
		}

		if (gameState.isSolutionShown())
		{
			return;
		}

		// A tap while flashing stops the flashing
		if (flashing)
		{
			flashing = false;
			stopTimer();
			redrawBoard(false);
			this.repaint();
		}
		else
		{
			saveCursor();
			cursorRow = cursor.row;
			cursorColumn = cursor.column;
			this.setDigit(selectedDigit);
		}

	}

	/**
	 * Records the move before clearing, so the history holds the cell's old value with the new
	 * value 0 and mark flag false.
	 */
	public final void clearCell()
	{
		if (grid == null)
		{
			return;
		}

		// Get the cell
		Cell cell = grid.getCell(cursorRow,
				cursorColumn);

		// Save the undo state: the cell goes from its value to empty
		moveHistory.record(cursorRow, cursorColumn, cell.getValue(), (byte) 0, false);
		// Clear the cell
		grid.clearCell(cursorRow, cursorColumn);

		// Update the hints
		if (cell.isGiven() == false)
			updateHints(cell.getValue());
		if (gameState.isAutoSave())
			gameState.save();

		// Redraw the screen
		redrawBoard(false);
		this.repaint();
	}

	/**
	 * Shows one frame of a sprite strip by clipping to the target square and drawing the whole
	 * strip shifted back by the frame offset, then restores the previous clip. For example, frame
	 * x 45 drawn at x 100 places the strip at x 55.
	 */
	private static final void drawClippedImage(Graphics gc, Image image, int clipX, int clipY, int clipW,
			int clipH, int x, int y, int alignment)
	{
		int curX = gc.getClipX();
		int curY = gc.getClipY();
		int curW = gc.getClipWidth();
		int curH = gc.getClipHeight();
		gc.setClip(x, y, clipW, clipH);
		gc.drawImage(image, x - clipX, y - clipY, alignment);
		gc.setClip(curX, curY, curW, curH);
	}

	private void setElapsedTime(long ms)
	{
		grid.setElapsedTime(ms);
	}

	/**
	 * Backdates the clock base so that now minus the base equals the stored elapsed time; a stored
	 * 90000 ms makes the display read 1:30 at once.
	 */
	public final void resumeClock()
	{
		if (gameState.isClockEnabled() && (gameState.isCompleted() == false))
		{
			startTimeMillis = System.currentTimeMillis() - grid.getElapsedTime();
		}
	}

	/**
	 * Stops the status timer first, then saves the running elapsed time into the grid.
	 */
	public final void onPause()
	{
		// Stop the timer
		stopTimer();
		// Stop the elapsed time
		pauseClock();
	}

	/**
	 * Paired with resumeClock: it stores the live elapsed time in the grid so a later resume can
	 * continue from it.
	 */
	public final void pauseClock()
	{
		if (gameState.isClockEnabled() && (gameState.isCompleted() == false))
		{
			setElapsedTime(System.currentTimeMillis() - startTimeMillis);
		}
	}

	public final void resetCursor()
	{
		// Saves the old cursor so a partial redraw removes its focus colour.
		saveCursor();
		cursorColumn = cursorRow = 4;
	}

	private void toggleNavigationMode()
	{
		navigationMode = !navigationMode;
		redrawBoard(false);
		this.repaint();
	}

	/**
	 * With toggleFlash true, flashing flips; with false, it is forced off. Turning it on replaces
	 * any existing timer with one that runs a SecondTickTask now and every 1000 ms, using a
	 * StatusUpdater built with the current completed flag. It returns true only when flashing went
	 * from on to off, so callers know to repaint.
	 */
	private boolean updateFlashTimer(boolean toggleFlash)
	{
		final boolean wasFlashing = flashing;

		if (toggleFlash)
		{
			flashing = !flashing;
		}
		else
		{
			flashing = false;
		}

		if (flashing)
		{
			if (timer != null)
			{
				timer.cancel();
			}
			final StatusUpdater updater = new StatusUpdater(this, gameState.isCompleted());
			timer = new Timer();
			timer.schedule(new SecondTickTask(this, updater), new Date(), 1000);
		}
		else if (wasFlashing)
		{
			stopTimer();
		}

		return (wasFlashing && !flashing);
	}

	/**
	 * Given cells only show a message. In mark mode a filled cell first leaves mark mode, so the
	 * digit replaces the value. Otherwise mark mode toggles the digit's mark, with 0 ignored.
	 * Normal entry of the digit the cell already holds clears it to 0. pushUndo runs before the
	 * cell changes because it reads the old value.
	 */
	private void setDigit(byte value)
	{
		Cell cell = grid.getCell(cursorRow, cursorColumn);
		if (cell.isGiven())
		{
			showMessage(unnamed.Messages.getLines("[]givenCannotChanged"), false);
		}
		else
		{
			if (gameState.isMarkMode() && cell.getValue() != 0)
			{
				gameState.toggleMarkMode();
			}
			if (gameState.isMarkMode())
			{
				if (gameState.isMarksEnabled() == false)
				{
					showMessage(unnamed.Messages.getLines("[]activateMrks"), false);
				}
				else if (value != 0)
				{
					pushUndo(value);
					cell.setMark(value - 1, !cell.hasMark(value - 1));
					if (cell.hasMark(value - 1))
					{
						updateHints(value);
					}
					else
					{
						// A removed mark moves the current highlights to the previous list, so the
						// next redraw repaints them with normal colours.
						previousHighlightedCells = highlightedCells;
						highlightedCells = null;
					}
					redrawBoard(false);
				}
			}
			else
			{
				if (cell.getValue() == value)
				{
					value = 0;
				}
				pushUndo(value);
				cell.setValue(value);
				updateHints(value);
				if (gameState.isAutoSave())
				{
					gameState.save();
				}
				redrawBoard(false);
			}
		}
		// Repaints on every path, so a message drawn above also reaches the screen.
		this.repaint();
	}

	private void updateHints(byte value)
	{
		if (gameState.isConflictHighlightEnabled())
		{
			// The old list is kept so redrawBoard can repaint cells that are no longer in
			// conflict.
			previousHighlightedCells = highlightedCells;
			highlightedCells = grid.findConflicts(cursorRow, cursorColumn, value);
		}
		else
		{
			highlightedCells = null;
		}
	}

	/**
	 * Both loaders stop any flashing first, then pass the grid to gameState with a different
	 * boolean flag.
	 */
	public final void loadBoard(SudokuGrid savedGrid)
	{
		this.updateFlashTimer(false);
		gameState.loadGrid(savedGrid, true);
	}

	public final void loadNewBoard(SudokuGrid savedGrid)
	{
		this.updateFlashTimer(false);
		gameState.loadGrid(savedGrid, false);
	}

	/**
	 * Reads the last recorded position before calling undo, then moves the cursor to the cell undo
	 * returns, or to that last position when undo returns null. The message appears when there was
	 * no recorded position at all.
	 */
	private void undoMove()
	{
		CellPosition position = moveHistory.getLastPosition();
		CellPosition newPosition = moveHistory.undo(grid);

		saveCursor();
		if (newPosition == null)
		{
			if (position != null)
			{
				cursorColumn = position.column;
				cursorRow = position.row;
			}
		}
		else
		{
			cursorColumn = newPosition.column;
			cursorRow = newPosition.row;
		}

		redrawBoard(false);
		if (position == null)
		{
			showMessage(unnamed.Messages.getLines("[]undoNotPossible"), false);
		}
		this.repaint();
	}

	private void saveCursor()
	{
		previousRow = cursorRow;
		previousColumn = cursorColumn;
	}

	/**
	 * Same cursor handling as undoMove, but the message depends on redo returning null.
	 */
	private void redoMove()
	{
		CellPosition position = moveHistory.getLastPosition();
		CellPosition newPosition = moveHistory.redo(grid);

		saveCursor();
		if (newPosition == null)
		{
			if (position != null)
			{
				cursorColumn = position.column;
				cursorRow = position.row;
			}
		}
		else
		{
			cursorColumn = newPosition.column;
			cursorRow = newPosition.row;
		}

		redrawBoard(false);
		if (newPosition == null)
		{
			showMessage(unnamed.Messages.getLines("[]redoNotPossible"), false);
		}
		this.repaint();
	}

	/**
	 * Stops flashing and moves the cursor to the last recorded move without changing the grid,
	 * then repaints every cell; the message is shown only on pointer devices.
	 */
	public final void undoPointerMove()
	{
		flashing = false;
		stopTimer();
		CellPosition position = moveHistory.getLastPosition();
		if (position != null)
		{
			cursorColumn = position.column;
			cursorRow = position.row;
		}
		redrawNeeded = true;
		redrawBoard(false);
		if (hasPointerEvents())
		{
			showMessage(unnamed.Messages.getLines("[]pointerUndo"), false);
		}
		this.repaint();
	}

	/**
	 * Drops the highlights, recentres a negative cursor, and repaints all cells.
	 */
	public final void resetSelection()
	{
		highlightedCells = null;
		if (cursorColumn < 0 || cursorRow < 0)
		{
			resetCursor();
		}
		redrawNeeded = true;
		redrawBoard(false);
		this.repaint();
	}

	public final void clearUndoHistory()
	{
		moveHistory.clear();
	}

	/**
	 * Does nothing without a grid. Otherwise it clears entries, marks, highlights, the stored
	 * time, the cursor position and the history, and stops flashing.
	 */
	public final void newGame()
	{
		if (grid != null)
		{
			flashing = false;
			stopTimer();

			grid.clearEntries();
			grid.clearMarks();
			highlightedCells = null;
			previousHighlightedCells = null;

			setElapsedTime(0);
			resetCursor();
			moveHistory.clear();
		}
	}

	/**
	 * In mark mode the digit is recorded as both the old and new value with the mark flag, because
	 * it identifies which mark was toggled. Otherwise it records the cell's old value and the new
	 * one, for example (0, 7) when 7 is entered into an empty cell.
	 */
	private void pushUndo(byte value)
	{
		Cell cell = grid.getCell(cursorRow, cursorColumn);
		moveHistory.record(cursorRow, cursorColumn, gameState.isMarkMode() ? value
				: cell.getValue(), value, gameState.isMarkMode());
	}

	/**
	 * Draws every cell with its correct/wrong colouring. The flag is set again afterwards, so the
	 * next redraw repaints all 81 cells with normal colours.
	 */
	public final void redrawAll()
	{
		redrawNeeded = true;
		redrawBoard(true);
		this.repaint();
		redrawNeeded = true;
	}

	public final void keyRepeated(int keyCode)
	{
		int key = KeyTranslator.translate(keyCode);
		// Held digit keys repeat only in navigation mode, where they move the cursor. Otherwise a
		// held digit would keep toggling the cell value or mark.
		if ((key < Canvas.KEY_NUM0 || key > Canvas.KEY_NUM9) || navigationMode)
		{
			keyPressed(key);
		}
	}

	/**
	 * A new Graphics means a new, blank image, so redrawNeeded is set to have every cell repainted
	 * into it.
	 */
	private Graphics offscreenGraphics()
	{
		if (offscreenGraphics == null)
		{
			offscreenGraphics = offscreenImage().getGraphics();
			redrawNeeded = true;
		}
		return offscreenGraphics;
	}

	/**
	 * Both are rebuilt at the current canvas size on next use, and offscreenGraphics then sets
	 * redrawNeeded.
	 */
	public final void invalidateBuffers()
	{
		offscreenGraphics = null;
		// Clean up
		offscreenImage = null;
	}

	/**
	 * Caches one pad strip and reloads it when the alternate flag changes or after layoutBoard
	 * drops it. A failed load leaves null, which drawNumberPad skips, and is retried on the next
	 * call.
	 */
	private Image getPadImage(boolean alt)
	{
		if (padImage == null || alt != padImageAlternate)
		{
			padImageAlternate = alt;
			try
			{
				padImage = alt ? Image.createImage(padImageAltPath)
						: Image.createImage(padImagePath);
			}
			catch (IOException ex)
			{
				padImage = null;
			}
		}
		return padImage;
	}

	/**
	 * Loaded lazily from the current path; layoutBoard drops it when cellSize changes, and a
	 * failed load is retried on the next call.
	 */
	private Image getDigitsCImage()
	{
		if (digitsCImage == null)
		{
			try
			{
				digitsCImage = Image.createImage(digitsCPath);
			}
			catch (IOException ex)
			{
				digitsCImage = null;
			}
		}
		return digitsCImage;
	}

	private Image getDigitsBImage()
	{
		if (digitsBImage == null)
		{
			try
			{
				digitsBImage = Image.createImage(digitsBPath);
			}
			catch (IOException ex)
			{
				digitsBImage = null;
			}
		}
		return digitsBImage;
	}

	/**
	 * Resets to 12-pixel cells, then tries larger sizes in order; the && chain stops at the first
	 * that does not fit and keeps the last accepted one. For example, a 176x208 screen in mode 4
	 * accepts every size up to 18 with border 2 (158 + 18 = 176 wide) and rejects 24. That gives
	 * cellSize 18, a 158-pixel grid, gridX 0 and noteCellSize 4. The pad ends at 15 pixels without
	 * pointer support and at 12 with it.
	 */
	private void layoutBoard()
	{
		layoutMode = gameState.getBoardMode();

		// Get the screen height
		screenHeight = getHeight();
		// Get the screen width
		screenWidth = getWidth();

		// Get the previous cell size
		int prevCellSize = cellSize;
		int prevPadCellSize = padCellSize;

		digitsBPath = "/digitsb.png";
		digitsCPath = "/digitsc.png";

		cellSize = 12;
		thickLineWidth = 0;
		padImagePath = digitsBPath;
		padImageAltPath = digitsCPath;
		padCellSize = cellSize;

		// Determine the cell size
		boolean canDraw;

		canDraw = trySetCellSize(12, 1, false);
		canDraw = canDraw && trySetCellSize(15, 0, true);
		canDraw = canDraw && trySetCellSize(15, 1, false);
		canDraw = canDraw && trySetCellSize(15, 2, false);
		canDraw = canDraw && trySetCellSize(18, 0, !hasPointerEvents());
		canDraw = canDraw && trySetCellSize(18, 1, false);
		canDraw = canDraw && trySetCellSize(18, 2, false);
		canDraw = canDraw && trySetCellSize(24, 1, true);
		canDraw = canDraw && trySetCellSize(24, 2, false);
		canDraw = canDraw && trySetCellSize(24, 3, false);
		// Size of the notes
		noteCellSize = (cellSize - 4) / 3;

		// Set the grid width & height
		gridWidth = 9 * (cellSize - 1) + 1 + 2 * thickLineWidth;

		int test = gridWidth;
		if (gameState.getBoardMode() == 4)
		{
			test += cellSize;
		}
		// Determine the x coordinates of the grid
		gridX = (screenWidth - test) / 2;

		// Set the grid width & height
		gridHeight = 9 * (cellSize - 1) + 1 + 2 * thickLineWidth;

		test = gridHeight;
		if (gameState.getBoardMode() == 5)
		{
			test += cellSize;
		}

		int remainder = screenHeight - test;
		// Determine the y coordinates of the grid
		gridY = remainder / 2;
		// Only mode 5 clamps a negative offset; other modes keep the grid centred even when it is
		// cut off at both edges.
		if (remainder < 0 && gameState.getBoardMode() == 5)
		{
			// Fit it at least partially onscreen
			gridY = 0;
		}

		// Reset the image if the cell size has changed
		if (prevCellSize != cellSize)
		{
			digitsBImage = null;
			digitsCImage = null;
		}
		if (prevPadCellSize != padCellSize)
		{
			padImage = null;
		}

		int base = gridY + 9 * (cellSize - 1) + 2 * thickLineWidth;

		// Half a cell below the grid. If that runs off the screen and the grid still fits above,
		// it is pulled up: in the example above, gridY 25 gives 182 + 9 = 191, which is lowered to
		// 208 - 18 = 190.
		pointerY = base + (cellSize / 2);

		if (screenHeight < (pointerY + cellSize) && screenHeight - cellSize >= gridHeight)
		{
			pointerY = screenHeight - cellSize;
		}

		// Pointer: undo, hint
		hintButtonX = gameState.getBoardMode() == 5 ? ((screenWidth < ((cellSize - 1) * 9) + 1 + 2 * thickLineWidth) ? gridX + 8 * (cellSize - 1) + 2 * thickLineWidth - 2 : gridX + 8 * (cellSize - 1) + 2 * thickLineWidth) : ((screenWidth < ((cellSize - 1) * 9) + 1 + 2 * thickLineWidth + cellSize + (cellSize >> 1)) ? (screenWidth - cellSize) : gridX + 9 * (cellSize - 1) + (cellSize >> 1) + 2 * thickLineWidth);
		// In mode 5 the hint button sits under the last grid column, 2 pixels left when the screen
		// is narrower than the grid. Otherwise it is right of the grid, level with the last row.
		hintButtonY = gameState.getBoardMode() == 5 ? pointerY : (screenHeight < ((cellSize - 1) * 9) + 1 + 2 * thickLineWidth) ? gridY + 8 * (cellSize - 1) + 2 * thickLineWidth - 2 : gridY + 8 * (cellSize - 1) + 2 * thickLineWidth;

		// Pointer devices put undo at the pointer spot and centre the pad along seven cells after
		// the first. Without pointer support, undo shares the hint position and the pad takes the
		// pointer spot.
		if (hasPointerEvents())
		{
			undoButtonX = getPointerX();
			undoButtonY = getPointerY();
			numberPadX = gameState.getBoardMode() == 5 ? gridX + cellSize + (7 * (cellSize - 1) + 2 * thickLineWidth - 9 * (padCellSize - 1)) / 2 : (screenWidth < ((cellSize - 1) * 9) + 1 + 2 * thickLineWidth + cellSize + (cellSize >> 1)) ? (screenWidth - padCellSize) : gridX + 9 * (cellSize - 1) + (cellSize >> 1) + 2 * thickLineWidth;
			numberPadY = gameState.getBoardMode() == 5 ? pointerY : gridY + cellSize + (7 * (cellSize - 1) + 2 * thickLineWidth - 9 * (padCellSize - 1)) / 2;
		}
		else
		{
			undoButtonX = hintButtonX;
			undoButtonY = hintButtonY;
			numberPadX = getPointerX();
			numberPadY = getPointerY();
		}

		// The layout may change the canvas size in use, so the buffers are rebuilt and cleared to
		// white.
		invalidateBuffers();
		offscreenGraphics().setColor(0xFFFFFF);
		offscreenGraphics().fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Keeps the MIDlet as a SudokuMidlet and creates the GameState only once, reattaching it on
	 * later starts. It then lays out the board and repaints every cell.
	 */
	public final synchronized void start(Canvas canvas, MIDlet midlet)
	{
		this.midlet = (SudokuMidlet) midlet;
		
		this.setCanvas(canvas);

		if (gameState == null)
		{
			gameState = new GameState(this.midlet, this);
		}
		else
		{
			gameState.attach(this);
		}

		screenHeight = getHeight();
		screenWidth = getWidth();

		invalidateBuffers();
		layoutBoard();
		redrawNeeded = true;
		redrawBoard(false);
		this.repaint();
	}

	public final void paint(Graphics g)
	{
		// All drawing happens in the offscreen image; this only copies it to the screen.
		g.drawImage(offscreenImage(), 0, 0, 0);
	}

	/**
	 * Static accessors that read private state of the given canvas.
	 */
	static boolean isFlashing(SudokuCanvas sudokuCanvas)
	{
		return sudokuCanvas.flashing;
	}

	/**
	 * A completed game shows the stored time; otherwise the live time is shown. Minutes are not
	 * padded and seconds always have two digits: 754000 ms gives 754 s, shown as "12:34".
	 */
	static String formatElapsedTime(SudokuCanvas sudokuCanvas)
	{
		long seconds = 0;
		if (sudokuCanvas.gameState.isCompleted())
		{
			seconds = sudokuCanvas.grid.getElapsedTime() / 1000;
		}
		else
		{
			// Get the elapsed time in seconds
			seconds = (System.currentTimeMillis() - sudokuCanvas.startTimeMillis) / 1000;
		}
		int minutes = (int) seconds / 60;
		seconds = seconds % 60;
		StringBuffer sb = new StringBuffer();
		sb.append(minutes).append(":");
		if (seconds < 10)
		{
			sb.append("0");
		}
		sb.append(seconds);
		return sb.toString();
	}

	static SudokuMidlet getMidlet(SudokuCanvas sudokuCanvas)
	{
		return sudokuCanvas.midlet;
	}
}

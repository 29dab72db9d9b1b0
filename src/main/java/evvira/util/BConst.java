/*
 * Shared drawing constants plus mode-dependent board geometry; each getter picks a smaller board
 * and a different placement when Evvira.mode is 2.
 */
package evvira.util;

import evvira.Evvira;

import java.awt.Color;

/**
 * Blokusの定数クラス
 */
public class BConst {
	// 汎用定数
	public static final int FOUR = 4;
	public static final int TWO = 2;

	// 描画位置調整用定数
	public static final int BOARD_MARGIN = 5;

	// 番兵用枠部分のマス数
	public static final int CELL_OUT = 5;

	// ブロックの破片の縦横幅数のマス目
	public static final int PIECE_SIZE = 5;

	// 盤上に置くブロックの1マスの幅
	public static final int CELL_SIZE = 20;

	// ブロックの在庫枚数描画用のマス目の幅
	public static final int CELL_SIZE_OTHER = 5;

	// 自身のブロック一覧描画用のマス目の幅
	public static final int CELL_SIZE_STOCK = 10;


	// プレイヤの色定義
	public static final Color[] colors = { Color.BLACK, Color.RED, Color.BLUE, Color.ORANGE, Color.GREEN };

	// ウィンドウの縦横
	public static final int WINDOW_HEIGHT = 600;
	public static final int WINDOW_WIDTH = 800;


	/**
	 * Pixel position of the board's top-left corner; the two-player board is smaller, so it is
	 * placed further right and down.
	 */
	public static final int getBoardOffsetX(){
	    return Evvira.mode == 2 ? 260 : 200;
	}
	public static final int getBoardOffsetY(){
	    return Evvira.mode == 2 ? 100 : 20;
	}

	/**
	 * Board width in pixels, e.g. 14 * 20 = 280 in two-player mode and 20 * 20 = 400 otherwise.
	 */
	public static final int getBoardPanelSize(){
	    return getBoardSize() * CELL_SIZE;
	}

	/**
	 * Playable cells per side, not counting the CELL_OUT sentinel frame around the board.
	 */
	public static final int getBoardSize(){
	    return Evvira.mode == 2 ? 14 : 20;
	}

}

/*
 * Holds the grid of placed cells and checks the placement rule. A piece must stay inside the
 * board, must not overlap, must not share an edge with its own colour, and must either touch its
 * own colour at a corner or cover its player's start corner. put writes without checking, so
 * callers run canPut first. Clients rebuild the board from the digit string made by toString.
 */
package evvira.component;

import static evvira.util.BConst.CELL_OUT;
import static evvira.util.BConst.PIECE_SIZE;
import static evvira.util.BConst.getBoardSize;

import evvira.Evvira;

/**
 * 盤面。周囲にCELL_OUTマスの番兵枠を持ち、座標は枠込みで数える。
 * 値は0が空き、それ以外は置いたプレイヤー番号。
 */
public class Board {
	/**
	 * The array is sized from getBoardSize() when the Board is created, so Evvira.mode must
	 * already hold the player count. The frame cells stay 0, which lets the neighbour checks read
	 * one step outside the board without bounds tests.
	 */
	private int[][] cells = new int[getBoardSize() + CELL_OUT * 2][getBoardSize() + CELL_OUT * 2];	// [列][行]

	public Board() {
	}

	// 1マス1桁、行ごとに並べた文字列から読む
	public Board(String buff) {
		for (int j = 0; j < getBoardSize(); j++)
			for (int i = 0; i < getBoardSize(); i++)
				cells[i + CELL_OUT][j + CELL_OUT] = buff.charAt(j * getBoardSize() + i) - '0';
	}

	public int get(int x, int y) {
		return cells[x][y];
	}

	/**
	 * 駒のマス(i, j)を盤の(x+i, y+j)に置けるか調べる。
	 */
	public boolean canPut(Piece piece, int x, int y) {
		int first = CELL_OUT;
		int last = CELL_OUT + getBoardSize() - 1;
		// 各プレイヤーの開始位置 (2人: 左上, 右下 / 4人: 左上, 右上, 右下, 左下)
		int[][] starts = Evvira.mode == 2
				? new int[][] { { first, first }, { last, last } }
				: new int[][] { { first, first }, { last, first }, { last, last }, { first, last } };
		boolean corner = false;
		for (int j = 0; j < PIECE_SIZE; j++)
			for (int i = 0; i < PIECE_SIZE; i++) {
				int number = piece.getOneCell(i, j);
				if (number == 0) continue;
				int cx = x + i;
				int cy = y + j;
				// Bounds and overlap are tested before the neighbour reads, so cx±1 and cy±1 only
				// ever reach the frame at most.
				if (cx < first || cx > last || cy < first || cy > last || cells[cx][cy] != 0) return false;
				// 同じ色と辺で接してはいけない
				if (cells[cx - 1][cy] == number || cells[cx + 1][cy] == number
						|| cells[cx][cy - 1] == number || cells[cx][cy + 1] == number) return false;
				// 同じ色と角で接するか、開始位置を覆う
				if (cells[cx - 1][cy - 1] == number || cells[cx + 1][cy - 1] == number
						|| cells[cx - 1][cy + 1] == number || cells[cx + 1][cy + 1] == number
						|| (cx == starts[number - 1][0] && cy == starts[number - 1][1])) corner = true;
			}
		return corner;
	}

	public void put(Piece piece, int x, int y) {
		for (int j = 0; j < PIECE_SIZE; j++)
			for (int i = 0; i < PIECE_SIZE; i++)
				if (piece.getOneCell(i, j) > 0)
					cells[x + i][y + j] = piece.getOneCell(i, j);
	}

	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		for (int j = 0; j < getBoardSize(); j++)
			for (int i = 0; i < getBoardSize(); i++)
				buff.append(cells[i + CELL_OUT][j + CELL_OUT]);
		return buff.toString();
	}
}

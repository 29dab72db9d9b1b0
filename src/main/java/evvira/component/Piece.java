/*
 * Builds the 21 shapes from text on a 5x5 grid indexed [column][row]. It can copy a shape
 * recoloured with a player number, then turn or mirror that copy in place.
 */
package evvira.component;

import static evvira.util.BConst.PIECE_SIZE;

/**
 * 駒。5x5のマス目で形を持ち、マスの値は持ち主のプレイヤー番号。
 */
public class Piece {
	// 21種類の形。5行をスペースで区切り、'#' がマス
	private static final String[] SHAPES = {
		"..... ..... ..#.. ..... .....",
		"..... ..#.. ..#.. ..... .....",
		"..... ..#.. ..#.. ..#.. .....",
		"..... ..#.. ..##. ..... .....",
		"..#.. ..#.. ..#.. ..#.. .....",
		"..... ..#.. ..#.. ..##. .....",
		"..... .###. ..#.. ..... .....",
		"..... ..##. ..##. ..... .....",
		"..... ..##. .##.. ..... .....",
		"..#.. ..#.. ..#.. ..#.. ..#..",
		"..#.. ..#.. ..#.. ..##. .....",
		"..#.. .##.. ..#.. ..#.. .....",
		"..#.. ..#.. .##.. .#... .....",
		"..... ..##. ..##. ..#.. .....",
		"..... .#.#. .###. ..... .....",
		"..... .#... .#... .###. .....",
		"..... .###. ..#.. ..#.. .....",
		"..... .#... .##.. ..##. .....",
		"..... .##.. ..#.. ..##. .....",
		"..... ..##. .##.. ..#.. .....",
		"..... ..#.. .###. ..#.. .....",
	};

	private int id;
	private int[][] cells = new int[PIECE_SIZE][PIECE_SIZE];	// [列][行]

	private Piece(int id) {
		this.id = id;
		// Each row takes PIECE_SIZE characters plus one separator, so row j starts at
		// j*(PIECE_SIZE+1). For example, shape 0 at i=2, j=2 reads index 12, its only '#'.
		for (int j = 0; j < PIECE_SIZE; j++)
			for (int i = 0; i < PIECE_SIZE; i++)
				cells[i][j] = SHAPES[id].charAt(j * (PIECE_SIZE + 1) + i) == '#' ? 1 : 0;
	}

	// number番のプレイヤーの色で駒を複製する
	public Piece(Piece piece, int number) {
		this.id = piece.id;
		for (int j = 0; j < PIECE_SIZE; j++)
			for (int i = 0; i < PIECE_SIZE; i++)
				cells[i][j] = piece.cells[i][j] > 0 ? number : 0;
	}

	/**
	 * Returns a fresh instance on each call, so turning one piece never changes another.
	 */
	public static Piece getPiece(int id) {
		return new Piece(id);
	}

	public int getId() {
		return id;
	}

	public int getOneCell(int i, int j) {
		return cells[i][j];
	}

	// 1 で右回転、-1 で左回転
	public void rotate(int direction) {
		int[][] turned = new int[PIECE_SIZE][PIECE_SIZE];
		int last = PIECE_SIZE - 1;
		for (int j = 0; j < PIECE_SIZE; j++)
			for (int i = 0; i < PIECE_SIZE; i++) {
				// Column i row j moves to column last-j row i, so (2,1) goes to (3,2). A direction
				// of 0 or less turns the other way, mapping (i,j) to (j,last-i).
				if (direction > 0)
					turned[last - j][i] = cells[i][j];
				else
					turned[j][last - i] = cells[i][j];
			}
		cells = turned;
	}

	// 左右反転
	public void flip() {
		int[][] flipped = new int[PIECE_SIZE][PIECE_SIZE];
		// Moves whole column arrays to the mirrored position instead of copying cells. The old
		// outer array is then discarded.
		for (int i = 0; i < PIECE_SIZE; i++)
			flipped[PIECE_SIZE - 1 - i] = cells[i];
		cells = flipped;
	}
}

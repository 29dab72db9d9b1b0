/*
 * Checks the placement rules, piece turning and the board text round trip. It also checks that the
 * 21 shapes have the listed sizes and stay distinct under turning and mirroring.
 */
package evvira.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import evvira.Evvira;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class BoardTest {

	@After
	public void resetMode() {
		// mode is static, so a test that switches to four players must restore two for the tests
		// that follow.
		Evvira.mode = 2;
	}

	// 単独マスの駒 (中心 (2,2)) を盤の (x+2, y+2) に置く
	private static Piece mono(int number) {
		return new Piece(Piece.getPiece(0), number);
	}

	@Test
	public void firstPieceOnlyFitsOnItsCorner() {
		Board board = new Board();
		assertTrue(board.canPut(mono(1), 3, 3));		// 左上 (5,5)
		assertFalse(board.canPut(mono(1), 4, 3));
		assertFalse(board.canPut(mono(1), 16, 16));		// 右下は2の開始位置
		assertTrue(board.canPut(mono(2), 16, 16));
		assertFalse(board.canPut(mono(1), 2, 2));		// 枠の中

		Evvira.mode = 4;
		// The board is created after mode changes, so its array gets the four-player size; 400
		// digits fill a 20 by 20 inner area.
		board = new Board("0".repeat(400));
		assertTrue(board.canPut(mono(2), 22, 3));		// 右上
		assertTrue(board.canPut(mono(3), 22, 22));		// 右下
		assertTrue(board.canPut(mono(4), 3, 22));		// 左下
		// Player 4 starts bottom-left, so the bottom-right corner is refused for it.
		assertFalse(board.canPut(mono(4), 22, 22));
	}

	@Test
	public void laterPiecesTouchOwnColourOnlyAtCorners() {
		Board board = new Board();
		board.put(mono(1), 3, 3);
		assertTrue(board.canPut(mono(1), 4, 4));		// 角で接する
		assertFalse(board.canPut(mono(1), 4, 3));		// 辺で接する
		assertFalse(board.canPut(mono(1), 3, 3));		// 重なる
		assertFalse(board.canPut(mono(1), 6, 6));		// 離れている
		// (6,6) touches player 1's cell at a corner, but corner contact only counts for the same
		// colour.
		assertFalse(board.canPut(mono(2), 4, 4));		// 他の色の角では始められない
	}

	@Test
	public void turnedAndFlippedPiecesKeepTheirShape() {
		// L字 (2,1) (2,2) (3,2)
		Piece piece = new Piece(Piece.getPiece(3), 1);
		piece.rotate(1);
		assertEquals("(2,2)(3,2)(2,3)", cells(piece));
		piece.rotate(-1);
		piece.flip();
		// Mirroring maps column i to 4-i, so (3,2) becomes (1,2) while the column-2 cells stay
		// put.
		assertEquals("(2,1)(1,2)(2,2)", cells(piece));

		Board board = new Board();
		board.put(piece, 4, 4);
		// The anchor (4,4) puts (2,1) at (6,5) and (1,2) at (5,6), and these survive the toString
		// round trip.
		Board copy = new Board(board.toString());
		assertEquals(1, copy.get(6, 5));
		assertEquals(1, copy.get(5, 6));
		assertEquals(0, copy.get(5, 5));
	}

	@Test
	public void piecesMatchThePointTableAndAreAllDifferent() {
		int[] points = { 1, 2, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 };
		Map<String, Integer> owners = new HashMap<String, Integer>();
		for (int id = 0; id < 21; id++) {
			Piece piece = Piece.getPiece(id);
			// normal ends each cell with a space, so the split count equals the cell count.
			assertEquals(points[id], normal(piece).split(" ").length);
			for (int k = 0; k < 8; k++) {
				Integer owner = owners.put(normal(piece), id);
				// A shape met again under the same id is a symmetry of that piece; under another
				// id it is a duplicate.
				assertTrue("piece " + id + " is piece " + owner, owner == null || owner == id);
				piece.rotate(1);
				if (k == 3) piece.flip();
			}
		}
	}

	private static String cells(Piece piece) {
		StringBuffer buff = new StringBuffer();
		for (int j = 0; j < 5; j++)
			for (int i = 0; i < 5; i++)
				if (piece.getOneCell(i, j) > 0) buff.append("(" + i + "," + j + ")");
		return buff.toString();
	}

	// 左上に寄せた形
	private static String normal(Piece piece) {
		// 5 exceeds every index, so any filled cell lowers both minimums.
		int minI = 5, minJ = 5;
		for (int j = 0; j < 5; j++)
			for (int i = 0; i < 5; i++)
				if (piece.getOneCell(i, j) > 0) {
					minI = Math.min(minI, i);
					minJ = Math.min(minJ, j);
				}
		StringBuffer buff = new StringBuffer();
		for (int j = 0; j < 5; j++)
			for (int i = 0; i < 5; i++)
				if (piece.getOneCell(i, j) > 0) buff.append((i - minI) + "" + (j - minJ) + " ");
		return buff.toString();
	}
}

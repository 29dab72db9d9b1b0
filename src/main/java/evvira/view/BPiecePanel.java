/*
 * A Swing panel that draws one piece as a 5x5 grid of squares and, when movable, lets the current
 * player pick it up, turn or flip it, snap it to board cells and drop it. A left release picks it
 * up only when the controller's player number equals the status's current player, enlarging cells
 * from 10 to 20 pixels and raising the panel. Mouse moves then go through piece_move, which
 * centres the panel on the pointer and, near the board, snaps it and records the target cell. A
 * second left release tries placement at that cell, then always shrinks the panel back to its
 * starting bounds.
 */
package evvira.view;

import evvira.component.Piece;
import evvira.controll.BController;
import evvira.util.BConst;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JPanel;

public class BPiecePanel 
	extends JPanel implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener 
{
	private static final long serialVersionUID = 1L;
	
	private Color	color;			// ピースの色
	private Piece	piece;			// 対応するPieceオブジェクト
	private BController ctrl;		// メインコントローラ
	/**
	 * Starting position, restored whenever a held piece is released, placed or not.
	 */
	private int		x;				// ピースの初期配置X
	private int		y;				// ピースの初期配置Y
	/**
	 * Set by piece_move and read by canPut, put and paintComponent. At pickup and while the pointer
	 * is away from the board they are 0, a cell in the sentinel frame where canPut refuses.
	 */
	private int		cell_x;			// ピースが移動する対象のマスX
	private int		cell_y;			// ピースが移動する対象のマスY
	public int		size;			// ピースのマスの大きさ
	private boolean	isSelected;		// ピースが選択されたかどうか
	private boolean	isSet;			// マスに設置可能かどうか
	/**
	 * Cleared only by hidePiece and used only to choose the grey paint; it is separate from the
	 * Component visibility set by setVisible.
	 */
	private boolean	isVisible;		// 配置に使われたかどうか

	// コンストラクタ
	public BPiecePanel(Piece piece, BController ctrl, int size, int number, int x, int y, boolean isMoved){
		// プライベートフィールドの設定
		this.size	= size;
		this.piece	= piece;
		this.ctrl	= ctrl;
		this.x		= x;
		this.y		= y;
		// number must be a valid index into BConst.colors.
		color		= BConst.colors[number];
		isSelected	= false;
		isSet		= false;
		isVisible	= true;
		
		// 描画設定
		setBounds(x, y, BConst.PIECE_SIZE * size, BConst.PIECE_SIZE * size);
		// Non-opaque so the empty cells of the 5x5 area show what lies beneath.
		setOpaque(false);
		setDoubleBuffered(true);
		// Focusable so that requestFocus after pickup routes arrow and space keys here.
		setFocusable(true);
		
		// ピースが移動可能設定
		if(isMoved) {
			// Without isMoved the panel only displays the piece.
			addKeyListener(this);
			addMouseListener(this);
			addMouseMotionListener(this);
			addMouseWheelListener(this);
		}
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		// 選択されたピースがある場合のみ操作可能
		if(isSelected) {
			// 左キー 左回転
			if(e.getKeyCode() == KeyEvent.VK_LEFT) {
				piece.rotate(-1);
				repaint();
			}
			// 右キー 右回転
			if(e.getKeyCode() == KeyEvent.VK_RIGHT) {
				piece.rotate(1);
				repaint();
			}
			// スペースキー 裏表
			if(e.getKeyCode() == KeyEvent.VK_SPACE) {
				piece.flip();
				repaint();
			}
		}
	}
	@Override
	public void keyReleased(KeyEvent e) {	}
	@Override
	public void keyTyped(KeyEvent e) {	}

	@Override
	public void mouseClicked(MouseEvent e) {	}
	@Override
	public void mouseDragged(MouseEvent event) {	}
	@Override
	public void mouseEntered(MouseEvent e) {	}
	@Override
	public void mouseExited(MouseEvent e) {	}

	// マウス移動 ピース移動
	@Override
	public void mouseMoved(MouseEvent e) {
		// ピースの移動
		// Event coordinates are panel-relative; adding the panel location gives parent
		// coordinates, which piece_move expects.
		piece_move(getLocation().x + e.getX(), getLocation().y + e.getY());
	}

	@Override
	public void mousePressed(MouseEvent e) {	}

	// マウスボタン離す ピース掴む・置く
	@Override
	public void mouseReleased(MouseEvent e){
		if(e.getButton() == MouseEvent.BUTTON1) {
			// 掴んでいないとき
			if(!isSelected){
				// プレイヤーを判定
				if(ctrl.getPlayerNumber() == ctrl.getStatus().getPlayer()){
					// ピースを選択状態に
					ctrl.setSelectedPiece(piece);
					size = BConst.CELL_SIZE;
					// ピース拡大&手前へ
					setSize(size * BConst.PIECE_SIZE, size * BConst.PIECE_SIZE);
					getParent().setComponentZOrder(this, 0);
					// おいたときの位置へ補正
					setLocation(
							getLocation().x + e.getX() - (size * BConst.PIECE_SIZE) / 2,
							getLocation().y + e.getY() - (size * BConst.PIECE_SIZE) / 2);
					// 掴んだ場所は盤の外なので、どのマスも狙わない
					cell_x = 0;
					cell_y = 0;
					// 選択状態に
					isSelected = true;
					// キーボード操作をこのピースにフォーカス
					requestFocus();
				}
			}
			// 持っているときは
			else{
				// プレイヤーを判定
				if(ctrl.getPlayerNumber() == ctrl.getStatus().getPlayer()){
					// 配置可能なら
					if(ctrl.getBoard().canPut(piece, cell_x, cell_y)){
						// 不可視にして移動を出来ないようにする
						setVisible(false);
						// 取ったピースの点数を変更
						int[] point = ctrl.getPlayerSelf().getPoint();
						// Zeroes this piece's entry, e.g. id 3 sets point[3] to 0.
						point[piece.getId()] = 0;
						ctrl.getPlayerSelf().setPoint(point);
						// ボードにピースを配置
						ctrl.getBoard().put(piece, cell_x, cell_y);
						// サーバに対して制御
						ctrl.sendGamePlay();
					}
					// 配置不可能ならば
					else{
						// サイズを戻す
						// ピース縮小&後ろに
						getParent().setComponentZOrder(this, 1);
						// 置くときに補正されていた位置を戻す
						size = BConst.CELL_SIZE_STOCK;
						setBounds(x, y,	BConst.PIECE_SIZE * size, BConst.PIECE_SIZE * size);
					}
				}
				// 手番に関わらず縮小する
				// ピース縮小&後ろに
				getParent().setComponentZOrder(this, 1);
				// 置くときに補正されていた位置を戻す
				size = BConst.CELL_SIZE_STOCK;
				// Back to 10-pixel cells, a 50x50 panel at (x, y).
				setBounds(x, y,	BConst.PIECE_SIZE * size, BConst.PIECE_SIZE * size);
				isSelected = false;
			}
		}
		// 掴んでいるときは裏表
		if(e.getButton() == MouseEvent.BUTTON3 && isSelected) {
			// A right release only flips a held piece.
			piece.flip();
			repaint();
		}
	}

	// ホイール操作 右回転・左回転
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// ピースが選択されているときのみ有効
		if(isSelected) {
			// 手前に回した場合は左回転
			if(e.getWheelRotation() > 0) {
				// Each notch turns once, e.g. +2 gives two rotate(-1) calls and -1 one rotate(1);
				// zero only repaints.
				for(int i = 0; i < e.getWheelRotation(); i++)
					piece.rotate(-1);
			}
			// 奥に回した場合は右回転
			else {
				for(int i = 0; i > e.getWheelRotation(); i--)
					piece.rotate(1);
			}
			repaint();
		}
	}
	
	// 描画
	public void paintComponent(Graphics g) {
		// 選択中でマスに設置されていない場合
		if(!isSet && isSelected){
			// 配置可能な場合は
			if(ctrl.getBoard().canPut(piece, cell_x, cell_y)) {
				// 不透明
				g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue()));
			}
			// 配置不可能な場合
			else{
				// 半透明
				g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 128));
			}
		}
		else{
			if(isVisible){
				g.setColor(color);
			}
			// 配置に使われた場合はグレーになる
			else{
				// Translucent black with alpha 64.
				g.setColor(new Color(0, 0, 0, 64));
			}
		}
		// ピースの各座標を判定して描画
		for(int j = 0; j < BConst.PIECE_SIZE; j++)
			for(int i = 0; i < BConst.PIECE_SIZE; i++)
				if(piece.getOneCell(i, j) > 0)
					g.fillRect(size * i, size * j, size, size);
	}
	
	/**
	 * Expects parent coordinates of the pointer; does nothing unless the piece is held.
	 */
	public void piece_move(int location_x, int location_y){
		// ピースが選択されているときのみ有効
		if(isSelected){
			// ピースは補正された位置に設置されるため座標を補正
			int tmpX = location_x - (size * BConst.PIECE_SIZE) / 2;
			int tmpY = location_y - (size * BConst.PIECE_SIZE) / 2;			
			// ボード付近なら
			if(
					location_x >= BConst.getBoardOffsetX() - 10
					&& location_x < BConst.getBoardOffsetX() + BConst.getBoardPanelSize() + 10
					&& location_y >= BConst.getBoardOffsetY()
					&& location_y < BConst.getBoardOffsetY() + BConst.getBoardPanelSize() + 10){
				// 自動補正機能 Math.roundはつかわない
				cell_x = ((tmpX + BConst.CELL_SIZE - BConst.getBoardOffsetX()) / BConst.CELL_SIZE) + 4;
				// Truncating division: with board offset 100 and pointer x 210, tmpX is 160,
				// (160+20-100)/20 is 4, so cell_x is 8 and the panel lands at 100+(8-5)*20 = 160.
				cell_y = ((tmpY + BConst.CELL_SIZE - BConst.getBoardOffsetY()) / BConst.CELL_SIZE) + 4;
				// ピースの表示位置を補正
				setLocation(
						BConst.getBoardOffsetX() + (cell_x - BConst.CELL_OUT) * BConst.CELL_SIZE,
						BConst.getBoardOffsetY() + (cell_y - BConst.CELL_OUT) * BConst.CELL_SIZE);
			}
			else{
				// Off the board the panel follows the pointer unsnapped and targets no cell.
				cell_x = 0;
				cell_y = 0;
				setLocation(tmpX, tmpY);
			}
		}
	}
	/**
	 * Only sets the flag; size, position and focus are untouched.
	 */
	public void setSelected(boolean isSelected){
		this.isSelected = isSelected;
	}

	// 透過
	public void hidePiece() {
		// Does not repaint by itself.
		isVisible = false;		
	}

}
